package ilog.views.util.beans.editor;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyEditorSupport;

import javax.swing.JComboBox;

/**
 * Editor of an <code>int</code> property taking one of a fixed set of values. Subclasses give,
 * in parallel arrays, the values, their Java constants, their tags and optional localized texts.
 */
public abstract class IlvTaggedIntValueEditor extends PropertyEditorSupport {

    private final boolean hasCustomEditor;
    private int[] intValues;
    private String[] stringValues;
    private String[] tags;
    private String[] localizedTexts;
    private boolean initialized;
    private JComboBox combo;
    private boolean updatingCombo;

    /** Creates an editor, offering a combo box as custom editor if so asked. */
    public IlvTaggedIntValueEditor(boolean hasCustomEditor) {
        this.hasCustomEditor = hasCustomEditor;
    }

    /** Returns the possible values. */
    protected abstract int[] createIntValues();

    /** Returns the Java constant of each value. */
    protected abstract String[] createStringValues();

    /** Returns the tag of each value. */
    protected abstract String[] createTags();

    /** Returns the localized text of each value, or <code>null</code> to show the tags. */
    protected abstract String[] createLocalizedTextValues();

    private void init() {
        if (!initialized) {
            intValues = createIntValues();
            stringValues = createStringValues();
            tags = createTags();
            localizedTexts = createLocalizedTextValues();
            initialized = true;
        }
    }

    private int indexOfValue() {
        init();
        Object value = getValue();
        if (value instanceof Number) {
            int v = ((Number) value).intValue();
            for (int i = 0; i < intValues.length; i++)
                if (intValues[i] == v)
                    return i;
        }
        return -1;
    }

    /** Returns the shown texts: the localized texts if there are some, else the tags. */
    public String[] getTags() {
        init();
        return localizedTexts != null ? localizedTexts : tags;
    }

    /** Returns the shown text of the value, or <code>null</code> for an unknown value. */
    public String getAsText() {
        int i = indexOfValue();
        return i < 0 ? null : getTags()[i];
    }

    /** Sets the value from its shown text or tag; IllegalArgumentException if none matches. */
    public void setAsText(String text) {
        String[] shown = getTags();
        for (int i = 0; i < intValues.length; i++) {
            if (shown[i].equals(text) || tags[i].equals(text)) {
                setValue(Integer.valueOf(intValues[i]));
                return;
            }
        }
        throw new IllegalArgumentException(text);
    }

    /** Returns the Java constant of the value, or the number for an unknown value. */
    public String getJavaInitializationString() {
        int i = indexOfValue();
        if (i >= 0)
            return stringValues[i];
        Object value = getValue();
        return value == null ? "0" : value.toString();
    }

    /** Sets the value and selects it in the custom editor. */
    public void setValue(Object value) {
        super.setValue(value);
        if (combo != null) {
            updatingCombo = true;
            try {
                combo.setSelectedIndex(indexOfValue());
            } finally {
                updatingCombo = false;
            }
        }
    }

    /** Returns whether this editor offers a custom editor. */
    public boolean supportsCustomEditor() {
        return hasCustomEditor;
    }

    /** Returns a combo box of the shown texts that sets the value, if the editor has one. */
    public Component getCustomEditor() {
        if (!hasCustomEditor)
            return null;
        if (combo == null) {
            combo = new JComboBox(getTags());
            combo.setSelectedIndex(indexOfValue());
            combo.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    int i = combo.getSelectedIndex();
                    if (!updatingCombo && e.getStateChange() == ItemEvent.SELECTED && i >= 0)
                        setValue(Integer.valueOf(intValues[i]));
                }
            });
        }
        return combo;
    }
}
