package ilog.views.chart.event;

import java.util.EventListener;

/** Receives the range and property changes of an axis. */
public interface AxisListener extends EventListener {

    /** Called before and after the data range or the visible range of the axis changes. */
    void axisRangeChanged(AxisRangeEvent evt);

    /** Called when a property of the axis, such as its orientation, has changed. */
    void axisChanged(AxisChangeEvent evt);
}
