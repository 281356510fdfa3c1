package ilog.views.chart.data;

/**
 * A data set made of two table columns, one for the x values and one for
 * the y values.
 */
public class IlvSwingTableColumnsDS extends IlvSwingTableColumnDS {

    IlvSwingTableColumnsDS(IlvSwingTableDataSource source, int xCol, int col,
                           int labels) {
        super(source, xCol, col, labels);
    }
}
