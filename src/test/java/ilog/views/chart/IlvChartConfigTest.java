/*
 * Builds a four-point cartesian chart and switches it to radar, polar, pie and then an unknown
 * type code. After each switch it checks the projector, the scale configuration, the x data range
 * and whether the first renderer can be shown.
 */
package ilog.views.chart;

import static org.junit.Assert.*;

import java.awt.geom.Point2D;

import org.junit.Test;

/** Switching the chart type through IlvChartConfig. */
public class IlvChartConfigTest {

    @Test
    public void typeSwitchInstallsProjectorScalesAndRanges() {
        IlvChart c = CoreTestSupport.chart(IlvChart.CARTESIAN,
            CoreTestSupport.model(new double[] { 0, 1, 2, 3 }, new double[] { 1, 4, 2, 3 }));
        c.setXScaleTitle("days");
        assertFalse(c.getProjector().isPolar());
        // The cartesian x range ends at the last x value, 3.
        assertEquals(3, c.getXAxis().getDataMax(), 0);

        c.setType(IlvChart.RADAR);
        assertEquals(IlvChart.RADAR, c.getType());
        assertTrue(c.getProjector().isPolar());
        assertTrue(c.getXScale().getConfiguration() instanceof IlvCircularScaleConfiguration);
        assertEquals("days", c.getXScaleTitle());
        // categories 0..3 spread around the circle: the last one keeps its own slot
        assertEquals(4, c.getXAxis().getDataMax(), 0);
        // Points with the same y, 4, at x = 0 and x = 3 must land in different places.
        Point2D first = c.toDisplay(0, 4, 0), last = c.toDisplay(3, 4, 0);
        assertNotEquals(first, last);
        // x = 0 sits at the top of the circle, on the centre's vertical
        assertEquals(c.getProjectorRect().getCenterX(), first.getX(), 1e-6);

        // Polar drops the extra radar slot, so the x max goes back to 3.
        c.setType(IlvChart.POLAR);
        assertEquals(3, c.getXAxis().getDataMax(), 0);
        assertTrue(c.getRenderer(0).isViewable());

        c.setType(IlvChart.PIE);
        assertFalse("pie accepts only pie renderers", c.getRenderer(0).isViewable());

        // An unknown type code falls back to cartesian and restores the rectangular scale
        // configuration.
        c.setType(99);
        assertEquals(IlvChart.CARTESIAN, c.getType());
        assertTrue(c.getXScale().getConfiguration() instanceof IlvRectangularScaleConfiguration);
        assertEquals("x scale has no sub-steps", 0, c.getXScale().getStepsDefinition()
                     .computeSubSteps(c.getXAxis().getVisibleRange()).length);
    }
}
