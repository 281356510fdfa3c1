package ilog.views.chart.servlet;

import ilog.views.chart.IlvChart;

import java.util.EventObject;

import javax.servlet.http.HttpServletRequest;

/**
 * The event passed to an {@link IlvChartServerAction}.
 */
public class IlvChartServerActionEvent extends EventObject
{
  private transient HttpServletRequest request;
  private transient IlvChart chart;
  private String actionName;
  private String[] actionArgs;

  /**
   * Creates an action event.
   * @param source the servlet support running the action.
   * @param request the servlet request.
   * @param chart the chart the action applies to.
   * @param actionName the name of the action.
   * @param actionArgs the arguments of the action.
   */
  public IlvChartServerActionEvent(Object source,
                                   HttpServletRequest request,
                                   IlvChart chart,
                                   String actionName,
                                   String[] actionArgs)
  {
    super(source);
    this.request = request;
    this.chart = chart;
    this.actionName = actionName;
    this.actionArgs = actionArgs;
  }

  /**
   * Returns the servlet request.
   */
  public HttpServletRequest getServletRequest()
  {
    return request;
  }

  /**
   * Returns the chart the action applies to.
   */
  public IlvChart getChart()
  {
    return chart;
  }

  /**
   * Returns the name of the action.
   */
  public String getActionName()
  {
    return actionName;
  }

  /**
   * Returns the arguments of the action.
   */
  public String[] getActionArgs()
  {
    return actionArgs;
  }
}
