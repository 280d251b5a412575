/*
 * Decides when to show a dialog promoting the units conversor app, using counters kept in the
 * "units_conversor" SharedPreferences file. The prefs, the editor, the dialog and its views are
 * held in fields of this singleton, so tryUC depends on prefEditor having been set by
 * tryUnitsConversor. B1 opts out, B2 resets the counters, and B3 opts out and opens the store
 * listing.
 */
package chemical.applications.regression.analysis

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Window
import android.widget.Button
import android.widget.ImageView

object UnitsConversor {

    private const val LAUNCHES_UNTIL_PROMPT = 4
    /**
     * With 0 days, the time check below reduces to the first-launch time itself, so only the
     * launch count gates the prompt.
     */
    private const val DAYS_UNTIL_PROMPT = 0
    private const val APP_NAME = "chemical.applications.units.conversor"

    val GF = GeneralFunctions()

    var prefs: SharedPreferences? = null
    var prefEditor: SharedPreferences.Editor? = null
    var DI: Dialog? = null
    var B1: Button? = null
    var B2: Button? = null
    var B3: Button? = null
    var IV1: ImageView? = null

    fun tryUnitsConversor(mContext: Context, force: Boolean): Boolean {

        prefs = mContext.getSharedPreferences("units_conversor", Context.MODE_PRIVATE)
        prefEditor = prefs!!.edit()

        // Forcing skips both the opt-out flag and the counters.
        if (force) {
            tryUC(mContext, prefEditor)
            return true
        } else {
            if (prefs!!.getBoolean("dontshowagain", false)) {
                return false
            }

            // Counting starts from 0: the first call stores 1, and the fourth call reaches 4 and
            // prompts.
            var launch_count = prefs!!.getLong("launch_count", 0)
            launch_count++
            prefEditor!!.putLong("launch_count", launch_count)

            // Get date of first launch
            var date_firstLaunch = prefs!!.getLong("date_firstlaunch", 0)
            // A stored 0 means no first launch has been recorded yet.
            if (date_firstLaunch == 0L) {

                date_firstLaunch = System.currentTimeMillis()

                prefEditor!!.putLong("date_firstlaunch", date_firstLaunch)

            }

            if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
                if (System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000) {

                    // On this path the new count and date are only staged in prefEditor. B1 or B3
                    // write them with their commit, and B2 overwrites them.
                    tryUC(mContext, prefEditor)
                    return true

                }
            }

            // commit writes the count synchronously before returning false.
            prefEditor!!.commit()

            return false

        }

    }

    /**
     * The buttons write through the prefEditor field; editor is only checked against null, so
     * prefEditor must be set before any button is clicked.
     */
    fun tryUC(mContext: Context, editor: SharedPreferences.Editor?) {

        DI = Dialog(mContext)
        DI!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Dismissing by back or by tapping outside writes nothing, so staged counts stay unsaved.
        DI!!.setCancelable(true)
        if (DI!!.window != null) {
            DI!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        DI!!.setContentView(R.layout.units_conversor)

        B1 = DI!!.findViewById(R.id.B1)
        B2 = DI!!.findViewById(R.id.B2)

        B3 = DI!!.findViewById(R.id.B3)

        IV1 = DI!!.findViewById(R.id.IV1)

        B1!!.setOnClickListener {
            if (editor != null) {
                prefEditor!!.putBoolean("dontshowagain", true)
                prefEditor!!.commit()
            }
            DI!!.dismiss()
        }

        B2!!.setOnClickListener{
            // Resetting all three keys restarts counting from the next call; apply writes in the
            // background.
            prefEditor!!.putLong("launch_count", 0)
            prefEditor!!.putLong("date_firstlaunch", 0)
            prefEditor!!.putBoolean("dontshowagain", false)

            prefEditor!!.apply()

            DI!!.dismiss()

        }

        B3!!.setOnClickListener {
            if (editor != null) {
                prefEditor!!.putBoolean("dontshowagain", true)
                prefEditor!!.commit()
            }

            // Also sets the opt-out flag before opening the store listing for APP_NAME. With no
            // store client there is nothing to open.
            try {
                mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$APP_NAME")))
            } catch (_: ActivityNotFoundException) {}

            DI!!.dismiss()
        }

        setIV1(mContext)

        DI!!.show()

    }

    private fun setIV1(mContext: Context) {

        // IV1 must already be found, which happens above before this is called.
        GF.spinView(IV1!!)

    }

}
