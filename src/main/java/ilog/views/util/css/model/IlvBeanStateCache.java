package ilog.views.util.css.model;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Logs, for the beans added to it, the value each property had before styling
 * first set it, so that the beans can be restored.
 */
public class IlvBeanStateCache {

    // bean -> (property name -> {descriptor, old value})
    private final Map logs = new IdentityHashMap();

    /**
     * Creates an empty cache.
     */
    public IlvBeanStateCache() {
    }

    /**
     * Makes this cache log the properties that an interpretation sets on the
     * logged beans.
     * @param interpretation the interpretation
     */
    public void register(IlvBeansInterpretation interpretation) {
        interpretation.stateCache = this;
    }

    /**
     * Starts logging a bean; does nothing when it is already logged.
     * @param bean the bean
     */
    public void add(Object bean) {
        if (!logs.containsKey(bean)) {
            logs.put(bean, new LinkedHashMap());
        }
    }

    /**
     * Stops logging a bean and forgets its logged state.
     * @param bean the bean
     */
    public void remove(Object bean) {
        logs.remove(bean);
    }

    /**
     * Tells whether a bean is logged.
     * @param bean the bean
     * @return <code>true</code> when it is logged
     */
    public boolean contains(Object bean) {
        return logs.containsKey(bean);
    }

    /**
     * Logs the current value of a property of a bean, unless the bean is not
     * logged or the property was logged already.
     */
    void log(Object bean, PropertyDescriptor pd) throws Exception {
        Map log = (Map) logs.get(bean);
        if (log != null && !log.containsKey(pd.getName()) && pd.getReadMethod() != null) {
            log.put(pd.getName(), new Object[] {pd, pd.getReadMethod().invoke(bean, (Object[]) null)});
        }
    }

    /**
     * Sets back the logged properties of a bean to their old values, last set
     * first, and empties its log; the bean stays logged.
     * @param bean the bean
     * @return <code>true</code> when the bean was logged, <code>false</code> otherwise
     */
    public boolean restore(Object bean) {
        Map log = (Map) logs.get(bean);
        if (log == null) {
            return false;
        }
        List entries = new ArrayList(log.values());
        log.clear();
        for (int i = entries.size() - 1; i >= 0; i--) {
            Object[] e = (Object[]) entries.get(i);
            try {
                ((PropertyDescriptor) e[0]).getWriteMethod().invoke(bean, new Object[] {e[1]});
            } catch (Exception ex) {
                // a property that cannot be set back keeps its value
            }
        }
        return true;
    }
}
