/*
 * A section header that inflates title_section and takes its title and left-bar flag from XML
 * attributes. The title is shown in TV1, and LB1 is shown or hidden by the flag. set_Title
 * replaces the text afterwards.
 */
package chemical.applications.regression.analysis

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

class TitleSeparator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    var TV1: TextView? = null
    var LB1: View? = null
    lateinit var sa: TypedArray
    var title: String? = null
    var leftBar: Boolean = false

    init {

        LayoutInflater.from(context).inflate(R.layout.title_section, this, true)

        if (attrs != null) {

            sa = context.obtainStyledAttributes(attrs, R.styleable.TitleSeparator, 0, 0)

            // Without attrs, or without the set_title attribute, the title stays empty.
            title = sa.getString(R.styleable.TitleSeparator_set_title)

            // Without this attribute the bar defaults to hidden.
            leftBar = sa.getBoolean(R.styleable.TitleSeparator_mostrar_barra_izquierda, false)

            sa.recycle()

        }

        TV1 = findViewById(R.id.title)
        LB1 = findViewById(R.id.LB1)

        TV1!!.text = title

        if (leftBar) {
            LB1!!.visibility = View.VISIBLE
        } else {
            // GONE also frees the bar's layout space, unlike INVISIBLE.
            LB1!!.visibility = View.GONE
        }

    }

    /**
     * Only the displayed text changes; the title field keeps its XML value.
     */
    fun set_Title(t: String) {
        TV1!!.text = t
    }
}
