/*
 * Shows the about screen inside a fragment. onCreateView inflates the layout, looks up the contact
 * button and the ad view, reads the premium flag from the "settings" preferences and hands both to
 * GeneralFunctions.set_Ad. Tapping the button builds a plain-text send intent whose subject and
 * body come from string resources, and the user picks a mail client from a chooser. If the chooser
 * cannot be started, the exception message is shown as a toast.
 */
package chemical.applications.regression.analysis

import android.content.Context
import android.content.SharedPreferences
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdView

class About : Fragment() {
    var prefs: SharedPreferences? = null
    var prefEditor: SharedPreferences.Editor? = null
    var root: View? = null
    var isPremium = false

    //Controls
    var A1: Button? = null

    val GF = GeneralFunctions()
    lateinit var adView: AdView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.about, container, false)

        // This must run before set_Ad and the listener line, since adView is lateinit and A1 is
        // only filled here. loadPreferences must also come first, so that isPremium holds the
        // stored value rather than its false default.
        loadControls()
        loadPreferences()

        GF.set_Ad(adView, requireContext(), isPremium)

        A1!!.setOnClickListener { contact() }

        return root
    }

    fun loadControls() {
        A1 = root!!.findViewById(R.id.A01)
        adView = root!!.findViewById(R.id.adView)
    }

    fun loadPreferences() {
        prefs = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        prefEditor = prefs!!.edit()

        isPremium = prefs!!.getBoolean("is_pro", false)
    }

    private fun sendEmail(mailTo:String, subject:String, message:String) {

        val emailIntent = Intent(Intent.ACTION_SEND)

        emailIntent.data = Uri.parse("mailto:")
        emailIntent.type = "text/plain"

        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        emailIntent.putExtra(Intent.EXTRA_TEXT, message)

        try {
            startActivity(Intent.createChooser(emailIntent, "Choose Email Client..."))
        }
        catch (error:Exception){

            Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
        }
    }

    fun contact() {
        val subject = getString(R.string.contact_subject)
        val message = getString(R.string.contact_message)

        sendEmail ("support@mail.example", subject, message)
    }
}
