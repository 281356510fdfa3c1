package ilog.views.chart.renderer;

import ilog.views.chart.IlvChart3DView;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.graphic.IlvMarker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;

/**
 * Draws a data set as bubbles whose sizes are the y values of the next data set: the area
 * of a bubble is proportional to its size, the largest one having the marker size as half
 * width. The data set of the sizes draws nothing itself.
 */
public class IlvSingleBubbleRenderer extends IlvSingleScatterRenderer {

    private IlvDataSet sizes;

    /** Creates the renderer: circles of half width 20 at most. */
    public IlvSingleBubbleRenderer() {
        setMarker(IlvMarker.CIRCLE);
        setMarkerSize(20);
    }

    /**
     * Links the renderer: <code>sizes</code> gives the sizes of its bubbles; null (the data
     * set of the sizes of another one, or a data set without sizes): nothing is drawn.
     */
    void setSizes(IlvDataSet sizes) {
        this.sizes = sizes;
    }

    /** Returns whether this renderer draws bubbles. */
    boolean isLeader() {
        return sizes != null;
    }

    protected List computePoints() {
        return sizes == null ? Collections.EMPTY_LIST : super.computePoints();
    }

    public void draw(Graphics g) {
        List pts = computePoints();
        double max = 0;
        for (int j = 0; sizes != null && j < sizes.getDataCount(); j++) {
            if (!isUndefined(sizes, j)) {
                max = Math.max(max, Math.abs(sizes.getYData(j)));
            }
        }
        Color c = getColor();
        for (int k = 0; k < pts.size(); k++) {
            IlvDisplayPoint d = (IlvDisplayPoint) pts.get(k);
            int j = d.getIndex();
            if (j >= sizes.getDataCount() || isUndefined(sizes, j) || max == 0) {
                continue;
            }
            int r = (int) Math.round(getMarkerSize() * Math.sqrt(Math.abs(sizes.getYData(j)) / max));
            Color pc = getPointColor(getDataSet(), j, c);
            getMarker().draw(g, (int) Math.round(d.getXCoord()), (int) Math.round(d.getYCoord()), r,
                             new Color(pc.getRed(), pc.getGreen(), pc.getBlue(), 160), pc.darker());
        }
    }

    public void draw3D(Graphics2D g, IlvChart3DView view, Rectangle plot) {
        IlvCompositeChartRenderer.drawFlat(this, g, view, plot);
    }

    public IlvDataInterval getXRange(IlvDataInterval range) {
        IlvDataInterval r = super.getXRange(range);
        if (sizes == null) {
            r.empty();
        }
        return r;
    }

    public IlvDataInterval getYRange(IlvDataInterval range) {
        IlvDataInterval r = super.getYRange(range);
        if (sizes == null) {
            r.empty();
        }
        return r;
    }
}
