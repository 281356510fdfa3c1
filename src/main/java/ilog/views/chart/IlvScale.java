package ilog.views.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The scale of an axis: its line, ticks at the steps, labels, title and annotations. */
public class IlvScale implements Serializable {

    /** Crossing value placing the scale at the minimum of the other axis. */
    public static final double MIN_VALUE = -Double.MAX_VALUE;
    /** Crossing value placing the scale at the maximum of the other axis. */
    public static final double MAX_VALUE = Double.MAX_VALUE;

    IlvAxis axis;
    IlvChart chart;
    int axisIndex;
    private IlvScaleConfiguration configuration = new IlvRectangularScaleConfiguration();
    private IlvStepsDefinition steps = new IlvStepsDefinition();
    private Double stepUnit, subStepUnit;
    private String title;
    private double titleRotation;
    private boolean titleRotationSet;
    private boolean visible = true;
    private static final Font labelFont = new Font("Dialog", Font.PLAIN, 11);
    private static final Font titleFont = new Font("Dialog", Font.BOLD, 12);
    private static final Color foreground = Color.darkGray;
    private double crossingValue = Double.NaN;
    private final List annotations = new ArrayList();
    double axisLength = 300;

    /** Creates a scale. */
    public IlvScale() {
        configuration.scale = this;
        steps.scale = this;
    }

    /** Returns the axis. */
    public IlvAxis getAxis() {
        return axis;
    }

    /** Returns the configuration. */
    public IlvScaleConfiguration getConfiguration() {
        return configuration;
    }

    /** Sets the configuration. */
    public void setConfiguration(IlvScaleConfiguration c) {
        configuration = c;
        c.scale = this;
        changed();
    }

    /** Returns the steps definition. */
    public IlvStepsDefinition getStepsDefinition() {
        return steps;
    }

    void setTimeSteps(boolean time) {
        if (time != (steps instanceof IlvTimeStepsDefinition)) {
            steps = time ? new IlvTimeStepsDefinition() : new IlvStepsDefinition();
            steps.scale = this;
        }
    }

    /** Sets the step units. */
    public void setStepUnit(Double step, Double subStep) {
        stepUnit = step;
        subStepUnit = subStep;
        changed();
    }

    /** Returns the major step unit (null: automatic). */
    public Double getStepUnit() {
        return stepUnit;
    }

    /** Returns the minor step unit (null: automatic, 0: none). */
    public Double getSubStepUnit() {
        return subStepUnit;
    }

    /** Returns the label of a value. */
    public String computeLabel(double v) {
        return steps.computeLabel(v);
    }

    /** Returns the title. */
    public String getTitle() {
        return title;
    }

    /** Sets the title. */
    public void setTitle(String title) {
        this.title = title;
        changed();
    }

    /** Returns the title rotation in degrees. */
    public double getTitleRotation() {
        if (!titleRotationSet && chart != null && chart.isAutoScaleTitleRotation()) {
            return configuration.getAutoTitleRotation();
        }
        return titleRotation;
    }

    /** Sets the title rotation in degrees. */
    public void setTitleRotation(double r) {
        titleRotation = r;
        titleRotationSet = true;
        changed();
    }

    /** Returns whether the scale is shown. */
    public boolean isVisible() {
        return visible;
    }

    /** Shows or hides the scale. */
    public void setVisible(boolean v) {
        visible = v;
        changed();
    }

    /** Returns the label font. */
    public Font getLabelFont() {
        return chart == null ? labelFont : chart.scaleFont(labelFont);
    }

    /** Returns the title font. */
    public Font getTitleFont() {
        return chart == null ? titleFont : chart.scaleFont(titleFont);
    }

    /** Returns the color of the line, ticks and labels. */
    public Color getForeground() {
        return foreground;
    }

    /** Returns the value on the other axis where this scale is drawn (MIN_VALUE, MAX_VALUE or a value). */
    public double getCrossingValue() {
        if (Double.isNaN(crossingValue)) {
            return (axis != null && axis.isYAxis() && axisIndex > 0) ? MAX_VALUE : MIN_VALUE;
        }
        return crossingValue;
    }

    /** Sets the crossing value. */
    public void setCrossingValue(double v) {
        crossingValue = v;
        if (chart != null) {
            chart.updateDataRange();
        }
        changed();
    }

    /** Adds an annotation. */
    public void addAnnotation(IlvScaleAnnotation a) {
        if (a.scale != null) {
            a.scale.removeAnnotation(a);
        }
        annotations.add(a);
        a.scale = this;
        changed();
    }

    /** Removes an annotation. */
    public void removeAnnotation(IlvScaleAnnotation a) {
        if (annotations.remove(a)) {
            a.scale = null;
            changed();
        }
    }

    /** Returns the annotations. */
    public IlvScaleAnnotation[] getAnnotations() {
        return (IlvScaleAnnotation[]) annotations.toArray(new IlvScaleAnnotation[annotations.size()]);
    }

    /** Returns the length in pixels of the axis at the last layout. */
    public double getAxisLength() {
        return axisLength;
    }

    /** Returns the coordinate system the scale is drawn in. */
    public IlvCoordinateSystem getCoordinateSystem() {
        return chart.getCoordinateSystem(axis.isXAxis() ? 0 : axisIndex);
    }

    /** Draws the scale and its annotations. */
    public void draw(Graphics2D g) {
        if (!visible || chart == null) {
            return;
        }
        configuration.draw(g);
        for (int i = 0; i < annotations.size(); i++) {
            ((IlvScaleAnnotation) annotations.get(i)).draw(g);
        }
    }

    void changed() {
        if (chart != null) {
            chart.chartChanged(true);
        }
    }
}
