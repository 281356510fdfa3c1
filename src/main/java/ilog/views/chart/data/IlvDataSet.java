package ilog.views.chart.data;

import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.event.DataSetListener;

/**
 * A series of data points, each with an x value, a y value and an optional
 * label. A point whose y value equals {@link #getUndefValue()} is missing: it
 * is neither drawn nor counted in the ranges.
 */
public interface IlvDataSet {

    /** Returns the name of the data set. */
    String getName();

    /** Returns the number of data points. */
    int getDataCount();

    /** Returns the x value of the point at the given index. */
    double getXData(int idx);

    /** Returns the y value of the point at the given index. */
    double getYData(int idx);

    /** Returns the label of the point at the given index, or <code>null</code>. */
    String getDataLabel(int idx);

    /** Returns the value of a property. Keys may be any object. */
    Object getProperty(Object key);

    /**
     * Sets the value of a property; <code>null</code> removes it.
     * @param fireEvent Whether a <code>DataSetPropertyEvent</code> is fired
     * when the value changes.
     */
    void putProperty(Object key, Object value, boolean fireEvent);

    /**
     * Returns whether the points can be changed with {@link #setData}.
     */
    boolean isEditable();

    /** Changes the point at the given index. */
    void setData(int idx, double x, double y);

    /**
     * Returns the range of the x values.
     * @param range An interval to store the result in, or <code>null</code>.
     */
    IlvDataInterval getXRange(IlvDataInterval range);

    /**
     * Returns the range of the y values, missing points excluded.
     * @param range An interval to store the result in, or <code>null</code>.
     */
    IlvDataInterval getYRange(IlvDataInterval range);

    /** Returns the y value that marks a missing point, or <code>null</code>. */
    Double getUndefValue();

    /** Adds a listener. */
    void addDataSetListener(DataSetListener listener);

    /** Removes a listener. */
    void removeDataSetListener(DataSetListener listener);
}
