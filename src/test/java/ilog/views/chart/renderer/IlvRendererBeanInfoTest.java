/*
 * Checks that the bean descriptions of two single-series renderers list the given properties, edit
 * the marker through the descriptor's property editor, and supply all four standard icons. Each
 * test passes a fresh renderer and its required property names to check. check introspects the
 * renderer's class, indexes the descriptors by name, and runs the shared assertions on them.
 */
package ilog.views.chart.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import ilog.views.chart.beans.editor.IlvMarkerEditor;
import ilog.views.chart.graphic.IlvMarker;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class IlvRendererBeanInfoTest {

    /** Checks the listed properties, the marker set through its editor, and the 4 icons. */
    private static Map check(Object bean, String[] names) throws Exception {
        BeanInfo info = Introspector.getBeanInfo(bean.getClass());
        assertEquals(bean.getClass(), info.getBeanDescriptor().getBeanClass());
        Map pds = new HashMap();
        PropertyDescriptor[] all = info.getPropertyDescriptors();
        for (int i = 0; i < all.length; i++) {
            // Descriptors are keyed by name so that each required name is a single lookup.
            pds.put(all[i].getName(), all[i]);
        }
        for (int i = 0; i < names.length; i++) {
            // The property name is the failure message, so a failed assertion reports which
            // property is absent.
            assertNotNull(names[i], pds.get(names[i]));
        }
        // Every bean passed in must have a marker property; without one, marker is null and the
        // next line throws.
        PropertyDescriptor marker = (PropertyDescriptor) pds.get("marker");
        assertEquals(IlvMarkerEditor.class, marker.getPropertyEditorClass());
        // The editor is created for this bean and parses the text. Its value is then written
        // through the setter and read back through the getter, so one round trip covers the
        // editor, the write method and the read method.
        PropertyEditor ed = marker.createPropertyEditor(bean);
        ed.setAsText("DIAMOND");
        marker.getWriteMethod().invoke(bean, new Object[] {ed.getValue()});
        assertEquals(IlvMarker.DIAMOND, marker.getReadMethod().invoke(bean, new Object[0]));
        assertEquals("ilog.views.chart.graphic.IlvMarker.DIAMOND", ed.getJavaInitializationString());
        // These are the colour and mono icons at 16 and 32 pixels, and each must be non-null.
        int[] kinds = { BeanInfo.ICON_COLOR_16x16, BeanInfo.ICON_COLOR_32x32,
                        BeanInfo.ICON_MONO_16x16, BeanInfo.ICON_MONO_32x32 };
        for (int i = 0; i < kinds.length; i++) {
            assertNotNull(info.getIcon(kinds[i]));
        }
        return pds;
    }

    @Test
    public void polylineRendererBeanInfoDescribesMarkerAndOutline() throws Exception {
        check(new IlvSinglePolylineRenderer(),
              new String[] { "marker", "markerSize", "markerStyle", "3DOutlinePaint", "dataLabelling" });
    }

    @Test
    public void scatterRendererBeanInfoDescribesMarker() throws Exception {
        check(new IlvSingleScatterRenderer(), new String[] { "marker", "markerSize", "lineWidth" });
    }
}
