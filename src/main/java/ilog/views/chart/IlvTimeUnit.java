package ilog.views.chart;

import java.io.Serializable;
import java.util.Calendar;

/** A unit of time used to step a time scale. */
public final class IlvTimeUnit implements Serializable {

    /** The units, from a second to a century (weeks start on the first day of the week, quarters in January). */
    public static final IlvTimeUnit SECOND = new IlvTimeUnit("SECOND", Calendar.SECOND, 1, 1000L, "HH:mm:ss");
    public static final IlvTimeUnit MINUTE = new IlvTimeUnit("MINUTE", Calendar.MINUTE, 1, 60000L, "HH:mm");
    public static final IlvTimeUnit HOUR = new IlvTimeUnit("HOUR", Calendar.HOUR_OF_DAY, 1, 3600000L, "MMM d HH:mm");
    public static final IlvTimeUnit DAY = new IlvTimeUnit("DAY", Calendar.DAY_OF_MONTH, 1, 86400000L, "MMM d");
    public static final IlvTimeUnit WEEK = new IlvTimeUnit("WEEK", Calendar.DAY_OF_MONTH, 7, 7 * 86400000L, "MMM d");
    public static final IlvTimeUnit MONTH = new IlvTimeUnit("MONTH", Calendar.MONTH, 1, 2629746000L, "MMM yyyy");
    public static final IlvTimeUnit QUARTER = new IlvTimeUnit("QUARTER", Calendar.MONTH, 3, 3 * 2629746000L, "MMM yyyy");
    public static final IlvTimeUnit YEAR = new IlvTimeUnit("YEAR", Calendar.YEAR, 1, 31556952000L, "yyyy");
    public static final IlvTimeUnit DECADE = new IlvTimeUnit("DECADE", Calendar.YEAR, 10, 10 * 31556952000L, "yyyy");
    public static final IlvTimeUnit CENTURY = new IlvTimeUnit("CENTURY", Calendar.YEAR, 100, 100 * 31556952000L, "yyyy");

    static final IlvTimeUnit[] UNITS = { SECOND, MINUTE, HOUR, DAY, WEEK, MONTH, QUARTER, YEAR, DECADE, CENTURY };

    private final String name;
    private final int field;
    private final int amount;
    private final long millis;
    private final String format;

    private IlvTimeUnit(String name, int field, int amount, long millis, String format) {
        this.name = name;
        this.field = field;
        this.amount = amount;
        this.millis = millis;
        this.format = format;
    }

    /** Returns the (average) length of this unit in milliseconds. */
    public double getMillis() {
        return millis;
    }

    /** Returns the date format pattern of labels in this unit. */
    public String getFormatString() {
        return format;
    }

    /** Moves the calendar back to the start of the unit that holds it. */
    public Calendar previousUnitTime(Calendar cal) {
        int[] finer = { Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE,
                        Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.MONTH };
        for (int i = 0; i < finer.length && finer[i] != field; i++) {
            cal.set(finer[i], finer[i] == Calendar.DAY_OF_MONTH ? 1 : 0);
        }
        if (this == WEEK) {
            while (cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek()) {
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }
        } else if (amount > 1) {
            int v = cal.get(field);
            cal.set(field, v - (v % amount));
        }
        return cal;
    }

    /** Adds a number of units to the calendar. */
    public Calendar incrementTime(Calendar cal, int count) {
        cal.add(field, amount * count);
        return cal;
    }

    public String toString() {
        return name;
    }

    private Object readResolve() {
        for (int i = 0; i < UNITS.length; i++) {
            if (UNITS[i].name.equals(name)) {
                return UNITS[i];
            }
        }
        return this;
    }
}
