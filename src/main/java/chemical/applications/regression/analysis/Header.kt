/*
 * Inflates R.layout.header into this LinearLayout and shows a title read from XML attributes in
 * its TextView. Its ImageView gets the logo for the theme_color stored in "options" preferences
 * and is then handed to GF.spinView.
 */
package chemical.applications.regression.analysis

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

//header widget
class Header @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0):LinearLayout(context, attrs, defStyle)
{
    var root: View? = null
    lateinit var sa:TypedArray
    val GF = GeneralFunctions()
    private var title:String? = null
    private var TV1:TextView? = null
    private var IV1:ImageView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.header, this, true)

        if(attrs!=null)
        {
            // Index 1 of the TitleSeparator styleable is read as the title; the TypedArray is
            // recycled right after, so sa must not be read again.
            sa = context.obtainStyledAttributes(attrs, R.styleable.TitleSeparator, 0, 0)
            title = sa.getString(1)
            sa.recycle()
        }

        TV1 = findViewById(R.id.h_TV1)
        IV1 = findViewById(R.id.h_IV1)

        val s = context.getSharedPreferences("options", Context.MODE_PRIVATE).getString("theme_color", "deep blue")
        IV1!!.setImageDrawable(Theme.getLogo(context, "$s"))

        TV1!!.text = title
        GF.spinView(IV1!!)
    }
}
