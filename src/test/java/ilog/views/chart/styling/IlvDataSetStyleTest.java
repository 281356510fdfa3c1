/*
 * Checks per-series and per-point styles from a sheet on a combo chart. While dynamic styling is
 * on, those styles follow data and indicator changes; once it is off, they stop following them.
 * The tests reuse the chart, sheet, model and style helpers of IlvStylingSupportTest, so the cell
 * edits here go to its static model.
 */
package ilog.views.chart.styling;

import static ilog.views.chart.styling.IlvStylingSupportTest.chart;
import static ilog.views.chart.styling.IlvStylingSupportTest.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.beans.editor.IlvComboRendererTypeEditor;
import ilog.views.chart.beans.editor.IlvLabelLayoutEditor;
import ilog.views.chart.beans.editor.IlvLabelingModeEditor;
import ilog.views.chart.graphic.IlvThresholdIndicator;
import ilog.views.chart.renderer.IlvSingleScatterRenderer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Data set and point styles, drawn, and re-styled dynamically; the style's bean description. */
public class IlvDataSetStyleTest {

    /**
     * Draws the chart at 400x300 on white and counts the pixels whose RGB, with alpha masked off,
     * equals rgb. A count above zero shows that a colour from the sheet was drawn.
     */
    private static int count(IlvChart chart, int rgb) {
        BufferedImage img = chart.toImage(400, 300, Color.white);
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                n += (img.getRGB(x, y) & 0xffffff) == rgb ? 1 : 0;
            }
        }
        return n;
    }

    private static IlvDataSetStyle cost(IlvChart chart) {
        // Data set 1 is the Cost column.
        return IlvStylingSupportTest.style(chart, 1);
    }

    @Test
    public void stylesDrawnAndRestyledOnChanges() throws Exception {
        IlvChart chart = chart(new Object[][] {{1.0, 5.0}, {2.0, 12.0}, {3.0, 20.0}});
        chart.setRenderingType(IlvChartRenderer.COMBO);
        // Bound to Cost by setSeries, the indicator's value of 15 becomes Cost's limit. Of the
        // values 5, 12 and 20, only 20 exceeds it, which gives one point style.
        IlvThresholdIndicator limit = new IlvThresholdIndicator(0, 15, "limit", new String[] {"limit"});
        limit.setSeries(new String[] {"Cost"});
        chart.addDecoration(limit);
        chart.setDynamicStyling(true);
        chart.setStyleSheet(sheet("series { labeling: 0 } #Sales { color: #12ab34 }"
            + " #Cost { renderingType: SCATTER; markerSize: 8 } series point[y > limit] { color: #ab1234 }"));
        // combo: Cost is drawn by a scatter child that got the series' renderer properties
        assertEquals(8, ((IlvSingleScatterRenderer) chart.getRenderer(0).getChild(1)).getMarkerSize());
        assertTrue(count(chart, 0x12ab34) > 0);
        int one = count(chart, 0xab1234);
        assertTrue(one > 0);
        assertEquals(1, cost(chart).getPointStyles().size());

        limit.setValue(10); // the indicator writes the series' limit: point 1 is now above it
        // With the limit at 10, both 12 and 20 exceed it, so two points are styled and more pixels
        // take the point colour.
        assertEquals(2, cost(chart).getPointStyles().size());
        assertTrue(count(chart, 0xab1234) > one);

        // Row 2 of Cost drops to 0, below the limit, so its point style is removed, while point 1
        // (12 > 10) keeps its colour.
        IlvStylingSupportTest.model.setValueAt(new Double(0), 2, 1);
        assertNull(cost(chart).getPointStyle(2));
        assertEquals(new Color(0xab1234), cost(chart).getPointStyle(1).getColor());

        chart.setDynamicStyling(false);
        // With dynamic styling off, the new value 30 in row 0 exceeds the limit but gets no point
        // style.
        IlvStylingSupportTest.model.setValueAt(new Double(30), 0, 1);
        assertNull(cost(chart).getPointStyle(0));
    }

    @Test
    public void beanInfoDescribesStyleWithEditors() throws Exception {
        PropertyDescriptor[] pds = Introspector.getBeanInfo(IlvDataSetStyle.class).getPropertyDescriptors();
        Map byName = new HashMap();
        for (int i = 0; i < pds.length; i++) {
            byName.put(pds[i].getName(), pds[i]);
        }
        assertEquals(IlvComboRendererTypeEditor.class,
                     ((PropertyDescriptor) byName.get("renderingType")).getPropertyEditorClass());
        assertEquals(IlvLabelingModeEditor.class,
                     ((PropertyDescriptor) byName.get("labeling")).getPropertyEditorClass());
        assertEquals(IlvLabelLayoutEditor.class,
                     ((PropertyDescriptor) byName.get("labelLayout")).getPropertyEditorClass());
        // Each of these properties must have a write method.
        String[] others = {"markerSize", "visibleInLegend", "color", "annotation"};
        for (int i = 0; i < others.length; i++) {
            assertTrue(others[i], ((PropertyDescriptor) byName.get(others[i])).getWriteMethod() != null);
        }
        assertTrue(new IlvDataSetStyleBeanInfo().getIcon(java.beans.BeanInfo.ICON_COLOR_32x32) != null);
    }
}
