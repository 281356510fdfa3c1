package ilog.views.chart.interactor;

import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.graphic.IlvDataIndicator;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * An interactor dragging the data indicators of a chart. Pressing button 1 on
 * an indicator and dragging moves the picked bounds of the indicator to the
 * data values under the mouse.
 *
 * @see IlvDataIndicator
 */
public class IlvChartDataIndicatorInteractor extends IlvChartInteractor {

    static {
        register("DataIndicator", IlvChartDataIndicatorInteractor.class);
    }

    /** Returns the localized name of the <CODE>IlvChartDataIndicatorInteractor</CODE>. */
    public static String getLocalizedName(Locale locale) {
        return ResourceBundle.getBundle("ilog.views.chart.interactor.messages", locale)
                .getString("IlvChartDataIndicatorInteractor");
    }

    transient private IlvDataIndicator indicator;
    transient private int bounds;

    /** Constructs an <CODE>IlvChartDataIndicatorInteractor</CODE> dragging with button 1. */
    public IlvChartDataIndicatorInteractor() {
        super(0, InputEvent.BUTTON1_MASK);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        setXORGhost(false);
    }

    // The topmost interactive indicator of the chart hit at a point of the chart area, or null.
    private IlvDataIndicator pickIndicator(int x, int y) {
        if (getChart() == null) {
            return null;
        }
        List decorations = getChart().getDecorations();
        for (int i = decorations.size() - 1; i >= 0; i--) {
            Object d = decorations.get(i);
            if (d instanceof IlvDataIndicator && ((IlvDataIndicator) d).isInteractive()
                && ((IlvDataIndicator) d).pick(x, y) != 0) {
                return (IlvDataIndicator) d;
            }
        }
        return null;
    }

    /** The handling area is made of the indicators of the chart. */
    public boolean isHandling(int x, int y) {
        return pickIndicator(x, y) != null;
    }

    public void processMouseEvent(MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            if (e.getModifiers() != getEventMask() || isInOperation()) {
                return;
            }
            indicator = pickIndicator(e.getX(), e.getY());
            if (indicator == null) {
                return;
            }
            bounds = indicator.pick(e.getX(), e.getY());
            startOperation(e);
            boolean onX = (bounds & (IlvDataIndicator.X_MIN | IlvDataIndicator.X_MAX)) != 0;
            boolean onY = (bounds & (IlvDataIndicator.Y_MIN | IlvDataIndicator.Y_MAX)) != 0;
            setCursor(Cursor.getPredefinedCursor(onX && onY ? Cursor.MOVE_CURSOR
                                                 : onX ? Cursor.E_RESIZE_CURSOR
                                                 : Cursor.N_RESIZE_CURSOR));
            e.consume();
            break;
        case MouseEvent.MOUSE_RELEASED:
            if (isInOperation()) {
                endOperation(e);
                e.consume();
            }
            break;
        }
    }

    public void processMouseMotionEvent(MouseEvent e) {
        if (isInOperation() && e.getID() == MouseEvent.MOUSE_DRAGGED) {
            int yAxis = Math.max(indicator.getAxisIndex(), 0);
            Point2D p = getChart().toData(e.getX(), e.getY(), yAxis);
            indicator.move(bounds, p.getX(), p.getY());
            e.consume();
        }
    }

    protected void endOperation(MouseEvent e) {
        super.endOperation(e);
        indicator = null;
        setCursor(null);
    }

    protected void abort() {
        super.abort();
        indicator = null;
        setCursor(null);
    }
}
