package ilog.views.chart.data;

import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.event.DataSourceListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.event.EventListenerList;

/**
 * The common implementation of data sources: a list of data sets and the
 * listeners told of its changes.
 */
public abstract class IlvAbstractDataSource implements IlvDataSource, Serializable {

    /** The data set list. Its changes fire <code>DataSourceEvent</code>s. */
    DataSetList b = new DataSetList();

    private EventListenerList listeners = new EventListenerList();

    /** Creates an empty data source. */
    protected IlvAbstractDataSource() {
    }

    /** Replaces all data sets (null: none), firing one CONTENTS_CHANGED event. */
    protected void initDataSets(IlvDataSet[] dataSets) {
        b.setDataSets(dataSets);
    }

    /** Returns the number of data sets. */
    public int getDataSetCount() {
        return b.list.size();
    }

    /** Returns the data set at the given index. */
    public IlvDataSet getDataSet(int idx) {
        return (IlvDataSet) b.list.get(idx);
    }

    /** Returns a read-only iterator over the data sets. */
    public Iterator getDataSetIterator() {
        return Collections.unmodifiableList(b.list).iterator();
    }

    /** Adds a listener. */
    public void addDataSourceListener(DataSourceListener listener) {
        listeners.add(DataSourceListener.class, listener);
    }

    /** Removes a listener. */
    public void removeDataSourceListener(DataSourceListener listener) {
        listeners.remove(DataSourceListener.class, listener);
    }

    /** Sends an event to the listeners. */
    protected void fireDataSourceEvent(DataSourceEvent event) {
        Object[] l = listeners.getListenerList();
        for (int i = l.length - 1; i > 0; i -= 2) {
            ((DataSourceListener) l[i]).dataSourceChanged(event);
        }
    }

    /**
     * The data set list of a data source. It keeps the index property of its
     * data sets up to date and fires the events of its owner.
     */
    final class DataSetList implements Serializable {
        final ArrayList list = new ArrayList();

        /**
         * Inserts a data set at the given position and fires
         * <code>DATASET_ADDED</code>.
         */
        void addDataSet(int idx, IlvDataSet dataSet) {
            list.add(idx, dataSet);
            updateIndices(idx);
            fire(DataSourceEvent.DATASET_ADDED, new IlvDataSet[] {dataSet});
        }

        /**
         * Removes a data set and fires <code>DATASET_REMOVED</code>; a data
         * set not in the list is ignored.
         */
        void removeDataSet(IlvDataSet dataSet) {
            int idx = list.indexOf(dataSet);
            if (idx < 0) {
                return;
            }
            list.remove(idx);
            IlvDataSetProperty.setIndex(dataSet, -1);
            updateIndices(idx);
            fire(DataSourceEvent.DATASET_REMOVED, new IlvDataSet[] {dataSet});
        }

        /** Replaces all data sets and fires <code>CONTENTS_CHANGED</code>. */
        void setDataSets(IlvDataSet[] dataSets) {
            IlvDataSet[] old =
                (IlvDataSet[]) list.toArray(new IlvDataSet[list.size()]);
            for (int i = 0; i < old.length; i++) {
                IlvDataSetProperty.setIndex(old[i], -1);
            }
            list.clear();
            if (dataSets != null) {
                list.addAll(Arrays.asList(dataSets));
            }
            updateIndices(0);
            fire(DataSourceEvent.CONTENTS_CHANGED, old);
        }

        private void fire(int type, IlvDataSet[] sets) {
            fireDataSourceEvent(new DataSourceEvent(
                IlvAbstractDataSource.this, type, sets));
        }

        private void updateIndices(int from) {
            for (int i = from; i < list.size(); i++) {
                IlvDataSetProperty.setIndex((IlvDataSet) list.get(i), i);
            }
        }
    }
}
