package ilog.views.chart;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The base class of the interactors of a chart. The chart area hands its AWT
 * events to the interactors of the chart by decreasing {@link #getPriority()
 * priority}: each gets the kinds of events it enabled, mouse events only where
 * {@link #isHandling(int, int)} or during an operation, until one consumes the
 * event. Interactor classes {@link #register(String, Class) register} a name
 * for the interactor property editor.
 */
public class IlvChartInteractor implements Serializable {

    /** The registered interactor classes, keyed by name. */
    private static final Map registry = new LinkedHashMap();

    static {
        // Loads the interactor classes of the library so that they register.
        String[] known = { "IlvChart3DViewInteractor", "IlvChartActionInteractor",
                           "IlvChartDataIndicatorInteractor" };
        for (int i = 0; i < known.length; i++) {
            try {
                Class.forName("ilog.views.chart.interactor." + known[i]);
            } catch (Throwable ignored) {
            }
        }
    }

    private IlvChart chart;
    private int eventMask;
    private long enabledEvents;
    private boolean xorGhost = true;
    private transient boolean inOperation;
    private transient boolean cursorSet;
    private transient Cursor savedCursor;

    /** Creates an interactor for the first y axis, with no modifier mask. */
    public IlvChartInteractor() {
        this(0, 0);
    }

    /**
     * Creates an interactor.
     * @param yAxis The index of the y axis the interactor works with.
     * @param eventMask The modifiers (an <code>InputEvent</code> mask) that
     *        trigger the interaction.
     */
    public IlvChartInteractor(int yAxis, int eventMask) {
        this.eventMask = eventMask;
    }

    /** Registers an interactor class under a short name. */
    public static synchronized void register(String name, Class interactorClass) {
        registry.put(name, interactorClass);
    }

    /** Returns the names of the registered interactors, in registration order. */
    public static synchronized String[] getRegisteredNames() {
        return (String[]) registry.keySet().toArray(new String[registry.size()]);
    }

    /** Returns the interactor class registered under a name, or <code>null</code>. */
    public static synchronized Class getRegisteredClass(String name) {
        return (Class) registry.get(name);
    }

    /** Returns the name an interactor class is registered under, or <code>null</code>. */
    public static synchronized String getRegisteredName(Class interactorClass) {
        for (Iterator i = registry.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            if (e.getValue() == interactorClass) {
                return (String) e.getKey();
            }
        }
        return null;
    }

    /**
     * Returns the localized name of a registered interactor: the value of the
     * static <code>getLocalizedName(Locale)</code> method of its class, or its
     * registered name when the class has no such method.
     */
    public static String getLocalizedName(String name, Locale locale) {
        Class c = getRegisteredClass(name);
        if (c != null) {
            try {
                Method m = c.getMethod("getLocalizedName", new Class[] { Locale.class });
                return (String) m.invoke(null, new Object[] { locale });
            } catch (Exception ignored) {
            }
        }
        return name;
    }

    /** Enables the given kinds of events (<code>AWTEvent</code> masks). */
    public final void enableEvents(long eventsToEnable) {
        enabledEvents |= eventsToEnable;
    }

    /** Returns the modifiers (an <code>InputEvent</code> mask) triggering the interaction. */
    public int getEventMask() {
        return eventMask;
    }

    /** Sets the modifiers (an <code>InputEvent</code> mask) triggering the interaction. */
    public void setEventMask(int eventMask) {
        this.eventMask = eventMask;
    }

    /** Sets whether the transient feedback is drawn in XOR mode. */
    public void setXORGhost(boolean xorGhost) {
        this.xorGhost = xorGhost;
    }

    /**
     * Connects the interactor to a chart. Called by the chart when the
     * interactor is added or removed; an operation in progress is aborted.
     */
    void setChart(IlvChart chart) {
        if (inOperation) {
            abort();
        }
        this.chart = chart;
    }

    /** Returns the chart of this interactor, or <code>null</code>. */
    public IlvChart getChart() {
        return chart;
    }

    /** Starts an operation: until it ends, the mouse events reach the interactor anywhere. */
    protected void startOperation(MouseEvent e) {
        inOperation = true;
    }

    /** Ends the current operation. */
    protected void endOperation(MouseEvent e) {
        inOperation = false;
    }

    /** Aborts the current operation. */
    protected void abort() {
        inOperation = false;
    }

    /** Returns whether an operation is in progress. */
    public boolean isInOperation() {
        return inOperation;
    }

    /** Sets the cursor of the chart area; <code>null</code> restores the area's former cursor. */
    protected void setCursor(Cursor cursor) {
        if (chart == null) {
            return;
        }
        Component area = chart.getChartArea();
        if (cursor != null) {
            if (!cursorSet) {
                savedCursor = area.isCursorSet() ? area.getCursor() : null;
                cursorSet = true;
            }
            area.setCursor(cursor);
        } else if (cursorSet) {
            area.setCursor(savedCursor);
            savedCursor = null;
            cursorSet = false;
        }
    }

    /**
     * Returns the priority of the interactor. Interactors with a higher
     * priority receive the events first. The default is 0.
     */
    public int getPriority() {
        return 0;
    }

    /**
     * Returns whether the interactor handles mouse events at the given location
     * of the chart area. By default, the whole chart area is handled.
     */
    public boolean isHandling(int x, int y) {
        return true;
    }

    /** Processes a mouse event (press, release, click, enter, exit). */
    public void processMouseEvent(MouseEvent e) {
    }

    /** Processes a mouse motion event (move, drag). */
    public void processMouseMotionEvent(MouseEvent e) {
    }

    /** Processes a key event. */
    public void processKeyEvent(KeyEvent e) {
    }

    /**
     * Hands an event of the chart area to the interactors of the chart, by
     * decreasing priority, until one consumes it.
     */
    static void dispatchEvent(IlvChart chart, AWTEvent e) {
        IlvChartInteractor[] inters = chart.getInteractors();
        Arrays.sort(inters, new Comparator() {
            public int compare(Object o1, Object o2) {
                int p1 = ((IlvChartInteractor) o1).getPriority();
                int p2 = ((IlvChartInteractor) o2).getPriority();
                return (p1 > p2) ? -1 : ((p1 == p2) ? 0 : 1);
            }
        });
        int id = e.getID();
        long kind;
        if (e instanceof KeyEvent) {
            kind = AWTEvent.KEY_EVENT_MASK;
        } else if (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED) {
            kind = AWTEvent.MOUSE_MOTION_EVENT_MASK;
        } else if (e instanceof MouseEvent && id != MouseEvent.MOUSE_WHEEL) {
            kind = AWTEvent.MOUSE_EVENT_MASK;
        } else {
            return;
        }
        for (int i = 0; i < inters.length; i++) {
            IlvChartInteractor inter = inters[i];
            if ((inter.enabledEvents & kind) == 0) {
                continue;
            }
            if (kind == AWTEvent.KEY_EVENT_MASK) {
                inter.processKeyEvent((KeyEvent) e);
            } else {
                MouseEvent me = (MouseEvent) e;
                if (!inter.isInOperation() && !inter.isHandling(me.getX(), me.getY())) {
                    continue;
                }
                if (kind == AWTEvent.MOUSE_MOTION_EVENT_MASK) {
                    inter.processMouseMotionEvent(me);
                } else {
                    inter.processMouseEvent(me);
                }
            }
            if (((InputEvent) e).isConsumed()) {
                break;
            }
        }
    }
}
