package ilog.views.chart.renderer;

import ilog.views.chart.IlvChart3DView;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.data.IlvDataSet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Draws a data set as an area filled from 0 (or, stacked, from the values below) up to its
 * points; as stairs, each point holds its value until the next x, the last one for the step
 * before it. Missing points break the area.
 */
public class IlvSingleAreaRenderer extends IlvSinglePolylineRenderer {

    private final boolean stair;

    /**
     * Creates the renderer.
     * @param stair true for stairs, false for a straight area.
     */
    public IlvSingleAreaRenderer(boolean stair) {
        this.stair = stair;
    }

    /** Returns the x where the step of point j ends. */
    private static double stepEnd(IlvDataSet ds, int j) {
        int n = ds.getDataCount();
        if (j + 1 < n) {
            return ds.getXData(j + 1);
        }
        return j > 0 ? 2 * ds.getXData(j) - ds.getXData(j - 1) : ds.getXData(j);
    }

    private void to(GeneralPath p, double x, double y) {
        Point2D d = toDisplay(x, y);
        if (p.getCurrentPoint() == null) {
            p.moveTo((float) d.getX(), (float) d.getY());
        } else {
            p.lineTo((float) d.getX(), (float) d.getY());
        }
    }

    public void draw(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        IlvDataSet ds = getRenderedDataSet();
        Color c = getColor();
        int n = ds.getDataCount();
        for (int j = 0; j < n; j++) {
            if (isUndefined(ds, j)) {
                continue;
            }
            int first = j;
            while (j + 1 < n && !isUndefined(ds, j + 1)) {
                j++;
            }
            GeneralPath top = new GeneralPath();
            for (int k = first; k <= j; k++) {
                to(top, ds.getXData(k), ds.getYData(k));
                if (stair) {
                    to(top, stepEnd(ds, k), ds.getYData(k));
                }
            }
            GeneralPath area = new GeneralPath(top);
            for (int k = j; k >= first; k--) {
                double low = IlvCompositeChartRenderer.getLow(ds, k);
                if (stair) {
                    to(area, stepEnd(ds, k), low);
                }
                to(area, ds.getXData(k), low);
            }
            area.closePath();
            g2.setColor(c);
            g2.fill(area);
            g2.setStroke(getStroke());
            g2.setColor(c.darker());
            g2.draw(top);
        }
        drawMarkers(g2, computePoints(), c);
    }

    public void drawLegendSymbol(IlvDataSet ds, Graphics g, Rectangle r) {
        g.setColor(getColor());
        g.fillRect(r.x + 2, r.y + 2, r.width - 4, r.height - 4);
    }

    public void draw3D(Graphics2D g, IlvChart3DView view, Rectangle plot) {
        IlvCompositeChartRenderer.drawFlat(this, g, view, plot);
    }

    /** Stairs add the end of the last step. */
    public IlvDataInterval getXRange(IlvDataInterval range) {
        IlvDataInterval r = super.getXRange(range);
        IlvDataSet ds = getRenderedDataSet();
        if (stair && !r.isEmpty()) {
            r.add(stepEnd(ds, ds.getDataCount() - 1));
        }
        return r;
    }

    /** The y range holds 0, where the area starts. */
    public IlvDataInterval getYRange(IlvDataInterval range) {
        IlvDataInterval r = super.getYRange(range);
        if (!r.isEmpty()) {
            r.add(0);
        }
        return r;
    }
}
