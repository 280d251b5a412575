// Stand-in for the charting library (MPAndroidChart), written for this project; not the real library.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A part of a chart that can be switched off and has a text colour. */
public abstract class ComponentBase {
    private boolean enabled = true;
    /**
     * Starts at Color.DKGRAY here; MPAndroidChart components start at Color.BLACK.
     */
    private int textColor = Color.DKGRAY;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int color) { this.textColor = color; }
}
