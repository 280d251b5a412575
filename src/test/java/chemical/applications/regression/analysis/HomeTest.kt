/*
 * Robolectric tests of Home, where the active case's rows are typed in through the app's own
 * keyboard, saved at once and solved into a least-squares table. A test either stores one case
 * with storeCase or lets the first run create the sample exponential case. It then calls start,
 * which also idles the main looper so posted work has run. Rows are read from the RegressionItem
 * children of LL1, and storedRows reads back what was saved, so each check covers both the screen
 * and the store.
 */
package chemical.applications.regression.analysis

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val GF = GeneralFunctions()
    private val settings get() = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    private fun start(): MainActivity = startMain().also { idle() }

    private fun storeCase(case: Case?) {
        // Version 21 and isFirstRun false are written so the stored case is used instead of the
        // first run's sample. The first test leaves version 20 and gets the sample.
        val editor = settings.edit().putInt("version", 21).putBoolean("isFirstRun", false)
        // listOfNotNull makes storeCase(null) store an empty list.
        GF.saveCaseArray(editor, "cases", listOfNotNull(case))
    }

    /**
     * y = 2x exactly, so x̄ = 2 and ȳ = 4.
     */
    private fun linearCase() = Case("L", "Line", "", 0,
        listOf(Row(1, "1", "2"), Row(2, "2", "4"), Row(3, "3", "6")), "", Color.RED, Color.BLUE, true)

    private fun Activity.rows() = findViewById<LinearLayout>(R.id.LL1)
    private fun Activity.row(i: Int) = rows().getChildAt(i) as RegressionItem
    private fun Activity.key(id: Int) = findViewById<View>(id).performClick()
    /**
     * first throws when no case is active.
     */
    private fun storedRows() = GF.loadCaseArray(settings, "cases").first { it.isActive }.rows
    /**
     * Texts of the row's cells in LL1, in column order.
     */
    private fun texts(item: RegressionItem) = (0 until item.LL1!!.childCount).map { (item.LL1!!.getChildAt(it) as TextView).text.toString() }
    private fun dialogView(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)

    @Test
    fun firstRunStampsTheStoresAndShowsTheSampleExponentialCase() {
        // An older version with an unreadable cases value is replaced: the store is stamped 21 and
        // holds only the sample.
        settings.edit().putInt("version", 20).putString("cases", "old").commit()
        context.getSharedPreferences("options", Context.MODE_PRIVATE).edit().putInt("decimals", 1).commit()
        val activity = start()

        assertEquals(21, settings.getInt("version", 0))
        val case = GF.loadCaseArray(settings, "cases").single()
        assertEquals(context.getString(R.string.bacterial_growth), case.caseName)
        assertEquals(1, case.regressionType)
        assertEquals(21, case.rows.size)
        // LL3 holds 16 columns for an exponential case and 13 for a linear one.
        assertEquals(16, activity.findViewById<LinearLayout>(R.id.LL3).childCount)
        assertEquals(21, activity.rows().childCount)
        // Row 1: x = 1, y = 180; x̄ = 11, ȳ = 2596450 / 21 = 123640.4762; ln 180 = 5.1930.
        assertEquals(listOf("1", "1.0", "180", "1.0000", "5.1930", "5.1930", "-10.0000", "-123,460.4762", "1.2346E6")
            + List(7) { "🔒" }, texts(activity.row(0)))
        // Row 21: x² = 441, ln 400000 = 12.8992 and x·ln y = 270.8836. x−x̄ = 10 and y−ȳ = 400000
        // − 123640.4762 = 276359.5238, and their product, 2763595.238, is shown as 2.7636E6.
        assertEquals(listOf("21", "21.0", "400000", "441.0000", "12.8992", "270.8836", "10.0000", "276,359.5238", "2.7636E6"),
            texts(activity.row(20)).take(9))
    }

    @Test
    fun aStoredLinearCaseShowsThirteenColumnsOfTheLeastSquaresTable() {
        storeCase(linearCase())
        val activity = start()

        assertEquals(13, activity.findViewById<LinearLayout>(R.id.LL3).childCount)
        val first = activity.row(0)
        // TVD is hidden for a linear case. An exponential case's row shows it, as the rows test
        // checks.
        assertEquals(View.GONE, first.TVD!!.visibility)
        // x̄ = 2, ȳ = 4: x−x̄ = −1, y−ȳ = −2, (x−x̄)(y−ȳ) = 2
        assertEquals(listOf("-1.0000", "-2.0000", "2.0000", "🔒"), listOf(first.TVG, first.TVH, first.TVI, first.TVJ).map { it!!.text.toString() })
        // Row 2 has x = x̄, so x−x̄ is exactly zero.
        assertEquals("0.0000", activity.row(1).TVG!!.text.toString())
    }

    @Test
    fun theAppKeyboardEditsACellAndEachEditIsSavedAndSolved() {
        storeCase(linearCase())
        val activity = start()
        val x1 = activity.row(0).ETB!!
        // Tapping a cell opens the app keyboard and turns the system keyboard off for that cell.
        x1.performClick()
        val keyboard = activity.findViewById<MyKeyboard>(R.id.KB1)
        assertEquals(View.VISIBLE, keyboard.visibility)
        assertFalse(x1.showSoftInputOnFocus)

        // Each key is inserted as typed, so both the cell and the store take 15E,.- as is. x1 no
        // longer reads as a number, so x̄ is unknown and every x−x̄ shows ~.
        listOf(R.id.button_5, R.id.button_e, R.id.button_comma, R.id.button_dot, R.id.button_minus).forEach { activity.key(it) }
        assertEquals("15E,.-", x1.text.toString())
        assertEquals("15E,.-", storedRows()[0].x)
        assertEquals("~", activity.row(1).TVG!!.text.toString())
        // Four deletes remove the last four characters, leaving 15.
        repeat(4) { activity.key(R.id.button_delete) }
        assertEquals("15", storedRows()[0].x)
        // x = 15, 2, 3: x̄ = 20 / 3, so row 2 has x−x̄ = −4.6667
        assertEquals("-4.6667", activity.row(1).TVG!!.text.toString())
        // clear_all empties the focused cell, and the empty text is saved.
        activity.key(R.id.button_clear_all)
        assertEquals("", storedRows()[0].x)
        // y = 0 has no logarithm (ln 0 = -∞), and the table is still solved: ȳ = 10 / 3
        activity.row(0).ETC!!.performClick()
        activity.key(R.id.button_clear_all)
        activity.key(R.id.button_0)
        assertEquals("0", storedRows()[0].y)
        // With y = 0, 4, 6, row 3 has y−ȳ = 6 − 10/3 = 2.6667.
        assertEquals("2.6667", activity.row(2).TVH!!.text.toString())

        // With the keyboard open, back only hides it and the activity stays.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, keyboard.visibility)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun theKeyboardArrowsMoveBetweenRowsAndBetweenXAndY() {
        storeCase(linearCase())
        val activity = start()
        // before any cell is tapped the arrows have nothing to move
        activity.key(R.id.button_up)
        // Tapping row 2's y gives the arrows a cell to start from.
        activity.row(1).ETC!!.performClick()

        activity.key(R.id.button_up)
        assertTrue(activity.row(0).ETC!!.isFocused)
        activity.key(R.id.button_down)
        activity.key(R.id.button_down)
        assertTrue(activity.row(2).ETC!!.isFocused)
        // The arrows stop at the last row and at the x column; they don't wrap.
        activity.key(R.id.button_down)
        assertTrue(activity.row(2).ETC!!.isFocused)
        activity.key(R.id.button_left)
        assertTrue(activity.row(2).ETB!!.isFocused)
        activity.key(R.id.button_left)
        assertTrue(activity.row(2).ETB!!.isFocused)
        activity.key(R.id.button_right)
        assertTrue(activity.row(2).ETC!!.isFocused)
    }

    @Test
    fun rowsAreAddedSelectedCleanedAndDeletedThroughTheirDialogs() {
        // With nothing stored, the 21-row sample case is used.
        val activity = start()
        // IB3 appends a row numbered 22 and saves it at once.
        activity.key(R.id.IB3)
        assertEquals(22, activity.rows().childCount)
        assertEquals(22, storedRows().size)
        val added = activity.row(21)
        // The new row carries the case's exponential columns, and its blank x shows ~ everywhere.
        assertEquals(listOf("22", "", "", "~", "~", "~", "~"), texts(added).take(7))
        assertEquals(View.VISIBLE, added.TVD!!.visibility)

        // Tapping a row's LL1 selects that row alone. The clean (IB2) and delete (IB1) dialogs
        // then act on it unless RB1 picks all rows.
        activity.row(2).LL1!!.performClick()
        assertTrue(activity.row(2).isSelected)
        assertFalse(activity.row(0).isSelected)
        activity.key(R.id.IB2)
        (dialogView(R.id.CB1) as CheckBox).isChecked = true
        dialogView(R.id.accept).performClick()
        assertEquals(listOf("1.0", "2.0", ""), storedRows().take(3).map { it.x })
        assertEquals("800", storedRows()[2].y)

        activity.key(R.id.IB2)
        dialogView(R.id.RB1).performClick()
        (dialogView(R.id.CB2) as CheckBox).isChecked = true
        dialogView(R.id.accept).performClick()
        assertTrue(storedRows().all { it.y == "" })
        assertEquals("1.0", storedRows()[0].x)

        activity.key(R.id.IB1)
        dialogView(R.id.accept).performClick()
        // Deleting row 3 renumbers the rows after it, so the old row 4 is now number 3.
        assertEquals(21, activity.rows().childCount)
        assertEquals(listOf("1.0", "2.0", "4.0"), storedRows().take(3).map { it.x })
        assertEquals("3", activity.row(2).TVA!!.text.toString())

        activity.key(R.id.IB1)
        dialogView(R.id.RB1).performClick()
        dialogView(R.id.accept).performClick()
        assertEquals(0, activity.rows().childCount)
        assertTrue(storedRows().isEmpty())
    }

    @Test
    fun menuOpensTheDrawerBuyAnswersUnpaidAndTheMenuButtonCanBeHidden() {
        val activity = start()
        activity.key(R.id.B1)
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Robolectric draws no frames, so the drawer's slide is stepped as drawing would step it.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); drawer.computeScroll() }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // Buying in this test ends in a toast starting with Error, and is_pro stays false.
        activity.key(R.id.B2)
        idle()
        assertTrue(toastText()!!.startsWith("Error"))
        assertFalse(settings.getBoolean("is_pro", false))

        context.getSharedPreferences("options", Context.MODE_PRIVATE).edit().putBoolean("show_menu_button", false).commit()
        // show_menu_button false hides B1 on the next start.
        assertEquals(View.GONE, start().findViewById<Button>(R.id.B1).visibility)
    }

    @Test
    fun withNoActiveCaseTheNoCaseWarningShows() {
        // With no case stored, Home shows no rows and the no_case warning.
        storeCase(null)
        val activity = start()
        assertEquals(0, activity.rows().childCount)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals(context.getString(R.string.no_case), dialog.findViewById<TextView>(R.id.message).text.toString())
    }

    @Test
    fun formatValueFollowsModeDecimalsSeparatorAndNaN() {
        assertEquals("~", GF.formatValue(Double.NaN, 0, 4, 1))
        assertEquals("1,234.50", GF.formatValue(1234.5, 0, 2, 1))
        assertEquals("1.234,50", GF.formatValue(1234.5, 0, 2, 2))
        // Zero decimals round, so 1234.56 becomes 1,235.
        assertEquals("1,235", GF.formatValue(1234.56, 0, 0, 1))
        // Mode 0 switches to E notation for small and large values and keeps the given decimals in
        // the mantissa: 0.00012 with two decimals is 1.20E-4.
        assertEquals("1.20E-4", GF.formatValue(0.00012, 0, 2, 1))
        assertEquals("1.2346E6", GF.formatValue(1234567.0, 0, 4, 1))
        // Mode 1 writes the plain number without trailing zeros. 0.00012 keeps all its digits even
        // though decimals is 4.
        assertEquals("1,234.5", GF.formatValue(1234.5, 1, 4, 1))
        assertEquals("0,00012", GF.formatValue(0.00012, 1, 4, 2))
        // Mode 2 gives null.
        assertEquals(null, GF.formatValue(1.0, 2, 4, 1))
    }
}
