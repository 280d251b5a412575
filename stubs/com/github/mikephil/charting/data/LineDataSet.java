// Stand-in for the charting library (MPAndroidChart), written for this project; not the real library.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/** A list of entries plus how to draw them. Sizes (line width, circle radius) are in dp. */
public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries;
    private String label;
    private int color = Color.rgb(64, 120, 200);
    private float lineWidth = 1f;
    private boolean drawValues = true;
    private boolean drawFilled = false;
    private int fillColor = Color.rgb(64, 120, 200);
    private int fillAlpha = 85;
    private boolean drawCircles = true;
    private float circleRadius = 4f;
    private final List<Integer> circleColors = new ArrayList<>();
    private boolean drawCircleHole = true;
    private int circleHoleColor = Color.WHITE;
    private boolean highlightEnabled = true;
    private int highLightColor = Color.rgb(255, 187, 115);
    private boolean drawHighlightIndicators = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
    }

    public List<Entry> getEntries() { return entries; }
    @Override public int getEntryCount() { return entries.size(); }
    @Override public Entry getEntryForIndex(int index) { return entries.get(index); }

    @Override public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    @Override public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    @Override public float getLineWidth() { return lineWidth; }
    /**
     * The width is stored as given; MPAndroidChart clamps it to the range 0 to 10 and converts it
     * from dp to pixels.
     */
    public void setLineWidth(float width) { this.lineWidth = width; }
    @Override public boolean isDrawValuesEnabled() { return drawValues; }
    public void setDrawValues(boolean enabled) { this.drawValues = enabled; }
    @Override public boolean isDrawFilledEnabled() { return drawFilled; }
    public void setDrawFilled(boolean filled) { this.drawFilled = filled; }
    @Override public int getFillColor() { return fillColor; }
    public void setFillColor(int color) { this.fillColor = color; }
    @Override public int getFillAlpha() { return fillAlpha; }
    public void setFillAlpha(int alpha) { this.fillAlpha = alpha; }
    @Override public boolean isDrawCirclesEnabled() { return drawCircles; }
    public void setDrawCircles(boolean enabled) { this.drawCircles = enabled; }
    @Override public float getCircleRadius() { return circleRadius; }
    /**
     * Any radius is kept here; MPAndroidChart ignores radii below 1 and converts the rest from dp
     * to pixels.
     */
    public void setCircleRadius(float radius) { this.circleRadius = radius; }

    /** Colours of the circles, used in turn entry by entry; none set means the line colour. */
    public void setCircleColors(int... colors) {
        circleColors.clear();
        for (int c : colors) circleColors.add(c);
    }

    @Override
    public int getCircleColor(int index) {
        return circleColors.isEmpty() ? color : circleColors.get(index % circleColors.size());
    }

    @Override public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }
    public void setDrawCircleHole(boolean enabled) { this.drawCircleHole = enabled; }
    @Override public int getCircleHoleColor() { return circleHoleColor; }
    public void setCircleHoleColor(int color) { this.circleHoleColor = color; }
    @Override public boolean isHighlightEnabled() { return highlightEnabled; }
    public void setHighlightEnabled(boolean enabled) { this.highlightEnabled = enabled; }
    @Override public int getHighLightColor() { return highLightColor; }
    public void setHighLightColor(int color) { this.highLightColor = color; }
    @Override public boolean isDrawHighlightIndicatorsEnabled() { return drawHighlightIndicators; }
    public void setDrawHighlightIndicators(boolean enabled) { this.drawHighlightIndicators = enabled; }
}
