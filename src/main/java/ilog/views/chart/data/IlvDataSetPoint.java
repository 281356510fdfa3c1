package ilog.views.chart.data;

/** Designates a point of a data set by its index. */
public class IlvDataSetPoint {

    /** The data set. */
    protected IlvDataSet dataSet;

    /** The index of the point in the data set. */
    public int index;

    /** Creates a point that designates nothing. */
    public IlvDataSetPoint() {
        this(null, -1);
    }

    /** Creates a point designating the given index of the given data set. */
    public IlvDataSetPoint(IlvDataSet dataSet, int index) {
        this.dataSet = dataSet;
        this.index = index;
    }

    /** Returns the data set. */
    public final IlvDataSet getDataSet() {
        return dataSet;
    }

    /** Returns the index of the point. */
    public final int getIndex() {
        return index;
    }

    /**
     * Two points are equal when they designate the same index of the same
     * data set instance.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof IlvDataSetPoint)) {
            return false;
        }
        IlvDataSetPoint p = (IlvDataSetPoint) obj;
        return p.dataSet == dataSet && p.index == index;
    }

    /**
     * Returns a hash code consistent with {@link #equals}.
     */
    public int hashCode() {
        return System.identityHashCode(dataSet) * 31 + index;
    }
}
