package ilog.views.chart.print;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvScale;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A chart prepared for printing. The print window (by default the data ranges of the x axis and
 * of the first y axis) is split along x into the given number of pages. Each page shows the
 * whole chart or its chart area only, fitted to the imageable area of the page or scaled with
 * its aspect ratio kept and aligned, rendered at the resolution scale factor. The y scales and
 * the header (the title) can be repeated on every page or shown on the first one only.
 */
public class IlvChartPrintableDocument
    implements Printable, Pageable
{
    /** Resize mode: the chart fills the imageable area of the page. */
    public static final int FIT_MODE   = 0;
    /** Resize mode: the chart keeps its aspect ratio and is placed by the scaling alignment. */
    public static final int SCALE_MODE = 1;

    private final IlvChart  chart;
    private PageFormat      pageFormat            = new PageFormat();
    private int             multiPageCount        = 1;
    private boolean         repeatYScales         = true;
    private boolean         repeatTitle;
    private IlvDataWindow   dataWindow;
    private boolean         printingChart         = true;
    private int             resizeMode            = FIT_MODE;
    private float           resolutionScaleFactor = 1f;
    private int             scalingAlignment      = 5;

    /**
     * Creates a document printing the given chart.
     */
    public IlvChartPrintableDocument(IlvChart chart) {
        this.chart = chart;
    }

    /**
     * Returns the printed chart.
     */
    public IlvChart getChart() {
        return chart;
    }

    /**
     * Returns the number of pages the print window is split into along x (at least one page is
     * printed).
     */
    public int getMultiPageCount() {
        return multiPageCount;
    }

    /**
     * Sets the number of pages the print window is split into along x.
     */
    public void setMultiPageCount(int count) {
        multiPageCount = count;
    }

    /**
     * Returns whether the y scales are drawn on every page, not only on the first one.
     */
    public boolean getRepeatYScales() {
        return repeatYScales;
    }

    /**
     * Sets whether the y scales are drawn on every page, not only on the first one.
     */
    public void setRepeatYScales(boolean repeat) {
        repeatYScales = repeat;
    }

    /**
     * Returns whether the header of the chart is drawn on every page, not only on the first one.
     */
    public boolean getRepeatTitle() {
        return repeatTitle;
    }

    /**
     * Sets whether the header of the chart is drawn on every page, not only on the first one.
     */
    public void setRepeatTitle(boolean repeat) {
        repeatTitle = repeat;
    }

    /**
     * Returns a copy of the printed window: the one set, or else the current data ranges of the
     * x axis and of the first y axis.
     */
    public IlvDataWindow getDataWindow() {
        if (dataWindow != null)
            return new IlvDataWindow(dataWindow);
        return new IlvDataWindow(chart.getXAxis().getDataRange(), chart.getYAxis(0)
                .getDataRange());
    }

    /**
     * Sets the printed window (copied); <code>null</code> prints the current data ranges.
     */
    public void setDataWindow(IlvDataWindow window) {
        dataWindow = window == null ? null : new IlvDataWindow(window);
    }

    /**
     * Returns whether the whole chart is printed (<code>true</code>) or its chart area only.
     */
    public boolean isPrintingChart() {
        return printingChart;
    }

    /**
     * Sets whether the whole chart is printed (<code>true</code>) or its chart area only.
     */
    public void setPrintingChart(boolean printingChart) {
        this.printingChart = printingChart;
    }

    /**
     * Returns the resize mode: {@link #FIT_MODE} or {@link #SCALE_MODE}.
     */
    public int getResizeMode() {
        return resizeMode;
    }

    /**
     * Sets the resize mode: {@link #FIT_MODE} or {@link #SCALE_MODE}.
     */
    public void setResizeMode(int mode) {
        resizeMode = mode;
    }

    /**
     * Returns the resolution scale factor: the printed image has this many pixels per point.
     */
    public float getResolutionScaleFactor() {
        return resolutionScaleFactor;
    }

    /**
     * Sets the resolution scale factor: the printed image has this many pixels per point.
     */
    public void setResolutionScaleFactor(float factor) {
        resolutionScaleFactor = factor;
    }

    /**
     * Returns the alignment used in scale mode, 1 to 9: x min, mid, max within y min (top), then
     * y mid, then y max (bottom).
     */
    public int getScalingAlignment() {
        return scalingAlignment;
    }

    /**
     * Sets the alignment used in scale mode, 1 to 9 (see {@link #getScalingAlignment}).
     */
    public void setScalingAlignment(int alignment) {
        scalingAlignment = alignment;
    }

    /**
     * Returns the number of pages: the multi-page count, at least 1.
     */
    public int getNumberOfPages() {
        return Math.max(1, multiPageCount);
    }

    /**
     * Returns the page format of every page.
     */
    public PageFormat getPageFormat(int pageIndex) {
        return pageFormat;
    }

    /**
     * Returns this document, which prints every page.
     */
    public Printable getPrintable(int pageIndex) {
        return this;
    }

    /**
     * Returns the data window printed on a page: the print window's slice of x for that page.
     */
    private IlvDataWindow getPageWindow(int pageIndex) {
        IlvDataWindow w = getDataWindow();
        double step = w.xRange.getLength() / getNumberOfPages();
        double min = w.getXMin() + pageIndex * step;
        w.xRange.set(min, pageIndex == getNumberOfPages() - 1 ? w.getXMax() : min + step);
        return w;
    }

    /**
     * Prints a page into the imageable area of the page format.
     */
    public int print(Graphics g, PageFormat format, int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getNumberOfPages())
            return NO_SUCH_PAGE;
        JComponent target = printingChart ? chart : chart.getChartArea();
        double pw = format.getImageableWidth();
        double ph = format.getImageableHeight();
        double x = format.getImageableX();
        double y = format.getImageableY();
        int w;
        int h;
        double scale;
        if (resizeMode == FIT_MODE || target.getWidth() <= 0 || target.getHeight() <= 0) {
            w = (int) Math.ceil(pw);
            h = (int) Math.ceil(ph);
            scale = 1;
        } else {
            w = target.getWidth();
            h = target.getHeight();
            scale = Math.min(pw / w, ph / h);
            int align = scalingAlignment >= 1 && scalingAlignment <= 9 ? scalingAlignment : 5;
            x += (pw - w * scale) * ((align - 1) % 3) / 2;
            y += (ph - h * scale) * ((align - 1) / 3) / 2;
        }
        float factor = resolutionScaleFactor > 0 ? resolutionScaleFactor : 1f;
        BufferedImage image = renderPage(pageIndex, w, h, factor);
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            AffineTransform t = AffineTransform.getTranslateInstance(x, y);
            t.scale(scale / factor, scale / factor);
            g2.drawImage(image, t, null);
        } finally {
            g2.dispose();
        }
        return PAGE_EXISTS;
    }

    /**
     * Renders a page laid out at w x h into an image of factor times as many pixels, with the
     * page window and the page's decorations, then gives the chart its state back.
     */
    private BufferedImage renderPage(int pageIndex, int w, int h, float factor) {
        IlvDataWindow window = getPageWindow(pageIndex);
        IlvAxis xAxis = chart.getXAxis();
        IlvAxis yAxis = chart.getYAxis(0);
        IlvDataInterval oldX = xAxis.getVisibleRange();
        IlvDataInterval oldY = yAxis.getVisibleRange();
        boolean autoX = xAxis.isAutoVisibleRange();
        boolean autoY = yAxis.isAutoVisibleRange();
        boolean[] scales = new boolean[chart.getYAxisCount()];
        JComponent header = chart.getHeader();
        boolean headerVisible = header != null && header.isVisible();
        BufferedImage image = new BufferedImage(Math.max(1, Math.round(w * factor)),
                Math.max(1, Math.round(h * factor)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        synchronized (chart.getLock()) {
            try {
                xAxis.setVisibleRange(window.getXMin(), window.getXMax());
                yAxis.setVisibleRange(window.getYMin(), window.getYMax());
                for (int i = 0; i < scales.length; i++) {
                    IlvScale scale = chart.getYScale(i);
                    scales[i] = scale != null && scale.isVisible();
                    if (scale != null && pageIndex > 0 && !repeatYScales)
                        scale.setVisible(false);
                }
                if (pageIndex > 0 && !repeatTitle && header != null)
                    header.setVisible(false);
                IlvChart.IlvChartPaintContext pc = printingChart
                        ? new IlvChart.IlvChartImagePaintContext(w, h, chart)
                        : new IlvChart.IlvChartImagePaintContext(w, h, chart.getChartArea());
                g.scale(image.getWidth() / (double) w, image.getHeight() / (double) h);
                chart.startSession(pc);
                try {
                    chart.paintChart(g, w, h, true);
                } finally {
                    chart.endSession(pc);
                }
            } finally {
                g.dispose();
                if (header != null)
                    header.setVisible(headerVisible);
                for (int i = 0; i < scales.length; i++)
                    if (chart.getYScale(i) != null)
                        chart.getYScale(i).setVisible(scales[i]);
                xAxis.setVisibleRange(oldX.getMin(), oldX.getMax());
                yAxis.setVisibleRange(oldY.getMin(), oldY.getMax());
                xAxis.setAutoVisibleRange(autoX);
                yAxis.setAutoVisibleRange(autoY);
            }
        }
        return image;
    }

    /**
     * Opens the modal page setup dialog over the given component. On OK the values of the page
     * editor are checked (an invalid value is reported and the dialog stays open) and applied to
     * this document.
     * @return <code>true</code> when the values were applied, <code>false</code> on cancel.
     */
    public boolean pageSetup(Component parent) {
        final IlvChartPageEditor editor = new IlvChartPageEditor(this);
        Window owner = parent instanceof Window ? (Window) parent : parent == null ? null
                : SwingUtilities.getWindowAncestor(parent);
        final JDialog dialog = new JDialog(owner, message("PageSetup"),
                Dialog.ModalityType.APPLICATION_MODAL);
        final boolean[] applied = new boolean[1];
        JButton ok = new JButton(message("OK"));
        ok.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (editor.validateFields(true)) {
                    setDataWindow(editor.getPrintedWindow());
                    setMultiPageCount(editor.getPages());
                    setRepeatYScales(editor.getRepeatYScales());
                    setRepeatTitle(editor.getRepeatTitle());
                    setPrintingChart(editor.isPrintingChart());
                    setResizeMode(editor.getResizeMode());
                    setResolutionScaleFactor(editor.getResolutionScaleFactor());
                    setScalingAlignment(editor.getScalingAlignment());
                    applied[0] = true;
                    dialog.dispose();
                }
            }
        });
        JButton cancel = new JButton(message("Cancel"));
        cancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add(editor, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        return applied[0];
    }

    private static String message(String key) {
        return IlvChartMessagesSupport.getMessage("IlvChartPrintableDocument." + key);
    }
}
