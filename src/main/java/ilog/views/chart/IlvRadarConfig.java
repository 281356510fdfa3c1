package ilog.views.chart;

class IlvRadarConfig extends IlvPolarConfig {

    public int getType() {
        return IlvChart.RADAR;
    }

    protected IlvScale createScale(int i) {
        IlvScale scale = super.createScale(i);
        if (i == -1) {
            scale.setStepUnit(new Double(1), new Double(0));
        }
        return scale;
    }

    // The last category gets a slot of its own instead of meeting the first one.
    void configureAxis(IlvDataInterval interval, IlvAxis axis) {
        if (axis.isXAxis() && !interval.isEmpty()) {
            interval.max += 1;
        }
    }
}
