package ilog.views.chart.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * <code>IlvSwingTableDataSource</code> is an extension
 * of <code>IlvAbstractDataSource</code> that exposes data from
 * a <code>javax.swing.table.TableModel</code> as a set of
 * <code>IlvDataSet</code>. The data set
 * can come from the series (in the chart terminology) which are formed
 * by the <code>TableModel</code> cells (i.e. columns of
 * the model); alternatively, each row of the <code>TableModel</code>
 * represents a different series.
 * One of the TableModel columns (or rows) can be labeled as categories axis (X axis).
 * The series then will share the same set of X values.
 */
public class IlvSwingTableDataSource
    extends IlvAbstractDataSource
{
    /**
     * DataSet is formed by the <code>TableModel</code> columns.
     */
    public static final int COLUMN_SERIES = 0;

    /**
     * DataSet is formed by the <code>TableModel</code> rows.
     */
    public static final int ROW_SERIES    = 1;

    /**
     * Column class to <code>IlvDataConverter</code> mapping
     * used when no converter is set for a particular series.
     */
    private static HashMap defaultConverters = new HashMap();

    private transient IlvTableModelAdapter tableModelAdapter;
    private int seriesType;

    private int xSeriesIndex     = -1;
    private int dataLabelsIndex  = -1;

    private Double undefValue;
    HashMap dataConverters;
    private Object sharedXProp; // Marks data sets sharing the same x series.
    private TableModelListener tableListener = new SerTableModelListener();

    /**
     * Explicit mappings, or <code>null</code> when the series are bound by index.
     */
    private Mapping[] mappings;

    /**
     * Creates an empty data source. The method {@link #setTableModel}
     * allows to attach a <code>TableModel</code> to this data source.
     */
    public IlvSwingTableDataSource()
    {
        this(null);
    }

    /**
     * Creates a new data source given a <code>TableModel</code> and
     * <code>COLUMN_SERIES</code> <code>DataSeries</code> type.
     * @param model The table model.
     */
    public IlvSwingTableDataSource(TableModel model) {
        this(model, COLUMN_SERIES);
    }

    /**
     * Creates a new data source given a <code>TableModel</code> and
     * <code>DataSeries</code> type.
     * @param model The table model.
     * @param seriesType The type of data series (columns / rows).
     * @see #COLUMN_SERIES
     * @see #ROW_SERIES
     */
    public IlvSwingTableDataSource(TableModel model, int seriesType) {
        this(model, seriesType, -1, -1);
        
    }

    /**
     * Creates a new data source given a <code>TableModel</code>,
     * <code>DataSeries</code> type, index of data series whose values
     * will be used as X values and index of data points labels.
     * @param model The table model.
     * @param seriesType The type of data series (columns/rows).
     * @param seriesXIndex The index of <code>TableModel</code> series which
     * will be used as a domain data.
     * @param pointLabelsIndex The index of <code>TableModel</code> series which
     * will be used to label the data points.
     * @see #COLUMN_SERIES
     * @see #ROW_SERIES
     */
    public IlvSwingTableDataSource(TableModel model,
                                   int seriesType,
                                   int seriesXIndex,
                                   int pointLabelsIndex)
    {
        this.seriesType     = seriesType;
        this.xSeriesIndex   = seriesXIndex;
        this.dataLabelsIndex= pointLabelsIndex;
        // Null mappings mean series are bound by index through the xSeriesIndex and
        // dataLabelsIndex fields.
        this.mappings = null;

        setTableModel(model);
    }

    /**
     * Creates a new data source given a <code>TableModel</code>,
     * <code>DataSeries</code> type and the set of mappings describing the
     * mapping between the table data and the data source.
     * @param model The table model.
     * @param seriesType The type of data series (columns/rows).
     * @param mapping Array of mappings.
     * @see #COLUMN_SERIES
     * @see #ROW_SERIES
     */
    public IlvSwingTableDataSource(TableModel model,
                                   int seriesType,
                                   Mapping[] mapping)
    {
        // Indices are unused while mappings are set; the values reported come from the first
        // mapping.
        xSeriesIndex     = -1;
        dataLabelsIndex = -1;

        this.seriesType = seriesType;
        this.mappings = mapping;

        setTableModel(model);
    }

    /**
     * Returns the index of column or row number which
     * is used for X values. This <code>TableModel</code>
     * series is excluded from the list of series in the datasource.
     */
    public final int getXSeriesIndex() {
        // With mappings, the first mapping's resolved index is reported and the xSeriesIndex field
        // is not used.
        return mappings != null ? mappings[0].xIndex : xSeriesIndex;
    }

    /**
     * Sets the index of a column or a row number which will be used
     * as the X values. This <code>TableModel</code> series is excluded
     * from the list of generated <code>IlvDataSet</code>.
     * @param xIndex Could be -1 which means there is no X values.
     */
    public void setXSeriesIndex(int xIndex) {
        updateXSeriesIndex(xIndex, true);
    }

    final void updateXSeriesIndex(int xIndex, boolean fire) {
        if(mappings != null) {
            Mapping mp = mappings[0];
            mp = new Mapping(Integer.toString(xIndex), mp.getLabelsColumn(), mp.getYColumns());
            // The first mapping is replaced, so the new index is used by the next rebuild.
            mappings[0] = mp;

            if (fire) {
                initDataSets(buildDataSets());
            }
        } else {
            // In index mode nothing is rebuilt when the index is unchanged. With fire false only
            // the field changes.
            if (this.xSeriesIndex != xIndex) {
                this.xSeriesIndex = xIndex;

                if (fire) {
                    initDataSets(buildDataSets());
                }
            }
        }
    }

    /**
     * Returns the index of a column or a row number whose
     * values are used to label data points.
     * @return The index between 0 and
     * <code>TableModel.getColumnCount()</code> or rowCount depending
     * of used data series. -1 if no data labels are provided.
     */
    public final int getDataLabelsIndex() {
        // With mappings, the first mapping's resolved index is reported and the dataLabelsIndex
        // field is not used.
        return mappings != null ? mappings[0].labelsIndex : dataLabelsIndex;
    }

    /**
     * Sets the index of column or a row number whose values
     * are used as the data points labels.
     * @param pointLabelsIndex the index of the column/row used as labels.
     */
    public void setDataLabelsIndex(int pointLabelsIndex) {
        updateDataLabelsIndex(pointLabelsIndex, true);
    }

    final void updateDataLabelsIndex(int plIndex, boolean fire) {
        if(mappings != null) {
            Mapping mp = mappings[0];
            mp = new Mapping(mp.getXColumn(), Integer.toString(plIndex),
                             mp.getYColumns());
            mappings[0] = mp;

            if (fire) {
                initDataSets(buildDataSets());
            }
        } else {
            // Same rule as for the x index: no rebuild when unchanged, and none when fire is
            // false.
            if (this.dataLabelsIndex != plIndex) {
                this.dataLabelsIndex = plIndex;
                if (fire) {
                    initDataSets(buildDataSets());
                }
            }
        }
    }

    /**
     * Returns the type of data series of the underlying model
     * which can be either
     * <code>COLUMN_SERIES</code> or
     * <code>ROW_SERIES</code>.
     */
    public final int getSeriesType() {
        return seriesType;
    }

    /**
     * Sets the type of data series of the underlying model which can be either
     * <code>COLUMN_SERIES</code> or
     * <code>ROW_SERIES</code>.
     * @see #COLUMN_SERIES
     * @see #ROW_SERIES
     */
    public void setSeriesType(int iSeriesType) {
        if (seriesType != iSeriesType) {
            // Validated before assignment, so an invalid type leaves the current one and the data
            // sets untouched.
            checkSeriesType(iSeriesType);
            seriesType = iSeriesType;

            initDataSets(buildDataSets());
        }
    }

    private void checkSeriesType(int iSeriesType) {
        switch (iSeriesType) {
            case COLUMN_SERIES:
            case ROW_SERIES:
                break;
            default:
                throw new IllegalArgumentException ("Invalid series type:" +
                                                    iSeriesType);
        }
    }

    /**
     * Returns the underlying <code>TableModel</code>. The data set is built
     * up from the data accessed from this <code>TableModel</code>
     * @return the exposed <code>TableModel</code>.
     */
    public final TableModel getTableModel() {
        // The adapter wraps the model; this unwraps it for callers.
        return tableModelAdapter != null ? tableModelAdapter.getModel()
                                         : null;
    }

    /**
     * Returns an underlying table model adapter.
     */
    final TableModel getUnderlyingModel() {
        return tableModelAdapter;
    }

    /**
     * Sets the underlying <code>TableModel</code>. The data set is built
     * up from the data accessed from this <code>TableModel</code>.
     * @param model The <code>TableModel</code> exposed as a data set.
     */
    public void setTableModel(TableModel model) {
        // Detaches the listener from the old adapter before replacing it, so the old model no
        // longer triggers rebuilds here. The listener is attached to the adapter, not to the model
        // passed in.
        if (tableModelAdapter != null) {
            tableModelAdapter.removeTableModelListener(tableListener);
        }
        if (model != null) {
            tableModelAdapter = new IlvTableModelAdapter(model);
            tableModelAdapter.addTableModelListener(tableListener);
        } else {
            tableModelAdapter = null;
        }
        initDataSets(buildDataSets());
    }

    /**
     * Sets custom mappings.
     * @param mappings Array of custom mappings for data sets (explicit
     * binding).
     * @see #getMapping
     */
    public void setMapping(Mapping[] mappings) {
        this.mappings = mappings;
        initDataSets(buildDataSets());
    }

    /**
     * Returns custom mappings for data sets (explicit binding).
     * @see #setMapping
     */
    public Mapping[] getMapping() {
        return mappings;
    }

    // Listener methods
    /**
     * This method is called when the receiver's underlying TableModel
     * is updated.
     */
    public void tableChanged(TableModelEvent e) {
        if (e.getType() == 20 ||
            e.getType() == 21) {
            // Events of type 20 and 21 are not handled
            return;
        }

        // With explicit mappings nothing is adjusted step by step; any handled event rebuilds and
        // replaces every data set.
        if (mappings != null) {
           setDataSets(buildDataSets());
           return;
        }

        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            // The datasets should now be attached to new column names
            setDataSets(buildDataSets());
        } else if (e.getType() == TableModelEvent.INSERT) {
            if (seriesType == COLUMN_SERIES) {
                // Check if a new column is to be added
                if (e.getColumn() != TableModelEvent.ALL_COLUMNS) {
                    // Position of the new data set in the data set list, not in the model. It
                    // starts at the model column and drops by one for each labels or x column
                    // before it, since those columns make no data set. Example: labels at 0, x at
                    // 1, insert at 3 gives position 1, right after the data set for column 2.
                    int column = e.getColumn();
                    // Inserting at or before the labels column pushes it one to the right.
                    // Example: labels at 2 and a column inserted at 2 moves labels to 3.
                    if (dataLabelsIndex != -1 &&
                        dataLabelsIndex >= e.getColumn())
                    {
                        dataLabelsIndex ++;
                    } else if (dataLabelsIndex != -1) {
                        column --;
                    }
                    if (xSeriesIndex != -1 &&
                        xSeriesIndex >= e.getColumn()) {
                        xSeriesIndex ++;
                    } else if (xSeriesIndex != -1){
                        column --;
                    }
                    // Existing data sets are adjusted before the new one is created and added, so
                    // the new data set is not shifted a second time by this loop.
                    int c = getDataSetCount();
                    for (int i = 0; i < c; i++) {
                        IlvSwingTableColumnDS tds =
                            (IlvSwingTableColumnDS) getDataSet(i);
                        // Update dataLabel column
                        if (dataLabelsIndex != -1) {
                            tds.c(dataLabelsIndex);
                        }
                        if (tds.j() >= e.getColumn()) {
                            tds.b(tds.j() + 1);
                        }
                        // Update xSeriesIndex if necessary
                        if (xSeriesIndex != -1){
                            ((IlvSwingTableColumnsDS) tds).a(xSeriesIndex);
                        }
                    }
                    // Create new Dataset
                    IlvAbstractDataSet newData = null;
                    if (xSeriesIndex != -1){
                        newData = IlvSwingTableDataSet.createFromCols(this, xSeriesIndex, e.getColumn(), dataLabelsIndex);
                        // New data sets get the current shared-x marker, so they group with the
                        // existing data sets that use the same x series.
                        newData.putProperty("_Ilv_SHAREDX_PROP", sharedXProp, false);
                    } else {
                        newData = IlvSwingTableDataSet.createFromCol(this, e.getColumn(), dataLabelsIndex);
                    }
                    super.b.addDataSet(column, newData);
                }
            } else if (seriesType == ROW_SERIES)  {
                // In row mode only whole-row events are handled; an event naming a single column
                // is ignored.
                if (e.getColumn() == TableModelEvent.ALL_COLUMNS) { // Sanity check
                    // Number of rows in the event's inclusive range. Example: rows 4 to 6 gives 3,
                    // and any labels or x row at 4 or below in the table moves down by 3.
                    int nbNewRows = e.getLastRow() - e.getFirstRow() + 1;
                    if (dataLabelsIndex != -1 &&
                        dataLabelsIndex >= e.getFirstRow())
                    {
                        dataLabelsIndex += nbNewRows;
                    }
                    if (xSeriesIndex != -1 &&
                        xSeriesIndex >= e.getFirstRow())
                    {
                        xSeriesIndex += nbNewRows;
                    }
                    int c = getDataSetCount();
                    for (int i = 0; i < c; i ++) {
                        IlvSwingTableRowDS trds =
                            (IlvSwingTableRowDS) getDataSet(i);
                        // Update dataLabel row
                        if (dataLabelsIndex != -1) {
                            trds.c(dataLabelsIndex);
                        }
                        if (trds.j() >= e.getFirstRow()) {
                            trds.b(trds.j() + nbNewRows);
                        }
                        // Update xSeriesIndex if necessary
                        if (xSeriesIndex != -1){
                            ((IlvSwingTableRowsDS) trds).a(xSeriesIndex);
                        }
                    }
                    // Create new Dataset
                    for (int i = e.getFirstRow(); i <= e.getLastRow(); i++){
                        IlvAbstractDataSet newData = null;
                        if (xSeriesIndex != -1){
                            newData = IlvSwingTableDataSet.createFromRows(this, xSeriesIndex, i, dataLabelsIndex);
                            newData.putProperty("_Ilv_SHAREDX_PROP", sharedXProp, false);
                        } else {
                            newData = IlvSwingTableDataSet.createFromRow(this, i, dataLabelsIndex);
                        }
                        // List position of the new row's data set: the row number minus one for
                        // each of the labels and x rows above it. Example: x at 0, labels at 1,
                        // new row 4 goes to position 2.
                        int index = i;
                        if (dataLabelsIndex != -1 && dataLabelsIndex < i) {index--;}
                        if (xSeriesIndex != -1 && xSeriesIndex < i ) {index--;}
                        super.b.addDataSet(index, newData);
                    }
                }
            }
        } else if (e.getType() == TableModelEvent.DELETE) {
            if(seriesType == COLUMN_SERIES) {
                // Check if a column is to be deleted
                if (e.getColumn() != TableModelEvent.ALL_COLUMNS) {
                    IlvSwingTableColumnDS removedDataSet = null;
                    // Update dataLabelsIndex and xSeriesIndex if necessary
                    if (dataLabelsIndex != -1 && dataLabelsIndex > e.getColumn()) {
                        dataLabelsIndex--;
                    }
                    if (xSeriesIndex != -1 && xSeriesIndex > e.getColumn()) {
                        xSeriesIndex--;
                    }
                    int c = getDataSetCount();
                    for (int i = 0; i < c; i++) {
                        IlvSwingTableColumnDS tds =
                            (IlvSwingTableColumnDS) getDataSet(i);
                        // Update dataLabel column
                        if (dataLabelsIndex != -1) {
                            tds.c(dataLabelsIndex);
                        }
                        if (tds.j() == e.getColumn()) {
                            removedDataSet = tds;
                        } else if (tds.j() > e.getColumn()) {
                            tds.b(tds.j() - 1);
                        }
                        // Update xSeriesIndex if necessary
                        if (xSeriesIndex != -1 && tds != removedDataSet){
                            ((IlvSwingTableColumnsDS) tds).a(xSeriesIndex);
                        }
                    }
                    super.b.removeDataSet(removedDataSet);
                }
            } else {
                if (e.getColumn() == TableModelEvent.ALL_COLUMNS) {
                    // Number of rows removed, from the inclusive range. Example: deleting rows 2
                    // to 3 removes 2, so an x row at 5 becomes 3. Only rows after the last deleted
                    // row move.
                    int nbNewRows = e.getLastRow() - e.getFirstRow() + 1;
                    // Update dataLabelsIndex and xSeriesIndex for Correct View Sync
                    if (dataLabelsIndex != -1 && dataLabelsIndex > e.getLastRow()) {
                        dataLabelsIndex -= nbNewRows;
                    }
                    if (xSeriesIndex != -1 && xSeriesIndex > e.getLastRow()) {
                        xSeriesIndex -= nbNewRows;
                    }
                    // Delete datasets associated to the deleted rows
                    // Walks the list backwards because data sets are removed inside the loop;
                    // removing entry i leaves the lower entries, still to be visited, at their
                    // positions.
                    for (int i = getDataSetCount() - 1; i >= 0; i--) {
                        boolean hasSeriesSharedX = false;
                        IlvSwingTableRowDS tds =
                            (IlvSwingTableRowDS) getDataSet(i);
                        // Update dataLabel row
                        if (dataLabelsIndex != -1) {
                            tds.c(dataLabelsIndex);
                        }
                        if (tds.j() >= e.getFirstRow() &&
                            tds.j() <= e.getLastRow())
                        {
                            super.b.removeDataSet(tds);
                            // Marks this data set as removed, so the x update below does not touch
                            // it.
                            hasSeriesSharedX = true;
                        } else if (tds.j() > e.getLastRow()) {
                            tds.b(tds.j() - nbNewRows);
                        }
                        // Update xSeriesIndex if necessary
                        if (xSeriesIndex != -1 && !hasSeriesSharedX){
                            ((IlvSwingTableRowsDS) tds).a(xSeriesIndex);
                        }
                    }
                }
            }
        }
    }
    /**
     * Sets the value which, if found as Y value, denotes the point
     * to be discarded, on all the data sets.
     * @param undefValue The value which, if encountered, means that the
     * point is to be dropped.
     */
    public void setUndefValue(Double undefValue) {
        this.undefValue = undefValue;

        // Also pushed to every existing data set. The cast assumes they are all
        // IlvSwingTableDataSet.
        Iterator it = getDataSetIterator();
        while (it.hasNext()) {
            IlvSwingTableDataSet ds = (IlvSwingTableDataSet) it.next();
            ds.setUndefValue(undefValue);
        }
    }

    /**
     * Gets the value which, if found as Y value, denotes the point
     * to be discarded.
     * @return The value which, if encountered, means that the point is to be
     * dropped.
     */
    public final Double getUndefValue() {
        return undefValue;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Private members
    // /////////////////////////////////////////////////////////////////////////
    private static int lookupColumnIndex(TableModel tm, String column) {
        // Matches by column name first and by number only if no name matches. Example: with names
        // "A", "2", "B", the string "2" resolves to 1, not 2. A null string or model gives -1,
        // meaning none. A non-numeric name that matches nothing throws IllegalArgumentException.
        if (column != null && tm != null) {
            int c = tm.getColumnCount();
            for (int i = 0; i < c; i++) {
                if (column.equals(tm.getColumnName(i))) {
                    return i;
                }
            }

            try {
                return Integer.parseInt(column);
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("A column name cannot " +
                                                   "be converted into an index.");
            }
        }

        return -1;
    }
    
    private static int parseColumnIndex ( TableModel tm, String column )
        throws IllegalArgumentException
    {
        // Used in row mode, where rows have no names, so only numeric strings are accepted. A null
        // string or model gives -1.
        if ( column != null && tm != null ) {
            try {
                return Integer.parseInt(column);
            }
            catch ( NumberFormatException nfe ) {
                throw new IllegalArgumentException("A column name cannot " +
                                                   "be converted into an index.");
            }
        }
        else return -1;
    }
    
    private IlvDataSet[] buildDataSets() {
        TableModel tableModel = tableModelAdapter;

        // With no model, no data sets are built and null is returned.
        if (tableModel == null) {
            return null;
        }

        // Mappings are resolved again on every rebuild, because names and numbers depend on the
        // current model and series type.
        if (mappings != null) {
            for (int i = 0; i < mappings.length; i++) {
                mappings[i].resolveIndices(this);
            }
        }

        IlvDataSet[] dss = null;

        // A fresh marker on each rebuild, so data sets from an earlier build never count as
        // sharing x with the new ones.
        sharedXProp = new SerProp();

        // Any series type other than COLUMN_SERIES is built as row series.
        if (seriesType == IlvSwingTableDataSource.COLUMN_SERIES) {
            if (mappings != null) {
                List l = new ArrayList();
                for (int j = 0; j < mappings.length; j++) {
                    Mapping mp = mappings[j];

                    if (mp.xIndex != -1) {
                        // Each mapping with an x series gets its own marker, so only data sets
                        // from the same mapping are marked as sharing x.
                        sharedXProp = new SerProp();
                    }

                    int[] yi = mp.yIndices;
                    for (int i = 0; i < yi.length; i++) {
                        IlvAbstractDataSet cs;
                        if (mp.xIndex != -1) {
                            cs = IlvSwingTableDataSet.createFromCols(
                                this, mp.xIndex, yi[i], mp.labelsIndex);
                        } else {
                            cs = IlvSwingTableDataSet.createFromCol(
                                this, yi[i], mp.labelsIndex);
                        }

                        if (mp.xIndex != -1) {
                            if(isTimeSeries(mp.xIndex)) {
                                IlvDataSetProperty.setXTimeSeries(cs, true);
                            }
                            cs.putProperty("_Ilv_SHAREDX_PROP",
                                           sharedXProp, false);
                        }
                        if (isTimeSeries(yi[i])) {
                            IlvDataSetProperty.setYTimeSeries(cs, true);
                        }

                        l.add (cs);
                    }
                }
                dss = (IlvDataSet[]) l.toArray(new IlvDataSet[0]);
            } else {
                // based on column index.
                int columnCount = tableModel.getColumnCount();
                // One data set per column, less the x and labels columns. Example: 5 columns, x at
                // 0, labels at 4 gives 3 data sets, for columns 1, 2 and 3.
                int size = columnCount;

                // subtract xSeries column index. 
                if(xSeriesIndex != -1) {
                    size--; 
                }
        
                // subtract labels column index. 
                if(dataLabelsIndex != -1) {
                    size--; 
                }

                dss = new IlvDataSet[size];

                int j = 0;
                
                // Data sets follow model column order, which is what the position arithmetic in
                // tableChanged relies on.
                for(int i=0; i<columnCount; i++) {
                    // skip xSeries column index and labels column index
                    if(i == xSeriesIndex || i == dataLabelsIndex) {
                        continue;
                    }
                    if ( xSeriesIndex != -1 ) {
                        IlvAbstractDataSet cs = 
                                IlvSwingTableDataSet.createFromCols(this, xSeriesIndex, i, dataLabelsIndex);
                        cs.putProperty("_Ilv_SHAREDX_PROP", sharedXProp, false);
                        dss[j++] = cs;
                        
                        if (isTimeSeries(xSeriesIndex)) {
                            IlvDataSetProperty.setXTimeSeries(cs, true);
                        }
                        if (isTimeSeries(i)) {
                            IlvDataSetProperty.setYTimeSeries(cs, true);
                        }
                    } else {
                        IlvSwingTableDataSet cs = 
                                IlvSwingTableDataSet.createFromCol(this, i, dataLabelsIndex);
                        if (isTimeSeries(i)) {
                            IlvDataSetProperty.setYTimeSeries(cs, true);
                        }
                        dss[j++] = cs;
                    }
                }
            }
        } else { // seriesType = IlvSwingTableDataSource.ROW_SERIES
            if (mappings != null) {
                List l = new ArrayList();
                for (int j = 0; j < mappings.length; j++) {
                    Mapping mp = mappings[j];

                    if (mp.xIndex != -1) {
                        sharedXProp = new SerProp();
                    }

                    int[] yi = mp.yIndices;
                    for (int i = 0; i < yi.length; i++) {
                        IlvAbstractDataSet rs;
                        if (mp.xIndex != -1) {
                            rs = IlvSwingTableDataSet.createFromRows(
                                this, mp.xIndex, yi[i], mp.labelsIndex);
                        } else {
                            rs = IlvSwingTableDataSet.createFromRow(
                                this, yi[i], mp.labelsIndex);
                        }
            
                        if (mp.xIndex != -1) {
                            if(isTimeSeries(mp.xIndex)) {
                                IlvDataSetProperty.setXTimeSeries(rs, true);
                            }
                            rs.putProperty(
                                "_Ilv_SHAREDX_PROP",
                                sharedXProp, false);
                        }
                        if (isTimeSeries(yi[i])) {
                            IlvDataSetProperty.setYTimeSeries(rs, true);
                        }
                        
                        l.add (rs);
                    }
                }
                dss = (IlvDataSet[]) l.toArray(new IlvDataSet[0]);
            } else {
                // based on row index.
                int rowCount = tableModel.getRowCount();
                // One data set per row, less the x and labels rows. Example: 6 rows with an x row
                // and no labels row gives 5.
                int size = rowCount; 
            
                // subtract xSeries row index. 
                if(xSeriesIndex != -1) {
                    size--; 
                }
                
                // subtract labels row index. 
                if(dataLabelsIndex != -1) {
                    size--; 
                }

                dss = new IlvDataSet[size];

                int j = 0;

                for(int i=0; i<rowCount; i++) {
                    // skip xSeries row index and labels row index
                    if(i == xSeriesIndex || i == dataLabelsIndex) {
                        continue;
                    }
                    if ( xSeriesIndex != -1 ) {
                        IlvDataSet rs = 
                                IlvSwingTableDataSet.createFromRows(this, xSeriesIndex, i, dataLabelsIndex);
                        rs.putProperty("_Ilv_SHAREDX_PROP", sharedXProp, false);
                        dss[j++] = rs;
                        
                        if (isTimeSeries(xSeriesIndex)) {
                            IlvDataSetProperty.setXTimeSeries(rs, true);
                        }
                        if (isTimeSeries(i)) {
                            IlvDataSetProperty.setYTimeSeries(rs, true);
                        }
                    } else {
                        IlvSwingTableDataSet rs = 
                                IlvSwingTableDataSet.createFromRow(this, i, dataLabelsIndex);
                        if (isTimeSeries(i)) {
                            IlvDataSetProperty.setYTimeSeries(rs, true);
                        }
                        dss[j++] = rs;
                    }
                }
            }
        }

        return dss;
    }
    
    /**
     * Sets the global default <code>IlvDataConverter</code>
     * to be used when binding a <code>TableModel</code> to
     * a series whom values are objects which classes are
     * assignable to (or instance of) <code>columnClass</code>.
     * @param columnClass The class used to determine the converter to use.
     * @param converter The used converter. Null means no converter.
     */
    public static synchronized void setDefaultConverter(Class columnClass,
                                                        IlvDataConverter converter)
    {
        // A null converter removes the entry, so lookup falls back to the supertype search.
        // Synchronized because the map is shared by all instances.
        if (converter != null) {
            defaultConverters.put(columnClass, converter);
        } else {
            defaultConverters.remove(columnClass);
        }
    }

    /**
     * Gets the global default <code>IlvDataConverter</code>
     * to be used when binding a <code>TableModel</code> to
     * a series whom values are objects which classes are
     * assignable to (or instance of) <code>columnClass</code>.
     * @param columnClass The class used to determine the converter to use.
     * @return The used converter, <code>null</code> if none.
     */
    public static synchronized IlvDataConverter getDefaultConverter(
        Class columnClass)
    {
        IlvDataConverter ret = null;
        // A column of class Object uses the converter registered for Double, so generic columns
        // are treated as numbers by default.
        if(columnClass == Object.class) {
            ret = (IlvDataConverter) defaultConverters.get(
                Double.class);
        } else {
            ret = (IlvDataConverter) defaultConverters.get(columnClass);
        }

        // Falls back to the first registered class that columnClass can be assigned to. Example:
        // java.sql.Timestamp gets the Date converter. HashMap order decides between several
        // matching supertypes.
        if(ret == null) {
            Iterator it = defaultConverters.keySet().iterator();
            Object desc = null;
            while(it.hasNext()) {
                desc = it.next();
                if(((Class)desc).isAssignableFrom(columnClass)) {
                    ret = (IlvDataConverter) defaultConverters.get(desc);
                    break;
                }
            }
        }

        return ret;
    }
    
    
    static {
        // Default converters for dates, strings and the numeric wrapper types.
        setDefaultConverter(
            Date.class,
                            new IlvDateConverter());

        setDefaultConverter(
            String.class,
                            new IlvStringConverter());
        
        setDefaultConverter(
            Short.class,
            new IlvNumberConverter(
                Short.class));

        setDefaultConverter(
            Integer.class,
            new IlvNumberConverter(
                Integer.class));

        setDefaultConverter(
            Long.class,
            new IlvNumberConverter(
                Long.class));

        setDefaultConverter(
            Float.class,
            new IlvNumberConverter(
                Float.class));

        setDefaultConverter(
            Double.class,
            new IlvNumberConverter(
                Double.class));
    }

    /**
     * Is this <code>TableModel</code> series time serie or not.
     * @param series the series index in the <code>TableModel</code>.
     * @return Whether this series is time serie.
     */
    public boolean isTimeSeries(int series) {
        int index = series;
        // In row mode every row's values sit in several columns, so the class of column 0 decides
        // for all rows. A model must be set, as getTableModel() is dereferenced here.
        if ( seriesType == ROW_SERIES ) {
            index = 0;
        }
       
        Class columnClass = getTableModel().getColumnClass(index);
    
        return Date.class.isAssignableFrom(columnClass);
    }

    /**
     * Returns the converter used for this column (by index).
     * @param series the series index in the <code>TableModel</code> used to
     * lookup the data converter.
     * @return The converter used, null if none is found.
     */
    public IlvDataConverter getDataConverter(int series) {
        // A converter set on this instance for the series index comes first. A stored null falls
        // through to the default for the column class.
        if(dataConverters != null) {
            IlvDataConverter conv =
                (IlvDataConverter) dataConverters.get(new Integer(series));
            if (conv != null) {
                return conv;
            }
        }

        // Without a model there is no column class, so no converter is returned.
        return (getTableModel() != null) ?
            getDefaultConverter(getTableModel().getColumnClass(series)) : null;
    }

    /**
     * Sets a <code>IlvDataConverter</code> to be used when binding
     * a series to this dataset.
     * @param series The series index.
     * @see #getDataConverter
     */
    public void setDataConverter(int series, IlvDataConverter converter) {
        if (dataConverters == null) {
            dataConverters = new HashMap();
        }

        dataConverters.put(new Integer(series), converter);
    }

    /**
     * Replaces the data sets as given, without rebuilding them from the model.
     */
    public void setDataSets(IlvDataSet[] datasets) {
        initDataSets(datasets);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Serialization
    // /////////////////////////////////////////////////////////////////////////
    String normalizeName(String name) {
        return name;
    }

    /**
     * The adapter field is transient, so the model is written by hand after the default fields.
     * readObject must read in the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        writeTableModel(out);
    }

    void writeTableModel(ObjectOutputStream out) throws IOException {
        // The check is made on the wrapped model, but the adapter is what gets written. A model
        // that is not Serializable is written as null and comes back as no model.
        if (getTableModel() instanceof Serializable) {
            out.writeObject(tableModelAdapter);
        } else {
            out.writeObject(null);
        }
    }        

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        readTableModel(in);
    }

    /**
     * Restores the adapter written by writeTableModel, or none if null was written, and then
     * rebuilds the data sets from it.
     */
    void readTableModel(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        Object o = in.readObject();
        if (o != null) {
            tableModelAdapter = (IlvTableModelAdapter) o;
        } else {
            tableModelAdapter = null;
        }

        initDataSets(buildDataSets());
    }

    // //////////////////////////////////////////////////////////////////////////
    // Inner classes
    // ///////////////////////////////////////////////////////////////////////

    private final class SerTableModelListener
        implements TableModelListener, Serializable
    {
        /**
         * Serializable, unlike an anonymous listener would need to be, so the tableListener field
         * survives default serialization together with its owner.
         */
        private final IlvSwingTableDataSource owner =
                                IlvSwingTableDataSource.this;
        private SerTableModelListener() {
        }
        public void tableChanged(TableModelEvent e) {
            owner.tableChanged(e);
        }
    }

    /**
     * Identity marker only: data sets sharing x hold the same instance. Serializable so that the
     * property holding it can be written.
     */
    private class SerProp implements Serializable {
        private final IlvSwingTableDataSource owner =
                                IlvSwingTableDataSource.this;
    }

    /**
     * Defines the mapping between the <code>TableModel</code> series and the
     * set of data associated with the series.
     */
    public static final class Mapping implements Serializable {
        private String xColumn;
        private String labelsColumn;
        private String[] yColumns;

        int xIndex = -1;
        int labelsIndex = -1;
        int[] yIndices;

        /**
         * Creates the column mapping.
         * @param xColumn the name or index of the column that must
         * be used for the x values.
         * @param labelsColumn the name or index of the column that
         * must be used for the items labels.
         * @param yColumns the names or indices of the columns
         * that must be used for the y values.
         * @exception IllegalArgumentException if no y columns are given.
         */
        public Mapping(String xColumn, String labelsColumn, String[] yColumns)
        {
            // At least one y column is required; null or empty throws.
            if (yColumns == null || yColumns.length == 0) {
                throw new IllegalArgumentException(
                    "No columns specified for y-series."); 
            }

            this.xColumn = xColumn;
            this.labelsColumn = labelsColumn;

            if (yColumns != null) {
                // Copied so that later changes to the caller's array do not alter this mapping.
                this.yColumns = new String[yColumns.length];
                System.arraycopy(
                    yColumns, 0, this.yColumns, 0, this.yColumns.length);
           }
        }

        /**
         * @return the x column.
         */
        public String getXColumn() {
            return xColumn;
        }

        /**
         * @return the labels column.
         */
        public String getLabelsColumn() {
            return labelsColumn;
        }

        /**
         * @return the y columns.
         */
        public String[] getYColumns() {
            return yColumns;
        }

        void resolveIndices(IlvSwingTableDataSource datasource)
        throws IllegalArgumentException
        {
            // Reset first, so that with no model all indices read -1 and yIndices is null rather
            // than left over from an earlier model.
            xIndex = -1;
            labelsIndex = -1;
            yIndices = null;

            final TableModel tableModel = datasource.getTableModel();

            if (tableModel == null) {
                return;
            }

            TableModelBridge bridge = null;
            // Row mode takes numbers only. Column mode accepts column names or numbers.
            if (datasource.seriesType == ROW_SERIES) {
                bridge = new TableModelBridge() {
                    public int getSeriesCount() {
                        return tableModel.getRowCount();
                    }

                    public int getSeriesIndex(TableModel tableModel, String s)
                    throws IllegalArgumentException
                    {
                        return parseColumnIndex(tableModel, s);
                    }
                };
            } else {
                bridge = new TableModelBridge() {
                    public int getSeriesCount() {
                        return tableModel.getColumnCount();
                    }

                    public int getSeriesIndex(TableModel tableModel, String s)
                    throws IllegalArgumentException
                    {
                        return IlvSwingTableDataSource.lookupColumnIndex(tableModel, s);
                   }
                };
            }

            int i;

            // A null column means none, so the index stays -1.
            if (xColumn != null) {
                xIndex = bridge.getSeriesIndex(tableModel, xColumn);
            }

            if (labelsColumn != null) {
                labelsIndex = bridge.getSeriesIndex(tableModel, labelsColumn);
            }

            if (yColumns == null) {
                final int seriesCount = bridge.getSeriesCount();
                // All series except x and labels become y series. Example: 4 columns, x "0",
                // labels "3" gives y indices {1, 2}.
                int size = seriesCount;
                if (xIndex != -1) {
                    size--;
                }
                if (labelsIndex != -1) {
                    size--;
                }

                yIndices = new int[size];
                int j = 0;

                for (i = 0; i < seriesCount; i++) {
                   if (i == xIndex || i == labelsIndex) {
                       continue;
                   }

                   yIndices[j++] = i;
                }
            } else {
                yIndices = new int[yColumns.length];
                for(i=0; i<yColumns.length; i++) {
                    yIndices[i]=bridge.getSeriesIndex(tableModel, yColumns[i]);
                }
            }
        }

        private static int parseColumn(String s)
        throws IllegalArgumentException {
            try {
                return Integer.parseInt(s);
            } catch(NumberFormatException nfe) {
                throw new IllegalArgumentException("Unresolved column: " + s);
            }
        }
    }

    private static interface TableModelBridge {
        int getSeriesCount();
        int getSeriesIndex(TableModel t, String s)
        throws IllegalArgumentException;
    }
}
