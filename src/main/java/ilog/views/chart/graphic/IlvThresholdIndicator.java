package ilog.views.chart.graphic;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.interactor.IlvChartDataIndicatorInteractor;
import ilog.views.chart.util.IlvGraphicUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;

/**
 * An indicator having one, two or four line thresholds. The thresholds can be
 * used dynamically styling properties of a dataset.
 */
public class IlvThresholdIndicator extends IlvDataIndicator {

    /**
     * Writes the value to the dataset property and reports whether it differed from the previous
     * one. The shown callers ignore the result.
     */
    private static final PropertyItem valueUpdater = new PropertyItem() {

        public boolean updateProperty(IlvDataSet dataset, String name,
                                      Object value, boolean update) {
            Object o = dataset.getProperty(name);
            dataset.putProperty(name, value, update);
            return ((o == null && value != null) || !o.equals(value));
        }
    };

    /**
     * Clears a threshold property by storing null, and reports whether a value had been set.
     */
    private static final PropertyItem clearUpdater = new PropertyItem() {

        public boolean updateProperty(IlvDataSet dataset, String name,
                                      Object value, boolean update) {
            Object o = dataset.getProperty(name);
            dataset.putProperty(name, null, update);
            return (o != null);
        }
    };

    private ThresholdItem threshold; // The line thresholds
    /**
     * This map is static and shared by every indicator, keyed by chart. An entry, and the chart it
     * refers to, stays until the last interactive user detaches from that chart.
     */
    private static Map interactorRefs = new HashMap(); // Interactor references
    private IlvChartDataIndicatorInteractor interactor = new IlvChartDataIndicatorInteractor(); // The interactor
    private boolean annotationVisible = true; // Annotation visibility
    private boolean interactive = false; // Indicator interactive status
    private String[] series;

    /**
     * Creates a threshold indicator with one line threshold.
     * 
     * @param axisIndex
     *            the index of the Y axis to which the indicator applies, or
     *            -1 for the X axis.
     * @param value
     *            the data value at which the indicator is bound to the scale.
     * @param name
     *            the name of the indicator.
     * @param properties
     *            the name of the CSS Properties that can be used as a line
     *            threshold. There must be exactly one property
     * 
     */
    public IlvThresholdIndicator(int axisIndex,
                                 double value,
                                 String name,
                                 String[] properties) {
        super(axisIndex, value, name);
        // Exactly one property name is required, and a null array is rejected. The threshold is
        // built after the super call so that getValue() returns the value passed in.
        if (properties == null || properties.length != 1) {
            throw new IllegalArgumentException("Incorrect properties parameter. " +
                                               "A Value threshold " +
                                               "indicator requires one threshold.");
        }
        threshold = new ValueItem(properties[0]);
    }

    /**
     * Creates a threshold indicator with two line thresholds.
     * 
     * @param axisIndex
     *            the index of the Y axis to which the indicator applies, or
     *            -1 for the X axis.
     * @param range
     *            the data values at which the indicator is bound to the scale.
     * @param name
     *            the name of the indicator.
     * @param properties
     *            the name of the CSS Properties that can be used as a line
     *            threshold. There must be exactly two properties
     */
    public IlvThresholdIndicator(int axisIndex,
                                 IlvDataInterval range,
                                 String name,
                                 String[] properties) {
        super(axisIndex, range, name);
        // Exactly two names are required. The first is for the range min, the second for the max.
        if (properties == null || properties.length != 2) {
            throw new IllegalArgumentException("Incorrect properties parameter. " +
                                               "A Range threshold " +
                                               "indicator requires two thresholds.");
        }
        threshold = new RangeItem(properties[0], properties[1]);
    }

    /**
     * Creates a threshold indicator with four line thresholds.
     * 
     * @param axisIndex
     *            the index of the Y axis to which the indicator applies, or
     *            -1 for the X axis.
     * @param window
     *            the data values at which the indicator is bound to the two
     *            axes.
     * @param name
     *            the name of the indicator.
     * @param properties
     *            the name of the CSS Properties that can be used as a line
     *            threshold. There must be exactly four properties
     */
    public IlvThresholdIndicator(int axisIndex,
                                 IlvDataWindow window,
                                 String name,
                                 String[] properties) {
        super(axisIndex, window, name);
        // Exactly four names are required, in the order min X, max X, min Y, max Y.
        if (properties == null || properties.length != 4) {
            throw new IllegalArgumentException("Incorrect properties parameter. " +
                                               "A Window threshold " +
                                               "indicator requires four thresholds.");
        }
        threshold = new WindowItem(properties[0],
                                   properties[1],
                                   properties[2],
                                   properties[3]);
    }

    /**
     * Returns the CSS property names. These names can be used to dynamically
     * style a dataset.
     * 
     * @return the CSS property names.
     */
    public final String[] getProperties() {
        // A fresh array from the threshold item, in the same order as the constructor's
        // properties.
        return threshold.getCSSAttributes();
    }

    /**
     * Configures to display or not the indicator annotations.
     * 
     * @param visible
     *            true to display annotations, false to hide them. By default,
     *            the annotations are visible.
     * @see #setInteractive
     * @see #isAnnotationVisible
     */
    public void setAnnotationVisible(boolean visible) {
        // Only acts on a change. While detached, the flag is just stored and chartConnected
        // applies it.
        if (annotationVisible != visible) {
            annotationVisible = visible;
            if (getChart() != null) {
                updateAnnotations(getChart(), annotationVisible);
            }
        }
    }

    /**
     * Returns true if the annotations are visible, false otherwise. By default,
     * this property is true.
     * 
     * @see #setAnnotationVisible
     * @see #setInteractive
     * @see #isInteractive
     */
    public final boolean isAnnotationVisible() {
        return annotationVisible;
    }

    /**
     * Configures to add or not the interactor that monitors the indicator
     * annotations. The interactor is shared by all the interactive threshold
     * indicators of a chart.
     * 
     * @param interactive
     *            true to make indicators interactive, false otherwise. By
     *            default, any threshold indicator is non-interactive.
     * @see #setAnnotationVisible
     * @see #isInteractive
     */
    public void setInteractive(boolean interactive) {
        // Only acts on a change, so each indicator adds at most one user to the shared count.
        // While detached, the flag is just stored.
        if (this.interactive != interactive) {
            this.interactive = interactive;
            if (getChart() != null) {
                setInteractorAttached(getChart(), interactive);
            }
        }
    }

    /**
     * Returns true if the auto interaction is enabled, false otherwise. By
     * default, the feature is disabled.
     * 
     * @see #setInteractive
     * @see #isAnnotationVisible
     * @see #setAnnotationVisible
     */
    public final boolean isInteractive() {
        return interactive;
    }

    // Returns the data indicator interactor of the chart
    // that handle this indicator
    IlvChartDataIndicatorInteractor findInteractor() {
        // Returns null unless the indicator is interactive, connected and registered in the shared
        // map.
        if (interactive && getChart() != null) {
            Ref ref = (Ref) interactorRefs.get(getChart());
            return (ref != null) ? (IlvChartDataIndicatorInteractor) ref.interactor
                                : null;
        }
        return null;
    }

    /**
     * Sets the data value.
     * 
     * @param value
     *            the new data value of the indicator.
     */
    public void setValue(double value) {
        // The super call must come first so that refresh reads the new value.
        super.setValue(value);
        refresh();
    }

    /**
     * Sets the data range.
     * 
     * @param range
     *            the new data range of the indicator.
     */
    public void setRange(IlvDataInterval range) {
        super.setRange(range);
        refresh();
    }

    /**
     * Sets the data window.
     * 
     * @param xMin
     *            the minimum X value
     * @param xMax
     *            the maximum X value
     * @param yMin
     *            the minimum Y value
     * @param yMax
     *            the maximum Y value
     */
    public void setDataWindow(double xMin, double xMax, double yMin, double yMax) {
        super.setDataWindow(xMin, xMax, yMin, yMax);
        refresh();
    }

    /**
     * Moves the annotations to the current data, then writes the values into the matched datasets.
     * While detached this does nothing, because chartConnected applies the values later.
     */
    private void refresh() {
        if (getChart() != null) {
            threshold.updateValue();
            updateNamedSeries(getChart(), valueUpdater);
        }
    }

    /**
     * The super call comes first so that getChart() already returns newChart.
     * WindowItem.updateAnnotation depends on this, because it reads the scales from getChart()
     * rather than from its argument. The old chart is fully released first: its annotations, its
     * dataset properties and its interactor share. Then the new chart gets the current annotation
     * visibility, the property values and, if interactive, a share of the interactor.
     */
    protected void chartConnected(IlvChart oldChart, IlvChart newChart) {
        super.chartConnected(oldChart, newChart);
        if (oldChart != null) {
            updateAnnotations(oldChart, false);
            updateNamedSeries(oldChart, clearUpdater);
            if (interactive) {
                setInteractorAttached(oldChart, false);
            }
        }
        if (newChart != null) {
            updateAnnotations(newChart, annotationVisible);
            updateNamedSeries(newChart, valueUpdater);
            if (interactive) {
                setInteractorAttached(newChart, true);
            }
        }
    }

    private void updateAnnotations(IlvChart chart, boolean add) {
        int index = getAxisIndex();
        // Axis index -1 selects the X scale, and any other index selects that Y scale.
        IlvScale sc = (index == -1) ? chart.getXScale()
                                    : chart.getYScale(index);
        threshold.updateAnnotation(sc, add);
    }

    /**
     * Sets the name of the series to which the threshold properties will be
     * applied.
     * 
     * @param series
     *            the names of the series.
     */
    public void setSeries(String[] series) {
        // The properties are cleared from the datasets named by the old series before the array is
        // replaced, so those datasets keep no stale threshold values. The new series then receive
        // the current values. When no chart is connected, only the array is stored, and it is
        // applied on connect.
        if (getChart() != null) {
            updateNamedSeries(getChart(), clearUpdater);
        }
        this.series = series;
        if (getChart() != null) {
            updateNamedSeries(getChart(), valueUpdater);
        }
    }

    /**
     * Returns the name of the series to which the threshold properties will be
     * applied.
     * 
     * @return the names of the series.
     */
    public String[] getSeries() {
        return series;
    }

    /**
     * A null series array means no dataset is touched. Every dataset whose name equals any entry
     * is collected, so a name listed twice collects that dataset twice. A dataset with a null name
     * never matches. The entries themselves must not be null.
     */
    private void updateNamedSeries(IlvChart chart, PropertyItem updater) {
        if (series == null) {
            return;
        }
        ArrayList datasets = new ArrayList(series.length);

        for (Iterator iterator = chart.getDataSetIterator(); iterator.hasNext();) {
            IlvDataSet dataset = (IlvDataSet) iterator.next();
            for (int i = 0; i < series.length; ++i) {
                if (series[i].equals(dataset.getName())) {
                    datasets.add(dataset);
                }
            }
        }
        threshold.updateSeries(datasets, updater);
    }

    private void styleAnnotations(IlvScaleAnnotation[] annotations) {
        for (int i = 0; i < annotations.length; i++) {
            IlvLabelRenderer rend = annotations[i].getLabelRenderer();
            rend.setBackground(Color.white);
            rend.setBorder(BorderFactory.createLineBorder(Color.blue));
        }
    }

    /**
     * Keeps one shared interactor per chart, counted by users. The first attach creates the
     * interactor and adds it to the chart; each later attach only raises the count. A detach
     * lowers the count, and at zero the interactor is removed from the chart and the map entry is
     * dropped. For example, two interactive indicators on one chart give users == 2, and the
     * interactor stays until both detach. A detach for a chart with no entry does nothing.
     */
    private static void setInteractorAttached(IlvChart chart, boolean attach) {

        Ref ref = (Ref) interactorRefs.get(chart);
        if (attach) {
            if (ref != null) {
                ref.users += 1;
            } else {
                ref = new Ref();
                ref.users = 1;
                ref.interactor = new ThresholdInteractor();
                interactorRefs.put(chart, ref);
                chart.addInteractor(ref.interactor);
            }
        } else {
            if (ref != null) {
                ref.users -= 1;
                if (ref.users == 0) {
                    chart.removeInteractor(ref.interactor);
                    interactorRefs.remove(chart);
                }
            }
        }
    }

    /**
     * The reference count and the interactor for one chart.
     */
    private static class Ref {

        int users;
        IlvChartInteractor interactor;
    }

    private static final class ThresholdInteractor
                                                  extends
                                                  IlvChartDataIndicatorInteractor {

        /**
         * Gives this shared interactor priority 1 among the chart's interactors.
         */
        public int getPriority() {
            return 1;
        }
    }

    private static interface PropertyItem {

        public boolean updateProperty(IlvDataSet dataset, String property,
                                      Object value, boolean update);

    }

    private final class ValueItem extends ThresholdItem {

        private IlvScaleAnnotation annotation;
        private String property;

        public ValueItem(String cssAttribute) {
            // The annotation starts at the indicator value, and its label style is set once here.
            annotation = new IlvScaleAnnotation(IlvThresholdIndicator.this.getValue());
            property = cssAttribute;
            applyAnnotationStyle(IlvThresholdIndicator.this,
                                 new IlvScaleAnnotation[] { annotation });
        }

        public void updateAnnotation(IlvScale scale, boolean add) {
            if (add) {
                scale.addAnnotation(annotation);
            } else {
                // The annotation is removed from the given scale only when it is attached to a
                // scale.
                if (annotation.getScale() != null) {
                    scale.removeAnnotation(annotation);
                }
            }
        }

        public void updateSeries(List list, PropertyItem updater) {
            int size = list.size();
            for (int i = 0; i < size; ++i) {
                updater.updateProperty((IlvDataSet) list.get(i),
                                       property,
                                       new Double(IlvThresholdIndicator.this.getValue()),
                                       true);
            }
        }

        /**
         * Hit test against the annotation's current bounds.
         */
        public boolean contains(int x, int y) {
            Rectangle2D bounds = annotation.getBounds(null);
            return bounds.contains(x, y);
        }

        public void updateValue() {
            annotation.setValue(IlvThresholdIndicator.this.getValue());
        }

        public Rectangle2D getBounds() {
            return annotation.getBounds(null);
        }

        public String[] getCSSAttributes() {
            return new String[] { property };
        }
    }

    private final class RangeItem extends ThresholdItem {

        private IlvScaleAnnotation minAnnotation, maxAnnotation;
        private String minProperty, maxProperty;

        /**
         * The X axis (index -1) takes its two thresholds from the window's xRange, and any Y axis
         * takes them from the window's yRange.
         */
        public RangeItem(String minCSSAttribute, String maxCSSAttribute) {
            // use the data window range of the indicator's axis
            IlvDataInterval range;
            if (IlvThresholdIndicator.this.getAxisIndex() == -1) {
                range = IlvThresholdIndicator.this.getDataWindow().xRange;
            } else {
                range = IlvThresholdIndicator.this.getDataWindow().yRange;
            }
            minAnnotation = new IlvScaleAnnotation(range.min);
            maxAnnotation = new IlvScaleAnnotation(range.max);
            minProperty = minCSSAttribute;
            maxProperty = maxCSSAttribute;
            applyAnnotationStyle(IlvThresholdIndicator.this,
                                 new IlvScaleAnnotation[] { minAnnotation,
                                     maxAnnotation });
        }

        public void updateAnnotation(IlvScale scale, boolean add) {
            if (add) {
                scale.addAnnotation(minAnnotation);
                scale.addAnnotation(maxAnnotation);
            } else {
                if (minAnnotation.getScale() != null) {
                    scale.removeAnnotation(minAnnotation);
                }
                if (maxAnnotation.getScale() != null) {
                    scale.removeAnnotation(maxAnnotation);
                }
            }
        }

        /**
         * Writes the min and max of the indicator axis range under the two property names, for
         * every dataset.
         */
        public void updateSeries(List list, PropertyItem updater) {
            int size = list.size();
            IlvDataInterval range;
            if (IlvThresholdIndicator.this.getAxisIndex() == -1) {
                range = IlvThresholdIndicator.this.getDataWindow().xRange;
            } else {
                range = IlvThresholdIndicator.this.getDataWindow().yRange;
            }
            for (int i = 0; i < size; ++i) {
                updater.updateProperty((IlvDataSet) list.get(i),
                                       minProperty,
                                       new Double(range.min),
                                       true);
                updater.updateProperty((IlvDataSet) list.get(i),
                                       maxProperty,
                                       new Double(range.max),
                                       true);
            }
        }

        /**
         * True when the point lies in either the min or the max annotation.
         */
        public boolean contains(int x, int y) {
            Rectangle2D min = minAnnotation.getBounds(null);
            Rectangle2D max = maxAnnotation.getBounds(null);

            return (min.contains(x, y) || max.contains(x, y));
        }

        public void updateValue() {
            IlvDataInterval range;
            if (IlvThresholdIndicator.this.getAxisIndex() == -1) {
                range = IlvThresholdIndicator.this.getDataWindow().xRange;
            } else {
                range = IlvThresholdIndicator.this.getDataWindow().yRange;
            }
            minAnnotation.setValue(range.min);
            maxAnnotation.setValue(range.max);
        }

        public Rectangle2D getBounds() {
            Rectangle2D min = minAnnotation.getBounds(null);
            Rectangle2D max = maxAnnotation.getBounds(null);

            // Union of the min and max annotation bounds.
            return IlvGraphicUtil.addToRect(min, max);
        }

        public String[] getCSSAttributes() {
            return new String[] { minProperty, maxProperty };
        }
    }

    private final class WindowItem extends ThresholdItem {

        private IlvScaleAnnotation minXAnnotation, maxXAnnotation,
                minYAnnotation, maxYAnnotation;
        private String minXProperty, maxXProperty, minYProperty, maxYProperty;

        public WindowItem(String minXCSSAttribute, String maxXCSSAttribute,
                          String minYCSSAttribute, String maxYCSSAttribute) {
            IlvDataWindow dw = IlvThresholdIndicator.this.getDataWindow();
            minXAnnotation = new IlvScaleAnnotation(dw.xRange.min);
            maxXAnnotation = new IlvScaleAnnotation(dw.xRange.max);
            minYAnnotation = new IlvScaleAnnotation(dw.yRange.min);
            maxYAnnotation = new IlvScaleAnnotation(dw.yRange.max);
            minXProperty = minXCSSAttribute;
            maxXProperty = maxXCSSAttribute;
            minYProperty = minYCSSAttribute;
            maxYProperty = maxYCSSAttribute;
            applyAnnotationStyle(IlvThresholdIndicator.this,
                                 new IlvScaleAnnotation[] { minXAnnotation,
                                     maxXAnnotation, minYAnnotation,
                                     maxYAnnotation });
        }

        /**
         * The scale argument is ignored here. The X annotations always go on the chart's X scale,
         * and the Y annotations go on the Y scale of the indicator's axis index, so a chart must
         * be connected. Removal goes through each annotation's own scale, which still works after
         * the chart has changed. Annotations not on any scale are skipped.
         */
        public void updateAnnotation(IlvScale scale, boolean add) {
            if (add) {
                IlvThresholdIndicator.this.getChart().getXScale().addAnnotation(minXAnnotation);
                IlvThresholdIndicator.this.getChart().getXScale().addAnnotation(maxXAnnotation);
                IlvThresholdIndicator.this.getChart()
                        .getYScale(IlvThresholdIndicator.this.getAxisIndex())
                        .addAnnotation(minYAnnotation);
                IlvThresholdIndicator.this.getChart()
                        .getYScale(IlvThresholdIndicator.this.getAxisIndex())
                        .addAnnotation(maxYAnnotation);
            } else {
                if (minXAnnotation.getScale() != null) {
                    minXAnnotation.getScale().removeAnnotation(minXAnnotation);
                }
                if (maxXAnnotation.getScale() != null) {
                    maxXAnnotation.getScale().removeAnnotation(maxXAnnotation);
                }
                if (minYAnnotation.getScale() != null) {
                    minYAnnotation.getScale().removeAnnotation(minYAnnotation);
                }
                if (maxYAnnotation.getScale() != null) {
                    maxYAnnotation.getScale().removeAnnotation(maxYAnnotation);
                }
            }
        }

        /**
         * Writes all four window bounds to every dataset, X range first and then Y range.
         */
        public void updateSeries(List list, PropertyItem updater) {
            int size = list.size();
            IlvDataWindow dw = IlvThresholdIndicator.this.getDataWindow();
            for (int i = 0; i < size; ++i) {
                updater.updateProperty((IlvDataSet) list.get(i),
                                       minXProperty,
                                       new Double(dw.xRange.min),
                                       true);
                updater.updateProperty((IlvDataSet) list.get(i),
                                       maxXProperty,
                                       new Double(dw.xRange.max),
                                       true);
                updater.updateProperty((IlvDataSet) list.get(i),
                                       minYProperty,
                                       new Double(dw.yRange.min),
                                       true);
                updater.updateProperty((IlvDataSet) list.get(i),
                                       maxYProperty,
                                       new Double(dw.yRange.max),
                                       true);
            }
        }

        public boolean contains(int x, int y) {
            Rectangle2D minX = minXAnnotation.getBounds(null);
            Rectangle2D maxX = maxXAnnotation.getBounds(null);
            Rectangle2D minY = minYAnnotation.getBounds(null);
            Rectangle2D maxY = maxYAnnotation.getBounds(null);

            return (minX.contains(x, y) || maxX.contains(x, y) ||
                    minY.contains(x, y) || maxY.contains(x, y));
        }

        public void updateValue() {
            IlvDataWindow dw = IlvThresholdIndicator.this.getDataWindow();
            minXAnnotation.setValue(dw.xRange.min);
            maxXAnnotation.setValue(dw.xRange.max);
            minYAnnotation.setValue(dw.yRange.min);
            maxYAnnotation.setValue(dw.yRange.max);
        }

        public Rectangle2D getBounds() {
            Rectangle2D minX = minXAnnotation.getBounds(null);
            Rectangle2D maxX = maxXAnnotation.getBounds(null);
            Rectangle2D minY = minYAnnotation.getBounds(null);
            Rectangle2D maxY = maxYAnnotation.getBounds(null);

            // Union of all four annotation bounds.
            return IlvGraphicUtil.addToRect(IlvGraphicUtil.addToRect(minX, maxX),
                                            IlvGraphicUtil.addToRect(minY, maxY));
        }

        public String[] getCSSAttributes() {
            return new String[] { minXProperty, maxXProperty, minYProperty,
                    maxYProperty };
        }
    }

    private static void checkCSSAttribute(String property) {
        if (property == null || property.length() == 0) {
            throw new IllegalArgumentException("The CSSAttribute cannot be null "
                                               + "nor empty.");
        }
    }

    /**
     * One implementation per constructor kind: ValueItem for one value, RangeItem for two and
     * WindowItem for four. Each owns its annotations and property names.
     */
    private abstract class ThresholdItem {

        private ThresholdItem() {
            savedDynamicStyling = false;
        }

        public abstract void updateAnnotation(IlvScale scale, boolean add);

        public abstract void updateSeries(List list, PropertyItem updater);

        public abstract boolean contains(int x, int y);

        public abstract void updateValue();

        public abstract Rectangle2D getBounds();

        public abstract String[] getCSSAttributes();

        /**
         * Saves the chart's dynamic styling flag and turns dynamic styling off. endBatch restores
         * the saved flag. Both do nothing without a chart.
         */
        protected final void startBatch() {
            if (IlvThresholdIndicator.this.getChart() != null) {
                savedDynamicStyling = IlvThresholdIndicator.this.getChart()
                        .isDynamicStyling();
                IlvThresholdIndicator.this.getChart().setDynamicStyling(false);
            }
        }

        protected final void endBatch(boolean add) {
            if (IlvThresholdIndicator.this.getChart() != null) {
                IlvThresholdIndicator.this.getChart()
                        .setDynamicStyling(savedDynamicStyling);
            }
        }

        private boolean savedDynamicStyling;
    }

    private static interface InteractionHandler {

        public Cursor getCursor();

        public void mouseDragged(MouseEvent event);

    }

    /**
     * Gives every given annotation label a white background and a blue line border.
     */
    static void applyAnnotationStyle(IlvThresholdIndicator indicator,
                                     IlvScaleAnnotation[] annotations) {
        indicator.styleAnnotations(annotations);
    }
}
