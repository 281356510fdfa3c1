package ilog.views.chart.styling;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSetProperty;
import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSetListener;
import ilog.views.chart.event.DataSetPropertyEvent;
import ilog.views.util.css.model.IlvAbstractCSSModel;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The CSS model of a chart: a <code>chart</code> node (its id is the chart's
 * name, its attributes the chart's bean properties) whose children are its data
 * sets as <code>series</code> nodes (id: the name; classes and pseudo classes:
 * those of {@link IlvDataSetProperty}; attributes: <code>name</code>,
 * <code>index</code> and the data set properties).
 * {@link #customize()} styles the chart from the rules matching
 * <code>chart</code>, then each data set and its points through
 * {@link IlvDataSetStyle#applyStyles(IlvDataSet, IlvChartRenderer, IlvStylingSupport)}.
 */
public class IlvChartCSSModel extends IlvAbstractCSSModel {

    private static final String RESTYLER_KEY = "_IlvStylingRestyler_";

    private final IlvStylingSupport support;

    /**
     * Creates the model of the chart of a styling support.
     * @param support the styling support
     */
    public IlvChartCSSModel(IlvStylingSupport support) {
        this.support = support;
    }

    /**
     * Styles the chart and its data sets. The chart and the renderers drawing
     * the data sets first get back the property values that styling set
     * before (they are logged for that), and the data sets, as well as those
     * styled before and no longer drawn, lose their styles; then, when the
     * support has style sheets, they are styled again. With dynamic styling
     * on, later data changes and property changes of the data sets re-style
     * the changed points.
     */
    public void customize() {
        IlvChart chart = support.getChart();
        support.clear();
        Restyler restyler = (Restyler) chart.getClientProperty(RESTYLER_KEY);
        if (restyler != null) {
            restyler.release();
        }
        support.restoreBeanState(chart);
        for (int r = 0; r < chart.getRendererCount(); r++) {
            IlvChartRenderer renderer = chart.getRenderer(r);
            for (int i = 0; i < renderer.getDataSetCount(); i++) {
                IlvDataSet ds = renderer.getDataSet(i);
                support.restoreBeanState(target(renderer, ds));
                support.setDataSetStyle(ds, null);
            }
        }
        if (support.getCSSengine() == null) {
            chart.repaint();
            return;
        }
        support.setLogging(chart, true);
        support.customizeBeans(this, chart, chart, new Object[] {chart}, null);
        if (restyler == null || restyler.support != support) {
            restyler = new Restyler(support);
            chart.putClientProperty(RESTYLER_KEY, restyler);
        }
        List styled = new ArrayList();
        for (int r = 0; r < chart.getRendererCount(); r++) {
            IlvChartRenderer renderer = chart.getRenderer(r);
            for (int i = 0; i < renderer.getDataSetCount(); i++) {
                IlvDataSet ds = renderer.getDataSet(i);
                styled.add(new Object[] {renderer, ds, style(ds, target(renderer, ds))});
                ds.removeDataSetListener(restyler);
                ds.addDataSetListener(restyler);
                restyler.dataSets.add(ds);
            }
        }
        // a renderer may replace the child of a data set whose style gave it another type (combo)
        chart.updateDataRange();
        for (int i = 0; i < styled.size(); i++) {
            Object[] s = (Object[]) styled.get(i);
            IlvDataSet ds = (IlvDataSet) s[1];
            IlvChartRenderer child = target((IlvChartRenderer) s[0], ds);
            if (child != s[2]) {
                style(ds, child);
            }
        }
        chart.repaint();
    }

    private IlvChartRenderer style(IlvDataSet ds, IlvChartRenderer child) {
        support.setLogging(child, true);
        // logs the labelling that applyStyles sets directly
        Map labels = new HashMap();
        labels.put("dataLabelling", new Integer(child.getDataLabelling()));
        labels.put("dataLabelLayout", new Integer(child.getDataLabelLayout()));
        support.applyDeclarations(this, support.getChart(), child, labels, null);
        IlvDataSetStyle.applyStyles(ds, child, support);
        return child;
    }

    // the renderer customized with a data set: the child drawing it, else the renderer
    private static IlvChartRenderer target(IlvChartRenderer renderer, IlvDataSet ds) {
        IlvChartRenderer child = renderer.getChild(ds);
        return child != null ? child : renderer;
    }

    /** {@inheritDoc} */
    public String getType(Object node) {
        return node instanceof IlvChart ? "chart" : "series";
    }

    /** {@inheritDoc} */
    public String getCSSclasses(Object node) {
        return node instanceof IlvDataSet ? IlvDataSetProperty.getCSSClasses((IlvDataSet) node) : null;
    }

    /** {@inheritDoc} */
    public String getID(Object node) {
        return node instanceof IlvChart ? ((IlvChart) node).getName() : ((IlvDataSet) node).getName();
    }

    /** {@inheritDoc} */
    public Object[] getChildrenAsArray(Object node) {
        if (!(node instanceof IlvChart)) {
            return null;
        }
        List list = new ArrayList();
        for (Iterator i = ((IlvChart) node).getDataSetIterator(); i.hasNext();) {
            list.add(i.next());
        }
        return list.toArray();
    }

    /** {@inheritDoc} */
    public String getValue(Object node, String attribute) {
        Object v = getValueAsObject(node, attribute);
        return v == null ? null : v.toString();
    }

    /** {@inheritDoc} */
    public Object getValueAsObject(Object node, String attribute) {
        if (node instanceof IlvDataSet) {
            IlvDataSet ds = (IlvDataSet) node;
            if ("name".equals(attribute)) {
                return ds.getName();
            }
            return "index".equals(attribute) ? new Integer(IlvDataSetProperty.getIndex(ds))
                : ds.getProperty(attribute);
        }
        PropertyDescriptor pd = (PropertyDescriptor)
            support.getPropertyDescriptors(node.getClass()).get(attribute);
        try {
            return pd == null || pd.getReadMethod() == null ? null
                : pd.getReadMethod().invoke(node, (Object[]) null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Re-styles the changed points of a data set when the chart styles
     * dynamically.
     */
    private static final class Restyler implements DataSetListener {
        final IlvStylingSupport support;
        // the data sets styled last, drawn or not any more
        final List dataSets = new ArrayList();

        Restyler(IlvStylingSupport support) {
            this.support = support;
        }

        // stops listening to the data sets styled last and drops their styles
        void release() {
            for (int i = 0; i < dataSets.size(); i++) {
                IlvDataSet ds = (IlvDataSet) dataSets.get(i);
                ds.removeDataSetListener(this);
                support.setDataSetStyle(ds, null);
            }
            dataSets.clear();
        }

        public void dataSetContentsChanged(DataSetContentsEvent e) {
            if (e.getType() != DataSetContentsEvent.BEFORE_DATA_CHANGED) {
                restyle(e.getDataSet(), e.getFirstIdx(), e.getLastIdx());
            }
        }

        public void dataSetPropertyChanged(DataSetPropertyEvent e) {
            // renderers key their own data by object; series attributes are named
            if (e.getPropertyKey() instanceof String) {
                restyle(e.getDataSet(), 0, -1);
            }
        }

        private void restyle(IlvDataSet ds, int p0, int p1) {
            IlvChart chart = support.getChart();
            if (!chart.isDynamicStyling() || !support.isStyling()
                || IlvStylingSupport.get(chart) != support) {
                return;
            }
            int n = ds.getDataCount();
            if (p0 < 0 || p1 < p0 || p1 >= n) {
                p0 = 0;
                p1 = n - 1;
            }
            IlvDataSetStyle.applyStyles(ds, p0, p1, support);
            chart.repaint();
        }
    }
}
