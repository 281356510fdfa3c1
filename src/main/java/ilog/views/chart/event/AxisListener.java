package ilog.views.chart.event;

import java.util.EventListener;

/** Receives the range and property changes of an axis. */
public interface AxisListener extends EventListener {

    void axisRangeChanged(AxisRangeEvent evt);

    void axisChanged(AxisChangeEvent evt);
}
