package ilog.views.chart.servlet;

import java.util.EventListener;

import javax.servlet.ServletException;

/**
 * An action that a request runs on the server chart. A request names it in its
 * <code>action</code> parameter as <code>name(arg1,arg2,...)</code>; the actions
 * registered under that name with
 * {@link IlvChartServletSupport#addServerAction IlvChartServletSupport.addServerAction}
 * are run on the thread given by {@link #getExecutionThread}.
 */
public interface IlvChartServerAction extends EventListener
{
  /**
   * The action runs while the chart is prepared for the response, after the requested
   * visible window is set: on the AWT event thread, or under the chart lock when
   * the chart is updated outside the event thread.
   */
  int EVENT_THREAD = 1;

  /**
   * The action runs on the thread of the servlet request before the request is
   * handled.
   */
  int SERVLET_THREAD = 2;

  /**
   * Returns the thread that runs this action: {@link #EVENT_THREAD} or
   * {@link #SERVLET_THREAD}.
   */
  int getExecutionThread();

  /**
   * Performs the action.
   * @param event the event holding the chart, the request and the action arguments.
   */
  void actionPerformed(IlvChartServerActionEvent event)
    throws ServletException;
}
