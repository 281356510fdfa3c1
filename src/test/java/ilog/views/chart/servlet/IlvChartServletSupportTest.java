/*
 * Drives the chart servlet support through handleRequest, using dynamic-proxy requests and
 * responses, and inspects what it writes. Support plugs in a fixed chart, an optional overview
 * chart and an empty image map definition. request turns a query string into parameter lookups,
 * and Response captures the content type, the writer text and the output-stream bytes. Most tests
 * run twice, once on the AWT path and once with the event-thread update turned off. The @After
 * method resets that static switch so that later tests start on the AWT path again.
 */
package ilog.views.chart.servlet;

import static org.junit.Assert.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.data.IlvSwingTableDataSource;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.*;
import java.net.URLDecoder;
import java.util.*;

import javax.imageio.ImageIO;
import javax.servlet.*;
import javax.servlet.http.*;
import javax.swing.BorderFactory;
import javax.swing.table.DefaultTableModel;

import org.junit.After;
import org.junit.Test;

public class IlvChartServletSupportTest
{
  static class Support extends IlvChartServletSupport
  {
    /**
     * Each Support owns a fresh chart; overview stays null unless a test assigns one.
     */
    IlvChart chart = newChart(), overview;
    /**
     * The request parameters are ignored, so every request to one Support draws the same chart
     * instance and sees its earlier changes.
     */
    protected IlvChart getChart(IlvServletRequestParameters p) { return chart; }
    protected IlvChart getOverviewChart(IlvServletRequestParameters p) { return overview; }
    protected IlvIMapDefinition getIMapDefinition(IlvServletRequestParameters p, IlvChart c)
    {
      return new IlvIMapDefinition();
    }
  }

  static class Action implements IlvChartServerAction
  {
    int thread;
    List<String> runs = new ArrayList<String>();
    Action(int thread) { this.thread = thread; }
    public int getExecutionThread() { return thread; }
    public void actionPerformed(IlvChartServerActionEvent e)
    {
      runs.add(e.getActionName() + Arrays.asList(e.getActionArgs())
               + (java.awt.EventQueue.isDispatchThread() ? "@event" : ""));
    }
  }

  // a view chart recording whether the support scrolls or zooms it
  static class ViewChart extends IlvChart
  {
    /**
     * The last of scroll or zoom that was called, or null until one of them is.
     */
    String op;
    /**
     * The call is recorded before delegating, so the chart still moves as usual.
     */
    public void scroll(double dx, double dy, int y) { op = "scroll"; super.scroll(dx, dy, y); }
    public void zoom(IlvDataWindow w, int y) { op = "zoom"; super.zoom(w, y); }
  }

  static IlvChart newChart()
  {
    // A ViewChart is built so that the scroll-or-zoom test can cast s.chart and read op.
    IlvChart chart = new ViewChart();
    // Three rows and the two series A and B give six data points, which the image-map test counts
    // as six circle areas.
    chart.setDataSource(new IlvSwingTableDataSource(new DefaultTableModel(new Object[][] {
        {1.0, 3.0}, {2.0, 5.0}, {4.0, 4.0}}, new Object[] {"A", "B"})));
    chart.setLegendVisible(true);
    return chart;
  }

  /**
   * Each pair must contain '='; otherwise indexOf gives -1 and substring throws. A repeated key
   * keeps its last value. Only the value is URL-decoded, and the LinkedHashMap keeps the query
   * order for getParameterNames.
   */
  static HttpServletRequest request(String query) throws Exception
  {
    final Map<String, String[]> map = new LinkedHashMap<String, String[]>();
    for (String kv : query.split("&")) {
      int i = kv.indexOf('=');
      map.put(kv.substring(0, i), new String[] {URLDecoder.decode(kv.substring(i + 1), "UTF-8")});
    }
    return (HttpServletRequest)proxy(HttpServletRequest.class, new InvocationHandler() {
        public Object invoke(Object p, Method m, Object[] a)
        {
          String n = m.getName();
          // The first argument of any call is taken as a parameter name; calls without arguments
          // see v as null.
          String[] v = a == null ? null : map.get(a[0]);
          // Only four methods answer. Every other request method returns null, which the proxy
          // cannot return from a method with a primitive result.
          return n.equals("getParameter") ? (v == null ? null : v[0])
            : n.equals("getParameterValues") ? v
            : n.equals("getParameterNames") ? Collections.enumeration(map.keySet())
            : n.equals("getRequestURI") ? "/chart" : null;
        }
      });
  }

  static Object proxy(Class c, InvocationHandler h)
  {
    return Proxy.newProxyInstance(c.getClassLoader(), new Class[] {c}, h);
  }

  /**
   * Only setContentType, getWriter and getOutputStream have an effect; every other response call
   * returns null.
   */
  static class Response implements InvocationHandler
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    StringWriter text = new StringWriter();
    String type;
    HttpServletResponse proxy = (HttpServletResponse)proxy(HttpServletResponse.class, this);
    public Object invoke(Object p, Method m, Object[] a)
    {
      if (m.getName().equals("setContentType"))
        type = (String)a[0];
      // Each call wraps the same StringWriter, so text written through several writers accumulates
      // in one place.
      if (m.getName().equals("getWriter"))
        return new PrintWriter(text);
      if (!m.getName().equals("getOutputStream"))
        return null;
      // Each call returns a new stream, but every stream writes into the shared bytes buffer.
      return new ServletOutputStream() {
          public void write(int b) { bytes.write(b); }
          public boolean isReady() { return true; }
          public void setWriteListener(WriteListener l) { }
        };
    }
  }

  /**
   * The test fails unless handleRequest reports the request as handled; the captured response is
   * returned for inspection.
   */
  static Response handle(IlvChartServletSupport s, String query) throws Exception
  {
    Response r = new Response();
    assertTrue(s.handleRequest(request(query), r.proxy));
    return r;
  }

  @After
  public void awtPath()
  {
    IlvChart.setNoEventThreadUpdate(false);
  }

  // image, image map and capabilities, on the AWT path and without the event thread
  @Test
  public void servesChart() throws Exception
  {
    // When mt is 0 the AWT path is used; when mt is 1 the event-thread update is turned off.
    for (int mt = 0; mt < 2; mt++) {
      IlvChart.setNoEventThreadUpdate(mt == 1);
      Support s = new Support();
      Response r = handle(s, "request=image&format=PNG&width=160&height=100&bgcolor=0x00ff00");
      assertEquals("image/png", r.type);
      BufferedImage img = ImageIO.read(new ByteArrayInputStream(r.bytes.toByteArray()));
      assertEquals(160, img.getWidth());
      assertEquals(100, img.getHeight());
      // The alpha is masked off, so pixel (1,1) must carry exactly the requested bgcolor 0x00ff00.
      assertEquals(0x00ff00, img.getRGB(1, 1) & 0xffffff);
      r = handle(s, "request=image&width=60&height=40&comp=legend");
      // With no format given, the image comes back as JPEG.
      assertEquals("image/jpeg", r.type);
      assertEquals(60, ImageIO.read(new ByteArrayInputStream(r.bytes.toByteArray())).getWidth());

      String map = handle(s, "request=imagemap&width=160&height=100").text.toString();
      // Splitting on the tag yields one more piece than there are matches, so 6 means one circle
      // for each of the 3 rows times 2 series.
      assertEquals(6, map.split("<area shape=\"circle\"").length - 1);
      assertTrue(map, map.contains("<area shape=\"rect\""));
      // The image URL's & is written as &amp; inside the attribute.
      assertTrue(map, map.contains("<img usemap=\"#imagemap\" width=\"160\" height=\"100\" src=\"/chart?request=image&amp;width=160"));
      map = handle(s, "request=imagemap&width=160&height=100&xMin=0&xMax=1").text.toString();
      // The x window 0 to 1 leaves 4 circles, that is, two points in each of the two series.
      assertEquals(4, map.split("<area shape=\"circle\"").length - 1);

      r = handle(s, "request=capabilities&format=octet-stream&imageWidth=160&imageHeight=100&xMin=0&xMax=1");
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(r.bytes.toByteArray()));
      // The binary capabilities begin with xMin and xMax as doubles, here 0 and 1.
      assertEquals(0, in.readDouble(), 0);
      assertEquals(1, in.readDouble(), 0);
      // This skips 67 bytes (6*8+1+4*4+2) of fields that are not checked here, to reach the series
      // names written by writeUTF.
      in.skip(6 * 8 + 1 + 4 * 4 + 2);
      assertEquals("A", in.readUTF());
      assertEquals("B", in.readUTF());
      String html = handle(s, "request=capabilities&format=html&imageWidth=160&imageHeight=100").text.toString();
      assertTrue(html, html.contains("var isCartesian=true;") && html.contains("dataSets[1]=\"B\";"));
    }
  }

  // on the AWT path the legend is laid out at the requested size, in its image and in its image map
  @Test
  public void laysLegendOutAtTheRequestedSize() throws Exception
  {
    Support s = new Support();
    s.chart.setLegendPosition(java.awt.BorderLayout.NORTH);
    int[][] sizes = {{60, 70}, {200, 90}};
    for (int[] size : sizes) {
      String query = "width=" + size[0] + "&height=" + size[1] + "&comp=legend";
      BufferedImage img = ImageIO.read(new ByteArrayInputStream(
        handle(s, "request=image&format=PNG&" + query).bytes.toByteArray()));
      // No bgcolor is given, so the corner 3 pixels in from the bottom right must stay white at
      // both sizes.
      assertEquals(0xffffff, img.getRGB(size[0] - 3, size[1] - 3) & 0xffffff);
      String[] areas = handle(s, "request=imagemap&" + query).text.toString().split("coords=\"");
      // Splitting on coords=" gives one piece before the first area and one per area, so 3 means
      // exactly two legend areas.
      assertEquals(3, areas.length);
      for (int i = 1; i < areas.length; i++) {
        // The coordinates x0,y0,x1,y1 are taken from the text up to the closing quote.
        String[] c = areas[i].substring(0, areas[i].indexOf('"')).split(",");
        int x0 = Integer.parseInt(c[0]), y0 = Integer.parseInt(c[1]);
        int x1 = Integer.parseInt(c[2]), y1 = Integer.parseInt(c[3]);
        // Each area must end inside the image of the requested size.
        assertTrue(areas[i], x1 < size[0] && y1 < size[1]);
        boolean drawn = false;
        // At least one non-white pixel inside each area shows that the legend item was drawn where
        // the map places it.
        for (int x = x0; x < x1; x++)
          for (int y = y0; y < y1; y++)
            drawn |= (img.getRGB(x, y) & 0xffffff) != 0xffffff;
        assertTrue(areas[i], drawn);
      }
    }
  }

  @Test
  public void parsesParameters() throws Exception
  {
    IlvServletRequestParameters p = new IlvServletRequestParameters(
      request("s=a&n=12&d=x&b=TRUE&bad=yes&act=zoom(2,3)&empty=,()"));
    // With an allowed list and a default, an allowed value is returned as is, and an absent
    // parameter yields the default.
    assertEquals("a", p.getString("s", new String[] {"a", "b"}, "b"));
    assertEquals("b", p.getString("none", new String[] {"a", "b"}, "b"));
    assertEquals(12, p.getInteger("n"));
    assertTrue(p.getBoolean("b"));
    // The value "yes" is not rejected when a default of true is passed.
    assertTrue(p.getBoolean("bad", true));
    // The characters ',()' act as separators, so zoom(2,3) splits into its name and two arguments.
    assertEquals(Arrays.asList("zoom", "2", "3"), Arrays.asList(p.getStringArray("act", ",()")));
    // Each index makes one call that must throw IlvParameterException: an absent parameter with no
    // default, a malformed boolean with no default, a value made only of separators, and a value
    // outside the allowed list.
    String[] missing = {"none", "bad", "empty", "s"};
    for (int i = 0; i < missing.length; i++) {
      try {
        if (i == 0) p.getString("none");
        if (i == 1) p.getBoolean("bad");
        if (i == 2) p.getStringArray("empty", ",()");
        if (i == 3) p.getString("s", new String[] {"b"}, null);
        fail(missing[i]);
      } catch (IlvParameterException e) { }
    }
    try {
      // A non-numeric double fails with NumberFormatException, not IlvParameterException.
      p.getDouble("d");
      fail();
    } catch (NumberFormatException e) { }
  }

  // the error names the bad parameter, and no paint session is left open
  @Test
  public void answersBadInputWithError() throws Exception
  {
    for (int mt = 0; mt < 2; mt++) {
      IlvChart.setNoEventThreadUpdate(mt == 1);
      // Each pair holds a bad query and the text that must appear in quotes in the error message.
      String[][] bad = {{"request=image&format=GIF&width=9&height=9", "GIF"},
                        {"request=image&width=9&height=9&bgcolor=red", "red"},
                        {"request=image&height=9", "width"},
                        {"request=image&width=9&height=9&comp=axis", "axis"},
                        {"request=image&width=9&height=9&yMax=z", "z"},
                        {"request=imagemap&height=9", "width"},
                        {"request=imagemap&width=9&height=9&yMax=z", "z"},
                        {"request=capabilities&format=xml", "xml"},
                        {"request=capabilities&format=html&imageWidth=9&imageHeight=9&yMax=z", "z"}};
      for (int i = 0; i < bad.length; i++) {
        // A fresh Support is used for each query, so a session left open by one query cannot hide
        // the same fault in the next.
        Support s = new Support();
        try {
          Response r = handle(s, bad[i][0]);
          fail(bad[i][0] + " " + r.bytes.size());
        } catch (ServletException e) {
          assertTrue(bad[i][0] + ": " + e.getMessage(), e.getMessage().contains("\"" + bad[i][1] + "\""));
        }
        assertFalse(bad[i][0], s.chart.isPaintingImage());
      }
    }
  }

  // event handlers stay inside their quoted attributes of the body tag
  @Test
  public void quotesBodyEventHandlers() throws Exception
  {
    for (int mt = 0; mt < 2; mt++) {
      IlvChart.setNoEventThreadUpdate(mt == 1);
      Support s = new Support();
      // The decoded onload value holds a quote, > and <, which must come back as entities that
      // stay inside the attribute.
      String map = handle(s, "request=imagemap&width=90&height=60&onload=f(%22a%22)%3E%3Cb%3E&onclick=g()")
        .text.toString();
      assertTrue(map, map.startsWith("<body onload=\"f(&quot;a&quot;)&gt;&lt;b&gt;\" onclick=\"g()\">"));
      String html = handle(s, "request=capabilities&format=html&imageWidth=90&imageHeight=60&onload=x%3E%3Cb%3E")
        .text.toString();
      // The capabilities page writes onLoad into an empty body tag, with the same escaping.
      assertTrue(html, html.contains("<body onLoad=\"x&gt;&lt;b&gt;\"></body>"));
    }
  }

  @Test
  public void runsActionsOnTheirThread() throws Exception
  {
    for (int mt = 0; mt < 2; mt++) {
      IlvChart.setNoEventThreadUpdate(mt == 1);
      Support s = new Support();
      Action paint = new Action(IlvChartServerAction.EVENT_THREAD);
      Action servlet = new Action(IlvChartServerAction.SERVLET_THREAD);
      // Both actions are registered under one name, so a single request runs both of them.
      s.addServerAction("act", paint);
      s.addServerAction("act", servlet);
      // The action value act(1,b) is split into the name act and the arguments 1 and b.
      handle(s, "request=imagemap&width=90&height=60&action=act(1,b)");
      // The event-thread action runs on the dispatch thread only on the AWT path; the
      // servlet-thread action never does.
      String at = mt == 0 ? "@event" : "";
      assertEquals("[act[1, b]" + at + "]", paint.runs.toString());
      assertEquals("[act[1, b]]", servlet.runs.toString());
      // After removal only paint remains. The request with other(1) matches no registered name and
      // adds no run.
      s.removeServerAction("act", servlet);
      handle(s, "request=image&width=90&height=60&action=act");
      handle(s, "request=image&width=90&height=60&action=other(1)");
      assertEquals("[act[1, b]" + at + ", act[]" + at + "]", paint.runs.toString());
      assertEquals(1, servlet.runs.size());
    }
  }

  @Test
  public void scrollsOrZoomsToTheRequestedWindow() throws Exception
  {
    Support s = new Support();
    ViewChart c = (ViewChart)s.chart;
    // The first window differs in size from the initial view, so the chart zooms. The second
    // window keeps the widths 2 and 4 and only shifts, so it scrolls.
    handle(s, "request=image&width=90&height=60&xMin=0&xMax=2&yMin=2&yMax=6");
    assertEquals("zoom", c.op);
    handle(s, "request=image&width=90&height=60&xMin=1&xMax=3&yMin=3&yMax=7");
    assertEquals("scroll", c.op);
    assertEquals(new IlvDataWindow(1, 3, 3, 7), c.getCoordinateSystem(0).getVisibleWindow());
    c.op = null;
    // Without window parameters, neither scroll nor zoom is called.
    handle(s, "request=image&width=90&height=60");
    assertNull(c.op);
    try {
      handle(s, "request=image&width=90&height=60&yMax=z");
      fail();
    } catch (ServletException e) { }
  }

  // the visible rectangle of the overview is in chart coordinates in both formats
  @Test
  public void writesOverviewCapabilities() throws Exception
  {
    Support s = new Support();
    s.overview = newChart();
    // The empty border takes 9 pixels at the top and 11 at the left, so in chart coordinates the
    // visible rectangle's left must be at least 11.
    s.overview.setBorder(BorderFactory.createEmptyBorder(9, 11, 0, 0));
    // The capabilities are requested after an overview image has been drawn at 200x100.
    handle(s, "request=image&width=200&height=100&comp=overview");
    String html = handle(s, "request=capabilities&format=html&comp=overview").text.toString();
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(
      handle(s, "request=capabilities&format=octet-stream&comp=overview").bytes.toByteArray()));
    // The binary form starts with the left and top as ints, and the HTML form must print the same
    // two numbers as doubles.
    int x = in.readInt();
    assertTrue(html, x >= 11 && html.contains("var visLeft=" + (double)x));
    assertTrue(html, html.contains("var visTop=" + (double)in.readInt()));
  }

  @Test
  public void convertsAreaAndChartCoordinates() throws Exception
  {
    IlvChart chart = newChart();
    // The border takes 7 pixels at the top and 5 at the left, so the chart area's origin is at
    // least (5,7) and r shifted onto it is at least (6,9).
    chart.setBorder(BorderFactory.createEmptyBorder(7, 5, 0, 0));
    chart.setSize(200, 100);
    chart.doLayout();
    IlvServletRequestParameters chartParams = new IlvServletRequestParameters(request("comp=chart"));
    IlvServletRequestParameters areaParams = new IlvServletRequestParameters(request("comp=area"));
    Rectangle r = new Rectangle(1, 2, 3, 4);
    // With comp=chart, the rectangle is moved by the chart area's origin; with comp=area, it comes
    // back unchanged.
    Rectangle onChart = IlvChartServletSupport.toRefComp(r, chartParams, chart);
    assertEquals(new Rectangle(chart.getChartArea().getX() + 1, chart.getChartArea().getY() + 2, 3, 4), onChart);
    assertTrue(onChart.x >= 6 && onChart.y >= 9);
    // toChartArea undoes toRefComp for the same reference component.
    assertEquals(r, IlvChartServletSupport.toChartArea(onChart, chartParams, chart));
    assertEquals(r, IlvChartServletSupport.toRefComp(r, areaParams, chart));
    assertEquals(onChart.getLocation(), IlvChartServletSupport.toRefComp(r.getLocation(), chartParams, chart));

    // Inside a paint session at 400x300, the conversions follow the session's draw rectangle
    // rather than the component's layout.
    IlvChart.IlvChartPaintContext pc = new IlvChart.IlvChartPaintContext(400, 300, chart);
    // The session starts and ends while the chart's lock is held.
    synchronized (chart.getLock()) {
      chart.startSession(pc);
      Rectangle d = pc.getDrawRect();
      assertEquals(new Rectangle(d.x + 1, d.y + 2, 3, 4), IlvChartServletSupport.toRefComp(r, chartParams, chart));
      assertEquals(r.getLocation(), IlvChartServletSupport.toChartArea(
        new java.awt.Point(d.x + 1, d.y + 2), chartParams, chart));
      chart.endSession(pc);
    }
  }
}
