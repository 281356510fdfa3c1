package ilog.views.chart;

import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An axis of a chart: its data range (computed from the data, or fixed), its visible range (following the
 * data range while it is automatic) and its orientation.
 */
public class IlvAxis implements Serializable {

    /** The x axis type. */
    public static final int X_AXIS = 1;
    /** The y axis type. */
    public static final int Y_AXIS = 2;

    private final int type;
    private final IlvDataInterval dataRange = new IlvDataInterval(0, 1);
    private final IlvDataInterval visibleRange = new IlvDataInterval(0, 1);
    private boolean autoDataMin = true, autoDataMax = true, autoVisibleRange = true;
    private double fixedMin, fixedMax;
    private boolean reversed;
    private final List listeners = new ArrayList();
    IlvChart chart;

    /** Creates an axis. */
    public IlvAxis(int type) {
        this.type = type;
    }

    /** Returns whether this is the x axis. */
    public boolean isXAxis() {
        return type == X_AXIS;
    }

    /** Returns whether this is a y axis. */
    public boolean isYAxis() {
        return type == Y_AXIS;
    }

    /** Returns a copy of the data range. */
    public IlvDataInterval getDataRange() {
        return new IlvDataInterval(dataRange);
    }

    /** Returns the data minimum (the fixed one, as set, when it is not computed from the data). */
    public double getDataMin() {
        return autoDataMin ? dataRange.min : fixedMin;
    }

    /** Returns the data maximum (the fixed one, as set, when it is not computed from the data). */
    public double getDataMax() {
        return autoDataMax ? dataRange.max : fixedMax;
    }

    /** Returns whether the data minimum is computed from the data. */
    public boolean isAutoDataMin() {
        return autoDataMin;
    }

    /** Returns whether the data maximum is computed from the data. */
    public boolean isAutoDataMax() {
        return autoDataMax;
    }

    /** Fixes the data minimum. */
    public void setDataMin(double min) {
        setDataRange(min, autoDataMax ? Double.NaN : fixedMax);
    }

    /** Fixes the data maximum. */
    public void setDataMax(double max) {
        setDataRange(autoDataMin ? Double.NaN : fixedMin, max);
    }

    /** Fixes the data range; a NaN bound is computed from the data. */
    public void setDataRange(double min, double max) {
        autoDataMin = Double.isNaN(min);
        autoDataMax = Double.isNaN(max);
        fixedMin = min;
        fixedMax = max;
        setRange(false, autoDataMin ? dataRange.min : min, autoDataMax ? dataRange.max : max);
        if (chart != null) {
            chart.updateDataRange();
        }
    }

    /** Returns a copy of the visible range. */
    public IlvDataInterval getVisibleRange() {
        return new IlvDataInterval(visibleRange);
    }

    /** Returns the visible minimum. */
    public double getVisibleMin() {
        return visibleRange.min;
    }

    /** Returns the visible maximum. */
    public double getVisibleMax() {
        return visibleRange.max;
    }

    /** Sets the visible range; it no longer follows the data range. */
    public void setVisibleRange(double min, double max) {
        autoVisibleRange = false;
        setRange(true, min, max);
    }

    /** Returns whether the visible range follows the data range. */
    public boolean isAutoVisibleRange() {
        return autoVisibleRange;
    }

    /** Sets whether the visible range follows the data range; true gives it the data range back. */
    public void setAutoVisibleRange(boolean auto) {
        autoVisibleRange = auto;
        if (auto) {
            setRange(true, dataRange.min, dataRange.max);
        }
    }

    /** Moves the visible range by the given amount. */
    public void translateVisibleRange(double delta) {
        setVisibleRange(visibleRange.min + delta, visibleRange.max + delta);
    }

    /** Returns whether the axis is reversed. */
    public boolean isReversed() {
        return reversed;
    }

    /** Reverses the axis. */
    public void setReversed(boolean reversed) {
        if (this.reversed != reversed) {
            this.reversed = reversed;
            fire(new AxisChangeEvent(this));
        }
    }

    /** Adds a listener. */
    public void addAxisListener(AxisListener l) {
        listeners.add(l);
    }

    /** Removes a listener. */
    public void removeAxisListener(AxisListener l) {
        listeners.remove(l);
    }

    void setComputedDataRange(IlvDataInterval range) {
        if (range.isEmpty()) {
            return;
        }
        setRange(false, range.min, range.max);
    }

    private void setRange(boolean visible, double min, double max) {
        IlvDataInterval r = visible ? visibleRange : dataRange;
        if (r.min == min && r.max == max) {
            return;
        }
        fire(new AxisRangeEvent(this, min, max, false, visible));
        r.set(min, max);
        fire(new AxisRangeEvent(this, min, max, true, visible));
        if (!visible && autoVisibleRange) {
            setRange(true, min, max);
        }
    }

    private void fire(Object evt) {
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            if (evt instanceof AxisRangeEvent) {
                ((AxisListener) ls[i]).axisRangeChanged((AxisRangeEvent) evt);
            } else {
                ((AxisListener) ls[i]).axisChanged((AxisChangeEvent) evt);
            }
        }
        if (chart != null) {
            chart.axisChanged(this, evt);
        }
    }

}
