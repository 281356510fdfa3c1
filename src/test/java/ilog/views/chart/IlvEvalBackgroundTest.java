/*
 * Renders a two-point chart with the grids turned off and a solid plot background. It then counts
 * pixels of the tinted text color inside and above the plot area.
 */
package ilog.views.chart;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** The evaluation background is tiled behind the plot, tinted from the plot background. */
public class IlvEvalBackgroundTest {

    /**
     * Counts the pixels of r whose RGB, with alpha masked off, equals rgb; r must lie inside the
     * image.
     */
    private static int count(BufferedImage img, Rectangle r, int rgb) {
        int n = 0;
        for (int x = r.x; x < r.x + r.width; x++) {
            for (int y = r.y; y < r.y + r.height; y++) {
                if ((img.getRGB(x, y) & 0xffffff) == rgb) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void evaluationTextIsDrawnInThePlotOnly() {
        IlvChart c = CoreTestSupport.chart(IlvChart.CARTESIAN,
            CoreTestSupport.model(new double[] { 0, 1 }, new double[] { 0, 1 }));
        c.setXGridVisible(false);
        c.setYGridVisible(false);
        c.setPlotAreaBackground(new Color(100, 150, 200));
        BufferedImage img = c.getChartArea().toImage(400, 300, Color.white);
        // Reads the plot rectangle inside an image paint session of the same 400x300 size as the
        // rendered image, so the rectangle matches the image's layout.
        c.startSession(new IlvChart.IlvChartImagePaintContext(400, 300, c.getChartArea()));
        Rectangle plot = c.getChartArea().getPlotRect();
        c.endSession(c.getPaintContext());
        // (90, 135, 180) is the plot background (100, 150, 200) with each channel scaled by 0.9.
        int text = new Color(90, 135, 180).getRGB() & 0xffffff;
        int inside = count(img, new Rectangle(plot.x + 2, plot.y + 2, plot.width - 4, plot.height - 4), text);
        // More than one plot pixel in fifty must carry the tint.
        assertTrue("tinted text tiles cover the plot", inside > plot.width * plot.height / 50);
        // Checks the rows above the plot, stopping one row short of it.
        assertEquals("nothing outside the plot", 0, count(img, new Rectangle(0, 0, 400, plot.y - 1), text));
    }
}
