package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSetProperty;
import ilog.views.chart.data.IlvDataSource;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.border.Border;

/**
 * A chart component: a header, a footer, a legend and the chart area, where the data of the renderers is
 * drawn through a projector (cartesian, polar, pie or radar) with scales, grids and decorations.
 */
public class IlvChart extends JComponent {

    /** Cartesian chart type. */
    public static final int CARTESIAN = 1;
    /** Polar chart type. */
    public static final int POLAR = 2;
    /** Pie chart type. */
    public static final int PIE = 3;
    /** Radar chart type. */
    public static final int RADAR = 4;

    /** The colors given to data sets by default. */
    public static final Color[] DEFAULT_COLORS = {
        new Color(31, 119, 180), new Color(255, 127, 14), new Color(44, 160, 44), new Color(214, 39, 40),
        new Color(148, 103, 189), new Color(140, 86, 75), new Color(227, 119, 194), new Color(127, 127, 127),
        new Color(188, 189, 34), new Color(23, 190, 207) };

    private static boolean noEventThreadUpdate;

    private IlvChartConfig config;
    private IlvChartProjector projector;
    private final IlvAxis xAxis = new IlvAxis(IlvAxis.X_AXIS);
    private final List yAxes = new ArrayList();
    private final List coordinateSystems = new ArrayList();
    private IlvScale xScale;
    private final List yScales = new ArrayList();
    private IlvGrid xGrid;
    private final List yGrids = new ArrayList();
    private final List renderers = new ArrayList();
    private final List interactors = new ArrayList();
    private final List decorations = new ArrayList();
    private IlvDataRangePolicy dataRangePolicy = new IlvDefaultDataRangePolicy();
    private final Area area;
    private IlvLegend legend;
    private JComponent header, footer;
    private JScrollBar xScrollBar;
    private boolean legendVisible;
    private String legendPosition = BorderLayout.EAST;
    private boolean threeD;
    private final IlvChart3DView view3D = new IlvChart3DView();
    private final Object lock = new Object[0];
    private transient IlvChartPaintContext paintContext;
    private Color[] defaultColors = DEFAULT_COLORS;
    private boolean scalingFont, antiAliasing = true, antiAliasingText = true;
    private boolean shiftScroll;
    private double scrollRatio = 0.5;
    private boolean optimizedRepaint;
    private boolean projectorReversed;
    private boolean autoScaleTitleRotation = true;
    private Color plotAreaBackground = Color.white;
    private Paint backgroundPaint;
    private int renderingType = IlvChartRenderer.POLYLINE;
    private transient IlvEvalBackground evalBackground;
    int revision;
    private boolean updatingRange, syncingScrollBar;
    private double depth;

    /** Creates a cartesian chart. */
    public IlvChart() {
        this(CARTESIAN);
    }

    /** Creates a chart of the given type. */
    public IlvChart(int type) {
        xAxis.chart = this;
        IlvAxis y = new IlvAxis(IlvAxis.Y_AXIS);
        y.chart = this;
        yAxes.add(y);
        coordinateSystems.add(new IlvCoordinateSystem(xAxis, y));
        yScales.add(null);
        yGrids.add(null);
        view3D.chart = this;
        setOpaque(true);
        setBackground(Color.white);
        setLayout(new ChartLayout());
        area = new Area();
        add(area);
        setType(type);
    }

    // ---------------------------------------------------------------- type and axes

    /** Returns the chart type. */
    public int getType() {
        return config.getType();
    }

    /** Sets the chart type: installs its projector, scales and grids and recomputes the ranges. */
    public void setType(int type) {
        if (config != null && config.getType() == type) {
            return;
        }
        if (config != null) {
            config.attach(null, false);
        }
        config = IlvChartConfig.createByType(type);
        config.attach(this, true);
        chartChanged(true);
    }

    boolean acceptsRenderer(IlvChartRenderer r) {
        return config == null || config.acceptsRenderer(r);
    }

    /** Installs a projector. */
    protected void installProjector(IlvChartProjector p) {
        p.setReversed(projectorReversed);
        projector = p;
        chartChanged(true);
    }

    /** Returns the projector. */
    public IlvChartProjector getProjector() {
        return projector;
    }

    /** Returns the plot rectangle the projector maps data into, in chart area coordinates. */
    public Rectangle getProjectorRect() {
        return area.getPlotRect();
    }

    /** Returns the number of y axes. */
    public int getYAxisCount() {
        return yAxes.size();
    }

    /** Returns the x axis. */
    public IlvAxis getXAxis() {
        return xAxis;
    }

    /** Returns a y axis. */
    public IlvAxis getYAxis(int i) {
        return (IlvAxis) yAxes.get(i);
    }

    /** Returns a coordinate system (the x axis and y axis i). */
    public IlvCoordinateSystem getCoordinateSystem(int i) {
        return (IlvCoordinateSystem) coordinateSystems.get(i);
    }

    /**
     * Returns the scaling of an axis: the coordinate system it belongs to, which tells the crossing value of
     * the x scale.
     */
    public IlvCoordinateSystem getAxisScaling(IlvAxis axis) {
        int i = yAxes.indexOf(axis);
        return getCoordinateSystem(Math.max(0, i));
    }

    /** Creates the scale of an axis through the chart type. */
    public IlvScale createScale(int i) {
        IlvScale s = config.createScale(i);
        s.setConfiguration(i == -1 ? config.createXScaleConfig() : config.createScaleConfig(i));
        return s;
    }

    /** Installs the scale of an axis, keeping the title, visibility and annotations of the previous one. */
    public void installScale(int i, IlvScale s) {
        IlvScale old = i == -1 ? xScale : getYScale(i);
        if (s != null) {
            s.chart = this;
            s.axis = i == -1 ? xAxis : getYAxis(i);
            s.axisIndex = Math.max(0, i);
            if (old != null) {
                s.setTitle(old.getTitle());
                s.setVisible(old.isVisible());
                IlvScaleAnnotation[] a = old.getAnnotations();
                for (int k = 0; k < a.length; k++) {
                    s.addAnnotation(a[k]);
                }
            }
        }
        if (old != null) {
            old.chart = null;
        }
        if (i == -1) {
            xScale = s;
            for (int k = 0; k < coordinateSystems.size(); k++) {
                getCoordinateSystem(k).setXScale(s);
            }
        } else {
            yScales.set(i, s);
        }
        chartChanged(true);
    }

    /** Creates the grid of an axis through the chart type. */
    public IlvGrid createGrid(int i) {
        return config.createGrid(i);
    }

    /** Installs the grid of an axis, keeping the visibility of the previous one. */
    public void installGrid(int i, IlvGrid g) {
        IlvGrid old = i == -1 ? xGrid : getYGrid(i);
        if (g != null) {
            g.chart = this;
            g.axis = i == -1 ? xAxis : getYAxis(i);
            g.axisIndex = Math.max(0, i);
            if (old != null) {
                g.setVisible(old.isVisible());
            }
        }
        if (i == -1) {
            xGrid = g;
        } else {
            yGrids.set(i, g);
        }
        chartChanged(false);
    }

    /** Returns the x scale. */
    public IlvScale getXScale() {
        return xScale;
    }

    /** Returns a y scale. */
    public IlvScale getYScale(int i) {
        return (IlvScale) yScales.get(i);
    }

    /** Returns the scale of an axis. */
    public IlvScale getScale(IlvAxis axis) {
        if (axis == xAxis) {
            return xScale;
        }
        int i = yAxes.indexOf(axis);
        return i < 0 ? null : getYScale(i);
    }

    /** Returns a y grid. */
    public IlvGrid getYGrid(int i) {
        return (IlvGrid) yGrids.get(i);
    }

    /** Returns the data range policy. */
    public IlvDataRangePolicy getDataRangePolicy() {
        return dataRangePolicy;
    }

    /** Sets the data range policy. */
    public void setDataRangePolicy(IlvDataRangePolicy p) {
        dataRangePolicy = p == null ? new IlvDefaultDataRangePolicy() : p;
        updateDataRange();
    }

    /**
     * Recomputes the data range of every axis through the data range policy; axes whose visible range is
     * automatic follow it.
     */
    public void updateDataRange() {
        if (updatingRange || config == null || xScale == null) {
            return;
        }
        updatingRange = true;
        try {
            boolean xTime = false;
            boolean[] yTime = new boolean[yAxes.size()];
            boolean any = false;
            for (int i = 0; i < renderers.size(); i++) {
                IlvChartRenderer r = getRenderer(i);
                for (int j = 0; j < r.getDataSetCount(); j++) {
                    IlvDataSet ds = r.getDataSet(j);
                    boolean x = IlvDataSetProperty.isXTimeSeries(ds);
                    xTime = any ? xTime && x : x;
                    any = true;
                    yTime[r.getYAxisIndex()] |= IlvDataSetProperty.isYTimeSeries(ds);
                }
            }
            xScale.setTimeSteps(xTime);
            xAxis.setComputedDataRange(dataRangePolicy.computeDataRange(this, xAxis, null));
            for (int i = 0; i < yAxes.size(); i++) {
                if (getYScale(i) != null) {
                    getYScale(i).setTimeSteps(yTime[i]);
                }
                getYAxis(i).setComputedDataRange(dataRangePolicy.computeDataRange(this, getYAxis(i), null));
            }
        } finally {
            updatingRange = false;
        }
        chartChanged(true);
    }

    /** Lets the chart type change a computed data range before fixed bounds apply. */
    protected void updateDataRange(IlvAxis axis, IlvDataInterval interval) {
        if (config != null) {
            config.configureAxis(interval, axis);
        }
    }

    // ---------------------------------------------------------------- view

    /** Shows a data window. */
    public void zoom(IlvDataWindow w, int yAxis) {
        if (!w.xRange.isEmpty() && w.xRange.getLength() > 0) {
            xAxis.setVisibleRange(w.xRange.min, w.xRange.max);
        }
        if (!w.yRange.isEmpty() && w.yRange.getLength() > 0) {
            getYAxis(yAxis).setVisibleRange(w.yRange.min, w.yRange.max);
        }
    }

    /** Moves the visible window. */
    public void scroll(double dx, double dy, int yAxis) {
        if (dx != 0) {
            xAxis.translateVisibleRange(dx);
        }
        if (dy != 0) {
            getYAxis(yAxis).translateVisibleRange(dy);
        }
    }

    /** Gives every axis its automatic visible range (the data range) back. */
    public void fit() {
        xAxis.setAutoVisibleRange(true);
        for (int i = 0; i < yAxes.size(); i++) {
            getYAxis(i).setAutoVisibleRange(true);
        }
    }

    /** Returns whether the chart is drawn in 3D. */
    public boolean is3D() {
        return threeD;
    }

    /** Draws the chart in 3D or 2D. */
    public void set3D(boolean b) {
        if (threeD != b) {
            threeD = b;
            chartChanged(true);
        }
    }

    /** Returns the 3D view. */
    public IlvChart3DView get3DView() {
        return view3D;
    }

    /** Returns whether the projector is reversed (vertical x axis). */
    public boolean isProjectorReversed() {
        return projectorReversed;
    }

    /** Sets whether the projector is reversed. */
    public void setProjectorReversed(boolean b) {
        projectorReversed = b;
        if (projector != null) {
            projector.setReversed(b);
        }
        chartChanged(true);
    }

    Point2D project(double x, double y, IlvCoordinateSystem cs) {
        Rectangle plot = getProjectorRect();
        Point2D p = projector.toDisplay(x, y, plot, cs);
        return threeD ? view3D.project(p.getX(), p.getY(), depth, plot) : p;
    }

    /** Converts data values to chart area coordinates. */
    public Point2D toDisplay(double x, double y, int yAxisIndex) {
        Rectangle plot = getProjectorRect();
        Point2D p = projector.toDisplay(x, y, plot, getCoordinateSystem(yAxisIndex));
        return threeD ? view3D.project(p.getX(), p.getY(), 0.5, plot) : p;
    }

    /** Converts chart area coordinates to data values. */
    public Point2D toData(double x, double y, int yAxisIndex) {
        Rectangle plot = getProjectorRect();
        if (threeD) {
            try {
                Point2D p = view3D.getTransform(0.5, plot).inverseTransform(new Point2D.Double(x, y), null);
                x = p.getX();
                y = p.getY();
            } catch (NoninvertibleTransformException e) {
                // a degenerate view keeps the coordinates
            }
        }
        return projector.toData(x, y, plot, getCoordinateSystem(yAxisIndex));
    }

    // ---------------------------------------------------------------- data and renderers

    /** Returns the data source of the main renderer. */
    public IlvDataSource getDataSource() {
        return renderers.isEmpty() ? null : getRenderer(0).getDataSource();
    }

    /** Sets the data source of the main renderer (created with the rendering type if needed). */
    public void setDataSource(IlvDataSource source) {
        if (renderers.isEmpty()) {
            addRenderer(IlvChartRenderer.createRenderer(renderingType));
        }
        getRenderer(0).setDataSource(source);
    }

    /** Returns the rendering type of the main renderer. */
    public int getRenderingType() {
        return renderingType;
    }

    /** Replaces the main renderer by one of the given type, keeping its data source. */
    public void setRenderingType(int type) {
        renderingType = type;
        if (!renderers.isEmpty()) {
            IlvChartRenderer r = getRenderer(0);
            IlvDataSource s = r.getDataSource();
            IlvChartRenderer n = IlvChartRenderer.createRenderer(type);
            r.setDataSource(null);
            r.chart = null;
            renderers.set(0, n);
            n.chart = this;
            n.setDataSource(s);
            dataChanged(true, true);
        }
    }

    /** Returns the number of renderers. */
    public int getRendererCount() {
        return renderers.size();
    }

    /** Returns a renderer. */
    public IlvChartRenderer getRenderer(int i) {
        return (IlvChartRenderer) renderers.get(i);
    }

    /** Adds a renderer. */
    public void addRenderer(IlvChartRenderer r) {
        renderers.add(r);
        r.chart = this;
        dataChanged(true, true);
    }

    /** Returns the data sets of all renderers. */
    public Iterator getDataSetIterator() {
        List l = new ArrayList();
        for (int i = 0; i < renderers.size(); i++) {
            for (Iterator it = getRenderer(i).getDataSetIterator(); it.hasNext();) {
                l.add(it.next());
            }
        }
        return l.iterator();
    }

    int getDataSetIndex(IlvDataSet ds) {
        int k = 0;
        for (Iterator it = getDataSetIterator(); it.hasNext(); k++) {
            if (it.next() == ds) {
                return k;
            }
        }
        return -1;
    }

    void dataChanged(boolean ranges, boolean structure) {
        if (ranges) {
            updateDataRange();
            if (shiftScroll && !xAxis.isAutoVisibleRange() && xAxis.getDataMax() > xAxis.getVisibleMax()) {
                double len = xAxis.getVisibleRange().getLength();
                xAxis.translateVisibleRange(Math.max(xAxis.getDataMax() - xAxis.getVisibleMax(), len * scrollRatio));
            }
        }
        if (structure && legend != null) {
            legend.revalidate();
        }
        chartChanged(structure);
    }

    void chartChanged(boolean layout) {
        revision++;
        if (area != null) {
            area.repaint();
        }
        if (legend != null) {
            legend.repaint();
        }
    }

    void axisChanged(IlvAxis axis, Object evt) {
        revision++;
        if (axis == xAxis) {
            syncScrollBar();
        }
        if (area != null) {
            area.repaint();
        }
    }

    // ---------------------------------------------------------------- interactors and decorations

    /** Adds an interactor. */
    public void addInteractor(IlvChartInteractor i) {
        interactors.add(i);
        i.setChart(this);
    }

    /** Removes an interactor. */
    public void removeInteractor(IlvChartInteractor i) {
        if (interactors.remove(i)) {
            i.setChart(null);
        }
    }

    /** Returns the interactors. */
    public IlvChartInteractor[] getInteractors() {
        return (IlvChartInteractor[]) interactors.toArray(new IlvChartInteractor[interactors.size()]);
    }

    /** Replaces the interactors. */
    public void setInteractors(IlvChartInteractor[] is) {
        IlvChartInteractor[] old = getInteractors();
        for (int i = 0; i < old.length; i++) {
            removeInteractor(old[i]);
        }
        for (int i = 0; is != null && i < is.length; i++) {
            addInteractor(is[i]);
        }
    }

    /** Adds a decoration. */
    public void addDecoration(IlvChartDecoration d) {
        decorations.add(d);
        d.setChart(this);
        chartChanged(false);
    }

    /** Removes a decoration. */
    public void removeDecoration(IlvChartDecoration d) {
        if (decorations.remove(d)) {
            d.setChart(null);
            chartChanged(false);
        }
    }

    /** Returns the decorations. */
    public List getDecorations() {
        return new ArrayList(decorations);
    }

    /** Replaces the decorations. */
    public void setDecorations(List l) {
        List old = getDecorations();
        for (int i = 0; i < old.size(); i++) {
            removeDecoration((IlvChartDecoration) old.get(i));
        }
        for (int i = 0; l != null && i < l.size(); i++) {
            addDecoration((IlvChartDecoration) l.get(i));
        }
    }

    // ---------------------------------------------------------------- bean properties

    /** Returns whether fonts scale with the chart size. */
    public boolean isScalingFont() {
        return scalingFont;
    }

    /** Sets whether fonts scale with the chart size. */
    public void setScalingFont(boolean b) {
        scalingFont = b;
        chartChanged(true);
    }

    Font scaleFont(Font f) {
        if (!scalingFont || f == null) {
            return f;
        }
        Rectangle r = area.areaBounds();
        double k = Math.max(0.6, Math.min(2.5, Math.min(r.width / 400.0, r.height / 300.0)));
        return f.deriveFont((float) (f.getSize2D() * k));
    }

    /** Returns whether shapes are anti-aliased. */
    public boolean isAntiAliasing() {
        return antiAliasing;
    }

    /** Sets whether shapes are anti-aliased. */
    public void setAntiAliasing(boolean b) {
        antiAliasing = b;
        chartChanged(false);
    }

    /** Returns whether text is anti-aliased. */
    public boolean isAntiAliasingText() {
        return antiAliasingText;
    }

    /** Sets whether text is anti-aliased. */
    public void setAntiAliasingText(boolean b) {
        antiAliasingText = b;
        chartChanged(false);
    }

    /** Returns whether the visible x range shifts forward when data passes its end. */
    public boolean isShiftScroll() {
        return shiftScroll;
    }

    /** Sets whether the visible x range shifts forward when data passes its end. */
    public void setShiftScroll(boolean b) {
        shiftScroll = b;
    }

    /** Returns the share of the visible x range a shift scroll moves by. */
    public double getScrollRatio() {
        return scrollRatio;
    }

    /** Sets the share of the visible x range a shift scroll moves by. */
    public void setScrollRatio(double r) {
        scrollRatio = r;
    }

    /** Returns the colors given to data sets by index. */
    public Color[] getDefaultColors() {
        return defaultColors;
    }

    /** Sets the colors given to data sets by index (bound). */
    public void setDefaultColors(Color[] c) {
        Color[] old = defaultColors;
        defaultColors = c == null ? DEFAULT_COLORS : c;
        firePropertyChange("defaultColors", old, defaultColors);
        chartChanged(false);
    }

    /** Returns whether the x axis is reversed. */
    public boolean isXAxisReversed() {
        return xAxis.isReversed();
    }

    /** Reverses the x axis. */
    public void setXAxisReversed(boolean b) {
        xAxis.setReversed(b);
    }

    /** Returns whether the first y axis is reversed. */
    public boolean isYAxisReversed() {
        return getYAxis(0).isReversed();
    }

    /** Reverses the first y axis. */
    public void setYAxisReversed(boolean b) {
        getYAxis(0).setReversed(b);
    }

    /** Returns whether the x scale is shown. */
    public boolean isXScaleVisible() {
        return xScale.isVisible();
    }

    /** Shows or hides the x scale. */
    public void setXScaleVisible(boolean b) {
        xScale.setVisible(b);
    }

    /** Returns whether the first y scale is shown. */
    public boolean isYScaleVisible() {
        return getYScale(0).isVisible();
    }

    /** Shows or hides the first y scale. */
    public void setYScaleVisible(boolean b) {
        getYScale(0).setVisible(b);
    }

    /** Returns the x scale title. */
    public String getXScaleTitle() {
        return xScale.getTitle();
    }

    /** Sets the x scale title. */
    public void setXScaleTitle(String t) {
        xScale.setTitle(t);
    }

    /** Returns the first y scale title. */
    public String getYScaleTitle() {
        return getYScale(0).getTitle();
    }

    /** Sets the first y scale title. */
    public void setYScaleTitle(String t) {
        getYScale(0).setTitle(t);
    }

    /** Returns the x scale title rotation in degrees. */
    public double getXScaleTitleRotation() {
        return xScale.getTitleRotation();
    }

    /** Sets the x scale title rotation in degrees. */
    public void setXScaleTitleRotation(double r) {
        xScale.setTitleRotation(r);
    }

    /** Returns the first y scale title rotation in degrees. */
    public double getYScaleTitleRotation() {
        return getYScale(0).getTitleRotation();
    }

    /** Sets the first y scale title rotation in degrees. */
    public void setYScaleTitleRotation(double r) {
        getYScale(0).setTitleRotation(r);
    }

    /** Returns whether scale titles without a set rotation follow their scale direction. */
    public boolean isAutoScaleTitleRotation() {
        return autoScaleTitleRotation;
    }

    /** Sets whether scale titles without a set rotation follow their scale direction. */
    public void setAutoScaleTitleRotation(boolean b) {
        autoScaleTitleRotation = b;
        chartChanged(true);
    }

    /** Returns whether the x grid is shown. */
    public boolean isXGridVisible() {
        return xGrid.isVisible();
    }

    /** Shows or hides the x grid. */
    public void setXGridVisible(boolean b) {
        xGrid.setVisible(b);
    }

    /** Returns whether the first y grid is shown. */
    public boolean isYGridVisible() {
        return getYGrid(0).isVisible();
    }

    /** Shows or hides the first y grid. */
    public void setYGridVisible(boolean b) {
        getYGrid(0).setVisible(b);
    }

    /** Returns whether the chart area caches its drawing between changes. */
    public boolean isOptimizedRepaint() {
        return optimizedRepaint;
    }

    /** Sets whether the chart area caches its drawing between changes. */
    public void setOptimizedRepaint(boolean b) {
        optimizedRepaint = b;
        area.cache = null;
        chartChanged(false);
    }

    /** Returns the border of the chart area. */
    public Border getChartAreaBorder() {
        return area.getBorder();
    }

    /** Sets the border of the chart area. */
    public void setChartAreaBorder(Border b) {
        area.setBorder(b);
        chartChanged(true);
    }

    /** Returns the color of the plot background (also tints the evaluation background). */
    public Color getPlotAreaBackground() {
        return plotAreaBackground;
    }

    /** Sets the color of the plot background. */
    public void setPlotAreaBackground(Color c) {
        plotAreaBackground = c;
        chartChanged(false);
    }

    /** Returns the paint of the chart background (null: the background color). */
    public Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    /** Sets the paint of the chart background (null: the background color). */
    public void setBackgroundPaint(Paint p) {
        backgroundPaint = p;
        repaint();
    }

    /** Returns the header. */
    public JComponent getHeader() {
        return header;
    }

    /** Sets the header. */
    public void setHeader(JComponent c) {
        header = replace(header, c);
    }

    /** Returns the footer. */
    public JComponent getFooter() {
        return footer;
    }

    /** Sets the footer. */
    public void setFooter(JComponent c) {
        footer = replace(footer, c);
    }

    private JComponent replace(JComponent old, JComponent c) {
        if (old != null) {
            remove(old);
        }
        if (c != null) {
            add(c);
        }
        revalidate();
        repaint();
        return c;
    }

    /** Returns the legend (null until one is set or shown). */
    public IlvLegend getLegend() {
        return legend;
    }

    /** Sets the legend. */
    public void setLegend(IlvLegend l) {
        if (legend != null) {
            legend.chart = null;
            if (legend.getParent() == this) {
                remove(legend);
            }
        }
        legend = l;
        if (l != null) {
            l.chart = this;
            if (!l.isFloating()) {
                add(l);
            }
            l.setVisible(legendVisible);
        }
        revalidate();
        repaint();
    }

    /** Returns whether the legend is shown. */
    public boolean isLegendVisible() {
        return legendVisible;
    }

    /** Shows or hides the legend (one is created when needed). */
    public void setLegendVisible(boolean b) {
        legendVisible = b;
        if (b && legend == null) {
            setLegend(new IlvLegend());
        } else if (legend != null) {
            legend.setVisible(b);
            revalidate();
            repaint();
        }
    }

    /** Returns the legend position: BorderLayout NORTH, SOUTH, EAST or WEST. */
    public String getLegendPosition() {
        return legendPosition;
    }

    /** Sets the legend position: BorderLayout NORTH, SOUTH, EAST or WEST. */
    public void setLegendPosition(String p) {
        legendPosition = p;
        revalidate();
        repaint();
    }

    /** Returns whether the x scroll bar is shown. */
    public boolean isXScrollBar() {
        return xScrollBar != null;
    }

    /** Shows or hides a scroll bar moving the visible x range over the data range. */
    public void setXScrollBar(boolean b) {
        if (b == (xScrollBar != null)) {
            return;
        }
        if (b) {
            xScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
            xScrollBar.addAdjustmentListener(new AdjustmentListener() {
                public void adjustmentValueChanged(AdjustmentEvent e) {
                    if (syncingScrollBar) {
                        return;
                    }
                    double k = xAxis.getDataRange().getLength() / 10000.0;
                    double min = xAxis.getDataMin() + xScrollBar.getValue() * k;
                    xAxis.setVisibleRange(min, min + xAxis.getVisibleRange().getLength());
                }
            });
            add(xScrollBar);
            syncScrollBar();
        } else {
            remove(xScrollBar);
            xScrollBar = null;
        }
        revalidate();
        repaint();
    }

    private void syncScrollBar() {
        if (xScrollBar == null || syncingScrollBar) {
            return;
        }
        syncingScrollBar = true;
        try {
            double k = 10000.0 / Math.max(1e-300, xAxis.getDataRange().getLength());
            xScrollBar.setValues((int) Math.round((xAxis.getVisibleMin() - xAxis.getDataMin()) * k),
                                 (int) Math.round(xAxis.getVisibleRange().getLength() * k), 0, 10000);
        } finally {
            syncingScrollBar = false;
        }
    }

    /** Returns the chart area. */
    public Area getChartArea() {
        return area;
    }

    // ---------------------------------------------------------------- styling

    private String styleSheet;
    private boolean dynamicStyling;

    /**
     * Returns the style sheet styling this chart.
     * @return the URL or file name of the style sheet, or null.
     */
    public String getStyleSheet() {
        return styleSheet;
    }

    /**
     * Sets the style sheet styling this chart: the chart gets the declarations of the rules
     * matching <code>chart</code>, each data set and its renderer those matching
     * <code>series</code> (by name as id, classes, attributes), each point those matching
     * <code>point</code>. The values the former style sheet set are restored first. The styling
     * support is the chart's one, else the one created by the chart's
     * {@link ilog.views.chart.styling.IlvStylingSupport.Factory}, else a new one.
     * @param styleSheet a URL or file name, or null for none.
     * @throws IllegalArgumentException when the style sheet cannot be read or parsed.
     */
    public void setStyleSheet(String styleSheet) {
        ilog.views.chart.styling.IlvStylingSupport support =
            ilog.views.chart.styling.IlvStylingSupport.get(this);
        if (support == null) {
            ilog.views.chart.styling.IlvStylingSupport.Factory f =
                ilog.views.chart.styling.IlvStylingSupport.Factory.get(this);
            support = f != null ? f.createStylingSupport(this)
                : new ilog.views.chart.styling.IlvStylingSupport(this);
        }
        try {
            support.setStyleSheets(styleSheet == null ? null : new String[] {styleSheet});
        } catch (ilog.views.util.styling.IlvStylingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        this.styleSheet = styleSheet;
        support.setStyling(styleSheet != null);
        support.customizeChart();
    }

    /**
     * Returns whether data changes and data set property changes re-style the changed points.
     * @return the flag.
     */
    public boolean isDynamicStyling() {
        return dynamicStyling;
    }

    /**
     * Sets whether data changes and data set property changes (such as the values a threshold
     * indicator writes) re-style the changed points.
     * @param dynamicStyling the flag.
     */
    public void setDynamicStyling(boolean dynamicStyling) {
        this.dynamicStyling = dynamicStyling;
    }

    // ---------------------------------------------------------------- project

    private java.net.URL project;

    /**
     * Returns the chart project file last applied to this chart.
     * @return the URL, or null.
     */
    public java.net.URL getProject() {
        return project;
    }

    /**
     * Applies a chart project file: <code>java.util.Properties</code> whose keys are chart
     * properties listed by {@link IlvChartBeanInfo} and whose values are the text their editors
     * take (the BeanInfo's, else the PropertyEditorManager's), in the BeanInfo's order.
     * @param project the URL of the file, or null.
     * @throws IllegalArgumentException when the file cannot be read, a key is not a writable
     *         chart property (nothing is applied then) or a value is rejected.
     */
    public void setProject(java.net.URL project) {
        if (project != null) {
            java.util.Properties props = new java.util.Properties();
            try {
                java.io.InputStream in = project.openStream();
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
            } catch (java.io.IOException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
            java.beans.PropertyDescriptor[] pds = new IlvChartBeanInfo().getPropertyDescriptors();
            java.util.Set names = new java.util.HashSet();
            for (int i = 0; i < pds.length; i++)
                if (pds[i].getWriteMethod() != null)
                    names.add(pds[i].getName());
            java.util.Set unknown = new java.util.HashSet(props.keySet());
            unknown.removeAll(names);
            if (!unknown.isEmpty())
                throw new IllegalArgumentException("Not chart properties: " + unknown);
            for (int i = 0; i < pds.length; i++) {
                String text = pds[i].getWriteMethod() == null ? null
                    : (String) props.remove(pds[i].getName());
                if (text == null)
                    continue;
                java.beans.PropertyEditor editor = pds[i].createPropertyEditor(this);
                if (editor == null)
                    editor = java.beans.PropertyEditorManager.findEditor(pds[i].getPropertyType());
                if (editor == null)
                    throw new IllegalArgumentException(pds[i].getName() + ": no property editor");
                editor.setAsText(text);
                try {
                    pds[i].getWriteMethod().invoke(this, new Object[] {editor.getValue()});
                } catch (Exception e) {
                    throw new IllegalArgumentException(pds[i].getName() + ": " + e, e);
                }
            }
        }
        this.project = project;
    }

    // ---------------------------------------------------------------- painting

    /** Returns the lock held while the chart is painted outside the event thread. */
    public Object getLock() {
        return lock;
    }

    /** Returns whether painting outside the event thread is used by servers. */
    public static boolean getNoEventThreadUpdate() {
        return noEventThreadUpdate;
    }

    /** Sets whether servers paint charts outside the event thread, through paint sessions. */
    public static void setNoEventThreadUpdate(boolean b) {
        noEventThreadUpdate = b;
    }

    /** Starts a paint session: until endSession, the chart is laid out as the context says (hold getLock()). */
    public void startSession(IlvChartPaintContext pc) {
        paintContext = pc;
        revision++;
    }

    /** Ends a paint session. */
    public void endSession(IlvChartPaintContext pc) {
        if (paintContext == pc) {
            paintContext = null;
            revision++;
        }
    }

    /** Returns the paint context of the current session. */
    public IlvChartPaintContext getPaintContext() {
        return paintContext;
    }

    /** Returns whether a paint session is running. */
    public boolean isPaintingImage() {
        return paintContext != null;
    }

    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setPaint(backgroundPaint != null ? backgroundPaint : getBackground());
            g2.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    /** Paints the chart laid out at w x h (in a paint session, the session's layout). */
    public void paintChart(Graphics2D g, int w, int h, boolean paintBackground) {
        boolean own = paintContext == null;
        if (own) {
            startSession(new IlvChartImagePaintContext(w, h, this));
        }
        try {
            if (paintBackground) {
                g.setPaint(backgroundPaint != null ? backgroundPaint : getBackground());
                g.fillRect(0, 0, w, h);
            }
            if (getBorder() != null) {
                getBorder().paintBorder(this, g, 0, 0, w, h);
            }
            for (Iterator it = paintContext.getBounds().entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                Component c = (Component) e.getKey();
                Rectangle r = (Rectangle) e.getValue();
                Graphics2D cg = (Graphics2D) g.create(r.x, r.y, r.width, r.height);
                if (c == area) {
                    area.paintArea(cg, false);
                } else if (c == legend) {
                    legend.paintLegend(cg, r.width, r.height, legend.isOpaque());
                } else {
                    Dimension old = c.getSize();
                    c.setSize(r.width, r.height);
                    c.paint(cg);
                    c.setSize(old);
                }
                cg.dispose();
            }
        } finally {
            if (own) {
                endSession(paintContext);
            }
        }
    }

    /** Paints the chart, laid out at the image size, into an image. */
    public void toImage(BufferedImage img, boolean paintBackground) {
        Graphics2D g = img.createGraphics();
        paintChart(g, img.getWidth(), img.getHeight(), paintBackground);
        g.dispose();
    }

    /** Paints the chart laid out at w x h into a new image. */
    public BufferedImage toImage(int w, int h, Color bg) {
        BufferedImage img = newImage(w, h, bg);
        toImage(img, false);
        return img;
    }

    BufferedImage newImage(int w, int h, Color bg) {
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(bg != null ? bg : backgroundPaint != null ? backgroundPaint : getBackground());
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    Map computeLayout(int w, int h) {
        Map m = new HashMap();
        Insets in = getInsets();
        Rectangle r = new Rectangle(in.left, in.top, w - in.left - in.right, h - in.top - in.bottom);
        if (header != null && header.isVisible()) {
            int ph = header.getPreferredSize().height;
            m.put(header, new Rectangle(r.x, r.y, r.width, ph));
            r.y += ph;
            r.height -= ph;
        }
        if (footer != null && footer.isVisible()) {
            int ph = footer.getPreferredSize().height;
            m.put(footer, new Rectangle(r.x, r.y + r.height - ph, r.width, ph));
            r.height -= ph;
        }
        if (legend != null && legendVisible && !legend.isFloating() && legend.getParent() == this) {
            Dimension d = legend.getPreferredSize(r.width - 8);
            String p = legendPosition;
            boolean ns = BorderLayout.NORTH.equals(p) || BorderLayout.SOUTH.equals(p);
            boolean first = BorderLayout.NORTH.equals(p) || BorderLayout.WEST.equals(p);
            int lw = Math.min(d.width, r.width), lh = Math.min(d.height, r.height);
            m.put(legend, ns ? new Rectangle(r.x + (r.width - lw) / 2, first ? r.y + 4 : r.y + r.height - lh - 4, lw, lh)
                             : new Rectangle(first ? r.x + 4 : r.x + r.width - lw - 4, r.y + (r.height - lh) / 2, lw, lh));
            if (ns) {
                r.height -= lh + 8;
                r.y += first ? lh + 8 : 0;
            } else {
                r.width -= lw + 8;
                r.x += first ? lw + 8 : 0;
            }
        }
        if (xScrollBar != null) {
            int ph = xScrollBar.getPreferredSize().height;
            m.put(xScrollBar, new Rectangle(r.x, r.y + r.height - ph, r.width, ph));
            r.height -= ph;
        }
        r.width = Math.max(0, r.width);
        r.height = Math.max(0, r.height);
        m.put(area, r);
        return m;
    }

    private class ChartLayout implements LayoutManager, Serializable {
        /** The size this layout last gave the legend. */
        private Dimension legendSize = new Dimension();

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            Rectangle a = (Rectangle) computeLayout(1000, 1000).get(area);
            Dimension s = area.getWidth() > 0 && area.getHeight() > 0 ? area.getSize() : new Dimension(400, 300);
            return new Dimension(s.width + 1000 - a.width, s.height + 1000 - a.height);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(50, 50);
        }

        public void layoutContainer(Container parent) {
            Map m = computeLayout(getWidth(), getHeight());
            Component[] cs = getComponents();
            for (int i = 0; i < cs.length; i++) {
                Rectangle r = (Rectangle) m.get(cs[i]);
                if (r != null) {
                    if (cs[i] == legend) {
                        // a size set on the legend itself (a legend image or image map) is kept until the next layout
                        if (legend.getWidth() > 0 && legend.getHeight() > 0 && !legend.getSize().equals(legendSize)) {
                            r.setSize(legend.getSize());
                        }
                        legendSize = r.getSize();
                    }
                    cs[i].setBounds(r);
                } else if (cs[i] != legend || !legend.isFloating()) {
                    cs[i].setBounds(0, 0, 0, 0);
                }
            }
        }
    }

    /** The layout of a chart (or of its area alone) at a given size, used to paint it without the Swing layout. */
    public static class IlvChartPaintContext {
        private final Map bounds;
        private final Rectangle drawRect;

        /** Lays a chart out at w x h. */
        public IlvChartPaintContext(int w, int h, IlvChart chart) {
            bounds = chart.computeLayout(w, h);
            drawRect = new Rectangle((Rectangle) bounds.get(chart.area));
        }

        /** Lays a chart area alone out at w x h. */
        public IlvChartPaintContext(int w, int h, Area area) {
            bounds = new HashMap();
            drawRect = new Rectangle(0, 0, w, h);
            bounds.put(area, new Rectangle(drawRect));
        }

        /** Returns the bounds of each laid-out component. */
        public Map getBounds() {
            return bounds;
        }

        /** Returns the bounds of the chart area in image coordinates. */
        public Rectangle getDrawRect() {
            return new Rectangle(drawRect);
        }
    }

    /** The layout of a chart (or of its area alone) painted into an image. */
    public static class IlvChartImagePaintContext extends IlvChartPaintContext {
        /** Lays a chart out at w x h. */
        public IlvChartImagePaintContext(int w, int h, IlvChart chart) {
            super(w, h, chart);
        }

        /** Lays a chart area out at w x h. */
        public IlvChartImagePaintContext(int w, int h, Area area) {
            super(w, h, area);
        }
    }

    /** The chart area: plot background, evaluation background, grids, data, decorations, scales and annotations. */
    public class Area extends JComponent {
        transient BufferedImage cache;
        private int cacheRevision = -1;
        private transient Rectangle plotCache;
        private int plotRevision = -1;
        private Dimension plotSize;
        private boolean computingPlot;

        Area() {
            enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
            setFocusable(true);
            setOpaque(false);
        }

        /** Returns the chart. */
        public IlvChart getChart() {
            return IlvChart.this;
        }

        Rectangle areaBounds() {
            if (paintContext != null) {
                Rectangle r = (Rectangle) paintContext.getBounds().get(this);
                if (r != null) {
                    return r;
                }
            }
            return getBounds();
        }

        /** Returns the rectangle inside the border, in area coordinates. */
        public Rectangle getDrawRect() {
            Rectangle b = areaBounds();
            Insets in = getInsets();
            return new Rectangle(in.left, in.top, Math.max(0, b.width - in.left - in.right),
                                 Math.max(0, b.height - in.top - in.bottom));
        }

        /** Returns the plot rectangle (the draw rectangle less the room of the scales), in area coordinates. */
        public Rectangle getPlotRect() {
            Rectangle d = getDrawRect();
            if (computingPlot) {
                return plotCache;
            }
            if (plotCache != null && plotRevision == revision && d.getSize().equals(plotSize)) {
                return new Rectangle(plotCache);
            }
            computingPlot = true;
            try {
                Rectangle plot = new Rectangle(d.x + 10, d.y + 10, Math.max(1, d.width - 20), Math.max(1, d.height - 20));
                for (int pass = 0; pass < 2; pass++) {
                    plotCache = plot;
                    setAxisLengths(plot);
                    Insets m = new Insets(10, 10, 10, 10);
                    if (getType() != PIE) {
                        IlvScale[] ss = scales();
                        for (int i = 0; i < ss.length; i++) {
                            if (ss[i] != null && ss[i].isVisible()) {
                                ss[i].getConfiguration().addMargins(m, plot);
                            }
                        }
                    }
                    plot = new Rectangle(d.x + m.left, d.y + m.top, Math.max(1, d.width - m.left - m.right),
                                         Math.max(1, d.height - m.top - m.bottom));
                    if (projector.isPolar()) {
                        int s = Math.min(plot.width, plot.height);
                        plot = new Rectangle(plot.x + (plot.width - s) / 2, plot.y + (plot.height - s) / 2, s, s);
                    }
                }
                plotCache = plot;
                setAxisLengths(plot);
                plotRevision = revision;
                plotSize = d.getSize();
                return new Rectangle(plot);
            } finally {
                computingPlot = false;
            }
        }

        private void setAxisLengths(Rectangle plot) {
            IlvScale[] ss = scales();
            for (int i = 0; i < ss.length; i++) {
                if (ss[i] != null) {
                    ss[i].axisLength = projector.getAxisLength(plot, ss[i].axis);
                }
            }
        }

        private IlvScale[] scales() {
            IlvScale[] s = new IlvScale[yScales.size() + 1];
            s[0] = xScale;
            for (int i = 0; i < yScales.size(); i++) {
                s[i + 1] = getYScale(i);
            }
            return s;
        }

        protected void paintComponent(Graphics g) {
            if (optimizedRepaint && paintContext == null) {
                if (cache == null || cache.getWidth() != getWidth() || cache.getHeight() != getHeight()
                    || cacheRevision != revision) {
                    cache = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()), BufferedImage.TYPE_INT_ARGB);
                    Graphics2D cg = cache.createGraphics();
                    paintArea(cg, false);
                    cg.dispose();
                    cacheRevision = revision;
                }
                g.drawImage(cache, 0, 0, null);
                return;
            }
            paintArea((Graphics2D) g, false);
        }

        void paintArea(Graphics2D g0, boolean paintBackground) {
            Graphics2D g = (Graphics2D) g0.create();
            try {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antiAliasing
                                   ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, antiAliasingText
                                   ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                Rectangle b = areaBounds();
                if (paintBackground) {
                    g.setPaint(backgroundPaint != null ? backgroundPaint : IlvChart.this.getBackground());
                    g.fillRect(0, 0, b.width, b.height);
                }
                Rectangle plot = getPlotRect();
                if (threeD) {
                    paint3D(g, plot);
                } else {
                    paint2D(g, plot);
                }
                if (getBorder() != null) {
                    getBorder().paintBorder(this, g, 0, 0, b.width, b.height);
                }
            } finally {
                g.dispose();
            }
        }

        private Shape plotShape(Rectangle plot) {
            if (projector.isPolar()) {
                double r = IlvChartProjector.getRadius(plot);
                return new Ellipse2D.Double(plot.getCenterX() - r, plot.getCenterY() - r, 2 * r, 2 * r);
            }
            return plot;
        }

        private void paintBackgrounds(Graphics2D g, Shape shape) {
            if (plotAreaBackground != null) {
                g.setColor(plotAreaBackground);
                g.fill(shape);
            }
            if (evalBackground == null) {
                evalBackground = new IlvEvalBackground();
            }
            Shape clip = g.getClip();
            g.clip(shape);
            evalBackground.draw(g, shape.getBounds(), plotAreaBackground != null
                                ? plotAreaBackground : IlvChart.this.getBackground());
            g.setClip(clip);
        }

        private void paintGrids(Graphics2D g) {
            if (getType() == PIE) {
                return;
            }
            if (xGrid != null) {
                xGrid.draw(g);
            }
            for (int i = 0; i < yGrids.size(); i++) {
                if (getYGrid(i) != null) {
                    getYGrid(i).draw(g);
                }
            }
        }

        private void paintScales(Graphics2D g) {
            if (getType() == PIE) {
                return;
            }
            IlvScale[] ss = scales();
            for (int i = 0; i < ss.length; i++) {
                if (ss[i] != null) {
                    ss[i].draw(g);
                }
            }
        }

        private void paintDecorations(Graphics2D g) {
            for (int i = 0; i < decorations.size(); i++) {
                IlvChartDecoration d = (IlvChartDecoration) decorations.get(i);
                if (d.isVisible()) {
                    d.draw(g);
                }
            }
        }

        private void paint2D(Graphics2D g, Rectangle plot) {
            Shape shape = plotShape(plot);
            paintBackgrounds(g, shape);
            paintGrids(g);
            Graphics2D cg = (Graphics2D) g.create();
            cg.clip(getType() == PIE ? getDrawRect() : plot.getBounds());
            for (int i = 0; i < renderers.size(); i++) {
                if (getRenderer(i).isViewable()) {
                    getRenderer(i).draw(cg);
                }
            }
            paintDecorations(cg);
            cg.dispose();
            paintScales(g);
        }

        private void paint3D(Graphics2D g, Rectangle plot) {
            AffineTransform back = view3D.getTransform(1, plot), front = view3D.getTransform(0, plot);
            Shape wall = back.createTransformedShape(plotShape(plot));
            if (!projector.isPolar()) {
                // the floor of the slab
                double[] f = { plot.x, plot.getMaxY(), plot.getMaxX(), plot.getMaxY() }, k = f.clone();
                front.transform(f, 0, f, 0, 2);
                back.transform(k, 0, k, 0, 2);
                GeneralPath p = new GeneralPath();
                p.moveTo((float) f[0], (float) f[1]);
                p.lineTo((float) f[2], (float) f[3]);
                p.lineTo((float) k[2], (float) k[3]);
                p.lineTo((float) k[0], (float) k[1]);
                p.closePath();
                g.setColor(new Color(225, 225, 225));
                g.fill(p);
                g.setColor(Color.gray);
                g.draw(p);
            }
            paintBackgrounds(g, wall);
            depth = 1;
            try {
                paintGrids(g);
                for (int i = 0; i < renderers.size(); i++) {
                    if (getRenderer(i).isViewable()) {
                        getRenderer(i).draw3D(g, view3D, plot);
                    }
                }
                Graphics2D dg = (Graphics2D) g.create();
                dg.transform(view3D.getTransform(0.5, plot));
                dg.clip(plot);
                paintDecorations(dg);
                dg.dispose();
                depth = 0;
                paintScales(g);
            } finally {
                depth = 0;
            }
        }

        /** Paints the area, laid out at the image size, into an image. */
        public void toImage(BufferedImage img, boolean paintBackground) {
            boolean own = paintContext == null;
            if (own) {
                startSession(new IlvChartImagePaintContext(img.getWidth(), img.getHeight(), this));
            }
            try {
                Graphics2D g = img.createGraphics();
                paintArea(g, paintBackground);
                g.dispose();
            } finally {
                if (own) {
                    endSession(paintContext);
                }
            }
        }

        /** Paints the area laid out at w x h into a new image. */
        public BufferedImage toImage(int w, int h, Color bg) {
            BufferedImage img = newImage(w, h, bg);
            toImage(img, false);
            return img;
        }

        protected void processMouseEvent(MouseEvent e) {
            if (e.getID() == MouseEvent.MOUSE_PRESSED && isFocusable()) {
                requestFocusInWindow();
            }
            IlvChartInteractor.dispatchEvent(IlvChart.this, e);
            if (!e.isConsumed()) {
                super.processMouseEvent(e);
            }
        }

        protected void processMouseMotionEvent(MouseEvent e) {
            IlvChartInteractor.dispatchEvent(IlvChart.this, e);
            if (!e.isConsumed()) {
                super.processMouseMotionEvent(e);
            }
        }

        protected void processKeyEvent(KeyEvent e) {
            IlvChartInteractor.dispatchEvent(IlvChart.this, e);
            if (!e.isConsumed()) {
                super.processKeyEvent(e);
            }
        }
    }
}
