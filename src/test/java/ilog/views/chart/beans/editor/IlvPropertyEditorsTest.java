/*
 * Checks the chart's bean property editors: the int-enumeration editors built on
 * IlvTaggedIntValueEditor, the text editor that turns a string into a centred JLabel, and the
 * time-unit editor. Each tag is set as text and read back, and the Java initialization string is
 * resolved by reflection to confirm it names the same constant as the value. The last test shows
 * that a subclass does not pick up its parent's enum arrays.
 */
package ilog.views.chart.beans.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvTimeUnit;
import ilog.views.util.beans.editor.IlvTaggedIntValueEditor;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.Test;

public class IlvPropertyEditorsTest {

    /** Value of a Java initialization string naming a constant; short names as if imported. */
    private static Object constant(String expr) throws Exception {
        // Splits at the last dot: the part before it is the class and the part after it a public
        // static field. expr must contain a dot. A class name without a dot is looked up in
        // ilog.views.chart, so "IlvTimeUnit.HOUR" becomes field HOUR of
        // ilog.views.chart.IlvTimeUnit.
        int dot = expr.lastIndexOf('.');
        String cls = expr.substring(0, dot);
        if (cls.indexOf('.') < 0)
            cls = "ilog.views.chart." + cls;
        return Class.forName(cls).getField(expr.substring(dot + 1)).get(null);
    }

    @Test
    public void intEnumEditors() throws Exception {
        IlvTaggedIntValueEditor[] editors = {new IlvRendererTypeEditor(),
            new IlvComboRendererTypeEditor(), new IlvLabelLayoutEditor(),
            new IlvLabelingModeEditor(), new IlvChartTypeEditor()};
        for (IlvTaggedIntValueEditor ed : editors) {
            String[] tags = ed.getTags();
            for (int i = 0; i < tags.length; i++) {
                ed.setAsText(tags[i]);
                assertEquals(tags[i], ed.getAsText());
                assertEquals(ed.getValue(), constant(ed.getJavaInitializationString()));
            }
            // The loop left the last tag set, so the combo shows the last index. Choosing in the
            // combo and setting text must keep the two in step in both directions.
            JComboBox combo = (JComboBox) ed.getCustomEditor();
            assertEquals(tags.length, combo.getItemCount());
            assertEquals(tags.length - 1, combo.getSelectedIndex());
            combo.setSelectedIndex(0);
            assertEquals(tags[0], ed.getAsText());
            ed.setAsText(tags[1]);
            assertEquals(1, combo.getSelectedIndex());
        }
        IlvRendererTypeEditor types = new IlvRendererTypeEditor();
        assertArrayEquals(IlvRendererTypeEditor.ENUM_TAGS, types.getTags());

        IlvComboRendererTypeEditor combo = new IlvComboRendererTypeEditor();
        // The tags are display names, but setAsText also accepts constant names: "CLUSTERED_BAR"
        // gives BAR, while "Bar" gives SUPERIMPOSED_BAR.
        assertEquals("Clustered Bar", combo.getTags()[1]);
        combo.setAsText("CLUSTERED_BAR");
        assertEquals(IlvChartRenderer.BAR, combo.getValue());
        combo.setAsText("Bar");
        assertEquals(IlvChartRenderer.SUPERIMPOSED_BAR, combo.getValue());
        combo.setValue(IlvChartRenderer.STACKED100_AREA);
        assertEquals("Stacked 100% Area", combo.getAsText());

        IlvLabelingModeEditor modes = new IlvLabelingModeEditor();
        modes.setValue(IlvChartRenderer.PERCENT_LABEL);
        assertEquals("Percent", modes.getAsText());
        modes.setAsText("XY Values");
        assertEquals(IlvChartRenderer.XY_VALUES_LABEL, modes.getValue());
    }

    @Test
    public void textComponentEditor() {
        IlvTextComponentEditor ed = new IlvTextComponentEditor();
        ed.setAsText("Total");
        JLabel label = (JLabel) ed.getValue();
        assertEquals("Total", label.getText());
        assertEquals(JLabel.CENTER, label.getHorizontalAlignment());
        assertEquals("Total", ed.getAsText());
        // The initialization string builds the same centred label.
        assertEquals("new javax.swing.JLabel(\"Total\", javax.swing.JLabel.CENTER)",
                     ed.getJavaInitializationString());
        // Empty text clears the value to null, and a null value reads back as empty text.
        ed.setAsText("");
        assertNull(ed.getValue());
        assertEquals("", ed.getAsText());
    }

    @Test
    public void timeUnitEditor() throws Exception {
        IlvTimeUnitEditor ed = new IlvTimeUnitEditor();
        for (String tag : ed.getTags()) {
            // Lower-case text is accepted, and each tag is the name of the IlvTimeUnit field it
            // stands for.
            ed.setAsText(tag.toLowerCase());
            assertSame(IlvTimeUnit.class.getField(tag).get(null), ed.getValue());
            assertEquals(tag, ed.getAsText());
            assertSame(ed.getValue(), constant(ed.getJavaInitializationString()));
        }
        // Unknown text does not throw here; it yields YEAR.
        ed.setAsText("Fortnight");
        assertSame(IlvTimeUnit.YEAR, ed.getValue());
    }

    /**
     * Declares no enum arrays of its own, so the test can see whether the parent's arrays are
     * used.
     */
    public static class InheritingEditor extends IlvLabelLayoutEditor {
    }

    /**
     * The test expects getTags to return ENUM_TAGS as written, so with this resource prefix the
     * tags are not replaced by labels.
     */
    public static class PartlyLocalizedEditor extends IlvIntEnumEditor {
        public static final int[] ENUM_INT_VALUES = {1, 2};
        public static final String[] ENUM_STRING_VALUES = {"1", "2"};
        public static final String[] ENUM_TAGS = {"DataLabel", "Nowhere"};
        public static String ENUM_RESOURCE_PREFIX = "LabelingMode.";
    }

    @Test
    public void enumArraysAreNotInheritedAndLabelsAreAllOrNothing() {
        InheritingEditor sub = new InheritingEditor();
        // The subclass has no tags, prints no text for a value and rejects text, so each editor
        // class must declare its own arrays.
        assertEquals(0, sub.getTags().length);
        sub.setValue(IlvChartRenderer.OUTSIDE_LABEL_LAYOUT);
        assertNull(sub.getAsText());
        try {
            sub.setAsText("Outside");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertArrayEquals(PartlyLocalizedEditor.ENUM_TAGS, new PartlyLocalizedEditor().getTags());
    }
}
