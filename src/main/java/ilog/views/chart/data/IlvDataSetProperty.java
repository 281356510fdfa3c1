package ilog.views.chart.data;

/** Static helpers reading and writing the standard properties of data sets. */
public final class IlvDataSetProperty {

    private static final String X_TIME_SERIES = "_Ilv_XTIMESERIES_PROP";
    private static final String Y_TIME_SERIES = "_Ilv_YTIMESERIES_PROP";
    private static final String CSS_CLASSES = "_Ilv_CSSCLASSES_PROP";
    private static final String PSEUDO_CLASSES = "_Ilv_PSEUDOCLASSES_PROP";
    private static final String INDEX = "_Ilv_INDEX_PROP";

    private IlvDataSetProperty() {
    }

    /** Marks whether the x values of a data set are times in milliseconds. */
    public static void setXTimeSeries(IlvDataSet dataSet, boolean timeSeries) {
        dataSet.putProperty(X_TIME_SERIES, timeSeries ? Boolean.TRUE : null, true);
    }

    /** Returns whether the x values of a data set are times. */
    public static boolean isXTimeSeries(IlvDataSet dataSet) {
        return Boolean.TRUE.equals(dataSet.getProperty(X_TIME_SERIES));
    }

    /** Marks whether the y values of a data set are times in milliseconds. */
    public static void setYTimeSeries(IlvDataSet dataSet, boolean timeSeries) {
        dataSet.putProperty(Y_TIME_SERIES, timeSeries ? Boolean.TRUE : null, true);
    }

    /** Returns whether the y values of a data set are times. */
    public static boolean isYTimeSeries(IlvDataSet dataSet) {
        return Boolean.TRUE.equals(dataSet.getProperty(Y_TIME_SERIES));
    }

    /** Returns the CSS classes of a data set (space separated), or null. */
    public static String getCSSClasses(IlvDataSet dataSet) {
        return (String) dataSet.getProperty(CSS_CLASSES);
    }

    /** Sets the CSS classes of a data set (space separated). */
    public static void setCSSClasses(IlvDataSet dataSet, String classes) {
        dataSet.putProperty(CSS_CLASSES, classes, true);
    }

    /** Returns the CSS pseudo classes of a data set, or <code>null</code>. */
    public static String[] getPseudoClasses(IlvDataSet dataSet) {
        return (String[]) dataSet.getProperty(PSEUDO_CLASSES);
    }

    /** Sets the CSS pseudo classes of a data set. */
    public static void setPseudoClasses(IlvDataSet dataSet, String[] classes) {
        dataSet.putProperty(PSEUDO_CLASSES, classes, true);
    }

    /** Returns the position of a data set in its data source, -1 if none. */
    public static int getIndex(IlvDataSet dataSet) {
        Object idx = dataSet.getProperty(INDEX);
        return idx == null ? -1 : ((Integer) idx).intValue();
    }

    static void setIndex(IlvDataSet dataSet, int index) {
        dataSet.putProperty(INDEX, index < 0 ? null : new Integer(index), false);
    }
}
