package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSetListener;
import ilog.views.chart.event.DataSetPropertyEvent;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.event.DataSourceListener;
import ilog.views.chart.renderer.IlvSingleChartRenderer;
import ilog.views.chart.renderer.IlvSinglePolylineRenderer;
import ilog.views.chart.renderer.IlvSingleScatterRenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Draws data in a chart. */
public abstract class IlvChartRenderer implements Serializable {

    /**
     * Rendering types: clustered, stacked and superimposed bars, areas, polylines, scatter markers, stairs,
     * bubbles, high-low, pie wedges, candles, high-low-open-close, summed stairs, combo (each data set with the
     * type of its style), kinds stacked to 100%, high-low with arrows or sticks.
     */
    public static final int
        BAR = 0, STACKED_BAR = 1, SUPERIMPOSED_BAR = 2,
        AREA = 3, STACKED_AREA = 4, POLYLINE = 5,
        SCATTER = 6, STAIR = 7, BUBBLE = 8,
        HILO = 9, PIE = 10, STACKED_POLYLINE = 11,
        CANDLE = 12, HLOC = 13, STACKED_STAIR = 14,
        SUMMED_STAIR = 15, COMBO = 16, STACKED100_BAR = 17,
        STACKED100_POLYLINE = 18, STACKED100_AREA = 19, STACKED100_STAIR = 20,
        HILO_ARROW = 21, HILO_STICK = 22;

    /** Data labelling modes: none, data label, y, x and y, x, share of the y sum in percent. */
    public static final int
        NO_LABEL = 0, DATA_LABEL = 1, Y_VALUE_LABEL = 2,
        XY_VALUES_LABEL = 3, X_VALUE_LABEL = 4, PERCENT_LABEL = 5;

    /** Data label layouts: centred on the point, beside it. */
    public static final int CENTERED_LABEL_LAYOUT = 1, OUTSIDE_LABEL_LAYOUT = 2;

    IlvChart chart;
    IlvChartRenderer parent;
    private IlvDataSource dataSource;
    int renderingType = -1;
    private int yAxisIndex;
    private boolean visible = true;
    private int dataLabelling = NO_LABEL;
    private int dataLabelLayout;
    private final List children = new ArrayList();
    private final Listener listener = new Listener();
    private final List listenedSets = new ArrayList();

    /** Creates a top-level renderer of the given type. */
    public static IlvChartRenderer createRenderer(int type) {
        IlvChartRenderer r;
        switch (type) {
        case SCATTER:
            r = new Simple(SCATTER);
            break;
        // the other rendering types
        case BAR: case STACKED_BAR: case SUPERIMPOSED_BAR: case AREA: case STACKED_AREA: case STAIR:
        case BUBBLE: case HILO: case PIE: case STACKED_POLYLINE: case CANDLE: case HLOC:
        case STACKED_STAIR: case SUMMED_STAIR: case COMBO: case STACKED100_BAR:
        case STACKED100_POLYLINE: case STACKED100_AREA: case STACKED100_STAIR: case HILO_ARROW:
        case HILO_STICK:
            r = new ilog.views.chart.renderer.IlvCompositeChartRenderer(type);
            break;
        default:
            r = new Simple(POLYLINE);
            type = POLYLINE;
        }
        r.renderingType = type;
        return r;
    }

    /** A renderer drawing every data set of its source with a single renderer of one type (polyline or scatter). */
    public static class Simple extends IlvChartRenderer {
        private final int type;

        /** Creates the renderer. */
        public Simple(int type) {
            this.type = type;
            renderingType = type;
        }

        protected IlvSingleChartRenderer createChild(IlvDataSet ds) {
            return type == SCATTER ? new IlvSingleScatterRenderer()
                                   : new IlvSinglePolylineRenderer();
        }

        public void draw(Graphics g) {
            drawChildren(g);
        }
    }

    /** Returns the type given by createRenderer, or -1. */
    public int getRenderingType() {
        return parent != null ? parent.getRenderingType() : renderingType;
    }

    /** Returns the chart. */
    public IlvChart getChart() {
        return parent != null ? parent.getChart() : chart;
    }

    /** Returns the data source drawn (the parent's for a child). */
    public IlvDataSource getDataSource() {
        return parent != null ? parent.getDataSource() : dataSource;
    }

    /** Sets the data source to draw. */
    public void setDataSource(IlvDataSource source) {
        if (dataSource == source) {
            return;
        }
        if (dataSource != null) {
            dataSource.removeDataSourceListener(listener);
        }
        dataSource = source;
        if (source != null) {
            source.addDataSourceListener(listener);
        }
        rebuild();
    }

    /** Returns the number of data sets drawn. */
    public int getDataSetCount() {
        IlvDataSource s = getDataSource();
        return s == null ? 0 : s.getDataSetCount();
    }

    /** Returns a data set drawn. */
    public IlvDataSet getDataSet(int i) {
        return getDataSource().getDataSet(i);
    }

    /** Returns an iterator over the data sets drawn. */
    public Iterator getDataSetIterator() {
        List l = new ArrayList();
        for (int i = 0; i < getDataSetCount(); i++) {
            l.add(getDataSet(i));
        }
        return l.iterator();
    }

    /** Creates the single renderer drawing a data set of this renderer's source. */
    protected IlvSingleChartRenderer createChild(IlvDataSet ds) {
        return null;
    }

    /** Called after the data changed and before ranges and drawing use it (derived data sets are computed here). */
    protected void updateChildren() {
    }

    /** Returns the number of children. */
    public int getChildCount() {
        return children.size();
    }

    /** Returns a child. */
    public IlvSingleChartRenderer getChild(int i) {
        return (IlvSingleChartRenderer) children.get(i);
    }

    /** Returns the child drawing a data set. */
    public IlvSingleChartRenderer getChild(IlvDataSet ds) {
        for (int i = 0; i < children.size(); i++) {
            if (getChild(i).getDataSet() == ds) {
                return getChild(i);
            }
        }
        return null;
    }

    // child replacement
    /**
     * Replaces a child by another drawing the same data set (a combo renderer follows the
     * rendering types of the data set styles).
     * @param i the index.
     * @param c the new child.
     */
    protected void setChild(int i, IlvSingleChartRenderer c) {
        IlvSingleChartRenderer old = (IlvSingleChartRenderer) children.set(i, c);
        ((IlvChartRenderer) old).parent = null;
        ((IlvChartRenderer) c).parent = this;
        c.setDataSet(old.getDataSet());
    }

    void rebuild() {
        for (int i = 0; i < listenedSets.size(); i++) {
            ((IlvDataSet) listenedSets.get(i)).removeDataSetListener(listener);
        }
        listenedSets.clear();
        List old = new ArrayList(children);
        children.clear();
        for (int i = 0; i < getDataSetCount(); i++) {
            IlvDataSet ds = getDataSet(i);
            ds.addDataSetListener(listener);
            listenedSets.add(ds);
            IlvSingleChartRenderer c = null;
            for (int j = 0; j < old.size() && c == null; j++) {
                if (((IlvSingleChartRenderer) old.get(j)).getDataSet() == ds) {
                    c = (IlvSingleChartRenderer) old.remove(j);
                }
            }
            if (c == null) {
                c = createChild(ds);
            }
            if (c != null) {
                ((IlvChartRenderer) c).parent = this;
                c.setDataSet(ds);
                children.add(c);
            }
        }
        for (int j = 0; j < old.size(); j++) {
            ((IlvChartRenderer) old.get(j)).parent = null;
        }
        updateChildren();
        IlvChart c = getChart();
        if (c != null) {
            c.dataChanged(true, true);
        }
    }

    private class Listener implements DataSourceListener, DataSetListener, Serializable {
        public void dataSourceChanged(DataSourceEvent e) {
            rebuild();
        }

        public void dataSetContentsChanged(DataSetContentsEvent e) {
            if (e.getType() == DataSetContentsEvent.BEFORE_DATA_CHANGED) {
                return;
            }
            updateChildren();
            IlvChart c = getChart();
            if (c != null) {
                c.dataChanged(true, false);
            }
        }

        public void dataSetPropertyChanged(DataSetPropertyEvent e) {
            IlvChart c = getChart();
            if (c != null) {
                c.dataChanged(true, true);
            }
        }
    }

    /** Returns whether the renderer is shown. */
    public boolean isVisible() {
        return visible;
    }

    /** Shows or hides the renderer. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        IlvChart c = getChart();
        if (c != null) {
            c.dataChanged(true, true);
        }
    }

    /** Returns whether the renderer is drawn: visible, in a chart whose type accepts it. */
    public boolean isViewable() {
        if (parent != null) {
            return visible && parent.isViewable();
        }
        return visible && chart != null && chart.acceptsRenderer(this);
    }

    /** Returns the index of the y axis used. */
    public int getYAxisIndex() {
        return parent != null ? parent.getYAxisIndex() : yAxisIndex;
    }

    /** Sets the index of the y axis used. */
    public void setYAxisIndex(int i) {
        yAxisIndex = i;
        IlvChart c = getChart();
        if (c != null) {
            c.dataChanged(true, false);
        }
    }

    /** Returns the coordinate system used. */
    public IlvCoordinateSystem getCoordinateSystem() {
        IlvChart c = getChart();
        return c == null ? null : c.getCoordinateSystem(getYAxisIndex());
    }

    /** Returns the x range of the data drawn. */
    public IlvDataInterval getXRange(IlvDataInterval range) {
        return range(true, range);
    }

    private IlvDataInterval range(boolean x, IlvDataInterval range) {
        IlvDataInterval r = range == null ? new IlvDataInterval() : range;
        r.empty();
        for (int i = 0; i < children.size(); i++) {
            r.add(x ? getChild(i).getXRange(null) : getChild(i).getYRange(null));
        }
        return r;
    }

    /** Returns the y range of the data drawn. */
    public IlvDataInterval getYRange(IlvDataInterval range) {
        return range(false, range);
    }

    /** Draws the data. */
    public abstract void draw(Graphics g);

    /** Draws the data in a 3D chart; <code>g</code> maps the plot plane at the middle depth. */
    public void draw3D(Graphics2D g, IlvChart3DView view, Rectangle plot) {
        for (int i = 0; i < children.size(); i++) {
            if (getChild(i).isVisible()) {
                getChild(i).draw3D(g, view, plot);
            }
        }
    }

    /** Draws the visible children. */
    protected void drawChildren(Graphics g) {
        for (int i = 0; i < children.size(); i++) {
            if (getChild(i).isVisible()) {
                getChild(i).draw(g);
            }
        }
    }

    /** Returns the shown points of a data set, in chart area coordinates. */
    public List getDisplayPoints(IlvDataSet ds) {
        IlvSingleChartRenderer c = getChild(ds);
        return c == null ? Collections.EMPTY_LIST : c.getDisplayPoints(ds);
    }

    /** Returns the shown point at a location, from the topmost child that has one. */
    public IlvDisplayPoint getDisplayItem(int x, int y) {
        for (int i = children.size() - 1; i >= 0; i--) {
            IlvDisplayPoint p = getChild(i).isVisible() ? getChild(i).getDisplayItem(x, y) : null;
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** Moves a point to display coordinates: converts them to data values and sets them. */
    public void setDisplayPoint(IlvDataSet ds, int idx, double x, double y) {
        java.awt.geom.Point2D d = getChart().toData(x, y, getYAxisIndex());
        setDataPoint(ds, idx, d.getX(), d.getY());
    }

    /** Sets the data values of a point. */
    public void setDataPoint(IlvDataSet ds, int idx, double x, double y) {
        ds.setData(idx, x, y);
    }

    /** Returns the data labelling mode. */
    public int getDataLabelling() {
        return parent != null && dataLabelling == NO_LABEL ? parent.getDataLabelling() : dataLabelling;
    }

    /** Sets the data labelling mode (a *_LABEL constant). */
    public void setDataLabelling(int mode) {
        dataLabelling = mode;
        repaint();
    }

    /** Returns the data label layout. */
    public int getDataLabelLayout() {
        return dataLabelLayout != 0 ? dataLabelLayout : parent != null ? parent.getDataLabelLayout() : CENTERED_LABEL_LAYOUT;
    }

    /** Sets the data label layout (a *_LABEL_LAYOUT constant). */
    public void setDataLabelLayout(int layout) {
        dataLabelLayout = layout;
        repaint();
    }

    /** Repaints the chart. */
    public void repaint() {
        IlvChart c = getChart();
        if (c != null) {
            c.chartChanged(false);
        }
    }

    /** Draws the legend symbol of a data set. */
    public void drawLegendSymbol(IlvDataSet ds, Graphics g, Rectangle r) {
        IlvSingleChartRenderer c = getChild(ds);
        if (c != null) {
            c.drawLegendSymbol(ds, g, r);
        }
    }

    /** Returns the legend text of a data set. */
    public String getLegendText(IlvDataSet ds) {
        return ds.getName();
    }

    /** Returns whether a data set has a legend item. */
    public boolean isVisibleInLegend(IlvDataSet ds) {
        ilog.views.chart.styling.IlvDataSetStyle style =
            ilog.views.chart.styling.IlvDataSetStyle.get(getChart(), ds);
        return style == null || style.isVisibleInLegend();
    }

    /** Returns the color of a data set: the color of its style, else the chart's default colors by data set index. */
    protected Color getDataSetColor(IlvDataSet ds) {
        ilog.views.chart.styling.IlvDataSetStyle style =
            ilog.views.chart.styling.IlvDataSetStyle.get(getChart(), ds);
        if (style != null && style.getColor() != null) {
            return style.getColor();
        }
        IlvChart c = getChart();
        Color[] colors = c == null ? IlvChart.DEFAULT_COLORS : c.getDefaultColors();
        int i = c == null ? 0 : c.getDataSetIndex(ds);
        return colors == null || colors.length == 0 ? Color.black : colors[Math.max(0, i) % colors.length];
    }

    /** Returns the color of a point. */
    protected Color getPointColor(IlvDataSet ds, int i, Color base) {
        ilog.views.chart.styling.IlvDataSetStyle style =
            ilog.views.chart.styling.IlvDataSetStyle.get(getChart(), ds);
        ilog.views.chart.styling.IlvDataPointStyle ps = style == null ? null : style.getPointStyle(i);
        return ps != null && ps.getColor() != null ? ps.getColor() : base;
    }

    /** Returns an annotation text shown beside a point, or null. */
    protected String getPointAnnotation(IlvDataSet ds, int i) {
        ilog.views.chart.styling.IlvDataSetStyle style =
            ilog.views.chart.styling.IlvDataSetStyle.get(getChart(), ds);
        ilog.views.chart.styling.IlvDataPointStyle ps = style == null ? null : style.getPointStyle(i);
        return ps != null && ps.getAnnotation() != null ? ps.getAnnotation()
            : style == null ? null : style.getAnnotation();
    }
}
