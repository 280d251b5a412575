// Stand-in for the charting library (MPAndroidChart), written for this project; not the real library.
package com.github.mikephil.charting.components;

/** An axis: draws its labels (a few evenly spaced values) unless told not to. */
public abstract class AxisBase extends ComponentBase {
    private boolean drawLabels = true;

    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setDrawLabels(boolean enabled) { this.drawLabels = enabled; }
}
