package ilog.views.chart.interactor;

import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.action.IlvChartAction;
import ilog.views.chart.action.IlvChartFitAction;
import ilog.views.chart.action.IlvChartZoomAction;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * An interactor allowing actions to be performed as a result of a key event.
 * <p>By default, the <b>Z</b> key zooms in, the <b>U</b> key zooms out and
 * the <b>F</b> key applies a fit to the associated chart.
 */
public class IlvChartActionInteractor extends IlvChartInteractor {
    /**
     * The action command sent by this interactor.
     */
    public static final String ACTION_COMMAND = "ActionInteractor";

    static {
        register("ChartAction", IlvChartActionInteractor.class);
    }
    
    /**
     * Returns the localized name of the <CODE>IlvChartActionInteractor</CODE>.
     * @param   locale   the locale of the name.
     * @return  the localized name of the interactor.
     */
    public static String getLocalizedName(Locale locale) {
        return ResourceBundle.getBundle("ilog.views.chart.interactor.messages", locale)
                .getString("IlvChartActionInteractor");
    }
    
    /**
     * Constructs an <CODE>IlvChartActionInteractor</CODE>
     */
    public IlvChartActionInteractor() {
        super();
        enableEvents(AWTEvent.KEY_EVENT_MASK);
    }

    /**
     * Returns the action corresponding to the specified key event. This
     * method must be overriden to support new actions.
     * @param event The key event
     * @return IlvChartAction The action, or null if the event does not
     *          correspond to an action
     */
    protected IlvChartAction getAction(KeyEvent event) {
        // Each press builds a new action: Z zooms by a factor of 2.0 and U by 0.5.
        if (event.getKeyCode()==KeyEvent.VK_Z)
            return new IlvChartZoomAction("ZoomIn", 2.0);
        if (event.getKeyCode()==KeyEvent.VK_U)
            return new IlvChartZoomAction("ZoomOut", 0.5);
        if (event.getKeyCode()==KeyEvent.VK_F) {
        return new IlvChartFitAction("Fit");
        }
        return null;
    }

    public void processKeyEvent(KeyEvent e) {
        // Only key presses trigger an action. Typed and released events are ignored, so each press
        // runs at most one action.
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            IlvChartAction action = getAction(e);
            if (action != null) {
                // New actions have no chart yet, so it must be attached before the action runs.
                action.setChart(getChart());
                action.actionPerformed(
                    new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                    IlvChartActionInteractor.ACTION_COMMAND));
                // The event is consumed only when a key maps to an action, and unmapped keys reach
                // other listeners.
                e.consume();
            }
            }
        }
}
