/*
 * Checks MainActivity's navigation. A fully set-up activity starts on Home, and the drawer's menu
 * holds two groups whose items are the destinations in this order. Choosing Settings from the menu
 * moves the NavController there. The main looper is idled so queued work from the menu action runs
 * before the checks. The host's primary navigation fragment confirms that a Settings fragment is
 * really shown, not just the destination id.
 */
package chemical.applications.regression.analysis

import android.os.Looper
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnHomeAndTheDrawerOpensEachDestination() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val navController = activity.findNavController(R.id.nav_host_fragment)
        assertEquals(R.id.nav_home, navController.currentDestination!!.id)

        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        val g1 = menu.findItem(R.id.G1).subMenu!!
        val g2 = menu.findItem(R.id.G2).subMenu!!
        assertEquals(listOf(R.id.nav_home, R.id.nav_chart), (0 until g1.size()).map { g1.getItem(it).itemId })
        assertEquals(listOf(R.id.nav_settings, R.id.nav_premium, R.id.nav_about, R.id.nav_apps),
            (0 until g2.size()).map { g2.getItem(it).itemId })

        menu.performIdentifierAction(R.id.nav_settings, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.nav_settings, navController.currentDestination!!.id)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertTrue(host.childFragmentManager.primaryNavigationFragment is Settings)
    }
}
