package ilog.views.chart.graphic;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvCoordinateSystem;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A decoration marking data values in the plot of a chart: a line at a value
 * of an axis, a band over a range of an axis, or a rectangle over a data
 * window. The axis index of an indicator is that of a y axis, or -1 for the x axis.
 * <p>
 * {@link ilog.views.chart.interactor.IlvChartDataIndicatorInteractor} drags
 * the indicators of a chart through {@link #pick(int, int)} and
 * {@link #move(int, double, double)}.
 */
public class IlvDataIndicator extends IlvChartDecoration {

    /** The minimum of the x range, as returned by {@link #pick}. */
    public static final int X_MIN = 1;
    /** The maximum of the x range, as returned by {@link #pick}. */
    public static final int X_MAX = 2;
    /** The minimum of the y range, as returned by {@link #pick}. */
    public static final int Y_MIN = 4;
    /** The maximum of the y range, as returned by {@link #pick}. */
    public static final int Y_MAX = 8;

    private static final int VALUE = 0;
    private static final int RANGE = 1;
    private static final int WINDOW = 2;
    private static final int PICK_DISTANCE = 3;
    private static final Color LINE_COLOR = new Color(0, 0, 200);
    private static final Color FILL_COLOR = new Color(0, 0, 200, 40);

    private final int type;
    private final int axisIndex;
    private final String name;
    private double value;
    private final IlvDataWindow window = new IlvDataWindow(-Double.MAX_VALUE, Double.MAX_VALUE,
                                                           -Double.MAX_VALUE, Double.MAX_VALUE);

    /** Creates an indicator drawn as a line at a value. */
    public IlvDataIndicator(int axis, double value, String name) {
        this(VALUE, axis, name);
        this.value = value;
        axisRange().set(value, value);
    }

    /** Creates an indicator drawn as a band over a range. */
    public IlvDataIndicator(int axis, IlvDataInterval range, String name) {
        this(RANGE, axis, name);
        axisRange().set(range.min, range.max);
    }

    /** Creates an indicator drawn as a rectangle over a data window. */
    public IlvDataIndicator(int axis, IlvDataWindow window, String name) {
        this(WINDOW, axis, name);
        this.window.xRange.set(window.xRange.min, window.xRange.max);
        this.window.yRange.set(window.yRange.min, window.yRange.max);
    }

    private IlvDataIndicator(int type, int axis, String name) {
        this.type = type;
        this.axisIndex = axis;
        this.name = name;
    }

    // The range of the indicator's axis in the window.
    private IlvDataInterval axisRange() {
        return (axisIndex == -1) ? window.xRange : window.yRange;
    }

    /** Returns the name of the indicator. */
    public String getName() {
        return name;
    }

    /** Returns the index of the y axis of the indicator, or -1 for the x axis. */
    public int getAxisIndex() {
        return axisIndex;
    }

    /** Returns whether the data indicator interactor may drag the indicator: always here. */
    public boolean isInteractive() {
        return true;
    }

    /** Returns the value of a line indicator. */
    public double getValue() {
        return value;
    }

    /** Sets the value of a line indicator. */
    public void setValue(double value) {
        this.value = value;
        if (type == VALUE) {
            axisRange().set(value, value);
        }
        repaint();
    }

    /** Sets the range of the indicator's axis. */
    public void setRange(IlvDataInterval range) {
        axisRange().set(range.min, range.max);
        repaint();
    }

    /**
     * Returns a copy of the data window of the indicator. The ranges an
     * indicator does not bound are the whole real line.
     */
    public IlvDataWindow getDataWindow() {
        return new IlvDataWindow(window);
    }

    /** Sets the data window of the indicator. */
    public void setDataWindow(double xMin, double xMax, double yMin, double yMax) {
        window.xRange.set(xMin, xMax);
        window.yRange.set(yMin, yMax);
        repaint();
    }

    // The coordinate system the indicator is drawn in.
    private IlvCoordinateSystem coordinateSystem() {
        return getChart().getCoordinateSystem(Math.max(axisIndex, 0));
    }

    // The window clipped to the visible window, or null when out of view.
    private IlvDataWindow visibleWindow(IlvDataWindow w) {
        IlvDataWindow v = coordinateSystem().getVisibleWindow();
        IlvDataWindow r = new IlvDataWindow(Math.max(w.xRange.min, v.xRange.min),
                                            Math.min(w.xRange.max, v.xRange.max),
                                            Math.max(w.yRange.min, v.yRange.min),
                                            Math.min(w.yRange.max, v.yRange.max));
        return (r.xRange.min > r.xRange.max || r.yRange.min > r.yRange.max) ? null : r;
    }

    // The display rectangle of a data window, or null when out of view.
    private Rectangle toDisplay(IlvDataWindow w) {
        IlvDataWindow vw = visibleWindow(w);
        if (vw == null) {
            return null;
        }
        Rectangle plot = getChart().getChartArea().getPlotRect();
        return getChart().getProjector().toRectangle(vw, plot, coordinateSystem());
    }

    /** Draws the line, band or rectangle of the indicator. */
    public void draw(Graphics g) {
        if (getChart() == null) {
            return;
        }
        Rectangle r = toDisplay(window);
        if (r == null) {
            return;
        }
        if (r.width > 1 && r.height > 1) {
            g.setColor(FILL_COLOR);
            g.fillRect(r.x, r.y, r.width, r.height);
        }
        g.setColor(LINE_COLOR);
        g.drawRect(r.x, r.y, r.width, r.height);
    }

    /**
     * Returns the bounds (<code>X_MIN | X_MAX | Y_MIN | Y_MAX</code>) of the
     * indicator within a few pixels of a point of the chart area, 0 if none.
     */
    public int pick(int x, int y) {
        if (getChart() == null || !isVisible()) {
            return 0;
        }
        boolean onX = (type == WINDOW || axisIndex == -1);
        boolean onY = (type == WINDOW || axisIndex != -1);
        if (type == VALUE) {
            return hit(window, x, y) ? (onX ? X_MIN | X_MAX : Y_MIN | Y_MAX) : 0;
        }
        int bounds = 0;
        if (onX) {
            bounds |= edgeHit(true, window.xRange.min, x, y) ? X_MIN : 0;
            bounds |= edgeHit(true, window.xRange.max, x, y) ? X_MAX : 0;
        }
        if (onY) {
            bounds |= edgeHit(false, window.yRange.min, x, y) ? Y_MIN : 0;
            bounds |= edgeHit(false, window.yRange.max, x, y) ? Y_MAX : 0;
        }
        return bounds;
    }

    // Whether the edge at the given value of the x or y range is hit.
    private boolean edgeHit(boolean xEdge, double v, int x, int y) {
        IlvDataWindow edge = new IlvDataWindow(window);
        (xEdge ? edge.xRange : edge.yRange).set(v, v);
        return hit(edge, x, y);
    }

    private boolean hit(IlvDataWindow w, int x, int y) {
        Rectangle r = toDisplay(w);
        if (r == null) {
            return false;
        }
        r.grow(PICK_DISTANCE, PICK_DISTANCE);
        return r.contains(x, y);
    }

    /**
     * Moves the given bounds of the indicator to a data point: a line
     * indicator gets a new value, a band a new range and a rectangle a new
     * window. A minimum does not pass its maximum, nor a maximum its minimum.
     */
    public void move(int bounds, double x, double y) {
        IlvDataWindow w = getDataWindow();
        if ((bounds & X_MIN) != 0) {
            w.xRange.min = ((bounds & X_MAX) != 0) ? x : Math.min(x, w.xRange.max);
        }
        if ((bounds & X_MAX) != 0) {
            w.xRange.max = Math.max(x, w.xRange.min);
        }
        if ((bounds & Y_MIN) != 0) {
            w.yRange.min = ((bounds & Y_MAX) != 0) ? y : Math.min(y, w.yRange.max);
        }
        if ((bounds & Y_MAX) != 0) {
            w.yRange.max = Math.max(y, w.yRange.min);
        }
        if (type == VALUE) {
            setValue((axisIndex == -1) ? x : y);
        } else if (type == RANGE) {
            setRange(new IlvDataInterval((axisIndex == -1) ? w.xRange : w.yRange));
        } else {
            setDataWindow(w.xRange.min, w.xRange.max, w.yRange.min, w.yRange.max);
        }
    }
}
