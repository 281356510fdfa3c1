package ilog.views.chart.renderer;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChart3DView;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.data.IlvDataSet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Draws one data set. */
public abstract class IlvSingleChartRenderer extends IlvChartRenderer {

    private IlvDataSet dataSet;
    private Paint paint;
    private float lineWidth = 1.5f;
    private static final Font LABEL_FONT = new Font("Dialog", Font.PLAIN, 10);

    /** Returns the data set drawn. */
    public IlvDataSet getDataSet() {
        return dataSet;
    }

    /** Sets the data set drawn (the parent sets it). */
    public void setDataSet(IlvDataSet ds) {
        dataSet = ds;
    }

    public int getDataSetCount() {
        return dataSet == null ? 0 : 1;
    }

    public IlvDataSet getDataSet(int i) {
        return dataSet;
    }

    /**
     * Returns the data set whose values are drawn: the derived one held by the data set under this renderer's
     * key, or the data set itself.
     */
    public IlvDataSet getRenderedDataSet() {
        if (dataSet == null) {
            return null;
        }
        Object d = dataSet.getProperty(this);
        return d instanceof IlvDataSet ? (IlvDataSet) d : dataSet;
    }

    /** Returns the paint set on this renderer (null: the data set color). */
    public Paint getPaint() {
        return paint;
    }

    /** Sets the paint (null: the data set color). */
    public void setPaint(Paint p) {
        paint = p;
        repaint();
    }

    /** Returns the line width. */
    public float getLineWidth() {
        return lineWidth;
    }

    /** Sets the line width. */
    public void setLineWidth(float w) {
        lineWidth = w;
        repaint();
    }

    /** Returns the stroke of lines. */
    protected Stroke getStroke() {
        return new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    }

    /** Returns the color this renderer draws the data set with. */
    public Color getColor() {
        if (paint instanceof Color) {
            return (Color) paint;
        }
        return getDataSetColor(dataSet);
    }

    public IlvDataInterval getXRange(IlvDataInterval range) {
        return range(true, range);
    }

    public IlvDataInterval getYRange(IlvDataInterval range) {
        return range(false, range);
    }

    private IlvDataInterval range(boolean x, IlvDataInterval range) {
        IlvDataInterval r = range == null ? new IlvDataInterval() : range;
        r.empty();
        IlvDataSet ds = getRenderedDataSet();
        if (ds != null) {
            r.add(x ? ds.getXRange(null) : ds.getYRange(null));
        }
        return r;
    }

    /** Returns whether the point of the rendered data set is missing. */
    protected static boolean isUndefined(IlvDataSet ds, int i) {
        Double u = ds.getUndefValue();
        double y = ds.getYData(i);
        return Double.isNaN(y) || (u != null && u.doubleValue() == y);
    }

    /** Projects a data point to plot coordinates (2D, before any 3D view). */
    protected Point2D toDisplay(double x, double y) {
        IlvChart c = getChart();
        return c.getProjector().toDisplay(x, y, c.getProjectorRect(), getCoordinateSystem());
    }

    /** Returns the shown points of the data set in plot coordinates (2D); missing points are left out. */
    protected List computePoints() {
        IlvDataSet ds = getRenderedDataSet();
        if (ds == null || getChart() == null) {
            return Collections.EMPTY_LIST;
        }
        List l = new ArrayList();
        int n = ds.getDataCount();
        for (int i = 0; i < n; i++) {
            if (!isUndefined(ds, i)) {
                Point2D p = toDisplay(ds.getXData(i), ds.getYData(i));
                l.add(new IlvDisplayPoint(this, dataSet, i, p.getX(), p.getY()));
            }
        }
        return l;
    }

    public List getDisplayPoints(IlvDataSet ds) {
        if (ds != dataSet || !isViewable()) {
            return Collections.EMPTY_LIST;
        }
        List l = computePoints();
        IlvChart c = getChart();
        if (c.is3D()) {
            for (int i = 0; i < l.size(); i++) {
                IlvDisplayPoint p = (IlvDisplayPoint) l.get(i);
                Point2D q = c.get3DView().project(p.getXCoord(), p.getYCoord(), 0.5, c.getProjectorRect());
                p.set(p.getIndex(), q.getX(), q.getY());
            }
        }
        return l;
    }

    public IlvDisplayPoint getDisplayItem(int x, int y) {
        List l = getDisplayPoints(dataSet);
        IlvDisplayPoint best = null;
        double bd = 36;
        for (int i = 0; i < l.size(); i++) {
            IlvDisplayPoint p = (IlvDisplayPoint) l.get(i);
            double dx = p.getXCoord() - x, dy = p.getYCoord() - y;
            if (dx * dx + dy * dy <= bd) {
                bd = dx * dx + dy * dy;
                best = p;
            }
        }
        return best;
    }

    public void drawLegendSymbol(IlvDataSet ds, Graphics g, Rectangle r) {
        g.setColor(getColor());
        g.fillRect(r.x + 2, r.y + 2, r.width - 4, r.height - 4);
    }

    public void draw3D(Graphics2D g, IlvChart3DView view, Rectangle plot) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.transform(view.getTransform(0.5, plot));
        draw(g2);
        g2.dispose();
    }

    /** Returns the label of a point for the labelling mode, or null. */
    protected String computeDataLabel(int i) {
        String a = getPointAnnotation(dataSet, i);
        if (a != null) {
            return a;
        }
        DecimalFormat f = new DecimalFormat("#,##0.##");
        switch (getDataLabelling()) {
        case DATA_LABEL:
            return dataSet.getDataLabel(i);
        case Y_VALUE_LABEL:
            return f.format(dataSet.getYData(i));
        case X_VALUE_LABEL:
            return f.format(dataSet.getXData(i));
        case XY_VALUES_LABEL:
            return "(" + f.format(dataSet.getXData(i)) + ", " + f.format(dataSet.getYData(i)) + ")";
        case PERCENT_LABEL:
            double sum = 0;
            for (int j = 0; j < dataSet.getDataCount(); j++) {
                if (!isUndefined(dataSet, j)) {
                    sum += Math.abs(dataSet.getYData(j));
                }
            }
            return sum == 0 ? null : new DecimalFormat("0.#").format(100 * Math.abs(dataSet.getYData(i)) / sum) + "%";
        default:
            return null;
        }
    }

    /** Draws the data labels and point annotations of the shown points. */
    protected void drawDataLabels(Graphics g) {
        List l = computePoints();
        for (int k = 0; k < l.size(); k++) {
            IlvDisplayPoint p = (IlvDisplayPoint) l.get(k);
            String s = computeDataLabel(p.getIndex());
            if (s == null || s.length() == 0) {
                continue;
            }
            ilog.views.chart.IlvTextRenderer t = new ilog.views.chart.IlvTextRenderer(s, 0);
            t.setFont(LABEL_FONT);
            double dy = getDataLabelLayout() == OUTSIDE_LABEL_LAYOUT ? -(t.getBounds(false).getHeight() / 2 + 6) : 0;
            g.setColor(Color.black);
            t.draw(g, p.getXCoord(), p.getYCoord() + dy);
        }
    }
}
