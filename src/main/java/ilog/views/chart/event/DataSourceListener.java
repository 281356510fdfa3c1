package ilog.views.chart.event;

import java.util.EventListener;

/** The listener interface for changes of the data set list of a data source. */
public interface DataSourceListener extends EventListener {

    /**
     * Called when data sets have been added to, removed from or replaced in a
     * data source.
     */
    void dataSourceChanged(DataSourceEvent event);
}
