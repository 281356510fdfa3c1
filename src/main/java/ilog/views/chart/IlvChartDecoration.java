package ilog.views.chart;

import java.awt.Graphics;
import java.io.Serializable;

/** Something drawn on the plot of a chart, above the data. */
public abstract class IlvChartDecoration implements Serializable {

    private IlvChart chart;

    /** Draws the decoration. */
    public abstract void draw(Graphics g);

    /** Returns the chart. */
    public IlvChart getChart() {
        return chart;
    }

    void setChart(IlvChart chart) {
        IlvChart old = this.chart;
        this.chart = chart;
        chartConnected(old, chart);
    }

    /** Called when the decoration is added to or removed from a chart. */
    protected void chartConnected(IlvChart oldChart, IlvChart newChart) {
    }

    /** Returns whether the decoration is drawn. */
    public boolean isVisible() {
        return true;
    }

    /** Repaints the chart area. */
    public void repaint() {
        if (chart != null) {
            chart.chartChanged(false);
        }
    }
}
