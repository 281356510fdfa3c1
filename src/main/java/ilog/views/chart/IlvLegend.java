/*
 * A legend component with one item for each data set that a viewable renderer marks as visible in
 * the legend. Positions come only from layout. It places the items left to right, starts a new row
 * when the next item would pass the width, and returns one rectangle per item followed by the
 * overall Dimension. Item lists and layouts are recomputed from the renderers on each call rather
 * than cached. The layout width comes from a client property set during toImage, else from the
 * chart's paint context bounds, else from the component's own size.
 */
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * The legend of a chart: an item (symbol and name) per data set shown in the legend, in a column when the
 * legend is at the east or west of the chart, in wrapped rows otherwise.
 */
public class IlvLegend extends JComponent {

    /**
     * SYMBOL_W by SYMBOL_H is the symbol box. GAP separates the symbol from its text, and twice
     * GAP separates adjacent items. PAD is the inner margin inside the border.
     */
    private static final int SYMBOL_W = 20, SYMBOL_H = 12, GAP = 4, PAD = 4;
    IlvChart chart;

    /** Creates a legend. */
    public IlvLegend() {
        setFont(new Font("Dialog", Font.PLAIN, 11));
        setForeground(Color.darkGray);
        setBackground(Color.white);
        setBorder(BorderFactory.createLineBorder(Color.lightGray));
        setOpaque(true);
    }

    /** Returns the chart. */
    public IlvChart getChart() {
        return chart;
    }

    /** Returns the lock of the chart (or of this legend alone). */
    public Object getLock() {
        return chart != null ? chart.getLock() : this;
    }

    /** Returns whether the legend floats outside the chart layout. */
    public boolean isFloating() {
        return false;
    }

    /**
     * Each entry is a two-element array {renderer, data set}, in renderer order and then data set
     * order; the list is empty when there is no chart.
     */
    private List items() {
        List l = new ArrayList();
        if (chart == null) {
            return l;
        }
        for (int i = 0; i < chart.getRendererCount(); i++) {
            IlvChartRenderer r = chart.getRenderer(i);
            if (!r.isViewable()) {
                continue;
            }
            for (int j = 0; j < r.getDataSetCount(); j++) {
                IlvDataSet ds = r.getDataSet(j);
                if (r.isVisibleInLegend(ds)) {
                    l.add(new Object[] { r, ds });
                }
            }
        }
        return l;
    }

    private boolean vertical() {
        // With no chart, the position is treated as east, which makes the legend vertical.
        String p = chart == null ? BorderLayout.EAST : chart.getLegendPosition();
        return BorderLayout.EAST.equals(p) || BorderLayout.WEST.equals(p);
    }

    Font legendFont() {
        return chart == null ? getFont() : chart.scaleFont(getFont());
    }

    private Dimension itemSize(IlvChartRenderer r, IlvDataSet ds) {
        String t = r.getLegendText(ds);
        IlvTextRenderer tr = new IlvTextRenderer(t == null ? "" : t, 0);
        tr.setFont(legendFont());
        java.awt.geom.Rectangle2D b = tr.getBounds(false);
        // For example, text bounds of 50 by 14 give an item 20 + 4 + 50 = 74 wide and max(12, 14)
        // = 14 high.
        return new Dimension(SYMBOL_W + GAP + (int) Math.ceil(b.getWidth()), Math.max(SYMBOL_H, (int) Math.ceil(b.getHeight())));
    }

    private List layout(int width) {
        List items = items();
        List rects = new ArrayList();
        Insets in = getInsets();
        int x = in.left + PAD, y = in.top + PAD, rowH = 0, maxX = 0;
        // a legend beside the plot lists its items in a column
        width = vertical() ? 0 : width - in.right - PAD;
        for (int i = 0; i < items.size(); i++) {
            Object[] it = (Object[]) items.get(i);
            Dimension d = itemSize((IlvChartRenderer) it[0], (IlvDataSet) it[1]);
            // The first item never wraps, even when wider than the legend. For example, with width
            // 200 and x at 150, a 60-wide item needs 150 + 8 + 60 = 218 > 200 and moves to a new
            // row.
            if (i > 0 && x + 2 * GAP + d.width > width) {
                x = in.left + PAD;
                y += rowH + GAP;
                rowH = 0;
            } else if (i > 0) {
                x += 2 * GAP;
            }
            rowH = Math.max(rowH, d.height);
            rects.add(new Rectangle(x, y, d.width, d.height));
            x += d.width;
            maxX = Math.max(maxX, x);
        }
        // The total size goes last, so indexes 0 to items.size() - 1 stay the item rectangles.
        rects.add(new Dimension(maxX + PAD + in.right, y + rowH + PAD + in.bottom));
        return rects;
    }

    /** Returns the preferred size when the legend is at most <code>width</code> wide. */
    public Dimension getPreferredSize(int width) {
        List l = layout(width);
        return (Dimension) l.get(l.size() - 1);
    }

    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        // Falls back to a width of 400 when there is no chart or the chart has no width yet.
        return getPreferredSize(chart != null && chart.getWidth() > 0 ? chart.getWidth() : 400);
    }

    Dimension layoutSize() {
        // This property is set only while toImage(img, w, h, bg) paints, so queries made during
        // that paint see its size.
        Object d = getClientProperty("_Ilv_Legend_Bounds_NOAWT");
        if (d instanceof Dimension) {
            return (Dimension) d;
        }
        if (chart != null && chart.getPaintContext() != null) {
            Rectangle r = (Rectangle) chart.getPaintContext().getBounds().get(this);
            if (r != null) {
                return r.getSize();
            }
        }
        return getSize();
    }

    /** Returns the number of items. */
    public int getItemCount() {
        return items().size();
    }

    /** Returns the bounds of an item in legend coordinates. */
    public Rectangle getItemBounds(int i) {
        return (Rectangle) layout(layoutSize().width).get(i);
    }

    /** Returns the text of an item. */
    public String getItemText(int i) {
        Object[] it = (Object[]) items().get(i);
        return ((IlvChartRenderer) it[0]).getLegendText((IlvDataSet) it[1]);
    }

    protected void paintComponent(Graphics g) {
        paintLegend((Graphics2D) g, getWidth(), getHeight(), isOpaque());
    }

    void paintLegend(Graphics2D g, int w, int h, boolean bg) {
        // Works on a copy so the antialiasing hint and color changes do not leak to the caller;
        // the copy is disposed at the end.
        g = (Graphics2D) g.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (bg) {
            g.setColor(getBackground());
            g.fillRect(0, 0, w, h);
        }
        List items = items();
        List rects = layout(w);
        for (int i = 0; i < items.size(); i++) {
            Object[] it = (Object[]) items.get(i);
            Rectangle r = (Rectangle) rects.get(i);
            IlvChartRenderer rd = (IlvChartRenderer) it[0];
            IlvDataSet ds = (IlvDataSet) it[1];
            Graphics2D gs = (Graphics2D) g.create();
            // The symbol gets its own graphics copy, and its box is centred vertically in the item
            // row.
            rd.drawLegendSymbol(ds, gs, new Rectangle(r.x, r.y + (r.height - SYMBOL_H) / 2, SYMBOL_W, SYMBOL_H));
            gs.dispose();
            g.setColor(getForeground());
            IlvTextRenderer t = new IlvTextRenderer(rd.getLegendText(ds), 0);
            t.setFont(legendFont());
            double tw = t.getBounds(false).getWidth();
            // The text renderer centres on the point, so adding half the text width left-aligns
            // the text just after the symbol.
            t.draw(g, r.x + SYMBOL_W + GAP + tw / 2, r.y + r.height / 2.0);
        }
        if (getBorder() != null) {
            getBorder().paintBorder(this, g, 0, 0, w, h);
        }
        g.dispose();
    }

    /** Paints the legend, laid out at its current size, into an image. */
    public void toImage(BufferedImage img, boolean paintBackground) {
        Graphics2D g = img.createGraphics();
        // Lays the legend out at the component's current size, not the image's size.
        paintLegend(g, getWidth(), getHeight(), paintBackground);
        g.dispose();
    }

    /** Paints the legend laid out at w x h into an image. */
    public BufferedImage toImage(BufferedImage img, int w, int h, Color bg) {
        if (img == null) {
            // Each side is at least 1 pixel, since BufferedImage rejects a zero size.
            img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        }
        Graphics2D g = img.createGraphics();
        g.setColor(bg != null ? bg : getBackground());
        g.fillRect(0, 0, w, h);
        Object old = getClientProperty("_Ilv_Legend_Bounds_NOAWT");
        // The previous property value is restored in finally, even when painting throws. The
        // background is passed as false because the chosen color has already filled the image.
        putClientProperty("_Ilv_Legend_Bounds_NOAWT", new Dimension(w, h));
        try {
            paintLegend(g, w, h, false);
        } finally {
            putClientProperty("_Ilv_Legend_Bounds_NOAWT", old);
        }
        g.dispose();
        return img;
    }
}
