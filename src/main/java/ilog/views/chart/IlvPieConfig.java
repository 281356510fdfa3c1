/*
 * Pie variant of the polar configuration that accepts only renderers whose rendering type is pie.
 */
package ilog.views.chart;

class IlvPieConfig extends IlvPolarConfig {

    public int getType() {
        return IlvChart.PIE;
    }

    boolean acceptsRenderer(IlvChartRenderer renderer) {
        return renderer.getRenderingType() == IlvChartRenderer.PIE;
    }
}
