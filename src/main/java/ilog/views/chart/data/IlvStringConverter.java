package ilog.views.chart.data;

import java.io.Serializable;

/** Converts cells holding numbers written as strings. */
public class IlvStringConverter implements IlvDataConverter, Serializable {

    /** Creates a string converter. */
    public IlvStringConverter() {
    }

    /**
     * Parses the string; a string that is not a number gives
     * <code>Double.NaN</code>.
     */
    public double toDouble(Object value) {
        return IlvNumberConverter.toDoubleValue(value);
    }

    /** Returns the value as a string. */
    public Object toObject(double value) {
        return String.valueOf(value);
    }
}
