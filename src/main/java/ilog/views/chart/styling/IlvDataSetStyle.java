package ilog.views.chart.styling;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSetPoint;
import ilog.views.chart.data.IlvDataSetProperty;
import ilog.views.util.css.IlvCSSModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines the styles for a specific IlvDataSet.
 */
public class IlvDataSetStyle extends IlvDataPointStyle {

    /**
     * CSS model that exposes the data set as a "series" node whose only child is the point
     * currently being styled. Any object other than _dataSet is treated as a point.
     */
    private class CSSmodel implements IlvCSSModel {

        private Object[] points;

        CSSmodel() { }

        void setPoint(IlvDataSetPoint point) {
            // A one-element array makes the single reused point the only child of the series. A
            // null point leaves the series with no children.
            points = point == null ? null : new Object[] {point};
        }

        public String getType(Object o) {
            if (o == _dataSet) {
                return "series";
            }
            else {
                // Every object that is not this style's data set counts as a point, so callers may
                // pass only _dataSet or an IlvDataSetPoint.
                return "point"; 
            }
        }

        public String getCSSclasses(Object o) {
            if (o == _dataSet) {
                return IlvDataSetProperty.getCSSClasses(_dataSet);
            }
            else {
                return null;
            }
        }

        public String getID(Object o) {
            if (o == _dataSet) {
                return getDataSet().getName();
            }
            else {
                return null;
            }
        }

        public Object[] getChildrenAsArray(Object o) {
            return o == _dataSet ? points : null;
        }

        /**
         * Point lookups cast obj to IlvDataSetPoint. Names not listed fall back to the data set's
         * custom properties, so a point sees every series property. Returns null when the property
         * is absent.
         */
        public String getValue(Object obj, String prop) {
            if (obj == _dataSet) {
                // Dataset attribute.
                if ("name".equals(prop)) {
                    return _dataSet.getName();
                }
                else if ("index".equals(prop)) {
                    return String.valueOf(IlvDataSetProperty.getIndex(_dataSet));
                }
                Object res = _dataSet.getProperty(prop);
                return res == null ? null : res.toString();
            }
            else {
                // Point attribute.
                if ("x".equals(prop)) {
                    return String.valueOf(_dataSet.getXData(
                            ((IlvDataSetPoint) obj).getIndex()));
                }
                else if ("y".equals(prop)) {
                    return String.valueOf(_dataSet.getYData(
                            ((IlvDataSetPoint) obj).getIndex()));
                }
                else if ("index".equals(prop)) {
                    return String.valueOf(((IlvDataSetPoint) obj).getIndex());
                }
                else if ("label".equals(prop)) {
                    return _dataSet.getDataLabel(
                            ((IlvDataSetPoint) obj).getIndex());
                }
                else if ("seriesName".equals(prop)) {
                    return _dataSet.getName();
                }
                else if ("seriesIndex".equals(prop)) {
                    return String.valueOf(IlvDataSetProperty.getIndex(_dataSet));
                }

                // Dataset custom properties.
                Object res = _dataSet.getProperty(prop);
                return res == null ? null : res.toString();
            }
        }

        /**
         * Same lookup as getValue, but returns typed values (Double, Integer) instead of strings.
         * Unlike getValue, a point here also answers "name" with the series name.
         */
        public Object getValueAsObject(Object obj, String prop){
            if (obj == _dataSet) {
                // Dataset attribute
                if ("name".equals(prop)) {
                    return _dataSet.getName();
                }
                else if ("index".equals(prop)) {
                    return new Integer(IlvDataSetProperty.getIndex(_dataSet));
                }
                else {
                    // Dataset custom property
                    return _dataSet.getProperty(prop);
                }
            }
            else {
                // Point attribute.
                if ("x".equals(prop)) {
                    return new Double(_dataSet.getXData(
                            ((IlvDataSetPoint) obj).getIndex()));
                }
                else if ("y".equals(prop)) {
                    return new Double(_dataSet.getYData(
                            ((IlvDataSetPoint) obj).getIndex()));
                }
                else if ("index".equals(prop)) {
                    return new Integer(((IlvDataSetPoint) obj).getIndex());
                }
                else if ("label".equals(prop)) {
                    return _dataSet.getDataLabel(
                            ((IlvDataSetPoint) obj).getIndex());
                }
                else if ("name".equals(prop)) {
                    return _dataSet.getName();
                }
                else if ("seriesName".equals(prop)) {
                    return _dataSet.getName();
                }
                else if ("seriesIndex".equals(prop)) {
                    return new Integer(IlvDataSetProperty.getIndex(_dataSet));
                }
                else {
                    // Dataset custom property
                    return _dataSet.getProperty(prop);
                }
            }
        }
    }

    // holds styles of data points
    private Map pointStyles = new HashMap();

    /**
     * The CSS model used for that style.
     */
    private CSSmodel model;

    /**
     * Build a style for the specified data set. 
     * @param ds the data set.
     */
    public IlvDataSetStyle(IlvDataSet ds) {
        super(ds);
        model = new CSSmodel();
    }

    public IlvCSSModel getModel() {
        return model;
    }

    // rendering type for the dataset (multiple values)
    private int renderingType = IlvChartRenderer.POLYLINE;

    /**
     * Gets the rendering types used by the dataset. The value can be a
     * bitwise combination of rendering types. The default is
     * {@link IlvChartRenderer#POLYLINE}.
     * @return the rendering type
     */
    public final int getRenderingType() {
        return renderingType;
    }

    /**
     * Sets the rendering types used by the dataset. The value can be a
     * bitwise combination of rendering types.
     * @param renderingType the rendering type
     */
    public final void setRenderingType(int renderingType) {
        this.renderingType = renderingType;
    }

    // symbol size for this dataset
    private int markerSize = 3;

    /** Gets the size of the markers used for the dataset.
     * The default is 3.
     * @return the symbol size */
    public final int getMarkerSize() {
        return markerSize;
    }

    /** Sets the size of the markers used for this dataset.
     * @param markerSize the symbol size */
    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
    }

    // Data labeling
    private int labeling = IlvChartRenderer.Y_VALUE_LABEL;

    /** Gets the data labeling for the dataset.
     * The default is {@link IlvChartRenderer#Y_VALUE_LABEL}.
     * @return the labeling for the data. */
    public final int getLabeling() {
        return labeling;
    }
    
    /** Sets the data labeling for the dataset.
     * @param labeling the labeling mode */
    public void setLabeling(int labeling) {
        this.labeling = labeling;
    }

    // Data Label Layout
    private int labelLayout = IlvChartRenderer.CENTERED_LABEL_LAYOUT;

    /** Returns the layout mode for the dataset labels.
     * The default is {@link IlvChartRenderer#CENTERED_LABEL_LAYOUT}.
     * @return the layout mode for labels. */
    public final int getLabelLayout() {
        return labelLayout;
    }

    /** Sets the layout mode for the dataset labels.
     * @param labelLayout the layout mode for labels. */
    public void setLabelLayout(int labelLayout) {
        this.labelLayout = labelLayout;
    }

    // visibility in the legend
    private boolean visibleInLegend = true;
    
    /** 
     * Returns <code>true</code> if the data set is shown in the legend. The
     * default value is <code>true</code>. 
     * @return the visibleInLegend attribute 
     */
    public final boolean isVisibleInLegend() {
        return visibleInLegend;
    }

    /** 
     * Enables or disables the visibility of the dataset in the legend. 
     * @param visibleInLegend a value indicating whether the dataset is 
     *        visible in the legend. 
     */
    public void setVisibleInLegend(boolean visibleInLegend) {
        this.visibleInLegend = visibleInLegend;
    }

    /**
     * With a renderer, matching declarations customize both this style and the renderer; without
     * one, they go to this style alone. Each point then gets its own style only when at least one
     * declaration matches it.
     */
    public synchronized void applyStyles(IlvStylingSupport support,
                                         IlvChartRenderer renderer) {
        // apply styles
        String[] clss = IlvDataSetProperty.getPseudoClasses(_dataSet);
        if (renderer != null) {
            support.customizeBeans(model, _dataSet, _dataSet,
                                   new Object[]
                                   {this, renderer}, clss);
        }
        else {
            support.createBeanAndApplyDeclarations(model, _dataSet, _dataSet,
                                                   this, clss);
        }

        // Runs after the CSS customization, so label values set by style sheets reach the
        // renderer.
        if (renderer != null) {
            renderer.setDataLabelLayout(getLabelLayout());
            renderer.setDataLabelling(getLabeling());
        }

        int n = _dataSet.getDataCount();
        // One point object is reused for every index. Only its index moves, so the child array
        // held by the model stays valid throughout the loop.
        IlvDataSetPoint point = new IlvDataSetPoint(_dataSet, 0);
        model.setPoint(point);
        // The map may be null after a full-range applyStyles(int, int, ...). It is cleared so
        // styles from an earlier pass do not survive.
        if (pointStyles != null) {
            pointStyles.clear();
        }
        for (int i = 0; i < n; i++) {
            // apply styles if necessary
            point.index = i;
            support.clear();

            // The support is cleared for every index before it is queried.
            if (support.getDeclarations(model, _dataSet, point, null).
                size() != 0) {
                IlvDataPointStyle dps = new IlvDataPointStyle(_dataSet);
                // create a bean
                support.createBeanAndApplyDeclarations(model, _dataSet, point, dps,
                                                       null);
                if (pointStyles == null) {
                    pointStyles = new HashMap();
                }
                // Keys are boxed point indices; getPointStyle looks them up with the same Integer
                // key.
                pointStyles.put(new Integer(i), dps);
            }
        }
        // Detaches the point so later queries on the series see no children.
        model.setPoint(null);
    }

    // holds styles for each point
    public final Map getPointStyles() {
        return pointStyles;
    }

    /**
     * Returns the style held for the specified point if any.
     * @param i the point index
     * @return the IlvDataPointStyle instance if any.
     */
    public final IlvDataPointStyle getPointStyle(int i) {
        // Null when no style matched point i or when the map has been dropped.
        return pointStyles == null ? null : (IlvDataPointStyle) pointStyles.get(
            new Integer(i));
    }

    /**
     * Apply styles to the dataset points.
     * @param ds the dataset
     * @param p0 the first point index
     * @param p1 the last point index
     * @param support the styling support.
     */
    public static void applyStyles(IlvDataSet ds,
                                   int p0, int p1,
                                   IlvStylingSupport support) {
        IlvDataSetStyle dss = support.getDataSetStyle(ds);
        if (dss != null) {
            // Does nothing when no style was registered for ds.
            dss.applyStyles(p0, p1, support);
        }
    }

    /**
     * Apply styles to the dataset points.
     * @param p0 the first point index
     * @param p1 the last point index
     * @param support the styling support.
     */
    public synchronized void applyStyles(int p0, int p1, 
                                         IlvStylingSupport support) {
        // the whole range is restyled: drop all point styles
        if (p0 == 0 && p1 == _dataSet.getDataCount() - 1) {
            // A range covering every point discards all point styles first. For example, with 10
            // points, applyStyles(0, 9, s) starts from an empty state. For a partial range,
            // indices outside p0..p1 keep their styles.
            pointStyles = null;
        }
        IlvDataSetPoint point = new IlvDataSetPoint(_dataSet, p0);
        model.setPoint(point);
        // p1 is inclusive. Matching points get a new style and non-matching points lose theirs.
        for (int i = p0; i <= p1; i++) {
            // apply styles if necessary
            point.index = i;
            support.clear();
            if (support.getDeclarations(model, _dataSet, point,
                                                   null).size() == 0) {
                if (pointStyles != null) {
                    pointStyles.remove(new Integer(i));
                }
            }
            else {
                IlvDataPointStyle dps = new IlvDataPointStyle(_dataSet);
                // create a bean
                support.createBeanAndApplyDeclarations(model, _dataSet, point, 
                                                       dps, null);
                if (pointStyles == null) {
                    pointStyles = new HashMap();
                }
                pointStyles.put(new Integer(i), dps);
            }
        }
        model.setPoint(null);
    }

    /**
     * Returns an indication whether this dataset style defines styles
     * for specific data points.
     * @return true if any data point has a style.
     */
    public final boolean holdsAnnotation() {
        // regarding the dataset itself
        if (getAnnotation() != null) {
            // A style on the data set itself counts even when no point has a style.
            return true;
        }
        // regarding data points
        return pointStyles!=null && pointStyles.size() > 0;
    }

    /**
     * Creates an instance of <code>IlvDataSetStyle</code> and applies
     * all the possible styles and registers the
     * created IlvDataSetStyle into the specified <code>IlvStylingSupport</code>.
     * @param ds the dataset.
     * @param renderer the dataset renderer for that dataset if any.
     * @param sup the styling support
     * @return the IlvDataSetStyle instance.
     */
    public static IlvDataSetStyle applyStyles(IlvDataSet ds,
                                              IlvChartRenderer renderer,
                                              IlvStylingSupport sup) {
        // Styles are fully applied before the style is registered on the support.
        IlvDataSetStyle dss = new IlvDataSetStyle(ds);
        dss.applyStyles(sup, renderer);
        // Replaces any style previously stored for ds.
        sup.setDataSetStyle(ds, dss);
        return dss;
    }

    /**
     * Set the style for the specified dataset in the specified chart.
     * @param chart the chart
     * @param ds the data set
     * @param style the IlvDataSetStyle.
     */
    public static void set(IlvChart chart,
                           IlvDataSet ds,
                           IlvDataSetStyle style) {
        IlvStylingSupport support = IlvStylingSupport.get(chart);
        if (support != null) {
            // Does nothing when the chart has no styling support; a null style removes the entry.
            support.setDataSetStyle(ds, style);
        }
    }

    /**
     * Get the dataset style associated with the specified dataset.
     * @param ch the chart
     * @param ds the dataset
     * @return the IlvDataSetStyle instance associated with this dataset.
     */
    public static IlvDataSetStyle get(IlvChart ch, IlvDataSet ds) {
        IlvStylingSupport support = IlvStylingSupport.get(ch);
        return support == null ? null : support.getDataSetStyle(ds);
    }
}
