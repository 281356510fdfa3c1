package ilog.views.chart.styling;

import ilog.views.chart.IlvChart;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.util.css.IlvCSSModel;
import ilog.views.util.css.model.IlvBeanStateCache;
import ilog.views.util.css.model.IlvBeansInterpretation;
import ilog.views.util.styling.IlvStylingException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

/**
 * This class provides a support for handling CSS-based styling. 
 * A {@link IlvStylingSupport} registers itself on the
 * {@link ilog.views.chart.IlvChart} it is created for.
 * It also provides several utility functions to identify and set CSS styles on
 * IlvChart and IlvDataSet.
 */
public class IlvStylingSupport 
    extends IlvBeansInterpretation 
    implements Serializable  {

    // the styling support factory
    static private Factory factory = null;
    
    /**
     * The styling support factory for supporting the styling.
     * An application may provide a styling support factory for a
     * specific IlvChart instance.
     */
    public static abstract class Factory {
        /**
         * The factory is stored as a client property of the chart under this key.
         */
        private final static String FACTORY_KEY = "_IlvStylingFactory_";

        /**
         * Creates a styling support.
         * @param chart the chart instance
         * @return a styling support.
         */
        public abstract IlvStylingSupport createStylingSupport(IlvChart chart);

        /**
         * Sets a styling support factory for the specified chart instance.
         * @param factory the styling support factory
         * @param chart the chart
         */
        public static void set(Factory factory, IlvChart chart) {
            chart.putClientProperty(FACTORY_KEY, factory);
        }

        /**
         * Gets the styling support factory for the specified chart.
         * @param chart the chart instance
         * @return the styling support factory if any.
         */
        public static Factory get(IlvChart chart) {
            return (Factory) chart.getClientProperty(FACTORY_KEY);
        }
    }

    /**
     * The key under which each support registers itself on its chart; get(JComponent) reads it
     * back. A newer support replaces the older one.
     */
    private static final String STYLING_KEY = "_IlvStyling_";
    
    /**
     * Transient state is rebuilt by initialize(), both in the constructor and after
     * deserialization.
     */
    private transient Map dataSetStyles;

    private transient IlvBeanStateCache beanStateCache;

    private IlvChart chart;

    public IlvStylingSupport(IlvChart chart) {
        if (chart==null) 
            throw new IllegalArgumentException("Null chart");
        this.chart = chart;
        // make sure there are no styles already installed
        try {
            // Clears style sheets before registering. A failure is ignored so that construction
            // still completes.
            setStyleSheets(null);
        }
        catch (IlvStylingException ex) {
            // ignored
        }
        chart.putClientProperty(STYLING_KEY, this);
        // finish initialization
        initialize();
    }

    /**
     * The chart bean.
     * @return the chart bean.
     */
    public final IlvChart getChart() { 
        return chart;
    }
    
    /**
     * Returns the chart bean.
     */
    public JComponent getChartBean() {
        return getChart();
    }

    /**
     * Customize beans inside the chart that is currently managed
     * by this styling support; beans that does not match CSS selectors
     * are not customizable.
     * @param model the CSS model
     * @param bean the bean
     * @param pseudoClasses the pseudo classes for that bean as a list of strings.
     */
    public void customizeBeans(IlvCSSModel model,
        Object bean, 
        Object root,
        Object[] beans,
        String[] pseudoClasses) {

        // Returns silently when there is no CSS engine or no target bean.
        if (getCSSengine() == null || beans == null || beans.length == 0) {
            return; // nothing was defined
        }
        
        Map m = getDeclarations(model,
            bean,
            root,
            pseudoClasses);
        
        if (m.size() == 0)
            return; // nothing to customize
        
        int length = beans.length;
        // Each bean receives only the declarations whose names match its own properties. A
        // declaration such as labeling therefore reaches every bean that has that property.
        HashMap[] props = new HashMap[length];        

        for (int i = 0; i < length; i++) {
            props[i] = selectProperties(m, beans[i]);
        }

        for (int i = 0; i < length; i++) {
            // customize beans if needed. 
            HashMap p = props[i];
            // Beans with no matching property are left untouched.
            if (p.size()>0) {
                applyDeclarations(model, root, beans[i], p, null);
            }
        }
    }

    private HashMap selectProperties(Map m, Object b) {
        Map pds = getPropertyDescriptors(b.getClass());
        Set k = pds.keySet();
        // Capacity is sized so that holding every property never triggers a rehash at load factor
        // 0.75. For example, 30 properties give a capacity of 41.
        HashMap res = new HashMap((k.size()*4)/3+1, 0.75f);
        for (Iterator i = k.iterator();
            i.hasNext();) {
            String name = (String) i.next();
            if (m.containsKey(name)) {
                res.put(name, m.get(name));
            }
        }
        return res;
    }

    /**
     * Customize the chart that is currently managed by this
     * styling support.
     */
    public void customizeChart() {
        // apply styles
        try {
            createCSSModel().customize();
        }
        catch (Exception ex) {
            // Failures are printed rather than rethrown, so the caller continues.
            ex.printStackTrace();
        }
    }

    /**
     * Creates an instance of an IlvCSSModel that represents
     * the chart.
     * @return an instance of IlvCSSModel.
     */
    protected IlvChartCSSModel createCSSModel() {
        return new IlvChartCSSModel(this);
    }
    
    /**
     * Indicates whether styling is enabled.
     * @return true if styling is enabled, otherwise false.
     */
    public final boolean isStyling() {
        return styling;
    }

    /**
     * Sets whether or not styling is enabled. 
     * @param enable true if styling is enabled, otherwise false.
     */
    public final void setStyling(boolean enable) {
        styling = enable;
    }
    
    /**
     * Indicates whether customizations are defined through style sheets.
     * @return true if styles were defined through style sheets. 
     */
    public final boolean hasStyles() {
        return getStyleSheets() != null;
    }

    /**
     * Transient and reset to false by initialize(), so styling is off after construction and after
     * deserialization.
     */
    private transient boolean styling;

    /**
     * Enables or disables bean state logging for the specified bean.
     * @param target bean to log.
     * @param logging flag indicating whether logging is enabled or disabled.
     */
    public void setLogging(Object target, boolean logging) {
        if (logging) {
            // beanStateCache is created in initialize(), so it is non-null once construction or
            // deserialization completes.
            beanStateCache.add(target);
        } else {
            beanStateCache.remove(target);
        }
    }

    /**
     * Restores the logged bean state.
     * @param target bean to restore logged state.
     * @return true when bean state is restored, otherwise false.
     */
    public boolean restoreBeanState(Object target) {
        return beanStateCache.restore(target);
    }

    /**
     * Returns whether a bean state is currently logged for the specified bean.
     * @param target bean to check.
     * @return true when bean state is logged, otherwise false.
     */
    public final boolean isLogging(Object target) {
        return beanStateCache.contains(target);
    }

    /**
     * Returns the styling support associated with the specified component.
     */
    public static IlvStylingSupport get(JComponent comp) {
        // Null for a null component or for one with no registered support.
        return (IlvStylingSupport) (comp == null ? null : comp
                .getClientProperty(STYLING_KEY));
    }

    /**
     * Sets the styling attached to the specified dataset.
     * @param ds the dataset
     * @param dss the dataset style
     */
    public void setDataSetStyle(IlvDataSet ds, IlvDataSetStyle dss) {
        // A null style unregisters ds.
        if (dss==null)
            dataSetStyles.remove(ds);
        else
            dataSetStyles.put(ds, dss);
    }
    
    /**
     * Returns the styling attached to the specified dataset.
     * @param ds the dataset
     * @return the dataset styling.
     */
    public IlvDataSetStyle getDataSetStyle(IlvDataSet ds) {
        return (IlvDataSetStyle) dataSetStyles.get(ds);
    }
    
    // Java Serialization and initialization.
    
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        // Restores the chart first; transient fields are then rebuilt empty, so data set styles
        // must be applied again.
        in.defaultReadObject();
        initialize();
    }
    
    private void initialize() {
        beanStateCache = new IlvBeanStateCache();
        beanStateCache.register(this);
        dataSetStyles = new HashMap(5);
        styling = false;
    }
}
