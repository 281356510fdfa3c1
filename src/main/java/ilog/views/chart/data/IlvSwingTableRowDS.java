package ilog.views.chart.data;

import ilog.views.chart.event.DataSetContentsEvent;

import javax.swing.event.TableModelEvent;

/**
 * A data set made of a table row: one point per column, the column number
 * as x value.
 */
public class IlvSwingTableRowDS extends IlvSwingTableDataSet {

    IlvSwingTableRowDS(IlvSwingTableDataSource source, int xRow, int row,
                       int labels) {
        super(source, row, xRow, labels);
    }

    boolean isRowSeries() {
        return true;
    }

    String getSeriesName() {
        return "Row " + series;
    }

    void modelChanged(TableModelEvent e) {
        int col = e.getColumn();
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            return;
        }
        boolean all = col == TableModelEvent.ALL_COLUMNS;
        if (e.getType() != TableModelEvent.UPDATE) {
            // Whole rows are series, handled by the data source; a column
            // inserted or deleted adds or removes a point.
            if (!all) {
                fireChanged(DataSetContentsEvent.FULL_UPDATE, -1, -1);
            }
        } else if (covers(e, series) || covers(e, xSeries)
                   || covers(e, labelsSeries)) {
            fireChanged(DataSetContentsEvent.DATA_CHANGED, all ? -1 : col, col);
        }
    }

    private static boolean covers(TableModelEvent e, int row) {
        return row >= 0 && row >= e.getFirstRow() && row <= e.getLastRow();
    }
}
