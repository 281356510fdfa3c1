package ilog.views.util.beans.editor;

import java.awt.Color;
import java.beans.PropertyEditorSupport;
import java.util.StringTokenizer;

/**
 * A property editor of <code>Color[]</code> properties. The text form lists the colors
 * separated by commas, each as <code>#rrggbb</code>, or <code>#aarrggbb</code> when the color is
 * not opaque. An empty text stands for <code>null</code>.
 */
public class IlvColorArrayPropertyEditor extends PropertyEditorSupport {

    /** Returns the colors as text. */
    public String getAsText() {
        Color[] colors = (Color[]) getValue();
        if (colors == null)
            return "";
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < colors.length; i++) {
            if (i > 0)
                buf.append(", ");
            Color c = colors[i];
            boolean opaque = c.getAlpha() == 255;
            long rgb = opaque ? (c.getRGB() & 0xffffffL) | 0x1000000L
                : (c.getRGB() & 0xffffffffL) | 0x100000000L;
            buf.append('#').append(Long.toHexString(rgb).substring(1));
        }
        return buf.toString();
    }

    /**
     * Sets the colors from their text.
     * @throws IllegalArgumentException If a color cannot be read.
     */
    public void setAsText(String text) {
        if (text == null || text.trim().length() == 0) {
            setValue(null);
            return;
        }
        StringTokenizer tokens = new StringTokenizer(text, ", \t");
        Color[] colors = new Color[tokens.countTokens()];
        for (int i = 0; i < colors.length; i++) {
            String token = tokens.nextToken();
            // Long.decode throws a NumberFormatException, an IllegalArgumentException.
            long v = Long.decode(token).longValue();
            colors[i] = new Color((int) v, token.length() > 8);
        }
        setValue(colors);
    }

    /** Returns a Java expression creating the colors. */
    public String getJavaInitializationString() {
        Color[] colors = (Color[]) getValue();
        if (colors == null)
            return "null";
        StringBuffer buf = new StringBuffer("new java.awt.Color[] {");
        for (int i = 0; i < colors.length; i++) {
            Color c = colors[i];
            buf.append(i > 0 ? ", " : "").append("new java.awt.Color(").append(c.getRed())
               .append(", ").append(c.getGreen()).append(", ").append(c.getBlue())
               .append(", ").append(c.getAlpha()).append(')');
        }
        return buf.append('}').toString();
    }
}
