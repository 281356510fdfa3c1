/*
 * Describes the bean properties of IlvDataSetStyle for bean-inspecting tools. The five properties
 * declared here, three of them with their own property editors, are placed ahead of the properties
 * inherited from the superclass's bean info. Icons are loaded from images named after the style
 * class.
 */
package ilog.views.chart.styling;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 *  A BeanInfo class for the IlvDataSetStyle class.
 * @see ilog.views.chart.styling.IlvDataSetStyle
 */
public class IlvDataSetStyleBeanInfo extends IlvBeanInfo {

   private static final Class beanClass=IlvDataSetStyle.class;
	
	@Override
	public BeanDescriptor getBeanDescriptor() {
		return createBeanDescriptor(beanClass, new Object[0]);
	}


    public BeanInfo[] getAdditionalBeanInfo() {
        // Returning null means no further bean infos are supplied beyond this one.
        return null;
    }

	@Override
    public PropertyDescriptor[] getPropertyDescriptors() {
		BeanInfo[] beans=getSuperClassBeanInfo(beanClass);
        // Only the first bean info returned for the superclass is read, and a null descriptor
        // array counts as zero inherited properties.
        PropertyDescriptor[] supProperties = beans[0].getPropertyDescriptors();
        int numSuperProps = (supProperties != null)
                ? supProperties.length
                : 0;
				
		PropertyDescriptor[] properties=new PropertyDescriptor[]{
                                createPropertyDescriptor(beanClass, "renderingType",
								new Object[]{"propertyEditorClass", ilog.views.chart.beans.editor.IlvComboRendererTypeEditor.class}),
                                createPropertyDescriptor(beanClass, "markerSize", null),
								createPropertyDescriptor(beanClass, "labeling",
								new Object[]{"propertyEditorClass", ilog.views.chart.beans.editor.IlvLabelingModeEditor.class}),
								createPropertyDescriptor(beanClass, "labelLayout",
								new Object[]{"propertyEditorClass", ilog.views.chart.beans.editor.IlvLabelLayoutEditor.class}),
								createPropertyDescriptor(beanClass,"visibleInLegend", null),
		};		
        // Own properties fill the front of the result and inherited ones follow; with 4 inherited,
        // res has 9 entries: indices 0-4 are own and 5-8 inherited.
        PropertyDescriptor[] res = new PropertyDescriptor[numSuperProps + properties.length];
        if (numSuperProps > 0) {
            System.arraycopy(supProperties, 0, res, properties.length, numSuperProps);
        }
        if (properties.length > 0) {
            System.arraycopy(properties, 0, res, 0, properties.length);
        }
		return res;
	}

	@Override
	public Image getIcon(int icon) {
		Image res=null;
		switch (icon) {
		case BeanInfo.ICON_COLOR_16x16:
			res=loadImage("IlvDataSetStyleColor16.gif");
			break;
		case BeanInfo.ICON_COLOR_32x32:
			res=loadImage("IlvDataSetStyleColor32.gif");
			break;
		case BeanInfo.ICON_MONO_16x16:
			res=loadImage("IlvDataSetStyleMono16.gif");
			break;
		case BeanInfo.ICON_MONO_32x32:
			res=loadImage("IlvDataSetStyleMono32.gif");
			break;
		}
		// An unknown icon kind, or an image that fails to load, falls back to the inherited icon.
		return (res==null)?super.getIcon(icon):res;
	}
}
