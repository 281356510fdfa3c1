package ilog.views.chart.renderer;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartProjector;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.data.IlvDataSet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a data set as the wedges of a pie, one per point, each taking the share of its
 * absolute y value in the data set; wedges start at 90 degrees (the top) and turn
 * clockwise (counterclockwise when the projector is reversed). With several data sets, each
 * one is a ring, the first one in the middle. Wedges take the chart's default colors by
 * point index, unless a paint is set.
 */
public class IlvSinglePieRenderer extends IlvSingleChartRenderer {

    private int ring;
    private int rings = 1;

    /** Creates the renderer. */
    public IlvSinglePieRenderer() {
    }

    /** Places the data set as ring <code>i</code> of <code>n</code>. */
    void setRing(int i, int n) {
        ring = i;
        rings = n;
    }

    /**
     * Returns the wedges: for each shown point, {index, start angle, angular extent} in
     * degrees, counterclockwise.
     */
    private List wedges() {
        IlvDataSet ds = getRenderedDataSet();
        List l = new ArrayList();
        double sum = 0;
        for (int j = 0; j < ds.getDataCount(); j++) {
            if (!isUndefined(ds, j)) {
                sum += Math.abs(ds.getYData(j));
            }
        }
        IlvChartProjector p = getChart().getProjector();
        double a = 90, dir = p.isReversed() ? 1 : -1;
        for (int j = 0; sum > 0 && j < ds.getDataCount(); j++) {
            if (!isUndefined(ds, j)) {
                double ext = dir * 360 * Math.abs(ds.getYData(j)) / sum;
                l.add(new double[] { j, a, ext });
                a += ext;
            }
        }
        return l;
    }

    /** Returns the centre, the inner and outer radius of the ring. */
    private double[] geometry() {
        Rectangle plot = getChart().getProjectorRect();
        double r = IlvChartProjector.getRadius(plot);
        return new double[] { plot.getCenterX(), plot.getCenterY(), r * ring / rings, r * (ring + 1) / rings };
    }

    private static Point2D polar(double[] g, double radius, double deg) {
        double a = Math.toRadians(deg);
        return new Point2D.Double(g[0] + radius * Math.cos(a), g[1] - radius * Math.sin(a));
    }

    public void draw(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        double[] geo = geometry();
        List w = wedges();
        Color[] colors = getChart().getDefaultColors();
        Paint paint = getPaint();
        for (int k = 0; k < w.size(); k++) {
            double[] e = (double[]) w.get(k);
            int j = (int) e[0];
            double r = geo[3];
            Shape s = new Arc2D.Double(geo[0] - r, geo[1] - r, 2 * r, 2 * r, e[1], e[2], Arc2D.PIE);
            if (geo[2] > 0) {
                Area a = new Area(s);
                a.subtract(new Area(new Ellipse2D.Double(geo[0] - geo[2], geo[1] - geo[2], 2 * geo[2], 2 * geo[2])));
                s = a;
            }
            Color base = paint instanceof Color ? (Color) paint
                : colors == null || colors.length == 0 ? getColor() : colors[j % colors.length];
            g2.setColor(getPointColor(getDataSet(), j, base));
            g2.fill(s);
            g2.setColor(Color.white);
            g2.draw(s);
        }
    }

    /** The points are the middles of the wedges. */
    protected List computePoints() {
        List l = new ArrayList();
        IlvChart chart = getChart();
        if (getRenderedDataSet() == null || chart == null) {
            return l;
        }
        double[] geo = geometry();
        List w = wedges();
        for (int k = 0; k < w.size(); k++) {
            double[] e = (double[]) w.get(k);
            Point2D p = polar(geo, (geo[2] + geo[3]) / 2, e[1] + e[2] / 2);
            l.add(new IlvDisplayPoint(this, getDataSet(), (int) e[0], p.getX(), p.getY()));
        }
        return l;
    }

    /** Returns the point whose wedge holds the location. */
    public IlvDisplayPoint getDisplayItem(int x, int y) {
        if (getRenderedDataSet() == null || !isViewable() || getChart().is3D()) {
            return super.getDisplayItem(x, y);
        }
        double[] geo = geometry();
        double dx = x - geo[0], dy = geo[1] - y, r = Math.sqrt(dx * dx + dy * dy);
        if (r < geo[2] || r > geo[3]) {
            return null;
        }
        double a = Math.toDegrees(Math.atan2(dy, dx));
        List w = wedges();
        List pts = computePoints();
        for (int k = 0; k < w.size(); k++) {
            double[] e = (double[]) w.get(k);
            double lo = Math.min(e[1], e[1] + e[2]);
            double t = a - lo - 360 * Math.floor((a - lo) / 360);
            if (t <= Math.abs(e[2])) {
                return (IlvDisplayPoint) pts.get(k);
            }
        }
        return null;
    }

    /** Labels sit in the wedges, or beyond the ring with the outside layout. */
    protected void drawDataLabels(Graphics g) {
        double[] geo = geometry();
        List w = wedges();
        for (int k = 0; k < w.size(); k++) {
            double[] e = (double[]) w.get(k);
            double mid = e[1] + e[2] / 2;
            Point2D p = polar(geo, getDataLabelLayout() == OUTSIDE_LABEL_LAYOUT ? geo[3] : (geo[2] + geo[3]) / 2, mid);
            IlvCompositeChartRenderer.drawLabel(this, g, (int) e[0], polar(geo, geo[2], mid), p);
        }
    }
}
