/*
 * Selectable list row that shows a case name and carries a list of component strings. setCase sets
 * the name, selection and components in one call. showSelected switches between a themed highlight
 * drawable with the lightFont colour and no background with the normalFont colour, then records
 * the state. Callers may register a MyListener through onCheckedListener.
 */
package chemical.applications.regression.analysis

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

class CaseItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    lateinit var sa: TypedArray
    val GF = GeneralFunctions()
    private var componentsList: ArrayList<String>? = null
    var caseName: String? = ""
    var notes: String? = ""
    var fileName: String? = ""

    private var LL1: LinearLayout? = null
    private var TV1: TextView? = null
    private var listenerPSI: MyListener? = null

    /**
     * Renames the JVM getter so it does not clash with View's own isSelected method.
     */
    @get:JvmName("isSelected_2")
    var isSelected: Boolean? = false

    init {
        LayoutInflater.from(context).inflate(R.layout.component_item, this, true)

        LL1 = findViewById(R.id.LL1)
        TV1 = findViewById(R.id.TV1)

        // Property initializers run first, so the row shows an empty name and the unselected look
        // until setCase or the editors are called.
        editCaseName(caseName!!)
        showSelected(isSelected!!)
    }

    interface MyListener {
        fun onChecked(isChecked: Boolean?)
    }

    fun MyListener() {
        listenerPSI = null
    }

    fun onCheckedListener(listener: MyListener) {
        listenerPSI = listener
    }

    fun getComponentsList(): ArrayList<String>? {
        return componentsList
    }

    fun setComponentsList(componentsList: ArrayList<String>?) {
        this.componentsList = componentsList
    }

    fun editCaseName(cn: String){
        this.TV1!!.text = cn
        caseName = cn
    }

    fun showSelected(selected: Boolean){
        val typedValue = TypedValue()

        if (selected){
            LL1!!.background = VectorDrawableCompat.create(context.resources, R.drawable.item_selected, ContextThemeWrapper(
                context,
                Theme.getActiveTheme(context)
            ).theme)

            // The colour changes only when the attribute resolves in the current theme; otherwise
            // the text keeps its previous colour.
            if ( context.theme.resolveAttribute(R.attr.lightFont, typedValue, true)) {
                TV1!!.setTextColor(typedValue.data)
            }
        }
        else{
            LL1!!.background = null

            if ( context.theme.resolveAttribute(R.attr.normalFont, typedValue, true)) {
                TV1!!.setTextColor(typedValue.data)
            }
        }
        isSelected = selected
    }

    fun setCase(caseName: String, isSelected: Boolean, components: ArrayList<String>){
        editCaseName(caseName)
        showSelected(isSelected)
        componentsList = components
    }
}
