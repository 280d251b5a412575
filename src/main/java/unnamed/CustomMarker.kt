package unnamed

import android.content.Context
import android.widget.TextView

import chemical.applications.regression.analysis.GeneralFunctions
import chemical.applications.regression.analysis.R

import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

/**
 * This creates a custom marker object for retrieving information about individual points on a chart
 * when tapped or clicked.
 */
class CustomMarker(
    context: Context,
    layoutResource: Int,
    xv: String,
    yv: String,
    dc: Int,
    xa: List<Double>,
    ya: List<Double>,
    ŷa: List<Double>
) : MarkerView(context, layoutResource) {
    var TV1: TextView? = null
    val GF = GeneralFunctions()
    val xV: String
    val yV: String
    val x: List<Double>
    val y: List<Double>
    val ŷ: List<Double>
    val dataCount: Int
    private var resultMode = 0
    private var decimals = 4
    private var separator = 0
    private var regressionType = 0
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        TV1 = super.findViewById(R.id.graph_label)
    }

    /**
     * This is what is displayed when clicked or tapped on the graph.
     */
    override fun refreshContent(entry: Entry, highlight: Highlight?) {
        // Settings are reread on every tap, so format changes apply without rebuilding the marker.
        val settings =
            context.getSharedPreferences("options", Context.MODE_PRIVATE)
        resultMode = settings.getInt("result_mode", 0)
        decimals = settings.getInt("decimals", 4)
        separator = settings.getInt("separator_mode", 0)
        regressionType =
            context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getInt("regression_type", 0)
        val plotX = GF.formatValue(entry.x, resultMode, decimals, separator).toString()
        val plotY = GF.formatValue(entry.y, resultMode, decimals, separator).toString()
        var predicted_value = ""
        var index = 0
        // dataCount must not exceed the sizes of x, y and ŷ, or the lookup throws.
        for (i in 0 until dataCount) {
            // A point matches when both coordinates, as the chart stores them (Float), lie within
            // 0.001 of the entry. The first match wins, so duplicate points show the first one's
            // number. The index is one-based; with no match it stays 0 and ŷ stays empty.
            if (Math.abs(x[i].toFloat() - entry.x) < .001 && Math.abs(y[i].toFloat() - entry.y) < .001) {
                index = i + 1
                predicted_value =
                    GF.formatValue(ŷ[i], resultMode, decimals, separator).toString()
                break
            }
        }
        val s =
            ("#$index" + "\n$xV: $plotX" + "\n$yV: $plotY" + "\nŷ: " + predicted_value)
        TV1!!.text = s
        super.refreshContent(entry, highlight)
    }

    override fun getOffsetForDrawingAtPoint(xpos: Float, ypos: Float): MPPointF {
        // Centres the marker horizontally over the point and puts its bottom edge 10 pixels above
        // it.
        return MPPointF(-width / 2.0f, (-height - 10).toFloat())
    }

    init {
        xV = xv
        yV = yv
        x = xa
        y = ya
        ŷ = ŷa
        dataCount = dc
    }
}
