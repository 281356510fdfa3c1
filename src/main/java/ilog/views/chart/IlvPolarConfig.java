/*
 * Polar chart configuration: the scale at index -1 gets a circular layout and every other index a
 * rectangular one, and the projector is built with its flag set to true.
 */
package ilog.views.chart;

class IlvPolarConfig extends IlvChartConfig {

    public int getType() {
        return IlvChart.POLAR;
    }

    protected IlvChartProjector createProjector() {
        return new IlvChartProjector(true);
    }

    protected IlvScaleConfiguration createScaleConfig(int i) {
        return i == -1 ? new IlvCircularScaleConfiguration() : new IlvRectangularScaleConfiguration();
    }
}
