package ilog.views.chart.data;

/**
 * Converts the values of table cells into data values and back.
 * @see IlvSwingTableDataSource#getDataConverter
 */
public interface IlvDataConverter {

    /**
     * Returns the data value of a cell value, <code>Double.NaN</code> when
     * the cell holds none.
     */
    double toDouble(Object value);

    /** Returns the cell value to store for a data value. */
    Object toObject(double value);
}
