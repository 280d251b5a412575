// Stand-in for the charting library (MPAndroidChart), written for this project; not the real library.
package com.github.mikephil.charting.components;

/** A vertical axis (left or right of the plot). */
public class YAxis extends AxisBase {
    private boolean startAtZero = false;

    /** When set, the value range is widened so that it includes zero. */
    public boolean isStartAtZeroEnabled() { return startAtZero; }
    public void setStartAtZero(boolean enabled) { this.startAtZero = enabled; }
}
