package ilog.views.util.psheet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyEditor;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A panel hosting the custom editor of a property editor, so that the property editor can be
 * placed in a form like any component. Values are read and written through the property editor.
 */
public class CustomPropertyEditor
    extends JPanel
{
    private PropertyEditor editor;
    private Component      component;

    /**
     * Creates a panel.
     * @param owner the frame owning the panel, may be <code>null</code>.
     * @param editor the property editor to host, or <code>null</code> to set it later.
     */
    public CustomPropertyEditor(JFrame owner, PropertyEditor editor) {
        super(new BorderLayout());
        setOpaque(false);
        if (editor != null)
            setEditor(editor);
    }

    /**
     * Hosts the custom editor of the given property editor in place of the previous one.
     */
    public void setEditor(PropertyEditor editor) {
        if (component != null)
            remove(component);
        this.editor = editor;
        component = editor != null && editor.supportsCustomEditor() ? editor.getCustomEditor()
                : null;
        if (component != null) {
            component.setEnabled(isEnabled());
            add(component, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }

    /**
     * Returns the value of the hosted property editor.
     */
    public Object getValue() {
        return editor.getValue();
    }

    /**
     * Sets the value of the hosted property editor, which shows it and notifies its listeners.
     */
    public void setValue(Object value) {
        editor.setValue(value);
    }

    /**
     * Enables or disables the panel and the custom editor it hosts.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (component != null)
            component.setEnabled(enabled);
    }
}
