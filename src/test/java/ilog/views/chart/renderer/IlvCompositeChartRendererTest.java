/*
 * Checks the composite renderer that setRenderingType selects. Stacked and 100% kinds replace each
 * child's rendered y values with running sums or shares, and summed kinds accumulate along each
 * series. Grouped kinds (hi-lo, candle, bubble) split the data sets into groups, and combo picks
 * each child renderer from the data set styles. chart() makes one data set per column, S0, S1,
 * ..., and keeps the table model so tests can edit cells and read the recomputed values through
 * y().
 */
package ilog.views.chart.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvSwingTableDataSource;
import ilog.views.chart.styling.IlvDataSetStyle;
import ilog.views.chart.styling.IlvStylingSupport;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class IlvCompositeChartRendererTest {

    private DefaultTableModel model;

    /** A chart of the given type over a table whose columns are the data sets. */
    private IlvChart chart(int type, double[][] cols) {
        // Transposes cols, so cols[c][r] becomes rows[r][c]; all columns must be as long as
        // cols[0].
        Object[][] rows = new Object[cols[0].length][cols.length];
        Object[] names = new Object[cols.length];
        for (int c = 0; c < cols.length; c++) {
            names[c] = "S" + c;
            for (int r = 0; r < rows.length; r++) {
                rows[r][c] = new Double(cols[c][r]);
            }
        }
        model = new DefaultTableModel(rows, names) {
            // Every column reports Double, so each one is read as numeric data.
            public Class getColumnClass(int c) {
                return Double.class;
            }
        };
        IlvChart chart = new IlvChart();
        chart.setDataSource(new IlvSwingTableDataSource(model));
        chart.setRenderingType(type);
        return chart;
    }

    private static double y(IlvChart chart, int set, int i) {
        // Reads the derived y value that the child renderer draws, not the raw table value.
        return chart.getRenderer(0).getChild(set).getRenderedDataSet().getYData(i);
    }

    /** Draws a stacked and a 100% chart and reads, in the image, the pixels of each stacked slice. */
    @Test
    public void renderingTypesDrawStackedSums() {
        // Slot 0 holds 2 and 6, and slot 1 holds 6 and 2.
        double[][] cols = { { 2, 6 }, { 6, 2 } };
        int[] types = { IlvChartRenderer.STACKED_BAR, IlvChartRenderer.STACKED100_AREA };
        for (int t = 0; t < types.length; t++) {
            IlvChart chart = chart(types[t], cols);
            IlvChart.Area area = chart.getChartArea();
            // A session with an image paint context makes toDisplay map into the 300x200 image.
            IlvChart.IlvChartImagePaintContext pc = new IlvChart.IlvChartImagePaintContext(300, 200, area);
            chart.startSession(pc);
            try {
                BufferedImage img = area.toImage(300, 200, Color.white);
                IlvChartRenderer r = chart.getRenderer(0);
                for (int i = 0; i < 2; i++) {
                    // f turns values into percent for the 100% chart. For slot 0, f = 100/8 =
                    // 12.5, so the low sample is at 12.5 and the high one at 62.5, in the middle
                    // of each slice.
                    double a = cols[0][i], b = cols[1][i], f = t == 0 ? 1 : 100 / (a + b);
                    // sampled a little inside the plot (area points lie on its border)
                    double sx = i == 0 ? 0.05 : 0.95;
                    Point2D low = chart.toDisplay(sx, a * f / 2, 0), high = chart.toDisplay(sx, (a + b / 2) * f, 0);
                    assertEquals(r.getChild(0).getColor().getRGB(), img.getRGB((int) low.getX(), (int) low.getY()));
                    assertEquals(r.getChild(1).getColor().getRGB(), img.getRGB((int) high.getX(), (int) high.getY()));
                }
            } finally {
                chart.endSession(pc);
            }
        }
    }

    @Test
    public void stackedKindsSumInOrderAndMissingValuesAddNothing() {
        // Stacked: S1 becomes S0+S1 (1+10 = 11, 3+30 = 33), and the NaN in S0 adds nothing, so
        // slot 1 stays 20.
        IlvChart chart = chart(IlvChartRenderer.STACKED_POLYLINE, new double[][] { { 1, Double.NaN, 3 }, { 10, 20, 30 } });
        assertEquals(11, y(chart, 1, 0), 0);
        assertTrue(Double.isNaN(y(chart, 0, 1)));
        assertEquals(20, y(chart, 1, 1), 0);
        assertEquals(33, y(chart, 1, 2), 0);
        // a data change recomputes the sums
        model.setValueAt(new Double(5), 0, 0);
        // Setting the cell to 5 raises the sum to 5+10 = 15.
        assertEquals(15, y(chart, 1, 0), 0);
        IlvSingleChartRenderer old = chart.getRenderer(0).getChild(0);
        chart.setRenderingType(IlvChartRenderer.SUMMED_STAIR);
        // the data set keeps no derived values of a dropped renderer
        assertNull(old.getDataSet().getProperty(old));
        assertEquals(5, y(chart, 0, 0), 0);
        assertEquals(8, y(chart, 0, 2), 0);
        // Summed along each series: S0 gives 5, then NaN, then 5+3 = 8; S1 gives 10, 30, 60.
        assertEquals(60, y(chart, 1, 2), 0);
        // 100%: the share of each slot's total (0 for a zero total)
        model.setValueAt(new Double(0), 2, 0);
        model.setValueAt(new Double(0), 2, 1);
        chart.setRenderingType(IlvChartRenderer.STACKED100_BAR);
        // Slot 0 holds 5 and 10: 5/15 is 33.3%, and the stack tops at 100; slot 2's total of 0
        // gives 0.
        assertEquals(100.0 / 3, y(chart, 0, 0), 1e-9);
        assertEquals(100, y(chart, 1, 0), 1e-9);
        assertEquals(0, y(chart, 1, 2), 0);
        assertEquals(100, chart.getRenderer(0).getYRange(null).getMax(), 0);
    }

    @Test
    public void groupedKindsNeedTheirDataSetCounts() {
        double[][] three = { { 5, 6 }, { 1, 2 }, { 3, 4 } };
        // Sets hold 5,6 / 1,2 / 3,4; toImage computes the display points read below.
        IlvChart chart = chart(IlvChartRenderer.HILO, three);
        chart.toImage(300, 200, null);
        IlvChartRenderer r = chart.getRenderer(0);
        // Sets 0 and 1 pair up, and set 2 has no partner, so it draws nothing; only the first set
        // of the pair shows in the legend.
        assertEquals(2, r.getDisplayPoints(r.getDataSet(1)).size());
        assertEquals(0, r.getDisplayPoints(r.getDataSet(2)).size());
        assertTrue(r.isVisibleInLegend(r.getDataSet(0)));
        assertFalse(r.isVisibleInLegend(r.getDataSet(1)));
        assertEquals(6, r.getYRange(null).getMax(), 0);
        chart.setRenderingType(IlvChartRenderer.CANDLE);
        r = chart.getRenderer(0);
        // With three data sets, a candle draws no points and has an empty y range.
        assertEquals(0, r.getDisplayPoints(r.getDataSet(0)).size());
        assertTrue(r.getYRange(null).isEmpty());
        chart.setRenderingType(IlvChartRenderer.BUBBLE);
        r = chart.getRenderer(0);
        // the second data set gives the sizes: not in the y range
        assertEquals(6, r.getYRange(null).getMax(), 0);
        assertEquals(0, r.getDisplayPoints(r.getDataSet(1)).size());
    }

    @Test
    public void comboFollowsTheDataSetStyles() {
        IlvChart chart = chart(IlvChartRenderer.COMBO, new double[][] { { 1, 2 }, { 3, 4 } });
        IlvDataSet ds = chart.getRenderer(0).getDataSet(0);
        // Styling support is attached before the style, so the style is applied to the chart.
        new IlvStylingSupport(chart);
        IlvDataSetStyle style = new IlvDataSetStyle(ds);
        style.setRenderingType(IlvChartRenderer.BAR);
        IlvDataSetStyle.set(chart, ds, style);
        chart.toImage(300, 200, null);
        assertTrue(chart.getRenderer(0).getChild(0) instanceof IlvSingleBarRenderer);
        assertTrue(chart.getRenderer(0).getChild(1) instanceof IlvSinglePolylineRenderer);
        // The y range reaches 0 although the smallest value is 1, now that S0 is drawn by a bar
        // child.
        assertEquals(0, chart.getRenderer(0).getYRange(null).getMin(), 0);
    }
}
