package ilog.views.chart.event;

import ilog.views.chart.data.IlvDataSet;

import java.util.EventObject;

/**
 * An event telling that the data of a data set has changed, or is about to
 * change.
 */
public class DataSetContentsEvent extends EventObject {

    /** The points <code>firstIdx..lastIdx</code> are about to change. */
    public static final int BEFORE_DATA_CHANGED = 1;

    /** The points <code>firstIdx..lastIdx</code> have changed. */
    public static final int DATA_CHANGED = 2;

    /** The points <code>firstIdx..lastIdx</code> have been added. */
    public static final int DATA_ADDED = 3;

    /** The whole content of the data set has changed. */
    public static final int FULL_UPDATE = 4;

    private final int type;
    private final int firstIdx;
    private final int lastIdx;

    /** Creates an event of a type for the points firstIdx..lastIdx. */
    public DataSetContentsEvent(IlvDataSet dataSet, int type,
                                int firstIdx, int lastIdx) {
        super(dataSet);
        this.type = type;
        this.firstIdx = firstIdx;
        this.lastIdx = lastIdx;
    }

    /** Creates a <code>FULL_UPDATE</code> event. */
    public DataSetContentsEvent(IlvDataSet dataSet) {
        this(dataSet, FULL_UPDATE, -1, -1);
    }

    /** Returns the changed data set. */
    public IlvDataSet getDataSet() {
        return (IlvDataSet) getSource();
    }

    /** Returns the type of change. */
    public int getType() {
        return type;
    }

    /** Returns the index of the first point concerned. */
    public int getFirstIdx() {
        return firstIdx;
    }

    /** Returns the index of the last point concerned. */
    public int getLastIdx() {
        return lastIdx;
    }
}
