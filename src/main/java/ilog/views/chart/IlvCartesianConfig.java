/*
 * Makes a chart cartesian: reports CARTESIAN as the type and supplies a projector constructed with
 * false.
 */
package ilog.views.chart;

class IlvCartesianConfig extends IlvChartConfig {

    public int getType() {
        return IlvChart.CARTESIAN;
    }

    protected IlvChartProjector createProjector() {
        return new IlvChartProjector(false);
    }
}
