package ilog.views.chart;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/** A label shown on a scale at a given value. */
public class IlvScaleAnnotation implements Serializable {

    private double value;
    private IlvLabelRenderer labelRenderer = new IlvLabelRenderer();
    IlvScale scale;

    /** Creates an annotation. */
    public IlvScaleAnnotation(double value) {
        this.value = value;
    }

    /** Returns the scale showing this annotation. */
    public IlvScale getScale() {
        return scale;
    }

    /** Returns the value. */
    public double getValue() {
        return value;
    }

    /** Sets the value. */
    public void setValue(double value) {
        this.value = value;
        if (scale != null) {
            scale.changed();
        }
    }

    /** Returns the text shown: the scale label of the value. */
    public String getText() {
        return scale != null ? scale.computeLabel(value) : String.valueOf(value);
    }

    /** Returns the label renderer. */
    public IlvLabelRenderer getLabelRenderer() {
        return labelRenderer;
    }

    /** Returns the bounds of the annotation in chart area coordinates. */
    public Rectangle2D getBounds(Rectangle2D r) {
        if (r == null) {
            r = new Rectangle2D.Double();
        }
        Rectangle2D b = scale == null ? null : scale.getConfiguration().getLabelBounds(value, getText(), labelRenderer);
        if (b == null) {
            r.setRect(0, 0, 0, 0);
        } else {
            r.setRect(b);
        }
        return r;
    }

    /** Draws the annotation. */
    public void draw(Graphics g) {
        Rectangle2D b = getBounds(null);
        if (b.isEmpty()) {
            return;
        }
        labelRenderer.draw(g, getText(), scale.getLabelFont(), b.getCenterX(), b.getCenterY());
    }
}
