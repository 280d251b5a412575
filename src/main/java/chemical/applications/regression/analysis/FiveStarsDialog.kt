/*
 * Counts app launches in the "apprater" preferences and shows a rating dialog once enough launches
 * have passed, or at once when forced. The Boolean rateUs decides, and the other overload builds
 * the dialog, storing its buttons, rating bar and logos in the object's shared fields, which each
 * showing overwrites. Both overloads use the same prefEditor, opened at the start of the deciding
 * call, so the dialog's buttons write through the editor of the call that showed it. The stored
 * internal_rate presets the rating bar and is rewritten whenever the user changes it.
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
import android.widget.RatingBar

//Five stars
object FiveStarsDialog
{
    private const val APP_NAME = "chemical.applications.regression.analysis"                                            //package name for rate link
    // Fallback theme name when "options" has no theme_color.
    private const val DEFAULT_COLOR = "deep blue"
    private const val LAUNCHES_UNTIL_PROMPT = 15                                                                       //How many times must the app be launched before prompting.
    // With zero days the date check passes as soon as a first-launch date is stored, so only the
    // launch count gates the prompt.
    private const val DAYS_UNTIL_PROMPT = 0                                                                             //How many days must have passed from first launch before prompting.
    var prefs:SharedPreferences? = null                                                                                 //all preferences
    var prefEditor:SharedPreferences.Editor? = null                                                                     //the modifier of prefs

    var DI:Dialog? = null                                                                                               //main dialog
    var B1:Button? = null                                                                                               //never ask again
    var B2:Button? = null                                                                                               //remind later
    var B3:Button? = null                                                                                               //go to playstore to rate
    var RB1:RatingBar? = null                                                                                           //set rating
    var IV1:ImageView? = null                                                                                           //logo image
    var IV2:ImageView? = null                                                                                           //app logo image
    val GF = GeneralFunctions()                                                                                         //general functions

    //Count launches and show the rate dialog when due, or always if forced
    fun rateUs(mContext: Context, force: Boolean):Boolean
    {
        prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE)
        prefEditor = prefs!!.edit()
        // Forcing skips the opt-out flag and leaves the counters untouched.
        when(force)
        {
            true ->
            {
                rateUs(mContext, prefEditor)
                return true
            }
            else ->
            {
                //Don't show again?
                if(prefs!!.getBoolean("dontshowagain", false))
                    return false
                //Increment launch counter
                val launchCount = prefs!!.getLong("launch_count", 0) + 1
                prefEditor!!.putLong("launch_count", launchCount)
                //Get date of first launch
                var dateFirstLaunch = prefs!!.getLong("date_firstlaunch", 0)
                // A 0 timestamp means no first launch is recorded yet, including after Remind
                // later has reset it.
                if(dateFirstLaunch == 0L)
                {
                    dateFirstLaunch = System.currentTimeMillis()
                    prefEditor!!.putLong("date_firstlaunch", dateFirstLaunch)
                }
                //Wait at least n days before opening
                if(launchCount >= LAUNCHES_UNTIL_PROMPT)
                    if(System.currentTimeMillis() >= dateFirstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
                    {
                        rateUs(mContext, prefEditor)
                        return true
                    }
                // Reached only when no dialog is shown; commit persists the new count and any
                // first-launch date.
                prefEditor!!.commit()
                return false
            }
        }
    }

    //Show the rate dialog
    fun rateUs(mContext: Context, editor: SharedPreferences.Editor?)
    {
        DI = Dialog(mContext)
        DI!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DI!!.setCancelable(true)
        DI!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        DI!!.setContentView(R.layout.rate)
        B1 = DI!!.findViewById(R.id.B1)
        B2 = DI!!.findViewById(R.id.B2)
        B3 = DI!!.findViewById(R.id.B3)
        RB1 = DI!!.findViewById(R.id.RB1)
        IV1 = DI!!.findViewById(R.id.IV1)
        IV2 = DI!!.findViewById(R.id.IV2)
        // Restores the rating the user last set, or 0 if none was stored.
        RB1!!.rating = prefs!!.getFloat("internal_rate", 0f)

        //No thanks
        B1!!.setOnClickListener()
        {
            if(editor!=null)
            {
                // With dontshowagain set, later unforced calls return false before counting.
                prefEditor!!.putBoolean("dontshowagain", true)
                prefEditor!!.commit()
            }
            DI!!.dismiss()
        }

        //Remind later
        B2!!.setOnClickListener()
        {
            // Remind later restarts the cycle: with the count and date at zero, the next unforced
            // call stores 1 and a fresh date, so the prompt returns after another
            // LAUNCHES_UNTIL_PROMPT launches.
            prefEditor!!.putLong("launch_count", 0)
            prefEditor!!.putLong("date_firstlaunch", 0)
            prefEditor!!.putBoolean("dontshowagain", false)
            prefEditor!!.apply()

            DI!!.dismiss()
        }

        //Rate now
        B3!!.setOnClickListener()
        {
            if(editor!=null)
            {
                prefEditor!!.putBoolean("dontshowagain", true)
                prefEditor!!.commit()
            }
            //With no store client there is nothing to open
            try { mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$APP_NAME"))) }
            catch (_: ActivityNotFoundException) {}
            // The dialog closes whether or not a store app was found.
            DI!!.dismiss()
        }

        //Rating bar change
        RB1!!.setOnRatingBarChangeListener{rb, v, b ->
            prefEditor!!.putFloat("internal_rate", RB1!!.rating)
            // Saved on every change, so the next dialog opens with this rating.
            prefEditor!!.apply()
        }

        // Both logos follow theme_color from "options", and IV1 is also passed to GF.spinView.
        setIV1(mContext)
        setIV2(mContext)
        DI!!.show()
    }

    private fun setIV1(mContext: Context)
    {
        val s = mContext.getSharedPreferences("options", Context.MODE_PRIVATE).getString("theme_color", DEFAULT_COLOR)
        IV1!!.setImageDrawable(Theme.getLogo(mContext, "$s"))
        GF.spinView(IV1!!)
    }

    private fun setIV2(mContext: Context)
    {
        val s = mContext.getSharedPreferences("options", Context.MODE_PRIVATE).getString("theme_color", DEFAULT_COLOR)
        IV2!!.setImageDrawable(Theme.getAppLogo(mContext, 1, "$s"))
    }
}
