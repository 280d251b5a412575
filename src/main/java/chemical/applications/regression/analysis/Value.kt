/*
 * Shows one result number, formatted by GeneralFunctions.formatValue from inputValue, resultMode,
 * decimals and separatorMode, or shows the lock when blocked. Every setter stores its value and
 * calls refresh. refresh writes the text and reports both the shown string and the raw value to
 * the listener. While isLoaded is false, changes are only stored, and setLoaded(true) draws them
 * all at once.
 */
package chemical.applications.regression.analysis

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView

/**
 * One formatted result number, as ResultItem shows it. The text follows inputValue, the result
 * mode, decimals and separator, and is redrawn only while the view is loaded. A blocked value
 * shows the lock, as Home shows a locked cell.
 */
class Value @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val GF = GeneralFunctions()
    private var listener: MyListener? = null
    private var isLoaded = true
    private var isBlocked = false
    private var resultMode = 0

    var decimals = 4
        set(value) { field = value; refresh() }

    var separatorMode = 0
        set(value) { field = value; refresh() }

    /**
     * null is formatted as NaN, which formatValue writes as ~.
     */
    var inputValue: Double? = null
        set(value) { field = value; refresh() }

    interface MyListener {
        fun onInputValueUpdated(value: String?)
        fun onClickValue()
        fun onFocusOn(edtText: EditText)
        fun onFocusOff()
        fun onOutputValueUpdated(value: Double?)
    }

    init {
        setOnClickListener { listener?.onClickValue() }
    }

    fun setCustomObjectListener(listener: MyListener?) {
        this.listener = listener
    }

    fun setBlocked(blocked: Boolean) {
        isBlocked = blocked
        refresh()
    }

    fun setResultMode(mode: Int) {
        resultMode = mode
        refresh()
    }

    fun setLoaded(loaded: Boolean) {
        isLoaded = loaded
        refresh()
    }

    // Same colours as ResultItem's title for the selected and unselected looks
    fun showSelected(selected: Boolean) {
        val typedValue = TypedValue()
        // With resolveRefs true, the attribute's final colour ends up in data. If the theme lacks
        // the attribute, the text colour stays as it was.
        if (context.theme.resolveAttribute(if (selected) R.attr.lightFont else R.attr.normalFont, typedValue, true)) {
            setTextColor(typedValue.data)
        }
    }

    private fun refresh() {
        if (!isLoaded) return
        val shown = if (isBlocked) "🔒" else GF.formatValue(inputValue ?: Double.NaN, resultMode, decimals, separatorMode)
        text = shown
        listener?.onInputValueUpdated(shown)
        // The raw value is passed even when blocked, so a listener still gets it while the text
        // hides it.
        listener?.onOutputValueUpdated(inputValue)
    }
}
