package ilog.views.chart;

import java.io.Serializable;

/** A rectangular window in data space, made of an x range and a y range. */
public class IlvDataWindow implements Serializable {

    /** The range along the x axis. */
    public IlvDataInterval xRange;

    /** The range along the y axis. */
    public IlvDataInterval yRange;

    /** Creates a copy of the given window. */
    public IlvDataWindow(IlvDataWindow window) {
        this(window.xRange, window.yRange);
    }

    /** Creates a window from copies of the given ranges. */
    public IlvDataWindow(IlvDataInterval xRange, IlvDataInterval yRange) {
        this.xRange = new IlvDataInterval(xRange);
        this.yRange = new IlvDataInterval(yRange);
    }

    /** Creates a window with the given bounds. */
    public IlvDataWindow(double xmin, double xmax, double ymin, double ymax) {
        xRange = new IlvDataInterval(xmin, xmax);
        yRange = new IlvDataInterval(ymin, ymax);
    }

    /** Returns the lower x bound. */
    public final double getXMin() {
        return xRange.min;
    }

    /** Returns the upper x bound. */
    public final double getXMax() {
        return xRange.max;
    }

    /** Returns the lower y bound. */
    public final double getYMin() {
        return yRange.min;
    }

    /** Returns the upper y bound. */
    public final double getYMax() {
        return yRange.max;
    }

    /** Two windows are equal when both their ranges are equal. */
    public boolean equals(Object obj) {
        if (!(obj instanceof IlvDataWindow)) {
            return false;
        }
        IlvDataWindow w = (IlvDataWindow) obj;
        return xRange.equals(w.xRange) && yRange.equals(w.yRange);
    }

    /**
     * Returns a hash code consistent with {@link #equals}.
     */
    public int hashCode() {
        return xRange.hashCode() * 31 + yRange.hashCode();
    }

    /** Returns a textual representation of this window. */
    public String toString() {
        return "x: " + xRange + " y: " + yRange;
    }
}
