/*
 * Draws one axis's grid lines at its scale steps, each line a path through points projected across
 * the other axis of the same coordinate system. X grid lines, and every line in a cartesian chart,
 * go straight from the other axis's visible minimum to its maximum. In a radar chart, y grid lines
 * pass through the x scale steps and back to the first step. In other polar charts they pass
 * through 73 evenly spaced x values. chart and axis must be set before draw does anything.
 */
package ilog.views.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * The grid lines of an axis, drawn across the plot at the steps of the axis scale: straight lines in a
 * cartesian chart, radial lines (x) and circles or polygons (y) in polar charts.
 */
public class IlvGrid implements Serializable {

    /**
     * While chart is null, draw does nothing and setVisible sends no change notice.
     */
    IlvChart chart;
    IlvAxis axis;
    /**
     * Selects the y scale and the coordinate system for a y grid; an x grid always uses coordinate
     * system 0.
     */
    int axisIndex;
    private boolean visible = true;
    private final Paint majorPaint = new Color(200, 200, 200);

    /** Creates a grid. */
    public IlvGrid() {
    }

    /** Returns whether the grid is drawn. */
    public boolean isVisible() {
        return visible;
    }

    /** Shows or hides the grid. */
    public void setVisible(boolean v) {
        visible = v;
        if (chart != null) {
            chart.chartChanged(true);
        }
    }

    /** Draws the grid. */
    public void draw(Graphics2D g) {
        if (!visible || chart == null) {
            return;
        }
        IlvScale scale = axis.isXAxis() ? chart.getXScale() : chart.getYScale(axisIndex);
        if (scale == null) {
            return;
        }
        IlvDataInterval range = axis.getVisibleRange();
        // The stroke is saved and restored around the 1-pixel grid stroke; the paint set next is
        // left on g.
        Stroke old = g.getStroke();
        g.setStroke(new BasicStroke(1f));
        g.setPaint(majorPaint);
        drawLines(g, scale.getStepsDefinition().computeSteps(range));
        g.setStroke(old);
    }

    private void drawLines(Graphics2D g, double[] values) {
        IlvCoordinateSystem cs = chart.getCoordinateSystem(axis.isXAxis() ? 0 : axisIndex);
        IlvAxis other = axis.isXAxis() ? cs.getYAxis() : cs.getXAxis();
        double o0 = other.getVisibleMin(), o1 = other.getVisibleMax();
        boolean polar = chart.getProjector().isPolar();
        double[] across;
        if (!polar || axis.isXAxis()) {
            across = new double[] { o0, o1 };
        } else if (chart.getType() == IlvChart.RADAR) {
            double[] s = chart.getXScale().getStepsDefinition().computeSteps(other.getVisibleRange());
            across = new double[s.length + 1];
            System.arraycopy(s, 0, across, 0, s.length);
            // Repeats the first step to close the polygon, or uses the other axis's minimum when
            // there are no steps.
            across[s.length] = s.length > 0 ? s[0] : o0;
        } else {
            // 73 values give 72 segments: i = 0 yields o0 and i = 72 yields o1.
            across = new double[73];
            for (int i = 0; i < across.length; i++) {
                across[i] = o0 + (o1 - o0) * i / 72;
            }
        }
        for (int i = 0; i < values.length; i++) {
            GeneralPath p = new GeneralPath();
            for (int j = 0; j < across.length; j++) {
                // The arguments are swapped so that values[i] always lies on this grid's own axis
                // and across[j] on the other.
                Point2D pt = axis.isXAxis() ? chart.project(values[i], across[j], cs)
                                            : chart.project(across[j], values[i], cs);
                if (j == 0) {
                    p.moveTo((float) pt.getX(), (float) pt.getY());
                } else {
                    p.lineTo((float) pt.getX(), (float) pt.getY());
                }
            }
            g.draw(p);
        }
    }
}
