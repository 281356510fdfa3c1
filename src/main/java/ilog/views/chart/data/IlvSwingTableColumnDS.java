package ilog.views.chart.data;

import ilog.views.chart.event.DataSetContentsEvent;

import javax.swing.event.TableModelEvent;

/**
 * A data set made of a table column: one point per row, the row number as x
 * value.
 */
public class IlvSwingTableColumnDS extends IlvSwingTableDataSet {

    IlvSwingTableColumnDS(IlvSwingTableDataSource source, int xCol, int col,
                          int labels) {
        super(source, col, xCol, labels);
    }

    boolean isRowSeries() {
        return false;
    }

    String getSeriesName() {
        return model.getColumnName(series);
    }

    void modelChanged(TableModelEvent e) {
        int col = e.getColumn();
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            return;
        }
        boolean all = col == TableModelEvent.ALL_COLUMNS;
        if (e.getType() == TableModelEvent.UPDATE) {
            if (all || col == series || col == xSeries || col == labelsSeries) {
                fireChanged(DataSetContentsEvent.DATA_CHANGED,
                            e.getFirstRow(), e.getLastRow());
            }
        } else if (all) {
            // Rows are points: rows added at the end are reported as added,
            // other row changes as a full update.
            boolean added = e.getType() == TableModelEvent.INSERT
                && e.getLastRow() == getDataCount() - 1;
            fireChanged(DataSetContentsEvent.DATA_ADDED,
                        added ? e.getFirstRow() : -1, e.getLastRow());
        }
    }
}
