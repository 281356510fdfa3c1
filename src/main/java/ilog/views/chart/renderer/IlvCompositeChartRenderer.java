package ilog.views.chart.renderer;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChart3DView;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvTextRenderer;
import ilog.views.chart.data.IlvAbstractDataSet;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.styling.IlvDataSetStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Draws a data source with one of the rendering types of {@link IlvChartRenderer} other
 * than polyline and scatter. It makes the single renderer of each data set, computes the
 * derived data sets of the stacked kinds (the sums, stored as the property of the source
 * data set keyed by its single renderer) and links the data sets drawn together: pairs for
 * hilo and bubble, groups of four (high, low, open, close) for candle and hloc. A
 * {@link #COMBO} renderer draws each data set with the rendering type of its
 * {@link IlvDataSetStyle} (polyline without one); data sets of the same type are stacked or
 * clustered together. The data labels of the children other than polyline and scatter ones
 * are drawn after all the data sets, so that no drawing covers them.
 */
public class IlvCompositeChartRenderer extends IlvChartRenderer {

    private static final Font LABEL_FONT = new Font("Dialog", Font.PLAIN, 10);

    private final int type;
    // the rendering type of each child
    private final Map kinds = new HashMap();

    /**
     * Creates a renderer of the given type.
     * @param type a type constant of {@link IlvChartRenderer}, such as {@link #STACKED_BAR}.
     */
    public IlvCompositeChartRenderer(int type) {
        this.type = type;
    }

    public int getRenderingType() {
        return type;
    }

    /** Returns the type a data set is drawn with: its style's for a combo renderer. */
    private int kindOf(IlvDataSet ds) {
        if (type != COMBO) {
            return type;
        }
        IlvChart chart = getChart();
        IlvDataSetStyle style = chart == null ? null : IlvDataSetStyle.get(chart, ds);
        int k = style == null ? POLYLINE : style.getRenderingType();
        return k < BAR || k > HILO_STICK || k == COMBO || k == PIE ? POLYLINE : k;
    }

    private int kindOf(IlvSingleChartRenderer c) {
        Integer k = (Integer) kinds.get(c);
        return k == null ? -1 : k.intValue();
    }

    protected IlvSingleChartRenderer createChild(IlvDataSet ds) {
        int k = kindOf(ds);
        IlvSingleChartRenderer c;
        switch (k) {
        case BAR:
        case STACKED_BAR:
        case SUPERIMPOSED_BAR:
        case STACKED100_BAR:
            c = new IlvSingleBarRenderer();
            break;
        case AREA:
        case STACKED_AREA:
        case STACKED100_AREA:
            c = new IlvSingleAreaRenderer(false);
            break;
        case STAIR:
        case STACKED_STAIR:
        case STACKED100_STAIR:
        case SUMMED_STAIR:
            c = new IlvSingleAreaRenderer(true);
            break;
        case SCATTER:
            c = new IlvSingleScatterRenderer();
            break;
        case BUBBLE:
            c = new IlvSingleBubbleRenderer();
            break;
        case HILO:
        case HILO_ARROW:
        case HILO_STICK:
        case CANDLE:
        case HLOC:
            c = new IlvSingleHiLoRenderer(k);
            break;
        case PIE:
            c = new IlvSinglePieRenderer();
            break;
        default:
            c = new IlvSinglePolylineRenderer();
        }
        kinds.put(c, new Integer(k));
        return c;
    }

    /** Replaces the children whose type no longer matches their style (combo only). */
    private boolean syncKinds() {
        boolean changed = false;
        for (int i = 0; type == COMBO && i < getChildCount(); i++) {
            IlvSingleChartRenderer c = getChild(i);
            IlvDataSet ds = c.getDataSet();
            if (kindOf(c) != kindOf(ds)) {
                IlvSingleChartRenderer n = createChild(ds);
                // keeps the label settings given to the former child (by a style)
                if (c.getDataLabelling() != getDataLabelling()) {
                    n.setDataLabelling(c.getDataLabelling());
                }
                if (c.getDataLabelLayout() != getDataLabelLayout()) {
                    n.setDataLabelLayout(c.getDataLabelLayout());
                }
                setChild(i, n);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Computes the derived data sets and the links between the children.
     */
    protected void updateChildren() {
        syncKinds();
        Map groups = new LinkedHashMap();
        List all = new ArrayList();
        for (int i = 0; i < getChildCount(); i++) {
            IlvSingleChartRenderer c = getChild(i);
            all.add(c);
            Integer k = new Integer(kindOf(c));
            List l = (List) groups.get(k);
            if (l == null) {
                groups.put(k, l = new ArrayList());
            }
            l.add(c);
        }
        for (Iterator it = kinds.keySet().iterator(); it.hasNext();) {
            IlvSingleChartRenderer c = (IlvSingleChartRenderer) it.next();
            if (!all.contains(c)) {
                // a dropped child: its data set no longer keeps what it derived
                c.getDataSet().putProperty(c, null, false);
                it.remove();
            }
        }
        for (Iterator it = groups.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            layout(((Integer) e.getKey()).intValue(), (List) e.getValue());
        }
    }

    /** Links the children drawn with the same type. */
    private void layout(int k, List l) {
        int n = l.size();
        int group = (k == CANDLE || k == HLOC) ? 4 : (k == BUBBLE || k == HILO || k == HILO_ARROW || k == HILO_STICK) ? 2 : 1;
        for (int i = 0; i < n; i++) {
            IlvSingleChartRenderer c = (IlvSingleChartRenderer) l.get(i);
            IlvDataSet ds = c.getDataSet();
            ds.putProperty(c, null, false);
            if (c instanceof IlvSingleBarRenderer) {
                ((IlvSingleBarRenderer) c).setCluster(k == BAR ? i : 0, k == BAR ? n : 1);
            } else if (c instanceof IlvSinglePieRenderer) {
                ((IlvSinglePieRenderer) c).setRing(i, n);
            } else if (group > 1) {
                // the first of a complete group draws it; the others are drawn by it
                int first = i - i % group;
                IlvDataSet[] sets = null;
                if (first + group <= n && i == first) {
                    sets = new IlvDataSet[group];
                    for (int j = 0; j < group; j++) {
                        sets[j] = ((IlvSingleChartRenderer) l.get(first + j)).getDataSet();
                    }
                }
                boolean follower = first + group <= n && i != first;
                if (c instanceof IlvSingleBubbleRenderer) {
                    ((IlvSingleBubbleRenderer) c).setSizes(sets == null ? null : sets[1]);
                } else {
                    ((IlvSingleHiLoRenderer) c).setGroup(sets, follower);
                }
            }
        }
        if (k == SUMMED_STAIR) {
            for (int i = 0; i < n; i++) {
                IlvSingleChartRenderer c = (IlvSingleChartRenderer) l.get(i);
                IlvDataSet ds = c.getDataSet();
                int m = ds.getDataCount();
                Derived d = new Derived(ds, m);
                double sum = 0;
                for (int j = 0; j < m; j++) {
                    d.x[j] = ds.getXData(j);
                    if (IlvSingleChartRenderer.isUndefined(ds, j)) {
                        d.y[j] = Double.NaN;
                    } else {
                        d.y[j] = sum += ds.getYData(j);
                    }
                }
                ds.putProperty(c, d, false);
            }
        } else if (isStacked(k)) {
            stack(l, k >= STACKED100_BAR && k <= STACKED100_STAIR);
        }
    }

    private static boolean isStacked(int k) {
        return k == STACKED_BAR || k == STACKED_AREA || k == STACKED_POLYLINE || k == STACKED_STAIR
            || (k >= STACKED100_BAR && k <= STACKED100_STAIR);
    }

    /**
     * Stacks the data sets of the children in order: the derived y at index j is the sum of
     * the y values at j of this data set and the ones before it (a missing value adds
     * nothing); in percent, that sum over the sum of all of them, times 100.
     */
    private static void stack(List l, boolean percent) {
        int count = 0;
        for (int i = 0; i < l.size(); i++) {
            count = Math.max(count, ((IlvSingleChartRenderer) l.get(i)).getDataSet().getDataCount());
        }
        double[] total = new double[count];
        double[] cum = new double[count];
        for (int i = 0; percent && i < l.size(); i++) {
            IlvDataSet ds = ((IlvSingleChartRenderer) l.get(i)).getDataSet();
            for (int j = 0; j < ds.getDataCount(); j++) {
                if (!IlvSingleChartRenderer.isUndefined(ds, j)) {
                    total[j] += ds.getYData(j);
                }
            }
        }
        for (int i = 0; i < l.size(); i++) {
            IlvSingleChartRenderer c = (IlvSingleChartRenderer) l.get(i);
            IlvDataSet ds = c.getDataSet();
            int m = ds.getDataCount();
            Derived d = new Derived(ds, m);
            d.low = new double[m];
            for (int j = 0; j < m; j++) {
                d.x[j] = ds.getXData(j);
                d.low[j] = percent ? (total[j] == 0 ? 0 : 100 * cum[j] / total[j]) : cum[j];
                if (IlvSingleChartRenderer.isUndefined(ds, j)) {
                    d.y[j] = Double.NaN;
                } else {
                    cum[j] += ds.getYData(j);
                    d.y[j] = percent ? (total[j] == 0 ? 0 : 100 * cum[j] / total[j]) : cum[j];
                }
            }
            ds.putProperty(c, d, false);
        }
    }

    public IlvDataInterval getXRange(IlvDataInterval range) {
        if (syncKinds()) {
            updateChildren();
        }
        return super.getXRange(range);
    }

    public IlvDataInterval getYRange(IlvDataInterval range) {
        if (syncKinds()) {
            updateChildren();
        }
        return super.getYRange(range);
    }

    public void draw(Graphics g) {
        if (syncKinds()) {
            // a style changed the type of a data set: new ranges, then a new drawing
            updateChildren();
            getChart().updateDataRange();
            repaint();
        }
        drawChildren(g);
        drawLabels(g);
    }

    /** Draws the data labels of the children (polyline and scatter ones draw their own). */
    private void drawLabels(Graphics g) {
        for (int i = 0; i < getChildCount(); i++) {
            IlvSingleChartRenderer c = getChild(i);
            if (c.isVisible() && c.getClass() != IlvSinglePolylineRenderer.class
                && c.getClass() != IlvSingleScatterRenderer.class) {
                c.drawDataLabels(g);
            }
        }
    }

    public void draw3D(Graphics2D g, IlvChart3DView view, Rectangle plot) {
        super.draw3D(g, view, plot);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.transform(view.getTransform(0.5, plot));
        drawLabels(g2);
        g2.dispose();
    }

    /**
     * Returns false for the data sets drawn by another one (the second of a hilo pair, the
     * sizes of bubbles...) and the ones left out of an incomplete group.
     */
    public boolean isVisibleInLegend(IlvDataSet ds) {
        IlvSingleChartRenderer c = getChild(ds);
        if (c instanceof IlvSingleHiLoRenderer && !((IlvSingleHiLoRenderer) c).isLeader()
            || c instanceof IlvSingleBubbleRenderer && !((IlvSingleBubbleRenderer) c).isLeader()) {
            return false;
        }
        return super.isVisibleInLegend(ds);
    }

    /**
     * A data set derived from a source data set (stacked or summed values); not editable.
     */
    static class Derived extends IlvAbstractDataSet {
        final IlvDataSet source;
        final double[] x;
        final double[] y;
        // the stacked value below each point, or null for 0
        double[] low;

        Derived(IlvDataSet source, int count) {
            this.source = source;
            x = new double[count];
            y = new double[count];
            setName(source.getName());
        }

        public int getDataCount() {
            return x.length;
        }

        public double getXData(int i) {
            return x[i];
        }

        public double getYData(int i) {
            return y[i];
        }

        public String getDataLabel(int i) {
            return source.getDataLabel(i);
        }
    }

    /** Returns the stacked value below point i of a rendered data set (0 if not stacked). */
    static double getLow(IlvDataSet ds, int i) {
        return ds instanceof Derived && ((Derived) ds).low != null ? ((Derived) ds).low[i] : 0;
    }

    /**
     * Draws a data label at <code>p</code>, or beyond it away from <code>from</code> with the
     * outside layout.
     */
    static void drawLabel(IlvSingleChartRenderer r, Graphics g, int i, Point2D from, Point2D p) {
        String s = r.computeDataLabel(i);
        if (s == null || s.length() == 0) {
            return;
        }
        IlvTextRenderer t = new IlvTextRenderer(s, 0);
        t.setFont(LABEL_FONT);
        double x = p.getX(), y = p.getY();
        if (r.getDataLabelLayout() == OUTSIDE_LABEL_LAYOUT) {
            double dx = x - from.getX(), dy = y - from.getY(), d = Math.sqrt(dx * dx + dy * dy);
            double off = (Math.abs(dx) > Math.abs(dy) ? t.getBounds(false).getWidth() : t.getBounds(false).getHeight()) / 2 + 4;
            if (d == 0) {
                dx = 0;
                dy = -1;
                d = 1;
            }
            x += dx / d * off;
            y += dy / d * off;
        }
        g.setColor(Color.black);
        t.draw(g, x, y);
    }

    /**
     * Returns the shape of a data rectangle in plot coordinates: a rectangle, or with a polar
     * projector a ring sector.
     */
    static Shape toShape(IlvSingleChartRenderer r, double x0, double y0, double x1, double y1) {
        int n = r.getChart().getProjector().isPolar() ? 12 : 1;
        GeneralPath p = new GeneralPath();
        for (int k = 0; k <= 2 * n + 1; k++) {
            double x = k <= n ? x0 + (x1 - x0) * k / n : x1 + (x0 - x1) * (k - n - 1) / n;
            Point2D d = r.toDisplay(x, k <= n ? y0 : y1);
            if (k == 0) {
                p.moveTo((float) d.getX(), (float) d.getY());
            } else {
                p.lineTo((float) d.getX(), (float) d.getY());
            }
        }
        p.closePath();
        return p;
    }

    /** Draws a single renderer in 3D flat on the middle plane. */
    static void drawFlat(IlvSingleChartRenderer r, Graphics2D g, IlvChart3DView view, Rectangle plot) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.transform(view.getTransform(0.5, plot));
        r.draw(g2);
        g2.dispose();
    }
}
