package ilog.views.chart.servlet;

import javax.servlet.http.HttpServletRequest;

/**
 * Typed access to the parameters of a servlet request.
 */
public class IlvServletRequestParameters extends IlvServletParameters
{
  private HttpServletRequest request;

  /**
   * Creates the parameters of a request.
   * @param request the servlet request.
   */
  public IlvServletRequestParameters(HttpServletRequest request)
  {
    this.request = request;
  }

  /**
   * Returns the servlet request.
   */
  public HttpServletRequest getServletRequest()
  {
    return request;
  }

  /**
   * Returns the first value of a request parameter.
   * @param name the parameter name.
   */
  protected String getParameter(String name)
  {
    return request.getParameter(name);
  }
}
