package ilog.views.chart.beans.editor;

import ilog.views.chart.IlvChartInteractor;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A property editor for the interactors of a chart. As text, the value is
 * the comma-separated list of the names the interactor classes are
 * registered with (see {@link IlvChartInteractor#register}); the custom
 * editor shows a check box per registered interactor, labelled with the
 * localized name of its class.
 */
public class IlvChartInteractorEditor extends PropertyEditorSupport {

    /** Constructor. */
    public IlvChartInteractorEditor() {
    }

    private IlvChartInteractor[] getInteractors() {
        Object value = getValue();
        return (value instanceof IlvChartInteractor[]) ? (IlvChartInteractor[]) value
                                                       : new IlvChartInteractor[0];
    }

    /** Sets the value from a comma-separated list of registered names. */
    public void setAsText(String text) {
        List list = new ArrayList();
        StringTokenizer st = new StringTokenizer((text == null) ? "" : text, ", ");
        while (st.hasMoreTokens()) {
            list.add(create(st.nextToken()));
        }
        setValue(list.toArray(new IlvChartInteractor[list.size()]));
    }

    private static IlvChartInteractor create(String name) {
        Class c = IlvChartInteractor.getRegisteredClass(name);
        if (c == null) {
            throw new IllegalArgumentException("Unknown interactor: " + name);
        }
        try {
            return (IlvChartInteractor) c.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create interactor " + name + ": " + e);
        }
    }

    /**
     * Returns the registered names of the interactors, separated by commas.
     * Interactors of unregistered classes are left out.
     */
    public String getAsText() {
        IlvChartInteractor[] inters = getInteractors();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < inters.length; i++) {
            String name = IlvChartInteractor.getRegisteredName(inters[i].getClass());
            if (name != null) {
                b.append((b.length() == 0) ? "" : ",").append(name);
            }
        }
        return b.toString();
    }

    /**
     * For the 3D view interactor alone this gives new
     * ilog.views.chart.IlvChartInteractor[] {new
     * ilog.views.chart.interactor.IlvChart3DViewInteractor()}.
     */
    public String getJavaInitializationString() {
        IlvChartInteractor[] inters = getInteractors();
        StringBuffer b = new StringBuffer("new ilog.views.chart.IlvChartInteractor[] {");
        for (int i = 0; i < inters.length; i++) {
            if (IlvChartInteractor.getRegisteredName(inters[i].getClass()) != null) {
                b.append((b.charAt(b.length() - 1) == '{') ? "" : ", ")
                 .append("new ").append(inters[i].getClass().getName()).append("()");
            }
        }
        return b.append("}").toString();
    }

    private static int indexOf(String[] names, Class c) {
        for (int i = 0; i < names.length; i++) {
            if (IlvChartInteractor.getRegisteredClass(names[i]) == c) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOf(IlvChartInteractor[] inters, String name) {
        for (int i = 0; i < inters.length; i++) {
            if (inters[i].getClass() == IlvChartInteractor.getRegisteredClass(name)) {
                return i;
            }
        }
        return -1;
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    /** Returns a panel with a check box per registered interactor. */
    public Component getCustomEditor() {
        final String[] names = IlvChartInteractor.getRegisteredNames();
        final JCheckBox[] boxes = new JCheckBox[names.length];
        JPanel panel = new JPanel(new GridLayout(0, 1));
        ActionListener listener = new ActionListener() {
            // Keeps the interactors of checked (or unlisted) classes, then appends the new ones.
            public void actionPerformed(ActionEvent e) {
                IlvChartInteractor[] old = getInteractors();
                List list = new ArrayList();
                for (int j = 0; j < old.length; j++) {
                    int i = indexOf(names, old[j].getClass());
                    if (i < 0 || boxes[i].isSelected()) {
                        list.add(old[j]);
                    }
                }
                for (int i = 0; i < names.length; i++) {
                    if (boxes[i].isSelected() && indexOf(old, names[i]) < 0) {
                        list.add(create(names[i]));
                    }
                }
                setValue(list.toArray(new IlvChartInteractor[list.size()]));
            }
        };
        for (int i = 0; i < names.length; i++) {
            boxes[i] = new JCheckBox(IlvChartInteractor.getLocalizedName(names[i],
                                                                         Locale.getDefault()));
            boxes[i].setSelected(indexOf(getInteractors(), names[i]) >= 0);
            boxes[i].addActionListener(listener);
            panel.add(boxes[i]);
        }
        return panel;
    }
}
