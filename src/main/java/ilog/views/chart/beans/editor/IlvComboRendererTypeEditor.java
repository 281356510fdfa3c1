/*
 * Supplies the choices for an integer property that selects one of fourteen bar, area, polyline,
 * scatter and stair renderer types. IlvIntEnumEditor reads the three public arrays below by
 * reflection, and they match by index, so entry i of each array describes one choice. Display
 * labels come from the enum resource bundle in this package, and the first two entries use their
 * own keys.
 */
package ilog.views.chart.beans.editor;

import ilog.views.chart.IlvChartRenderer;

import java.util.Locale;
import java.util.ResourceBundle;

public class IlvComboRendererTypeEditor extends IlvIntEnumEditor {

    public static final int[] ENUM_INT_VALUES = {
	IlvChartRenderer.SUPERIMPOSED_BAR,
	IlvChartRenderer.BAR,
	IlvChartRenderer.STACKED_BAR,
	IlvChartRenderer.STACKED100_BAR,
	IlvChartRenderer.AREA,
	IlvChartRenderer.STACKED_AREA,
	IlvChartRenderer.STACKED100_AREA,
	IlvChartRenderer.POLYLINE,
	IlvChartRenderer.STACKED_POLYLINE,
	IlvChartRenderer.STACKED100_POLYLINE,
	IlvChartRenderer.SCATTER,
	IlvChartRenderer.STAIR,
	IlvChartRenderer.STACKED_STAIR,
	IlvChartRenderer.STACKED100_STAIR
    };


    public static String[] ENUM_STRING_VALUES = {
	"ilog.views.chart.IlvChartRenderer.SUPERIMPOSED_BAR",
	"ilog.views.chart.IlvChartRenderer.BAR",
	"ilog.views.chart.IlvChartRenderer.STACKED_BAR",
	"ilog.views.chart.IlvChartRenderer.STACKED100_BAR",
	"ilog.views.chart.IlvChartRenderer.AREA",
	"ilog.views.chart.IlvChartRenderer.STACKED_AREA",
	"ilog.views.chart.IlvChartRenderer.STACKED100_AREA",
	"ilog.views.chart.IlvChartRenderer.POLYLINE",
	"ilog.views.chart.IlvChartRenderer.STACKED_POLYLINE",
	"ilog.views.chart.IlvChartRenderer.STACKED100_POLYLINE",
	"ilog.views.chart.IlvChartRenderer.SCATTER",
	"ilog.views.chart.IlvChartRenderer.STAIR",
	"ilog.views.chart.IlvChartRenderer.STACKED_STAIR",
	"ilog.views.chart.IlvChartRenderer.STACKED100_STAIR"
    };

    public static String[] ENUM_TAGS = {
	"BAR",
	"CLUSTERED_BAR",
	"STACKED_BAR",
	"STACKED100_BAR",
	"AREA",
	"STACKED_AREA",
	"STACKED100_AREA",
	"POLYLINE",
	"STACKED_POLYLINE",
	"STACKED100_POLYLINE",
	"SCATTER",
	"STAIR",
	"STACKED_STAIR",
	"STACKED100_STAIR"
    };

    /**
     * Loads the bundle named after the package plus ".enum", which here is
     * ilog.views.chart.beans.editor.enum, in the default locale. Indices 0 and 1 take
     * ComboRendererType keys instead of keys built from their tags. Index 2 onward uses
     * "RendererType." plus the tag, so index 2 reads "RendererType.STACKED_BAR". Empty tags, a
     * missing bundle or a missing key make the method return null.
     */
    protected String[] createLocalizedTextValues(){
	String[] tags = createTags();
	if (tags.length > 0) {
	    try {
	        ResourceBundle bundle = ResourceBundle.getBundle(
		    getClass().getName().substring(0,
		        getClass().getName().lastIndexOf('.')) +
		    ".enum",
		    Locale.getDefault(),
		    getClass().getClassLoader());
		String[] localized = new String[tags.length];
		localized[0] = bundle.getString("ComboRendererType.SUPERIMPOSED_BAR");
		localized[1] = bundle.getString("ComboRendererType.BAR");
		for (int i = 2; i < tags.length; i++)
		    localized[i] =
			bundle.getString("RendererType." + tags[i]);
		return localized;
	    } catch (Exception e) {
		// ignore failure
	    }
	}
	return null;
    }

}
