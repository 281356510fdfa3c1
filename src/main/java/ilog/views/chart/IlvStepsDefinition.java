package ilog.views.chart;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/** Computes the major and minor steps of a numeric scale and their labels. */
public class IlvStepsDefinition implements Serializable {

    IlvScale scale;
    static final int SPACING = 50;

    /** Returns the major step for the range: the scale's fixed step unit, or an automatic one. */
    public double getStep(IlvDataInterval range) {
        if (scale != null && scale.getStepUnit() != null && scale.getStepUnit().doubleValue() > 0) {
            return scale.getStepUnit().doubleValue();
        }
        return niceStep(range.getLength() / targetCount());
    }

    transient boolean validating;

    int targetCount() {
        if (validating) {
            return 5;
        }
        double len = (scale == null) ? 300 : scale.getAxisLength();
        return (int) Math.max(2, Math.min(20, len / SPACING));
    }

    /** Returns the smallest of 1, 2, 5 times a power of ten that is at least the given value. */
    public static double niceStep(double raw) {
        if (!(raw > 0) || Double.isInfinite(raw)) {
            return 1;
        }
        double p = Math.pow(10, Math.floor(Math.log10(raw)));
        double[] m = { 1, 2, 5, 10 };
        for (int i = 0; i < m.length; i++) {
            if (m[i] * p >= raw * (1 - 1e-9)) {
                return m[i] * p;
            }
        }
        return 10 * p;
    }

    /** Rounds the interval out, in place, to whole steps. */
    public void validateDataInterval(IlvScale scale, IlvDataInterval itv) {
        if (itv.isEmpty() || itv.getLength() == 0) {
            return;
        }
        validating = true;
        try {
            roundOut(itv);
        } finally {
            validating = false;
        }
    }

    void roundOut(IlvDataInterval itv) {
        double step = getStep(itv);
        itv.set(Math.floor(itv.min / step + 1e-9) * step, Math.ceil(itv.max / step - 1e-9) * step);
    }

    /** Returns the major step values inside the range. */
    public double[] computeSteps(IlvDataInterval range) {
        return steps(range, getStep(range));
    }

    /** Returns the minor step values inside the range (none when the sub-step unit is 0). */
    public double[] computeSubSteps(IlvDataInterval range) {
        Double sub = scale == null ? null : scale.getSubStepUnit();
        if (sub != null && sub.doubleValue() <= 0) {
            return new double[0];
        }
        double s = sub != null ? sub.doubleValue() : getStep(range) / 5;
        if (range.getLength() / s > 500) {
            return new double[0];
        }
        return steps(range, s);
    }

    static double[] steps(IlvDataInterval range, double step) {
        if (range.isEmpty() || !(step > 0) || range.getLength() / step > 1000) {
            return new double[0];
        }
        List l = new ArrayList();
        for (double k = Math.ceil(range.min / step - 1e-9); k * step <= range.max + step * 1e-9; k++) {
            double v = k * step;
            l.add(new Double(Math.abs(v) < step * 1e-9 ? 0 : v));
        }
        return toArray(l);
    }

    static double[] toArray(List l) {
        double[] r = new double[l.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = ((Double) l.get(i)).doubleValue();
        }
        return r;
    }

    /** Returns the label of a step value. */
    public String computeLabel(double value) {
        IlvDataInterval range = scale == null ? new IlvDataInterval(0, 1) : scale.getAxis().getVisibleRange();
        double step = getStep(range);
        int digits = (int) Math.max(0, Math.min(10, -Math.floor(Math.log10(step) + 1e-9)));
        NumberFormat f = new DecimalFormat();
        f.setMinimumFractionDigits(digits);
        f.setMaximumFractionDigits(digits);
        return f.format(value);
    }
}
