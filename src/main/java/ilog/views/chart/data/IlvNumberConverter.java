package ilog.views.chart.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Converts cells holding numbers. Values written back are instances of the
 * number class given at creation.
 */
public class IlvNumberConverter implements IlvDataConverter, Serializable {

    private final Class numberClass;

    /** Creates a converter writing back values of the given Number class. */
    public IlvNumberConverter(Class numberClass) {
        this.numberClass = numberClass;
    }

    /**
     * Returns the value of a number; a date gives its time in milliseconds
     * and a string is parsed. Anything else gives <code>Double.NaN</code>.
     */
    public double toDouble(Object value) {
        return toDoubleValue(value);
    }

    static double toDoubleValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
        return Double.NaN;
    }

    /** Returns the value as an instance of the number class (rounded to integers). */
    public Object toObject(double value) {
        if (numberClass == Integer.class) {
            return new Integer((int) Math.round(value));
        } else if (numberClass == Long.class) {
            return new Long(Math.round(value));
        } else if (numberClass == Short.class) {
            return new Short((short) Math.round(value));
        } else if (numberClass == Float.class) {
            return new Float((float) value);
        }
        return new Double(value);
    }
}
