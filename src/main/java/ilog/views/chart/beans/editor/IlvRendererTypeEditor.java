/*
 * Lists twenty-three renderer type choices as parallel arrays of constant values, fully qualified
 * constant names and tags, which IlvIntEnumEditor reads by reflection.
 */
package ilog.views.chart.beans.editor;

import ilog.views.chart.IlvChartRenderer;

/**
 * Declares no ENUM_RESOURCE_PREFIX, so the inherited createLocalizedTextValues fails its field
 * lookup and returns null for this editor.
 */
public class IlvRendererTypeEditor extends IlvIntEnumEditor {

    /**
     * The int, constant-name and tag arrays hold 23 entries each and must match by index. For
     * example, index 3 holds SUPERIMPOSED_BAR in each.
     */
    public static final int[] ENUM_INT_VALUES = {
	IlvChartRenderer.BAR,
	IlvChartRenderer.STACKED_BAR,
	IlvChartRenderer.STACKED100_BAR,
	IlvChartRenderer.SUPERIMPOSED_BAR,
	IlvChartRenderer.AREA,
	IlvChartRenderer.STACKED_AREA,
	IlvChartRenderer.STACKED100_AREA,
	IlvChartRenderer.POLYLINE,
	IlvChartRenderer.STACKED_POLYLINE,
	IlvChartRenderer.STACKED100_POLYLINE,
	IlvChartRenderer.SCATTER,
	IlvChartRenderer.STAIR,
	IlvChartRenderer.STACKED_STAIR,
	IlvChartRenderer.STACKED100_STAIR,
	IlvChartRenderer.SUMMED_STAIR,
	IlvChartRenderer.BUBBLE,
	IlvChartRenderer.HILO,
	IlvChartRenderer.HILO_ARROW,
	IlvChartRenderer.HILO_STICK,
	IlvChartRenderer.CANDLE,
	IlvChartRenderer.HLOC,
	IlvChartRenderer.PIE,
	IlvChartRenderer.COMBO
    };


    /**
     * This array is not final, and the base class reads the field on every call. Reassigning it
     * therefore changes what createStringValues returns next time, and any replacement must keep
     * the order of ENUM_INT_VALUES.
     */
    public static String[] ENUM_STRING_VALUES = {
	"ilog.views.chart.IlvChartRenderer.BAR",
	"ilog.views.chart.IlvChartRenderer.STACKED_BAR",
	"ilog.views.chart.IlvChartRenderer.STACKED100_BAR",
	"ilog.views.chart.IlvChartRenderer.SUPERIMPOSED_BAR",
	"ilog.views.chart.IlvChartRenderer.AREA",
	"ilog.views.chart.IlvChartRenderer.STACKED_AREA",
	"ilog.views.chart.IlvChartRenderer.STACKED100_AREA",
	"ilog.views.chart.IlvChartRenderer.POLYLINE",
	"ilog.views.chart.IlvChartRenderer.STACKED_POLYLINE",
	"ilog.views.chart.IlvChartRenderer.STACKED100_POLYLINE",
	"ilog.views.chart.IlvChartRenderer.SCATTER",
	"ilog.views.chart.IlvChartRenderer.STAIR",
	"ilog.views.chart.IlvChartRenderer.STACKED_STAIR",
	"ilog.views.chart.IlvChartRenderer.STACKED100_STAIR",
	"ilog.views.chart.IlvChartRenderer.SUMMED_STAIR",
	"ilog.views.chart.IlvChartRenderer.BUBBLE",
	"ilog.views.chart.IlvChartRenderer.HILO",
	"ilog.views.chart.IlvChartRenderer.HILO_ARROW",
	"ilog.views.chart.IlvChartRenderer.HILO_STICK",
	"ilog.views.chart.IlvChartRenderer.CANDLE",
	"ilog.views.chart.IlvChartRenderer.HLOC",
	"ilog.views.chart.IlvChartRenderer.PIE",
	"ilog.views.chart.IlvChartRenderer.COMBO"
    };

    /**
     * These tags equal the constant names, unlike IlvComboRendererTypeEditor, where index 0 pairs
     * SUPERIMPOSED_BAR with the tag BAR. Adding a renderer type means appending it to all three
     * arrays at the same index.
     */
    public static String[] ENUM_TAGS = {
	"BAR",
	"STACKED_BAR",
	"STACKED100_BAR",
	"SUPERIMPOSED_BAR",
	"AREA",
	"STACKED_AREA",
	"STACKED100_AREA",
	"POLYLINE",
	"STACKED_POLYLINE",
	"STACKED100_POLYLINE",
	"SCATTER",
	"STAIR",
	"STACKED_STAIR",
	"STACKED100_STAIR",
	"SUMMED_STAIR",
	"BUBBLE",
	"HILO",
	"HILO_ARROW",
	"HILO_STICK",
	"CANDLE",
	"HLOC",
	"PIE",
	"COMBO"
    };

}
