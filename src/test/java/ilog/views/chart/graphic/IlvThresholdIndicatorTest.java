/*
 * Tests threshold indicators added to a chart as decorations. Each indicator mirrors its value,
 * window or range into scale annotations and into named properties on the data sets it covers, and
 * interactive indicators can be dragged with the mouse through a chart interactor. setUp builds a
 * two-series chart laid out at 400x300, so toDisplay gives real pixel positions, and mouse sends
 * synthetic button-1 events to the chart area. After each change, the tests check the indicator,
 * the annotations, the data set properties and the chart's interactor list together.
 */
package ilog.views.chart.graphic;

import static org.junit.Assert.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvSwingTableDataSource;
import ilog.views.chart.interactor.IlvChartDataIndicatorInteractor;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.table.DefaultTableModel;

import org.junit.Before;
import org.junit.Test;

public class IlvThresholdIndicatorTest {

    IlvChart chart;
    /**
     * a is column "A", which rises 0, 10, ..., 100; b is column "B", which falls 100, ..., 0.
     */
    IlvDataSet a, b;

    @Before
    public void setUp() {
        chart = new IlvChart();
        DefaultTableModel m = new DefaultTableModel(new Object[] { "A", "B" }, 0);
        for (int i = 0; i <= 10; i++) {
            m.addRow(new Object[] { new Double(i * 10), new Double(100 - i * 10) });
        }
        chart.setDataSource(new IlvSwingTableDataSource(m));
        // Sizing and laying out the chart gives the chart area real bounds, so that toDisplay in
        // the drag test maps data values to pixels inside it.
        chart.setSize(400, 300);
        chart.doLayout();
        a = chart.getDataSource().getDataSet(0);
        b = chart.getDataSource().getDataSet(1);
    }

    /**
     * Dispatches straight to the chart area, so interactors receive the event without a visible
     * window; the point is truncated to whole pixels.
     */
    void mouse(int id, Point2D p) {
        chart.getChartArea().dispatchEvent(new MouseEvent(chart.getChartArea(), id, 0L,
                InputEvent.BUTTON1_MASK, (int) p.getX(), (int) p.getY(), 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void valueThresholdFollowsSeriesAnnotationsAndDrags() {
        IlvThresholdIndicator t = new IlvThresholdIndicator(0, 40, "t", new String[] { "max" });
        t.setSeries(new String[] { "A" });
        t.setInteractive(true);
        chart.addDecoration(t);
        IlvScaleAnnotation[] an = chart.getYScale(0).getAnnotations();
        // Index 0 with a single value puts exactly one annotation on y scale 0 and none on the x
        // scale.
        assertEquals(1, an.length);
        assertEquals(0, chart.getXScale().getAnnotations().length);
        assertEquals(new Double(40), a.getProperty("max"));
        // Only series "A" was selected with setSeries, so "B" gets no property.
        assertNull(b.getProperty("max"));
        t.setValue(60);
        // an was read before setValue, so the same annotation object is moved rather than
        // replaced.
        assertEquals(60, an[0].getValue(), 0);
        assertEquals(new Double(60), a.getProperty("max"));
        t.setAnnotationVisible(false);
        // Hiding removes the annotation from the scale; it is shown again so the drag below can
        // grab the line.
        assertEquals(0, chart.getYScale(0).getAnnotations().length);
        t.setAnnotationVisible(true);
        // Dragging the line from 60 to 70 moves the indicator and the series property.
        mouse(MouseEvent.MOUSE_PRESSED, chart.toDisplay(5, 60, 0));
        mouse(MouseEvent.MOUSE_DRAGGED, chart.toDisplay(5, 70, 0));
        mouse(MouseEvent.MOUSE_RELEASED, chart.toDisplay(5, 70, 0));
        // The tolerance of 1 absorbs the truncation to int pixels in mouse.
        assertEquals(70, t.getValue(), 1);
        assertEquals(t.getValue(), ((Double) a.getProperty("max")).doubleValue(), 0);
        assertEquals(t.getValue(), an[0].getValue(), 0);
        // A non-interactive indicator on the same chart is not dragged.
        IlvThresholdIndicator n = new IlvThresholdIndicator(0, 20, "n", new String[] { "min" });
        chart.addDecoration(n);
        mouse(MouseEvent.MOUSE_PRESSED, chart.toDisplay(5, 20, 0));
        mouse(MouseEvent.MOUSE_DRAGGED, chart.toDisplay(5, 30, 0));
        mouse(MouseEvent.MOUSE_RELEASED, chart.toDisplay(5, 30, 0));
        // n was never made interactive, so pressing on its line at 20 and dragging leaves it
        // exactly at 20.
        assertEquals(20, n.getValue(), 0);
        chart.removeDecoration(n);
        chart.removeDecoration(t);
        // Removing the decorations takes back the property, the annotation and the interactor that
        // t's interactivity installed.
        assertNull(a.getProperty("max"));
        assertEquals(0, chart.getYScale(0).getAnnotations().length);
        assertEquals(0, chart.getInteractors().length);
    }

    @Test
    public void wrongPropertyCountsAreRejected() {
        // A single value needs exactly one property name; null, empty, two and three names must
        // each be refused.
        String[][] bad = { null, {}, { "p", "q" }, { "p", "q", "r" } };
        for (int i = 0; i < bad.length; i++) {
            try {
                new IlvThresholdIndicator(0, 1, "t", bad[i]);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // An interval needs two names, so one is refused; a window needs four, so three are
            // refused.
            new IlvThresholdIndicator(0, new IlvDataInterval(1, 2), "t", new String[] { "p" });
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new IlvThresholdIndicator(0, new IlvDataWindow(0, 1, 0, 1), "t", bad[3]);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void interactiveIndicatorsShareOneCountedInteractor() {
        IlvThresholdIndicator t1 = new IlvThresholdIndicator(0, 10, "t1", new String[] { "p" });
        IlvThresholdIndicator t2 = new IlvThresholdIndicator(0, 20, "t2", new String[] { "q" });
        t1.setInteractive(true);
        chart.addDecoration(t1);
        chart.addDecoration(t2);
        // t2 becomes interactive after it was added, and it must still join the same interactor.
        t2.setInteractive(true);
        IlvChartInteractor[] inters = chart.getInteractors();
        assertEquals(1, inters.length);
        assertTrue(inters[0] instanceof IlvChartDataIndicatorInteractor);
        // Expects one data indicator interactor with priority 1 for the two interactive
        // indicators.
        assertEquals(1, inters[0].getPriority());
        chart.removeDecoration(t1);
        // The interactor stays while t2 is still interactive, and it goes when the last one turns
        // off, so it behaves as a shared count.
        assertSame(inters[0], chart.getInteractors()[0]);
        t2.setInteractive(false);
        assertEquals(0, chart.getInteractors().length);
    }

    @Test
    public void windowAndRangeThresholdsFollowSeriesAndValues() {
        IlvThresholdIndicator w = new IlvThresholdIndicator(0, new IlvDataWindow(1, 2, 30, 40),
                "w", new String[] { "x0", "x1", "y0", "y1" });
        // With axis index -1, the interval lands on the x scale: 4 x annotations come from the
        // window's x bounds plus the range, and 2 y annotations come from the window's y bounds.
        IlvThresholdIndicator r = new IlvThresholdIndicator(-1, new IlvDataInterval(3, 4), "r",
                new String[] { "r0", "r1" });
        w.setSeries(new String[] { "A" });
        r.setSeries(new String[] { "A", "B" });
        chart.addDecoration(w);
        chart.addDecoration(r);
        assertEquals(4, chart.getXScale().getAnnotations().length);
        assertEquals(2, chart.getYScale(0).getAnnotations().length);
        assertEquals(new Double(40), a.getProperty("y1"));
        assertEquals(new Double(4), b.getProperty("r1"));
        w.setDataWindow(5, 6, 50, 60);
        r.setRange(new IlvDataInterval(7, 8));
        assertEquals(new Double(5), a.getProperty("x0"));
        assertEquals(new Double(8), a.getProperty("r1"));
        // Moving w to "B" removes x0..y1 from "A" and writes the current window (5, 6, 50, 60) to
        // "B".
        w.setSeries(new String[] { "B" });
        assertNull(a.getProperty("x0"));
        assertEquals(new Double(60), b.getProperty("y1"));
    }
}
