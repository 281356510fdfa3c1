package ilog.views.chart.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Converts cells holding dates to their time in milliseconds since the
 * epoch, and back.
 */
public class IlvDateConverter implements IlvDataConverter, Serializable {

    /** Creates a date converter. */
    public IlvDateConverter() {
    }

    /**
     * Returns the time of a date in milliseconds; other values are converted
     * like numbers.
     */
    public double toDouble(Object value) {
        return IlvNumberConverter.toDoubleValue(value);
    }

    /** Returns the date at the given time in milliseconds. */
    public Object toObject(double value) {
        return new Date(Math.round(value));
    }
}
