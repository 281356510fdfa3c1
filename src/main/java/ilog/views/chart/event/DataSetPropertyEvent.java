package ilog.views.chart.event;

import ilog.views.chart.data.IlvDataSet;

import java.util.EventObject;

/** An event telling that a property of a data set has changed. */
public class DataSetPropertyEvent extends EventObject {

    private final Object key;
    private final Object oldValue;
    private final Object newValue;

    /** Creates an event for the property of a data set. */
    public DataSetPropertyEvent(IlvDataSet dataSet, Object key,
                                Object oldValue, Object newValue) {
        super(dataSet);
        this.key = key;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /** Returns the data set. */
    public IlvDataSet getDataSet() {
        return (IlvDataSet) getSource();
    }

    /** Returns the key of the changed property. */
    public Object getPropertyKey() {
        return key;
    }

    /** Returns the previous value. */
    public Object getOldValue() {
        return oldValue;
    }

    /** Returns the new value. */
    public Object getNewValue() {
        return newValue;
    }
}
