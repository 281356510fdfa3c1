/*
 * Serves chart renderings over HTTP. handleRequest reads the request parameters, runs server
 * actions bound to the servlet thread, then dispatches on the request value. It writes an encoded
 * image, an HTML image map, or a capabilities block (JavaScript variables or a binary stream) for
 * the main chart, its plot area, its legend or an overview chart. Each output has two paths chosen
 * by IlvChart.getNoEventThreadUpdate(): one runs inner handler objects on the event thread after
 * attaching the component to a hidden print window, the other paints under the chart's lock inside
 * a start/end paint session. Handlers that prepare the chart do it in one order: apply the
 * requested visible window, call the prepareChart hook, then run actions bound to the event
 * thread. Subclasses supply the main chart through getChart and may supply an overview, which an
 * axis listener keeps following the main chart's data range.
 */
package ilog.views.chart.servlet;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.util.event.IlvEventListenerList;
import ilog.views.util.swing.IlvJHiddenPrintWindowFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JComponent;

/**
 * This class supports the various server-side rendering of an data chart from a servlet.
 * It provides functions to output components (main chart, legend, main chart area, overview chart)
 * on an output stream.
 */
public abstract class IlvChartServletSupport
{ 
  /**
   * Name of the parameter whose value selects the output. handleRequest compares it with the
   * image, image-map and capabilities values and returns false for anything else.
   */
  public static final String REQUEST_PARAM = "request";
  public static final String IMAGE_REQUEST = "image";
  public static final String IMAGEMAP_REQUEST = "imagemap";
  /**
   * Read through isVerbose; when true, progress messages and visible-window traces are printed to
   * standard output.
   */
  public static final String VERBOSE_PARAM = "verbose";
  /**
   * Key used to look up the image encoder. writeImage matches it verbatim against the encoder
   * table, so by default only the exact strings JPEG and PNG are served.
   */
  public static final String IMAGE_FORMAT_PARAM = "format";
  public static final String JPEG_IMAGE_FORMAT = "JPEG";
  public static final String PNG_IMAGE_FORMAT = "PNG";
  /**
   * Bounds of the requested visible window. Each bound present in the request replaces the
   * matching bound of the current visible range, and an absent one keeps it.
   */
  public static final String X_MIN_PARAM = "xMin";
  public static final String X_MAX_PARAM = "xMax";
  public static final String Y_MIN_PARAM = "yMin";
  public static final String Y_MAX_PARAM = "yMax";
  /**
   * Background colour for generated images, parsed by parseColor with Integer.decode.
   */
  public static final String BG_COLOR_PARAM = "bgcolor";
  /**
   * Server action call, which executeAction splits into an action name followed by its arguments.
   */
  public static final String ACTION_PARAM = "action";
  /**
   * Component to render. resolveChart also uses this value to pick the overview chart instead of
   * the main chart.
   */
  public static final String COMPONENT_PARAM = "comp";
  public static final String CHART_COMPONENT = "chart";
  public static final String AREA_COMPONENT = "area";
  public static final String LEGEND_COMPONENT = "legend";
  public static final String OVERVIEW_COMPONENT = "overview";
  /**
   * Name written into the map's name and id attributes and into the image's usemap reference; it
   * defaults to imagemap.
   */
  public static final String IMAGEMAP_NAME = "mapname";
  /**
   * Accepted values for the component parameter wherever it is validated, including toRefComp and
   * toChartArea.
   */
  public static final String[] VALID_COMPONENTS = {
    CHART_COMPONENT,
    AREA_COMPONENT, 
    LEGEND_COMPONENT, 
    OVERVIEW_COMPONENT
  };
  /**
   * Capabilities request value. The response reports axis ranges, plot geometry, chart type and
   * data set names, or the overview's visible-region rectangle.
   */
  public static final String CAPABILITIES_REQUEST = "capabilities";
  public static final String CAP_FORMAT_PARAM = "format";
  public static final String HTML_CAP_FORMAT = "html";
  public static final String OCTET_CAP_FORMAT = "octet-stream";
  /**
   * Accepted values of the capabilities format parameter. No default is supplied, so a
   * capabilities request without a valid format ends in a ServletException.
   */
  public static final String[] VALID_CAP_FORMATS = {HTML_CAP_FORMAT, OCTET_CAP_FORMAT};

  /**
   * Maps an action name to its listener collection. Each access synchronizes on the map itself; a
   * name's collection is created on first registration and stays in the map after its last
   * listener is removed.
   */
  private HashMap/*<String, IlvEventListenerCollection>*/ serverActions = new HashMap();

  private HttpServlet servlet;
  /**
   * Encoders keyed by the exact format string. Because this is a Hashtable, a null format key
   * raises NullPointerException in both setImageEncoder and getImageEncoder.
   */
  private Hashtable/*<String, IlvImageEncoder>*/ imageEncoders;
  private IlvServletParameters configParameters;

  /**
   * Client-property key set on an overview chart once its OverviewUpdater is attached.
   * overviewMarker only serves as a non-null flag value.
   */
  static private String overviewListenerKey = "__Ilv_Overview_Listener_set";
  static private Object overviewMarker = new Object();

  /**
   *  Sets the servlet of this servlet support class.
   *
   *  @param servlet the servlet that can use this servlet support
   */
  public void setServlet(HttpServlet servlet)
  {
    this.servlet = servlet;
  }

  /**
   *  Returns the servlet.
   */
  public final HttpServlet getServlet()
  {
    return servlet;
  }
  
  /**
   *  Creates an instance of IlvChartServletSupport.
   */
  public IlvChartServletSupport()
  {
    imageEncoders = new Hashtable/*<String, IlvImageEncoder>*/();
    // Registers the JPEG and PNG encoders; subclasses can replace or remove them afterwards
    // through setImageEncoder.
    this.initImageEncoders();
  }

  private void initImageEncoders()
  {
    this.setImageEncoder(JPEG_IMAGE_FORMAT, new IlvJPEGEncoder());
    this.setImageEncoder(PNG_IMAGE_FORMAT, new IlvPNGEncoder());
  }

  /**
   *  Returns the configuration parameters.
   */
  public IlvServletParameters getConfigParameters()
  {
    return configParameters;
  }

  /**
   *  Sets the configuration parameters.
   */
  public void setConfigParameters(IlvServletParameters configParameters)
  {
    this.configParameters = configParameters;
  }

  /**
   * Reads the verbose flag from the request first. If that read throws for any reason, the
   * configuration value is used with a default of false; without configuration the result is
   * false.
   */
  public boolean isVerbose(IlvServletRequestParameters params)
  {
    boolean verbose = false;
    try {
      verbose = params.getBoolean(VERBOSE_PARAM);
    }
    catch (Exception e) {
      IlvServletParameters config = getConfigParameters();
      if (config != null)
        verbose = config.getBoolean(VERBOSE_PARAM, false);
    }
    return verbose;
  }

  /**
   * Picks the chart that the component parameter designates: the overview chart, with its follower
   * listener set up, when the value is overview, and otherwise the subclass's main chart. The
   * result is null when an overview is requested and getOverviewChart returns null.
   */
  private final IlvChart resolveChart(IlvServletRequestParameters params)
    throws ServletException
  {
    String componentName = params.getString(COMPONENT_PARAM, CHART_COMPONENT);
    if (OVERVIEW_COMPONENT.equals(componentName))
      return initOverviewChart(params);
    else
      return getChart(params);
  }

  /**
   * Returns the main chart used by all the other handlers.
   * Any subclass of {@link IlvChartServletSupport IlvChartServletSupport} 
   * (main servlet) should extend this method to return the main chart (or one of its area)
   * to draw the chart image, chart areas and the legend.
   * @param params the parameters of the servlet request. 
   * They can be used to return the chart model when several models can be used.
   * @exception ServletException the chart cannot be located.
   */
  protected abstract IlvChart getChart(IlvServletRequestParameters params)
    throws ServletException;

  /**
   * Returns the overview chart.
   * Any subclass of {@link IlvChartServletSupport IlvChartServletSupport}
   * (main servlet) should extend this method to return the overview chart to draw 
   * the overview chart image.
   * @param params the parameters of the servlet request. 
   * They can be used to return the chart model when several models can be used.
   * @return null if no overview chart are available.
   * @exception ServletException the overview chart cannot be located.
   */
  protected IlvChart getOverviewChart(IlvServletRequestParameters params)
    throws ServletException
  {
    return null;
  }

  /**
   * Synchronized so that two concurrent first requests cannot both attach an OverviewUpdater; the
   * client property marks the overview as done. No reference to the updater is kept here, because
   * its constructor registers it as a listener on the main chart's axes. getChart is called as
   * well, so the main chart must be available whenever an overview is requested.
   */
  private synchronized IlvChart initOverviewChart(IlvServletRequestParameters params)
    throws ServletException
  {
    IlvChart chart = getOverviewChart(params);
    if (chart != null) {

      if (chart.getClientProperty(overviewListenerKey) == null ) {
        new OverviewUpdater(chart, getChart(params));
        chart.putClientProperty(overviewListenerKey, overviewMarker);
      }
    }
    return chart;
  }


  /**
   * Prepares the overview chart before rendering.
   * Override this method to set additional settings on the overview chart before
   *  its image is generated. By default this method does nothing. 
   * @param params the parameters of the servlet request.
   * @param overviewChart the overview chart to prepare before its image is generated.
   */
  protected void prepareOverviewChart(IlvServletRequestParameters params, IlvChart overviewChart)
  {
  }


  /**
   * Prepares the chart image before rendering.
   * Override this method to programmatically set visible ranges for example.
   * By default this method does nothing. 
   * @param params the parameters of the servlet request.
   * @param chart the chart to prepare before its image is generated.
   * @throws ServletException
   */
  protected void prepareChart(IlvServletRequestParameters params, IlvChart chart)
    throws ServletException
  {
  }

  // internally used
  final void prepareWindowAndChart(IlvServletRequestParameters params, IlvChart chart)
    throws ServletException
  {
    // The requested window is applied before the prepareChart hook, so a subclass finds the
    // request's ranges already in place and can still override them.
    prepareVisibleWindow(params, chart);
    prepareChart(params, chart);
  }

  protected IlvDataWindow getRequestedVisibleWindow(IlvServletRequestParameters params,
                                                    IlvChart chart)
    throws ServletException
  {
    // The new window starts from the current visible ranges of the x axis and the first y axis,
    // and each bound present in the request then replaces its counterpart. For example, a current
    // x range [0, 100] with only xMax=50 in the request yields [0, 50].
    IlvDataInterval xAxis = chart.getXAxis().getVisibleRange();
    IlvDataInterval yAxis = chart.getYAxis(0).getVisibleRange();
    IlvDataWindow window = new IlvDataWindow(new IlvDataInterval(xAxis),
                                             new IlvDataInterval(yAxis));
    IlvDataInterval xRange = window.xRange;
    IlvDataInterval yRange = window.yRange;

    // requested min-max settings
    try  {
      // A value that is present but not a number becomes a ServletException. An absent one is
      // signalled by IlvParameterException and leaves the current bound in place; the same pattern
      // repeats for each of the four bounds.
      xRange.min = params.getDouble(X_MIN_PARAM);
    }
    catch (NumberFormatException ne) {
      throw new ServletException (ne.getMessage());
    }
    catch (IlvParameterException e) {
      // the parameter is not specified 
    }
    try  {
      xRange.max = params.getDouble(X_MAX_PARAM);
    }
    catch (NumberFormatException ne) {
      throw new ServletException (ne.getMessage());
    }
    catch (IlvParameterException e) {
      // the parameter is not specified 
    }

    try  {
      yRange.min = params.getDouble(Y_MIN_PARAM);
    }
    catch (NumberFormatException ne) {
      throw new ServletException (ne.getMessage());
    }
    catch (IlvParameterException e) {
      // the parameter is not specified 
    }
    try  {
      yRange.max = params.getDouble(Y_MAX_PARAM);
    }
    catch (NumberFormatException ne) {
      throw new ServletException (ne.getMessage());
    }
    catch (IlvParameterException e) {
      // the parameter is not specified 
    }
    
    return window;
  }

  // (re)initialize the visible window
  protected void prepareVisibleWindow(IlvServletRequestParameters params, IlvChart chart)
    throws ServletException
  {
    // don't override the visible window for legend painting
    try {
      // The legend shares the main chart but must not move its visible window, so a legend request
      // returns before any zoom or scroll. When the component parameter is absent, the lookup
      // throws and the window is still applied.
      String componentName = params.getString(COMPONENT_PARAM);
      if (LEGEND_COMPONENT.equals(componentName)) return;
    }
    catch (IlvParameterException e) {
      // not defined
    }

    if (isVerbose(params)) {
      System.out.println("  current visible window= "+chart.getCoordinateSystem(0).getVisibleWindow());
    }

    // The requested window is built from the current ranges plus whichever bounds the request
    // supplies.
    IlvDataWindow window = getRequestedVisibleWindow(params, chart);

    if (isVerbose(params)) {
      System.out.println("  requested visible window= "+window);
    }

    // update the chart handling scrolling and modification
    IlvDataInterval xAxis = chart.getXAxis().getVisibleRange();
    IlvDataInterval yAxis = chart.getYAxis(0).getVisibleRange();
    IlvDataInterval xRange = window.xRange;
    IlvDataInterval yRange = window.yRange;
    // dx and dy measure how far the requested maxima lie from the current ones. When the minima
    // moved by the same amounts, within 1e-9, the change is a pure translation and is applied as a
    // scroll. Example: current x [0, 10] and y [0, 5] with requested x [5, 15] and y [1, 6] give
    // dx 5 and dy 1 with matching minimum shifts, so the chart scrolls by (5, 1).
    double dx = xRange.max - xAxis.max;
    double dy = yRange.max - yAxis.max;

    // Both shifts must be non-zero for a scroll. A translation along one axis only, or any change
    // of span, falls through to a zoom onto the requested window. When both ranges equal the
    // current ones, the chart is left untouched.
    if (dx != 0 &&
        isNearlyEqualDelta(dx, xRange.min, xAxis.min) &&
        dy != 0 &&
        isNearlyEqualDelta(dy, yRange.min, yAxis.min)) {
      // scrolling
      chart.scroll(dx,
                   dy,
                   0);
    }
    else if (!xRange.equals(xAxis) || !yRange.equals(yAxis)) {
      chart.zoom(new IlvDataWindow(xRange, yRange),
                 0);
    }
    if (isVerbose(params)) {
      System.out.println("  new visible window= "+chart.getCoordinateSystem(0).getVisibleWindow());
    } 
  }

  /**
   * True when delta lies within 1e-9 of viewMin minus dataMin, meaning the minimum moved by the
   * same amount as the maximum. Example: delta 5, viewMin 5 and dataMin 0 give a difference of 5,
   * so the result is true.
   */
  private static boolean isNearlyEqualDelta(double delta,
                                            double viewMin,
                                            double dataMin)
  {
    return (delta >= viewMin - dataMin - 0.000000001 &&
      delta <= viewMin - dataMin + 0.000000001);
  }
  
  /**
   * Creates an instance of <code>IlvImageMapBuilder</code> for the chart.
   * The <code>IlvImageMapBuilder</code> returned by the method is used to build
   * the chart image map. 
   * @param params the parameters of the servlet request.
   * @param chart the chart for which the image map is generated.
   * @return a new instance of <code>IlvImageMapBuilder</code>.
   */
  protected IlvImageMapBuilder createImageMapBuilder(IlvServletRequestParameters params,  IlvChart chart)
  {
    // Called by generateMapAreaTags for each map it writes; overriding it lets a subclass supply
    // another builder for the same chart.
    return new IlvImageMapBuilder(chart);
  }

  /**
   * Returns the definition of the image map.
   * Any subclass of {@link IlvChartServletSupport IlvChartServletSupport} 
   * (main servlet) that want to produce the image map XHMTL section of the chart
   * should extend this method.
   * @param params the parameters of the servlet request. 
   * @param chart the chart instance used for drawing.
   * @return null if no image map is to be generated.
   */
  protected IlvIMapDefinition getIMapDefinition(IlvServletRequestParameters params,
                                                IlvChart chart)
  {
    return null;
  }
  
  /**
   * Process a request from a servlet.
   * @param request the HTTP servlet request to be processed.
   * @param response the HTTP servlet response to output data.
   * @return <code>true</code> if this servlet support has processed the servlet request.
   * @throws IOException
   * @throws ServletException
   */
  public boolean handleRequest(HttpServletRequest request,
                               HttpServletResponse response)
    throws IOException, ServletException
  {
    // The request is wrapped once, and the same parameter object is passed to every later step.
    IlvServletRequestParameters params = new IlvServletRequestParameters(request);
    
    // action when opening the chart
    executeAction(params, resolveChart(params), IlvChartServerAction.SERVLET_THREAD);
    
    // Actions bound to the servlet thread have already run on the chart chosen by resolveChart,
    // even when the request value matches none of the three outputs below. Returning false then
    // lets the caller handle the request itself.
    String action = params.getString(REQUEST_PARAM, null);
    if (IMAGE_REQUEST.equals(action)) {
      writeImage(response, params);
      return true;
    }
    else if (IMAGEMAP_REQUEST.equals(action)) {
      writeImageMapRequest(response, params);
      return true;
    }
    else if (CAPABILITIES_REQUEST.equals(action)) {
      writeCapabilities(response, params);
      return true;
    }
    return false;
  }

  /**
   * True when the request carries fromImageMap=true, which the image URL rebuilt by an image-map
   * response appends. The image generators then skip prepareComponent.
   */
  private boolean isFromImageMap(IlvServletRequestParameters params)
  {
    if(isVerbose(params))
      System.out.println("From image map: " + params.getBoolean("fromImageMap" , false));
    return params.getBoolean("fromImageMap" , false);
  }

  private void writeImageMapRequest(HttpServletResponse response,
                                    IlvServletRequestParameters params)
    throws IOException, ServletException
  {
    response.setContentType("text/html");
    response.setHeader("Pragma","no-cache");
    response.setHeader("Cache-Control","no-cache");
    // When event-thread updates are disabled, the map is produced under the chart lock in a paint
    // session; otherwise the work goes through the event thread.
    if (IlvChart.getNoEventThreadUpdate()) {
      writeImageMapMT(response, params);
    }
    else {
      writeImageMap(response, params);
    }
  }

  /**
   * Event-thread path. Width and height are required, and a missing one becomes a
   * ServletException. The component must be chart, area or legend, because createIMapWriter builds
   * no writer for overview and an overview request therefore fails as an unknown component.
   */
  private void writeImageMap(HttpServletResponse response,
                             IlvServletRequestParameters params)
    throws ServletException, IOException
  {
    if (isVerbose(params)) {
      System.out.println("Starts generating image map");
    }

    final String mapname;
    final int width;
    final int height;
    final String image;
    final String componentName;
    
    try {
      mapname = params.getString(IMAGEMAP_NAME, "imagemap");
      width = params.getInteger("width");
      height = params.getInteger("height");
      image = params.getString("image", null);
      componentName = params.getString(COMPONENT_PARAM,
                                       VALID_COMPONENTS,
                                       CHART_COMPONENT);
    }
    catch (IlvParameterException mpe) {
      throw new ServletException (mpe.getMessage());
    }

    // Autoflush is on, so each println reaches the response writer at once.
    final PrintWriter pw = new PrintWriter(response.getWriter(),
                                           true);
    final IlvServletRequestParameters cparams = params;
    final IlvJComponentIMapWriter handler = createIMapWriter(componentName, params);

    if (handler == null) {
      throw new ServletException("Unknown or missing component");
    }

    // invokeAndWait blocks the servlet thread until the three steps finish. Each step needs the
    // one before: the component must have a parent before it is sized and laid out, and the chart
    // must already show the requested window before its areas are computed.
    IlvServletUtil.invokeAndWait(new IlvServletRunnable() {
        public void run() throws ServletException, IOException {
          handler.validateComponent();
          handler.prepareComponent(cparams);
          handler.writeIMap(pw, cparams);
        }
      });

    if (isVerbose(params)) {
      System.out.println("Ends generating ImageMap");
    }
  }

  /**
   * Path used when event-thread updates are disabled. Instead of laying out real components, the
   * chart paints inside a paint context of the requested width and height while its lock is held,
   * so concurrent requests on the same chart take turns.
   */
  private void writeImageMapMT(HttpServletResponse response,
                               IlvServletRequestParameters params)
    throws ServletException, IOException
  {
    if (isVerbose(params)) {
      System.out.println("Starts generating MT image map");
    }

    final String mapname;
    final int width;
    final int height;
    final String image;
    String componentName;
    
    try {
      mapname = params.getString(IMAGEMAP_NAME, "imagemap");
      width = params.getInteger("width");
      height = params.getInteger("height");
      image = params.getString("image", null);
      componentName = params.getString(COMPONENT_PARAM,
                                       VALID_COMPONENTS,
                                       CHART_COMPONENT);
    }
    catch (IlvParameterException mpe) {
      throw new ServletException (mpe.getMessage());
    }

    final PrintWriter pw = new PrintWriter(response.getWriter(),
                                           true);
    final IlvServletRequestParameters cparams = params;
    final IlvIMapWriterMT handler = createIMapWriterMT(componentName, params);

    if (handler == null) {
      throw new ServletException("Unknown or missing component");
    }
    // The legend is written under the legend's own lock and without a paint session; getLegend
    // asks the subclass for the main chart again.
    if (LEGEND_COMPONENT.equals(componentName)) {
      synchronized (getLegend(params).getLock()) {
        handler.prepareComponent(cparams);
        handler.writeIMapMT(pw, cparams);
      }
    }
    else {
      // Chart and overview requests size the whole chart to the request, while an area request
      // sizes only the plot area. This way the map's coordinates match an image generated for the
      // same component and size.
      IlvChart chart = handler.getChart();
      IlvChart.IlvChartPaintContext pc;
      if (CHART_COMPONENT.equals(componentName) ||
          OVERVIEW_COMPONENT.equals(componentName)) {
        pc = new IlvChart.IlvChartPaintContext(width, height, chart);
      }
      else {
        pc = new IlvChart.IlvChartPaintContext(width, height, chart.getChartArea());
      }
      synchronized (chart.getLock()) {
        // startSession and endSession bracket every use of the context. endSession sits in
        // finally, so the chart leaves the session even when preparing or writing throws.
        chart.startSession(pc);
        try {
          handler.prepareComponent(cparams);
          if (!AREA_COMPONENT.equals(componentName)) {
            Component legend = chart.getLegend();
            if (legend != null && legend.getParent() == chart && pc.getBounds().get(legend) != null) {
            }
          }
          handler.writeIMapMT(pw, cparams);
        }
        finally {
          chart.endSession(pc);
        }
      }
    }

    if (isVerbose(params)) {
      System.out.println("Ends generating ImageMap");
    }
  }

  /**
   * Generates the area tags for the image map. 
   * @param out the output.
   * @param params the servlet request parameters.
   * @param chart the chart.
   */
  protected void generateMapAreaTags(PrintWriter out, 
                                          IlvServletRequestParameters params,
                                          IlvChart chart) throws IOException
  {
    HttpServletRequest req = params.getServletRequest();
    IlvImageMapBuilder builder = createImageMapBuilder(params, chart);
    // Without a map definition, which the default getIMapDefinition never supplies, no area tags
    // are written and the map element stays empty.
    IlvIMapDefinition imap = getIMapDefinition(params, chart);
    if (imap == null) return;
    String componentName = params.getString(COMPONENT_PARAM, CHART_COMPONENT);
    // Area coordinates are measured from the chart's origin only for the chart component; area,
    // legend and overview requests use their own component's origin.
    imap.setChartOrigin(CHART_COMPONENT.equals(componentName));

    String[] items = null;
    
    // Renderer tags are written for every component except the legend. A null result ends the
    // method, so the legend tags are then skipped as well.
    if (!LEGEND_COMPONENT.equals(componentName)) {
      items = builder.getRendererTags(imap);
      if (items == null) return;
      for (int i = 0; i < items.length; i++) {
        out.println(items[i]);
      }
    }
    
    // Legend tags are added for a legend request, or for a chart request whose legend is embedded
    // in the chart (its parent is the chart), because only then is the legend drawn inside the
    // chart image.
    if (LEGEND_COMPONENT.equals(componentName) ||
        (CHART_COMPONENT.equals(componentName) && chart.getLegend() != null && chart.getLegend().getParent() == chart)) {

      items = builder.getLegendItemTags(imap);
      if (items == null) return;
      for (int i = 0; i < items.length; i++) {
        out.println(items[i]);
      }
    }
  }

  private void writeImage(HttpServletResponse response,
                          IlvServletRequestParameters params)
    throws IOException, ServletException
  {
    // The format defaults to JPEG and must match a registered key exactly. For example, format=png
    // finds no encoder and raises a ServletException before any header is set.
    String outFormat = params.getString(IMAGE_FORMAT_PARAM, JPEG_IMAGE_FORMAT);
    IlvImageEncoder encoder = getImageEncoder(outFormat);
    if (encoder == null)
      throw new ServletException("No image encoder registered for format \""+
                                 outFormat+"\"");
    response.setHeader("Pragma","no-cache");
    response.setHeader("Cache-Control","no-cache");
    BufferedImage image;
    // The path is chosen the same way as for image maps, and the chosen encoder then writes the
    // finished image to the response.
    if (IlvChart.getNoEventThreadUpdate()) {
      image = generateImageMT(params);
    }
    else {
      image = generateImage(params);
    }
    encoder.encode(image,
                   response,
                   params);
  }

  /**
   * Event-thread path. Width and height are required integers, and the component must be one of
   * the four valid names, defaulting to chart.
   */
  protected BufferedImage generateImage(IlvServletRequestParameters params)
    throws ServletException
  {
    final String componentName;
    final int width;
    final int height;
    try {
      componentName = params.getString(COMPONENT_PARAM,
                                       VALID_COMPONENTS,
                                       CHART_COMPONENT);
      width = params.getInteger("width");
      height = params.getInteger("height");
    }
    catch (IlvParameterException mpe) {
      throw new ServletException (mpe.getMessage());
    }

    if (isVerbose(params)) {
      System.out.println("Starts generating image");
      System.out.println("  component="+componentName);
      System.out.println("  width="+width);
      System.out.println("  height="+height);
    }

    // TYPE_INT_RGB has no alpha channel. Pixels that are not painted stay black unless a
    // background fill is made here or the painter draws its own background.
    BufferedImage img = new BufferedImage(width,
                                          height,
                                          BufferedImage.TYPE_INT_RGB);

    final String bgColor = params.getString(BG_COLOR_PARAM, null);
    if (bgColor != null) {

      Color color = null;
      try {
        color = parseColor(bgColor);
      } catch (NumberFormatException nfe) {
        throw new ServletException (nfe.getMessage());
      }

      // The colour fills the whole image before painting, and dump is then told false for its
      // background flag so the component does not paint its own background over this fill.
      if (color != null) {
        Graphics g = img.getGraphics();
        if (g != null) {
          g.setColor(color);
          g.fillRect(0,0,width,height);
          g.dispose();
        }
      }
    }

    final IlvAWTPainter painter = createAWTPainter(componentName, params);
    // A missing painter, which happens only for a name outside the four components, is reported as
    // a ServletException with no message.
    if (painter == null)
      throw new ServletException();
    

    final BufferedImage image = img;
    final IlvServletRequestParameters cparams = params;
    
    IlvServletRunnable run = new IlvServletRunnable()
      {
        public void run() throws ServletException
        {
          painter.validateComponent();
          // An image requested from an image map skips preparation. The map request already
          // applied the window and ran the actions, and the rebuilt image URL carries the same
          // parameters, so preparing again would run those actions a second time.
          if (!IlvChartServletSupport.this.isFromImageMap(cparams)) painter.prepareComponent(cparams);
          painter.dump(image, bgColor == null);
        }
      };

    // An IOException from the runnable is only printed, and the image is returned in whatever
    // state painting left it.
    try {
      IlvServletUtil.invokeAndWait(run);
    } catch (IOException ioex) {
      ioex.printStackTrace();
    }
    
    if (isVerbose(params)) {
      System.out.println("Ends generating Image");
    }

    return image;
  }

  /**
   * Path used without the event thread. The outer catch rethrows ServletException unchanged and
   * wraps any other failure, including runtime errors, in a ServletException.
   */
  protected BufferedImage generateImageMT(IlvServletRequestParameters params)
    throws ServletException
  {
    try {
    final String componentName;

    final int width;
    final int height;
    try {
      componentName = params.getString(COMPONENT_PARAM,
                                       VALID_COMPONENTS,
                                       CHART_COMPONENT);
      width = params.getInteger("width");
      height = params.getInteger("height");
    }
    catch (IlvParameterException mpe) {
      throw new ServletException(mpe.getMessage());
    }

    if (isVerbose(params)) {
      System.out.println("Starts generating image");
      System.out.println("  component="+componentName);
      System.out.println("  width="+width);
      System.out.println("  height="+height);
    }
    
    final IlvMTPainter painter = createMTPainter(componentName, params);
    if (painter == null)
      throw new ServletException();

    final IlvChart chart = painter.getChart();

    final IlvServletRequestParameters cparams = params;
    
    // An unparsable colour raises a ServletException. When no colour is given, null is passed on
    // to toImage.
    final String bgColor = params.getString(BG_COLOR_PARAM, null);
    Color color = null;
    if(bgColor != null) {
      try {
        color = parseColor(bgColor);
      } catch (NumberFormatException nfe) {
        throw new ServletException(nfe.getMessage());
      }
    }
    IlvChart.IlvChartPaintContext pc = null;
    // The legend is painted directly to an image of the requested size, with no chart lock and no
    // paint session.
    if (LEGEND_COMPONENT.equals(componentName)) {
      BufferedImage legendImg = painter.toImage(width,
                                                height,
                                                color);
      if (isVerbose(params)) {
        System.out.println("Ends generating Image");
      }
      return legendImg;
    }
    else {
      // The image paint context covers the whole chart for chart and overview requests and only
      // the plot area for area requests. The session is opened under the chart lock and closed in
      // finally.
      if (CHART_COMPONENT.equals(componentName) ||
          OVERVIEW_COMPONENT.equals(componentName)) {
        pc = new IlvChart.IlvChartImagePaintContext(width, height, chart);
      }
      else {
        pc = new IlvChart.IlvChartImagePaintContext(width, height, chart.getChartArea());
      }
      synchronized (chart.getLock()) {
        chart.startSession(pc);
        try {
          // Requests coming from an image map skip preparation here too, for the same reason as on
          // the event-thread path.
          if(!isFromImageMap(cparams))  painter.prepareComponent(cparams);
          BufferedImage img = painter.toImage(width,
                                             height,
                                             color);
          if(isVerbose(params)) {
             System.out.println("Ends generating Image");
          }
          return img;
        }
        finally {
          chart.endSession(pc);
        }
      }
    }

    } catch (ServletException e) {
      throw e;
    } catch (Throwable e) {
      throw new ServletException(e);
    }
  }
  
  // parses color exprs from request to Color
  private static Color parseColor(final String sColor)
    throws NumberFormatException
  {
    // Integer.decode accepts decimal, 0x or # hexadecimal, and leading-zero octal. Example:
    // "#FF8000" decodes to 0xFF8000, an opaque colour with red 255, green 128 and blue 0; this
    // Color constructor ignores bits above the low 24. Text that does not decode throws
    // NumberFormatException, which callers turn into a ServletException.
    Color color = null;
    if (sColor != null) {
      int rgb = Integer.decode(sColor.trim()).intValue();
      color = new Color(rgb);
    }
    // color is null only when the input was null, and that case also ends in
    // NumberFormatException.
    if (color != null) return color;
    throw new NumberFormatException ("bad color " + sColor);
  }

  private void writeCapabilities(HttpServletResponse response,
                                 IlvServletRequestParameters params)
    throws IOException, ServletException
  {
    // Capabilities follow the same path selection as images and image maps.
    if (IlvChart.getNoEventThreadUpdate()) 
      writeMTCapabilities(response, params);
    else
      writeAWTCapabilities(response, params);
  }

  private void writeAWTCapabilities(HttpServletResponse response,
                                 IlvServletRequestParameters params)
    throws IOException, ServletException
  {
    // Event-thread path. The format must be html or octet-stream and has no default, so a missing
    // format ends in a ServletException. The component is not checked against the valid list; only
    // chart and overview get a writer, so any other value also ends in a ServletException.
    final String format;
    final String componentName;
    
    try {
      format = params.getString(CAP_FORMAT_PARAM,
                                VALID_CAP_FORMATS,
                                null);
      componentName = params.getString(COMPONENT_PARAM,
                                       CHART_COMPONENT);
    }
    catch (IlvParameterException mpe) {
      throw new ServletException (mpe.getMessage());
    }
    
    final IlvServletRequestParameters cparams = params;

    if (isVerbose(params)) {
      System.out.println("*********** Starts generating capabilities");
    }

    final IlvAWTComponentCapWriter cwriter = createAWTCapWriter(componentName, params);
    
    if (cwriter == null)
      throw new ServletException();
    
    // The HTML output is a page whose head holds one script element. The capability writer fills
    // it with JavaScript variable declarations, and the body carries only the optional onload
    // handler, escaped for the attribute.
    if (HTML_CAP_FORMAT.equals(format)) {
      
      response.setContentType("text/html");
      response.setHeader("pragma","no-cache");
      response.setHeader("Cache-Control","no-cache");
      PrintWriter writer = response.getWriter();
      writer.println("<html>");
      writer.println("<head>");
      writer.println("<script language=\"JavaScript\">");

      // Runs on the event thread in order: attach to a hidden window, apply the requested window
      // and actions, then lay out and write the variables, so the values reflect the chart after
      // this request's changes.
      IlvServletRunnable run = new IlvServletRunnable() {
          public void run() throws IOException, ServletException
          {
            cwriter.validateComponent();
            cwriter.prepareComponent(cparams);
            cwriter.writeHTMLCapabilities(writer, cparams);
          }};
      
      // The closing tags are written after invokeAndWait returns, and the writer is closed in
      // finally even when the capability writer throws.
      try {
        IlvServletUtil.invokeAndWait(run);

        writer.println("</script>");
        writer.println("</head>");
        String onload = params.getString("onload", null);
        if (onload == null || onload.length() == 0) {
          writer.println("<body></body>");
        }
        else {
          writer.println("<body onLoad=\""+escapeHtmlAttribute(onload)+"\"></body>");
        }
        writer.println("</html>");
        
      } finally {
        writer.close();
      }
    } else if (OCTET_CAP_FORMAT.equals(format)) {
      
      // Binary output: the stream receives the raw values in the order the capability writer
      // writes them, with no surrounding markup, and it is closed in finally.
      final DataOutputStream stream = new DataOutputStream(response.getOutputStream());
      response.setContentType("application/octet-stream");
      response.setHeader("pragma","no-cache");
      response.setHeader("Cache-Control","no-cache");

      IlvServletRunnable run = new IlvServletRunnable() {
          public void run() throws IOException, ServletException
          {
            cwriter.validateComponent();
            cwriter.prepareComponent(cparams);
            cwriter.writeOctetCapabilities(stream, cparams);
          }};

      try {
        IlvServletUtil.invokeAndWait(run);

      } finally {
        stream.close();
      }
    }
    else {
      throw new ServletException();
    }

    
    if (isVerbose(params)) {
      System.out.println("Ends generating capabilities");
    }
  }

  private void writeMTCapabilities(HttpServletResponse response,
                                 IlvServletRequestParameters params)
    throws IOException, ServletException
  {
    // Path used without the event thread. Besides the format, it needs imageWidth and imageHeight,
    // which size the paint context so the reported rectangles match an image of that size. Unlike
    // the event-thread path, it also accepts the area component, served by the main chart's writer
    // with a context on the plot area.
    final String format;
    final String componentName;
    
    try {
      format = params.getString(CAP_FORMAT_PARAM, VALID_CAP_FORMATS, null);
      componentName = params.getString(COMPONENT_PARAM, CHART_COMPONENT);
    }
    catch (IlvParameterException mpe) {
      throw new ServletException (mpe.getMessage());
    }
    
    final IlvServletRequestParameters cparams = params;

    if (isVerbose(params)) {
      System.out.println("*********** Starts generating capabilities");
    }

    final IlvJComponentCapWriter cwriter =
      createMTCapWriter(componentName, params);
    
    if (cwriter == null) throw new ServletException();

    int width = 0;
    int height = 0;
    try {
      width = params.getInteger("imageWidth");
      height = params.getInteger("imageHeight");
    } catch (Exception e) {
      throw new ServletException(e);
    }

    IlvChart chart = cwriter.getChart();

    // As with images, chart and overview requests get a context on the whole chart and any other
    // accepted component gets one on the plot area.
    IlvChart.IlvChartPaintContext pc =
      (CHART_COMPONENT.equals(componentName) ||
       OVERVIEW_COMPONENT.equals(componentName))
      ? new IlvChart.IlvChartPaintContext(width, height, chart)
      : new IlvChart.IlvChartPaintContext(width, height, chart.getChartArea());

    // All writing happens under the chart lock within one paint session, and prepareComponent runs
    // inside it before any value is read.
    synchronized (chart.getLock()) {
      chart.startSession(pc);
      try {
        if (HTML_CAP_FORMAT.equals(format)) {
      
          response.setContentType("text/html");
          response.setHeader("pragma","no-cache");
          response.setHeader("Cache-Control","no-cache");
          PrintWriter writer = response.getWriter();
          writer.println("<html>");
          writer.println("<head>");
          writer.println("<script language=\"JavaScript\">");

          cwriter.prepareComponent(cparams);
          cwriter.writeHTMLCapabilities(writer, cparams);
      
          try {

            writer.println("</script>");
            writer.println("</head>");
            String onload = params.getString("onload", null);
            if (onload == null || onload.length() == 0) {
              writer.println("<body></body>");
            }
            else {
              writer.println("<body onLoad=\""+escapeHtmlAttribute(onload)+"\"></body>");
            }
            writer.println("</html>");
        
          } finally {
            writer.close();
          }
        } else if (OCTET_CAP_FORMAT.equals(format)) {
      
          final DataOutputStream stream = new DataOutputStream(response.getOutputStream());
          response.setContentType("application/octet-stream");
          response.setHeader("pragma","no-cache");
          response.setHeader("Cache-Control","no-cache");
          cwriter.prepareComponent(cparams);
          cwriter.writeOctetCapabilities(stream, cparams);
        }
        else {
          // An unknown format is detected only here, after the session has started; endSession in
          // finally still runs.
          throw new ServletException();
        }
      
        if (isVerbose(params)) {
          System.out.println("Ends generating capabilities");
        }
      }
      finally {
        chart.endSession(pc);
      }
    }
  }

  /**
   * Writes additional information to the capabilities.
   * This method is called before the capabilities are sent to the client.
   * @param chart the current chart.
   * @param params the servlet request parameters.
   * @param writer the writer to send additional textual information to the client.
   * @exception IOException if the writing to the client fails.
   */
  protected void additionalTextCapabilities(IlvChart chart, 
                                            IlvServletRequestParameters params,
                                            PrintWriter writer)
    throws IOException, ServletException
  {
  }

  /**
   * Writes additional information to the capabilities.
   * This method is called before the capabilities are sent to the client.
   * @param chart the current chart.
   * @param params the servlet request parameters.
   * @param stream the stream to send additional binary information to the client.
   * @exception IOException if the writing to the client fails.
   */
  protected void additionalBinaryCapabilities(IlvChart chart, 
                                              IlvServletRequestParameters params,
                                              DataOutputStream stream)
    throws IOException, ServletException
  {
  }

 /**
   * Writes additional information to the overview capabilities.
   * This method is called before the overview capabilities are sent to the client.
   * @param overviewChart the current overview chart.
   * @param params the servlet request parameters.
   * @param writer the writer to send additional textual information to the client.
   * @exception IOException if the writing to the client fails.
   */
  protected void additionalOverviewTextCapabilities(IlvChart overviewChart, 
                                                    IlvServletRequestParameters params,
                                                    PrintWriter writer)
    throws IOException, ServletException
  {
  }

  /**
   * Writes additional information to the overview capabilities.
   * This method is called before the overview capabilities are sent to the client.
   * @param overviewChart the current overview chart.
   * @param params the servlet request parameters.
   * @param stream the stream to send additional binary information to the client.
   * @exception IOException if the writing to the client fails.
   */
  protected void additionalOverviewBinaryCapabilities(IlvChart overviewChart, 
                                                      IlvServletRequestParameters params,
                                                      DataOutputStream stream)
    throws IOException, ServletException
  {
  }


  /**
   *  Registers an <code>IlvImageEncoder</code> for encoding images of the specified format
   *   to provide additional image formats support.
   *
   *  @param outFormat the format for which the encoder is to be registered.
   *  @param encoder the image encoder to register. If null the corresponding image format
   *   will not be supported anymore.
   *  @exception NullPointerException if the outFormat is null.
   */
  public void setImageEncoder(String outFormat, IlvImageEncoder encoder)
  {
    // A null encoder removes the format, so getImageEncoder then returns null and writeImage
    // rejects that format.
    if (encoder != null)
      imageEncoders.put(outFormat, encoder);
    else
      imageEncoders.remove(outFormat);
  }
  
  /**
   *  Returns the encoder registered for the specified image format.
   *
   *  @param outFormat the format of the encoder.
   *  @return the encoder registered for the specified image format or <code>null</code> if there is no encoder.
   *  @exception NullPointerException if the outFormat is null.
   */
  public IlvImageEncoder getImageEncoder(String outFormat)
  {
    return (IlvImageEncoder)imageEncoders.get(outFormat);
  }

  /**
   *  Adds a server action.
   *
   *  @param actionName the unique action name that identifies the action.
   *  @param action the action.
   */
  public final void addServerAction(String actionName, IlvChartServerAction action)
  {
    // The collection for a name is created on first use. The same action object may be registered
    // under several names and then runs for each of them.
    synchronized(serverActions) {
      IlvEventListenerCollection actions = (IlvEventListenerCollection)serverActions.get(actionName);
      if (actions == null) {
        actions = new IlvEventListenerList();
        serverActions.put(actionName, actions);
      }
      actions.addListener(action);
    }
  }
  
  /**
   *  Removes a server action.
   *
   *  @param actionName the unique action name that identifies the action.
   *  @param action the action to remove.
   */
  public final synchronized void removeServerAction(String actionName, IlvChartServerAction action)
  {
    // Removing from an unknown name does nothing, and a collection that becomes empty stays in the
    // map.
    synchronized(serverActions) {
      IlvEventListenerCollection actions = (IlvEventListenerCollection)serverActions.get(actionName);
      if (actions != null) {
        actions.removeListener(action);
      }
    }
}
  
  /**
   *  Executes actions bound to the chart.
   *
   *  @param params The servlet request parameters.
   *  @param chart The chart.
   *  @param executionThread The thread that executes the actions.
   */
  protected void executeAction(IlvServletRequestParameters params, 
                               IlvChart chart,
                               int executionThread) throws ServletException
  {
    // Runs the actions registered under the requested name whose execution thread matches
    // executionThread. handleRequest calls this with SERVLET_THREAD and the handlers'
    // prepareComponent calls it with EVENT_THREAD, so one request passes through both kinds, but
    // each action runs only in its own pass.
    final String actionName;
    final String[] actionArgs;

    try {
      // The action value is split at commas and parentheses. Element 0 is taken as the action name
      // and the remaining elements become the arguments; an absent action parameter ends the
      // method quietly.
      String action[] = params.getStringArray(ACTION_PARAM, ",()");
      actionName = action[0];
      actionArgs = new String[action.length - 1];
      System.arraycopy(action, 1, actionArgs, 0, action.length - 1);
    }
    catch (IlvParameterException mpe) {
      return;
    }


    if (isVerbose(params)) {
      System.out.print("  action="+actionName+"(");
      for (int i = 0; i < actionArgs.length; i++) {
        if (i!=0)
          System.out.print(",");
        System.out.print(actionArgs[i]);
      }
      System.out.println(")");
    }

    // Only the lookup holds the map lock; iteration then runs over the returned collection without
    // it.
    IlvEventListenerCollection collection = null;
    synchronized(serverActions) {
      collection = (IlvEventListenerCollection)serverActions.get(actionName);
    }
    if (collection == null) {
      return;
    }
    
    Iterator iter = collection.getListeners();
    if (!iter.hasNext()) {
      return;
    }
    // One event, holding this support, the servlet request, the chart, the name and the arguments,
    // is shared by every matching action in the order the collection returns them.
    IlvChartServerActionEvent event = new IlvChartServerActionEvent(this, params.getServletRequest(), chart, actionName, actionArgs);
   
    while(iter.hasNext()) {
      IlvChartServerAction serverAction = (IlvChartServerAction)iter.next();
      if (serverAction.getExecutionThread() == executionThread) {
        serverAction.actionPerformed(event);
      }
    }
  }


  /**
   * Converts the rectangle in the chart area coordinates to the coordinates relative to the
   * chart component.
   *
   * @param rect the rectangle in the chart aera coordinates.
   * @param params the parameters of the servlet request. 
   * @param chart the chart used by the servlet
   */
  public static Rectangle toRefComp(Rectangle rect,
                                    IlvServletRequestParameters params,
                                    IlvChart chart) throws IlvParameterException
  {
    // For area and legend requests the rectangle is already in the rendered component's
    // coordinates and comes back unchanged. For chart and overview requests it is shifted by the
    // plot area's offset, taken from the component layout when no image is being painted and from
    // the paint context's draw rectangle otherwise. Example: offset (40, 20) and rect (10, 5, 100,
    // 50) give (50, 25, 100, 50).
    String componentName = params.getString(IlvChartServletSupport.COMPONENT_PARAM,
                                            VALID_COMPONENTS,
                                            CHART_COMPONENT);
    if (!componentName.equals(CHART_COMPONENT) &&
        !componentName.equals(OVERVIEW_COMPONENT))
      {
        return rect;
      }
    if (!chart.isPaintingImage()) {
      return new Rectangle(chart.getChartArea().getX()+rect.x,
                           chart.getChartArea().getY()+rect.y,
                           rect.width,
                           rect.height);
    }
    
    IlvChart.IlvChartPaintContext pc = chart.getPaintContext();
    Rectangle bounds = pc.getDrawRect();
    return new Rectangle(bounds.x+rect.x,
                         bounds.y+rect.y,
                         rect.width,
                         rect.height);
  }

  /**
   * Converts the point in the chart area coordinates to the coordinates relative to the
   * chart component.
   *
   * @param point the point in the chart aera coordinates.
   * @param params the parameters of the servlet request. 
   * @param chart the chart used by the servlet
   */
  public static Point toRefComp(Point point,
                                    IlvServletRequestParameters params,
                                    IlvChart chart) throws IlvParameterException
  {
    // Point form of the same conversion, with the same three cases.
    String componentName = params.getString(IlvChartServletSupport.COMPONENT_PARAM,
                                            VALID_COMPONENTS,
                                            CHART_COMPONENT);
    if (!componentName.equals(CHART_COMPONENT) &&
        !componentName.equals(OVERVIEW_COMPONENT))
      return point;
    
    if (!chart.isPaintingImage()) {
      return new Point(chart.getChartArea().getX()+point.x,
                       chart.getChartArea().getY()+point.y);
    }
    
    IlvChart.IlvChartPaintContext pc = chart.getPaintContext();
    Rectangle bounds = pc.getDrawRect();
    return new Point(bounds.x+point.x,
                         bounds.y+point.y);
  }

  /**
   * Converts the rectangle relative to the chart component to coordinates relative to the
   * chart area component.
   *
   * @param rect the rectangle  relative to the chart component coordinates.
   * @param params the parameters of the servlet request. 
   * @param chart the chart used by the servlet
   */
  public static Rectangle toChartArea(Rectangle rect,
                                    IlvServletRequestParameters params,
                                    IlvChart chart) throws IlvParameterException
  {
    // Inverse of toRefComp, subtracting the same offset. Example: offset (40, 20) and rect (50,
    // 25, 100, 50) give (10, 5, 100, 50).
    String componentName = params.getString(IlvChartServletSupport.COMPONENT_PARAM,
                                            VALID_COMPONENTS,
                                            CHART_COMPONENT);
    if (!componentName.equals(CHART_COMPONENT) &&
        !componentName.equals(OVERVIEW_COMPONENT))
      return rect;
    if (!chart.isPaintingImage()) {
      return new Rectangle(rect.x-chart.getChartArea().getX(), rect.y-chart.getChartArea().getY(), rect.width, rect.height);
    }
    IlvChart.IlvChartPaintContext pc = chart.getPaintContext();
    Rectangle bounds = pc.getDrawRect();
    return new Rectangle(rect.x-bounds.x, rect.y-bounds.y, rect.width, rect.height);
  }

  /**
   * Converts the point  relative to the chart component to coordinates relative to the
   * chart area component.
   *
   * @param point the point in the chart component coordinates.
   * @param params the parameters of the servlet request. 
   * @param chart the chart used by the servlet
   */
  public static Point toChartArea(Point point,
                                    IlvServletRequestParameters params,
                                    IlvChart chart) throws IlvParameterException
  {
    // Point form of the inverse conversion, with the same three cases.
    String componentName = params.getString(IlvChartServletSupport.COMPONENT_PARAM,
                                            VALID_COMPONENTS,
                                            CHART_COMPONENT);
    if (!componentName.equals(CHART_COMPONENT) &&
        !componentName.equals(OVERVIEW_COMPONENT))
      return point;
    if (!chart.isPaintingImage()) {
      return new Point(point.x-chart.getChartArea().getX(), point.y-chart.getChartArea().getY());
    }
    IlvChart.IlvChartPaintContext pc = chart.getPaintContext();
    Rectangle bounds = pc.getDrawRect();
    return new Point(point.x-bounds.x, point.y-bounds.y);
  }

  static String encodeParameterValue(String value)
  {
    // Only spaces are encoded, each as %20, and every other character, including & and =, is
    // copied unchanged. Example: "Sales 2" becomes "Sales%202".
    return encodeSpaces(value);
  }
  
  private static String encodeSpaces(String str)
  {
    int len = str.length();
    StringBuffer buf = new StringBuffer(len);
    for (int iChar = 0; iChar < len; iChar++) {
      char ch = str.charAt(iChar);
      switch (ch) {
      case ' ':
        buf.append("%20");
        break;
      default:
        buf.append(ch);
        break;
      }
    }          
    return buf.toString();
  }

  private static String escapeQuotes(String str)
  {
    int len = str.length();
    StringBuffer buf = new StringBuffer(len);
    for (int iChar = 0; iChar < len; iChar++) {
      char ch = str.charAt(iChar);
      switch (ch) {
      case '"':
        buf.append("\\\"");
        break;
      default:
        buf.append(ch);
        break;
      }
    }          
    return buf.toString();
  }

  /**
   * Replaces the five characters that are special in quoted HTML attributes with entities;
   * example: a<"b" becomes a&lt;&quot;b&quot;. It is applied to the map name, the image URL and
   * the body event handlers before they are written.
   */
  private static String escapeHtmlAttribute(String str)
  {
    int len = str.length();
    StringBuffer buf = new StringBuffer(len);
    for (int iChar = 0; iChar < len; iChar++) {
      char ch = str.charAt(iChar);
      switch (ch) {
      case '&': buf.append("&amp;"); break;
      case '"': buf.append("&quot;"); break;
      case '\'': buf.append("&#39;"); break;
      case '<': buf.append("&lt;"); break;
      case '>': buf.append("&gt;"); break;
      default: buf.append(ch); break;
      }
    }
    return buf.toString();
  }


  protected IlvLegend getLegend(IlvServletRequestParameters params)
    throws ServletException
  {
    // Asks the subclass for the main chart each time and returns its legend, which may be null.
    IlvChart chart = getChart(params);
    return chart.getLegend();
  }


  private IlvAWTPainter createAWTPainter(String componentName,
                                         IlvServletRequestParameters params)
    throws ServletException
  {
    // Chart and overview share IlvChartPainter, applied to whichever chart resolveChart picked,
    // and the area painter uses that chart's plot area. The legend always comes from the main
    // chart, and an unrecognised name yields null.
    IlvChart chart = resolveChart(params);

    IlvAWTPainter painter = null;

    if (CHART_COMPONENT.equals(componentName) ||
        OVERVIEW_COMPONENT.equals(componentName))
      painter = new IlvChartPainter(chart);
    else if (AREA_COMPONENT.equals(componentName)) // in chart area
      painter = new IlvChartAreaPainter(chart.getChartArea());
    else if (LEGEND_COMPONENT.equals(componentName)) // in legend
      painter = new IlvLegendPainter(getLegend(params));

    return painter;
  }

  private IlvJComponentIMapWriter createIMapWriter(String componentName,
                                                   IlvServletRequestParameters params)
    throws ServletException
  {
    // There is no overview branch, so an overview image map gets null and the caller reports an
    // unknown component.
    IlvChart chart = resolveChart(params);
    
    IlvJComponentIMapWriter h = null;


    if (CHART_COMPONENT.equals(componentName))
      h = new IlvChartIMapWriter(chart);
    else if (AREA_COMPONENT.equals(componentName)) // in chart area
      h = new IlvChartAreaIMapWriter(chart.getChartArea());
    else if (LEGEND_COMPONENT.equals(componentName)) // in legend
      h = new IlvLegendIMapWriter(getLegend(params));

    return h;
  }

  private IlvIMapWriterMT createIMapWriterMT(String componentName,
                                             IlvServletRequestParameters params)
    throws ServletException
  {
    // Counterpart of createIMapWriter for the path without the event thread, with the same three
    // components.
    IlvChart chart = resolveChart(params);

    IlvIMapWriterMT h = null;


    if (CHART_COMPONENT.equals(componentName))
      h = new IlvChartIMapWriterMT(chart);
    else if (AREA_COMPONENT.equals(componentName)) // in chart area
      h = new IlvChartAreaIMapWriterMT(chart.getChartArea());
    else if (LEGEND_COMPONENT.equals(componentName)) // in legend
      h = new IlvLegendIMapWriterMT(getLegend(params));

    return h;
  }

  private IlvAWTComponentCapWriter createAWTCapWriter(String componentName,
                                                   IlvServletRequestParameters params)
    throws ServletException
  {
    // Only chart and overview are served. The overview chart is initialised here, so its follower
    // listener is attached before its capabilities are written.
    IlvAWTComponentCapWriter cwriter = null;

    if (CHART_COMPONENT.equals(componentName)) {
      cwriter = new IlvAWTChartCapWriter (getChart(params));
    }
    else if (OVERVIEW_COMPONENT.equals(componentName)) {
      IlvChart chart = initOverviewChart(params);
      if (chart == null) {
        throw new ServletException ("Overview capabilities requested while there is no overview chart.");
      }
      cwriter = new IlvAWTOverviewCapWriter(chart);
    }

    return cwriter;
  }

  private IlvMTPainter createMTPainter(String componentName,
                                       IlvServletRequestParameters params)
    throws ServletException
  {
    // Counterpart of createAWTPainter for the path without the event thread, with the same four
    // components.
    IlvChart chart = resolveChart(params);

    IlvMTPainter painter = null;

    if (CHART_COMPONENT.equals(componentName) ||
        OVERVIEW_COMPONENT.equals(componentName))
      painter = new IlvChartMTPainter(chart);
    else if (AREA_COMPONENT.equals(componentName)) // in chart area
      painter = new IlvChartAreaMTPainter(chart.getChartArea());
    else if (LEGEND_COMPONENT.equals(componentName)) // in legend
      painter = new IlvLegendMTPainter(getLegend(params));

    return painter;
  }

  private IlvJComponentCapWriter createMTCapWriter(String componentName,
                                                   IlvServletRequestParameters params)
    throws ServletException
  {
    // Area requests get the main chart's writer; what differs is the paint context the caller
    // builds around it.
    IlvJComponentCapWriter cwriter = null;

    if (CHART_COMPONENT.equals(componentName) || AREA_COMPONENT.equals(componentName)) {
      cwriter = new IlvMTChartCapWriter (getChart(params));
    }
    else if (OVERVIEW_COMPONENT.equals(componentName)) {
      IlvChart chart = initOverviewChart(params);
      if (chart == null) {
        throw new ServletException ("Overview capabilities requested while there is no overview chart.");
      }
      cwriter = new IlvMTOverviewCapWriter(chart);
    }

    return cwriter;
  }


  /**
   * Formats the capability values of one component, either as JavaScript variable statements or as
   * binary values written to a stream.
   */
  private static interface CapWriter
  {
    public void writeHTMLCapabilities(JComponent component,
                                      PrintWriter writer,
                                      IlvServletRequestParameters params)
      throws IOException, ServletException;
    public void writeOctetCapabilities(JComponent component,
                                       DataOutputStream stream,
                                       IlvServletRequestParameters params)
      throws IOException, ServletException;
  }
  

  /**
   * Event-thread capability writer for the overview chart. Preparation calls only the
   * prepareOverviewChart hook, so the request's visible window and actions are not applied to the
   * overview.
   */
  class IlvAWTOverviewCapWriter extends IlvAWTComponentCapWriter
  {
    public IlvAWTOverviewCapWriter(IlvChart chart)
    {
      super(chart, new OverviewCapWriter());
    }

    public void prepareComponent(IlvServletRequestParameters params)
      throws ServletException
    {
      IlvChartServletSupport.this.prepareOverviewChart(params, (IlvChart)component);
    }

    protected IlvChart getChart()
    {
      return (IlvChart)component;
    }
  }

  /**
   * Capability writer for the overview chart without the event thread, prepared the same way
   * through prepareOverviewChart only.
   */
  class IlvMTOverviewCapWriter extends IlvJComponentCapWriter
  {
    public IlvMTOverviewCapWriter(IlvChart chart)
    {
      super(chart, new OverviewCapWriter());
    }

    public void prepareComponent(IlvServletRequestParameters params)
      throws ServletException
    {
      IlvChartServletSupport.this.prepareOverviewChart(params, (IlvChart)component);
    }

    protected IlvChart getChart()
    {
      return (IlvChart)component;
    }
  }
  
  /**
   * Reports where the main chart's visible window falls inside the overview, together with the
   * overview's plot rectangle and chart type.
   */
  class OverviewCapWriter
    implements CapWriter
  {
    public void writeHTMLCapabilities(JComponent component,
                                      PrintWriter writer,
                                      IlvServletRequestParameters params)
      throws IOException, ServletException
    {
      IlvChart chart = (IlvChart)component;

      // The main chart comes from the enclosing support's getChart. Its visible window is
      // projected through the overview's projector and projector rectangle into pixels, then moved
      // into the overview component's coordinates.
      IlvDataWindow visWindow = getChart(params).getCoordinateSystem(0).getVisibleWindow();
      Rectangle visRect =  chart.getProjector().toRectangle(visWindow,
                                                            chart.getProjectorRect(),
                                                            chart.getCoordinateSystem(0));
      try {
        visRect =  toRefComp(visRect, params, chart);
      }
      catch (IlvParameterException pe) {
        throw new ServletException(pe.getMessage());
      }
      // These four use the double getters of Rectangle, so they print with a decimal part, for
      // example 12.0.
      writer.println("var visLeft="+visRect.getX());
      writer.println("var visTop="+visRect.getY());
      writer.println("var visWidth="+visRect.getWidth());
      writer.println("var visHeight="+visRect.getHeight());

      Rectangle plotRect = chart.getChartArea().getPlotRect();
      try {
        plotRect =  toRefComp(plotRect, params, chart);
      }
      catch (IlvParameterException pe) {
        throw new ServletException(pe.getMessage());
      }
      // The plot rectangle of the overview, converted the same way, is printed as integers.
      writer.println("var xPlotRect="+plotRect.x+";");
      writer.println("var yPlotRect="+plotRect.y+";");
      writer.println("var widthPlotRect="+plotRect.width+";");
      writer.println("var heightPlotRect="+plotRect.height+";");
                     
      writer.println("var is3D="+chart.is3D()+";");
      writer.println("var isCartesian="+(chart.getType() == IlvChart.CARTESIAN)+";");            
      IlvChartServletSupport.this.additionalOverviewTextCapabilities(chart, params, writer);
    }

    public void writeOctetCapabilities(JComponent component,
                                       DataOutputStream stream,
                                       IlvServletRequestParameters params)
      throws IOException, ServletException
    {
      IlvChart chart = (IlvChart)component;

      IlvDataWindow visWindow = getChart(params).getCoordinateSystem(0).getVisibleWindow();
      Rectangle visRect =  chart.getProjector().toRectangle(visWindow,
                                                            chart.getProjectorRect(),
                                                            chart.getCoordinateSystem(0));
      try {
        visRect =  toRefComp(visRect, params, chart);
      }
      catch (IlvParameterException pe) {
        throw new ServletException(pe.getMessage());
      }
      // Binary order: the visible rectangle as four ints (x, y, width, height), the plot rectangle
      // as four ints, then is3D and isCartesian as booleans, followed by whatever the hook writes.
      stream.writeInt(visRect.x);
      stream.writeInt(visRect.y);
      stream.writeInt(visRect.width);
      stream.writeInt(visRect.height);

      Rectangle plotRect = chart.getChartArea().getPlotRect();
      try {
        plotRect =  toRefComp(plotRect, params, chart);
      }
      catch (IlvParameterException pe) {
        throw new ServletException(pe.getMessage());
      }
      stream.writeInt(plotRect.x);
      stream.writeInt(plotRect.y);
      stream.writeInt(plotRect.width);
      stream.writeInt(plotRect.height);

      stream.writeBoolean(chart.is3D());
      stream.writeBoolean(chart.getType() == IlvChart.CARTESIAN);            
      IlvChartServletSupport.this.additionalOverviewBinaryCapabilities(chart, params, stream);
    }
  }

  /**
   * Capability writer for the main chart without the event thread. Preparation applies the
   * requested window, the prepareChart hook and the event-thread actions, in that order, before
   * any value is read.
   */
  class IlvMTChartCapWriter extends IlvJComponentCapWriter
  {
    public IlvMTChartCapWriter(IlvChart chart)
    {
      super(chart, new ChartCapWriter());
    }

    public void prepareComponent(IlvServletRequestParameters params)
      throws ServletException
    {
      IlvChartServletSupport.this.prepareWindowAndChart(params, (IlvChart)component);
      IlvChartServletSupport.this.executeAction(params, (IlvChart)component, IlvChartServerAction.EVENT_THREAD);
    }

    protected IlvChart getChart()
    {
      return (IlvChart)component;
    }
  }
  
  /**
   * Reports the x axis and first y axis ranges, the orientation, the plot rectangle, the chart
   * type and the data set names of the main chart.
   */
  class ChartCapWriter
    implements CapWriter
  {
    /**
     * Plot rectangle converted to the rendered component's coordinates; it is protected so a
     * subclass can report a different rectangle.
     */
    protected Rectangle computePlotRect(IlvChart chart, IlvServletRequestParameters params)
      throws ServletException
    {
      Rectangle plotRect = chart.getChartArea().getPlotRect();
      try {
        plotRect =  toRefComp(plotRect, params, chart);
        return plotRect;
      }
      catch (IlvParameterException pe) {
        throw new ServletException(pe.getMessage());
      }
    }

      
    public void writeHTMLCapabilities(JComponent component,
                                      PrintWriter writer,
                                      IlvServletRequestParameters params)
      throws IOException, ServletException
    {
      IlvChart chart = (IlvChart)component;

      // Visible and data ranges are reported for the x axis and the first y axis only; other y
      // axes are not included.
      IlvAxis xAxis = chart.getXAxis();
      writer.println("var xVisibleMin="+xAxis.getVisibleMin()+";");
      writer.println("var xVisibleMax="+xAxis.getVisibleMax()+";");
      writer.println("var xDataMin="+xAxis.getDataMin()+";");
      writer.println("var xDataMax="+xAxis.getDataMax()+";");

      IlvAxis yAxis = chart.getYAxis(0);
      writer.println("var yVisibleMin="+yAxis.getVisibleMin()+";");
      writer.println("var yVisibleMax="+yAxis.getVisibleMax()+";");
      writer.println("var yDataMin="+yAxis.getDataMin()+";");
      writer.println("var yDataMax="+yAxis.getDataMax()+";");

      // xHorizontal is true when the projector is not reversed.
      writer.println("var xHorizontal="+(!chart.isProjectorReversed())+";");

      Rectangle plotRect =  computePlotRect(chart, params);
      writer.println("var xPlotRect="+plotRect.x+";");
      writer.println("var yPlotRect="+plotRect.y+";");
      writer.println("var widthPlotRect="+plotRect.width+";");
      writer.println("var heightPlotRect="+plotRect.height+";");

                     
      writer.println("var is3D="+chart.is3D()+";");
      writer.println("var isCartesian="+(chart.getType() == IlvChart.CARTESIAN)+";");
      writer.println("var dataSets=new Array();");
      // A data set that the iterator returns more than once is listed once, with indices
      // consecutive from 0. Names are placed inside double quotes exactly as they are.
      Set names = new HashSet();
      int iter = 0;
      for (Iterator it = chart.getDataSetIterator(); it.hasNext(); ) {
        IlvDataSet dset = (IlvDataSet)it.next();
        if (names.add(dset)) {
          writer.println("dataSets["+ (iter++) + "]=\""+dset.getName()+"\";");
        }
      }

      // Flushed so the built-in variables are sent before the additionalTextCapabilities hook
      // writes its own.
      writer.flush();

      IlvChartServletSupport.this.additionalTextCapabilities(chart, params, writer);
    }

    public void writeOctetCapabilities(JComponent component,
                                       DataOutputStream stream,
                                       IlvServletRequestParameters params)
      throws IOException, ServletException
    {
      IlvChart chart = (IlvChart)component;

      // Binary order: eight doubles (x visible min and max, data min and max, then the same for
      // y), the orientation boolean, four plot rectangle ints, is3D, isCartesian, one modified
      // UTF-8 string per distinct data set, then the hook's data.
      IlvAxis xAxis = chart.getXAxis();
      stream.writeDouble(xAxis.getVisibleMin());
      stream.writeDouble(xAxis.getVisibleMax());
      stream.writeDouble(xAxis.getDataMin());
      stream.writeDouble(xAxis.getDataMax());

      IlvAxis yAxis = chart.getYAxis(0);
      stream.writeDouble(yAxis.getVisibleMin());
      stream.writeDouble(yAxis.getVisibleMax());
      stream.writeDouble(yAxis.getDataMin());
      stream.writeDouble(yAxis.getDataMax());

      stream.writeBoolean(!chart.isProjectorReversed());

      Rectangle plotRect =  computePlotRect(chart, params);
      stream.writeInt(plotRect.x);
      stream.writeInt(plotRect.y);
      stream.writeInt(plotRect.width);
      stream.writeInt(plotRect.height);

                     
      stream.writeBoolean(chart.is3D());
      stream.writeBoolean(chart.getType() == IlvChart.CARTESIAN);
      Set names = new HashSet();
      int iter = 0;
      for (java.util.Iterator it = chart.getDataSetIterator(); it.hasNext(); ) {
        IlvDataSet dset = (IlvDataSet)it.next();
        if (names.add(dset)) {
          stream.writeUTF(dset.getName());
        }
      }

      stream.flush();

      IlvChartServletSupport.this.additionalBinaryCapabilities(chart, params, stream);
    }
  }

  /**
   * Event-thread capability writer for the main chart, prepared in the same order as its
   * counterpart without the event thread.
   */
  class IlvAWTChartCapWriter extends IlvAWTComponentCapWriter
  {
    public IlvAWTChartCapWriter(IlvChart chart)
    {
      super(chart, new ChartCapWriter());
    }

    public void prepareComponent(IlvServletRequestParameters params)
      throws ServletException
    {
      IlvChartServletSupport.this.prepareWindowAndChart(params, (IlvChart)component);
      IlvChartServletSupport.this.executeAction(params, (IlvChart)component, IlvChartServerAction.EVENT_THREAD);
    }

    protected IlvChart getChart()
    {
      return (IlvChart)component;
    }
  }

  
  /**
   * Adds event-thread behaviour to a capability writer: the component tree is attached to a
   * window, and the component is laid out with validate before any value is read.
   */
  abstract class IlvAWTComponentCapWriter extends IlvJComponentCapWriter
  {
    public IlvAWTComponentCapWriter(JComponent component, CapWriter cwriter)
    {
      super(component, cwriter);
    }

    protected void writeHTMLCapabilities(PrintWriter writer, IlvServletRequestParameters cparams)
      throws IOException, ServletException
    {
      component.validate();
      super.writeHTMLCapabilities(writer, cparams);
    }


    protected void writeOctetCapabilities(DataOutputStream stream, IlvServletRequestParameters cparams)
      throws IOException, ServletException
    {
      component.validate();
      super.writeOctetCapabilities(stream, cparams);
    }
    

    /**
     * Attaches the root component to a new hidden print window when it has no parent, so layout
     * and sizes can be computed without a visible frame. The lock on the root prevents two
     * requests from both attaching it.
     */
    public final void validateComponent()
    {
      Component cp = getRoot();
      synchronized(cp) {
        if (cp.getParent() == null) {
          IlvJHiddenPrintWindowFactory.createHiddenPrintWindow().add(cp);
        }
      }
    }
  }

  /**
   * Binds a component to a CapWriter and forwards both output formats to it together with that
   * component.
   */
  abstract class IlvJComponentCapWriter extends IlvJComponentHandler
  {
    CapWriter capWriter;

    public IlvJComponentCapWriter(JComponent component, CapWriter cwriter)
    {
      super(component);
      capWriter = cwriter;
    }

    protected void writeHTMLCapabilities(PrintWriter writer, IlvServletRequestParameters cparams)
      throws IOException, ServletException
    {
      capWriter.writeHTMLCapabilities(component,
                                      writer,
                                      cparams);
    }

    protected void writeOctetCapabilities(DataOutputStream stream, IlvServletRequestParameters cparams)
      throws IOException, ServletException
    {
      capWriter.writeOctetCapabilities(component,
                                       stream,
                                       cparams);
    }
    
    protected abstract IlvChart getChart();
  }
    

  // Charts


  class IlvChartAreaIMapWriter extends IlvJComponentIMapWriter
  {
    /**
     * Image-map writer for the plot area alone. Preparation and actions target the chart that owns
     * the area.
     */
    public IlvChartAreaIMapWriter(IlvChart.Area chartArea)
    {
      super(chartArea);
    }

    public void prepareComponent(IlvServletRequestParameters params)
      throws ServletException
    {
      IlvChart chart = ((IlvChart.Area)component).getChart();
      prepareWindowAndChart(params, chart);
      executeAction(params, chart, IlvChartServerAction.EVENT_THREAD);
    }

    protected IlvChart getChart()
    {
      return ((IlvChart.Area)component).getChart();
    }

    /**
     * The root is the area's parent, so the owning chart is what gets attached to the hidden
     * window and whose parent's layout is suspended during writing.
     */
    protected Component getRoot()
    {
      return component.getParent();
    }

    protected void resizeComponent(int width, int height)
    {
      // After the area takes the requested size, the chart's preferred size is reset to null and
      // the chart is resized to whatever preferred size it reports then.
      super.resizeComponent(width, height);

      IlvChart chart = ((IlvChart.Area)component).getChart();
      chart.setPreferredSize(null);
      chart.setSize(chart.getPreferredSize());
    }
  }

  class IlvChartAreaIMapWriterMT extends IlvIMapWriterMT
  {
    public IlvChartAreaIMapWriterMT(IlvChart.Area chartArea)
    {
      // Area image-map writer used by writeImageMapMT. That path never calls resizeComponent,
      // since sizes come from the paint context.
      super(chartArea);
    }

    public void prepareComponent(IlvServletRequestParameters params)
      throws ServletException
    {
      IlvChart chart = ((IlvChart.Area)component).getChart();
      prepareWindowAndChart(params, chart);
      executeAction(params, chart, IlvChartServerAction.EVENT_THREAD);
    }

    protected IlvChart getChart()
    {
      return ((IlvChart.Area)component).getChart();
    }

    protected Component getRoot()
    {
      return component.getParent();
    }

    protected void resizeComponent(int width, int height)
    {
      super.resizeComponent(width, height);

      IlvChart chart = ((IlvChart.Area)component).getChart();
      chart.setPreferredSize(null);
      chart.setSize(chart.getPreferredSize());
    }
  }

  /**
   * Paints the plot area alone into a new image of the given size with the given background, after
   * the owning chart has been prepared.
   */
  final class IlvChartAreaMTPainter extends IlvMTPainter
  {

    public IlvChartAreaMTPainter(IlvChart.Area area)
    {
      super(area);
    }

    public void prepareComponent(IlvServletRequestParameters params)
      throws ServletException
    {
      IlvChart chart = ((IlvChart.Area)component).getChart();
      prepareWindowAndChart(params, chart);
      executeAction(params, chart, IlvChartServerAction.EVENT_THREAD);
    }

    public BufferedImage toImage(int width,
                                 int height,
                                 Color bgColor)
    {
      return ((IlvChart.Area)component).toImage(width, height, bgColor);
    }
    protected IlvChart getChart()
    {
      return ((IlvChart.Area)component).getChart();
    }
  }

  /**
   * Event-thread painter for the plot area. Its root is the owning chart, and resizing also resets
   * the chart's size as the area image-map writer does.
   */
  final class IlvChartAreaPainter extends IlvAWTPainter
  {
    public IlvChartAreaPainter(IlvChart.Area area)
    {
      super(area);
    }

    public void prepareComponent(IlvServletRequestParameters params)
      throws ServletException
    {
      IlvChart chart = ((IlvChart.Area)component).getChart();
      prepareWindowAndChart(params, chart);
      executeAction(params, chart, IlvChartServerAction.EVENT_THREAD);
    }

    protected Component getRoot()
    {
      return component.getParent();
    }

    protected void resizeComponent(int width, int height)
    {
      super.resizeComponent(width, height);

      IlvChart chart = ((IlvChart.Area)component).getChart();
      chart.setPreferredSize(null);
      chart.setSize(chart.getPreferredSize());
    }

    protected void toImage(BufferedImage image, boolean bg)
    {
      ((IlvChart.Area)component).toImage(image, bg);
    }
  }

  class IlvChartPainter extends IlvAWTPainter
  {
    /**
     * Event-thread painter for a whole chart, main or overview. dump sizes it and lays it out
     * before toImage paints into the given image.
     */
    public IlvChartPainter(IlvChart chart)
    {
      super(chart);
    }

    public void prepareComponent(IlvServletRequestParameters params)
      throws ServletException
    {
      prepareWindowAndChart(params, (IlvChart)component);
      executeAction(params, (IlvChart)component, IlvChartServerAction.EVENT_THREAD);
    }

    protected void toImage(BufferedImage image, boolean bg)
    {
      ((IlvChart)component).toImage(image, bg);
    }
  }

  class IlvChartMTPainter extends IlvMTPainter
  {
    /**
     * Painter for a whole chart, main or overview, used without the event thread. getChart names
     * the chart whose lock and session the caller uses.
     */
    public IlvChartMTPainter(IlvChart chart)
    {
      super(chart);
    }

    public void prepareComponent(IlvServletRequestParameters params)
      throws ServletException
    {
      prepareWindowAndChart(params, (IlvChart)component);
      executeAction(params, (IlvChart)component, IlvChartServerAction.EVENT_THREAD);
    }

    public BufferedImage toImage(int width,
                                 int height,
                                 Color bgColor)
    {
      return ((IlvChart)component).toImage(width, height, bgColor);
    }
    protected IlvChart getChart()
    {
      return (IlvChart)component;
    }
  }
  
  class IlvChartIMapWriter extends IlvJComponentIMapWriter
  {
    /**
     * Event-thread image-map writer for the main chart, prepared with window, hook and actions
     * before writing.
     */
    public IlvChartIMapWriter(IlvChart chart)
    {
      super(chart);
    }

    public void prepareComponent(IlvServletRequestParameters params)
      throws ServletException
    {
      prepareWindowAndChart(params, (IlvChart)component);
      executeAction(params, (IlvChart)component, IlvChartServerAction.EVENT_THREAD);
    }

    protected IlvChart getChart()
    {
      return (IlvChart)component;
    }
  }
  
  class IlvChartIMapWriterMT extends IlvIMapWriterMT
  {
    /**
     * Main-chart image-map writer used without the event thread, prepared the same way.
     */
    public IlvChartIMapWriterMT(IlvChart chart)
    {
      super(chart);
    }

    public void prepareComponent(IlvServletRequestParameters params)
      throws ServletException
    {
      prepareWindowAndChart(params, (IlvChart)component);
      executeAction(params, (IlvChart)component, IlvChartServerAction.EVENT_THREAD);
    }

    protected IlvChart getChart()
    {
      return (IlvChart)component;
    }
  }

  /**
   * Event-thread legend painter. It has no preparation step, so a legend image applies neither the
   * requested window nor event-thread actions.
   */
  static final class IlvLegendPainter extends IlvAWTPainter
  {
    public IlvLegendPainter(IlvLegend legend)
    {
      super(legend);
    }

    protected Component getRoot()
    {
      IlvChart chart = ((IlvLegend)component).getChart();
      // When the legend is embedded in the chart, the chart is the root that gets attached and
      // laid out; otherwise the legend stands alone.
      return component.getParent() == chart ? chart : component;
    }
    
    protected void resizeComponent(int width, int height)
    {
      super.resizeComponent(width, height);
      IlvChart chart = ((IlvLegend)component).getChart();
      // The chart is resized only when the legend is embedded and not floating.
      if (component.getParent() == chart && !((IlvLegend)component).isFloating()) {
        chart.setPreferredSize(null);
        chart.setSize(chart.getPreferredSize());
      }
    }

    protected void toImage(BufferedImage image, boolean bg)
    {
      ((IlvLegend)component).toImage(image, bg);
    }
  }

  final class IlvLegendIMapWriter extends IlvJComponentIMapWriter
  {
    /**
     * Event-thread image-map writer for the legend, with the same root and resizing rules as the
     * legend painter and no preparation step.
     */
    public IlvLegendIMapWriter(IlvLegend legend)
    {
      super(legend);
    }

    protected IlvChart getChart()
    {
      return ((IlvLegend)component).getChart();
    }
    
    protected Component getRoot()
    {
      IlvChart chart = ((IlvLegend)component).getChart();
      return component.getParent() == chart ? chart : component;
    }

    protected void resizeComponent(int width, int height)
    {
      super.resizeComponent(width, height);
      IlvChart chart = ((IlvLegend)component).getChart();
      if (component.getParent() == chart && !((IlvLegend)component).isFloating()) {
        chart.setPreferredSize(null);
        chart.setSize(chart.getPreferredSize());
      }
    }
  }
  
  final class IlvLegendIMapWriterMT extends IlvIMapWriterMT
  {
    /**
     * Legend image-map writer used without the event thread. It passes the requested size to the
     * legend through a client property.
     */
    public IlvLegendIMapWriterMT(IlvLegend legend)
    {
      super(legend);
    }

    protected IlvChart getChart()
    {
      return ((IlvLegend)component).getChart();
    }
    
    protected Component getRoot()
    {
      IlvChart chart = ((IlvLegend)component).getChart();
      return component.getParent() == chart ? chart : component;
    }
    
    public void prepareComponent(IlvServletRequestParameters params)
      throws ServletException
    {
      // The inherited preparation does nothing. The requested size is stored on the legend only
      // for the duration of the write and is cleared in writeIMapMT's finally, so it never
      // outlives one request; a missing width or height leaves the property unset.
      super.prepareComponent(params);
      try {
        int width = params.getInteger("width");
        int height = params.getInteger("height");
        component.putClientProperty("_Ilv_Legend_Bounds_NOAWT", new Dimension(width, height));
      } catch (IlvParameterException e) {
      }
    }

    public void writeIMapMT(PrintWriter writer, IlvServletRequestParameters params)
      throws ServletException
    {
      try {
        super.writeIMapMT(writer, params);
      }
      finally {
        component.putClientProperty("_Ilv_Legend_Bounds_NOAWT", null);
      }
    }
  }
  
  static final class IlvLegendMTPainter extends IlvMTPainter
  {
    /**
     * Legend painter without the event thread; it inherits the empty preparation step.
     */
    public IlvLegendMTPainter(IlvLegend legend)
    {
      super(legend);
    }

    public BufferedImage toImage(int width,
                                 int height,
                                 Color bgColor)
    {
      return ((IlvLegend)component).toImage(null, width, height, bgColor);
    }
    protected IlvChart getChart()
    {
      return ((IlvLegend)component).getChart();
    }
  }

  // base classes

  abstract static class IlvMTPainter extends IlvJComponentHandler
  {
    /**
     * Base of the painters used without the event thread. Each returns a newly painted image and
     * names the chart whose lock and paint session the caller holds.
     */
    public IlvMTPainter(JComponent component)
    {
      super(component);
    }

    public abstract BufferedImage toImage(int width,
                                          int height,
                                          Color bgColor);

    protected abstract IlvChart getChart();
  }


  abstract static class IlvAWTPainter extends IlvAWTJComponentHandler
  {
    /**
     * Base of the event-thread painters; dump sizes the component to the target image and paints
     * it.
     */
    public IlvAWTPainter(JComponent component)
    {
      super(component);
    }

    public void dump(BufferedImage image, boolean bg)
    {
      // validateComponent must have run first so the root has a parent. The parent's layout
      // manager is removed so validate keeps the explicit size instead of recomputing it, and it
      // is restored in finally. Example: a 400 by 300 image sets the component to 400 by 300
      // before painting.
      Container parent = getParent();
      LayoutManager oldLayout = parent.getLayout();
      try {
        parent.setLayout(null);
        resizeComponent(image.getWidth(), image.getHeight());
        parent.validate();
        toImage(image, bg);
      }
      finally {
        parent.setLayout(oldLayout);
      }
    }

    protected abstract void toImage(BufferedImage image, boolean bg);
  }


  abstract class IlvIMapWriterMT extends IlvJComponentIMapWriter
  {
    /**
     * Image-map writer used without the event thread. writeIMapMT emits the same markup as
     * writeIMap but does no resizing or layout, relying on the caller's paint session for sizes.
     */
    public IlvIMapWriterMT(JComponent component)
    {
      super(component);
    }

    public void writeIMapMT(PrintWriter pw, IlvServletRequestParameters params)
      throws ServletException
    {
      String mapname = null;
      // Width, height and image stay 0, 0 and null when they cannot be read. Because they share
      // one try, a failure on width also skips height and image.
      int width = 0, height = 0;
      String image = null;
      mapname = params.getString(IMAGEMAP_NAME, "imagemap");

      try {
        width = params.getInteger("width");
        height = params.getInteger("height");
        image = params.getString("image", null);
      }
      catch (IlvParameterException mpe) {
        // missing parameters keep their defaults
      }

      try {
        
        boolean isBodyStart = writeBodyStart(pw, params);
        pw.println("<map name=\""+escapeHtmlAttribute(mapname)+"\" id=\""+escapeHtmlAttribute(mapname)+"\">");
      
        IlvChartServletSupport.this.generateMapAreaTags(pw, params, getChart());

        // Without an image parameter, the img source is rebuilt from this request, exactly as in
        // writeIMap.
        if (image == null || image.length() == 0) {
          // no image URL given: build an image request from the current parameters
          HttpServletRequest request = params.getServletRequest();
          StringBuffer buf = new StringBuffer(request.getRequestURI());
          buf.append("?"+IlvChartServletSupport.REQUEST_PARAM+"="+IlvChartServletSupport.IMAGE_REQUEST);
          for (Enumeration e = request.getParameterNames(); e.hasMoreElements(); ) {
            String key = (String)e.nextElement();
            if (key.equals(IlvChartServletSupport.REQUEST_PARAM)) continue;
            if (!isNotBodyEvent(key)) continue;
            String[] values = request.getParameterValues(key);
            for (int j = 0; j < values.length; j++) {
              buf.append('&');
              buf.append(key);
              buf.append('=');
              buf.append(IlvChartServletSupport.encodeParameterValue(values[j]));
            }
          }
          buf.append("&fromImageMap=true");
          image =  buf.toString();
        }
        pw.println("</map>");

        // The img element refers to the map by name and carries the requested size. The whole URL
        // is attribute-escaped, so each & becomes &amp; in the markup.
        StringBuffer buf = new StringBuffer("<img usemap=\"#");
        buf.append(escapeHtmlAttribute(mapname));
        buf.append("\" width=\"");
        buf.append(width);
        buf.append("\" height=\"");
        buf.append(height);
        buf.append("\" src=\"");
        buf.append(escapeHtmlAttribute(image));
        buf.append("\" border=0>");
        pw.println(buf.toString());

        if (isBodyStart) {
          pw.println("</body>");
        }

      }
      catch (IOException ioex) {
        throw new ServletException(ioex.getMessage());
      }
    }
  }

  abstract class IlvJComponentIMapWriter extends IlvAWTJComponentHandler
  {
    /**
     * Event-thread image-map writer. It sizes the component to the requested width and height,
     * then writes an optional body start, a map element with the area tags, and an img element
     * pointing at the image.
     */
    public IlvJComponentIMapWriter(JComponent component)
    {
      super(component);
    }

    protected abstract IlvChart getChart();

    public void writeIMap(PrintWriter pw, IlvServletRequestParameters params)
      throws ServletException
    {
      String mapname = null;
      int width = 0, height = 0;
      String image = null;
      // Width and height default to 0 when missing, and a failure on width also skips height and
      // image, since they share one try.
      mapname = params.getString(IMAGEMAP_NAME, "imagemap");

      try {
        width = params.getInteger("width");
        height = params.getInteger("height");
        image = params.getString("image", null);
      }
      catch (IlvParameterException mpe) {
        // missing parameters keep their defaults
      }
      
      // The root's parent layout is suspended while the component takes the requested size, so
      // validate keeps that size; it is restored in finally even when writing throws.
      Container parent = getParent();
      LayoutManager oldLayout = parent.getLayout();
      boolean isBodyStart = false;
      try {
        parent.setLayout(null);
        resizeComponent(width, height);
        parent.validate();
        
        isBodyStart = writeBodyStart(pw, params);
        pw.println("<map name=\""+escapeHtmlAttribute(mapname)+"\" id=\""+escapeHtmlAttribute(mapname)+"\">");
      
        IlvChartServletSupport.this.generateMapAreaTags(pw, params, getChart());

        // Without an image parameter, the img source is rebuilt from this request: its URI, then
        // request=image, every parameter except request and the three body event handlers (with
        // spaces encoded), and fromImageMap=true so the image request skips preparation. Example:
        // URI /chart with comp=area and width=400 gives
        // /chart?request=image&comp=area&width=400&fromImageMap=true, with parameter order
        // following the request's enumeration.
        if (image == null || image.length() == 0) {
          // no image URL given: build an image request from the current parameters
          HttpServletRequest request = params.getServletRequest();
          StringBuffer buf = new StringBuffer(request.getRequestURI());
          buf.append("?"+IlvChartServletSupport.REQUEST_PARAM+"="+IlvChartServletSupport.IMAGE_REQUEST);
          for (Enumeration e = request.getParameterNames(); e.hasMoreElements(); ) {
            String key = (String)e.nextElement();
            if (key.equals(IlvChartServletSupport.REQUEST_PARAM)) continue;
            if (!isNotBodyEvent(key)) continue;
            String[] values = request.getParameterValues(key);
            for (int j = 0; j < values.length; j++) {
              buf.append('&');
              buf.append(key);
              buf.append('=');
              buf.append(IlvChartServletSupport.encodeParameterValue(values[j]));
            }
          }
          buf.append("&fromImageMap=true");
          image =  buf.toString();
        }
        pw.println("</map>");

        // The img element refers to the map by name and carries the requested size, with the whole
        // URL attribute-escaped.
        StringBuffer buf = new StringBuffer("<img usemap=\"#");
        buf.append(escapeHtmlAttribute(mapname));
        buf.append("\" width=\"");
        buf.append(width);
        buf.append("\" height=\"");
        buf.append(height);
        buf.append("\" src=\"");
        buf.append(escapeHtmlAttribute(image));
        buf.append("\" border=0>");
        pw.println(buf.toString());

      }
      catch (IOException ioex) {
        throw new ServletException(ioex.getMessage());
      }
      finally {
        parent.setLayout(oldLayout);
      }
      // The body is closed after the layout is restored, and only when writeBodyStart opened it.
      if (isBodyStart) {
        pw.println("</body>");
      }

    }

    /**
     * True for any parameter name other than onload, onclick and onmouseover. Those three belong
     * to the body element and are left out of the rebuilt image URL.
     */
    boolean isNotBodyEvent(String event)
    {
      return !event.equals("onload") && !event.equals("onclick") && !event.equals("onmouseover");
    }

    /**
     * Opens a body element only when at least one of onload, onclick or onmouseover is given,
     * adding each present handler escaped. It returns whether it wrote one, so the caller knows to
     * close it.
     */
    boolean writeBodyStart(PrintWriter pw, IlvServletRequestParameters params)
    {
      StringBuffer output = null;
      String onload = null;
      String onclick = null;
      String onmouseover = null;
      onload = params.getString("onload", null);
      onclick = params.getString("onclick", null);
      onmouseover = params.getString("onmouseover", null);
      if(onload == null && onmouseover == null && onclick == null)
        return false;
      
      output = new StringBuffer("<body");
      if(onload != null) {
        output.append(" onload=\"");
        output.append(escapeHtmlAttribute(onload)).append('"');
      }
      if(onclick != null) {
        output.append(" onclick=\"");
        output.append(escapeHtmlAttribute(onclick)).append('"');
      }
      if (onmouseover != null) {
        output.append(" onmouseover=\"");
        output.append(escapeHtmlAttribute(onmouseover)).append('"');
      }
      output.append(">");
      pw.println(output.toString());
      return true;
    }
  }

  /**
   * Base of the event-thread handlers. By default, resizing sets only the component's own size,
   * and validateComponent attaches the root to a hidden print window when it has no parent,
   * synchronized on the root.
   */
  abstract static class IlvAWTJComponentHandler extends IlvJComponentHandler
  {
    public IlvAWTJComponentHandler(JComponent component)
    {
      super(component);
    }

    protected void resizeComponent(int width, int height)
    {
      component.setSize(width, height);
    }

    public final void validateComponent()
    {
      Component cp = getRoot();
      synchronized(cp) {
        if (cp.getParent() == null) {
          IlvJHiddenPrintWindowFactory.createHiddenPrintWindow().add(cp);
        }
      }
    }
  }

  /**
   * Holds the component a handler works on. The root defaults to the component itself, and
   * subclasses return the chart instead when the component lives inside it. getParent is the
   * root's parent, the container whose layout the writers suspend.
   */
  abstract static class IlvJComponentHandler
  {
    protected JComponent component;

    public IlvJComponentHandler(JComponent component)
    {
      this.component = component;
    }

    /**
     * No-op by default. The legend handlers keep it, so they do no window or action preparation.
     */
    public void prepareComponent(IlvServletRequestParameters params)
      throws ServletException
    {
    }

    protected final Container getParent()
    {
      return getRoot().getParent();
    }

    protected Component getRoot()
    {
      return component;
    }

  }

  /**
   * Axis listener that copies the main chart's data-range changes onto the overview's visible
   * ranges. Its constructor registers it on the x axis and the first y axis of the main chart.
   */
  private static class OverviewUpdater implements AxisListener
  {
    private IlvChart overviewChart;
    private IlvChart mainChart;
    
    public OverviewUpdater(IlvChart overviewChart, IlvChart mainChart)
    {
      this.overviewChart = overviewChart;
      this.mainChart = mainChart;
      mainChart.getXAxis().addAxisListener(this);
      mainChart.getYAxis(0).addAxisListener(this);
    }
    
    public void axisRangeChanged(AxisRangeEvent e)
    {
      // Events that are not changed events, and any visible-range event, are ignored, so zooming
      // the main chart leaves the overview alone. Example: the main x data range becoming [0, 200]
      // sets the overview x visible range to [0, 200].
      if (!e.isChangedEvent() || e.isVisibleRangeEvent()) {
        return;
      }
      // The x axis maps to the overview's x axis; any other axis maps to the overview's first y
      // axis, and only the first y axis is listened to.
      IlvAxis axis = e.getAxis().isXAxis() ? overviewChart.getXAxis() : overviewChart.getYAxis(0);
      axis.setVisibleRange(e.getNewMin(), e.getNewMax());
    }

    /**
     * Other axis changes are not forwarded to the overview.
     */
    public void axisChanged(AxisChangeEvent e)
    {

    }
    
  }
}
