package ilog.views.chart.beans.editor;

import ilog.views.chart.graphic.IlvMarker;

import java.beans.PropertyEditorSupport;

/**
 * A property editor for {@link IlvMarker} values: the markers are chosen
 * among tags, their names.
 */
public class IlvMarkerEditor extends PropertyEditorSupport {

    /**
     * Returns the names of the markers.
     */
    public String[] getTags() {
        IlvMarker[] markers = IlvMarker.getMarkers();
        String[] tags = new String[markers.length];
        for (int i = 0; i < markers.length; i++) {
            tags[i] = markers[i].getName();
        }
        return tags;
    }

    /**
     * Returns the name of the edited marker, or <code>null</code> when the
     * value is <code>null</code>.
     */
    public String getAsText() {
        Object value = getValue();
        return (value instanceof IlvMarker) ? ((IlvMarker) value).getName() : null;
    }

    /**
     * Sets the edited marker from its name.
     * @throws IllegalArgumentException if no marker has that name.
     */
    public void setAsText(String text) throws IllegalArgumentException {
        IlvMarker marker = (text == null) ? null : IlvMarker.get(text.trim());
        if (marker == null) {
            throw new IllegalArgumentException("Unknown marker: " + text);
        }
        setValue(marker);
    }

    /**
     * Returns the Java expression of the edited marker, such as
     * <code>ilog.views.chart.graphic.IlvMarker.CIRCLE</code>.
     */
    public String getJavaInitializationString() {
        Object value = getValue();
        return (value instanceof IlvMarker)
            ? IlvMarker.class.getName() + "." + ((IlvMarker) value).getName()
            : "null";
    }
}
