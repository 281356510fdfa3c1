/*
 * Exercises the view side of small charts built by CoreTestSupport: zooming and the axis events it
 * fires, and how reversed axes and a reversed projector change toDisplay and toData. It also
 * covers the time steps and labels the x scale picks for a Date column, and the rendering of a
 * radar polyline under a style sheet. Events are collected with an axis listener; the pixel check
 * renders the chart to an image and counts pixels of one color.
 */
package ilog.views.chart;

import static org.junit.Assert.*;

import ilog.views.chart.data.IlvSwingTableDataSource;
import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;
import ilog.views.chart.graphic.IlvMarker;
import ilog.views.chart.renderer.IlvSinglePolylineRenderer;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/** Zoom events, reversed axes, time steps and the closing of radar polylines. */
public class IlvChartViewTest {

    @Test
    public void zoomFiresAboutToChangeAndChangedEvents() {
        IlvChart c = CoreTestSupport.chart(IlvChart.CARTESIAN,
            CoreTestSupport.model(new double[] { 0, 10 }, new double[] { 0, 100 }));
        // Keeps range events in arrival order so the before-change event can be told apart from
        // the changed one.
        final List events = new ArrayList();
        c.getXAxis().addAxisListener(new AxisListener() {
            public void axisRangeChanged(AxisRangeEvent e) {
                events.add(e);
            }

            public void axisChanged(AxisChangeEvent e) {
            }
        });
        c.zoom(new IlvDataWindow(2, 4, 10, 20), 0);
        assertEquals(new IlvDataWindow(2, 4, 10, 20), c.getCoordinateSystem(0).getVisibleWindow());
        // One zoom yields exactly two x-axis range events: first the visible-range notice before
        // the change, then the changed event, which carries the new max 4.
        assertEquals(2, events.size());
        AxisRangeEvent before = (AxisRangeEvent) events.get(0), after = (AxisRangeEvent) events.get(1);
        assertTrue(before.isVisibleRangeEvent() && !before.isChangedEvent() && after.isChangedEvent());
        assertEquals(4, after.getNewMax(), 0);
    }

    @Test
    public void reversedAxesMirrorTheProjection() {
        IlvChart c = CoreTestSupport.chart(IlvChart.CARTESIAN,
            CoreTestSupport.model(new double[] { 0, 10 }, new double[] { 0, 100 }));
        java.awt.Rectangle r = c.getProjectorRect();
        // Without reversal, data (0,0) maps to the bottom-left corner of the projector rectangle,
        // because screen y grows downward.
        assertEquals(new Point2D.Double(r.x, r.getMaxY()), c.toDisplay(0, 0, 0));
        c.setXAxisReversed(true);
        c.setYAxisReversed(true);
        r = c.getProjectorRect();
        // With both axes reversed, (0,0) moves to the top-right corner.
        assertEquals(new Point2D.Double(r.getMaxX(), r.y), c.toDisplay(0, 0, 0));
        // A reversed projector swaps the directions of the axes; toData must still invert
        // toDisplay, checked here with x = 10.
        c.setProjectorReversed(true);
        Point2D p = c.toDisplay(10, 0, 0);
        Point2D back = c.toData(p.getX(), p.getY(), 0);
        assertEquals(10, back.getX(), 1e-9);
        assertEquals(0, back.getY(), 1e-9);
        // After the swap, x = 0 is drawn above x = 10.
        assertTrue("x runs vertically", c.toDisplay(0, 0, 0).getY() < p.getY());
    }

    @Test
    public void dateXSeriesGetsTimeSteps() {
        // Declaring column 0 as Date makes the x series a time series, which the steps check below
        // relies on.
        DefaultTableModel m = new DefaultTableModel(new Object[] { "t", "v" }, 0) {
            public Class getColumnClass(int c) {
                return c == 0 ? Date.class : Double.class;
            }
        };
        Calendar cal = Calendar.getInstance();
        // Eight points from Jan 1 at 05:30, each 17 hours apart, span 119 hours and always fall on
        // minute 30, so no data point lies on midnight.
        cal.set(2024, 0, 1, 5, 30);
        for (int i = 0; i < 8; i++) {
            m.addRow(new Object[] { cal.getTime(), new Double(i) });
            cal.add(Calendar.HOUR, 17);
        }
        IlvChart c = new IlvChart();
        c.setDataSource(new IlvSwingTableDataSource(m, IlvSwingTableDataSource.COLUMN_SERIES, 0, -1));
        IlvStepsDefinition def = c.getXScale().getStepsDefinition();
        assertTrue(def instanceof IlvTimeStepsDefinition);
        double[] steps = def.computeSteps(c.getXAxis().getVisibleRange());
        assertTrue(steps.length > 1);
        for (int i = 0; i < steps.length; i++) {
            cal.setTimeInMillis((long) steps[i]);
            // The hour plus the minute is zero only at 00:00, because both are non-negative.
            assertEquals("steps fall on day starts", 0, cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE));
        }
        IlvDataInterval r = new IlvDataInterval(c.getXAxis().getDataRange());
        // The interval is widened in place: the check below requires it to start on a day boundary
        // and still cover all the data.
        def.validateDataInterval(null, r);
        cal.setTimeInMillis((long) r.min);
        assertEquals(0, cal.get(Calendar.HOUR_OF_DAY));
        assertTrue(r.min <= c.getXAxis().getDataMin() && r.max >= c.getXAxis().getDataMax());
        assertEquals("Jan 2", new java.text.SimpleDateFormat("MMM d").format(new Date((long) steps[0])),
                     c.getXScale().computeLabel(steps[0]));
        // hour steps over several days name the day in their labels
        c.getXAxis().setVisibleRange(steps[0], steps[0] + 3 * 86400000.);
        double[] hours = def.computeSteps(c.getXAxis().getVisibleRange());
        assertSame(IlvTimeUnit.HOUR, ((IlvTimeStepsDefinition) def).getUnit(c.getXAxis().getVisibleRange()));
        java.util.Set labels = new java.util.HashSet();
        for (int i = 0; i < hours.length; i++) {
            labels.add(c.getXScale().computeLabel(hours[i]));
        }
        assertEquals(hours.length, labels.size());
    }

    @Test
    public void radarPolylineClosesWithoutCoveringTheFirstPointStyle() throws Exception {
        IlvChart c = CoreTestSupport.chart(IlvChart.RADAR,
            CoreTestSupport.model(new double[] { 0, 1, 2 }, new double[] { 5, 8, 6 }));
        File f = File.createTempFile("radar", ".css");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        // Gives point 0 a color that the test can count in the rendered image.
        w.write("point[index=0] { color: #ab1234 }");
        w.close();
        c.setStyleSheet(f.getPath());
        ((IlvSinglePolylineRenderer) c.getRenderer(0).getChild(0)).setMarker(IlvMarker.SQUARE);
        BufferedImage img = c.toImage(400, 300, Color.white);
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                // Masks off alpha so that only the RGB part is compared.
                n += (img.getRGB(x, y) & 0xffffff) == 0xab1234 ? 1 : 0;
            }
        }
        // At least one pixel of the style color must remain, so the segment that closes the
        // polygon back to point 0 does not paint over that marker.
        assertTrue("the marker of point 0 keeps its style color", n > 0);
    }
}
