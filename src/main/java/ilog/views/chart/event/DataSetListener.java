package ilog.views.chart.event;

import java.util.EventListener;

/** The listener interface for changes of a data set. */
public interface DataSetListener extends EventListener {

    /** Called when the data of a data set has changed. */
    void dataSetContentsChanged(DataSetContentsEvent event);

    /** Called when a property of a data set has changed. */
    void dataSetPropertyChanged(DataSetPropertyEvent event);
}
