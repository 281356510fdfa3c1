package ilog.views.chart.data;

import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSetListener;
import ilog.views.chart.event.DataSetPropertyEvent;

import java.io.Serializable;
import java.util.HashMap;

import javax.swing.event.EventListenerList;

/**
 * The common implementation of data sets: name, properties, listeners,
 * undefined value and ranges. Subclasses provide the points.
 */
public abstract class IlvAbstractDataSet implements IlvDataSet, Serializable {

    private String name;
    private HashMap properties;
    private Double undefValue;
    private EventListenerList listeners = new EventListenerList();

    /** Creates a data set with no name. */
    protected IlvAbstractDataSet() {
    }

    /** Returns the name of the data set. */
    public String getName() {
        return name;
    }

    /** Sets the name of the data set. */
    public void setName(String name) {
        this.name = name;
    }

    /** Returns the label of a point. The default has no labels. */
    public String getDataLabel(int idx) {
        return null;
    }

    /** Returns the value of a property, <code>null</code> if not set. */
    public Object getProperty(Object key) {
        return properties == null ? null : properties.get(key);
    }

    /** Sets a property (null removes it), firing an event on change if asked. */
    public void putProperty(Object key, Object value, boolean fireEvent) {
        Object old;
        if (value == null) {
            old = properties == null ? null : properties.remove(key);
        } else {
            if (properties == null) {
                properties = new HashMap();
            }
            old = properties.put(key, value);
        }
        if (fireEvent && (old == null ? value != null : !old.equals(value))) {
            fireDataSetPropertyEvent(new DataSetPropertyEvent(this, key));
        }
    }

    /** Returns whether the points can be changed; by default false. */
    public boolean isEditable() {
        return false;
    }

    /**
     * Changes a point. The default data set is not editable.
     * @exception UnsupportedOperationException always.
     */
    public void setData(int idx, double x, double y) {
        throw new UnsupportedOperationException("Data set not editable");
    }

    /** Returns the y value that marks a missing point, or <code>null</code>. */
    public Double getUndefValue() {
        return undefValue;
    }

    /** Sets the y value marking a missing point (null: none); fires FULL_UPDATE. */
    public void setUndefValue(Double undefValue) {
        this.undefValue = undefValue;
        fireDataSetContentsEvent(new DataSetContentsEvent(this));
    }

    /** Returns whether a point is missing: its y is NaN or the undefined value. */
    protected boolean isUndefined(int idx) {
        double y = getYData(idx);
        return Double.isNaN(y)
            || (undefValue != null && y == undefValue.doubleValue());
    }

    /** Returns the range of the x values of the points that are not missing. */
    public IlvDataInterval getXRange(IlvDataInterval range) {
        return computeRange(range, true);
    }

    /** Returns the range of the y values of the points that are not missing. */
    public IlvDataInterval getYRange(IlvDataInterval range) {
        return computeRange(range, false);
    }

    private IlvDataInterval computeRange(IlvDataInterval range, boolean x) {
        if (range == null) {
            range = new IlvDataInterval();
        } else {
            range.empty();
        }
        int count = getDataCount();
        for (int i = 0; i < count; i++) {
            if (!isUndefined(i)) {
                range.add(x ? getXData(i) : getYData(i));
            }
        }
        return range;
    }

    /** Adds a listener. */
    public void addDataSetListener(DataSetListener listener) {
        listeners.add(DataSetListener.class, listener);
    }

    /** Removes a listener. */
    public void removeDataSetListener(DataSetListener listener) {
        listeners.remove(DataSetListener.class, listener);
    }

    /** Sends a contents event to the listeners. */
    protected void fireDataSetContentsEvent(DataSetContentsEvent event) {
        Object[] l = listeners.getListenerList();
        for (int i = l.length - 1; i > 0; i -= 2) {
            ((DataSetListener) l[i]).dataSetContentsChanged(event);
        }
    }

    /** Sends a property event to the listeners. */
    protected void fireDataSetPropertyEvent(DataSetPropertyEvent event) {
        Object[] l = listeners.getListenerList();
        for (int i = l.length - 1; i > 0; i -= 2) {
            ((DataSetListener) l[i]).dataSetPropertyChanged(event);
        }
    }
}
