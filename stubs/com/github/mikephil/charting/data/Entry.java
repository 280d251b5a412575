// Stand-in for the charting library (MPAndroidChart), written for this project; not the real library.
package com.github.mikephil.charting.data;

/**
 * One (x, y) value of a data set, kept as floats. The getters widen to double because the app
 * passes entry.x / entry.y straight to functions that take a Double (CustomMarker.refreshContent).
 */
public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * In MPAndroidChart getX and getY return float, not double.
     */
    public double getX() { return x; }
    public double getY() { return y; }
}
