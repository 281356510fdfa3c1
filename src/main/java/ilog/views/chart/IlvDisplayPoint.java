package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSetPoint;
import ilog.views.chart.renderer.IlvSingleChartRenderer;

/**
 * This class represents a point having both an internal data reference
 * (
 * {@link ilog.views.chart.data.IlvDataSetPoint IlvDataSetPoint }
 * , i.e. a dataset and an index) and display coordinates.
 * <p>
 * Such points are calculated by the renderer at display time and are used to
 * draw shapes around the points and check if the mouse hits the display
 * points.
 */
public class IlvDisplayPoint extends IlvDataSetPoint {

    /**
     * Display coordinates are cached here; the data coordinates live in the data set.
     */
    double                xCoord;
    double                yCoord;
    IlvChartRenderer renderer;

    /**
     * Constructs an empty <code>IlvDisplayPoint</code>.
     */
    public IlvDisplayPoint() {
    }

    /**
     * The index and coordinates stay 0 until set() is called.
     */
    public IlvDisplayPoint(IlvChartRenderer renderer, IlvDataSet dataset) {
        this(renderer, dataset, 0, 0., 0.);
    }

    public IlvDisplayPoint(IlvChartRenderer renderer,
                           IlvDataSet dataset,
                           int index,
                           double xCoord,
                           double yCoord) {
        super(dataset, index);
        this.renderer = renderer;
        this.xCoord = xCoord;
        this.yCoord = yCoord;
    }

    /**
     * Repoints this object at another index of the same data set and renderer. There is no
     * editability check.
     */
    public void set(int index, double x, double y) {
        this.index = index;
        xCoord = x;
        yCoord = y;
    }

    /**
     * Returns the renderer that created this display point.
     * @return The renderer that created this display point.
     */
    public final IlvChartRenderer getRenderer() {
        return renderer;
    }

    /**
     * Returns the abscissa of the point in display coordinates.
     * @return the abscissa of the point in display coordinates
     */
    public final double getXCoord() {
        return xCoord;
    }

    /**
     * Returns the ordinate of the point in display coordinates.
     * @return the ordinate of the point in display coordinates
     */
    public final double getYCoord() {
        return yCoord;
    }

    /**
     * Sets the display coordinates of the point and updates the coordinates of
     * the underlying data point to reflect the changes. Nothing occurs if the
     * point is not editable.
     * 
     * @param x
     *            x coordinate (in display units)
     * @param y
     *            y coordinate (in display units)
     */
    public void setCoords(int x, int y) {
        // A non-editable point changes neither the data nor the cached coordinates.
        if (!this.isEditable()) {
            return;
        }
        // The renderer writes the data first. If that call throws, the cached coordinates keep
        // their old values.
        renderer.setDisplayPoint(dataSet, index, x, y);
        xCoord = x;
        yCoord = y;
    }

    /**
     * Sets the data coordinates of the underlying data point through the
     * renderer.
     * 
     * @param x
     *            x coordinate (in data units).
     * @param y
     *            y coordinate (in data units).
     */
    public void setData(double x, double y) {
        // The cached display coordinates are not updated here. They keep the old position until
        // recomputed.
        renderer.setDataPoint(dataSet, index, x, y);
    }

    /**
     * Returns whether this {@link IlvDisplayPoint} is
     * editable or not. The display point is editable only if 
     * {@link #getDataSet()} and the {@link IlvSingleChartRenderer}
     * to which the dataset belongs (if any) are both editable.
     * @return Whether this point is editable.
     */
    public boolean isEditable() {
        // For a single renderer, the data set's property keyed by that renderer may hold the data
        // set it renders. Both must then be editable. Without that property, only the data set's
        // own flag counts.
        if (getRenderer() instanceof IlvSingleChartRenderer) {
            IlvDataSet renderedDataSet = (IlvDataSet) getDataSet()
                    .getProperty(getRenderer());
            if (renderedDataSet != null) {
                return
                    renderedDataSet.isEditable()
                    && getDataSet().isEditable();
            }
        }
        return getDataSet().isEditable();
    }

    /**
     * Equality also requires the same renderer instance and exactly equal coordinates. Because of
     * ==, NaN coordinates never match, while 0.0 and -0.0 do.
     */
    public boolean equals(Object obj) {
        if (super.equals(obj) && (obj instanceof IlvDisplayPoint)) {
            IlvDisplayPoint displayPoint = (IlvDisplayPoint) obj;
            return displayPoint.renderer == renderer
                && displayPoint.xCoord == xCoord
                && displayPoint.yCoord == yCoord;
        }
        return false;
    }
}
