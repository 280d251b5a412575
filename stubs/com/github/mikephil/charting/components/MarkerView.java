// Stand-in for the charting library (MPAndroidChart), written for this project; not the real library.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A view shown by a chart at a tapped value. It inflates the given layout into itself; the chart
 * lays it out, calls refreshContent and then draws it at the value's position.
 */
public class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        measureAndLayout();
    }

    /** Measures this view at its wanted size and lays it out at (0, 0), running onLayout again. */
    public void measureAndLayout() {
        forceLayout();
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Called with the tapped value before drawing; subclasses update their views, then call this. */
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    /** Where the top left corner goes relative to the value's point; by default at the point. */
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        // Always (0, 0) here; MPAndroidChart starts from getOffset() and shifts the marker so it
        // stays inside the chart.
        return new MPPointF(0f, 0f);
    }

    /** Draws this view for the value at pixel (posX, posY), moved by getOffsetForDrawingAtPoint. */
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        int saved = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
