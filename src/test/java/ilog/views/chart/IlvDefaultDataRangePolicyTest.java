/*
 * Checks how axis data ranges are computed from a chart's data. It covers rounding out to scale
 * steps, updates when the table changes, fixed minima and maxima, and widening when the data span
 * is zero. Each chart comes from the chart helper, which plots x = 0, 1, 2… against the given y
 * values.
 */
package ilog.views.chart;

import static org.junit.Assert.*;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/** Automatic data ranges of the axes. */
public class IlvDefaultDataRangePolicyTest {

    private static IlvChart chart(double... y) {
        double[] x = new double[y.length];
        for (int i = 0; i < x.length; i++) {
            x[i] = i;
        }
        return CoreTestSupport.chart(IlvChart.CARTESIAN, CoreTestSupport.model(x, y));
    }

    /**
     * Reaches the table behind the chart so the tests can edit cells and watch the ranges follow;
     * the casts rely on the data source that CoreTestSupport.chart installs.
     */
    private static DefaultTableModel model(IlvChart c) {
        return (DefaultTableModel) ((ilog.views.chart.data.IlvSwingTableDataSource) c.getDataSource()).getTableModel();
    }

    @Test
    public void rangesFollowDataAndRoundOutToSteps() {
        IlvChart c = chart(3, 47, 12);
        IlvAxis y = c.getYAxis(0);
        // Data from 3 to 47 gives a y range from 0 to 50: zero is included and 47 is rounded up to
        // the step 50.
        assertEquals(0, y.getDataMin(), 0);
        assertEquals(50, y.getDataMax(), 0);
        assertEquals(y.getDataRange(), y.getVisibleRange());
        // The x axis is not rounded: it ends at the last index, 2.
        assertEquals(2, c.getXAxis().getDataMax(), 0);

        DefaultTableModel m = model(c);
        m.setValueAt(new Double(130), 1, 1);
        // Raising row 1 to 130 moves the rounded max to 150.
        assertEquals("table changes re-range the chart", 150, y.getDataMax(), 0);

        c.getRenderer(0).setVisible(false);
        // nothing left but the source's data: the empty range is widened around the crossing
        assertEquals("hidden renderers add nothing", 1, y.getDataMax(), 0);
        assertEquals(-1, y.getDataMin(), 0);
    }

    @Test
    public void fixedMinAndMaxWin() {
        IlvChart c = chart(3, 47, 12);
        IlvAxis y = c.getYAxis(0);
        y.setDataMin(-5);
        assertEquals("fixed -5, then rounded out to steps of 20", -20, y.getDataRange().getMin(), 0);
        assertEquals(-5, y.getDataMin(), 0);
        assertFalse(y.isAutoDataMin());
        DefaultTableModel m = model(c);
        m.setValueAt(new Double(130), 1, 1);
        // With 130 in the data the steps are larger, so the same fixed -5 now rounds out to -50.
        assertEquals(-50, y.getDataRange().getMin(), 0);
        m.setValueAt(new Double(47), 1, 1);
        assertEquals("the fixed -5 is rounded again, not the last range", -20, y.getDataRange().getMin(), 0);
        // NaN makes the min automatic again while 100 fixes the max.
        y.setDataRange(Double.NaN, 100);
        assertEquals("only the max stays fixed", 0, y.getDataMin(), 0);
        c.getXAxis().setDataMax(10);
        assertEquals("x is not adjusted", 10, c.getXAxis().getDataRange().getMax(), 0);
    }

    @Test
    public void zeroLengthYRangeIsWidened() {
        IlvChart c = chart(5, 5, 5);
        IlvAxis y = c.getYAxis(0);
        assertEquals(0, y.getDataMin(), 0);
        assertEquals(5, y.getDataMax(), 0);

        // Moving the x-scale crossing to 10 pulls the y range up to include 10 instead of 0.
        c.getXScale().setCrossingValue(5);
        assertEquals("crossing equal to data: zero is added", 0, y.getDataMin(), 0);
        c.getXScale().setCrossingValue(10);
        assertEquals(5, y.getDataMin(), 0);
        assertEquals(10, y.getDataMax(), 0);

        // All-zero data with the crossing at zero gives a zero-length range, which is widened by
        // one on each side to [-1, 1].
        IlvChart z = chart(0, 0);
        assertEquals(-1, z.getYAxis(0).getDataMin(), 0);
        assertEquals(1, z.getYAxis(0).getDataMax(), 0);
    }
}
