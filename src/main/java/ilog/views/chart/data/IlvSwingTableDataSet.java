package ilog.views.chart.data;

import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.event.DataSourceListener;

import java.io.Serializable;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A data set reading its points live from a column or row of the table of an
 * {@link IlvSwingTableDataSource}, through the converters of the source. Table
 * changes fire contents events until the data set leaves its source.
 */
public abstract class IlvSwingTableDataSet extends IlvAbstractDataSet {

    final IlvSwingTableDataSource source;
    int series;
    int xSeries;
    int labelsSeries;
    private final Listener listener = new Listener();
    final TableModel model;

    IlvSwingTableDataSet(IlvSwingTableDataSource source, int series,
                         int xSeries, int labelsSeries) {
        this.source = source;
        this.series = series;
        this.xSeries = xSeries;
        this.labelsSeries = labelsSeries;
        super.setUndefValue(source.getUndefValue());
        model = source.getUnderlyingModel();
        model.addTableModelListener(listener);
        source.addDataSourceListener(listener);
    }

    /** Creates a data set from a column, x values being row numbers (labels -1: none). */
    public static IlvSwingTableDataSet createFromCol(
        IlvSwingTableDataSource source, int col, int labels)
    {
        return new IlvSwingTableColumnDS(source, -1, col, labels);
    }

    /** Creates a data set from two columns (labels -1: none). */
    public static IlvSwingTableDataSet createFromCols(
        IlvSwingTableDataSource source, int xCol, int yCol, int labels)
    {
        return new IlvSwingTableColumnsDS(source, xCol, yCol, labels);
    }

    /** Creates a data set from a row, x values being column numbers (labels -1: none). */
    public static IlvSwingTableDataSet createFromRow(
        IlvSwingTableDataSource source, int row, int labels)
    {
        return new IlvSwingTableRowDS(source, -1, row, labels);
    }

    /** Creates a data set from two rows (labels -1: none). */
    public static IlvSwingTableDataSet createFromRows(
        IlvSwingTableDataSource source, int xRow, int yRow, int labels)
    {
        return new IlvSwingTableRowsDS(source, xRow, yRow, labels);
    }

    /** Returns the column or row of the y values. */
    int j() {
        return series;
    }

    /** Sets the column or row of the y values. */
    void b(int s) {
        series = s;
    }

    /** Sets the column or row of the labels. */
    void c(int labels) {
        labelsSeries = labels;
    }

    /** Sets the column or row of the x values. */
    void a(int x) {
        xSeries = x;
    }

    /** Handles an event of the table model. */
    abstract void modelChanged(TableModelEvent e);

    /** Returns whether the series are rows (points are columns). */
    abstract boolean isRowSeries();

    private Object getCell(int s, int idx) {
        return isRowSeries() ? model.getValueAt(s, idx) : model.getValueAt(idx, s);
    }

    private void setCell(Object value, int s, int idx) {
        if (isRowSeries()) {
            model.setValueAt(value, s, idx);
        } else {
            model.setValueAt(value, idx, s);
        }
    }

    private boolean isCellEditable(int s, int idx) {
        return isRowSeries() ? model.isCellEditable(s, idx)
                             : model.isCellEditable(idx, s);
    }

    /** Returns the number of points: the number of rows or of columns. */
    public int getDataCount() {
        return isRowSeries() ? model.getColumnCount() : model.getRowCount();
    }

    /** Returns the name of the series in the table. */
    abstract String getSeriesName();

    /**
     * Returns the name set on this data set, else the name of its series in
     * the table.
     */
    public String getName() {
        String name = super.getName();
        return name != null ? name : getSeriesName();
    }

    /**
     * Fires an event of the given type for the given points, or a
     * <code>FULL_UPDATE</code> when the range is not bounded.
     */
    final void fireChanged(int type, int first, int last) {
        if (last == Integer.MAX_VALUE || first < 0) {
            fireDataSetContentsEvent(new DataSetContentsEvent(this));
        } else {
            fireDataSetContentsEvent(
                new DataSetContentsEvent(this, type, first, last));
        }
    }

    /**
     * Returns the converter of a cell: the one of its series, or in row mode,
     * when none is set for the row, the default one of the cell's column.
     */
    private IlvDataConverter getConverter(int s, int idx) {
        if (!isRowSeries()) {
            return source.getDataConverter(s);
        }
        Object conv = source.dataConverters == null ? null
            : source.dataConverters.get(new Integer(s));
        return conv != null ? (IlvDataConverter) conv
            : IlvSwingTableDataSource.getDefaultConverter(model.getColumnClass(idx));
    }

    private double toDouble(int s, int idx) {
        IlvDataConverter conv = getConverter(s, idx);
        Object value = getCell(s, idx);
        return conv != null ? conv.toDouble(value)
                            : IlvNumberConverter.toDoubleValue(value);
    }

    private Object toObject(int s, int idx, double value) {
        IlvDataConverter conv = getConverter(s, idx);
        return conv != null ? conv.toObject(value) : new Double(value);
    }

    /**
     * Returns the x value of a point: the converted cell of the x series, or
     * the point index when there is no x series.
     */
    public double getXData(int idx) {
        return xSeries < 0 ? idx : toDouble(xSeries, idx);
    }

    /** Returns the converted cell of the y series. */
    public double getYData(int idx) {
        return toDouble(series, idx);
    }

    /**
     * Returns the text of the cell of the labels series, <code>null</code>
     * when there is none.
     */
    public String getDataLabel(int idx) {
        if (labelsSeries < 0) {
            return null;
        }
        Object value = getCell(labelsSeries, idx);
        return value == null ? null : value.toString();
    }

    /**
     * Returns whether all the cells of the y series (and of the x series, if
     * any) are editable.
     */
    public boolean isEditable() {
        int count = getDataCount();
        for (int i = 0; i < count; i++) {
            if (!isCellEditable(series, i)
                || (xSeries >= 0 && !isCellEditable(xSeries, i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes a point back into the table through the converters, after a
     * <code>BEFORE_DATA_CHANGED</code> event. The x value is written only
     * when there is an x series.
     */
    public void setData(int idx, double x, double y) {
        fireDataSetContentsEvent(new DataSetContentsEvent(
            this, DataSetContentsEvent.BEFORE_DATA_CHANGED, idx, idx));
        if (xSeries >= 0) {
            setCell(toObject(xSeries, idx, x), xSeries, idx);
        }
        setCell(toObject(series, idx, y), series, idx);
    }

    private final class Listener
        implements TableModelListener, DataSourceListener, Serializable
    {
        public void tableChanged(TableModelEvent e) {
            modelChanged(e);
        }

        public void dataSourceChanged(DataSourceEvent e) {
            if (e.getType() == DataSourceEvent.DATASET_ADDED) {
                return;
            }
            IlvDataSet[] sets = e.getDataSets();
            for (int i = 0; sets != null && i < sets.length; i++) {
                if (sets[i] == IlvSwingTableDataSet.this
                    && IlvDataSetProperty.getIndex(sets[i]) < 0) {
                    // Removed from the source: stop listening.
                    model.removeTableModelListener(this);
                    source.removeDataSourceListener(this);
                }
            }
        }
    }
}
