/*
 * Serves a chart of a monthly sales table over HTTP from a Jetty server bound to the loopback
 * address. ChartServlet holds one ChartServletExample, and IlvChartServletSupport calls it back
 * for the chart, the overview chart, the image map and the named server actions. Both charts share
 * one data source over the same model, so a setValue action changes what both draw. A request the
 * support does not handle is redirected to a 600 by 400 PNG image-map page. A single chart
 * instance serves every client.
 */
package chartservlet;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.action.IlvChartZoomAction;
import ilog.views.chart.data.IlvSwingTableDataSource;
import ilog.views.chart.servlet.IlvChartServerAction;
import ilog.views.chart.servlet.IlvChartServerActionEvent;
import ilog.views.chart.servlet.IlvChartServletSupport;
import ilog.views.chart.servlet.IlvIMapDefinition;
import ilog.views.chart.servlet.IlvServletParameters;
import ilog.views.chart.servlet.IlvServletRequestParameters;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.table.DefaultTableModel;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * A chart served by a servlet in embedded Jetty on 127.0.0.1.
 * Port: system property <code>port</code> or the first argument (default 8080); the
 * system property <code>noEventThread=true</code> renders without the AWT event thread.
 * Open <code>http://127.0.0.1:PORT/chart</code>, or request
 * <code>/chart?request=image&amp;width=500&amp;height=300&amp;format=PNG</code>,
 * <code>request=imagemap</code>, <code>request=capabilities&amp;format=html</code>,
 * <code>action=zoom(2)</code>, <code>action=fit()</code>, <code>action=setValue(row,col,v)</code>.
 */
public class ChartServletExample extends IlvChartServletSupport
{
  /**
   * Shared by both charts; it is changed only by the setValue action, under the chart lock.
   */
  private final DefaultTableModel model = new DefaultTableModel(new Object[][] {
      {"Jan", 12.0, 7.0}, {"Feb", 15.0, 9.5}, {"Mar", 11.0, 12.0}, {"Apr", 18.0, 10.0},
      {"May", 21.0, 14.5}, {"Jun", 17.0, 16.0}, {"Jul", 24.0, 13.0}, {"Aug", 22.0, 18.0}},
    new Object[] {"Month", "North", "South"}) {
      public Class getColumnClass(int c) { return c == 0 ? String.class : Double.class; }
    };
  private final IlvChart chart = new IlvChart();
  private final IlvChart overview = new IlvChart();

  /** Creates the charts over one table and registers the server actions. */
  public ChartServletExample()
  {
    // A single data source instance feeds both charts, so they always show the same rows.
    IlvSwingTableDataSource source =
      new IlvSwingTableDataSource(model, IlvSwingTableDataSource.COLUMN_SERIES, -1, 0);
    chart.setDataSource(source);
    chart.setLegendVisible(true);
    overview.setDataSource(source);
    overview.setLegendVisible(false);
    // One Action class serves all three names; the constant given here is what getExecutionThread
    // reports, so zoom and fit are registered with EVENT_THREAD and setValue with SERVLET_THREAD.
    addServerAction("zoom", new Action(IlvChartServerAction.EVENT_THREAD));
    addServerAction("fit", new Action(IlvChartServerAction.EVENT_THREAD));
    addServerAction("setValue", new Action(IlvChartServerAction.SERVLET_THREAD));
  }

  /**
   * The parameters are ignored: every request gets the same chart, so a zoom or fit by one client
   * is seen by all.
   */
  protected IlvChart getChart(IlvServletRequestParameters params)
  {
    return chart;
  }

  protected IlvChart getOverviewChart(IlvServletRequestParameters params)
  {
    return overview;
  }

  /** Each point links to an image map zoomed on it; legend items just name their series. */
  protected IlvIMapDefinition getIMapDefinition(IlvServletRequestParameters params, IlvChart c)
  {
    // Example: with no width and height=300 the base becomes
    // "<uri>?request=imagemap&width=600&height=300&format=PNG".
    final String base = params.getServletRequest().getRequestURI() + "?request=imagemap&width="
      + params.getString("width", "600") + "&height=" + params.getString("height", "400") + "&format=PNG";
    return new IlvIMapDefinition() {
        public String getPointHref(IlvDisplayPoint p)
        {
          // The link narrows the x range to one unit on each side of the point, e.g. x = 3.0 gives
          // "&xMin=2.0&xMax=4.0".
          double x = p.getDataSet().getXData(p.getIndex());
          return base + "&xMin=" + (x - 1) + "&xMax=" + (x + 1);
        }
      };
  }

  // zoom(factor) and fit() change the view, setValue(row,col,value) a table cell
  private class Action implements IlvChartServerAction
  {
    private final int thread;

    Action(int thread)
    {
      this.thread = thread;
    }

    public int getExecutionThread()
    {
      return thread;
    }

    public void actionPerformed(IlvChartServerActionEvent e) throws ServletException
    {
      String[] args = e.getActionArgs();
      try {
        // Only zoom, fit and setValue are registered, so any name reaching the else branch is
        // setValue.
        if ("zoom".equals(e.getActionName())) {
          IlvChartZoomAction zoom = new IlvChartZoomAction("zoom", Double.parseDouble(args[0]));
          zoom.setChart(e.getChart());
          // The zoom action is run directly with a null event, after being bound to the request's
          // chart.
          zoom.actionPerformed(null);
        }
        else if ("fit".equals(e.getActionName())) {
          e.getChart().fit();
        }
        else {
          // The chart lock is the one held while the chart is painted outside the event thread, so
          // the cell write cannot interleave with such a paint.
          synchronized (e.getChart().getLock()) {
            model.setValueAt(Double.valueOf(args[2]), Integer.parseInt(args[0]), Integer.parseInt(args[1]));
          }
        }
      }
      catch (RuntimeException ex) {
        // Missing arguments, non-numeric text and bad row or column indexes all surface here as
        // one ServletException naming the action.
        throw new ServletException("bad arguments for action " + e.getActionName());
      }
    }
  }

  /** The servlet: chart requests go to the support, any other request gets the image map page. */
  public static class ChartServlet extends HttpServlet
  {
    private final ChartServletExample support = new ChartServletExample();

    public void init() throws ServletException
    {
      // The support is given the servlet and its configuration in init, before any doGet can reach
      // handleRequest.
      support.setServlet(this);
      support.setConfigParameters(new IlvServletParameters(getServletConfig()));
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException
    {
      if (!support.handleRequest(req, resp))
        resp.sendRedirect(req.getRequestURI() + "?request=imagemap&width=600&height=400&format=PNG");
    }
  }

  /**
   * Starts the server.
   * @param args optional port.
   */
  public static void main(String[] args) throws Exception
  {
    // A command-line argument takes precedence over the port property; non-numeric text throws
    // NumberFormatException before the server is built.
    int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8080"));
    // Boolean.getBoolean is true only when the system property noEventThread equals "true",
    // ignoring case.
    IlvChart.setNoEventThreadUpdate(Boolean.getBoolean("noEventThread"));
    Server server = new Server(new InetSocketAddress("127.0.0.1", port));
    ServletContextHandler context = new ServletContextHandler();
    context.setContextPath("/");
    context.addServlet(new ServletHolder(new ChartServlet()), "/chart");
    server.setHandler(context);
    server.start();
    System.out.println("Chart servlet at http://127.0.0.1:" + port + "/chart");
    // join blocks the main thread until the server stops.
    server.join();
  }
}
