package ilog.views.chart.servlet;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLegend;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the <code>&lt;area&gt;</code> tags of the image map of a chart: a circle
 * around each shown data point and a rectangle over each legend item.
 */
public class IlvImageMapBuilder
{
  /** The radius in pixels of the area around a data point. */
  public static final int POINT_RADIUS = 4;

  /** The chart whose image map is built. */
  protected IlvChart chart;

  /**
   * Creates an image map builder.
   * @param chart the chart whose image map is built.
   */
  public IlvImageMapBuilder(IlvChart chart)
  {
    this.chart = chart;
  }

  /**
   * Returns the tags of the data points shown by the visible renderers of the chart,
   * leaving out the points outside the plot rectangle.
   * @param def what the areas link to and say.
   */
  public String[] getRendererTags(IlvIMapDefinition def)
  {
    Point origin = new Point();
    if (def.isChartOrigin())
      origin = chart.isPaintingImage()
        ? chart.getPaintContext().getDrawRect().getLocation()
        : chart.getChartArea().getLocation();
    Rectangle plot = chart.getChartArea().getPlotRect();
    List tags = new ArrayList();
    for (int r = 0; r < chart.getRendererCount(); r++) {
      IlvChartRenderer renderer = chart.getRenderer(r);
      if (!renderer.isVisible())
        continue;
      for (int d = 0; d < renderer.getDataSetCount(); d++) {
        List points = renderer.getDisplayPoints(renderer.getDataSet(d));
        if (points == null)
          continue;
        for (Iterator it = points.iterator(); it.hasNext(); ) {
          IlvDisplayPoint dp = (IlvDisplayPoint)it.next();
          int x = (int)Math.round(dp.getXCoord());
          int y = (int)Math.round(dp.getYCoord());
          if (x < plot.x || x > plot.x + plot.width || y < plot.y || y > plot.y + plot.height)
            continue;
          String coords = (origin.x + x) + "," + (origin.y + y) + "," + POINT_RADIUS;
          tags.add(areaTag("circle", coords, def.getPointHref(dp), def.getPointAlt(dp)));
        }
      }
    }
    return (String[])tags.toArray(new String[tags.size()]);
  }

  /**
   * Returns the tags of the legend items of the chart.
   * @param def what the areas link to and say.
   */
  public String[] getLegendItemTags(IlvIMapDefinition def)
  {
    IlvLegend legend = chart.getLegend();
    if (legend == null)
      return new String[0];
    Point origin = new Point();
    if (def.isChartOrigin()) {
      Rectangle bounds = chart.isPaintingImage()
        ? (Rectangle)chart.getPaintContext().getBounds().get(legend)
        : null;
      origin = bounds != null ? bounds.getLocation() : legend.getLocation();
    }
    String[] tags = new String[legend.getItemCount()];
    for (int i = 0; i < tags.length; i++) {
      Rectangle b = legend.getItemBounds(i);
      String coords = (origin.x + b.x) + "," + (origin.y + b.y) + ","
        + (origin.x + b.x + b.width) + "," + (origin.y + b.y + b.height);
      tags[i] = areaTag("rect", coords, def.getLegendHref(legend, i), def.getLegendAlt(legend, i));
    }
    return tags;
  }

  /**
   * Returns an area tag.
   * @param shape the shape of the area.
   * @param coords the coordinates of the shape.
   * @param href the link, or <code>null</code>.
   * @param alt the text, or <code>null</code>.
   */
  protected String areaTag(String shape, String coords, String href, String alt)
  {
    StringBuffer buf = new StringBuffer("<area shape=\"").append(shape)
      .append("\" coords=\"").append(coords).append('"');
    if (href == null)
      buf.append(" nohref");
    else
      buf.append(" href=\"").append(escape(href)).append('"');
    if (alt != null) {
      buf.append(" alt=\"").append(escape(alt)).append('"');
      buf.append(" title=\"").append(escape(alt)).append('"');
    }
    return buf.append('>').toString();
  }

  private static String escape(String s)
  {
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '&': buf.append("&amp;"); break;
      case '"': buf.append("&quot;"); break;
      case '<': buf.append("&lt;"); break;
      case '>': buf.append("&gt;"); break;
      default: buf.append(c);
      }
    }
    return buf.toString();
  }
}
