/*
 * A compound list item that inflates result_item and shows a titled numeric result in the value
 * view VU1. The title comes from an XML attribute and is shown in TV1. Display options are read
 * once at construction from the "options" SharedPreferences file and pushed into VU1 by
 * setResultItem. Clicks on VU1 are forwarded to a MyListener registered through setListener.
 * showSelected swaps the background and text colours between the selected and normal looks.
 */
package chemical.applications.regression.analysis

import android.content.Context
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

class ResultItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    var LL1: LinearLayout? = null
    var TV1: TextView? = null
    var VU1: Value? = null
    var eC: SharedPreferences.Editor? = null

    var spC: SharedPreferences? = null
    var spO: SharedPreferences? = null
    var spS: SharedPreferences? = null

    /**
     * Nullable but dereferenced with !! in init; the default false makes a new item draw
     * unselected.
     */
    var isSelected: Boolean? = false

    var title: String = ""

    var resultMode: Int = 0
    var separator: Int = 0

    /**
     * The default 2 never survives construction: loadPreferences overwrites it and falls back to 4
     * when "decimals" is absent.
     */
    var decimals: Int = 2

    /**
     * While this is null, clicks on VU1 are dropped; listener() puts it back to null.
     */
    private var componentListener: MyListener? = null

    interface MyListener {
        fun onClickValue()
    }

    fun listener() {
        componentListener = null
    }

    fun setListener(listener: MyListener?) {
        componentListener = listener
    }

    lateinit var sa: TypedArray

    init {

        // Attaching to this LinearLayout is what lets findViewById in loadControls find the
        // children, so this must run first.
        LayoutInflater.from(context).inflate(R.layout.result_item, this, true)

        if (attrs != null) {

            // Only index 0 of the DataItemB styleable is read, as the title.
            sa = context.obtainStyledAttributes(attrs, R.styleable.DataItemB, 0, 0)

            title = sa.getString(0).toString()

            // Recycling returns the array to the pool, so sa must not be read after this.
            sa.recycle()

        }

        // Controls and preferences must be loaded before the !! accesses below.
        loadControls()

        loadPreferences()

        TV1!!.text = title

        showSelected(isSelected!!)

        setValueLoaded(true)

        // Of the Value callbacks, only onClickValue is passed on; the others are ignored here.
        VU1!!.setCustomObjectListener(object : Value.MyListener {
            override fun onInputValueUpdated(value: String?) {}

            override fun onClickValue() {
                if (componentListener != null) {
                    componentListener!!.onClickValue()
                }
            }

            override fun onFocusOn(edtText: EditText) {}

            override fun onFocusOff() {}

            override fun onOutputValueUpdated(value: Double?) {}
        })

    }

    private fun loadControls() {

        LL1 = findViewById(R.id.container)

        TV1 = findViewById(R.id.result_title)

        VU1 = findViewById(R.id.result_value)

    }

    private fun loadPreferences() {

        spO = context.getSharedPreferences("options", Context.MODE_PRIVATE)
        spS = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        // The active case number selects a per-case file, for example active_case 3 opens "c3".
        val case = spS!!.getInt("active_case", 0)
        spC = context.getSharedPreferences("c$case", Context.MODE_PRIVATE)
        eC = spC!!.edit()
        // With no stored options, the result mode is 0, decimals is 4 and the separator is 0.
        resultMode = spO!!.getInt("result_mode", 0)
        decimals = spO!!.getInt("decimals", 4)
        separator = spO!!.getInt("separator_mode", 0)

    }

    /**
     * The preference-derived settings from construction are applied on every call, so later
     * preference changes show only in new items. Passing blocked false leaves any earlier blocked
     * state in place.
     */
    fun setResultItem(title: String, value: Double?, blocked: Boolean) {

        setValueLoaded(false)

        if (blocked) {
            VU1!!.setBlocked(true)
        }

        TV1!!.text = title

        VU1!!.setResultMode(resultMode)

        VU1!!.decimals = decimals

        VU1!!.separatorMode = separator

        VU1!!.inputValue = value

        setValueLoaded(true)

    }

    fun showSelected(x: Boolean) {
        if (x) {
            val contextThemeWrapper = ContextThemeWrapper(context, Theme.getActiveTheme(context))
            // The drawable is created against a wrapper of the theme id from Theme.getActiveTheme,
            // so its theme attributes resolve there rather than in the view's own context theme.
            val vectorDrawable = VectorDrawableCompat.create(context.resources, R.drawable.item_selected, contextThemeWrapper.theme)
            LL1!!.background = vectorDrawable
            val typedValue = TypedValue()
            // If lightFont does not resolve, the title keeps its current colour.
            if (context.theme.resolveAttribute(R.attr.lightFont, typedValue, true)) {
                TV1!!.setTextColor(typedValue.data)
            }
            VU1!!.showSelected(true)
        } else {
            // Clearing the background and using normalFont undoes the selected look.
            LL1!!.background = null
            val typedValue = TypedValue()
            if (context.theme.resolveAttribute(R.attr.normalFont, typedValue, true)) {
                TV1!!.setTextColor(typedValue.data)
            }
            VU1!!.showSelected(false)
        }
    }

    // Sets the loaded state of the value widget
    private fun setValueLoaded(b: Boolean) {
        VU1!!.setLoaded(b)
    }
}
