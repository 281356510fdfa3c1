/*
 * Drives the 3D view interactor and the action interactor with synthetic mouse and key events,
 * checks the rotation, elevation, zoom and visible window they leave, and checks whether each
 * event was consumed. It also checks that a serialized interactor still works and that the
 * interactor property editor converts names. chart() builds a one-series chart, stores it in the
 * field that mouse, key and drag dispatch to, and installs a single interactor, so each test must
 * call it first.
 */
package ilog.views.chart.interactor;

import static org.junit.Assert.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChart3DView;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.beans.editor.IlvChartInteractorEditor;
import ilog.views.chart.data.IlvSwingTableDataSource;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class IlvChartInteractorsTest {

    /**
     * Masks are or-ed together to form the modifiers of each mouse event.
     */
    static final int B1 = InputEvent.BUTTON1_MASK, CTRL = InputEvent.CTRL_MASK,
                     SHIFT = InputEvent.SHIFT_MASK;
    IlvChart chart;

    IlvChart chart(boolean is3D, IlvChartInteractor inter) {
        chart = new IlvChart();
        DefaultTableModel m = new DefaultTableModel(new Object[] { "A" }, 0);
        for (int i = 0; i <= 10; i++) {
            m.addRow(new Object[] { new Double(i * 10) });
        }
        chart.setDataSource(new IlvSwingTableDataSource(m));
        // set3D is called before layout, so the 3D view exists when events arrive.
        chart.set3D(is3D);
        chart.setSize(400, 300);
        chart.doLayout();
        chart.addInteractor(inter);
        return chart;
    }

    /**
     * Returns whether a listener consumed the event, which tells a handled gesture from an ignored
     * one.
     */
    boolean mouse(int id, int mods, int x, int y) {
        MouseEvent e = new MouseEvent(chart.getChartArea(), id, 0L, mods, x, y, 1, false,
                                      MouseEvent.BUTTON1);
        chart.getChartArea().dispatchEvent(e);
        return e.isConsumed();
    }

    boolean key(int code) {
        KeyEvent e = new KeyEvent(chart.getChartArea(), KeyEvent.KEY_PRESSED, 0L, 0, code,
                                  KeyEvent.CHAR_UNDEFINED);
        // Headless, the focus manager hands key events only to a focus owner: deliver it directly.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(chart.getChartArea(), e);
        return e.isConsumed();
    }

    // Presses with the modifiers at (100,100), drags by (dx,dy), releases.
    boolean drag(int mods, int dx, int dy) {
        // Only the press result is returned, because the press decides whether an operation
        // starts.
        boolean pressed = mouse(MouseEvent.MOUSE_PRESSED, mods, 100, 100);
        mouse(MouseEvent.MOUSE_DRAGGED, mods, 100 + dx, 100 + dy);
        mouse(MouseEvent.MOUSE_RELEASED, mods, 100 + dx, 100 + dy);
        return pressed;
    }

    @Test
    public void dragRotatesAndZooms3DChart() {
        chart(true, new IlvChart3DViewInteractor());
        IlvChart3DView v = chart.get3DView();
        double el = v.getElevation(), rot = v.getRotation(), zoom = v.getZoom();
        Component area = chart.getChartArea();
        // Ctrl with button 1 starts a rotation: the press is consumed and a cursor is set on the
        // chart area until release.
        assertTrue(mouse(MouseEvent.MOUSE_PRESSED, B1 | CTRL, 100, 100));
        assertNotNull(area.getCursor());
        assertTrue(area.isCursorSet());
        mouse(MouseEvent.MOUSE_DRAGGED, B1 | CTRL, 120, 108);
        mouse(MouseEvent.MOUSE_RELEASED, B1 | CTRL, 120, 108);
        assertFalse(area.isCursorSet());
        // A drag of 20 px right and 8 px down gives rotation +5 and elevation -2, which is 4 px
        // per degree on each axis here.
        assertEquals(rot + 5, v.getRotation(), 1e-9);
        assertEquals(el - 2, v.getElevation(), 1e-9);
        // A Shift drag of 100 px down adds 0.1 to the zoom and leaves the rotation as it was.
        assertTrue(drag(B1 | SHIFT, 0, 100));
        assertEquals(zoom + 0.1, v.getZoom(), 1e-9);
        assertEquals(rot + 5, v.getRotation(), 1e-9);
    }

    @Test
    public void modifiersMustMatchExactlyAndOnly3DIsHandled() {
        chart(true, new IlvChart3DViewInteractor());
        IlvChart3DView v = chart.get3DView();
        double el = v.getElevation(), rot = v.getRotation(), zoom = v.getZoom();
        // Ctrl+Shift and a bare button 1 are not accepted, and neither is Ctrl once the chart is
        // 2D; the view values stay exactly unchanged.
        assertFalse(drag(B1 | CTRL | SHIFT, 40, 40));
        assertFalse(drag(B1, 40, 40));
        chart.set3D(false);
        assertFalse(drag(B1 | CTRL, 40, 40));
        assertEquals(el, v.getElevation(), 0);
        assertEquals(rot, v.getRotation(), 0);
        assertEquals(zoom, v.getZoom(), 0);
    }

    @Test
    public void releaseEndsTheOperationAndSerializedInteractorStillWorks() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Round trip through Java serialization; the copy is installed on a fresh chart.
        new ObjectOutputStream(bytes).writeObject(new IlvChart3DViewInteractor());
        IlvChartInteractor copy = (IlvChartInteractor) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        chart(true, copy);
        IlvChart3DView v = chart.get3DView();
        assertTrue(drag(B1 | CTRL, 20, 0));
        // Release ends the operation, so a later drag with no press does not rotate.
        assertFalse(copy.isInOperation());
        double rot = v.getRotation();
        mouse(MouseEvent.MOUSE_DRAGGED, B1 | CTRL, 160, 100);
        assertEquals(rot, v.getRotation(), 0);
    }

    @Test
    public void keysZoomInZoomOutAndFit() {
        chart(false, new IlvChartActionInteractor());
        IlvDataWindow w0 = chart.getCoordinateSystem(0).getVisibleWindow();
        assertTrue(key(KeyEvent.VK_Z));
        IlvDataWindow w = chart.getCoordinateSystem(0).getVisibleWindow();
        // Z halves both ranges around the same centre, since min+max stays equal; U returns to w0,
        // and F after two zooms fits back to w0.
        assertEquals(w0.xRange.getLength() / 2, w.xRange.getLength(), 1e-9);
        assertEquals(w0.yRange.getLength() / 2, w.yRange.getLength(), 1e-9);
        assertEquals(w0.xRange.min + w0.xRange.max, w.xRange.min + w.xRange.max, 1e-9);
        assertTrue(key(KeyEvent.VK_U));
        assertEquals(w0, chart.getCoordinateSystem(0).getVisibleWindow());
        key(KeyEvent.VK_Z);
        key(KeyEvent.VK_Z);
        assertTrue(key(KeyEvent.VK_F));
        assertEquals(w0, chart.getCoordinateSystem(0).getVisibleWindow());
        // Keys without a bound action are not consumed.
        assertFalse(key(KeyEvent.VK_A));
    }

    @Test
    public void editorListsRegisteredInteractorsAndConvertsNames() {
        IlvChartInteractorEditor ed = new IlvChartInteractorEditor();
        // Names are separated by commas with optional spaces; getAsText gives them back without
        // spaces.
        ed.setAsText("3DView, ChartAction");
        IlvChartInteractor[] v = (IlvChartInteractor[]) ed.getValue();
        assertTrue(v[0] instanceof IlvChart3DViewInteractor);
        assertTrue(v[1] instanceof IlvChartActionInteractor);
        assertEquals("3DView,ChartAction", ed.getAsText());
        Container panel = (Container) ed.getCustomEditor();
        // The custom editor has three check boxes, one per registered interactor; clicking the
        // data indicator box appends it to the text.
        assertEquals(3, panel.getComponentCount());
        for (int i = 0; i < 3; i++) {
            AbstractButton box = (AbstractButton) panel.getComponent(i);
            if (box.getText().equals(IlvChartDataIndicatorInteractor.getLocalizedName(Locale.getDefault()))) {
                box.doClick();
            }
        }
        assertEquals("3DView,ChartAction,DataIndicator", ed.getAsText());
        try {
            // An unknown name makes the whole text invalid.
            ed.setAsText("3DView,Nothing");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
