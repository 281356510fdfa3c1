/*
 * Describes the single polyline renderer as a Java bean to builder tools: its bean descriptor, its
 * icons, and a property list that puts four renderer-specific properties ahead of those inherited
 * from the superclass bean info. The merged list is rebuilt from the superclass on every call.
 */
package ilog.views.chart.renderer;

import ilog.views.chart.beans.editor.IlvMarkerEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * Beaninfo class for IlvSinglePolylineRenderer bean. It adds a custom property
 * editor on the marker property of this renderer.
 */
public class IlvSinglePolylineRendererBeanInfo extends IlvBeanInfo {

    private static final Class rendererClass = IlvSinglePolylineRenderer.class;

    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(rendererClass, new Object[0]);
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        // Null tells bean introspection that there are no additional BeanInfo objects to merge.
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // Only the first bean info returned for the superclass is consulted.
        PropertyDescriptor[] superProps =
                getSuperClassBeanInfo(rendererClass)[0].
                    getPropertyDescriptors();
        int numSuper;
        // A null descriptor array from the superclass counts as zero inherited properties.
        if (superProps == null)
            numSuper = 0;
        else
            numSuper = superProps.length;
        // Only "marker" carries an attribute pair, which installs the marker editor; the other
        // three get default descriptors.
        PropertyDescriptor[] v = {
            createPropertyDescriptor(
                rendererClass,
                "marker",
                new Object[] { "propertyEditorClass", IlvMarkerEditor.class }),
            createPropertyDescriptor(rendererClass,"markerSize",null),
            createPropertyDescriptor(rendererClass,"markerStyle",null),
            createPropertyDescriptor(rendererClass,"3DOutlinePaint",null)
        };

        // With 10 inherited properties the result has 14 entries: the own ones at indexes 0 to 3
        // and the inherited ones at 4 to 13.
        PropertyDescriptor[] resultProps = new PropertyDescriptor[numSuper + v.length];
        if (numSuper > 0) {
            System.arraycopy(superProps, 0, resultProps, v.length, numSuper);
        }
        if (v.length > 0) {
            System.arraycopy(v, 0, resultProps, 0, v.length);
        }
        return resultProps;
    }

    public Image getIcon(int iconKind) {
        Image icon = null;
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
                icon = loadImage("IlvSinglePolylineRendererColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32:
                icon = loadImage("IlvSinglePolylineRendererColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16:
                icon = loadImage("IlvSinglePolylineRendererMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32:
                icon = loadImage("IlvSinglePolylineRendererMono32.gif");
                break;
        }
        // An unknown icon kind, or an image that fails to load, falls back to the superclass icon.
        return (icon == null ? super.getIcon(iconKind) : icon);
    }

}
