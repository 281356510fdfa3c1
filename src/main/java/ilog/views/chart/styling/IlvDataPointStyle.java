package ilog.views.chart.styling;

import ilog.views.chart.data.IlvDataSet;

import java.awt.Color;

/**
 * The style of a data point, or of all the points of a data set: the colour
 * they are drawn with and an annotation shown beside them. Renderers read it
 * through the data set style of the chart.
 */
public class IlvDataPointStyle {

    /**
     * The styled data set.
     */
    protected IlvDataSet _dataSet;

    private Color color;

    private String annotation;

    /**
     * Creates a style for points of the specified data set.
     * @param ds the data set
     */
    public IlvDataPointStyle(IlvDataSet ds) {
        _dataSet = ds;
    }

    /**
     * Returns the styled data set.
     * @return the data set
     */
    public IlvDataSet getDataSet() {
        return _dataSet;
    }

    /**
     * Returns the colour of the points, <code>null</code> (the default) for
     * the renderer's colour.
     * @return the colour
     */
    public Color getColor() {
        return color;
    }

    /**
     * Sets the colour of the points.
     * @param color the colour, or <code>null</code>
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Returns the text shown beside the points, or <code>null</code> (the
     * default) for none.
     * @return the annotation
     */
    public String getAnnotation() {
        return annotation;
    }

    /**
     * Sets the text shown beside the points.
     * @param annotation the annotation, or <code>null</code>
     */
    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }
}
