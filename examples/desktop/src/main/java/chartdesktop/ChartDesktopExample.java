/*
 * Shows an editable table of monthly figures beside a chart in one window. The chart's
 * IlvSwingTableDataSource wraps the same DefaultTableModel that the JTable edits, so each cell
 * edit reaches the chart. main queues createFrame on the event thread, and createFrame builds the
 * whole component tree before anything is shown. Each click on the print button builds a new
 * printable document of the chart's current state.
 */
package chartdesktop;

import ilog.views.chart.IlvChart;
import ilog.views.chart.data.IlvSwingTableDataSource;
import ilog.views.chart.graphic.IlvThresholdIndicator;
import ilog.views.chart.interactor.IlvChart3DViewInteractor;
import ilog.views.chart.interactor.IlvChartActionInteractor;
import ilog.views.chart.print.IlvChartPrintableDocument;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * A chart over an editable table: edit a cell and the chart follows. Keys Z, U and F zoom in,
 * zoom out and fit; the threshold line can be dragged and sets the series' "max" property, which
 * the style sheet compares each point with. "Page setup / Print" opens the page setup of a
 * printable document of the chart, then prints it.
 */
public class ChartDesktopExample {

    /**
     * Starts the example.
     * @param args unused.
     */
    public static void main(String[] args) {
        // Swing components should be created and shown on the event dispatch thread, so
        // invokeLater queues the frame construction there instead of running it on the main
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createFrame().setVisible(true);
            }
        });
    }

    static JFrame createFrame() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {
            {"Jan", 12.0, 7.0}, {"Feb", 15.0, 9.5}, {"Mar", 11.0, 12.0}, {"Apr", 18.0, 10.0},
            {"May", 21.0, 14.5}, {"Jun", 17.0, 16.0}, {"Jul", 24.0, 13.0}, {"Aug", 22.0, 18.0}},
            new Object[] {"Month", "North", "South"}) {
            // JTable picks its editors and renderers from the column class, so the value columns
            // are edited as numbers and edits are stored as Double values.
            public Class getColumnClass(int c) {
                return c == 0 ? String.class : Double.class;
            }
        };
        final IlvChart chart = new IlvChart();
        chart.setHeader(new JLabel("Sales by month", JLabel.CENTER));
        // The data source reads the model the JTable below edits, so no copy of the data has to be
        // kept in sync.
        chart.setDataSource(new IlvSwingTableDataSource(model,
            IlvSwingTableDataSource.COLUMN_SERIES, -1, 0));
        chart.setLegendVisible(true);
        chart.addInteractor(new IlvChartActionInteractor());
        chart.addInteractor(new IlvChart3DViewInteractor());
        // With dynamic styling on, the "max" value the dragged threshold writes re-styles the
        // changed points against the style sheet rules.
        chart.setDynamicStyling(true);
        // getResource looks for chart.css beside this class on the classpath; if it is missing it
        // returns null and toExternalForm throws a NullPointerException before the frame exists.
        chart.setStyleSheet(ChartDesktopExample.class.getResource("chart.css").toExternalForm());
        IlvThresholdIndicator threshold =
            new IlvThresholdIndicator(0, 16, "max", new String[] {"max"});
        // The threshold applies only to the two value columns of the model; the Month column is
        // not listed.
        threshold.setSeries(new String[] {"North", "South"});
        threshold.setInteractive(true);
        chart.addDecoration(threshold);

        JButton print = new JButton("Page setup / Print");
        print.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                IlvChartPrintableDocument document = new IlvChartPrintableDocument(chart);
                // The button is passed as the dialog's parent; when pageSetup returns false, no
                // printer job is created.
                if (document.pageSetup((JButton) e.getSource())) {
                    PrinterJob job = PrinterJob.getPrinterJob();
                    job.setPageable(document);
                    try {
                        // Cancelling the print dialog skips printing, and a PrinterException is
                        // only logged, so the window stays usable.
                        if (job.printDialog()) {
                            job.print();
                        }
                    } catch (PrinterException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        JPanel right = new JPanel(new BorderLayout());
        right.add(chart, BorderLayout.CENTER);
        right.add(print, BorderLayout.SOUTH);

        JFrame frame = new JFrame("Chart over a table");
        // Closing this window ends the whole JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // The JTable sits in a scroll pane, which is what shows its column header.
        frame.getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
            new JScrollPane(new JTable(model)), right));
        frame.setSize(1000, 500);
        return frame;
    }
}
