package ilog.views.chart.action;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;

import java.awt.event.ActionEvent;

/**
 * An action zooming the visible ranges of a chart about their centre.
 * A factor of 2 halves the visible ranges (zoom in), a factor of 0.5
 * doubles them (zoom out).
 */
public class IlvChartZoomAction extends IlvChartAction {

    private double factor;

    /** Creates a zoom action. */
    public IlvChartZoomAction(String name, double factor) {
        super(name);
        this.factor = factor;
    }

    /** Zooms the x range and the range of every y axis of the chart. */
    public void actionPerformed(ActionEvent e) {
        IlvChart chart = getChart();
        if (chart == null) {
            return;
        }
        IlvDataInterval x = scale(chart.getCoordinateSystem(0).getVisibleWindow().xRange);
        for (int i = 0; i < chart.getYAxisCount(); i++) {
            IlvDataWindow w = chart.getCoordinateSystem(i).getVisibleWindow();
            chart.zoom(new IlvDataWindow(x, scale(w.yRange)), i);
        }
    }

    // The range of the same centre, its length divided by the factor.
    private IlvDataInterval scale(IlvDataInterval range) {
        double c = (range.min + range.max) / 2;
        double h = range.getLength() / (2 * factor);
        return new IlvDataInterval(c - h, c + h);
    }
}
