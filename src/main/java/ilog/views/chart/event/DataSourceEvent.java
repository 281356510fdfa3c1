package ilog.views.chart.event;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;

import java.util.EventObject;

/** An event telling that the data set list of a data source has changed. */
public class DataSourceEvent extends EventObject {

    /** Data sets have been added. */
    public static final int DATASET_ADDED = 1;

    /** Data sets have been removed. */
    public static final int DATASET_REMOVED = 2;

    /** The whole data set list has been replaced. */
    public static final int CONTENTS_CHANGED = 3;

    private final int type;
    private final IlvDataSet[] dataSets;

    /** Creates an event of a type for the given data sets. */
    public DataSourceEvent(IlvDataSource source, int type, IlvDataSet[] dataSets) {
        super(source);
        this.dataSets = dataSets;
        this.type = type;
    }

    /** Returns the type of change. */
    public int getType() {
        return type;
    }

    /**
     * Returns the data sets added or removed; for <code>CONTENTS_CHANGED</code>
     * the data sets that were replaced.
     */
    public IlvDataSet[] getDataSets() {
        return dataSets;
    }
}
