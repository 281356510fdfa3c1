/*
 * Tests the CSS styling of charts. The helpers build a scatter chart over a two-column table,
 * write a sheet to a temporary file, and fetch a series' style. The tests apply sheets through
 * setStyleSheet and read back the state of the chart, its renderer and its styles. They cover a
 * custom factory for the styling support, the return to the state before any sheet when a sheet is
 * replaced or removed, selector specificity, attribute comparisons, pseudo-classes, and the
 * rejection of bad sheets.
 */
package ilog.views.chart.styling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSetProperty;
import ilog.views.chart.data.IlvSwingTableDataSource;
import ilog.views.chart.renderer.IlvSingleScatterRenderer;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/** A chart styled by a style sheet, and the rules of the CSS engine. */
public class IlvStylingSupportTest {

    /**
     * Each call to chart replaces this model; IlvDataSetStyleTest edits the latest chart's cells
     * through it.
     */
    static DefaultTableModel model;

    /** A scatter chart over a table whose columns are the series "Sales" and "Cost". */
    static IlvChart chart(Object[][] rows) {
        model = new DefaultTableModel(rows, new Object[] {"Sales", "Cost"});
        IlvChart chart = new IlvChart();
        chart.setRenderingType(IlvChartRenderer.SCATTER);
        chart.setDataSource(new IlvSwingTableDataSource(model));
        return chart;
    }

    /**
     * Returns the path of a temporary file holding css, which is deleted when the JVM exits;
     * setStyleSheet takes that path.
     */
    static String sheet(String css) throws IOException {
        File f = File.createTempFile("style", ".css");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write(css);
        w.close();
        return f.getPath();
    }

    static IlvDataSet ds(IlvChart chart, int i) {
        // Indexes the data sets of the first renderer, where 0 is Sales and 1 is Cost.
        return chart.getRenderer(0).getDataSet(i);
    }

    static IlvDataSetStyle style(IlvChart chart, int i) {
        // The result is null while no sheet styles the chart.
        return IlvDataSetStyle.get(chart, ds(chart, i));
    }

    @Test
    public void chartStyledByStyleSheet() throws Exception {
        IlvChart chart = chart(new Object[][] {{1.0, 5.0}, {2.0, 12.0}, {3.0, 20.0}});
        final IlvStylingSupport[] made = new IlvStylingSupport[1];
        // The factory keeps the support it makes, so the test can check that the chart uses that
        // exact instance.
        IlvStylingSupport.Factory.set(new IlvStylingSupport.Factory() {
            public IlvStylingSupport createStylingSupport(IlvChart c) {
                return made[0] = new IlvStylingSupport(c);
            }
        }, chart);
        // The class list "money spent" gives Cost the class spent, which the .spent rule matches.
        IlvDataSetProperty.setCSSClasses(ds(chart, 1), "money spent");
        // With a limit of 15, only the third Cost value, 20, matches y > limit.
        ds(chart, 1).putProperty("limit", new Double(15), false);
        chart.setStyleSheet(sheet("/* chart */ chart { legendVisible: true; }\n"
            + "series { markerSize: 7; labeling: XValues }\n#Sales { color: #12ab34 }\n"
            + ".spent { visibleInLegend: false }\n"
            + "series point[y > limit] { color: blue; annotation: \"over limit\" }"));
        assertSame(made[0], IlvStylingSupport.get(chart));
        assertTrue(chart.isLegendVisible());
        assertEquals(new Color(0x12ab34), style(chart, 0).getColor());
        // Child 1 is the renderer drawing Cost.
        IlvSingleScatterRenderer child = (IlvSingleScatterRenderer) chart.getRenderer(0).getChild(1);
        assertEquals(7, child.getMarkerSize());
        assertEquals(IlvChartRenderer.X_VALUE_LABEL, child.getDataLabelling());
        assertFalse(chart.getRenderer(0).isVisibleInLegend(ds(chart, 1)));
        assertEquals(1, style(chart, 1).getPointStyles().size());
        assertEquals(Color.blue, style(chart, 1).getPointStyle(2).getColor());
        assertEquals("over limit", style(chart, 1).getPointStyle(2).getAnnotation());

        // a new style sheet starts from the state the first one found
        String red = sheet("series { color: red }");
        chart.setStyleSheet(red);
        assertFalse(chart.isLegendVisible());
        // The marker size goes back to a new renderer's default, not to the 7 set by the first
        // sheet.
        assertEquals(new IlvSingleScatterRenderer().getMarkerSize(), child.getMarkerSize());
        assertEquals(Color.red, style(chart, 0).getColor());
        assertNull(style(chart, 1).getPointStyle(2));
        // Removing the sheet drops every style and returns the labelling to none.
        chart.setStyleSheet(null);
        assertNull(style(chart, 0));
        assertEquals(IlvChartRenderer.NO_LABEL, child.getDataLabelling());

        // data sets no longer drawn lose their styles at the next styling
        chart.setStyleSheet(red);
        IlvDataSet former = ds(chart, 0);
        // The new data source leaves former undrawn, so the next styling, here removing the sheet,
        // drops its style.
        chart.setDataSource(new IlvSwingTableDataSource(model));
        chart.setStyleSheet(null);
        assertNull(IlvDataSetStyle.get(chart, former));
    }

    @Test
    public void specificityComparisonsAndPseudoClasses() throws Exception {
        IlvChart chart = chart(new Object[][] {{1.0, 0.0}, {3.0, 0.0}, {5.0, 0.0}});
        IlvDataSet sales = ds(chart, 0);
        IlvDataSetProperty.setCSSClasses(sales, "c");
        sales.putProperty("limit", new Double(4), false);
        // Sales holds 1, 3 and 5 with a limit of 4, while Cost is all zeros. point[label] matches
        // nothing because no labels are set.
        chart.setStyleSheet(sheet("#Sales { color: #010101 } .c { color: #020202 } series { color: #030303 }"
            + " point[y > 2] { annotation: gt } point[y > 4] { annotation: big }"
            + " point[index=0] { annotation: first } point[y < limit] { color: #040404 }"
            + " point[label] { color: #050505 } series:selected { annotation: sel }"
            + " point[y = \"3\"] { annotation: three } #Sales point[y > 4] { color: #060606 }"
            + " #Cost point { color: red }"));
        IlvDataSetStyle s = style(chart, 0);
        assertEquals(new Color(0x010101), s.getColor()); // id over class over type
        assertNull(s.getAnnotation());
        assertEquals("first", s.getPointStyle(0).getAnnotation());
        assertEquals(new Color(0x040404), s.getPointStyle(0).getColor()); // y < limit, no labels
        assertEquals("three", s.getPointStyle(1).getAnnotation()); // last of equal specificity wins
        assertEquals(new Color(0x040404), s.getPointStyle(1).getColor());
        // Point 2 (y 5) matches both y > 2 and y > 4, and big wins; the id-qualified rule sets its
        // colour.
        assertEquals("big", s.getPointStyle(2).getAnnotation());
        assertEquals(new Color(0x060606), s.getPointStyle(2).getColor());
        assertEquals(new Color(0x030303), style(chart, 1).getColor());
        assertEquals(Color.red, style(chart, 1).getPointStyle(0).getColor());

        IlvDataSetProperty.setPseudoClasses(sales, new String[] {"selected"});
        // Applying the same sheet again picks up the new pseudo-class.
        chart.setStyleSheet(chart.getStyleSheet());
        assertEquals("sel", style(chart, 0).getAnnotation());
        assertNull(style(chart, 1).getAnnotation());
    }

    @Test
    public void badStyleSheetsAndNullChartRejected() throws Exception {
        IlvChart chart = chart(new Object[][] {{1.0, 2.0}});
        String good = sheet("series { color: red }");
        chart.setStyleSheet(good);
        // The three bad sheets are an unclosed brace, an empty attribute selector and a file that
        // does not exist.
        String[] bad = {sheet("series { color: red "), sheet("series[] { color: red }"),
                        new File(good + ".missing").getPath()};
        for (int i = 0; i < bad.length; i++) {
            try {
                chart.setStyleSheet(bad[i]);
                fail(bad[i]);
            } catch (IllegalArgumentException e) {
                // A rejected sheet leaves the previous sheet and its styles in place.
                assertEquals(good, chart.getStyleSheet());
                assertEquals(Color.red, style(chart, 0).getColor());
            }
        }
        try {
            new IlvStylingSupport(null);
            fail();
        } catch (IllegalArgumentException e) {
            // expected
        }
    }
}
