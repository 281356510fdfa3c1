package ilog.views.chart.beans.editor;

import ilog.views.chart.IlvChart;

/**
 * Editor of the chart type: cartesian, polar, pie or radar.
 */
public class IlvChartTypeEditor extends IlvIntEnumEditor {

    public static final int[] ENUM_INT_VALUES = {
	IlvChart.CARTESIAN,
	IlvChart.POLAR,
	IlvChart.PIE,
	IlvChart.RADAR
    };

    public static final String[] ENUM_STRING_VALUES = {
	"ilog.views.chart.IlvChart.CARTESIAN",
	"ilog.views.chart.IlvChart.POLAR",
	"ilog.views.chart.IlvChart.PIE",
	"ilog.views.chart.IlvChart.RADAR"
    };

    public static final String[] ENUM_TAGS = {
	"CARTESIAN",
	"POLAR",
	"PIE",
	"RADAR"
    };

    /**
     * The label keys are "ChartType." plus a tag.
     */
    public static String ENUM_RESOURCE_PREFIX = "ChartType.";
}
