/*
 * Sets up the app's single activity: a fullscreen window with no title, a toolbar used as the
 * action bar, and a navigation drawer bound to the controller of the nav host fragment. onCreate
 * builds the shared AppBarConfiguration from the five top-level destinations and the drawer.
 * onSupportNavigateUp later reads that configuration, so onCreate must run first. onCreate also
 * restyles the titles of two menu groups.
 */
package chemical.applications.regression.analysis

import android.os.Bundle
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.navigation.NavigationView

class MainActivity : AppCompatActivity() {

    /**
     * Assigned only in onCreate and read by onSupportNavigateUp; reading it earlier throws
     * UninitializedPropertyAccessException. Its fallback listener returns false, so an unhandled
     * up action falls through to super.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration

    override fun onCreate(savedInstanceState: Bundle?) {

        // Removing status bar and support actionbar

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Both window changes come before setContentView, because requestWindowFeature throws once
        // the content has been set.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )


        super.onCreate(savedInstanceState)

        // Called before setContentView so that any theme it applies affects the views inflated
        // from activity_main.
        Theme.onActivityCreateSetTheme(this)

        setContentView(R.layout.activity_main)

        // Find the toolbar

        val toolbar: Toolbar = findViewById(R.id.toolbar)


        // Adding Toolbar to the application

        setSupportActionBar(toolbar)



        // Creating navigation view

        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)

        val navView: NavigationView = findViewById(R.id.nav_view)

        // Resolves the controller from the nav host fragment view inside activity_main, so that
        // view must already be inflated.
        val navController = findNavController(R.id.nav_host_fragment)

        // Navigation items in the nav_host_fragment, necessary for hamburger button work

        val navigationItems = setOf(
            R.id.nav_home, R.id.nav_settings, R.id.nav_about, R.id.nav_premium, R.id.nav_apps
        )


        // Passing each item as an ID into appBarConfiguration

        appBarConfiguration = AppBarConfiguration.Builder(navigationItems)

            .setOpenableLayout(drawerLayout).setFallbackOnNavigateUpListener { false }


            .build()

        // Continuing Drawer and navController actions



        setupActionBarWithNavController(navController, appBarConfiguration)


        navView.setupWithNavController(navController)



        // Setup group header styling

        val menu = navView.menu

        // Each group title is wrapped in a SpannableString whose GroupTitle span covers the whole
        // text, from 0 to its length, so the style applies to every character.
        val g1 = menu.findItem(R.id.G1)
        val t1 = SpannableString(g1.title)
        t1.setSpan(TextAppearanceSpan(this, R.style.GroupTitle), 0, t1.length, 0)
        g1.title = t1


        val g2 = menu.findItem(R.id.G2)
        val t2 = SpannableString(g2.title)
        t2.setSpan(TextAppearanceSpan(this, R.style.GroupTitle), 0, t2.length, 0)
        g2.title = t2
    }



    // Make sure that the hamburger button works (opening the Drawer)

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // On a top-level destination this opens the drawer; on any other destination it pops back,
        // and super handles the case where neither applies.
        return navController.navigateUp(
            appBarConfiguration
        ) || super.onSupportNavigateUp()
    }

}
