package ilog.views.chart.data;

/**
 * A data set made of two table rows, one for the x values and one for the
 * y values.
 */
public class IlvSwingTableRowsDS extends IlvSwingTableRowDS {

    IlvSwingTableRowsDS(IlvSwingTableDataSource source, int xRow, int row,
                        int labels) {
        super(source, xRow, row, labels);
    }
}
