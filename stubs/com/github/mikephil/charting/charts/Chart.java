// Stand-in for the charting library (MPAndroidChart), written for this project; not the real library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;

/** Base of the charts: the no-data text, description, legend, marker and touch switches. */
public abstract class Chart extends View {
    /** getPaint key of the paint for the text shown when there is no data. */
    public static final int PAINT_INFO = 7;

    private String noDataText = "No chart data available.";
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private MarkerView marker;
    private boolean touchEnabled = true;
    private boolean pinchZoom = false;

    public Chart(Context context) { this(context, null); }
    public Chart(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        infoPaint.setColor(Color.GRAY);
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(dp(12));
        descriptionPaint.setTextAlign(Paint.Align.RIGHT);
        descriptionPaint.setTextSize(dp(8));
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** The paint for the given PAINT_ key, or null for an unknown key. */
    public Paint getPaint(int which) {
        // Only PAINT_INFO is served here. In MPAndroidChart, PAINT_DESCRIPTION also returns the
        // description paint, while this stub gives null for it.
        return which == PAINT_INFO ? infoPaint : null;
    }

    public String getNoDataText() { return noDataText; }
    public void setNoDataText(String text) { this.noDataText = text; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public MarkerView getMarker() { return marker; }
    public void setMarker(MarkerView marker) { this.marker = marker; }
    public boolean isTouchEnabled() { return touchEnabled; }
    public void setTouchEnabled(boolean enabled) { this.touchEnabled = enabled; }
    /** Stored only: this stand-in has no zoom gestures. */
    public boolean isPinchZoomEnabled() { return pinchZoom; }
    public void setPinchZoom(boolean enabled) { this.pinchZoom = enabled; }

    /** Draws the no-data text centred in the view with the PAINT_INFO paint. */
    protected void drawNoData(Canvas canvas) {
        if (noDataText == null || noDataText.isEmpty()) return;
        float baseline = getHeight() / 2f - (infoPaint.ascent() + infoPaint.descent()) / 2f;
        canvas.drawText(noDataText, getWidth() / 2f, baseline, infoPaint);
    }

    /** Draws the description text, right-aligned at (right, bottom), if enabled and not empty. */
    protected void drawDescription(Canvas canvas, float right, float bottom) {
        String text = description.getText();
        if (!description.isEnabled() || text == null || text.isEmpty()) return;
        descriptionPaint.setColor(description.getTextColor());
        canvas.drawText(text, right, bottom - descriptionPaint.descent(), descriptionPaint);
    }
}
