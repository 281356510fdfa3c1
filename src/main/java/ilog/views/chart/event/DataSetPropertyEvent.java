package ilog.views.chart.event;

import ilog.views.chart.data.IlvDataSet;

import java.util.EventObject;

/** An event telling that a property of a data set has changed. */
public class DataSetPropertyEvent extends EventObject {

    private final Object key;

    /** Creates an event for the property of a data set. */
    public DataSetPropertyEvent(IlvDataSet dataSet, Object key) {
        super(dataSet);
        this.key = key;
    }

    /** Returns the data set. */
    public IlvDataSet getDataSet() {
        return (IlvDataSet) getSource();
    }

    /** Returns the key of the changed property. */
    public Object getPropertyKey() {
        return key;
    }
}
