package ilog.views.chart.renderer;

import ilog.views.chart.IlvChart3DView;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.graphic.IlvMarker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * Draws a data set as a polyline through its points (broken at missing points), with optional markers; in 3D
 * as a ribbon.
 */
public class IlvSinglePolylineRenderer extends IlvSingleChartRenderer {

    private IlvMarker marker = IlvMarker.NONE;
    private int markerSize = 3;

    /** Creates the renderer. */
    public IlvSinglePolylineRenderer() {
    }

    /** Returns the marker drawn at each point. */
    public IlvMarker getMarker() {
        return marker;
    }

    /** Sets the marker drawn at each point. */
    public void setMarker(IlvMarker m) {
        marker = m == null ? IlvMarker.NONE : m;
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

    // markerStyle and 3DOutlinePaint
    private java.awt.Paint markerStyle;
    private java.awt.Paint outline3D;

    /**
     * Returns the paint filling the markers (null: the color of each point).
     * @return the paint.
     */
    public java.awt.Paint getMarkerStyle() {
        return markerStyle;
    }

    /**
     * Sets the paint filling the markers (null: the color of each point).
     * @param p the paint.
     */
    public void setMarkerStyle(java.awt.Paint p) {
        markerStyle = p;
        repaint();
    }

    /**
     * Returns the paint outlining the ribbon drawn in 3D (null: a darker data set color).
     * @return the paint.
     */
    public java.awt.Paint get3DOutlinePaint() {
        return outline3D;
    }

    /**
     * Sets the paint outlining the ribbon drawn in 3D (null: a darker data set color).
     * @param p the paint.
     */
    public void set3DOutlinePaint(java.awt.Paint p) {
        outline3D = p;
        repaint();
    }

    List closedPoints() {
        List pts = computePoints();
        int n = pts.size();
        if (n > 2 && getChart().getType() == ilog.views.chart.IlvChart.RADAR
            && ((IlvDisplayPoint) pts.get(n - 1)).getIndex() - ((IlvDisplayPoint) pts.get(0)).getIndex() == n - 1) {
            IlvDisplayPoint f = (IlvDisplayPoint) pts.get(0);
            pts.add(new IlvDisplayPoint(this, getDataSet(), f.getIndex() + n, f.getXCoord(), f.getYCoord()));
        }
        return pts;
    }

    List runs(List pts) {
        List runs = new java.util.ArrayList();
        GeneralPath p = null;
        int last = -2;
        for (int i = 0; i < pts.size(); i++) {
            IlvDisplayPoint d = (IlvDisplayPoint) pts.get(i);
            if (d.getIndex() != last + 1 || p == null) {
                p = new GeneralPath();
                p.moveTo((float) d.getXCoord(), (float) d.getYCoord());
                runs.add(p);
            } else {
                p.lineTo((float) d.getXCoord(), (float) d.getYCoord());
            }
            last = d.getIndex();
        }
        return runs;
    }

    public void draw(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        List pts = closedPoints();
        Color c = getColor();
        g2.setStroke(getStroke());
        g2.setColor(c);
        List runs = runs(pts);
        for (int i = 0; i < runs.size(); i++) {
            g2.draw((GeneralPath) runs.get(i));
        }
        drawMarkers(g2, computePoints(), c);
        drawDataLabels(g);
    }

    void drawMarkers(Graphics2D g, List pts, Color c) {
        if (marker == IlvMarker.NONE) {
            return;
        }
        for (int i = 0; i < pts.size(); i++) {
            IlvDisplayPoint d = (IlvDisplayPoint) pts.get(i);
            Color pc = getPointColor(getDataSet(), d.getIndex(), c);
            marker.draw(g, (int) Math.round(d.getXCoord()), (int) Math.round(d.getYCoord()), markerSize,
                        markerStyle != null ? markerStyle : pc, pc.darker());
        }
    }

    public void draw3D(Graphics2D g, IlvChart3DView view, Rectangle plot) {
        List pts = closedPoints();
        Color c = getColor();
        java.awt.geom.AffineTransform front = view.getTransform(0.3, plot), back = view.getTransform(0.7, plot);
        for (int i = 1; i < pts.size(); i++) {
            IlvDisplayPoint a = (IlvDisplayPoint) pts.get(i - 1), b = (IlvDisplayPoint) pts.get(i);
            if (b.getIndex() != a.getIndex() + 1) {
                continue;
            }
            Point2D pa = new Point2D.Double(a.getXCoord(), a.getYCoord()), pb = new Point2D.Double(b.getXCoord(), b.getYCoord());
            Point2D fa = front.transform(pa, null), fb = front.transform(pb, null);
            Point2D ba = back.transform(pa, null), bb = back.transform(pb, null);
            GeneralPath q = new GeneralPath();
            q.moveTo((float) fa.getX(), (float) fa.getY());
            q.lineTo((float) fb.getX(), (float) fb.getY());
            q.lineTo((float) bb.getX(), (float) bb.getY());
            q.lineTo((float) ba.getX(), (float) ba.getY());
            q.closePath();
            g.setColor(c);
            g.fill(q);
            g.setPaint(outline3D != null ? outline3D : c.darker());
            g.draw(q);
        }
    }

    public void drawLegendSymbol(IlvDataSet ds, Graphics g, Rectangle r) {
        Graphics2D g2 = (Graphics2D) g;
        Color c = getColor();
        g2.setColor(c);
        g2.setStroke(getStroke());
        int y = r.y + r.height / 2;
        g2.drawLine(r.x + 1, y, r.x + r.width - 2, y);
        if (marker != IlvMarker.NONE) {
            marker.draw(g, r.x + r.width / 2, y, Math.min(markerSize, r.height / 2), c, c.darker());
        }
    }
}
