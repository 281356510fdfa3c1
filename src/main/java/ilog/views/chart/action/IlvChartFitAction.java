package ilog.views.chart.action;

import java.awt.event.ActionEvent;

/**
 * An action bringing the visible ranges of a chart back to its data ranges.
 */
public class IlvChartFitAction extends IlvChartAction {

    /** Creates a fit action. */
    public IlvChartFitAction(String name) {
        super(name);
    }

    /** Fits the chart. */
    public void actionPerformed(ActionEvent e) {
        if (getChart() != null) {
            getChart().fit();
        }
    }
}
