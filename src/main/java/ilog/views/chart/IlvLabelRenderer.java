/*
 * Sizes a label from its text bounds around (x, y). When a border or background is set, those
 * bounds grow by the border insets plus 2 pixels of padding. draw fills the background, paints the
 * border over those same bounds, and then draws the text on top. BORDER_HOST is one shared JLabel,
 * passed where the Border methods ask for a component.
 */
package ilog.views.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import javax.swing.JLabel;
import javax.swing.border.Border;

/** Draws a label: a text with an optional background and border, centred on a point. */
public class IlvLabelRenderer implements Serializable {

    private static final JLabel BORDER_HOST = new JLabel();
    private Color background;
    private Border border;

    /** Sets the background color (null: none). */
    public void setBackground(Color c) {
        background = c;
    }

    /** Sets the border. */
    public void setBorder(Border b) {
        border = b;
    }

    private IlvTextRenderer text(String s, Font def) {
        IlvTextRenderer t = new IlvTextRenderer(s, 0);
        t.setFont(def);
        return t;
    }

    /**
     * For example, a border with insets of 1 on each side plus a background gives 3 on each side;
     * with neither, every inset is 0.
     */
    private Insets insets() {
        Insets i = border == null ? new Insets(0, 0, 0, 0) : border.getBorderInsets(BORDER_HOST);
        int pad = (border != null || background != null) ? 2 : 0;
        return new Insets(i.top + pad, i.left + pad, i.bottom + pad, i.right + pad);
    }

    /** Returns the bounds of the label centred on (x, y). */
    public Rectangle2D getBounds(String s, Font def, double x, double y) {
        Rectangle2D r = text(s, def).getBounds(true);
        Insets i = insets();
        // The text bounds are relative to the anchor point, so adding x and y places them; the
        // insets then grow the box outwards.
        return new Rectangle2D.Double(x + r.getX() - i.left, y + r.getY() - i.top,
                                      r.getWidth() + i.left + i.right, r.getHeight() + i.top + i.bottom);
    }

    /** Draws the label centred on (x, y). */
    public void draw(Graphics g, String s, Font def, double x, double y) {
        Rectangle2D b = getBounds(s, def, x, y);
        Color old = g.getColor();
        if (background != null) {
            g.setColor(background);
            // The position is truncated and the size rounded up, so the fill covers the fractional
            // extent of the box.
            g.fillRect((int) b.getX(), (int) b.getY(), (int) Math.ceil(b.getWidth()), (int) Math.ceil(b.getHeight()));
        }
        if (border != null) {
            border.paintBorder(BORDER_HOST, g, (int) b.getX(), (int) b.getY(),
                               (int) Math.ceil(b.getWidth()), (int) Math.ceil(b.getHeight()));
        }
        // Restores the caller's color before the text is drawn, and again afterwards, so g leaves
        // with the color it came in with.
        g.setColor(old);
        text(s, def).draw(g, x, y);
        g.setColor(old);
    }
}
