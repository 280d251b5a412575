/*
 * Hosts the apps screen as a fragment whose only code-driven work is the banner. onCreateView
 * inflates the layout, finds the ad view, reads the "is_pro" flag from the "settings" preferences
 * (false when absent) and passes both to GeneralFunctions.set_Ad.
 */
package chemical.applications.regression.analysis

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdView

class Apps : Fragment() {
    private var prefs: SharedPreferences? = null
    private var prefEditor: SharedPreferences.Editor? = null
    private var root: View? = null
    private var isPremium = false

    val GF = GeneralFunctions()
    lateinit var adView: AdView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.apps, container, false)

        // Order matters: adView is lateinit, and isPremium must be loaded before set_Ad reads
        // them.
        loadControls()
        loadPreferences()

        GF.set_Ad(adView, requireContext(), isPremium)

        return root
    }

    private fun loadControls() {
        adView = root!!.findViewById(R.id.adView)
    }

    private fun loadPreferences() {
        prefs = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        prefEditor = prefs!!.edit()

        isPremium = prefs!!.getBoolean("is_pro", false)
    }
}
