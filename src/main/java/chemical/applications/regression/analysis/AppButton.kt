/*
 * Compound view for one entry in a list of apps. It inflates its own layout, reads the initials,
 * package suffix, style and title from XML attributes, and shows a generated logo with the title.
 * The download and rate buttons both open the store page for the package. The share button sends a
 * text recommendation through a chooser. Each tap first plays GeneralFunctions.bounceButtonC on
 * the tapped view.
 */
package chemical.applications.regression.analysis

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

class AppButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    lateinit var sa: TypedArray
    private val GF = GeneralFunctions()

    private var style = ""
    private var title = ""
    private var appPackage = ""
    private var initials = ""
    private var IV1: ImageView? = null
    private var LL1: LinearLayout? = null
    private var TV1: TextView? = null
    private var B1: Button? = null
    private var B2: Button? = null
    private var B3: Button? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.app_button, this, true)

        // Attributes are read only when the view is inflated from XML; when it is built in code,
        // the fields keep their empty defaults. The indices follow the order of the AppButton
        // styleable, and recycle must come after the last read.
        if (attrs != null) {
            sa = context.obtainStyledAttributes(attrs, R.styleable.AppButton, 0, 0)

            this.style = "${sa.getString(2)}"
            this.title = sa.getString(3).toString()
            this.appPackage = sa.getString(1).toString()
            this.initials = sa.getString(0).toString()
            sa.recycle()
        }

        IV1 = findViewById(R.id.shape)
        LL1 = findViewById(R.id.test)
        TV1 = findViewById(R.id.app_title)
        B1 = findViewById(R.id.app_download)
        B2 = findViewById(R.id.app_rate)
        B3 = findViewById(R.id.app_share)

        IV1!!.setImageDrawable(Theme.getAppLogo(context, initials))
        TV1!!.text = title

        IV1!!.setOnClickListener {
            // The logo's parent is cast to RelativeLayout, so the layout must keep that view as
            // the logo's direct parent or the tap throws.
            GF.bounceButtonC(IV1!!.parent as RelativeLayout)
        }

        B1!!.setOnClickListener{
            GF.bounceButtonC(B1!!)
            goApp(appPackage)
        }
        B2!!.setOnClickListener{
            GF.bounceButtonC(B2!!)
            goApp(appPackage)
        }
        B3!!.setOnClickListener{
            GF.bounceButtonC(B3!!)
            shareApp(title, appPackage)
        }
    }

    private fun goApp(appPackage: String) {
        // With no store client there is nothing to open.
        try {
            // The id is the fixed package prefix plus appPackage, so an appPackage of "x" opens
            // the details page for chemical.applications.x.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=chemical.applications.$appPackage")))
        } catch (ignored: ActivityNotFoundException) {
        }
    }

    private fun shareApp(title: String, appPackage: String) {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, title)

            // The message is a newline, the recommendation text and a blank line, followed by the
            // store web address for the same package id.
            val shareMessage = "\n" + context.getString(R.string.recommend_app) + "\n\n"
            intent.putExtra(Intent.EXTRA_TEXT, "${shareMessage}https://play.google.com/store/apps/details?id=chemical.applications.${appPackage.trimIndent()}")
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.choose_one)))
        } catch (ignored: Exception) { // Nothing happens
        }
    }
}
