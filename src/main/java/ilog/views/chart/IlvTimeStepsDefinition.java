/*
 * Picks a calendar unit and a multiple of it that keep the step count within targetCount, then
 * walks a Calendar from the unit boundary at or before the range start, so steps fall on calendar
 * boundaries rather than at fixed millisecond spacing. getUnit and multiple decide the step, times
 * makes both major and minor steps, roundOut widens intervals to unit boundaries, and labels use
 * the unit's date pattern. MULTIPLES runs parallel to IlvTimeUnit.UNITS, one row per unit in the
 * same order.
 */
package ilog.views.chart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Steps a scale whose values are dates (milliseconds since the epoch) at boundaries of a time unit. */
public class IlvTimeStepsDefinition extends IlvStepsDefinition {

    private static final int[][] MULTIPLES = { { 1, 2, 5, 10, 15, 30 }, { 1, 2, 5, 10, 15, 30 }, { 1, 2, 3, 6, 12 },
                                               { 1, 2, 3 }, { 1, 2 }, { 1, 2 }, { 1, 2 }, { 1, 2, 5 }, { 1, 2, 5 },
                                               { 1, 2, 5, 10 } };

    private static int[] multiples(IlvTimeUnit u) {
        for (int i = 0; i < IlvTimeUnit.UNITS.length; i++) {
            if (IlvTimeUnit.UNITS[i] == u) {
                return MULTIPLES[i];
            }
        }
        return MULTIPLES[0];
    }

    /** Returns the unit used for the range: the smallest unit that gives no more steps than fit. */
    public IlvTimeUnit getUnit(IlvDataInterval range) {
        int target = targetCount();
        for (int i = 0; i < IlvTimeUnit.UNITS.length; i++) {
            int[] m = MULTIPLES[i];
            // A unit fits when the range, counted in that unit, needs at most target steps at its
            // largest multiple; with a target of 6, a 3-hour range is 10800 seconds, more than
            // 6*30, but 180 minutes fits, so MINUTE is chosen.
            if (range.getLength() / IlvTimeUnit.UNITS[i].getMillis() <= target * m[m.length - 1]) {
                return IlvTimeUnit.UNITS[i];
            }
        }
        return IlvTimeUnit.CENTURY;
    }

    private int multiple(IlvDataInterval range, IlvTimeUnit u) {
        int target = targetCount();
        int[] m = multiples(u);
        for (int i = 0; i < m.length; i++) {
            // The smallest listed multiple giving at most target steps is chosen; for 180 minutes
            // with a target of 6 that is 30, because 15 still gives 12 steps.
            if (range.getLength() / (u.getMillis() * m[i]) <= target) {
                return m[i];
            }
        }
        return (int) Math.ceil(range.getLength() / (u.getMillis() * target));
    }

    public double getStep(IlvDataInterval range) {
        IlvTimeUnit u = getUnit(range);
        return u.getMillis() * multiple(range, u);
    }

    private double[] times(IlvDataInterval range, boolean sub) {
        List l = new ArrayList();
        IlvTimeUnit u = range.isEmpty() || range.getLength() == 0 ? null : getUnit(range);
        int m = u == null ? 0 : sub ? 1 : multiple(range, u);
        // Minor steps are one unit apart, so none are made when the major steps are already one
        // unit apart.
        if (u != null && !(sub && multiple(range, u) == 1)) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis((long) Math.floor(range.min));
            u.previousUnitTime(cal);
            // Year-based units with a multiple above one also align to the span in years; for
            // DECADE with multiple 2 the span is 20, so year 135 goes to 130 by decade rounding
            // and then to 120.
            if (m > 1 && u.getFormatString().equals("yyyy")) {
                int span = m * (u == IlvTimeUnit.YEAR ? 1 : u == IlvTimeUnit.DECADE ? 10 : 100);
                int y = cal.get(Calendar.YEAR);
                cal.set(Calendar.YEAR, y - ((y % span) + span) % span);
            }
            for (int n = 0; n < 2000 && cal.getTimeInMillis() <= range.max; n++) {
                if (cal.getTimeInMillis() >= range.min) {
                    l.add(new Double(cal.getTimeInMillis()));
                }
                u.incrementTime(cal, m);
            }
        }
        return toArray(l);
    }

    public double[] computeSteps(IlvDataInterval range) {
        return times(range, false);
    }

    public double[] computeSubSteps(IlvDataInterval range) {
        Double sub = scale == null ? null : scale.getSubStepUnit();
        return sub != null && sub.doubleValue() <= 0 ? new double[0] : times(range, true);
    }

    // Rounds the interval out to boundaries of the unit.
    void roundOut(IlvDataInterval itv) {
        // The max is the start of the unit holding itv.max, moved on one unit when that start lies
        // below itv.max, so a max already on a boundary stays where it is.
        IlvTimeUnit u = getUnit(itv);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis((long) Math.floor(itv.min));
        double min = u.previousUnitTime(cal).getTimeInMillis();
        cal.setTimeInMillis((long) Math.ceil(itv.max));
        double max = u.previousUnitTime(cal).getTimeInMillis();
        if (max < itv.max) {
            max = u.incrementTime(cal, 1).getTimeInMillis();
        }
        itv.set(min, max);
    }

    public String computeLabel(double value) {
        IlvDataInterval range = scale == null ? new IlvDataInterval(0, 1) : scale.getAxis().getVisibleRange();
        // The pattern comes from the unit of the whole visible range, not from the value, so every
        // label on a scale shares one format.
        return new SimpleDateFormat(getUnit(range).getFormatString()).format(new Date((long) value));
    }
}
