/*
 * Checks the bean description that java.beans introspection finds for IlvChart, and the properties
 * file that IlvChart.setProject applies. The first test compares the IlvChartBeanInfo descriptors
 * with those of JComponent. It then round-trips every own property through its getter and setter,
 * and drives a few of them through their property editors with the edit helper. The second test
 * writes temporary project files and checks that the listed keys reach the chart, and that a file
 * with an unknown key is rejected without changing the type.
 */
package ilog.views.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.Test;

public class IlvChartBeanInfoTest {

    /**
     * Sets a property the way a bean builder would: the editor is primed with the current value,
     * parses the text, and its value goes back through the setter. The text passed in must be
     * exactly what getAsText returns afterwards, or the final assertion fails.
     */
    private static void edit(IlvChart chart, PropertyDescriptor pd, String text)
        throws Exception {
        PropertyEditor editor = pd.createPropertyEditor(chart);
        editor.setValue(pd.getReadMethod().invoke(chart));
        editor.setAsText(text);
        pd.getWriteMethod().invoke(chart, editor.getValue());
        // Reads the property again from the chart instead of reusing the editor's value, so the
        // check covers what the setter actually stored.
        editor.setValue(pd.getReadMethod().invoke(chart));
        assertEquals(text, editor.getAsText());
    }

    @Test
    public void chartBeanDescription() throws Exception {
        BeanInfo info = Introspector.getBeanInfo(IlvChart.class);
        BeanDescriptor bean = info.getBeanDescriptor();
        assertSame(IlvChart.class, bean.getBeanClass());
        assertEquals("A simple chart", bean.getShortDescription());
        assertEquals(Boolean.FALSE, bean.getValue("isContainer"));
        assertNotNull(bean.getValue("FOLDER"));
        // Walks the four icon kinds, from ICON_COLOR_16x16 to ICON_MONO_32x32.
        for (int kind = BeanInfo.ICON_COLOR_16x16; kind <= BeanInfo.ICON_MONO_32x32; kind++)
            assertNotNull(info.getIcon(kind));

        PropertyDescriptor[] pds = new IlvChartBeanInfo().getPropertyDescriptors();
        PropertyDescriptor[] inherited =
            Introspector.getBeanInfo(JComponent.class).getPropertyDescriptors();
        // The bean info lists 38 own properties first, then JComponent's descriptors in the order
        // the introspector returns them; the loop below checks that order.
        assertEquals(38 + inherited.length, pds.length);
        for (int i = 0; i < inherited.length; i++)
            assertEquals(inherited[i].getName(), pds[38 + i].getName());

        IlvChart chart = new IlvChart();
        Map<String, PropertyDescriptor> own = new HashMap<String, PropertyDescriptor>();
        // Writing each getter's value back through the setter proves that each of the 38 own
        // properties has both accessors and accepts its own current value.
        for (int i = 0; i < 38; i++) {
            Object value = pds[i].getReadMethod().invoke(chart);
            pds[i].getWriteMethod().invoke(chart, value);
            own.put(pds[i].getName(), pds[i]);
        }
        assertEquals(38, own.size());
        assertTrue(own.get("layout").isHidden());
        assertTrue(own.get("legend").isHidden());
        assertFalse(own.get("legendVisible").isHidden());
        assertTrue(own.get("defaultColors").isBound());

        edit(chart, own.get("type"), "Polar");
        assertEquals(IlvChart.POLAR, chart.getType());
        edit(chart, own.get("renderingType"), "SCATTER");
        assertEquals(IlvChartRenderer.SCATTER, chart.getRenderingType());
        edit(chart, own.get("defaultColors"), "#ff0000, #0000ff");
        assertEquals(Color.blue, chart.getDefaultColors()[1]);
        edit(chart, own.get("legendPosition"), "North");
        edit(chart, own.get("header"), "Sales");
        assertEquals("Sales", ((JLabel) chart.getHeader()).getText());
        // Any property that names an editor class must be able to build that editor for this
        // chart; the property name is used as the failure message.
        for (int i = 0; i < 38; i++)
            if (pds[i].getPropertyEditorClass() != null)
                assertNotNull(pds[i].getName(), pds[i].createPropertyEditor(chart));
    }

    /**
     * Writes the text to a temporary file in ISO-8859-1, the encoding java.util.Properties uses
     * for byte streams, and returns the file's URL.
     */
    private static URL project(String text) throws Exception {
        File file = File.createTempFile("chart", ".properties");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
        return file.toURI().toURL();
    }

    @Test
    public void projectAppliesChartPropertiesOnly() throws Exception {
        IlvChart chart = new IlvChart();
        // The lower-case value west is read back as "West", so legendPosition values are
        // normalized when they are applied.
        URL url = project("type=Radar\nlegendPosition=west\nXScaleTitle=Time\nlegendVisible=false\n");
        chart.setProject(url);
        assertSame(url, chart.getProject());
        assertEquals(IlvChart.RADAR, chart.getType());
        assertEquals("West", chart.getLegendPosition());
        assertEquals("Time", chart.getXScaleTitle());
        assertFalse(chart.isLegendVisible());
        // An unknown key must raise IllegalArgumentException. The check after the catch shows that
        // type=Pie from the same file was not applied either.
        try {
            chart.setProject(project("type=Pie\nnoSuchProperty=1\n"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(IlvChart.RADAR, chart.getType());
    }
}
