/*
 * Provides an on-screen numeric keypad, inflated into a LinearLayout, that types into whichever
 * InputConnection it was given last. Character keys commit the string mapped to their button id.
 * Delete removes the selection or one character before the cursor, and clear-all removes the text
 * on both sides of the cursor. The arrow buttons forward to a MyListener, but only after the
 * three-argument setInputConnection has stored RI and ET and enabled them; the two-argument
 * overload disables them again. Until a connection is set, key presses type nothing.
 */
package chemical.applications.regression.analysis

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout

class MyKeyboard @JvmOverloads constructor(

    context: Context,

    attrs: AttributeSet? = null,

    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Null until a setInputConnection overload runs; onClick returns early while it is null.
     */
    private var inputConnection: InputConnection? = null

    /**
     * Its pressButtonA runs on every character, delete and clear-all press, even when no
     * connection is set.
     */
    private val GF: GeneralFunctions = GeneralFunctions()

    /**
     * While null, the arrow buttons do nothing, even when arrows are enabled.
     */
    private var listenerKeyboard: MyListener? = null

    /**
     * Only the three-argument setInputConnection sets this; the other overloads keep the old
     * value.
     */
    private var RI: RegressionItem? = null

    private var ET: EditText? = null

    /**
     * False until the three-argument setInputConnection sets RI and ET; set false again by the
     * two-argument one. The one-argument overload leaves it unchanged.
     */
    private var isArrowsEnabled = false

    // Text committed by each key button

    private val keyValues = SparseArray<String>()

    // Buttons

    private var button1: Button? = null

    private var button2: Button? = null

    private var button3: Button? = null

    private var button4: Button? = null

    private var button5: Button? = null

    private var button6: Button? = null

    private var button7: Button? = null

    private var button8: Button? = null

    private var button9: Button? = null

    private var button0: Button? = null

    private var buttonE: Button? = null

    private var buttonC: Button? = null

    private var buttonD: Button? = null

    private var buttonM: Button? = null

    private var buttonDelete: ImageButton? = null

    private var buttonAC: Button? = null

    private var buttonUp: ImageButton? = null

    private var buttonDown: ImageButton? = null

    private var buttonLeft: ImageButton? = null

    private var buttonRight: ImageButton? = null

    /**
     * Up and down receive both the regression item and the edit text, while left and right receive
     * only the edit text.
     */
    interface MyListener {

        fun onMoveUp(RI: RegressionItem, ET: EditText)

        fun onMoveDown(RI: RegressionItem, ET: EditText)

        fun onMoveLeft(ET: EditText)

        fun onMoveRight(ET: EditText)

    }

    /**
     * Has the same effect as setKeyboardListener(null).
     */
    fun MyKeyboardListener() {

        listenerKeyboard = null

    }

    fun setKeyboardListener(listener: MyListener?) {

        listenerKeyboard = listener

    }

    // Init constructor needed for keyboard work

    init {

        // Property initializers and init blocks run in declaration order, so keyValues and the
        // button fields above already exist when init fills them.
        init(context, attrs)

    }

    private fun init(context: Context, attrs: AttributeSet?) {

        // With attachToRoot true, inflate returns this view, so findViewById searches the
        // keyboard's own children.
        val rootView = LayoutInflater.from(context).inflate(R.layout.keyboard, this, true)

        button1 = rootView.findViewById(R.id.button_1)
        button1!!.setOnClickListener(this)

        button2 = rootView.findViewById(R.id.button_2)
        button2!!.setOnClickListener(this)

        button3 = rootView.findViewById(R.id.button_3)
        button3!!.setOnClickListener(this)

        button4 = rootView.findViewById(R.id.button_4)
        button4!!.setOnClickListener(this)

        button5 = rootView.findViewById(R.id.button_5)
        button5!!.setOnClickListener(this)

        button6 = rootView.findViewById(R.id.button_6)
        button6!!.setOnClickListener(this)

        button7 = rootView.findViewById(R.id.button_7)
        button7!!.setOnClickListener(this)

        button8 = rootView.findViewById(R.id.button_8)
        button8!!.setOnClickListener(this)

        button9 = rootView.findViewById(R.id.button_9)
        button9!!.setOnClickListener(this)

        button0 = rootView.findViewById(R.id.button_0)
        button0!!.setOnClickListener(this)

        buttonE = rootView.findViewById(R.id.button_e)
        buttonE!!.setOnClickListener(this)

        buttonC = rootView.findViewById(R.id.button_comma)
        buttonC!!.setOnClickListener(this)

        buttonD = rootView.findViewById(R.id.button_dot)
        buttonD!!.setOnClickListener(this)

        buttonM = rootView.findViewById(R.id.button_minus)
        buttonM!!.setOnClickListener(this)

        // Delete one symbol

        buttonDelete = rootView.findViewById(R.id.button_delete)
        buttonDelete!!.setOnClickListener(this)

        // Delete all symbols

        buttonAC = rootView.findViewById(R.id.button_clear_all)
        buttonAC!!.setOnClickListener(this)

        // Up and down arrows move between regression items

        buttonUp = rootView.findViewById(R.id.button_up)
        // The arrows use their own lambdas instead of onClick, so they skip pressButtonA and the
        // connection check. The !! calls are reached only when isArrowsEnabled is true, which
        // means the three-argument overload has set RI and ET.
        buttonUp!!.setOnClickListener {

            if (isArrowsEnabled) {
                if (listenerKeyboard != null) {
                    listenerKeyboard!!.onMoveUp(RI!!, ET!!)
                }
            }

        }

        buttonDown = rootView.findViewById(R.id.button_down)
        buttonDown!!.setOnClickListener {

            if (isArrowsEnabled) {
                if (listenerKeyboard != null) {
                    listenerKeyboard!!.onMoveDown(RI!!, ET!!)
                }
            }

        }

        // Left and right arrows only need the edit text

        buttonLeft = rootView.findViewById(R.id.button_left)
        // Left and right need only ET, yet they are still gated by isArrowsEnabled, so after the
        // two-argument overload they do nothing.
        buttonLeft!!.setOnClickListener {

            if (isArrowsEnabled) {
                if (listenerKeyboard != null) {
                    listenerKeyboard!!.onMoveLeft(ET!!)
                }
            }

        }

        buttonRight = rootView.findViewById(R.id.button_right)
        buttonRight!!.setOnClickListener {

            if (isArrowsEnabled) {
                if (listenerKeyboard != null) {
                    listenerKeyboard!!.onMoveRight(ET!!)
                }
            }

        }

        // Putting key values associated with corresponding button IDs to the keyValues array

        keyValues.put(R.id.button_1, "1")
        keyValues.put(R.id.button_2, "2")
        keyValues.put(R.id.button_3, "3")
        keyValues.put(R.id.button_4, "4")
        keyValues.put(R.id.button_5, "5")
        keyValues.put(R.id.button_6, "6")
        keyValues.put(R.id.button_7, "7")
        keyValues.put(R.id.button_8, "8")
        keyValues.put(R.id.button_9, "9")
        keyValues.put(R.id.button_0, "0")
        keyValues.put(R.id.button_e, "E")
        keyValues.put(R.id.button_comma, ",")
        keyValues.put(R.id.button_dot, ".")
        // Delete and clear-all have no entry here, because onClick handles them before any lookup.
        keyValues.put(R.id.button_minus, "-")

    }

    // Setting up the onClick listener interface

    override fun onClick(view: View) {

        GF.pressButtonA(view)

        val inputConnection = inputConnection ?: return


        if (view.id == R.id.button_delete) {

            // Flag 0 asks for plain text without styling; a null or empty result means nothing is
            // selected.
            val selectedText: CharSequence? = inputConnection.getSelectedText(0)

            if (TextUtils.isEmpty(selectedText)) {

                // Removes one character before the cursor; at the start of the text nothing is
                // deleted.
                inputConnection.deleteSurroundingText(1, 0)

            } else {

                // Committing an empty string replaces the current selection, deleting it in one
                // step.
                inputConnection.commitText("", 1)

            }

        } else if (view.id == R.id.button_clear_all) {

            // The full text length serves as an upper bound, so the reads before and after the
            // cursor cover everything. For example, with "12.5" and the cursor after "12", before
            // is "12" and after is ".5", so 2 and 2 characters are deleted.
            val extractedText =
                inputConnection.getExtractedText(ExtractedTextRequest(), 0).text

            // Delete all text around the cursor

            val s = inputConnection.getTextBeforeCursor(extractedText.length, 0)
            val e = inputConnection.getTextAfterCursor(extractedText.length, 0)
            inputConnection.deleteSurroundingText(s!!.length, e!!.length)

        } else {

            val value = keyValues[view.id]
            // newCursorPosition 1 leaves the cursor after the committed text; for example,
            // button_e inserts "E" and the cursor then follows it.
            inputConnection.commitText(value, 1)

        }

    }


    // Setting the InputConnection for the onClick listener

    fun setInputConnection(
        ic: InputConnection?,
        ri: RegressionItem,
        et: EditText
    ) {

        // Arrows are enabled only here, where both RI and ET are assigned.
        isArrowsEnabled = true

        this.inputConnection = ic
        this.RI = ri
        this.ET = et

    }

    // Sets only the input connection

    fun setInputConnection(ic: InputConnection?) {

        // Leaves isArrowsEnabled, RI and ET unchanged, so arrows enabled earlier keep targeting
        // the earlier item.
        this.inputConnection = ic

    }

    fun setInputConnection(
        ic: InputConnection?,
        et: EditText
    ) {

        // RI is kept but is no longer used, because every arrow action is now blocked.
        isArrowsEnabled = false

        this.inputConnection = ic
        this.ET = et

    }
}
