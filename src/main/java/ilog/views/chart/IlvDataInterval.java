package ilog.views.chart;

import java.io.Serializable;

/**
 * An interval of data values. An interval whose minimum is greater than
 * its maximum is empty.
 */
public class IlvDataInterval implements Serializable {

    /** The lower bound of the interval. */
    public double min;

    /** The upper bound of the interval. */
    public double max;

    /** Creates an empty interval. */
    public IlvDataInterval() {
        empty();
    }

    /** Creates an interval with the given bounds. */
    public IlvDataInterval(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /** Creates a copy of the given interval. */
    public IlvDataInterval(IlvDataInterval interval) {
        this(interval.min, interval.max);
    }

    /** Makes this interval empty. */
    public void empty() {
        min = Double.POSITIVE_INFINITY;
        max = Double.NEGATIVE_INFINITY;
    }

    /** Returns whether this interval is empty (minimum greater than maximum). */
    public boolean isEmpty() {
        return !(min <= max);
    }

    /** Extends this interval so that it contains the given value. NaN is ignored. */
    public void add(double value) {
        if (!Double.isNaN(value)) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
    }

    /**
     * Extends this interval so that it contains the given interval. A
     * <code>null</code> or empty interval adds nothing.
     */
    public void add(IlvDataInterval interval) {
        if (interval == null || interval.isEmpty()) {
            return;
        }
        add(interval.min);
        add(interval.max);
    }

    /** Sets both bounds. */
    public void set(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /** Sets the lower bound. */
    public void setMin(double min) {
        this.min = min;
    }

    /** Sets the upper bound. */
    public void setMax(double max) {
        this.max = max;
    }

    /** Returns the lower bound. */
    public final double getMin() {
        return min;
    }

    /** Returns the upper bound. */
    public final double getMax() {
        return max;
    }

    /** Returns the length of the interval, 0 when it is empty. */
    public double getLength() {
        return isEmpty() ? 0. : max - min;
    }

    /**
     * Moves both bounds outwards by the given amount. An empty interval is
     * left unchanged.
     */
    public void expand(double delta) {
        if (!isEmpty()) {
            min -= delta;
            max += delta;
        }
    }

    /**
     * Two intervals are equal when they have the same bounds or are both
     * empty.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof IlvDataInterval)) {
            return false;
        }
        IlvDataInterval other = (IlvDataInterval) obj;
        if (isEmpty() || other.isEmpty()) {
            return isEmpty() && other.isEmpty();
        }
        return min == other.min && max == other.max;
    }

    /**
     * Returns a hash code consistent with {@link #equals}.
     */
    public int hashCode() {
        if (isEmpty()) {
            return 0;
        }
        long bits = Double.doubleToLongBits(min) * 31
            + Double.doubleToLongBits(max);
        return (int) (bits ^ (bits >>> 32));
    }

    /** Returns a textual representation of this interval. */
    public String toString() {
        return isEmpty() ? "[empty]" : "[" + min + ", " + max + "]";
    }
}
