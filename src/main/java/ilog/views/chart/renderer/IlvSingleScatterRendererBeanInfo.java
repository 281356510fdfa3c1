/*
 * Describes the single scatter renderer to JavaBeans tools. It supplies a bean descriptor, a
 * property list that puts the renderer's marker entries ahead of those inherited from the
 * superclass bean info, and icons chosen by kind with a fallback to the superclass.
 */
package ilog.views.chart.renderer;

import ilog.views.chart.beans.editor.IlvMarkerEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Beaninfo class for
 * {@link ilog.views.chart.renderer.IlvSingleScatterRenderer}.
 */
public class IlvSingleScatterRendererBeanInfo extends IlvBeanInfo
{
    // renderer class
    private static final Class rendererClass = IlvSingleScatterRenderer.class;
    
    /**
     * Builds the descriptor through the inherited helper with an empty option array, so no extra
     * attributes are attached.
     */
    public BeanDescriptor getBeanDescriptor()
    {
        return createBeanDescriptor(rendererClass, new Object[] {});
    }

    public BeanInfo[] getAdditionalBeanInfo()
    {
        // Returning null tells introspection there is no additional BeanInfo to merge.
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        int nsuper;
        PropertyDescriptor[] add;
        PropertyDescriptor[] result;
        // Only the first element of the superclass BeanInfo array is read; a null descriptor array
        // counts as zero inherited properties.
        PropertyDescriptor[] superProps = getSuperClassBeanInfo(rendererClass)[0]
            .getPropertyDescriptors();
        nsuper = (superProps != null ? superProps.length : 0);

        // The marker entry names IlvMarkerEditor as its property editor; the size entries pass no
        // options.
        add = new PropertyDescriptor[] {
            createPropertyDescriptor(rendererClass, "marker",
                new Object[] {
                    "propertyEditorClass", IlvMarkerEditor.class }),
            createPropertyDescriptor(rendererClass, "markerSize", null),
            createPropertyDescriptor(rendererClass, "markerSize", null), 

        };

        // Local entries fill the front and inherited ones follow. With 3 local and 5 inherited
        // entries, indexes 0-2 hold local ones and 3-7 inherited ones.
        result = new PropertyDescriptor[nsuper + add.length];
        if (nsuper > 0)
            System.arraycopy(superProps, 0, result, add.length, nsuper);
        if (add.length > 0)
            System.arraycopy(add, 0, result, 0, add.length);
        return result;
    }


    public Image getIcon(int iconKind) {
        Image img = null;
        switch(iconKind){
            case ICON_COLOR_16x16: 
                img = loadImage("IlvSingleScatterRendererColor16.gif"); 
                break;
            case ICON_COLOR_32x32: 
                img = loadImage("IlvSingleScatterRendererColor32.gif"); 
                break;
            case ICON_MONO_16x16: 
                img = loadImage("IlvSingleScatterRendererMono16.gif"); 
                break;
            case ICON_MONO_32x32: 
                img = loadImage("IlvSingleScatterRendererMono32.gif"); 
                break;
        }
        // When no case matches or loadImage returns null, the superclass icon is used.
        return (img == null ? super.getIcon(iconKind) : img);
    }
}
