/*
 * Checks IlvDisplayPoint, the handle a renderer returns for each shown point. A point can be found
 * again by its pixel position, and moving it by pixels or by data values writes back to the table
 * cell behind it. The first test also turns on 3D and checks that rotating or zooming the 3D view
 * moves the points. The second shows that points of a stacked rendering are not editable and leave
 * the table unchanged.
 */
package ilog.views.chart;

import static org.junit.Assert.*;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.renderer.IlvSingleChartRenderer;

import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/** Moving shown points through the renderer, the projector and the table. */
public class IlvDisplayPointTest {

    @Test
    public void setCoordsAndSetDataWriteTheTable() {
        DefaultTableModel m = CoreTestSupport.model(new double[] { 0, 1, 2, 3 }, new double[] { 0, 10, 20, 30 });
        IlvChart c = CoreTestSupport.chart(IlvChart.CARTESIAN, m);
        c.set3D(true);
        IlvDataSet ds = c.getRenderer(0).getDataSet(0);
        List pts = c.getRenderer(0).getDisplayPoints(ds);
        assertEquals(4, pts.size());
        IlvDisplayPoint p = (IlvDisplayPoint) pts.get(1);
        assertTrue(p.getRenderer() instanceof IlvSingleChartRenderer);
        // Looking up the point's own rounded pixel position returns an equal point.
        assertEquals(p, c.getRenderer(0).getDisplayItem((int) Math.round(p.getXCoord()), (int) Math.round(p.getYCoord())));
        assertTrue(p.isEditable());

        Point2D target = c.toDisplay(1.5, 25, 0);
        // Converting through rounded pixels loses precision, which is why the tolerances below are
        // 0.1 in x and 0.5 in y.
        p.setCoords((int) Math.round(target.getX()), (int) Math.round(target.getY()));
        assertEquals(1.5, ((Number) m.getValueAt(1, 0)).doubleValue(), 0.1);
        assertEquals(25, ((Number) m.getValueAt(1, 1)).doubleValue(), 0.5);

        // setData takes data values directly, so the cell holds exactly 12.
        p.setData(1, 12);
        assertEquals(12, ((Number) m.getValueAt(1, 1)).doubleValue(), 0);

        // the 3D view moves the shown points
        IlvDisplayPoint q = (IlvDisplayPoint) c.getRenderer(0).getDisplayPoints(ds).get(3);
        // Rotating the 3D view to -40 must shift point 3 by more than five pixels horizontally;
        // zooming to 0.5 then shifts it by more than five pixels vertically.
        c.get3DView().setRotation(-40);
        IlvDisplayPoint r = (IlvDisplayPoint) c.getRenderer(0).getDisplayPoints(ds).get(3);
        assertTrue(Math.abs(q.getXCoord() - r.getXCoord()) > 5);
        c.get3DView().setZoom(0.5);
        assertTrue(Math.abs(r.getYCoord() - ((IlvDisplayPoint) c.getRenderer(0).getDisplayPoints(ds).get(3)).getYCoord()) > 5);
    }

    @Test
    public void pointsOfDerivedDataSetsDoNotMove() {
        DefaultTableModel m = CoreTestSupport.model(new double[] { 0, 1 }, new double[] { 3, 4 });
        IlvChart c = CoreTestSupport.chart(IlvChart.CARTESIAN, m);
        // With stacked polylines the shown point is not editable, and setCoords leaves the cell at
        // its original value, 3.
        c.setRenderingType(IlvChartRenderer.STACKED_POLYLINE);
        IlvDataSet ds = c.getRenderer(0).getDataSet(0);
        IlvDisplayPoint p = (IlvDisplayPoint) c.getRenderer(0).getDisplayPoints(ds).get(0);
        assertFalse(p.isEditable());
        p.setCoords(0, 0);
        assertEquals(3, ((Number) m.getValueAt(0, 1)).doubleValue(), 0);
    }
}
