package ilog.views.util.beans.editor;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorSupport;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JFormattedTextField;
import javax.swing.text.DateFormatter;

/**
 * A property editor for <code>java.util.Date</code> values. Its custom editor is a formatted
 * text field; each valid date typed there becomes the value of the editor, which notifies its
 * property change listeners.
 */
public class IlvFormattedDatePropertyEditor
    extends PropertyEditorSupport
{
    private final DateFormat    format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private JFormattedTextField field;
    private boolean             updating;

    /**
     * Creates a date editor.
     */
    public IlvFormattedDatePropertyEditor() {
        format.setLenient(false);
    }

    /**
     * Sets the edited date, shows it in the custom editor and notifies the listeners.
     */
    public void setValue(Object value) {
        super.setValue(value);
        if (field != null && !updating) {
            updating = true;
            try {
                field.setValue(value);
            } finally {
                updating = false;
            }
        }
    }

    /**
     * Returns <code>true</code>: the custom editor is a formatted text field.
     */
    public boolean supportsCustomEditor() {
        return true;
    }

    /**
     * Returns the formatted text field editing the date, created on first call.
     */
    public Component getCustomEditor() {
        if (field == null) {
            DateFormatter formatter = new DateFormatter(format);
            formatter.setCommitsOnValidEdit(true);
            field = new JFormattedTextField(formatter);
            field.setColumns(12);
            field.setValue(getValue());
            field.addPropertyChangeListener("value", new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent e) {
                    if (!updating) {
                        updating = true;
                        try {
                            setValue(e.getNewValue());
                        } finally {
                            updating = false;
                        }
                    }
                }
            });
        }
        return field;
    }
}
