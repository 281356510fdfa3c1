/*
 * Draws each point from computePoints as a marker filled with its point color and outlined in a
 * darker shade. In 2D the marker sits at the rounded display coordinates and data labels follow.
 * In 3D each point is first mapped through the view transform at depth 0.5. The legend symbol is
 * one marker centred in its rectangle.
 */
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChart3DView;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.graphic.IlvMarker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.List;

/** Draws a data set as a marker at each defined point. */
public class IlvSingleScatterRenderer extends IlvSingleChartRenderer {

    private IlvMarker marker = IlvMarker.SQUARE;
    private int markerSize = 3;

    /** Creates the renderer. */
    public IlvSingleScatterRenderer() {
    }

    /** Returns the marker. */
    public IlvMarker getMarker() {
        return marker;
    }

    /** Sets the marker. */
    public void setMarker(IlvMarker m) {
        // Null falls back to the square, so the draw methods can call marker.draw without a null
        // check.
        marker = m == null ? IlvMarker.SQUARE : m;
        repaint();
    }

    /** Returns the marker half size. */
    public int getMarkerSize() {
        return markerSize;
    }

    /** Sets the marker half size. */
    public void setMarkerSize(int s) {
        markerSize = s;
        repaint();
    }

    public void draw(Graphics g) {
        List pts = computePoints();
        Color c = getColor();
        for (int i = 0; i < pts.size(); i++) {
            IlvDisplayPoint d = (IlvDisplayPoint) pts.get(i);
            Color pc = getPointColor(getDataSet(), d.getIndex(), c);
            // Coordinates are rounded to the nearest pixel, e.g. 10.5 becomes 11. getPointColor
            // gets the renderer color c as its fallback argument.
            marker.draw(g, (int) Math.round(d.getXCoord()), (int) Math.round(d.getYCoord()), markerSize, pc, pc.darker());
        }
        drawDataLabels(g);
    }

    public void draw3D(Graphics2D g, IlvChart3DView view, Rectangle plot) {
        List pts = computePoints();
        Color c = getColor();
        // Depth 0.5 places the markers midway between the front and back planes.
        java.awt.geom.AffineTransform t = view.getTransform(0.5, plot);
        for (int i = 0; i < pts.size(); i++) {
            IlvDisplayPoint d = (IlvDisplayPoint) pts.get(i);
            Point2D p = t.transform(new Point2D.Double(d.getXCoord(), d.getYCoord()), null);
            Color pc = getPointColor(getDataSet(), d.getIndex(), c);
            marker.draw(g, (int) Math.round(p.getX()), (int) Math.round(p.getY()), markerSize, pc, pc.darker());
        }
    }

    public void drawLegendSymbol(IlvDataSet ds, Graphics g, Rectangle r) {
        Color c = getColor();
        // The size is capped at half the rectangle height so the marker fits; for example,
        // markerSize 3 with height 4 gives 2.
        marker.draw(g, r.x + r.width / 2, r.y + r.height / 2, Math.min(markerSize, r.height / 2), c, c.darker());
    }
}
