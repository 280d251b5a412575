/*
 * Drives MainActivity through its navigation drawer under Robolectric and checks what the screens
 * do: the intents that About and the apps screen start, what a click on B1 in Premium leaves
 * behind, where ads appear, and how Home, Chart and Premium treat a purchase that fails
 * verification. Each test builds its own activity with the shared helpers startMain, open, idle,
 * prefs and toastText, and the purchase test signs with newKeys and sign. Drawer actions are
 * always followed by idling the main looper, so assertions see the state after navigation and
 * posted work.
 */
package chemical.applications.regression.analysis

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /**
     * Each call takes the next intent off the shadow's queue of started activities, so calls read
     * intents in start order. When none is queued, Kotlin's null check on the non-null return type
     * fails right here.
     */
    private fun MainActivity.started(): Intent = shadowOf(this).nextStartedActivity

    /**
     * True only when the latest dialog's content view has a TextView reading "Ad" as its first
     * child. No dialog, a different layout or other text all give false.
     */
    private fun adShown(): Boolean =
        (ShadowDialog.getLatestDialog()?.findViewById<View>(android.R.id.content) as? ViewGroup)
            ?.getChildAt(0)?.let { it is TextView && it.text == "Ad" } == true

    @Test
    fun aboutContactOpensAnEmailChooser() {
        val activity = startMain()
        activity.open(R.id.nav_about).requireView().findViewById<View>(R.id.A01).performClick()
        val chooser = activity.started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(listOf("support@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(activity.getString(R.string.contact_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(activity.getString(R.string.contact_message), mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun premiumLogoSpinsAndBuyAnswersUnpaid() {
        val activity = startMain()
        val root = activity.open(R.id.nav_premium).requireView()
        // Advances the main looper's clock by two seconds so delayed work on the Premium screen
        // has run. A rotation still at zero fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNotEquals(0f, root.findViewById<View>(R.id.IV1).rotation)
        assertEquals(View.GONE, root.findViewById<View>(R.id.already_premium).visibility)
        root.findViewById<View>(R.id.B1).performClick()
        idle()
        // The click must end in a toast starting with "Error: ", and is_pro must not read true.
        // Because the default is false, a missing key also passes.
        assertTrue(toastText()!!.startsWith("Error: "))
        assertFalse(prefs("settings").getBoolean("is_pro", false))
    }

    @Test
    fun appsUnitsConversorOpensItsStorePageAndSharesARecommendation() {
        val activity = startMain()
        val root = activity.open(R.id.nav_apps).requireView()
        assertEquals("Units Conversor", root.findViewById<TextView>(R.id.app_title).text.toString())
        val page = "details?id=chemical.applications.units.conversor"
        // Download and rate must each start an ACTION_VIEW intent for the same page. Each
        // started() call consumes one of them.
        for (id in listOf(R.id.app_download, R.id.app_rate)) {
            root.findViewById<View>(id).performClick()
            val store = activity.started()
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("market://$page", store.dataString)
        }
        root.findViewById<View>(R.id.app_share).performClick()
        val share = activity.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("\n" + activity.getString(R.string.recommend_app) +
            "\n\nhttps://play.google.com/store/apps/$page", share.getStringExtra(Intent.EXTRA_TEXT))

        // with no store on the device, download does nothing
        shadowOf(activity.application).checkActivities(true)
        // With checkActivities on, Robolectric throws when no activity resolves a started intent.
        // The test passes only if the click keeps that exception from escaping.
        root.findViewById<View>(R.id.app_download).performClick()
    }

    @Test
    fun freeUserSeesTheBannerEverywhereAndAnInterstitialOnTheThirdResume() {
        val activity = startMain()
        for (id in listOf(0, R.id.nav_chart, R.id.nav_settings, R.id.nav_premium, R.id.nav_about,
                R.id.nav_apps)) {
            val screen = if (id == 0) activity.screen() else activity.open(id)
            val ad = screen.requireView().findViewById<AdView>(R.id.adView)
            assertEquals(View.VISIBLE, ad.visibility)
            assertEquals("Ad", ad.text.toString())
        }
        // Resumes of Home or Chart so far: Home at the start, then Chart; Home again is the third.
        assertFalse(adShown())
        activity.open(R.id.nav_home)
        assertTrue(adShown())
    }

    @Test
    fun interstitialCountWrapsAtThree() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val counts = mutableListOf<Int>()
        var ads = 0
        repeat(5) {
            val before = ShadowDialog.getShownDialogs().size
            controller.pause().resume(); idle()
            // -1 as the default makes a missing key visible. setup() already resumed once, and a
            // first value of 2 means that resume left 1. The loop's resumes then give 2, 0, 1, 2,
            // 0, so the counter returns to 0 on every third resume.
            counts += prefs("settings").getInt("interstitialCount", -1)
            // Counts only the dialogs shown during this pause and resume. The two wraps to 0
            // account for the two ads expected.
            ads += ShadowDialog.getShownDialogs().size - before
        }
        assertEquals(listOf(2, 0, 1, 2, 0), counts)
        assertEquals(2, ads)
    }

    @Test
    fun anUnverifiedPurchaseTurnsPremiumOffWithInvalidPurchase() {
        // Signed by a key of this test: the placeholder keys verify no signature at all.
        val json = """{"productId":"ra_premium","purchaseState":1,"purchaseToken":"t","acknowledged":true}"""
        val purchase = Purchase(json, sign(newKeys(), json))
        val activity = startMain()
        // Each screen has its own handlePurchases, so when dispatches by runtime type. A screen of
        // any other type would call nothing and fail the toast check.
        for (id in listOf(R.id.nav_home, R.id.nav_chart, R.id.nav_premium)) {
            val screen = activity.open(id)
            ShadowToast.reset()
            when (screen) {
                is Home -> screen.handlePurchases(listOf(purchase))
                is Chart -> screen.handlePurchases(listOf(purchase))
                is Premium -> screen.handlePurchases(listOf(purchase))
            }
            assertEquals("Error : Invalid Purchase", toastText())
            assertTrue(prefs("settings").contains("is_pro"))
            assertFalse(prefs("settings").getBoolean("is_pro", true))
            // Removing the key before the next screen makes its contains check prove that screen's
            // own write.
            prefs("settings").edit().remove("is_pro").commit()
        }
    }
}
