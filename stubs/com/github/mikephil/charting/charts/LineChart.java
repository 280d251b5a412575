// Stand-in for the charting library (MPAndroidChart), written for this project; not the real library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.Locale;

/**
 * Draws its data sets scaled to the x/y range of all entries (circles at the entries of sets that
 * draw circles, otherwise a line through them), axis labels at a few evenly spaced values, and on a
 * tap highlights the nearest entry and shows the marker there.
 */
public class LineChart extends Chart {
    /**
     * Five labels from the exact data minimum to the exact maximum are always used. MPAndroidChart
     * instead picks rounded intervals for a label count, six by default, and leaves extra space
     * above and below the data.
     */
    private static final int TICKS = 5;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;
    private boolean drawGridBackground = false;
    private Highlight highlighted;
    private Entry highlightedEntry;

    private final RectF content = new RectF();
    private float xMin, xMax, yMin, yMax;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final Paint renderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) { this(context, null); }
    public LineChart(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        labelPaint.setTextSize(dp(10));
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public LineData getData() { return data; }

    /** Replaces the data and clears the highlight. */
    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        highlightedEntry = null;
        invalidate();
    }

    /** Removes the data, so the no-data text is shown. */
    public void clear() { setData(null); }

    public boolean isDrawGridBackgroundEnabled() { return drawGridBackground; }
    public void setDrawGridBackground(boolean enabled) { this.drawGridBackground = enabled; }
    /** The value highlighted last (by a tap or highlightValue), or null. */
    public Highlight getHighlighted() { return highlighted; }
    public Entry getHighlightedEntry() { return highlightedEntry; }

    private boolean hasData() { return data != null && data.getEntryCount() > 0; }

    /** Computes the value ranges and the plot rectangle; false when there is nothing to plot. */
    private boolean prepare() {
        if (!hasData()) return false;
        xMin = data.getXMin(); xMax = data.getXMax();
        yMin = data.getYMin(); yMax = data.getYMax();
        if (axisLeft.isStartAtZeroEnabled() || axisRight.isStartAtZeroEnabled()) {
            yMin = Math.min(yMin, 0f);
            yMax = Math.max(yMax, 0f);
        }
        if (xMax <= xMin) { float d = xMin == 0 ? 1f : Math.abs(xMin) * 0.1f; xMin -= d; xMax += d; }
        // A flat range widens by a tenth of its value on each side, so 50 becomes 45 to 55 and 0
        // becomes -1 to 1. The library's axes add one on each side instead.
        if (yMax <= yMin) { float d = yMin == 0 ? 1f : Math.abs(yMin) * 0.1f; yMin -= d; yMax += d; }
        float pad = dp(8), gap = dp(4);
        float textHeight = labelPaint.descent() - labelPaint.ascent();
        float left = pad + (showsLabels(axisLeft) ? widestLabel(yMin, yMax) + gap : 0);
        float right = pad + (showsLabels(axisRight) ? widestLabel(yMin, yMax) + gap : 0);
        double angle = Math.toRadians(xAxis.getLabelRotationAngle());
        float xExtent = showsLabels(xAxis) ? gap + (float) (Math.abs(widestLabel(xMin, xMax)
                * Math.sin(angle)) + Math.abs(textHeight * Math.cos(angle))) : 0;
        XAxisPosition pos = xAxis.getPosition();
        float top = pad + (pos != XAxisPosition.BOTTOM ? xExtent : 0);
        float bottom = pad + (pos != XAxisPosition.TOP ? xExtent : 0);
        content.set(left, top, getWidth() - right, getHeight() - bottom);
        return content.width() > 0 && content.height() > 0;
    }

    private static boolean showsLabels(com.github.mikephil.charting.components.AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float tick(float min, float max, int i) { return min + i * (max - min) / (TICKS - 1); }

    private float widestLabel(float min, float max) {
        float widest = 0;
        for (int i = 0; i < TICKS; i++) {
            widest = Math.max(widest, labelPaint.measureText(format(tick(min, max, i), max - min)));
        }
        return widest;
    }

    /** Formats a value with enough decimals to tell apart values a quarter of range apart. */
    private static String format(double value, float range) {
        double step = Math.abs(range) / (TICKS - 1);
        int decimals = step > 0 ? (int) Math.max(0, Math.min(6, 1 - Math.floor(Math.log10(step)))) : 1;
        return String.format(Locale.getDefault(), "%." + decimals + "f", value + 0.0);
    }

    private MPPointF toPixel(double x, double y) {
        return new MPPointF(content.left + (float) (x - xMin) / (xMax - xMin) * content.width(),
                content.bottom - (float) (y - yMin) / (yMax - yMin) * content.height());
    }

    /** The pixel at which the value (x, y) is drawn, for the current size and data. */
    public MPPointF getPixelForValues(float x, float y) {
        prepare();
        return toPixel(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) { drawNoData(canvas); return; }
        if (!prepare()) return;
        if (drawGridBackground) canvas.drawRect(content, backgroundPaint);
        drawAxes(canvas);
        for (int s = 0; s < data.getDataSetCount(); s++) drawDataSet(canvas, data.getDataSetByIndex(s));
        drawLegend(canvas);
        drawDescription(canvas, content.right - dp(4), content.bottom - dp(4));
        drawHighlight(canvas);
    }

    private void drawAxes(Canvas canvas) {
        float gap = dp(4);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        XAxisPosition pos = xAxis.getPosition();
        for (int i = 0; i < TICKS; i++) {
            float px = toPixel(tick(xMin, xMax, i), 0).x;
            if (xAxis.isEnabled()) canvas.drawLine(px, content.top, px, content.bottom, gridPaint);
            if (!showsLabels(xAxis)) continue;
            labelPaint.setColor(xAxis.getTextColor());
            String text = format(tick(xMin, xMax, i), xMax - xMin);
            if (pos != XAxisPosition.TOP) drawXLabel(canvas, text, px, content.bottom + gap - labelPaint.ascent());
            if (pos != XAxisPosition.BOTTOM) drawXLabel(canvas, text, px, content.top - gap - labelPaint.descent());
        }
        for (int i = 0; i < TICKS; i++) {
            float value = tick(yMin, yMax, i);
            float py = toPixel(0, value).y;
            if (axisLeft.isEnabled() || axisRight.isEnabled()) {
                canvas.drawLine(content.left, py, content.right, py, gridPaint);
            }
            String text = format(value, yMax - yMin);
            float baseline = py - (labelPaint.ascent() + labelPaint.descent()) / 2f;
            if (showsLabels(axisLeft)) {
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                labelPaint.setColor(axisLeft.getTextColor());
                canvas.drawText(text, content.left - gap, baseline, labelPaint);
            }
            if (showsLabels(axisRight)) {
                labelPaint.setTextAlign(Paint.Align.LEFT);
                labelPaint.setColor(axisRight.getTextColor());
                canvas.drawText(text, content.right + gap, baseline, labelPaint);
            }
        }
    }

    private void drawXLabel(Canvas canvas, String text, float x, float baseline) {
        int saved = canvas.save();
        canvas.rotate(xAxis.getLabelRotationAngle(), x, baseline);
        canvas.drawText(text, x, baseline, labelPaint);
        canvas.restoreToCount(saved);
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int n = set.getEntryCount();
        if (n == 0) return;
        Path path = new Path();
        MPPointF[] points = new MPPointF[n];
        for (int j = 0; j < n; j++) {
            Entry e = set.getEntryForIndex(j);
            points[j] = toPixel(e.getX(), e.getY());
            if (j == 0) path.moveTo(points[j].x, points[j].y); else path.lineTo(points[j].x, points[j].y);
        }
        if (set.isDrawFilledEnabled() && n > 1) {
            Path fill = new Path(path);
            fill.lineTo(points[n - 1].x, content.bottom);
            fill.lineTo(points[0].x, content.bottom);
            fill.close();
            renderPaint.setStyle(Paint.Style.FILL);
            renderPaint.setColor(set.getFillColor());
            renderPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, renderPaint);
        }
        float radius = dp(set.getCircleRadius());
        if (set.isDrawCirclesEnabled()) {
            renderPaint.setStyle(Paint.Style.FILL);
            for (int j = 0; j < n; j++) {
                renderPaint.setColor(set.getCircleColor(j));
                canvas.drawCircle(points[j].x, points[j].y, radius, renderPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    renderPaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(points[j].x, points[j].y, radius / 2f, renderPaint);
                }
            }
        } else if (n > 1) {
            renderPaint.setStyle(Paint.Style.STROKE);
            renderPaint.setColor(set.getColor());
            renderPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, renderPaint);
        }
        if (set.isDrawValuesEnabled()) {
            labelPaint.setTextAlign(Paint.Align.CENTER);
            labelPaint.setColor(set.getColor());
            for (int j = 0; j < n; j++) {
                String text = format(set.getEntryForIndex(j).getY(), yMax - yMin);
                canvas.drawText(text, points[j].x, points[j].y - radius - dp(3), labelPaint);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        Legend legend = getLegend();
        if (!legend.isEnabled()) return;
        // The legend is drawn inside the plot's top-left corner; the library's default legend lies
        // below the chart.
        float x = content.left + dp(4), size = dp(8), top = content.top + dp(4);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setColor(legend.getTextColor());
        renderPaint.setStyle(Paint.Style.FILL);
        for (ILineDataSet set : data.getDataSets()) {
            String label = set.getLabel();
            if (label == null || label.isEmpty()) continue;
            renderPaint.setColor(set.getColor());
            canvas.drawRect(x, top, x + size, top + size, renderPaint);
            x += size + dp(3);
            canvas.drawText(label, x, top + size / 2f - (labelPaint.ascent() + labelPaint.descent()) / 2f, labelPaint);
            x += labelPaint.measureText(label) + dp(8);
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (highlighted == null || highlightedEntry == null) return;
        MPPointF p = toPixel(highlightedEntry.getX(), highlightedEntry.getY());
        ILineDataSet set = data.getDataSetByIndex(highlighted.getDataSetIndex());
        if (set.isDrawHighlightIndicatorsEnabled()) {
            renderPaint.setStyle(Paint.Style.STROKE);
            renderPaint.setColor(set.getHighLightColor());
            renderPaint.setStrokeWidth(dp(1));
            canvas.drawLine(p.x, content.top, p.x, content.bottom, renderPaint);
            canvas.drawLine(content.left, p.y, content.right, p.y, renderPaint);
        }
        MarkerView marker = getMarker();
        if (marker != null) marker.draw(canvas, p.x, p.y);
    }

    /**
     * Highlights the entry of data set h.getDataSetIndex() at (h.getX(), h.getY()) and hands it to
     * the marker's refreshContent; null (or a value not in the data) clears the highlight.
     */
    public void highlightValue(Highlight h) {
        highlighted = null;
        highlightedEntry = null;
        if (h != null && data != null && h.getDataSetIndex() >= 0 && h.getDataSetIndex() < data.getDataSetCount()) {
            ILineDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            for (int j = 0; j < set.getEntryCount() && highlightedEntry == null; j++) {
                Entry e = set.getEntryForIndex(j);
                // An entry must match both x and y exactly; the library looks the entry up by x
                // and takes the closest one.
                if (e.getX() == h.getX() && e.getY() == h.getY()) highlightedEntry = e;
            }
        }
        if (highlightedEntry != null) {
            highlighted = h;
            MarkerView marker = getMarker();
            if (marker != null) {
                marker.measureAndLayout();
                // The marker is refreshed here, when the highlight is set, so its text can be read
                // without drawing. The library refreshes it while drawing markers.
                marker.refreshContent(highlightedEntry, h);
            }
        }
        invalidate();
    }

    /** Highlights the entry nearest to pixel (x, y) among the data sets with highlighting on. */
    private void highlightNearest(float x, float y) {
        if (!prepare()) return;
        Highlight best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            if (!set.isHighlightEnabled()) continue;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                MPPointF p = toPixel(e.getX(), e.getY());
                double distance = Math.hypot(p.x - x, p.y - y);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight((float) e.getX(), (float) e.getY(), s);
                }
            }
        }
        highlightValue(best);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled()) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            // Every down and every up highlights the nearest entry, with no panning, zooming or
            // toggling. The library highlights on a single tap, clears the highlight when the same
            // value is tapped again, and pans and zooms on drags and pinches.
            highlightNearest(event.getX(), event.getY());
            if (action == MotionEvent.ACTION_UP) performClick();
        }
        return true;
    }
}
