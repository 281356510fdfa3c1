package ilog.views.chart.beans.editor;

import ilog.views.chart.IlvChartRenderer;

public class IlvLabelingModeEditor extends IlvIntEnumEditor {

    /**
     * These values are parallel to the arrays below, so PERCENT_LABEL pairs with "Percent", and its
     * label key is "LabelingMode.Percent".
     */
    public static final int[] ENUM_INT_VALUES = {
	IlvChartRenderer.DATA_LABEL,
	IlvChartRenderer.PERCENT_LABEL,
	IlvChartRenderer.XY_VALUES_LABEL,
	IlvChartRenderer.X_VALUE_LABEL,
	IlvChartRenderer.Y_VALUE_LABEL
    };

    public static final String[] ENUM_STRING_VALUES = {
	"IlvChartRenderer.DATA_LABEL",
	"IlvChartRenderer.PERCENT_LABEL",
	"IlvChartRenderer.XY_VALUES_LABEL",
	"IlvChartRenderer.X_VALUE_LABEL",
	"IlvChartRenderer.Y_VALUE_LABEL"
    };

    public static final String[] ENUM_TAGS = {
	"DataLabel",
	"Percent",
	"XYValues",
	"XValues",
	"YValues"
    };
    
    public static String ENUM_RESOURCE_PREFIX = "LabelingMode.";
}
