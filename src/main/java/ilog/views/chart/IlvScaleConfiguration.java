/*
 * Subclasses supply at and normal, the pixel point of a value and the outward unit vector there.
 * The helpers here place label boxes, draw ticks and measure labels from only those two methods.
 * The scale field must be set before any method runs, which IlvScale does when it creates or
 * receives a configuration.
 */
package ilog.views.chart;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * Lays out and draws a scale: the room it needs around the plot, its line, ticks, labels and title, and
 * where a label of a value goes.
 */
public abstract class IlvScaleConfiguration implements Serializable {

    /** Length of major ticks in pixels. */
    public static final int TICK = 5;
    IlvScale scale;

    double getAutoTitleRotation() {
        return 0;
    }

    abstract void addMargins(Insets margins, Rectangle plot);

    abstract void draw(Graphics2D g);

    abstract Point2D at(double v);

    abstract double[] normal(double v);

    /** Returns the bounds, in chart area coordinates, of a label of the given value (null when not shown). */
    public Rectangle2D getLabelBounds(double value, String text, IlvLabelRenderer r) {
        IlvDataInterval range = scale == null || scale.chart == null ? null : scale.axis.getVisibleRange();
        // A tolerance of a billionth of the range lets values that rounding put just past an end
        // still get a label; with no scale or chart, or a hidden scale, no label is placed.
        double eps = range == null ? 0 : range.getLength() * 1e-9;
        if (range == null || !scale.isVisible() || value < range.min - eps || value > range.max + eps) {
            return null;
        }
        Rectangle2D b = r.getBounds(text, scale.getLabelFont(), 0, 0);
        return box(value, b.getWidth(), b.getHeight());
    }

    Rectangle2D box(double v, double w, double h) {
        double[] n = normal(v);
        Point2D p = at(v);
        // The box centre sits beyond the tick, a 2-pixel gap and half the box's extent along the
        // normal; for normal (0,1) and a 12-pixel-high label the distance is 5+2+6 = 13.
        double d = TICK + 2 + Math.abs(n[0]) * w / 2 + Math.abs(n[1]) * h / 2;
        return new Rectangle2D.Double(p.getX() + n[0] * d - w / 2, p.getY() + n[1] * d - h / 2, w, h);
    }

    IlvTextRenderer label(String s, double rotation, boolean title) {
        IlvTextRenderer t = new IlvTextRenderer(s, rotation);
        t.setFont(title ? scale.getTitleFont() : scale.getLabelFont());
        return t;
    }

    void drawSteps(Graphics2D g, double[] steps, double tick) {
        Rectangle2D last = null;
        for (int i = 0; i < steps.length; i++) {
            Point2D p = at(steps[i]);
            double[] n = normal(steps[i]);
            g.draw(new java.awt.geom.Line2D.Double(p.getX(), p.getY(), p.getX() + n[0] * tick, p.getY() + n[1] * tick));
            // Only full-length ticks get labels, and a label is skipped when it overlaps the last
            // label drawn, so crowded labels thin out instead of piling up.
            if (tick == TICK) {
                IlvTextRenderer t = label(scale.computeLabel(steps[i]), 0, false);
                Rectangle2D b = t.getBounds(false);
                b = box(steps[i], b.getWidth(), b.getHeight());
                if (last == null || !last.intersects(b)) {
                    t.draw(g, b.getCenterX(), b.getCenterY());
                    last = b;
                }
            }
        }
    }

    double[] labelSize() {
        double[] s = scale.getStepsDefinition().computeSteps(scale.axis.getVisibleRange());
        double w = 0, h = 0;
        for (int i = 0; i < s.length; i++) {
            Rectangle2D b = label(scale.computeLabel(s[i]), 0, false).getBounds(false);
            w = Math.max(w, b.getWidth());
            h = Math.max(h, b.getHeight());
        }
        return new double[] { w, h };
    }
}
