/*
 * Paints a tiled watermark of rotated text over a clip region. The text is rendered once into an
 * image that is cached until the color changes. The draw method lays out a staggered grid of cells
 * in the text's rotated frame, finds the cells that can touch the clip, and draws the cached image
 * at each of them. The cell size and image offsets are set by createBackgroundImage and read by
 * draw, so draw builds or refreshes the image before its tiling loop. The default text comes from
 * a resource bundle, with a fixed fallback.
 */
package ilog.views.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class IlvEvalBackground {

    // Text

    private String text;
    private Font   font;
    private double angle;

    /**
     * Computed once from the angle in degrees; draw uses them both to rotate into the pattern
     * frame and to rotate back out of it.
     */
    private double sinAngle;
    private double cosAngle;

    private IlvTextRenderer textRenderer;

    // Text caching
    private Color cachedColor;
    private Image backgroundImage;
    private int imageOffsetX, imageOffsetY;

    // Pattern cell size
    private double cellWidth, cellHeight;

    /**
     * Default constructor.
     */
    public IlvEvalBackground() {
        this(defaultText(),
             new Font("Helvetica", Font.PLAIN, 40),
             25);
    }

    /**
     * Creates a IlvEvalBackground with a given text, font and angle.
     * 
     * @param text
     *            the text that will be displayed in background
     * @param font
     *            the font used to draw text
     * @param angle
     *            rotation angle of the text, in degrees
     */
    public IlvEvalBackground(String text, Font font, double angle) {
        this.text = text;
        this.font = font;
        this.angle = angle;
        sinAngle = Math.sin(Math.toRadians(this.angle));
        cosAngle = Math.cos(Math.toRadians(this.angle));

        // The renderer gets the negated angle, which matches the inverse rotation used in draw to
        // place each cell.
        textRenderer = new IlvTextRenderer(this.text, -this.angle);
        textRenderer.setFont(font);
    }

    // Renders the text once into an image that is reused while the color
    // stays the same; also computes the pattern cell size
    private Image createBackgroundImage(Color color,
                                        GraphicsConfiguration configuration) {
        // Rebuilds the image only when there is none yet or the requested color differs from the
        // cached one. The old image is flushed to release its resources.
        if ((backgroundImage == null) || !color.equals(cachedColor)) {
            if (backgroundImage != null) {
                backgroundImage.flush();
            }
            backgroundImage = null;

            double left = 30, right = 30;
            double top = 20, bottom = 20;

            Rectangle2D bounds = textRenderer.getBounds(false);
            // The cell is the unrotated text size plus 30-unit side margins and 20-unit top and
            // bottom margins. For example, text measuring 200 by 40 gives a 260 by 80 cell.
            cellWidth = left + bounds.getWidth() + right;
            cellHeight = top + bounds.getHeight() + bottom;

            bounds = textRenderer.getBounds(true);

            // The rotated bounds size the image. Their floored origin is kept so draw can offset
            // each blit by it.
            imageOffsetX = (int) Math.floor(bounds.getX());
            imageOffsetY = (int) Math.floor(bounds.getY());
            int w = (int) Math.ceil(bounds.getMaxX()) - imageOffsetX;
            int h = (int) Math.ceil(bounds.getMaxY()) - imageOffsetY;

            // The image uses BITMASK transparency and is first filled with a fully transparent
            // color, so only the text pixels cover the chart.
            BufferedImage image = configuration.createCompatibleImage(w,
                                                                      h,
                                                                      Transparency.BITMASK);
            Graphics imageGraphics = image.getGraphics();
            imageGraphics.setColor(new Color(0, 0, 0, 0));
            imageGraphics.fillRect(0, 0, w, h);
            imageGraphics.setColor(color);
            // The text is drawn centered in the image.
            textRenderer.draw(imageGraphics, 0.5 * w, 0.5 * h);
            imageGraphics.dispose();

            cachedColor = color;
            backgroundImage = image;
        }
        return backgroundImage;
    }

    /**
     * Draws the background on the given graphics.
     * 
     * @param g
     *            the graphics
     * @param clip
     *            the region to be composited.
     * @param color
     *            the input color used to compute background color
     */
    public void draw(Graphics g, Rectangle clip, Color color) {
        if (color == null) {
            color = Color.black;
        }
        Color bckColor;
        // Colors whose channel sum is at least 30 are darkened by 10%, so (200,100,50) becomes
        // (180,90,45). Near-black colors are lifted instead, so (0,0,0) becomes (33,33,33). Each
        // channel is at most 29 in that branch, so the result stays at or below 64.
        if (color.getRed() + color.getGreen() + color.getBlue() >= 30) {
            bckColor = new Color(Math.max((int) (color.getRed() * 0.9), 0),
                                 Math.max((int) (color.getGreen() * 0.9), 0),
                                 Math.max((int) (color.getBlue() * 0.9), 0));
        } else {
            bckColor = new Color(Math.max((int) ((color.getRed() + 30) * 1.1),
                                          0),
                                 Math.max((int) ((color.getGreen() + 30) * 1.1),
                                          0),
                                 Math.max((int) ((color.getBlue() + 30) * 1.1),
                                          0));
        }

        Shape oldClip = g.getClip();
        Rectangle r = clip;
        // The requested region is intersected with any existing clip. If the result is empty, the
        // method returns before changing the graphics.
        if (oldClip != null) {
            r = oldClip.getBounds().intersection(r);
        }

        if (r.width == 0 || r.height == 0) {
            return;
        }

        // The finally block puts back the caller's clip even if drawing fails.
        try {
            // clip the graphics to the clipping region so that we don't draw
            // outside of it
            g.clipRect(r.x, r.y, r.width, r.height);
            g.setColor(bckColor);
            // This cast requires g to be a Graphics2D; any other Graphics throws
            // ClassCastException.
            Image img =
                createBackgroundImage(bckColor,
                                      ((Graphics2D) g).getDeviceConfiguration());

            double offsetX = 0, offsetY = 0;

            // corners of the region to cover
            double left = r.x - offsetX;
            double top = r.y - offsetY;
            double right = left + r.width;
            double bottom = top + r.height;

            // the four corners rotated into the pattern coordinate system
            double x1 = left * cosAngle - top * sinAngle;
            double y1 = left * sinAngle + top * cosAngle;
            double x2 = left * cosAngle - bottom * sinAngle;
            double y2 = left * sinAngle + bottom * cosAngle;
            double x3 = right * cosAngle - top * sinAngle;
            double y3 = right * sinAngle + top * cosAngle;
            double x4 = right * cosAngle - bottom * sinAngle;
            double y4 = right * sinAngle + bottom * cosAngle;

            double xminDest = Math.min(Math.min(x1, x2), Math.min(x3, x4));
            double yminDest = Math.min(Math.min(y1, y2), Math.min(y3, y4));
            double xmaxDest = Math.max(Math.max(x1, x2), Math.max(x3, x4));
            double ymaxDest = Math.max(Math.max(y1, y2), Math.max(y3, y4));

            // Floor and ceil widen the range to whole cells so partially visible tiles are still
            // drawn.
            long ymin = (long) Math.floor(yminDest / cellHeight);
            long ymax = (long) Math.ceil(ymaxDest / cellHeight);
            long xmin = (long) Math.floor(xminDest / cellWidth);
            long xmax = (long) Math.ceil(xmaxDest / cellWidth);
            // odd rows are shifted by half a cell
            long xminShifted = (long) Math.floor(xminDest / cellWidth - 0.5);
            long xmaxShifted = (long) Math.ceil(xmaxDest / cellWidth - 0.5);

            for (long row = ymin; row <= ymax; row++) {
                // The bit test also works for negative rows, because in two's complement -1 & 1 is
                // 1.
                boolean odd = (row & 1L) != 0L;
                long first = odd ? xminShifted : xmin;
                long last = odd ? xmaxShifted : xmax;

                for (long column = first; column <= last; column++) {

                    // The cell origin in the pattern frame is rotated back to device space, then
                    // shifted by the image offset recorded in createBackgroundImage.
                    double translationX = column * cellWidth + (odd ? cellWidth * 0.5 : 0.0);
                    double translationY = row * cellHeight;

                    double xDest = translationX * cosAngle + translationY * sinAngle;
                    double yDest = -translationX * sinAngle + translationY * cosAngle;

                    xDest += offsetX;
                    yDest += offsetY;

                    xDest += imageOffsetX;
                    yDest += imageOffsetY;

                    // Positions outside roughly the int range are skipped so the int casts below
                    // cannot overflow.
                    if (xDest >= -2.147483647E9
                        && xDest <= 2.14748E9
                        && yDest >= -2.147483647E9
                        && yDest <= 2.14748E9) {
                        g.drawImage(img, (int) xDest, (int) yDest, null, null);
                    }
                }
            }
        } finally {
            g.setClip(oldClip);
        }

    }

    // Returns default text to be displayed
    private static String defaultText() {
        String result =
            lookupString("IlvEvalBackground.default", "Evaluation");
        // A blank bundle value falls back to the built-in text as well.
        if (result.trim().length() == 0) {
            result = "Evaluation";
        }
        return result;
    }

    private static String lookupString(String name, String defval) {
        // A missing bundle or key makes getBundle or getString throw MissingResourceException,
        // which yields the default.
        try {
            String val = getResourceBundle().getString(name);
            if (val == null) {
                return defval;
            }
            return val;
        } catch (MissingResourceException mre) {
            return defval;
        }
    }

    /**
     * Loaded on first use and then reused for every later lookup.
     */
    private static ResourceBundle resourceBundle = null;

    private static ResourceBundle getResourceBundle() {
        if (resourceBundle == null) {
            resourceBundle =
                ResourceBundle.getBundle("ilog.views.chart.messages");
        }
        return resourceBundle;
    }
}
