/*
 * Robolectric tests of the Chart screen. openChart writes the given cases and display options to
 * SharedPreferences, starts MainActivity and opens Chart from the drawer. Each test then reads the
 * LineChart, the colour buttons, the result list or Chart's solved fields. The two fixtures are a
 * four-point linear case and a three-point exponential case whose fits come out exact, so every
 * expected number can be worked by hand. dialogsBeforeChart is set inside openChart so a test can
 * look only at dialogs shown after Chart opened.
 */
package chemical.applications.regression.analysis

import android.graphics.Color
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.google.gson.Gson
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.CustomMarker
import java.util.Locale
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sqrt

@RunWith(RobolectricTestRunner::class)
class ChartTest {

    private val app = RuntimeEnvironment.getApplication()
    private val settings get() = app.getSharedPreferences("settings", 0)
    private var dialogsBeforeChart = 0

    /**
     * Pairs the strings as x, y and numbers the rows from 1. Points are RED and the line BLUE,
     * which the colour assertions rely on.
     */
    private fun case(type: Int, vararg xy: String) = Case("id$type", "case", "", type,
        xy.toList().chunked(2).mapIndexed { i, (x, y) -> Row(i + 1, x, y) }, "", Color.RED, Color.BLUE, true)

    // ŷ = a + b·x with a = 0.5, b = 1.4; ŷ = a·e^(b·x) with a = 1, b = ln 2 (worked in solveFits…)
    private val linear = case(0, "1", "2", "2", "3", "3", "5", "4", "6")
    private val exponential = case(1, "0", "1", "1", "2", "2", "4")

    /** Stores the cases, two decimals and English separators, starts the app and opens Chart from the drawer. */
    private fun openChart(vararg cases: Case): Chart {
        // clear() drops what an earlier openChart in the same test stored. Version 21 and
        // isFirstRun false let the stored cases open as given rather than the first run's sample
        // (compare HomeTest's first test, which leaves version 20).
        settings.edit().clear().putInt("version", 21).putBoolean("isFirstRun", false)
            .putString("cases", Gson().toJson(cases.toList())).commit()
        // Two decimals with separator mode 1 give texts such as 4.70 and 2.33 below.
        app.getSharedPreferences("options", 0).edit().putInt("decimals", 2).putInt("separator_mode", 1).commit()
        val activity = startMain()
        // Counted after the start, so dialogs shown while starting are not taken for Chart's.
        dialogsBeforeChart = ShadowDialog.getShownDialogs().size
        return activity.open(R.id.nav_chart) as Chart
    }

    private fun Chart.lineChart() = root!!.findViewById<LineChart>(R.id.LC1)

    private fun LineDataSet.xy() = entries.map { "%.4f %.4f".format(Locale.ROOT, it.x, it.y) }

    @Test
    fun chartPlotsPointsAndFittedLineAndATapShowsThePoint() {
        val lc = openChart(linear).lineChart()
        // Data set 0 holds the points and data set 1 the fit.
        val (points, line) = lc.data.dataSets.map { it as LineDataSet }
        assertEquals(listOf("1.0000 2.0000", "2.0000 3.0000", "3.0000 5.0000", "4.0000 6.0000"), points.xy())
        assertEquals(listOf(Color.RED, Color.RED), listOf(points.getCircleColor(0), points.circleHoleColor))
        // The linear fit is one segment across the x range: ŷ(1) = 0.5 + 1.4 = 1.9 and ŷ(4) = 0.5
        // + 5.6 = 6.1.
        assertEquals(listOf("1.0000 1.9000", "4.0000 6.1000"), line.xy())
        assertEquals(Color.BLUE, line.color)

        // A tap at point 3's pixel selects it. The marker shows its row number, x, y and ŷ(3) =
        // 0.5 + 4.2 = 4.7.
        val p = lc.getPixelForValues(3f, 5f)
        lc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0))
        assertEquals("#3\nx: 3.00\ny: 5.00\nŷ: 4.70", (lc.marker as CustomMarker).TV1!!.text.toString())

        // The exponential fit is drawn as a curve of 100 samples from x = 0 to 2, in steps of
        // 2/99, each at y = 1·2^x.
        val curve = openChart(exponential).lineChart().data.getDataSetByIndex(1) as LineDataSet
        assertEquals(listOf(100, Color.BLUE), listOf(curve.entryCount, curve.color))
        curve.entries.forEachIndexed { i, e -> assertEquals(i * 2.0 / 99, e.x, 1e-6); assertEquals(2.0.pow(e.x), e.y, 1e-5) }
    }

    @Test
    fun chartWarnsWithoutAnActiveCaseAndShowsNoDataWithoutRows() {
        // An inactive case counts as none, so the only dialog after opening Chart is the no_case
        // warning.
        openChart(linear.copy(isActive = false))
        val shown = ShadowDialog.getShownDialogs().drop(dialogsBeforeChart)
        assertEquals(listOf(app.getString(R.string.no_case)), shown.map { it.findViewById<TextView>(R.id.message).text.toString() })

        // A case with no rows leaves the chart without data, so its no-data text is shown.
        val lc = openChart(linear.copy(rows = emptyList())).lineChart()
        assertNull(lc.data)
        assertEquals(app.getString(R.string.no_chart_data), lc.noDataText)
    }

    @Test
    fun colourButtonsCarryTheCaseColoursAndAFreeUserCannotChangeThem() {
        val chart = openChart(linear)
        // Read before any click, so the last assertion proves nothing was saved.
        val stored = settings.getString("cases", null)
        for ((id, colour) in listOf(R.id.YB1 to Color.RED, R.id.YB2 to Color.BLUE)) {
            val button = chart.root!!.findViewById<Button>(id)
            assertEquals(colour, button.backgroundTintList!!.defaultColor)
            button.performClick()
            val table = ShadowDialog.getLatestDialog().findViewById<TableLayout>(R.id.TL1)
            val toasts = ShadowToast.shownToastCount()
            (table.getChildAt(1) as TableRow).getChildAt(2).performClick()
            assertEquals(toasts + 1, ShadowToast.shownToastCount())
            val text = (ShadowToast.getLatestToast().view as LinearLayout).getChildAt(1) as TextView
            assertEquals(app.getString(R.string.feature_disable), text.text.toString())
            assertEquals(colour, button.backgroundTintList!!.defaultColor)
        }
        assertEquals(stored, settings.getString("cases", null))
    }

    @Test
    fun resultsShowEachStatisticWithThoseHomeLocksBlocked() {
        val chart = openChart(linear)
        fun shown() = chart.root!!.findViewById<LinearLayout>(R.id.resultLL).run {
            (0 until childCount).map { (getChildAt(it) as ResultItem).run { "${TV1!!.text} ${VU1!!.text}" } }
        }
        // ẋ = 10/4, ẏ = 16/4, Sxy = 7/3 (see solveFits…)
        val expected = listOf("ẋ 2.50", "ẏ 4.00", "S²x 🔒", "S²y 🔒", "Sx 🔒", "Sy 🔒", "Sxy 2.33", "r 🔒", "a 🔒", "b 🔒")
        assertEquals(expected, shown())
        // the same fragment builds its view again (detached and attached): solved anew, not summed twice
        chart.parentFragmentManager.beginTransaction().detach(chart).commitNow()
        chart.parentFragmentManager.beginTransaction().attach(chart).commitNow()
        assertEquals(expected, shown())
    }

    @Test
    fun solveFitsLinearAndExponentialCasesWithTheirStatistics() {
        fun Chart.stats() = doubleArrayOf(ẋ, ẏ, S2x, S2y, Sx, Sy, Sxy, r, a, b)
        // x = 1..4, y = 2, 3, 5, 6: ẋ = 2.5, ẏ = 4; x-ẋ = -1.5, -0.5, 0.5, 1.5; y-ẏ = -2, -1, 1, 2;
        // Σ(x-ẋ)² = 5, Σ(y-ẏ)² = 10, Σ(x-ẋ)(y-ẏ) = 3 + 0.5 + 0.5 + 3 = 7, over n-1 = 3;
        // r = 7/√(5·10); b = 7/5 = 1.4, a = 4 - 1.4·2.5 = 0.5
        val l = openChart(linear)
        assertArrayEquals(doubleArrayOf(2.5, 4.0, 5 / 3.0, 10 / 3.0, sqrt(5 / 3.0), sqrt(10 / 3.0), 7 / 3.0,
            7 / sqrt(50.0), 0.5, 1.4), l.stats(), 1e-12)
        // ŷ = 0.5 + 1.4x at x = 1..4.
        assertArrayEquals(doubleArrayOf(1.9, 3.3, 4.7, 6.1), l.ŷ.toDoubleArray(), 1e-12)
        // x = 0, 1, 2, y = 1, 2, 4: ln y = x·ln 2 exactly, so a = 1, b = ln 2; ẋ = 1, ẏ = 7/3;
        // x-ẋ = -1, 0, 1: Σ = 2; y-ẏ = -4/3, -1/3, 5/3: Σ² = 42/9; Σ(x-ẋ)(y-ẏ) = 4/3 + 5/3 = 3; over n-1 = 2
        val e = openChart(exponential)
        // S²y = (42/9)/2 = 7/3, Sxy = 3/2 and r = Sxy/(Sx·Sy). These are taken on y itself, while
        // a and b come from the fit of ln y.
        assertArrayEquals(doubleArrayOf(1.0, 7 / 3.0, 1.0, 7 / 3.0, 1.0, sqrt(7 / 3.0), 1.5, 1.5 / sqrt(7 / 3.0),
            1.0, ln(2.0)), e.stats(), 1e-12)
        // ŷ = 2^x at x = 0, 1 and 2.
        assertArrayEquals(doubleArrayOf(1.0, 2.0, 4.0), e.ŷ.toDoubleArray(), 1e-12)
    }

    @Test
    fun markerFindsTheTappedPointAndFormatsIt() {
        // one decimal, German separators
        app.getSharedPreferences("options", 0).edit().putInt("decimals", 1).putInt("separator_mode", 2).commit()
        // The marker takes the row count and then the x, y and ŷ lists by row. Rows 1 and 3 share
        // a point, and row 2 is large enough to show grouping.
        val marker = CustomMarker(ContextThemeWrapper(app, Theme.getActiveTheme(app)), R.layout.marker_view, "x", "y", 3,
            listOf(1.0, 0.5, 1.0), listOf(2.0, 123456.5, 2.0), listOf(2.5, 123000.0, 9.0))
        // what the chart does with the entry of a tap
        fun show(x: Double, y: Double): String {
            marker.measureAndLayout()
            marker.refreshContent(Entry(x.toFloat(), y.toFloat()), null)
            return marker.TV1!!.text.toString()
        }
        // Separator mode 2 groups thousands with a dot and writes decimals with a comma.
        assertEquals("#2\nx: 0,5\ny: 123.456,5\nŷ: 123.000,0", show(0.5, 123456.5))
        // the first of two equal points
        assertEquals("#1\nx: 1,0\ny: 2,0\nŷ: 2,5", show(1.0, 2.0))
        // A point that is in no row gives #0 and an empty ŷ.
        assertEquals("#0\nx: 5,0\ny: 5,0\nŷ: ", show(5.0, 5.0))
    }
}
