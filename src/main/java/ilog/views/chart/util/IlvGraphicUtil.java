/*
 * Merges one rectangle into another in place; a null or empty rectangle contributes nothing to the
 * bounds.
 */
package ilog.views.chart.util;

import java.awt.geom.Rectangle2D;

/** Geometry helpers. */
public final class IlvGraphicUtil {

    private IlvGraphicUtil() {
    }

    /** Adds a rectangle to another. */
    public static Rectangle2D addToRect(Rectangle2D r, Rectangle2D add) {
        if (add == null || add.isEmpty()) {
            return r;
        }
        // An empty r is overwritten instead of unioned, so its stale position cannot stretch the
        // result; a null r yields a copy of add.
        if (r == null || r.isEmpty()) {
            if (r == null) {
                return (Rectangle2D) add.clone();
            }
            r.setRect(add);
            return r;
        }
        r.add(add);
        return r;
    }
}
