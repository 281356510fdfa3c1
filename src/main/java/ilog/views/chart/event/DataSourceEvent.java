package ilog.views.chart.event;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;

import java.util.EventObject;

/** An event telling that the data set list of a data source has changed. */
public class DataSourceEvent extends EventObject {

    /** Data sets have been added at <code>firstIdx..lastIdx</code>. */
    public static final int DATASET_ADDED = 1;

    /** Data sets have been removed from <code>firstIdx..lastIdx</code>. */
    public static final int DATASET_REMOVED = 2;

    /** The whole data set list has been replaced. */
    public static final int CONTENTS_CHANGED = 3;

    private final int type;
    private final int firstIdx;
    private final int lastIdx;
    private final IlvDataSet[] dataSets;

    /** Creates an event of a type for the data sets at firstIdx..lastIdx. */
    public DataSourceEvent(IlvDataSource source, int type,
                           int firstIdx, int lastIdx, IlvDataSet[] dataSets) {
        super(source);
        this.dataSets = dataSets;
        this.type = type;
        this.firstIdx = firstIdx;
        this.lastIdx = lastIdx;
    }

    /** Returns the data source. */
    public IlvDataSource getDataSource() {
        return (IlvDataSource) getSource();
    }

    /** Returns the type of change. */
    public int getType() {
        return type;
    }

    /** Returns the first index concerned. */
    public int getFirstIdx() {
        return firstIdx;
    }

    /** Returns the last index concerned. */
    public int getLastIdx() {
        return lastIdx;
    }

    /**
     * Returns the data sets added or removed; for <code>CONTENTS_CHANGED</code>
     * the data sets that were replaced.
     */
    public IlvDataSet[] getDataSets() {
        return dataSets;
    }
}
