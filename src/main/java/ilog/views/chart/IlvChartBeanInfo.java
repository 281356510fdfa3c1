/*
 * Describes the IlvChart bean to JavaBeans builder tools. getBeanDescriptor and each property
 * descriptor are built from name/value attribute arrays. getPropertyDescriptors puts the chart's
 * own descriptors first and appends whatever the superclass bean info reports. getIcon maps each
 * of the four standard icon kinds to a GIF resource and falls back to the superclass icon when no
 * image results.
 */
package ilog.views.chart;

import ilog.views.chart.beans.editor.IlvChartInteractorEditor;
import ilog.views.chart.beans.editor.IlvChartTypeEditor;
import ilog.views.chart.beans.editor.IlvRendererTypeEditor;
import ilog.views.chart.beans.editor.IlvTextComponentEditor;
import ilog.views.chart.beans.editor.LegendPositionEditor;
import ilog.views.util.beans.IlvBeanInfo;
import ilog.views.util.beans.editor.IlvColorArrayPropertyEditor;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvChartBeanInfo extends IlvBeanInfo {

    
    /**
     * Every descriptor in this class is built against IlvChart, so changing this constant
     * retargets the whole bean info at once.
     */
    private static final Class chartClass = IlvChart.class;

    public BeanDescriptor getBeanDescriptor() {
        // The array alternates attribute name and value, so an entry added without its partner
        // shifts every later pair.
        return createBeanDescriptor(chartClass, new Object[] { 
                "shortDescription", "A simple chart", "isContainer", Boolean.FALSE,
                "FOLDER", "JViews Chart",
                "TOOLBAR", "JViews",
            });
    }

    /**
     * Returning null tells the introspector there are no further BeanInfo objects to merge.
     * Superclass properties are instead folded in by getPropertyDescriptors.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
	// Only the first BeanInfo returned for the superclass is consulted. Any others in that array
	// are ignored.
	BeanInfo superBI = getSuperClassBeanInfo(chartClass)[0];
	PropertyDescriptor[] superDescriptors = superBI.getPropertyDescriptors();
        // A null descriptor array from the superclass counts as zero entries, so the merge below
        // still works and yields only this class's descriptors.
        int sl = (superDescriptors != null) ? superDescriptors.length : 0;
        // Each array passed here holds attribute name/value pairs. "hidden" keeps layout and
        // legend out of property sheets. The header and footer entries share one text editor
        // class.
        PropertyDescriptor[] thisDescriptors = { 
 		createPropertyDescriptor(chartClass, "scalingFont", null),
 		createPropertyDescriptor(chartClass, "antiAliasing", null),
 		createPropertyDescriptor(chartClass, "antiAliasingText", null),
                createPropertyDescriptor(chartClass, "shiftScroll", null),
                createPropertyDescriptor(chartClass, "scrollRatio", null),
                createPropertyDescriptor(chartClass, "type", new Object[] { 
                    "propertyEditorClass",
	       IlvChartTypeEditor.class
                }), 
                createPropertyDescriptor(chartClass, "projectorReversed", null), 
                createPropertyDescriptor(chartClass, "defaultColors", new Object[] { 
                    "propertyEditorClass", 
                    IlvColorArrayPropertyEditor.class,
	      "bound",
                    Boolean.TRUE 
                }), 
                createPropertyDescriptor(chartClass, "XAxisReversed", null), 
                createPropertyDescriptor(chartClass, "XScaleVisible", null), 
                createPropertyDescriptor(chartClass, "XScaleTitle", null), 
                createPropertyDescriptor(chartClass, "XScaleTitleRotation", null), 
                createPropertyDescriptor(chartClass, "autoScaleTitleRotation", null), 
                createPropertyDescriptor(chartClass, "XGridVisible", null), 
                createPropertyDescriptor(chartClass, "YAxisReversed", null), 
                createPropertyDescriptor(chartClass, "YScaleTitle", null), 
                createPropertyDescriptor(chartClass, "YScaleTitleRotation", null), 
                createPropertyDescriptor(chartClass, "YScaleVisible", null), 
                createPropertyDescriptor(chartClass, "YGridVisible", null), 
                createPropertyDescriptor(chartClass, "decorations", null), 
                createPropertyDescriptor(chartClass, "renderingType", new Object[] {
                    "propertyEditorClass",
	       IlvRendererTypeEditor.class
                }),
                createPropertyDescriptor(chartClass, "dataSource", null),
                createPropertyDescriptor(chartClass, "styleSheet", null),
                createPropertyDescriptor(chartClass, "optimizedRepaint", null),
                createPropertyDescriptor(chartClass, "dynamicStyling", null),
		createPropertyDescriptor(chartClass, "3D", null),
                createPropertyDescriptor(chartClass, "interactors", new Object[] {
                    "propertyEditorClass",
		      IlvChartInteractorEditor.class
                }),
                createPropertyDescriptor(chartClass, "chartAreaBorder", null),
                createPropertyDescriptor(chartClass, "plotAreaBackground", null),
		createPropertyDescriptor(chartClass, "backgroundPaint", null),
		createPropertyDescriptor(chartClass, "layout",new Object[]{"hidden",Boolean.TRUE}),

                // header property
                createPropertyDescriptor(chartClass, "header", new Object[] {
                    "propertyEditorClass",
		    IlvTextComponentEditor.class
                }),

                // footer property
                createPropertyDescriptor(chartClass, "footer", new Object[] {
                    "propertyEditorClass",
		    IlvTextComponentEditor.class
                }),
                // legend properties
                createPropertyDescriptor(chartClass, "legend",new Object[]{"hidden",Boolean.TRUE}),
                createPropertyDescriptor(chartClass, "legendVisible", null),
                createPropertyDescriptor(chartClass, "legendPosition", 
                        new Object[] {
	"propertyEditorClass",
                        LegendPositionEditor.class
                }),
		createPropertyDescriptor(chartClass, "XScrollBar", null),
		createPropertyDescriptor(chartClass, "project", null)
        };
	// The chart's 38 descriptors occupy indexes 0 to 37 and the superclass ones follow. With 100
	// inherited descriptors the array holds 138, and the inherited ones sit at 38 to 137. Names
	// present in both lists are not filtered, so such a property appears twice, the chart's entry
	// first.
	PropertyDescriptor[] descriptors = 
	    new PropertyDescriptor[sl + thisDescriptors.length];
	// The guard keeps System.arraycopy from being handed a null source when the superclass
	// supplied nothing.
	if (sl > 0) System.arraycopy(superDescriptors, 0, 
                                     descriptors, 
                                     thisDescriptors.length, 
                                     sl);
	// The literal above is never empty, so this copy always runs. It fills the front slots left
	// free by the previous copy.
	if (thisDescriptors.length > 0)
	    System.arraycopy(thisDescriptors, 
                             0, 
                             descriptors, 
                             0, 
                             thisDescriptors.length);
	return descriptors;	
    }

    /**
     * Resource paths are given relative to loadImage, so renaming or moving the GIF files breaks
     * this lookup.
     */
    public java.awt.Image getIcon(int iconKind) {
        java.awt.Image img = null;
        switch (iconKind) {
        case BeanInfo.ICON_COLOR_16x16:
            img = loadImage("beans/images/IlvChartColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            img = loadImage("beans/images/IlvChartColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            img = loadImage("beans/images/IlvChartMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            img = loadImage("beans/images/IlvChartMono32.gif");
            break;
        }
        // An unrecognised icon kind, or a load that returns null, defers to the superclass icon.
        return img == null ? super.getIcon(iconKind) : img;
    }

}
