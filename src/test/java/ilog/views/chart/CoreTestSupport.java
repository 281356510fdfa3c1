/*
 * Turns an x array and any number of y arrays into a table whose column 0 holds x and column j+1
 * holds ys[j], then wraps it in a 400 by 300 chart.
 */
package ilog.views.chart;

import ilog.views.chart.data.IlvSwingTableDataSource;

import javax.swing.table.DefaultTableModel;

/** Builds charts over a table model whose column 0 is x. */
final class CoreTestSupport {

    static DefaultTableModel model(double[] x, double[]... ys) {
        // Starts with zero rows; two y arrays give three columns.
        DefaultTableModel m = new DefaultTableModel(0, ys.length + 1) {
            public Class getColumnClass(int c) {
                return Double.class;
            }
        };
        // Each y array must be at least x.length long; longer arrays have their extra values
        // ignored.
        for (int i = 0; i < x.length; i++) {
            Object[] row = new Object[ys.length + 1];
            row[0] = new Double(x[i]);
            for (int j = 0; j < ys.length; j++) {
                row[j + 1] = new Double(ys[j][i]);
            }
            m.addRow(row);
        }
        return m;
    }

    static IlvChart chart(int type, DefaultTableModel m) {
        IlvChart c = new IlvChart(type);
        c.setDataSource(new IlvSwingTableDataSource(m, IlvSwingTableDataSource.COLUMN_SERIES, 0, -1));
        c.getChartArea().setSize(400, 300);
        return c;
    }
}
