package ilog.views.chart;

import ilog.views.chart.data.IlvDataSource;

import java.io.Serializable;

/**
 * This default policy computes data range from all the renderers attached to
 * the chart for a given axis.
 * <p>
 * It can be overloaded to implement some behaviors different from the default
 * one.
 * <p>
 * When the computed range is valid, it is passed to the steps definition of
 * the axis scale for validation.
 */
public class IlvDefaultDataRangePolicy
        implements IlvDataRangePolicy, Serializable {

    /**
     * Default constructor.
     */
    public IlvDefaultDataRangePolicy() {
    }

    /**
     * Returns the range of the given axis when all the chart renderers are
     * taken into account.
     * 
     * @param chart
     *            the chart.
     * @param axis
     *            the axis for which the data is requested.
     * @param dataInterval
     *            if not null, an object to reused in order to store the
     *            dataRange. The same range may be return as the result.
     * @return the range of the input axis.
     */
    public IlvDataInterval computeDataRange(IlvChart chart,
                                            IlvAxis axis,
                                            IlvDataInterval dataInterval) {
        // Reuses the caller's interval when one is given. It is emptied first so an earlier range
        // does not leak into the new union.
        if (dataInterval == null) {
            dataInterval = new IlvDataInterval();
        } else {
            dataInterval.empty();
        }
        int rendererCount = chart.getRendererCount();
        IlvDataInterval interval = null;
        for (int i = 0; i < rendererCount; ++i) {
            IlvChartRenderer renderer = chart.getRenderer(i);
            // Hidden renderers contribute nothing to the range.
            if (!renderer.isViewable()) {
                continue;
            }

            // For an X axis every viewable renderer contributes its X range. For a Y axis only
            // renderers whose coordinate system uses this exact axis object contribute.
            if (axis.isXAxis()) {
                dataInterval.add(renderer.getXRange(interval));
            } else if (renderer.getCoordinateSystem().getYAxis() == axis) {
                dataInterval.add(renderer.getYRange(interval));
            }
        }

        // The chart may change the computed range here, before any fixed bounds are applied.
        chart.updateDataRange(axis, dataInterval);

        // A fixed data min or max overrides the computed value, even when no renderer contributed
        // anything.
        if(!axis.isAutoDataMin()) {
            dataInterval.setMin(axis.getDataMin());
        }
        
        if(!axis.isAutoDataMax()) {
            dataInterval.setMax(axis.getDataMax());
        }

        // By default only Y axes are adjusted.
        if (shouldAdjust(chart, axis)) {
            adjustRange(chart, axis, dataInterval);
        }

        return dataInterval;
    }

    /**
     * Returns true if the range should be adjusted
     */
    protected boolean shouldAdjust(IlvChart chart, IlvAxis axis) {
        return axis.isYAxis();
    }

    /**
     * This method is called to adjust the range, used to force a zero point,
     * a padding for the range, etc...
     */
    protected void adjustRange(IlvChart chart,
                               IlvAxis axis,
                               IlvDataInterval dataInterval) {
        if (dataInterval.getLength() == 0. && axis.isYAxis()) {
            // the range has no length: widen it, but only if some data exists

            IlvDataSource source = chart.getDataSource();
            if (source == null) {
                return;
            }
            int size = source.getDataSetCount();
            boolean foundData = false;
            // Scans data sets from the last one down and stops at the first that holds a point.
            while (--size >= 0) {
                if (source.getDataSet(size).getDataCount() > 0) {
                    foundData = true;
                    break;
                }
            }
            if (!foundData) {
                return;
            }
            // The crossing value is added first. For example, Y data that is all 5 with a crossing
            // at 0 gives [0, 5].
            dataInterval.add(chart.getAxisScaling(axis).getXCrossingValue());

            // This is reached when the crossing equals the data value, for example data 5 and
            // crossing 5.
            if (dataInterval.getLength() == 0.) {
                // still no length: include zero
                dataInterval.add(0.);
            }

            // This is reached only when data and crossing are both 0.
            if (dataInterval.getLength() == 0.) {
                // still no length: fall back to a unit expansion
                dataInterval.expand(1.);
            }
        }

        // Keeping min and max inside ±Double.MAX_VALUE/2 keeps max - min finite.
        if (!isValidRange(dataInterval)) {
            return;
        }
        IlvScale scale = chart.getScale(axis);
        if (scale == null) {
            return;
        }
        // The steps definition receives the interval itself and may change it in place.
        scale.getStepsDefinition().validateDataInterval(null, dataInterval);
    }

    private static boolean isValidRange(IlvDataInterval dataInterval) {
        return (!dataInterval.isEmpty())
               && (dataInterval.getMin() != Double.NEGATIVE_INFINITY)
               && (dataInterval.getMax() != Double.POSITIVE_INFINITY)
               && (dataInterval.getMax() < Double.MAX_VALUE / 2)
               && (dataInterval.getMin() > -Double.MAX_VALUE / 2);
    }
}
