package ilog.views.chart.interactor;

import ilog.views.chart.IlvChart3DView;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.util.IlvChartUtil;
import ilog.views.util.IlvImageUtil;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * An interactor allowing the user to rotate and zoom a 3D view.
 * <p>
 * The modifiers triggering a rotation and a zoom can be changed with
 * {@link #setAngleEventMask(int)} and {@link #setZoomEventMask(int)}.
 * Using the default constructor, a rotation is triggered by dragging with
 * button 1 and the Ctrl key, and a zoom by dragging with button 1 and the
 * Shift key.
 * Note that the modifiers should be chosen to avoid conflicts with other
 * interactors.
 *
 * @see IlvChart3DView
 */
public class IlvChart3DViewInteractor extends IlvChartInteractor {

    /**
     * The type of the operation associated with an action.
     */
    transient private int      operation;

    static {
        register("3DView", IlvChart3DViewInteractor.class);
    }
    
    /**
     * Returns the localized name of the <CODE>IlvChart3DViewInteractor</CODE>.
     * @param   locale   the locale of the name.
     * @return  the localized name of the interactor.
     */
    public static String getLocalizedName(Locale locale) {
        return ResourceBundle.getBundle("ilog.views.chart.interactor.messages", locale)
                .getString("IlvChart3DViewInteractor");
    }
    
    /**
     * No operation.
     */
    public final static int NONE = 0;
    /**
     * The rotation along the x or y axis is being performed.
     */
    public final static int ROTATE = 1;
    /**
     * A zoom operation is being performed.
     */
    public final static int ZOOM = 2;

    private static Cursor      rotateCursor = null;
    private static Cursor      zoomCursor   = null;

    transient private Point    anchorPoint, currentPoint;

    private int                zoomEventMask;

    /**
     * Constructs a <CODE>IlvChart3DViewInteractor</CODE>.
     */
    public IlvChart3DViewInteractor() {
        this(InputEvent.BUTTON1_MASK|InputEvent.CTRL_MASK,
                InputEvent.BUTTON1_MASK|InputEvent.SHIFT_MASK);
    }

    /**
     * Constructs an <CODE>IlvChart3DViewInteractor</CODE> with the given
     * rotation and zoom event masks.
     * @param angleEventMask           The event mask to use to rotate
     *                                   on the x or y axis.
     * @param zoomEventMask    The event mask to use to zoom.
     */
    public IlvChart3DViewInteractor(int angleEventMask, int zoomEventMask) {
        // The rotation mask is kept as the base class's event mask. setAngleEventMask and
        // getAngleEventMask read and write that value, while the zoom mask is stored in its own
        // field.
        super(0, angleEventMask);
        initPoints();
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
                | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        this.zoomEventMask = zoomEventMask;
        setXORGhost(false);
        loadCursors();
    }

    // Load the cursors.
    private void loadCursors() {
        // The cursors are static and shared by every instance, so they are built only once.
        if ((rotateCursor == null) || (zoomCursor == null)) {
            Dimension d = null;
            try {
                d = Toolkit.getDefaultToolkit().getBestCursorSize(32, 32);
            } catch (Exception ignored) {
            }
            // If the toolkit gives no size or throws, for example in a headless environment, the
            // predefined cursors are used instead.
            if (d == null) {
                rotateCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
                zoomCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
            } else {
                // A 16-pixel-high cursor gets its hotspot at its center (8,8). Any other size uses
                // (11,11).
                Point hotspot = (d.height == 16) ? new Point(8, 8)
                    : new Point(11, 11);
                Image image;
                try {
                    // The image name comes from the cursor width, for example "rotate3d_32.gif".
                    String filename = "rotate3d_" + d.width + ".gif";
                    image = IlvImageUtil.loadImageFromFile(getClass(),
                                                           filename);
                    rotateCursor = IlvChartUtil.createCursor(image,
                                                             hotspot,
                                                             "Rotate3D", 
                                                             Cursor.MOVE_CURSOR);

                } catch (IOException e) {
                    // Each image is loaded on its own. A missing file falls back to a predefined
                    // cursor without affecting the other one.
                    rotateCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
                }

                try {
                    String filename = "zoom3d_" + d.width + ".gif";
                    image = IlvImageUtil.loadImageFromFile(getClass(), 
                                                           filename);
                    zoomCursor = IlvChartUtil.createCursor(image,
                                                           hotspot,
                                                           "Zoom3D", 
                                                           Cursor.N_RESIZE_CURSOR);
                } catch (IOException e) {
                    zoomCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
                }
            }
        }
    }
    
    private void initPoints() {
        anchorPoint = new Point();
        currentPoint = new Point();
    }

    /**
     * Defines the modifiers to use to zoom.
     * @param zoomEventMask The modifiers triggering a zoom.
     */
    public void setZoomEventMask(int zoomEventMask) {
        this.zoomEventMask = zoomEventMask;
    }
    
    /**
     * Returns the modifiers triggering a zoom.
     * @return The modifiers triggering a zoom.
     */
    public final int getZoomEventMask() {
        return zoomEventMask;
    }

    /**
     * Defines the modifiers to use to rotate in the 3D view chart.
     * @param angleEventMask The modifiers triggering a rotation.
     */
    public void setAngleEventMask(int angleEventMask) {
        setEventMask(angleEventMask);
    }
    
    /**
     * Returns the modifiers triggering a rotation.
     * @return The modifiers triggering a rotation.
     */
    public final int getAngleEventMask() {
        return getEventMask();
    }
    
    // The modifiers must contain exactly the bits of the mask.
    private boolean matchesAngleMask(int modifiers) {
        int eventMask = getAngleEventMask();
        // The modifiers must match the mask exactly, so any extra modifier rejects the event. With
        // the default masks, Ctrl+Shift+button 1 starts neither operation. A zero mask turns the
        // operation off.
        return eventMask != 0 && (modifiers & eventMask) == eventMask
                && (modifiers & ~eventMask) == 0;
    }

    private boolean matchesZoomMask(int modifiers) {
        int eventMask = getZoomEventMask();
        return eventMask != 0 && (modifiers & eventMask) == eventMask
                && (modifiers & ~eventMask) == 0;
    }

    /**
     * The handling area is the interior of the chart area.
     */
    public boolean isHandling(int mouseX, int mouseY) {
        // Only 3D charts are handled, and a null chart means no handling at all.
        if (getChart() != null && getChart().is3D()) {
            return getChart().getChartArea().getDrawRect().contains(mouseX, mouseY);
        }
        return false;
    }

    public void processMouseEvent(MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            // Let's test whether a rotation must occur.
            if (matchesAngleMask(e.getModifiers())) {
                operation = ROTATE;
            // Test whether a 3D zoom must occur.
            } else if (matchesZoomMask(e.getModifiers())) {
                operation = ZOOM;
            // Otherwise, let's skip this interactor.
            } else {
                // The event is left unconsumed, so other interactors can still handle it.
                return;
            }
            anchorPoint.setLocation(e.getX(), e.getY());
            currentPoint.setLocation(e.getX(), e.getY());
            // The operation must be set before this call, because startOperation picks its cursor
            // from getAction().
            startOperation(e);
            e.consume();
            break;
        case MouseEvent.MOUSE_RELEASED:
            // Only a release that follows a press this interactor accepted ends an operation and
            // is consumed.
            if (isInOperation()) {
                endOperation(e);
                e.consume();
            }
            break;
        }
    }

    public void processMouseMotionEvent(MouseEvent e) {
        if (isInOperation()) {
            switch (e.getID()) {
            case MouseEvent.MOUSE_DRAGGED:
                currentPoint.setLocation(e.getX(), e.getY());
                // Each drag step passes only the motion since the previous event, and then the
                // anchor moves up to the current point. Without that reset, every step would
                // reapply the whole offset from the press, and the view would run away faster and
                // faster.
                adjustView(anchorPoint, currentPoint, operation);
                anchorPoint.setLocation(currentPoint);
                e.consume();
                break;
                default:
                    break;
            }
        }
    }

    protected void adjustView(Point anchor, Point current, int operation) {
        int xDiff = current.x - anchor.x;
        int yDiff = current.y - anchor.y;

        // This assumes the chart is set and is 3D, which isHandling checks before a press is
        // accepted.
        IlvChart3DView view = getChart().get3DView();

        if (operation == ROTATE) {

            // This mapping is bijective.
            // An 4 pixels mouse motion moves the 3d view of 1 degree.
            double currentElevation = view.getElevation();
            double currentRotation = view.getRotation();

            // At 4 pixels per degree, a drag of 20 px to the right adds 5 degrees of rotation. A
            // drag of 8 px down takes 2 degrees off the elevation, since screen y grows downward.
            double deltaAngleElevation = (double) yDiff / 4;
            double deltaAngleRotation = (double) xDiff / 4;

            view.setElevation(currentElevation - deltaAngleElevation);
            view.setRotation(currentRotation + deltaAngleRotation);

        } else if (operation == ZOOM) {
            double currentZoom = view.getZoom();
            // A 1000 pixels mouse motion changes the 3d view zoom by 1.
            double zoomElevation = (double) yDiff / 1000;
            view.setZoom(currentZoom + zoomElevation);
        }
    }

    protected Cursor getCursor() {
        switch (getAction()) {
        case ROTATE:
            return rotateCursor;
        case ZOOM:
            return zoomCursor;
        default:
            return null;
    }
    }

    protected int getAction() {
        return operation;
    }

    protected void startOperation(MouseEvent e) {
        super.startOperation(e);
        setCursor(getCursor());
    }

    protected void endOperation(MouseEvent e) {
        super.endOperation(e);
        setCursor(null);
    }

    protected void abort() {
        super.abort();
        setCursor(null);
    }

    private void readObject(ObjectInputStream s) throws IOException,
            ClassNotFoundException {
        s.defaultReadObject();
        // Both points are transient, so they come back null after deserialization and must be
        // recreated. Otherwise the first press fails.
        initPoints();
    }
}
