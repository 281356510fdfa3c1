package ilog.views.chart.renderer;

import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.data.IlvDataSet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a data set as bars from 0 (or, stacked, from the value below) to each y value. The
 * bars of a point fill 80% of the smallest x step; clustered bars share that width side by
 * side.
 */
public class IlvSingleBarRenderer extends IlvSingleChartRenderer {

    private int clusterIndex;
    private int clusterCount = 1;

    /** Creates the renderer. */
    public IlvSingleBarRenderer() {
    }

    /** Places the bars among <code>n</code> clustered data sets. */
    void setCluster(int i, int n) {
        clusterIndex = i;
        clusterCount = n;
    }

    /**
     * Returns the smallest step between successive x values of a data set (1 without any).
     */
    static double getStep(IlvDataSet ds) {
        double w = Double.MAX_VALUE;
        for (int j = 1; j < ds.getDataCount(); j++) {
            double d = Math.abs(ds.getXData(j) - ds.getXData(j - 1));
            if (d > 0 && d < w) {
                w = d;
            }
        }
        return w == Double.MAX_VALUE ? 1 : w;
    }

    /** Returns the data x of the bar left side and its data width for point j. */
    private double[] span(IlvDataSet ds, int j, double step) {
        double s = step * 0.8, w = s / clusterCount;
        return new double[] { ds.getXData(j) - s / 2 + clusterIndex * w, w };
    }

    /** Returns the bar of point j in plot coordinates. */
    private Shape bar(IlvDataSet ds, int j, double step) {
        double[] sp = span(ds, j, step);
        return IlvCompositeChartRenderer.toShape(this, sp[0], IlvCompositeChartRenderer.getLow(ds, j),
                                                 sp[0] + sp[1], ds.getYData(j));
    }

    public void draw(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        IlvDataSet ds = getRenderedDataSet();
        double step = getStep(ds);
        Color c = getColor();
        for (int j = 0; j < ds.getDataCount(); j++) {
            if (!isUndefined(ds, j)) {
                Shape r = bar(ds, j, step);
                Color pc = getPointColor(getDataSet(), j, c);
                g2.setColor(pc);
                g2.fill(r);
                g2.setColor(pc.darker());
                g2.draw(r);
            }
        }
    }

    /** The points are the middles of the bar ends. */
    protected List computePoints() {
        IlvDataSet ds = getRenderedDataSet();
        List l = new ArrayList();
        if (ds == null || getChart() == null) {
            return l;
        }
        double step = getStep(ds);
        for (int j = 0; j < ds.getDataCount(); j++) {
            if (!isUndefined(ds, j)) {
                double[] sp = span(ds, j, step);
                Point2D p = toDisplay(sp[0] + sp[1] / 2, ds.getYData(j));
                l.add(new IlvDisplayPoint(this, getDataSet(), j, p.getX(), p.getY()));
            }
        }
        return l;
    }

    /** Returns the point whose bar holds the location, else the nearest end within reach. */
    public IlvDisplayPoint getDisplayItem(int x, int y) {
        IlvDataSet ds = getRenderedDataSet();
        if (ds != null && isViewable() && !getChart().is3D()) {
            double step = getStep(ds);
            List l = computePoints();
            for (int k = 0; k < l.size(); k++) {
                IlvDisplayPoint p = (IlvDisplayPoint) l.get(k);
                if (bar(ds, p.getIndex(), step).contains(x, y)) {
                    return p;
                }
            }
        }
        return super.getDisplayItem(x, y);
    }

    /** Labels sit in the middle of the bars, or beyond their ends with the outside layout. */
    protected void drawDataLabels(Graphics g) {
        IlvDataSet ds = getRenderedDataSet();
        double step = getStep(ds);
        for (int j = 0; j < ds.getDataCount(); j++) {
            if (!isUndefined(ds, j)) {
                double[] sp = span(ds, j, step);
                double x = sp[0] + sp[1] / 2, low = IlvCompositeChartRenderer.getLow(ds, j);
                Point2D end = toDisplay(x, ds.getYData(j));
                Point2D from = toDisplay(x, low);
                Point2D p = getDataLabelLayout() == OUTSIDE_LABEL_LAYOUT ? end
                    : toDisplay(x, (low + ds.getYData(j)) / 2);
                IlvCompositeChartRenderer.drawLabel(this, g, j, from, p);
            }
        }
    }

    /** The x range grows by half a bar slot on each side. */
    public IlvDataInterval getXRange(IlvDataInterval range) {
        IlvDataInterval r = super.getXRange(range);
        IlvDataSet ds = getRenderedDataSet();
        if (!r.isEmpty()) {
            r.expand(getStep(ds) * 0.4);
        }
        return r;
    }

    /** The y range holds 0, where the bars start. */
    public IlvDataInterval getYRange(IlvDataInterval range) {
        IlvDataInterval r = super.getYRange(range);
        if (!r.isEmpty()) {
            r.add(0);
        }
        return r;
    }
}
