package ilog.views.chart.servlet;

import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.data.IlvDataSet;

/**
 * Defines what the <code>&lt;area&gt;</code> tags of a chart image map link to and
 * say. The default areas link nowhere and name the data point or legend item;
 * subclasses override {@link #getPointHref} and {@link #getLegendHref} to give links.
 */
public class IlvIMapDefinition
{
  private boolean chartOrigin = true;

  /**
   * Sets whether the coordinates of the areas are relative to the whole chart
   * component (<code>true</code>) or to the painted component itself (the chart area
   * or the legend).
   * @param chartOrigin <code>true</code> for chart component coordinates.
   */
  public void setChartOrigin(boolean chartOrigin)
  {
    this.chartOrigin = chartOrigin;
  }

  /**
   * Returns whether the coordinates of the areas are relative to the chart component.
   */
  public boolean isChartOrigin()
  {
    return chartOrigin;
  }

  /**
   * Returns the URL the area of a data point links to, or <code>null</code> for no link.
   * @param point the display point.
   */
  public String getPointHref(IlvDisplayPoint point)
  {
    return null;
  }

  /**
   * Returns the text of the area of a data point: the data set name followed by the
   * data label (or the x value) and the y value.
   * @param point the display point.
   */
  public String getPointAlt(IlvDisplayPoint point)
  {
    IlvDataSet ds = point.getDataSet();
    int i = point.getIndex();
    String label = ds.getDataLabel(i);
    if (label == null)
      label = String.valueOf(ds.getXData(i));
    return ds.getName() + ": " + label + ", " + ds.getYData(i);
  }

  /**
   * Returns the URL the area of a legend item links to, or <code>null</code> for no link.
   * @param legend the legend.
   * @param item the index of the legend item.
   */
  public String getLegendHref(IlvLegend legend, int item)
  {
    return null;
  }

  /**
   * Returns the text of the area of a legend item: the text of the item.
   * @param legend the legend.
   * @param item the index of the legend item.
   */
  public String getLegendAlt(IlvLegend legend, int item)
  {
    return legend.getItemText(item);
  }
}
