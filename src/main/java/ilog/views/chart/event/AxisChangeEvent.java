package ilog.views.chart.event;

import ilog.views.chart.IlvAxis;

import java.util.EventObject;

/** An event telling that a property of an axis has changed. */
public class AxisChangeEvent extends EventObject {

    /** The axis has been reversed or restored. */
    public static final int ORIENTATION_CHANGE = 1;

    private final int type;

    /** Creates an event. */
    public AxisChangeEvent(IlvAxis axis, int type) {
        super(axis);
        this.type = type;
    }

    /** Returns the axis. */
    public IlvAxis getAxis() {
        return (IlvAxis) getSource();
    }

    /** Returns the kind of change. */
    public int getType() {
        return type;
    }
}
