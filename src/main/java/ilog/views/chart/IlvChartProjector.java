package ilog.views.chart;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/** Projects data coordinates to display coordinates inside a plot rectangle and back. */
public class IlvChartProjector implements Serializable {

    private final boolean polar;
    private boolean reversed;
    private static final double startingAngle = 90;

    /** Creates a projector. */
    public IlvChartProjector(boolean polar) {
        this.polar = polar;
    }

    /** Returns whether this projector is polar. */
    public boolean isPolar() {
        return polar;
    }

    /** Returns whether the x axis is vertical (cartesian) or runs counter-clockwise (polar). */
    public boolean isReversed() {
        return reversed;
    }

    /** Sets whether the projector is reversed. */
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    private static double ratio(double v, IlvAxis axis) {
        double min = axis.getVisibleMin(), max = axis.getVisibleMax();
        double t = (max == min) ? 0.5 : (v - min) / (max - min);
        return axis.isReversed() ? 1 - t : t;
    }

    private static double value(double t, IlvAxis axis) {
        if (axis.isReversed()) {
            t = 1 - t;
        }
        return axis.getVisibleMin() + t * (axis.getVisibleMax() - axis.getVisibleMin());
    }

    /** Returns the radius of the polar plot in the given rectangle. */
    public static double getRadius(Rectangle plot) {
        return Math.min(plot.width, plot.height) / 2.0;
    }

    /** Returns the angle, in radians, of the given x value (polar). */
    public double getAngle(double x, IlvCoordinateSystem cs) {
        double t = ratio(x, cs.getXAxis());
        return Math.toRadians(startingAngle + (reversed ? 360 * t : -360 * t));
    }

    /** Converts a data point to display coordinates. */
    public Point2D toDisplay(double x, double y, Rectangle plot, IlvCoordinateSystem cs) {
        double ty = ratio(y, cs.getYAxis());
        if (polar) {
            double a = getAngle(x, cs), r = ty * getRadius(plot);
            return new Point2D.Double(plot.getCenterX() + r * Math.cos(a),
                                      plot.getCenterY() - r * Math.sin(a));
        }
        double tx = ratio(x, cs.getXAxis());
        if (reversed) {
            return new Point2D.Double(plot.x + ty * plot.width, plot.y + plot.height - tx * plot.height);
        }
        return new Point2D.Double(plot.x + tx * plot.width, plot.y + plot.height - ty * plot.height);
    }

    /** Converts display coordinates to data values. */
    public Point2D toData(double px, double py, Rectangle plot, IlvCoordinateSystem cs) {
        double tx, ty;
        if (polar) {
            double dx = px - plot.getCenterX(), dy = plot.getCenterY() - py;
            double r = getRadius(plot);
            ty = r == 0 ? 0 : Math.sqrt(dx * dx + dy * dy) / r;
            double deg = Math.toDegrees(Math.atan2(dy, dx)) - startingAngle;
            tx = (reversed ? deg : -deg) / 360;
            tx -= Math.floor(tx);
        } else if (reversed) {
            ty = plot.width == 0 ? 0 : (px - plot.x) / plot.width;
            tx = plot.height == 0 ? 0 : (plot.y + plot.height - py) / plot.height;
        } else {
            tx = plot.width == 0 ? 0 : (px - plot.x) / plot.width;
            ty = plot.height == 0 ? 0 : (plot.y + plot.height - py) / plot.height;
        }
        return new Point2D.Double(value(tx, cs.getXAxis()), value(ty, cs.getYAxis()));
    }

    /** Returns the display rectangle that holds the given data window. */
    public Rectangle toRectangle(IlvDataWindow w, Rectangle plot, IlvCoordinateSystem cs) {
        Rectangle2D r = null;
        int n = polar ? 16 : 1;
        for (int i = 0; i <= n; i++) {
            double x = w.xRange.min + (w.xRange.max - w.xRange.min) * i / n;
            for (int j = 0; j < 2; j++) {
                Point2D p = toDisplay(x, j == 0 ? w.yRange.min : w.yRange.max, plot, cs);
                if (r == null) {
                    r = new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
                } else {
                    r.add(p);
                }
            }
        }
        int x0 = (int) Math.floor(r.getX()), y0 = (int) Math.floor(r.getY());
        return new Rectangle(x0, y0, (int) Math.ceil(r.getMaxX()) - x0, (int) Math.ceil(r.getMaxY()) - y0);
    }

    /** Returns the length in pixels along which the given axis is laid out. */
    public double getAxisLength(Rectangle plot, IlvAxis axis) {
        if (polar) {
            return axis.isXAxis() ? 2 * Math.PI * getRadius(plot) : getRadius(plot);
        }
        return (axis.isXAxis() != reversed) ? plot.width : plot.height;
    }
}
