/*
 * Wraps a CheckBox inflated from R.layout.checkbox and forwards user clicks and long clicks to the
 * one MyListener given to setCustomObjectListener. Every constructor runs the init block, so CB is
 * bound before setCB runs, and property keeps the last title passed in.
 */
package chemical.applications.regression.analysis

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.LinearLayout

class Checkbox: LinearLayout {

    var CB:CheckBox? = null
    var property = ""

    interface MyListener
    {
        fun onCheckedUpdated(value:Boolean)
        fun onLongClick()
    }

    // listener notified on click and long click
    private var checkedTextViewListener: MyListener? = null
    private fun MyCustomObjectListener() {
        this.checkedTextViewListener = null
    }

    // assign the listener
    fun setCustomObjectListener(listener: MyListener?) {
        checkedTextViewListener = listener
    }

    constructor (context: Context):super(context) {}

    constructor(context: Context, attrs: AttributeSet?):super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int):super(context, attrs, defStyle) {}

    init {
        LayoutInflater.from(context)
                .inflate(R.layout.checkbox, this, true)

        CB = findViewById(R.id.CB)
        // The click listener runs after CompoundButton has toggled, so isChecked is already the
        // new state; with no listener set, a click only toggles the box.
        CB!!.setOnClickListener{if (checkedTextViewListener != null) checkedTextViewListener!!.onCheckedUpdated(CB!!.isChecked)}
        // Returning true consumes the long press, so no click or toggle follows it.
        CB!!.setOnLongClickListener{if (checkedTextViewListener != null) checkedTextViewListener!!.onLongClick();true}
    }

    /**
     * Setting isChecked here does not fire the click listener, so programmatic changes send no
     * onCheckedUpdated.
     */
    fun setCB(title: String, checked: Boolean)
    {
        property = title
        CB!!.text = title
        CB!!.isChecked = checked
    }
}
