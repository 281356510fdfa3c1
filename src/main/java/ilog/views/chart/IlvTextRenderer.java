package ilog.views.chart;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/** Draws a one-line text, rotated by an angle in degrees, centred on a point. */
public class IlvTextRenderer implements Serializable {

    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    private String text;
    private double rotation;
    private Font font = new Font("Dialog", Font.PLAIN, 12);

    /** Creates a text renderer. */
    public IlvTextRenderer(String text, double rotation) {
        this.text = text;
        this.rotation = rotation;
    }

    /** Sets the font. */
    public void setFont(Font font) {
        if (font != null) {
            this.font = font;
        }
    }

    /** Returns the bounds of the text centred on (0, 0). */
    public Rectangle2D getBounds(boolean rotated) {
        String t = text == null ? "" : text;
        LineMetrics lm = font.getLineMetrics(t, FRC);
        double w = font.getStringBounds(t, FRC).getWidth();
        double h = lm.getAscent() + lm.getDescent();
        Rectangle2D r = new Rectangle2D.Double(-w / 2, -h / 2, w, h);
        if (rotated && rotation != 0) {
            return AffineTransform.getRotateInstance(Math.toRadians(rotation)).createTransformedShape(r).getBounds2D();
        }
        return r;
    }

    /** Draws the text centred on (x, y) with the color of the graphics. */
    public void draw(Graphics g, double x, double y) {
        if (text == null || text.length() == 0) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setFont(font);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.translate(x, y);
            if (rotation != 0) {
                g2.rotate(Math.toRadians(rotation));
            }
            Rectangle2D b = getBounds(false);
            g2.drawString(text, (float) b.getX(), (float) (b.getY() + font.getLineMetrics(text, FRC).getAscent()));
        } finally {
            g2.dispose();
        }
    }
}
