package ilog.views.chart.graphic;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * A marker drawn at the data points of a renderer. The instances are the
 * constants of this class; a marker is drawn centred on a point, its
 * <code>size</code> being the half width of the shape in pixels.
 */
public final class IlvMarker implements Serializable {

    /** No marker: nothing is drawn. */
    public static final IlvMarker NONE = new IlvMarker("NONE");
    /** A square. */
    public static final IlvMarker SQUARE = new IlvMarker("SQUARE");
    /** A diamond. */
    public static final IlvMarker DIAMOND = new IlvMarker("DIAMOND");
    /** A circle. */
    public static final IlvMarker CIRCLE = new IlvMarker("CIRCLE");
    /** A triangle pointing up. */
    public static final IlvMarker TRIANGLE = new IlvMarker("TRIANGLE");
    /** A diagonal cross (two lines). */
    public static final IlvMarker CROSS = new IlvMarker("CROSS");
    /** An upright cross (two lines). */
    public static final IlvMarker PLUS = new IlvMarker("PLUS");

    private static final IlvMarker[] MARKERS =
        { NONE, SQUARE, DIAMOND, CIRCLE, TRIANGLE, CROSS, PLUS };

    private final String name;

    private IlvMarker(String name) {
        this.name = name;
    }

    /**
     * Returns all the markers, in a new array.
     * @return the markers.
     */
    public static IlvMarker[] getMarkers() {
        return MARKERS.clone();
    }

    /**
     * Returns the marker of the specified name.
     * @param name the name of a marker constant, such as <code>"CIRCLE"</code>.
     * @return the marker, or <code>null</code> if no marker has that name.
     */
    public static IlvMarker get(String name) {
        for (int i = 0; i < MARKERS.length; i++) {
            if (MARKERS[i].name.equals(name)) {
                return MARKERS[i];
            }
        }
        return null;
    }

    /**
     * Returns the name of this marker, which is the name of its constant.
     * @return the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the name of this marker.
     */
    public String toString() {
        return name;
    }

    /**
     * Returns the closed outline of this marker centred on the point, or
     * <code>null</code> for the line markers and <code>NONE</code>.
     */
    private Shape getShape(int x, int y, int size) {
        if (this == SQUARE) {
            return new java.awt.Rectangle(x - size, y - size, 2 * size, 2 * size);
        }
        if (this == CIRCLE) {
            return new Ellipse2D.Double(x - size, y - size, 2 * size, 2 * size);
        }
        if (this == DIAMOND) {
            return new Polygon(new int[] { x, x + size, x, x - size },
                               new int[] { y - size, y, y + size, y }, 4);
        }
        if (this == TRIANGLE) {
            return new Polygon(new int[] { x, x + size, x - size },
                               new int[] { y - size, y + size, y + size }, 3);
        }
        return null;
    }

    /**
     * Draws this marker centred on a point.
     * @param g the graphics.
     * @param x the abscissa of the centre, in pixels.
     * @param y the ordinate of the centre, in pixels.
     * @param size the half width of the marker, in pixels.
     * @param fill the paint filling the closed shapes, or <code>null</code>
     *        for no filling.
     * @param stroke the paint of the outline and of the line markers, or
     *        <code>null</code> for no outline (the line markers then use the
     *        fill paint).
     */
    public void draw(Graphics g, int x, int y, int size, Paint fill, Paint stroke) {
        if (this == NONE || size <= 0) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        Paint old = g2.getPaint();
        Shape shape = getShape(x, y, size);
        if (shape != null) {
            if (fill != null) {
                g2.setPaint(fill);
                g2.fill(shape);
            }
            if (stroke != null) {
                g2.setPaint(stroke);
                g2.draw(shape);
            }
        } else {
            Paint p = (stroke != null) ? stroke : fill;
            if (p != null) {
                g2.setPaint(p);
                if (this == CROSS) {
                    g2.drawLine(x - size, y - size, x + size, y + size);
                    g2.drawLine(x - size, y + size, x + size, y - size);
                } else {
                    g2.drawLine(x - size, y, x + size, y);
                    g2.drawLine(x, y - size, x, y + size);
                }
            }
        }
        g2.setPaint(old);
    }

    /** Keeps the constants unique through serialization. */
    private Object readResolve() throws ObjectStreamException {
        return get(name);
    }
}
