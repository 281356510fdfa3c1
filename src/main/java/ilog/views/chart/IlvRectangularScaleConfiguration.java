/*
 * All placement rests on two methods. at projects a value of this axis, paired with the crossing
 * value of the other axis, to a pixel point. normal gives the unit vector pointing away from the
 * plot centre. addMargins turns the label and title sizes into room on the side the normal faces,
 * and draw uses the same two methods for the line, ticks and title, so layout and drawing agree.
 */
package ilog.views.chart;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Lays a scale out along a straight line: a side of the plot (or a radius of a polar chart), placed at the
 * crossing value on the other axis.
 */
public class IlvRectangularScaleConfiguration extends IlvScaleConfiguration {

    double getAutoTitleRotation() {
        boolean vertical = scale.axis.isYAxis() != scale.chart.isProjectorReversed();
        return (vertical && !scale.chart.getProjector().isPolar()) ? 270 : 0;
    }

    Point2D at(double v) {
        IlvCoordinateSystem cs = scale.getCoordinateSystem();
        IlvAxis other = scale.axis.isXAxis() ? cs.getYAxis() : cs.getXAxis();
        double c = scale.getCrossingValue();
        // MIN_VALUE and MAX_VALUE pin the scale to an end of the other axis's visible range, and
        // any other value is clamped into it, so a crossing of 150 on a visible 0..100 draws the
        // scale at 100.
        c = c == IlvScale.MIN_VALUE ? other.getVisibleMin() : c == IlvScale.MAX_VALUE ? other.getVisibleMax()
            : Math.max(other.getVisibleMin(), Math.min(other.getVisibleMax(), c));
        return scale.axis.isXAxis() ? scale.chart.project(v, c, cs) : scale.chart.project(c, v, cs);
    }

    /**
     * The result is the same for every value because the line is straight; it is the line's
     * perpendicular, flipped to point away from the plot centre.
     */
    double[] normal(double v) {
        IlvAxis a = scale.axis;
        Point2D p0 = at(a.getVisibleMin()), p1 = at(a.getVisibleMax());
        double dx = p1.getX() - p0.getX(), dy = p1.getY() - p0.getY();
        double len = Math.sqrt(dx * dx + dy * dy);
        if (len == 0) {
            return a.isYAxis() != scale.chart.isProjectorReversed() ? new double[] { -1, 0 } : new double[] { 0, 1 };
        }
        double nx = -dy / len, ny = dx / len;
        Rectangle plot = scale.chart.getChartArea().getPlotRect();
        double dot = nx * ((p0.getX() + p1.getX()) / 2 - plot.getCenterX()) + ny * ((p0.getY() + p1.getY()) / 2 - plot.getCenterY());
        // When the line's midpoint lies under a pixel from the centre along the normal, no side
        // can be chosen, so a mostly horizontal normal is turned to point left and a mostly
        // vertical one down.
        if (Math.abs(dot) < 1) {
            dot = (Math.abs(nx) > Math.abs(ny)) ? -nx : ny;
        }
        return dot < 0 ? new double[] { -nx, -ny } : new double[] { nx, ny };
    }

    private boolean hasTitle() {
        return scale.getTitle() != null && scale.getTitle().length() > 0;
    }

    void addMargins(Insets m, Rectangle plot) {
        if (scale.chart.getProjector().isPolar()) {
            return;
        }
        double[] n = normal(0), ls = labelSize();
        // Depth outward is the tick, a 3-pixel gap, and the label size along the normal; a left
        // scale with 40-pixel-wide labels needs 5+3+40 = 48.
        double ext = TICK + 3 + Math.abs(n[0]) * ls[0] + Math.abs(n[1]) * ls[1];
        if (hasTitle()) {
            Rectangle2D tb = label(scale.getTitle(), scale.getTitleRotation(), true).getBounds(true);
            ext += 4 + Math.abs(n[0]) * tb.getWidth() + Math.abs(n[1]) * tb.getHeight();
        }
        int e = (int) Math.ceil(ext);
        int half = (int) Math.ceil(Math.abs(n[1]) * ls[0] / 2 + Math.abs(n[0]) * ls[1] / 2) + 2;
        // A mostly vertical normal means a horizontal scale, so the depth goes below or above and
        // the label overhang goes to both sides. Margins only grow, which keeps the room other
        // scales asked for.
        if (Math.abs(n[1]) > 0.5) {
            m.bottom = Math.max(m.bottom, n[1] > 0 ? e : half);
            m.top = Math.max(m.top, n[1] < 0 ? e : 0);
            m.left = Math.max(m.left, half);
            m.right = Math.max(m.right, half);
        } else {
            m.left = Math.max(m.left, n[0] < 0 ? e : 0);
            m.right = Math.max(m.right, n[0] > 0 ? e : 0);
            m.top = Math.max(m.top, half);
            m.bottom = Math.max(m.bottom, half);
        }
    }

    void draw(Graphics2D g) {
        IlvDataInterval range = scale.axis.getVisibleRange();
        g.setColor(scale.getForeground());
        g.draw(new Line2D.Double(at(range.min), at(range.max)));
        drawSteps(g, scale.getStepsDefinition().computeSubSteps(range), TICK / 2.0);
        drawSteps(g, scale.getStepsDefinition().computeSteps(range), TICK);
        if (hasTitle()) {
            double[] n = normal(0), ls = labelSize();
            Point2D p0 = at(range.min), p1 = at(range.max);
            IlvTextRenderer t = label(scale.getTitle(), scale.getTitleRotation(), true);
            Rectangle2D b = t.getBounds(true);
            // The title's centre is measured along the normal from the line's midpoint, past the
            // ticks, a 7-pixel gap, the labels and half the rotated title box.
            double d = TICK + 7 + Math.abs(n[0]) * (ls[0] + b.getWidth() / 2) + Math.abs(n[1]) * (ls[1] + b.getHeight() / 2);
            t.draw(g, (p0.getX() + p1.getX()) / 2 + n[0] * d, (p0.getY() + p1.getY()) / 2 + n[1] * d);
        }
    }
}
