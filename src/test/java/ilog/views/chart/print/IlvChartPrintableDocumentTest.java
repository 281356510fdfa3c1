/*
 * Tests the page setup dialog of a printable chart document and its printing, then tests the page
 * editor's validation directly. The chart helper builds a two-point chart whose header panel, on
 * each paint, records the visible x range and whether the y scale shows, so printed pages can be
 * read from painted. Dialog tests open pageSetup on the event thread, then poll the open windows
 * for the dialog. They fill fields found by type and tree position and press buttons found by
 * localized text, and clicks are queued so that a modal message cannot block the test thread.
 */
package ilog.views.chart.print;

import static org.junit.Assert.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.data.IlvSwingTableDataSource;
import ilog.views.util.psheet.CustomPropertyEditor;
import ilog.views.util.swing.IlvDecimalNumberField;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.*;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/** Page setup and printing of a chart document, then the page editor's rules. */
public class IlvChartPrintableDocumentTest {

    /**
     * Filled by the header's paintComponent during print; JUnit makes a new instance for each
     * test, so each test starts with an empty list.
     */
    final List<String> painted = new ArrayList<String>();

    IlvChart chart(final Class<?> xClass, Object x0, Object x1) {
        DefaultTableModel m = new DefaultTableModel(new Object[][] { { x0, 0.0 }, { x1, 20.0 } },
                new Object[] { "x", "y" }) {
            public Class<?> getColumnClass(int c) {
                // Column 0 takes the given class, so the same builder gives numeric or date x
                // values.
                return c == 0 ? xClass : Double.class;
            }
        };
        final IlvChart chart = new IlvChart();
        chart.setDataSource(new IlvSwingTableDataSource(m, IlvSwingTableDataSource.COLUMN_SERIES, 0, -1));
        chart.setHeader(new JPanel() { // records what each printed page shows
            public Dimension getPreferredSize() {
                // The header gets a fixed height of 20 px on every page.
                return new Dimension(10, 20);
            }

            protected void paintComponent(Graphics g) {
                painted.add(chart.getXAxis().getVisibleRange() + " " + chart.isYScaleVisible());
            }
        });
        chart.setSize(400, 200);
        return chart;
    }

    /**
     * Depth-first in component order; the fixed order is what the index lookups such as f.get(4)
     * or r.get(9) rely on.
     */
    static <T> List<T> all(Container c, Class<T> type, List<T> out) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k))
                out.add(type.cast(k));
            if (k instanceof Container)
                all((Container) k, type, out);
        }
        return out;
    }

    static <T> T get(Container c, Class<T> type, int i) {
        return all(c, type, new ArrayList<T>()).get(i);
    }

    /** Waits for a shown dialog holding a component of the given type. */
    static JDialog dialog(Class<?> holding) throws Exception {
        // Gives up after 400 polls of 50 ms, about 20 seconds.
        for (int n = 0; n < 400; n++) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && !all(w, holding, new ArrayList()).isEmpty())
                    return (JDialog) w;
            Thread.sleep(50);
        }
        throw new AssertionError();
    }

    /**
     * Matches on the localized message text, so the lookup works in any locale; it fails with the
     * key if nothing matches.
     */
    static JButton button(Container c, String key) {
        for (JButton b : all(c, JButton.class, new ArrayList<JButton>()))
            if (IlvChartMessagesSupport.getMessage("IlvChartPrintableDocument." + key).equals(b.getText()))
                return b;
        throw new AssertionError(key);
    }

    /** Clicks on the event thread without waiting: a modal message may open. */
    static void click(final AbstractButton b) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    static void close(JDialog d, AbstractButton b) throws Exception {
        click(b);
        // Waits up to about 20 seconds for the dialog to hide.
        for (int n = 0; d.isShowing() && n < 400; n++)
            Thread.sleep(50);
        assertFalse(d.isShowing());
    }

    static JDialog open(final IlvChartPrintableDocument doc) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // pageSetup blocks while its modal dialog shows, so it runs on the event thread
                // and dialog() finds the window by its page editor.
                doc.pageSetup(null);
            }
        });
        return dialog(IlvChartPageEditor.class);
    }

    @Test
    public void testPageSetupAppliedAndPrinted() throws Exception {
        IlvChartPrintableDocument doc = new IlvChartPrintableDocument(chart(Double.class, 0.0, 100.0));
        JDialog d = open(doc);
        List<IlvDecimalNumberField> f = all(d, IlvDecimalNumberField.class, new ArrayList());
        List<JRadioButton> r = all(d, JRadioButton.class, new ArrayList());
        r.get(1).setSelected(true); // custom range
        // Fields in order: x min, x max, y min, y max, pages, resolution; this is why the window
        // becomes (10, 50, 0, 20) with 2 pages and a factor of 3.
        String[] text = { "10", "50", "0", "20", "2", "3" };
        for (int i = 0; i < text.length; i++)
            f.get(i).setText(text[i]);
        get(d, JCheckBox.class, 0).setSelected(false);
        get(d, JCheckBox.class, 1).setSelected(true);
        r.get(3).setSelected(true); // chart area only
        r.get(5).setSelected(true); // scale mode
        get(d, JComboBox.class, 0).setSelectedIndex(8);
        r.get(9).setSelected(true); // custom resolution
        close(d, button(d, "OK"));
        IlvDataWindow w = new IlvDataWindow(10, 50, 0, 20);
        assertEquals(w, doc.getDataWindow());
        assertEquals(2, doc.getMultiPageCount());
        assertFalse(doc.getRepeatYScales());
        assertTrue(doc.getRepeatTitle());
        assertFalse(doc.isPrintingChart());
        assertEquals(1, doc.getResizeMode());
        assertEquals(9, doc.getScalingAlignment());
        assertEquals(3f, doc.getResolutionScaleFactor(), 0);

        // invalid input: the message shows, the dialog stays, cancel keeps the settings
        Object[][] bad = { { 0, "60", "InvalidXRange" }, { 0, "", "InvalidMinXValue" },
                { 4, "2.5", "InvalidNPages" }, { 5, "", "InvalidResolution" } };
        d = open(doc);
        f = all(d, IlvDecimalNumberField.class, new ArrayList());
        for (Object[] b : bad) {
            f.get((Integer) b[0]).setText((String) b[1]);
            click(button(d, "OK"));
            JDialog m = dialog(JOptionPane.class);
            assertEquals(IlvChartMessagesSupport.getMessage("IlvChartPageEditor." + b[2]),
                    get(m, JOptionPane.class, 0).getMessage());
            close(m, get(m, JButton.class, 0));
            f.get(0).setText("10");
            f.get(4).setText("2");
            f.get(5).setText("3");
        }
        close(d, button(d, "Cancel"));
        // Cancel keeps the window that the first OK applied.
        assertEquals(w, doc.getDataWindow());

        // printing: pages split the x range, y scales on the first page only, title on both
        doc.setPrintingChart(true);
        PageFormat pf = new PageFormat();
        BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 2; i++)
            assertEquals(Printable.PAGE_EXISTS, doc.print(page.createGraphics(), pf, i));
        // 10..50 over two pages gives 20 per page; y scales are not repeated, so only page 1 shows
        // them, and the title header paints on both.
        assertEquals("[[10.0, 30.0] true, [30.0, 50.0] false]", painted.toString());
        // scale mode aligned x max - y max: the top of the imageable area stays blank
        int x = (int) pf.getImageableX() + 5, y = (int) pf.getImageableY() + 5;
        // Pixels of a new TYPE_INT_RGB image start at 0, so 0 means nothing was drawn there.
        assertEquals(0, page.getRGB(x, y) & 0xffffff);
        assertNotEquals(0, page.getRGB(x, y + (int) pf.getImageableHeight() - 10) & 0xffffff);
    }

    @Test
    public void testDateEditors() throws Exception {
        IlvChartPrintableDocument doc = new IlvChartPrintableDocument(chart(Date.class, new Date(0),
                new Date(2000000000L)));
        JDialog d = open(doc);
        CustomPropertyEditor max = get(d, CustomPropertyEditor.class, 1);
        assertTrue(max.isShowing());
        get(d, JRadioButton.class, 1).setSelected(true);
        get(max, JFormattedTextField.class, 0).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(864000000L)));
        close(d, button(d, "OK"));
        assertEquals(864000000.0, doc.getDataWindow().getXMax(), 0);
    }

    /**
     * validateFields(true) on a bad value would open a modal message and wait forever, so the
     * timeout ends such a run.
     */
    @Test(timeout = 20000) // a message dialog would hang it
    public void testPageEditorRules() throws Exception {
        IlvChart chart = chart(Double.class, 0.0, 100.0);
        IlvChartPrintableDocument doc = new IlvChartPrintableDocument(chart);
        IlvChartPageEditor e = new IlvChartPageEditor(doc);
        List<IlvDecimalNumberField> f = all(e, IlvDecimalNumberField.class, new ArrayList());
        List<JRadioButton> r = all(e, JRadioButton.class, new ArrayList());
        // checking without applying: true only for a valid change, nothing is kept, no message
        assertTrue(r.get(0).isSelected());
        // Defaults unchanged, so the check is false; pages set to 3 makes it true, yet getPages
        // stays 1 because false applies nothing.
        assertFalse(e.validateFields(false));
        f.get(4).setText("3");
        assertTrue(e.validateFields(false));
        assertEquals(1, e.getPages());
        r.get(1).setSelected(true);
        f.get(0).setText("500");
        // x min 500 above max 100 is refused; a min of 100 equal to the max is accepted, giving
        // the window (100, 100, 0, 20).
        assertFalse(e.validateFields(false));
        f.get(0).setText("100");
        assertTrue(e.validateFields(true));
        assertEquals(3, e.getPages());
        assertEquals(new IlvDataWindow(100, 100, 0, 20), e.getPrintedWindow());

        // "All" only for the full data ranges; it takes the ranges current at validation
        doc.setDataWindow(new IlvDataWindow(0, 50, 0, 20));
        e.setDocument(doc);
        // A window narrower than the data selects the custom range, and a null window selects
        // "All".
        assertTrue(r.get(1).isSelected());
        doc.setDataWindow(null);
        e.setDocument(doc);
        assertTrue(r.get(0).isSelected());
        ((DefaultTableModel) ((IlvSwingTableDataSource) chart.getDataSource()).getTableModel())
                .addRow(new Object[] { 200.0, 5.0 });
        assertTrue(e.validateFields(true));
        // The added row at x 200 widens the data, and "All" reads it at validation: 0..200.
        assertEquals(new IlvDataWindow(0, 200, 0, 20), e.getPrintedWindow());

        // alignment outside 1..9 falls back to combo index 5
        doc.setScalingAlignment(0);
        e.setDocument(doc);
        assertTrue(e.validateFields(true));
        // Alignment 0 maps to combo index 5, which reads back as alignment 6.
        assertEquals(6, e.getScalingAlignment());

        // resolution: a preset equals its custom text exactly; the custom field keeps 1..10
        doc.setResolutionScaleFactor(1.4f);
        doc.setScalingAlignment(6);
        e.setDocument(doc);
        // 1.4 matches preset radio 7, so typing 1.4 as custom text is no change and the check is
        // false.
        assertTrue(r.get(7).isSelected());
        r.get(9).setSelected(true);
        f.get(5).setText("1.4");
        assertFalse(e.validateFields(false));
        f.get(5).setText("20");
        // The action event commits 20, which the field clamps to 10.
        f.get(5).postActionEvent();
        assertTrue(e.validateFields(true));
        assertEquals(10f, e.getResolutionScaleFactor(), 0);
    }
}
