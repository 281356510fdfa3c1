package ilog.views.chart.beans.editor;

import java.awt.BorderLayout;
import java.beans.PropertyEditorSupport;

/**
 * Editor of the legend position of a chart, one of the <code>BorderLayout</code> positions
 * NORTH, SOUTH, EAST and WEST.
 */
public class LegendPositionEditor extends PropertyEditorSupport {

    private static final String[] positions = {
	BorderLayout.NORTH, BorderLayout.SOUTH, BorderLayout.EAST, BorderLayout.WEST
    };

    private static final String[] constants = {"NORTH", "SOUTH", "EAST", "WEST"};

    /** Returns the positions. */
    public String[] getTags() {
	return positions.clone();
    }

    /**
     * Sets the position from its name, in any case.
     * @throws IllegalArgumentException If the text names no position.
     */
    public void setAsText(String text) {
	for (int i = 0; i < positions.length; i++) {
	    if (positions[i].equalsIgnoreCase(text)) {
		setValue(positions[i]);
		return;
	    }
	}
	throw new IllegalArgumentException(text);
    }

    /** Returns the position, or an empty string for none. */
    public String getAsText() {
	Object value = getValue();
	return value == null ? "" : value.toString();
    }

    /** Returns the <code>BorderLayout</code> constant of the position. */
    public String getJavaInitializationString() {
	for (int i = 0; i < positions.length; i++) {
	    if (positions[i].equals(getValue()))
		return "java.awt.BorderLayout." + constants[i];
	}
	return "null";
    }
}
