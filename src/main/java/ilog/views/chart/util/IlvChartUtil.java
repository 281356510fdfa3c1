package ilog.views.chart.util;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

/** Chart helpers. */
public final class IlvChartUtil {

    private IlvChartUtil() {
    }

    /**
     * Creates a custom cursor, or the predefined fallback cursor when the image is missing or custom cursors
     * are not supported (for example headless).
     */
    public static Cursor createCursor(Image image, Point hotSpot, String name, int fallbackCursorType) {
        if (image != null && !GraphicsEnvironment.isHeadless()) {
            try {
                Toolkit tk = Toolkit.getDefaultToolkit();
                Dimension d = tk.getBestCursorSize(image.getWidth(null), image.getHeight(null));
                if (d.width > 0 && d.height > 0) {
                    return tk.createCustomCursor(image, hotSpot, name);
                }
            } catch (Exception e) {
                // falls back below
            }
        }
        return Cursor.getPredefinedCursor(fallbackCursorType);
    }
}
