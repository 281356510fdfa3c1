package ilog.views.chart.event;

import ilog.views.chart.IlvAxis;

import java.util.EventObject;

/**
 * An event sent before (about to change) and after (changed) the data range or the visible range of an axis
 * changes.
 */
public class AxisRangeEvent extends EventObject {

    private final double newMin;
    private final double newMax;
    private final boolean changed;
    private final boolean visibleRange;

    /** Creates an event. */
    public AxisRangeEvent(IlvAxis axis, double newMin, double newMax,
                          boolean changed, boolean visibleRange) {
        super(axis);
        this.newMin = newMin;
        this.newMax = newMax;
        this.changed = changed;
        this.visibleRange = visibleRange;
    }

    /** Returns the axis. */
    public IlvAxis getAxis() {
        return (IlvAxis) getSource();
    }

    /** Returns the new minimum. */
    public double getNewMin() {
        return newMin;
    }

    /** Returns the new maximum. */
    public double getNewMax() {
        return newMax;
    }

    /** Returns whether the range has changed (true) or is about to change (false). */
    public boolean isChangedEvent() {
        return changed;
    }

    /** Returns whether the visible range (true) or the data range (false) changes. */
    public boolean isVisibleRangeEvent() {
        return visibleRange;
    }

}
