package ilog.views.chart.action;

import ilog.views.chart.IlvChart;

import javax.swing.AbstractAction;

/**
 * The base class of the actions that apply to a chart.
 */
public abstract class IlvChartAction extends AbstractAction {

    private IlvChart chart;

    /** Creates an action. */
    public IlvChartAction(String name) {
        super(name);
    }

    /** Returns the chart this action applies to. */
    public IlvChart getChart() {
        return chart;
    }

    /** Sets the chart this action applies to. */
    public void setChart(IlvChart chart) {
        this.chart = chart;
    }
}
