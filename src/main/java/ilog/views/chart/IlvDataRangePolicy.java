package ilog.views.chart;

/**
 * Computes the data range of a chart axis.
 * @see IlvDefaultDataRangePolicy
 */
public interface IlvDataRangePolicy {

    /**
     * Computes the data range of the given axis of the given chart.
     * @param dataInterval An interval to store the result in, or
     * <code>null</code>.
     * @return The computed data range.
     */
    IlvDataInterval computeDataRange(IlvChart chart, IlvAxis axis,
                                     IlvDataInterval dataInterval);
}
