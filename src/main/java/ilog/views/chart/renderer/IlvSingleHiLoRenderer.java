package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.data.IlvDataSet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;

/**
 * Joins, at each index, the values of data sets drawn together: for
 * {@link IlvChartRenderer#HILO} a bar between the values of a pair, for
 * {@link IlvChartRenderer#HILO_ARROW} a line with an arrow head at the second value, for
 * {@link IlvChartRenderer#HILO_STICK} a line with ticks at both ends; with four data sets
 * (high, low, open, close), {@link IlvChartRenderer#CANDLE} draws a line from high to low and
 * a box from open to close (filled when the close is below the open),
 * {@link IlvChartRenderer#HLOC} a line from high to low with a tick on the left at the open
 * and one on the right at the close. The renderer of the first data set of a group draws it.
 */
public class IlvSingleHiLoRenderer extends IlvSingleChartRenderer {

    private final int mode;
    private IlvDataSet[] sets;
    private boolean follower;

    /**
     * Creates the renderer.
     * @param mode {@link IlvChartRenderer#HILO}, {@link IlvChartRenderer#HILO_ARROW},
     *        {@link IlvChartRenderer#HILO_STICK}, {@link IlvChartRenderer#CANDLE} or
     *        {@link IlvChartRenderer#HLOC}.
     */
    public IlvSingleHiLoRenderer(int mode) {
        this.mode = mode;
    }

    /**
     * Links the renderer: <code>sets</code> is the group it draws (its data set first), null
     * for a follower (drawn by the first of its group) or a data set out of any complete
     * group (not drawn at all).
     */
    void setGroup(IlvDataSet[] sets, boolean follower) {
        this.sets = sets;
        this.follower = follower;
    }

    /** Returns whether this renderer draws a group. */
    boolean isLeader() {
        return sets != null;
    }

    protected List computePoints() {
        return sets != null || follower ? super.computePoints() : Collections.EMPTY_LIST;
    }

    public IlvDataInterval getXRange(IlvDataInterval range) {
        IlvDataInterval r = super.getXRange(range);
        if (sets == null && !follower) {
            r.empty();
        } else if (!r.isEmpty()) {
            r.expand(IlvSingleBarRenderer.getStep(getDataSet()) * 0.3);
        }
        return r;
    }

    public IlvDataInterval getYRange(IlvDataInterval range) {
        IlvDataInterval r = super.getYRange(range);
        if (sets == null && !follower) {
            r.empty();
        }
        return r;
    }

    public void draw(Graphics g) {
        if (sets == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.setStroke(getStroke());
        Color c = getColor();
        double hw = IlvSingleBarRenderer.getStep(sets[0]) * 0.25;
        int n = Integer.MAX_VALUE;
        for (int k = 0; k < sets.length; k++) {
            n = Math.min(n, sets[k].getDataCount());
        }
        for (int j = 0; j < n; j++) {
            boolean missing = false;
            for (int k = 0; k < sets.length; k++) {
                missing |= isUndefined(sets[k], j);
            }
            if (missing) {
                continue;
            }
            double x = sets[0].getXData(j), y0 = sets[0].getYData(j), y1 = sets[1].getYData(j);
            Point2D p0 = toDisplay(x, y0), p1 = toDisplay(x, y1);
            Color pc = getPointColor(getDataSet(), j, c);
            g2.setColor(pc);
            if (mode == HILO) {
                box(g2, x - hw, y0, x + hw, y1, pc, pc.darker());
                continue;
            }
            g2.draw(new Line2D.Double(p0, p1));
            if (mode == HILO_ARROW) {
                double dx = p1.getX() - p0.getX(), dy = p1.getY() - p0.getY(), d = Math.sqrt(dx * dx + dy * dy);
                if (d > 0) {
                    dx /= d;
                    dy /= d;
                    GeneralPath head = new GeneralPath();
                    head.moveTo((float) p1.getX(), (float) p1.getY());
                    head.lineTo((float) (p1.getX() - 8 * dx - 4 * dy), (float) (p1.getY() - 8 * dy + 4 * dx));
                    head.lineTo((float) (p1.getX() - 8 * dx + 4 * dy), (float) (p1.getY() - 8 * dy - 4 * dx));
                    head.closePath();
                    g2.fill(head);
                }
            } else if (mode == HILO_STICK) {
                g2.draw(new Line2D.Double(toDisplay(x - hw, y0), toDisplay(x + hw, y0)));
                g2.draw(new Line2D.Double(toDisplay(x - hw, y1), toDisplay(x + hw, y1)));
            } else if (mode == CANDLE) {
                double open = sets[2].getYData(j), close = sets[3].getYData(j);
                box(g2, x - hw, open, x + hw, close, close < open ? pc : Color.white, pc);
            } else if (mode == HLOC) {
                double open = sets[2].getYData(j), close = sets[3].getYData(j);
                g2.draw(new Line2D.Double(toDisplay(x - hw, open), toDisplay(x, open)));
                g2.draw(new Line2D.Double(toDisplay(x, close), toDisplay(x + hw, close)));
            }
        }
    }

    private void box(Graphics2D g2, double x0, double y0, double x1, double y1, Color fill, Color line) {
        Shape r = IlvCompositeChartRenderer.toShape(this, x0, y0, x1, y1);
        g2.setColor(fill);
        g2.fill(r);
        g2.setColor(line);
        g2.draw(r);
    }
}
