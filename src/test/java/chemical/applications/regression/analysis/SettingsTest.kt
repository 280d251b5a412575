/*
 * Holds the top-level helpers every test class here uses to start MainActivity, navigate by drawer
 * actions, drain the main looper, read shared preferences and read the latest toast. The tests
 * that follow check the Settings screen: format choices are stored and applied by Home and Chart,
 * and choosing the dark style restarts the activity with a new theme and launcher alias. Colours,
 * check boxes and B2 stay locked without premium, and Theme maps every colour tag and style.
 */
package chemical.applications.regression.analysis

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.highlight.Highlight
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Start MainActivity, open drawer destinations, read the shown fragment and the last toast. */
fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * performIdentifierAction runs the drawer menu's item handler as a tap would. Idling afterwards
 * lets the navigation finish, so screen() returns the new destination.
 */
fun MainActivity.open(id: Int): Fragment {
    findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
    idle()
    return screen()
}

/**
 * The NavHostFragment's child manager marks the current destination as its primary navigation
 * fragment. The double bang fails if there is none.
 */
fun MainActivity.screen(): Fragment {
    val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    return host.childFragmentManager.primaryNavigationFragment!!
}

/**
 * Runs every main-looper task due at the current clock time without advancing the clock, unlike
 * idleFor.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun prefs(name: String) =
    RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

/**
 * Reads the second child of the latest toast's custom view. No toast, no custom view, or a child
 * that is not a TextView all give null.
 */
fun toastText(): String? =
    ((ShadowToast.getLatestToast()?.view as? ViewGroup)?.getChildAt(1) as? TextView)?.text?.toString()

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun formatChoicesAreStoredAtOnceAndShownByHomeTheChartResultsAndMarker() {
        val activity = startMain()
        val root = activity.open(R.id.nav_settings).requireView()
        val mode = root.findViewById<Spinner>(R.id.SP1)
        val options = root.findViewById<View>(R.id.LL1)

        // idle lets the spinner's posted selection callback run before the preference is read.
        mode.setSelection(1); idle()
        assertEquals(1, prefs("options").getInt("result_mode", -1))
        assertEquals(View.GONE, options.visibility)
        mode.setSelection(0); idle()
        assertEquals(0, prefs("options").getInt("result_mode", -1))
        assertEquals(View.VISIBLE, options.visibility)
        root.findViewById<Spinner>(R.id.SP2).setSelection(2); idle()
        assertEquals(2, prefs("options").getInt("decimals", -1))
        // This is read without idling, so the click must store the separator choice at once.
        root.findViewById<RadioGroup>(R.id.RG4).getChildAt(2).performClick()
        assertEquals(2, prefs("options").getInt("separator_mode", -1))

        // Row 1 of the sample: ln 180 and y - ȳ (ȳ = 2596450 / 21), German, two decimals.
        val row = activity.open(R.id.nav_home).requireView().findViewById<ViewGroup>(R.id.LL1).getChildAt(0)
        // Worked: ln 180 ≈ 5.193 gives 5,19. 2596450 / 21 ≈ 123640.476, so 180 minus that ≈
        // -123460.476, shown as -123.460,48 with dot grouping and a comma decimal.
        assertEquals("5,19", row.findViewById<TextView>(R.id.e).text.toString())
        assertEquals("-123.460,48", row.findViewById<TextView>(R.id.h).text.toString())

        val chartView = activity.open(R.id.nav_chart).requireView()
        // The mean of x = 1..21 heads the Chart results.
        assertEquals("11,00", (chartView.findViewById<ViewGroup>(R.id.resultLL).getChildAt(0) as ResultItem).VU1!!.text.toString())
        val chart = chartView.findViewById<LineChart>(R.id.LC1)
        val first = chart.data.getDataSetByIndex(0).getEntryForIndex(0)
        // The highlight uses the first entry's own x and y, so it names an existing entry and the
        // marker is refreshed with it.
        chart.highlightValue(Highlight(first.x.toFloat(), first.y.toFloat(), 0))
        val marker = chart.marker.findViewById<TextView>(R.id.graph_label).text.toString()
        // The fitted value may be any grouped number with two decimals. The marker text serves as
        // the failure message.
        assertTrue(marker, Regex("#1\nx: 1,00\ny: 180,00\nŷ: [\\d.]+,\\d\\d").matches(marker))
    }

    @Test
    fun darkStyleRestartsMainActivityInTheDarkThemeOfTheStoredColour() {
        // A store of this version is kept by Home, so the colour stays.
        prefs("settings").edit().putInt("version", 21).commit()
        prefs("options").edit().putString("theme_color", "olivine").commit()
        val activity = startMain()
        assertEquals(R.style.AppTheme_Light_Olivine, shadowOf(activity).callGetThemeResId())
        val root = activity.open(R.id.nav_settings).requireView()

        root.findViewById<RadioGroup>(R.id.RG3).getChildAt(1).performClick()

        assertEquals(1, prefs("options").getInt("theme_style", 0))
        // Choosing the second style must store 1, finish this activity and start MainActivity
        // again.
        assertTrue(activity.isFinishing)
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        val pm = activity.packageManager
        val pkg = activity.packageName
        // The icon set switches with it: the olivine alias of the PT set is enabled and the deep
        // blue one is disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            pm.getComponentEnabledSetting(ComponentName(pkg, "$pkg.PTOlivine")))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            pm.getComponentEnabledSetting(ComponentName(pkg, "$pkg.PTDeepBlue")))
        // A new activity built from the restart intent shows that the dark style is applied at
        // creation.
        val dark = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        assertEquals(R.style.AppTheme_Dark_Olivine, shadowOf(dark).callGetThemeResId())
    }

    @Test
    fun coloursCheckBoxesAndResetArePremiumOnly() {
        prefs("settings").edit().putInt("version", 21).commit()
        // A value of 2, not the default, lets the later check show that nothing reset decimals to
        // 4.
        prefs("options").edit().putInt("decimals", 2).commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val root = activity.open(R.id.nav_settings).requireView()
        val disabled = activity.getString(R.string.feature_disable)
        val table = root.findViewById<TableLayout>(R.id.TL1)
        // Counting after an extra pause and resume means the table would exceed twenty buttons if
        // resuming added its rows again.
        controller.pause().resume(); idle()
        assertEquals(20, (0 until table.childCount).sumOf { (table.getChildAt(it) as TableRow).childCount })

        val purple = (table.getChildAt(0) as TableRow).getChildAt(0) as RadioButton
        purple.performClick()
        assertEquals(disabled, toastText())
        assertFalse(purple.isChecked)
        // Resetting between clicks makes each check see only that click's toast.
        ShadowToast.reset()
        root.findViewById<CheckBox>(R.id.CB1).performClick()
        assertEquals(disabled, toastText())
        ShadowToast.reset()
        root.findViewById<CheckBox>(R.id.CB2).performClick()
        assertEquals(disabled, toastText())
        ShadowToast.reset()
        root.findViewById<View>(R.id.B2).performClick()
        assertEquals(disabled, toastText())
        assertNull(ShadowDialog.getLatestDialog())

        val options = prefs("options")
        assertEquals("deep blue", options.getString("theme_color", "deep blue"))
        assertEquals(2, options.getInt("decimals", 4))
        assertTrue(options.getBoolean("show_instructions", true))
        assertTrue(options.getBoolean("show_menu_button", true))
        assertTrue(root.findViewById<CheckBox>(R.id.CB1).isChecked)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun themeMapsEachColourAndStyleToItsStyleAndEachIconStyleToItsLauncherAlias() {
        val activity = startMain()
        val pkg = activity.packageName
        val tags = listOf("purple", "sky magenta", "pink", "cherry", "red", "olivine", "yellow",
            "orange", "coral", "brown", "green", "aqua green", "mint", "cerulean", "cian", "gray",
            "gray blue", "glaucous", "deep blue", "blue", "unknown")
        for (style in 0..1) for (tag in tags) {
            // Each word of the tag is capitalised and the words are joined, so "sky magenta" gives
            // SkyMagenta, and an unknown tag expects DeepBlue. getIdentifier gives 0 for a name
            // with no style.
            val name = if (tag == "unknown") "DeepBlue"
                else tag.split(" ").joinToString("") { it.replaceFirstChar(Char::uppercase) }
            val expected = activity.resources.getIdentifier(
                "AppTheme_${if (style == 0) "Light" else "Dark"}_$name", "style", pkg)
            // commit writes synchronously, so Theme reads the new colour and style straight away.
            prefs("options").edit().putString("theme_color", tag).putInt("theme_style", style).commit()
            assertEquals(tag, expected, Theme.getActiveTheme(activity))
            assertEquals(tag, expected, Theme.getTheme(activity, tag))
            Theme.onActivityCreateSetTheme(activity)
            assertEquals(tag, expected, shadowOf(activity).callGetThemeResId())

            // Icon style 0 is the C set, 1 the PT set: exactly one alias is left enabled.
            Theme.setIconStyle(activity, style, tag)
            // IconColour names have the form C or PT plus the colour name. The filter must leave
            // exactly the one alias for this style and tag.
            assertEquals(listOf((if (style == 0) "C" else "PT") + name),
                Theme.IconColour.entries.map { it.name }.filter {
                    activity.packageManager.getComponentEnabledSetting(ComponentName(pkg, "$pkg.$it")) ==
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED })
        }
    }
}
