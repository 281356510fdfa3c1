package ilog.views.chart;

import java.io.Serializable;

/** The pair of axes (the x axis and one y axis) that data is projected through. */
public class IlvCoordinateSystem implements Serializable {

    private final IlvAxis xAxis;
    private final IlvAxis yAxis;
    private IlvScale xScale;

    /** Creates a coordinate system. */
    public IlvCoordinateSystem(IlvAxis xAxis, IlvAxis yAxis) {
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    /** Returns the x axis. */
    public IlvAxis getXAxis() {
        return xAxis;
    }

    /** Returns the y axis. */
    public IlvAxis getYAxis() {
        return yAxis;
    }

    /** Returns the visible window of both axes. */
    public IlvDataWindow getVisibleWindow() {
        return new IlvDataWindow(xAxis.getVisibleRange(), yAxis.getVisibleRange());
    }

    void setXScale(IlvScale scale) {
        xScale = scale;
    }

    /**
     * Returns the value on the y axis where the x scale crosses it: the crossing value set on the x scale, or
     * 0 when the x scale sits at an end of the y axis.
     */
    public double getXCrossingValue() {
        double v = xScale == null ? IlvScale.MIN_VALUE : xScale.getCrossingValue();
        return (v == IlvScale.MIN_VALUE || v == IlvScale.MAX_VALUE) ? 0 : v;
    }

}
