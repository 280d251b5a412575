/*
 * A horizontal table row for a regression calculator. It inflates R.layout.row into itself, binds
 * the row's views once, and offers two editable cells (ETB for x, ETC for y) plus read-only text
 * cells. Edits, focus and taps in the row are passed to a single RowListener set by the owner. The
 * owner fills cells through setLinearData or setExponentialData and sizes them with the matching
 * widths method, while regressionType decides whether the three extra cells D, E and F take space.
 * showSelected swaps the row's background and text colours, and clearValues empties the inputs,
 * which again reaches the listener through the text watchers.
 */
package chemical.applications.regression.analysis

import android.content.Context
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

class RegressionItem @JvmOverloads constructor(context: Context,attrs:AttributeSet? = null,defAttr:Int = 0) : LinearLayout(context,attrs,defAttr){

    /**
     * Every callback below checks this for null first, so a row with no listener, or one detached
     * by listener(), still accepts edits and taps without reporting them.
     */
    private var rowListener:RowListener? = null
    private var prefs: SharedPreferences? = null
    private var secondPrefs:SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var secondEditor:SharedPreferences.Editor? = null
    private var statePrefs:SharedPreferences? = null
    private var resultMode = 0
    private var decimals = 2
    /**
     * Gates only the x callback: while false, text written into ETB is not reported through
     * onXUpdated, whether typed or set by setLinearData, setExponentialData or clearValues.
     */
    var isLoaded = true
    /**
     * Read from index 0 of the Row styleable; stays empty when the view is built without
     * attributes.
     */
    var Id = ""
    private var separator = 0
    var LL1:LinearLayout? = null
    var TVA:TextView? = null
    var ETB:EditText? = null
    var ETC:EditText? = null
    var TVD:TextView? = null
    var TVE:TextView? = null
    var TVF:TextView? = null
    var TVG:TextView? = null
    var TVH:TextView? = null
    var TVI:TextView? = null
    var TVJ:TextView? = null
    var TVK:TextView? = null
    var TVL:TextView? = null
    var TVM:TextView? = null
    var TVN:TextView? = null
    var TVO:TextView? = null
    var TVP:TextView? = null
    var regressionType = 0
    private var isPremium = false
    lateinit var sa:TypedArray
    /**
     * Text values copied from the Row styleable in init; with no attributes they remain empty, and
     * ẋ and ẏ are not assigned anywhere in this class.
     */
    var x = ""
    var y = ""
    var x2 = ""
    var lny = ""
    var xlny = ""
    var ẋ = ""
    var ẏ = ""
    var xẋ = ""
    var yẏ = ""
    var xẋyẏ = ""
    var xẋ2 = ""
    var yẏ2 = ""
    var ŷ = ""
    var ŷẏ = ""
    var ŷẏ2 = ""
    var yŷ = ""
    var yŷ2 = ""

    /**
     * Callback contract for the row's owner: onFocusOn receives whichever input gained focus or
     * was tapped, and the update methods receive the field's full current text, not a delta.
     */
    interface RowListener{
        fun onClickValue()
        fun onFocusOn(clickedInput:EditText)
        fun onFocusOff()
        fun onXUpdated(new:String)
        fun onYUpdated(new:String)
    }
    init{
        val inflater = LayoutInflater.from(getContext())
        // Inflation with attachToRoot true must come before loadControls, since findViewById
        // searches this row's children; before it every lookup would be null and the !! accesses
        // below would throw.
        inflater.inflate(R.layout.row,this,true)
        if(attrs != null){
            sa = context.obtainStyledAttributes(
                attrs,R.styleable.Row,0,0)
            // The indices are positions in the generated R.styleable.Row array. getString returns
            // null for an unset attribute, and Kotlin's toString on null yields the text "null",
            // so an unset value ends up as "null" rather than empty.
            regressionType = sa.getInt(3,0)
            Id = sa.getString(0).toString()
            x = sa.getString(4).toString()
            y = sa.getString(10).toString()
            x2 = sa.getString(5).toString()
            lny = sa.getString(2).toString()
            xlny = sa.getString(6).toString()
            xẋ = sa.getString(7).toString()
            yẏ = sa.getString(13).toString()
            xẋyẏ = sa.getString(9).toString()
            xẋ2 = sa.getString(8).toString()
            yẏ2 = sa.getString(14).toString()
            ŷ = sa.getString(15).toString()
            ŷẏ = sa.getString(16).toString()
            ŷẏ2 = sa.getString(17).toString()
            yŷ = sa.getString(11).toString()
            yŷ2 = sa.getString(12).toString()
            // Sets only the flag; background and text colours change when showSelected is called.
            isSelected = sa.getBoolean(1,false)
            // recycle returns the TypedArray to the shared pool; sa must not be read after this.
            sa.recycle()
        }
        loadControls()
        setRegressionType()
        ETB!!.addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // Moves the caret to the end after every change, including programmatic setText,
                // so setting "12.5" leaves the caret after the 5.
                ETB!!.setSelection(ETB!!.length())
                if (rowListener != null && isLoaded) {
                    rowListener!!.onXUpdated(ETB!!.text.toString())
                }
            }
        })
        // Focus gain and a plain tap both report onFocusOn, since a tap on an already focused
        // field does not fire the focus listener again; losing focus reports nothing.
        ETB!!.onFocusChangeListener = OnFocusChangeListener { _: View, b: Boolean ->
            if (b) {
                if (rowListener != null) {
                    rowListener!!.onFocusOn(ETB!!)
                }
            }
        }
        ETB!!.setOnClickListener {
            if (rowListener != null) {
                rowListener!!.onFocusOn(ETB!!)
            }
        }
        ETC!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                ETC!!.setSelection(ETC!!.length())
                // This callback does not consult isLoaded, so filling or clearing y reaches the
                // listener whenever one is set.
                if (rowListener != null) {
                    rowListener!!.onYUpdated(ETC!!.text.toString())
                }
            }
        })
        ETC!!.onFocusChangeListener = OnFocusChangeListener { _: View, b: Boolean ->
            if (b) {
                if (rowListener != null) {
                    rowListener!!.onFocusOn(ETC!!)
                }
            }
        }
        ETC!!.setOnClickListener {
            if(rowListener != null){
                rowListener!!.onFocusOn(ETC!!)
            }
        }
        // A tap on the row container outside the inputs reports onClickValue with no argument, so
        // the owner must know which row it wired.
        LL1!!.setOnClickListener {
            if (rowListener != null) {
                rowListener!!.onClickValue()
            }
        }
    }
    /**
     * Detaches the listener, with the same effect as setRowListener(null).
     */
    fun listener(){ rowListener = null }
    fun setRowListener(rowListener: RowListener?){ this.rowListener = rowListener }

    private fun loadControls() {
        LL1 = findViewById(R.id.container)
        TVA = findViewById(R.id.a)
        ETB = findViewById(R.id.b)
        ETC = findViewById(R.id.c)
        TVD = findViewById(R.id.d)
        TVE = findViewById(R.id.e)
        TVF = findViewById(R.id.f)
        TVG = findViewById(R.id.g)
        TVH = findViewById(R.id.h)
        TVI = findViewById(R.id.i)
        TVJ = findViewById(R.id.j)
        TVK = findViewById(R.id.k)
        TVL = findViewById(R.id.l)
        TVM = findViewById(R.id.m)
        TVN = findViewById(R.id.n)
        TVO = findViewById(R.id.o)
        TVP = findViewById(R.id.p)
    }
    /**
     * regressionType 0 gives the linear layout: D, E and F become GONE and take no width. Any
     * other value shows them for the exponential layout. init calls this after reading the
     * styleable, and it must be called again if regressionType changes later.
     */
    fun setRegressionType(){
        if(regressionType == 0){
            TVD!!.visibility = View.GONE
            TVE!!.visibility = View.GONE
            TVF!!.visibility = View.GONE
        }else{
            TVD!!.visibility = VISIBLE
            TVE!!.visibility = VISIBLE
            TVF!!.visibility = VISIBLE
        }
    }
    /**
     * Fills the linear layout's cells and leaves D, E and F untouched. Setting b and c fires the
     * text watchers, so the listener receives onYUpdated and, while isLoaded is true, onXUpdated.
     * The row number also becomes the input hints: a = "3" gives "x3" and "y3".
     */
    fun setLinearData(a:String,b:String,c:String,g:String,h:String,i:String,j:String,
        k:String,l:String,m:String,n:String,o:String,p:String){
        TVA!!.text = a
        ETB!!.setText(b)
        ETC!!.setText(c)
        TVG!!.text = g
        TVH!!.text = h
        TVI!!.text = i
        TVJ!!.text = j
        TVK!!.text = k
        TVL!!.text = l
        TVM!!.text = m
        TVN!!.text = n
        TVO!!.text = o
        TVP!!.text = p
        ETB!!.setHint("x$a")
        ETC!!.setHint("y$a")
    }

    /**
     * Gives each text cell a fixed pixel width and a common height; ETB and ETC keep the widths
     * from the layout file.
     */
    fun setLinearWidths(a:Float,g:Float,h:Float,i:Float,j:Float,k:Float,l:Float,
                        m:Float,n:Float,o:Float,p:Float){

        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so height is
        // getDimension's pixel result truncated; 48.75 becomes 48.
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
            this.resources.getDimension(R.dimen.control_height),
            this.resources.displayMetrics).toInt()

        // LayoutParams here resolves to LinearLayout.LayoutParams; each Float width is truncated
        // toward zero, so 120.9f gives 120 px.
        TVA!!.layoutParams = LayoutParams(a.toInt(),height)
        TVG!!.layoutParams = LayoutParams(g.toInt(),height)
        TVH!!.layoutParams = LayoutParams(h.toInt(),height)
        TVI!!.layoutParams = LayoutParams(i.toInt(),height)
        TVJ!!.layoutParams = LayoutParams(j.toInt(),height)
        TVK!!.layoutParams = LayoutParams(k.toInt(),height)
        TVL!!.layoutParams = LayoutParams(l.toInt(),height)
        TVM!!.layoutParams = LayoutParams(m.toInt(),height)
        TVN!!.layoutParams = LayoutParams(n.toInt(),height)
        TVO!!.layoutParams = LayoutParams(o.toInt(),height)
        TVP!!.layoutParams = LayoutParams(p.toInt(),height)
    }
    /**
     * Same as setLinearWidths, but also sizes D, E and F, which take space only when
     * setRegressionType has made them visible.
     */
    fun setExponentialWidths(a:Float,d:Float,e:Float,f:Float,g:Float,
                    h:Float,i:Float,j:Float,k:Float,l:Float,
                    m:Float,n:Float,o:Float,p:Float
    ){
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
            this.resources.getDimension(R.dimen.control_height),
            this.resources.displayMetrics).toInt()

        TVA!!.layoutParams = LayoutParams(a.toInt(),height)
        TVD!!.layoutParams = LayoutParams(d.toInt(),height)
        TVE!!.layoutParams = LayoutParams(e.toInt(),height)
        TVF!!.layoutParams = LayoutParams(f.toInt(),height)
        TVG!!.layoutParams = LayoutParams(g.toInt(),height)
        TVH!!.layoutParams = LayoutParams(h.toInt(),height)
        TVI!!.layoutParams = LayoutParams(i.toInt(),height)
        TVJ!!.layoutParams = LayoutParams(j.toInt(),height)
        TVK!!.layoutParams = LayoutParams(k.toInt(),height)
        TVL!!.layoutParams = LayoutParams(l.toInt(),height)
        TVM!!.layoutParams = LayoutParams(m.toInt(),height)
        TVN!!.layoutParams = LayoutParams(n.toInt(),height)
        TVO!!.layoutParams = LayoutParams(o.toInt(),height)
        TVP!!.layoutParams = LayoutParams(p.toInt(),height)
    }
    /**
     * Renumbers the row without touching cell values, keeping the label and both hints in step.
     */
    fun setRowNumber(a:String){
        TVA!!.text = a
        ETB!!.setHint("x$a")
        ETC!!.setHint("y$a")
    }
    /**
     * Exponential counterpart of setLinearData that also fills D, E and F; the same listener
     * callbacks fire for b and c.
     */
    fun setExponentialData(a:String,b:String,c:String,d:String,e:String,f:String,
                           g:String,h:String,i:String,j:String,k:String,l:String,
                           m:String,n:String,o:String,p:String){
        TVA!!.text = a
        ETB!!.setText(b)
        ETC!!.setText(c)
        TVD!!.text = d
        TVE!!.text = e
        TVF!!.text = f
        TVG!!.text = g
        TVH!!.text = h
        TVI!!.text = i
        TVJ!!.text = j
        TVK!!.text = k
        TVL!!.text = l
        TVM!!.text = m
        TVN!!.text = n
        TVO!!.text = o
        TVP!!.text = p
        ETB!!.setHint("x$a")
        ETC!!.setHint("y$a")
    }
    /**
     * Selected rows get the item_selected vector built against the active theme, and unselected
     * rows lose their background.
     */
    fun showSelected(selected:Boolean){
        isSelected = selected
        if(selected){
            val themedContext = ContextThemeWrapper(this.context, Theme.getActiveTheme(this.context))
            val dr: Drawable? = VectorDrawableCompat.create(this.context.resources, R.drawable.item_selected,
                themedContext.theme)
            LL1!!.background = dr
            val typedValue = TypedValue()
            // Colours are resolved from the context's own theme, not themedContext. TVA takes the
            // colour only when the attribute resolves; the other text cells are given
            // typedValue.data directly, and ETB and ETC keep their colours.
            if (context.theme.resolveAttribute(R.attr.lightFont, typedValue, true)) {
                TVA!!.setTextColor(typedValue.data)
            }
            TVD!!.setTextColor(typedValue.data)
            TVE!!.setTextColor(typedValue.data)
            TVF!!.setTextColor(typedValue.data)
            TVG!!.setTextColor(typedValue.data)
            TVH!!.setTextColor(typedValue.data)
            TVI!!.setTextColor(typedValue.data)
            TVJ!!.setTextColor(typedValue.data)
            TVK!!.setTextColor(typedValue.data)
            TVL!!.setTextColor(typedValue.data)
            TVM!!.setTextColor(typedValue.data)
            TVN!!.setTextColor(typedValue.data)
            TVO!!.setTextColor(typedValue.data)
            TVP!!.setTextColor(typedValue.data)
        }else{
            LL1!!.background = null
            val typedValue = TypedValue()
            // Same pattern with normalFont for the unselected look.
            if (context.theme.resolveAttribute(R.attr.normalFont, typedValue, true)){
                TVA!!.setTextColor(typedValue.data)
            }
            TVD!!.setTextColor(typedValue.data)
            TVE!!.setTextColor(typedValue.data)
            TVF!!.setTextColor(typedValue.data)
            TVG!!.setTextColor(typedValue.data)
            TVH!!.setTextColor(typedValue.data)
            TVI!!.setTextColor(typedValue.data)
            TVJ!!.setTextColor(typedValue.data)
            TVK!!.setTextColor(typedValue.data)
            TVL!!.setTextColor(typedValue.data)
            TVM!!.setTextColor(typedValue.data)
            TVN!!.setTextColor(typedValue.data)
            TVO!!.setTextColor(typedValue.data)
            TVP!!.setTextColor(typedValue.data)
        }
    }
    /**
     * Each flag empties its field on its own. The resulting setText("") fires the watchers, so the
     * listener sees "" for y and, while isLoaded is true, for x.
     */
    fun clearValues(x:Boolean,y:Boolean){
        if(x){ ETB!!.setText("") }
        if(y){ ETC!!.setText("") }
    }

}
