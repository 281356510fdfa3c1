package ilog.views.util.beans;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Base class of the BeanInfo classes of the library: builds descriptors from arrays of
 * attribute name/value pairs. Icons load with {@link #loadImage}, relative to the BeanInfo class.
 */
public class IlvBeanInfo extends SimpleBeanInfo {

    /**
     * Creates a bean descriptor.
     * @param beanClass The bean class.
     * @param nameValuePairs Attribute name/value pairs, or <code>null</code>: "shortDescription"
     *        and "hidden" set those attributes, other names are set with
     *        {@link FeatureDescriptor#setValue}.
     */
    public BeanDescriptor createBeanDescriptor(Class beanClass, Object[] nameValuePairs) {
        BeanDescriptor descriptor = new BeanDescriptor(beanClass);
        applyAttributes(descriptor, nameValuePairs);
        return descriptor;
    }

    /**
     * Creates the descriptor of a property with standard accessors.
     * @param beanClass The bean class.
     * @param propertyName The property name.
     * @param nameValuePairs As for {@link #createBeanDescriptor}, plus "propertyEditorClass"
     *        (a Class) and "bound" (a Boolean).
     * @throws IllegalArgumentException If the bean class has no such property.
     */
    public PropertyDescriptor createPropertyDescriptor(Class beanClass, String propertyName,
                                                       Object[] nameValuePairs) {
        PropertyDescriptor descriptor;
        try {
            descriptor = new PropertyDescriptor(propertyName, beanClass);
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(beanClass.getName() + "." + propertyName
                                               + ": " + e.getMessage(), e);
        }
        applyAttributes(descriptor, nameValuePairs);
        return descriptor;
    }

    /**
     * Returns an array holding the BeanInfo of the superclass of the given class at index 0.
     */
    public BeanInfo[] getSuperClassBeanInfo(Class beanClass) {
        try {
            return new BeanInfo[] { Introspector.getBeanInfo(beanClass.getSuperclass()) };
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static void applyAttributes(FeatureDescriptor descriptor, Object[] pairs) {
        for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2) {
            String name = (String) pairs[i];
            Object value = pairs[i + 1];
            if ("propertyEditorClass".equals(name)) {
                ((PropertyDescriptor) descriptor).setPropertyEditorClass((Class) value);
            } else if ("bound".equals(name)) {
                ((PropertyDescriptor) descriptor).setBound(((Boolean) value).booleanValue());
            } else if ("hidden".equals(name)) {
                descriptor.setHidden(((Boolean) value).booleanValue());
            } else if ("shortDescription".equals(name)) {
                descriptor.setShortDescription((String) value);
            } else {
                descriptor.setValue(name, value);
            }
        }
    }
}
