package ilog.views.chart;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * The view of a chart drawn in 3D: the plot is a slab seen from an elevation and a rotation (in degrees) and
 * enlarged by a zoom factor.
 */
public class IlvChart3DView implements Serializable {

    private double elevation = 20;
    private double rotation = 25;
    private double zoom = 1;
    private static final double depth = 0.15;
    IlvChart chart;

    /** Returns the elevation in degrees. */
    public double getElevation() {
        return elevation;
    }

    /** Sets the elevation in degrees (clamped to -90..90). */
    public void setElevation(double e) {
        elevation = Math.max(-90, Math.min(90, e));
        changed();
    }

    /** Returns the rotation in degrees. */
    public double getRotation() {
        return rotation;
    }

    /** Sets the rotation in degrees (clamped to -90..90). */
    public void setRotation(double r) {
        rotation = Math.max(-90, Math.min(90, r));
        changed();
    }

    /** Returns the zoom factor. */
    public double getZoom() {
        return zoom;
    }

    /** Sets the zoom factor (at least 0.1). */
    public void setZoom(double z) {
        zoom = Math.max(0.1, z);
        changed();
    }

    private void changed() {
        if (chart != null) {
            chart.chartChanged(false);
        }
    }

    private double[] basis() {
        double r = Math.toRadians(rotation), e = Math.toRadians(elevation);
        double cr = Math.cos(r), sr = Math.sin(r), ce = Math.cos(e), se = Math.sin(e);
        // x axis: rotated about the vertical; y axis: tilted by the elevation; z axis: depth.
        return new double[] { cr, sr * se, 0, ce, sr, -cr * se };
    }

    /** Projects a point of the 2D plot at a depth to the 3D drawing. */
    public Point2D project(double x, double y, double z, Rectangle plot) {
        return getTransform(z, plot).transform(new Point2D.Double(x, y), null);
    }

    /** Returns the affine transform that maps the 2D plot plane at a depth to the drawing. */
    public AffineTransform getTransform(double z, Rectangle plot) {
        double[] b = basis();
        double d = depth * plot.width;
        // extent of the projected slab, used to fit it into the plot rectangle
        double w = Math.abs(b[0]) * plot.width + Math.abs(b[4]) * d;
        double h = Math.abs(b[3]) * plot.height + Math.abs(b[1]) * plot.width + Math.abs(b[5]) * d;
        double s = zoom * Math.min(w == 0 ? 1 : plot.width / w, h == 0 ? 1 : plot.height / h);
        double cx = plot.getCenterX(), cy = plot.getCenterY();
        double zz = (z - 0.5) * d;
        AffineTransform t = new AffineTransform();
        t.translate(cx, cy);
        t.scale(s, s);
        t.translate(b[4] * zz, b[5] * zz);
        t.concatenate(new AffineTransform(b[0], b[1], b[2], b[3], 0, 0));
        t.translate(-cx, -cy);
        return t;
    }
}
