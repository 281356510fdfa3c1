/*
 * Draws the x scale of a polar chart as a closed outline at the visible maximum of the y axis,
 * then draws its ticks with drawSteps. In a radar chart the outline is a polygon through the scale
 * steps; otherwise it is 72 straight segments that follow the circle from the visible x minimum to
 * the visible x maximum. at maps an x value to its point on that outline. normal gives the unit
 * direction from the inner point (visible y minimum) to that outer point. addMargins reserves room
 * on each side for a tick plus the largest label.
 */
package ilog.views.chart;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Lays the x scale of a polar chart out around the plot circle (a polygon through the steps in a radar
 * chart), with labels outside it.
 */
public class IlvCircularScaleConfiguration extends IlvScaleConfiguration {

    Point2D at(double x) {
        IlvCoordinateSystem cs = scale.getCoordinateSystem();
        return scale.chart.project(x, cs.getYAxis().getVisibleMax(), cs);
    }

    /**
     * When the inner and outer points coincide, the difference has no direction, so the
     * projector's angle for x is used instead, with the sine negated.
     */
    double[] normal(double x) {
        IlvCoordinateSystem cs = scale.getCoordinateSystem();
        Point2D o = scale.chart.project(x, cs.getYAxis().getVisibleMin(), cs), p = at(x);
        double dx = p.getX() - o.getX(), dy = p.getY() - o.getY(), len = Math.sqrt(dx * dx + dy * dy);
        if (len == 0) {
            double a = scale.chart.getProjector().getAngle(x, cs);
            return new double[] { Math.cos(a), -Math.sin(a) };
        }
        return new double[] { dx / len, dy / len };
    }

    /**
     * Computes the scale steps and drops the last one when the first and last steps sit on the
     * range ends, within a billionth of the range length. For example, on range 0..360, steps 0,
     * 90, 180, 270, 360 become 0, 90, 180, 270.
     */
    private double[] steps(IlvDataInterval range) {
        double[] s = scale.getStepsDefinition().computeSteps(range);
        double eps = range.getLength() * 1e-9;
        if (s.length > 1 && Math.abs(s[s.length - 1] - range.max) < eps && Math.abs(s[0] - range.min) < eps) {
            double[] t = new double[s.length - 1];
            System.arraycopy(s, 0, t, 0, t.length);
            return t;
        }
        return s;
    }

    void addMargins(Insets m, Rectangle plot) {
        double[] ls = labelSize();
        // The top and bottom margins need the label height (ls[1]) and the left and right margins
        // need the label width (ls[0]), each plus the tick and 3 pixels; Math.max keeps any larger
        // margin already set.
        int ev = (int) Math.ceil(TICK + 3 + ls[1]), eh = (int) Math.ceil(TICK + 3 + ls[0]);
        m.top = Math.max(m.top, ev);
        m.bottom = Math.max(m.bottom, ev);
        m.left = Math.max(m.left, eh);
        m.right = Math.max(m.right, eh);
    }

    void draw(Graphics2D g) {
        IlvDataInterval range = scale.axis.getVisibleRange();
        g.setColor(scale.getForeground());
        boolean radar = scale.chart.getType() == IlvChart.RADAR;
        double[] s = steps(range);
        GeneralPath path = new GeneralPath();
        // The loop runs to n inclusive. In a radar chart i % s.length brings the last point back
        // to s[0], which closes the polygon, and with no steps every point is range.min. Otherwise
        // the 73 points run evenly from range.min to range.max.
        int n = radar ? s.length : 72;
        for (int i = 0; i <= n; i++) {
            Point2D p = at(radar ? (s.length == 0 ? range.min : s[i % s.length]) : range.min + range.getLength() * i / n);
            if (i == 0) {
                path.moveTo((float) p.getX(), (float) p.getY());
            } else {
                path.lineTo((float) p.getX(), (float) p.getY());
            }
        }
        g.draw(path);
        drawSteps(g, s, TICK);
    }
}
