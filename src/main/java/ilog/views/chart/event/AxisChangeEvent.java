package ilog.views.chart.event;

import ilog.views.chart.IlvAxis;

import java.util.EventObject;

/** An event telling that a property of an axis has changed. */
public class AxisChangeEvent extends EventObject {

    /** Creates an event. */
    public AxisChangeEvent(IlvAxis axis) {
        super(axis);
    }
}
