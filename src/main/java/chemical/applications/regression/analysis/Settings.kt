/*
 * Shows the settings screen and keeps two private SharedPreferences files in step with its
 * controls: "options" for display choices and "settings" for the is_pro flag and a fav_count
 * counter. onCreateView inflates the layout, binds the views and attaches listeners. onResume then
 * reloads every stored value into fields, pushes them into the spinners, radio buttons, check
 * boxes and menu button, and sets up the ad. Each handler writes its value through the options
 * editor with commit and updates the matching field. Theme color, the two check boxes and reset
 * are gated on is_pro, while theme style and color changes end in Theme.changeToTheme on the
 * activity.
 */
package chemical.applications.regression.analysis

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.Toast
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.android.gms.ads.AdView

/**
 * Views are bound in onCreateView but the preference editors only in onResume, so every handler
 * that writes a preference relies on onResume having run first.
 */
class Settings : Fragment() {

    //.........................................................................
    var root: View? = null
    private lateinit var themeColorTable: TableLayout
    private lateinit var instructionsCheckBox: CheckBox
    private lateinit var menuButtonCheckBox: CheckBox
    private lateinit var resultModeSpinner: Spinner
    private lateinit var decimalsSpinner: Spinner
    private lateinit var themeStyleGroup: RadioGroup
    private lateinit var separatorGroup: RadioGroup
    private lateinit var menuButton: Button
    private lateinit var resetButton: Button
    private lateinit var optionsLayout: LinearLayout
    private lateinit var resetDialog: Dialog
    private lateinit var cancelButton: Button
    private lateinit var confirmButton: Button
    lateinit var adView: AdView
    //.........................................................................
    private lateinit var settingsPreferences: SharedPreferences
    private lateinit var optionsPreferences: SharedPreferences
    private lateinit var settingsEditor: SharedPreferences.Editor
    private lateinit var optionsEditor: SharedPreferences.Editor
    /**
     * These starting values are replaced by loadPreferences on each resume, whose own defaults
     * apply when a key is absent; show_instructions, for example, reads as true although this
     * field starts false.
     */
    private var separator: Int = 0
    private var showInstructions: Boolean = false
    private var showMenuButton: Boolean = true
    private var resultMode: Int = 0
    private var decimals: Int = 4
    private var themeStyle: Int = 0
    private var isPremium: Boolean = false
    private var themeColor: String = "deep blue"
    private var themeIcon: Int = 1
    //.........................................................................
    private val generalFunctions =  GeneralFunctions()
    //.........................................................................

    override fun onCreateView (inflater: LayoutInflater, container: ViewGroup?,
                               savedInstanceState: Bundle?
    ): View {
        // The root is inflated without attaching to the container, and loadControls must run
        // before the listeners below because they use the lateinit views it assigns.
        root = inflater.inflate(R.layout.settings, container, false)
        loadControls()

        // The Spinner reports selections here, including the one set through setSelection in
        // onResume, so the stored position is written back and the options layout visibility is
        // refreshed.
        resultModeSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                onSelectedItemSP1()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        decimalsSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                onSelectedItemSP2()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        menuButton.setOnClickListener { openMenu() }
        resetButton.setOnClickListener { restoreSettings() }
        instructionsCheckBox.setOnClickListener { clickCB1() }
        menuButtonCheckBox.setOnClickListener { clickCB2() }
        return root!!
    }
    //.........................................................................

    override fun onResume() {
        super.onResume()
        // Runs first because it assigns the editors and fields that every setter below and every
        // handler reads.
        loadPreferences()
        setSP1()
        setSP2()
        // Builds the color buttons before setRB walks the table rows to mark the stored color.
        setTL1()
        setRG3()
        setRG4()
        setRB()
        setCB1()
        setCB2()
        setB1()
        // is_pro is passed so GeneralFunctions can decide how to treat the ad view for premium
        // users.
        generalFunctions.set_Ad(adView, this.requireContext(), this.isPremium)
    }
    //.........................................................................
    //.........................................................................

    private fun loadControls (){
        resultModeSpinner = root!!.findViewById(R.id.SP1)
        decimalsSpinner = root!!.findViewById(R.id.SP2)
        themeStyleGroup = root!!.findViewById(R.id.RG3)
        separatorGroup = root!!.findViewById(R.id.RG4)
        themeColorTable = root!!.findViewById(R.id.TL1)
        menuButton = root!!.findViewById(R.id.B1)
        resetButton = root!!.findViewById(R.id.B2)
        instructionsCheckBox = root!!.findViewById(R.id.CB1)
        menuButtonCheckBox = root!!.findViewById(R.id.CB2)
        optionsLayout = root!!.findViewById(R.id.LL1)
        adView = root!!.findViewById(R.id.adView)
    }
    //.........................................................................

    private fun loadPreferences() {
        optionsPreferences =
            requireActivity().getSharedPreferences("options", Context.MODE_PRIVATE)
        settingsPreferences =
            requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        optionsEditor = optionsPreferences.edit()
        settingsEditor = settingsPreferences.edit()
        // The defaults used when a key is missing: result mode 0, 4 decimals, separator 0, color
        // "deep blue", style 0, icon 1, and both toggles on.
        resultMode = optionsPreferences.getInt("result_mode", 0)
        decimals = optionsPreferences.getInt("decimals", 4)
        separator = optionsPreferences.getInt("separator_mode", 0)
        isPremium = settingsPreferences.getBoolean("is_pro", false)
        themeColor = optionsPreferences.getString("theme_color", "deep blue").toString()
        themeStyle = optionsPreferences.getInt("theme_style", 0)
        themeIcon = optionsPreferences.getInt("theme_icon", 1)
        showMenuButton = optionsPreferences.getBoolean("show_menu_button", true)
        showInstructions = optionsPreferences.getBoolean("show_instructions", true)
    }
    //.........................................................................

    private fun restoreSettings(){
        // Without is_pro only an informational toast is shown and nothing is reset.
        generalFunctions.bounceButtonB(resetButton)
        if(!isPremium){
            val message = getString(R.string.feature_disable)
            generalFunctions.setCustomToast(message, this.requireContext(), Toast.LENGTH_LONG, Gravity.NO_GRAVITY,
                R.drawable.baseline_info_24)
        } else {
            // A fresh dialog is built on each tap, so confirmButton and cancelButton are
            // reassigned to its views every time.
            resetDialog = Dialog(this.requireContext())
            resetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            resetDialog.setCancelable(true)
            resetDialog.setContentView(R.layout.reset)
            resetDialog.window?.setBackgroundDrawable(
                ColorDrawable(android.graphics.Color.TRANSPARENT)
            )
            confirmButton = resetDialog.findViewById(R.id.reset)
            cancelButton = resetDialog.findViewById(R.id.cancel)
            confirmButton.setOnClickListener {
                // Clearing removes every options key, so the reload below falls back to the
                // defaults listed in loadPreferences, for example decimals back to 4 and color
                // back to "deep blue".
                optionsEditor.clear()
                optionsEditor.commit()

                // Only fav_count is touched in the settings file, so is_pro survives a reset.
                settingsEditor.putInt("fav_count", 0)
                settingsEditor.commit()

                // commit is synchronous, so the reload sees the cleared values before the controls
                // are refreshed and the activity is handed to Theme.changeToTheme.
                loadPreferences()
                setSP1()
                setSP2()
                setRG3()
                setRG4()
                setRB()
                setCB1()
                setB1()
                Theme.changeToTheme(requireActivity())
                resetDialog.dismiss()
            }
            cancelButton.setOnClickListener {
                resetDialog.dismiss()
            }
            resetDialog.show()
        }
    }
    //.........................................................................

    private fun setSP1(){
        // Entries come from the display_result string array, and resultMode is used directly as
        // the index, so a stored value must lie within that array.
        val adapter = ArrayAdapter.createFromResource(this.requireContext(),
            R.array.display_result, R.layout.ownspinner)
        adapter.setDropDownViewResource(R.layout.own_radio_list)
        resultModeSpinner.adapter = adapter
        resultModeSpinner.setSelection(resultMode)
    }
    //.........................................................................

    private fun setSP2(){
        val adapter = ArrayAdapter.createFromResource(this.requireContext(),
            R.array.decimals_result, R.layout.ownspinner)
        adapter.setDropDownViewResource(R.layout.own_radio_list)
        decimalsSpinner.adapter = adapter
        // The stored decimals value is the position itself: the default 4 selects the fifth entry
        // of decimals_result.
        decimalsSpinner.setSelection(decimals)
    }
    //.........................................................................

    fun onSelectedItemSP1(){
        // The position is stored as is; mode 0 shows optionsLayout and any other mode hides it.
        optionsEditor.putInt("result_mode", resultModeSpinner.selectedItemPosition)
        optionsEditor.commit()
        resultMode = resultModeSpinner.selectedItemPosition
        if(resultMode == 0){
            optionsLayout.visibility = View.VISIBLE
        } else {
            optionsLayout.visibility = View.GONE
        }
    }
    //.........................................................................

    fun onSelectedItemSP2(){
        optionsEditor.putInt("decimals", decimalsSpinner.selectedItemPosition)
        optionsEditor.commit()
        decimals = decimalsSpinner.selectedItemPosition
    }
    //.........................................................................

    private fun openMenu (){
        generalFunctions.bounceButtonB(menuButton)
        try{
            // The drawer belongs to the hosting activity and is opened from the left edge.
            val drawer = requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout)
            drawer.openDrawer(Gravity.LEFT)
        } catch (e: Exception){
        }
    }
    //.........................................................................

    private fun setRG3(){
        // Each child's index is the theme_style value it stands for, so the second button stores
        // 1.
        val num = themeStyleGroup.childCount
        for (i in 0 until num) {
            val rb = themeStyleGroup.getChildAt(i) as RadioButton
            rb.setOnClickListener {
                // Tapping the style already loaded returns early, so the theme is not reapplied.
                if (i == themeStyle) {
                    return@setOnClickListener
                }
                optionsEditor.putInt("theme_style", i)
                optionsEditor.commit()
                Theme.changeToTheme(requireActivity())
            }
        }
    }
    //.........................................................................

    private fun setRG4(){
        // As with styles, the child index is the separator_mode value stored.
        val num = separatorGroup.childCount
        for (i in 0 until num) {
            val rb = separatorGroup.getChildAt(i) as RadioButton
            rb.setOnClickListener {
                separator = i
                optionsEditor.putInt("separator_mode", i)
                optionsEditor.commit()
            }
        }
    }
    //.........................................................................

    private fun setRB(){
        // The color buttons sit in TableRows rather than a RadioGroup, so checking one does not
        // uncheck the others; each button is matched against the stored color by its tag.
        var num = themeColorTable.childCount
        for (i in 0 until num) {
            val row = themeColorTable.getChildAt(i) as TableRow
            for (j in 0 until row.childCount) {
                val rb = row.getChildAt(j) as RadioButton
                if (rb.tag == themeColor) {
                    rb.isChecked = true
                    rb.background.alpha = 255
                } else {
                    rb.background.alpha = 255
                }
            }
        }
        // themeStyle and separator are used as child indices, so they must be smaller than each
        // group's child count or getChildAt returns null and the cast fails.
        val rbS: RadioButton = themeStyleGroup.getChildAt(themeStyle) as RadioButton
        rbS.isChecked = true
        num = themeStyleGroup.childCount
        for (i in 0 until num) {
            val rb = themeStyleGroup.getChildAt(i) as RadioButton
            if (rb.isChecked) {
                rb.background.alpha = 255
            } else {
                rb.background.alpha = 255
            }
        }
        val rbSep = separatorGroup.getChildAt(separator) as RadioButton
        rbSep.isChecked = true
    }
    //.........................................................................

    private fun setTL1(){
        val tags = arrayOf( "purple", "sky magenta", "pink", "cherry",
                            "red", "olivine", "yellow", "orange", "coral",
                            "brown", "green", "aqua green", "mint", "cerulean", "cian",
                            "gray", "gray blue", "glaucous", "deep blue", "blue")
        // Twenty tags, five buttons per row: i / 5 picks rows 0 to 3 (i = 7 goes to row 1), so the
        // table needs at least four TableRow children. They are emptied first, as this runs on
        // every resume.
        for (r in 0 until 4) (themeColorTable.getChildAt(r) as TableRow).removeAllViews()
        for (i in tags.indices) {
            // Each tag maps to a style resource through Theme.getTheme, used below to draw that
            // swatch.
            val styleId: Int = Theme.getTheme(this.requireContext(),tags[i])
            val row = themeColorTable.getChildAt(i / 5) as TableRow
            val rb = RadioButton(context)
            // The vector drawable is created against this wrapped theme, so any theme attributes
            // it references take the values of that color's style.
            val contextThemeWrapper = ContextThemeWrapper(context, styleId)
            rb.background = VectorDrawableCompat.create(
                resources, R.drawable.radio_button_a, contextThemeWrapper.theme)
            rb.tag = tags[i]

            // Applying COMPLEX_UNIT_PX returns the pixel value from getDimension unchanged, and
            // toInt truncates it, so 42.6 becomes 42.
            val size: Int = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.color_control),
                resources.displayMetrics).toInt()

            val layoutParams = TableRow.LayoutParams(size, size)
            var margin: Int = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.separation_B),
                resources.displayMetrics).toInt()
            layoutParams.setMargins (margin, 0, margin, 0)
            rb.layoutParams = layoutParams
            // Removing the button drawable leaves only the themed background as the visible
            // swatch.
            rb.buttonDrawable = null

            row.addView(rb)
            if (themeColor == rb.tag) {
                rb.isChecked = true
            }
            // The bounce plays on every tap, but tapping the color already stored stops there.
            rb.setOnClickListener {
                generalFunctions.bounceButtonC(rb)
                if (rb.tag == themeColor) {
                   return@setOnClickListener
                }

                if(!isPremium){
                    val message = getString(R.string.feature_disable)
                    generalFunctions.setCustomToast(message, this.requireContext(), Toast.LENGTH_LONG, Gravity.NO_GRAVITY,
                        R.drawable.baseline_info_24)
                    // The tap has already checked the button, so it is unchecked again to leave
                    // the stored color shown.
                    rb.isChecked = false
                } else {
                    // The field is updated before the commit so a repeat tap on the same swatch
                    // hits the early return.
                    themeColor = rb.tag.toString()
                    optionsEditor.putString("theme_color", rb.tag.toString())
                    optionsEditor.commit()
                    Theme.changeToTheme(requireActivity())
                }
            }
        }
    }
    //.........................................................................

    private fun setCB1(){
        // Both check boxes simply mirror the values loaded in loadPreferences.
        instructionsCheckBox.isChecked = this.showInstructions
    }
    private fun setCB2(){
        menuButtonCheckBox.isChecked = this.showMenuButton
    }
    //.........................................................................

    private fun clickCB1(){
        // The click has already toggled the box, so without is_pro it is forced back on and true
        // is stored, keeping instructions shown.
        if(!isPremium){
            instructionsCheckBox.isChecked = true
            optionsEditor.putBoolean("show_instructions", true)
            optionsEditor.commit()
            showInstructions = true
            val message = getString(R.string.feature_disable)
            generalFunctions.setCustomToast(message, this.requireContext(), Toast.LENGTH_LONG, Gravity.NO_GRAVITY,
                R.drawable.baseline_info_24)
        } else {
            // With is_pro the box's new state is stored as given.
            optionsEditor.putBoolean("show_instructions", instructionsCheckBox.isChecked)
            optionsEditor.commit()
            showInstructions = instructionsCheckBox.isChecked
        }
    }
    //.........................................................................

    private fun clickCB2(){
        // Same gating as the instructions box: without is_pro the menu button stays shown.
        if(!isPremium){
            menuButtonCheckBox.isChecked = true
            optionsEditor.putBoolean("show_menu_button", true)
            optionsEditor.commit()
            showMenuButton = true
            val message = getString(R.string.feature_disable)
            generalFunctions.setCustomToast(message, this.requireContext(), Toast.LENGTH_LONG, Gravity.NO_GRAVITY,
                R.drawable.baseline_info_24)
        } else {
            optionsEditor.putBoolean("show_menu_button", menuButtonCheckBox.isChecked)
            optionsEditor.commit()
            showMenuButton = menuButtonCheckBox.isChecked
            // Applied at once so the menu button hides or shows without waiting for the next
            // resume.
            setB1()
        }
    }
    //.........................................................................

    private fun setB1() {
        // Hiding uses GONE, so the button also gives up its space in the layout.
        if(showMenuButton){
            menuButton.visibility = View.VISIBLE
        } else {
            menuButton.visibility = View.GONE
        }
    }
}//.............................................................................
