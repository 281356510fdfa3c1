/*
 * Offers two label layout choices, outside and centered. Their display text comes from the
 * LabelLayout.Outside and LabelLayout.Centered keys of the package enum bundle.
 */
package ilog.views.chart.beans.editor;

import ilog.views.chart.IlvChartRenderer;

public class IlvLabelLayoutEditor extends IlvIntEnumEditor {

    public static final int[] ENUM_INT_VALUES = {
	IlvChartRenderer.OUTSIDE_LABEL_LAYOUT,
	IlvChartRenderer.CENTERED_LABEL_LAYOUT
    };

    public static final String[] ENUM_STRING_VALUES = {
	"IlvChartRenderer.OUTSIDE_LABEL_LAYOUT",
	"IlvChartRenderer.CENTERED_LABEL_LAYOUT"
    };

    public static final String[] ENUM_TAGS = {
	"Outside",
        "Centered"
    };

    public static String ENUM_RESOURCE_PREFIX = "LabelLayout.";
}
