/*
 * Supplies per-chart-type behaviour. createByType picks a polar, pie, radar or cartesian subclass.
 * attach installs that subclass's projector on the chart, optionally rebuilds scales and grids for
 * every axis, then refreshes the data range. The base defaults accept any renderer and use
 * rectangular scale configurations; only the x scale gets a step-unit call.
 */
package ilog.views.chart;

import java.io.Serializable;

abstract class IlvChartConfig implements Serializable {

    static IlvChartConfig createByType(int type){
	IlvChartConfig cfg = null;
	// Every value other than POLAR, PIE and RADAR, unknown ones included, gives cartesian. The
	// result is never null.
	switch(type){
	    case IlvChart.POLAR:
		cfg = new IlvPolarConfig();
		break;
	    case IlvChart.PIE:
		cfg = new IlvPieConfig();
		break;
	    case IlvChart.RADAR:
                cfg = new IlvRadarConfig();
		break;
	    default:
		cfg = new IlvCartesianConfig();
	}
	return cfg;
    }

    public abstract int getType();

    protected abstract IlvChartProjector createProjector();

    protected IlvChart _chart;

    /**
     * A null chart just clears the reference and makes no calls. The projector is installed before
     * the axes are rebuilt and the data range is updated last.
     */
    void attach(IlvChart chart, boolean recompute){
	_chart = chart;
	if(_chart != null){
	    _chart.installProjector(createProjector());
	    if(recompute)
		setupAxes(true, true);
	    _chart.updateDataRange();
	}
    }

    boolean acceptsRenderer(IlvChartRenderer renderer){
	return true;
    }
    
    void configureAxis(IlvDataInterval interval, IlvAxis axis){
    }

    // Index -1 stands for the x axis, 0 and up for the y axes.
    final void setupAxes(boolean scales, boolean grids){
	// With two y axes the loop runs for i = -1, 0 and 1, one scale and one grid each.
	for(int i = -1; i<_chart.getYAxisCount(); i++){
	    if(scales)
		_chart.installScale(i, _chart.createScale(i));
	    if(grids)
		_chart.installGrid(i, _chart.createGrid(i));
	}
    }

    protected IlvScale createScale(int i){
	IlvScale scale = new IlvScale();
	if(i == -1)
	    scale.setStepUnit(null, new Double(0.0));
	return scale;
    }

    protected IlvGrid createGrid(int i){
	return new IlvGrid();
    }

    protected IlvScaleConfiguration createScaleConfig(int i){
	return new IlvRectangularScaleConfiguration();
    }

    protected final IlvScaleConfiguration createXScaleConfig(){
	return createScaleConfig(-1);
    }

    /**
     * Index 0 is passed for the y scale configuration whichever y axis it ends up serving.
     */
    protected final IlvScaleConfiguration createYScaleConfig(){
	return createScaleConfig(0);
    }
}
