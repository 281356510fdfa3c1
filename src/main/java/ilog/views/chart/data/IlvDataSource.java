package ilog.views.chart.data;

import ilog.views.chart.event.DataSourceListener;

import java.util.Iterator;

/** A list of data sets. */
public interface IlvDataSource {

    /** Returns the number of data sets. */
    int getDataSetCount();

    /** Returns the data set at the given index. */
    IlvDataSet getDataSet(int idx);

    /** Returns an iterator over the data sets. */
    Iterator getDataSetIterator();

    /** Adds a listener. */
    void addDataSourceListener(DataSourceListener listener);

    /** Removes a listener. */
    void removeDataSourceListener(DataSourceListener listener);
}
