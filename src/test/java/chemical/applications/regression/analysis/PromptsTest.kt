/*
 * Tests the two prompts that Home's resume and back presses can bring up. The rate prompt is
 * counted in the apprater store and is due at launch 15. The UnitsConversor prompt is counted in
 * units_conversor and is due at launch 4. Each store keeps launch_count, date_firstlaunch and
 * dontshowagain, which counts reads together. Back first hides the keyboard, then shows a due
 * prompt, and leaves the activity only when none is due. B1, B2 and B3 answer no thanks, later and
 * open the store.
 */
package chemical.applications.regression.analysis

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PromptsTest {

    /**
     * Idles after back so work queued by it has run before the checks.
     */
    private fun MainActivity.back() { onBackPressedDispatcher.onBackPressed(); idle() }

    private fun shown(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun Dialog.tap(id: Int) { findViewById<View>(id).performClick(); idle() }

    private fun counts(name: String) = prefs(name).run {
        // -1 marks a value that was never written.
        Triple(getLong("launch_count", -1), getLong("date_firstlaunch", -1), getBoolean("dontshowagain", false))
    }

    @Test
    fun backHidesTheKeyboardThenShowsTheDuePromptsThenLeaves() {
        prefs("apprater").edit().putLong("launch_count", 13).commit()
        prefs("units_conversor").edit().putLong("launch_count", 3).commit()
        val activity = startMain() // Home's resume is rate launch 14
        val home = activity.screen().requireView()
        val row = home.findViewById<ViewGroup>(R.id.LL1).getChildAt(0)
        row.findViewById<View>(R.id.b).performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.KB1).visibility)

        // With the keyboard open, back only closes it and counts no launch.
        activity.back()
        assertEquals(View.GONE, home.findViewById<View>(R.id.KB1).visibility)
        assertNull(shown())

        activity.back() // rate launch 15: the rate prompt; no thanks
        shown()!!.run { assertNotNull(findViewById<RatingBar>(R.id.RB1)); tap(R.id.B1) }
        // No thanks sets dontshowagain.
        assertTrue(counts("apprater").third)

        activity.back() // units launch 4: the Units Conversor prompt; later
        val units = shown()!!
        assertNull(units.findViewById<RatingBar>(R.id.RB1))
        units.tap(R.id.B2)
        // Later sets the launch count and first-launch date back to 0 and keeps dontshowagain
        // false, so counting starts over.
        assertEquals(Triple(0L, 0L, false), counts("units_conversor"))
        assertFalse(activity.isFinishing)

        activity.back() // nothing is due: the app is left
        // The back that leaves still counts a units_conversor launch, from 0 to 1.
        assertEquals(1L, counts("units_conversor").first)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun promptButtonsStoreTheRatingResetLaterAndOpenTheStore() {
        prefs("apprater").edit().putLong("launch_count", 14).commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        idle()
        var rate = shown()!! // Home's resume is launch 15
        // Setting the rating stores it in internal_rate at once, before any button is pressed.
        rate.findViewById<RatingBar>(R.id.RB1).rating = 4f
        assertEquals(4f, prefs("apprater").getFloat("internal_rate", 0f))
        rate.tap(R.id.B2)
        assertFalse(rate.isShowing)
        assertEquals(Triple(0L, 0L, false), counts("apprater"))

        prefs("apprater").edit().putLong("launch_count", 14).commit()
        // Pausing and resuming counts launch 15 again, and the prompt opens with the stored
        // rating.
        controller.pause().resume(); idle()
        rate = shown()!!
        assertEquals(4f, rate.findViewById<RatingBar>(R.id.RB1).rating)
        rate.tap(R.id.B3)
        assertStore(activity, "chemical.applications.regression.analysis")
        // Opening the store also sets dontshowagain.
        assertTrue(counts("apprater").third)

        prefs("units_conversor").edit().putLong("launch_count", 3).commit()
        activity.back()
        shown()!!.tap(R.id.B3)
        assertStore(activity, "chemical.applications.units.conversor")
        assertTrue(counts("units_conversor").third)

        // with no store on the device, the store buttons only close their prompts
        shadowOf(activity.application).checkActivities(true)
        // true shows the prompt whatever the counts and dontshowagain say.
        FiveStarsDialog.rateUs(activity, true)
        shown()!!.tap(R.id.B3)
        UnitsConversor.tryUnitsConversor(activity, true)
        shown()!!.tap(R.id.B3)
        // Both prompts are closed even though no activity could be started.
        assertNull(shown())
    }

    private fun assertStore(activity: MainActivity, app: String) {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=$app", intent.dataString)
    }

    @Test
    fun ratePromptIsDueAtLaunch15AndUnitsPromptAtLaunch4UntilNeverAgain() {
        val activity = startMain() // Home's resume is rate launch 1
        // Home's resume was launch 1, so thirteen calls reach 14 without a prompt and the next
        // call is launch 15.
        repeat(13) { assertFalse(FiveStarsDialog.rateUs(activity, false)) }
        assertEquals(14L, counts("apprater").first)
        assertTrue(FiveStarsDialog.rateUs(activity, false))
        shown()!!.tap(R.id.B1)
        // After no thanks, the rate prompt never comes again unless forced with true.
        assertFalse(FiveStarsDialog.rateUs(activity, false))
        assertTrue(FiveStarsDialog.rateUs(activity, true))

        // Home's resume doesn't count units_conversor, so three calls reach 3 and store the
        // first-launch time. The fourth call is due.
        repeat(3) { assertFalse(UnitsConversor.tryUnitsConversor(activity, false)) }
        assertEquals(3L, counts("units_conversor").first)
        assertTrue(counts("units_conversor").second > 0)
        assertTrue(UnitsConversor.tryUnitsConversor(activity, false))
        shown()!!.tap(R.id.B1)
        assertFalse(UnitsConversor.tryUnitsConversor(activity, false))
        assertTrue(UnitsConversor.tryUnitsConversor(activity, true))
    }
}
