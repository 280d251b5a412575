/*
 * Moves focus through EditTexts laid out as a grid, where each RegressionItem is a row in a
 * LinearLayout and its LL1 holds that row's fields. Up and down keep the field's index and switch
 * to the neighbouring row, while left and right stay within the row.
 */
package chemical.applications.regression.analysis

import android.widget.EditText
import android.widget.LinearLayout

class KeyboardFocusListener:MyKeyboard.MyListener
{
    override fun onMoveUp(item: RegressionItem, text: EditText)
    {
        val firstIndex = (item.parent as LinearLayout).indexOfChild(item)
        val secondIndex = (text.parent as LinearLayout).indexOfChild(text)
        // The first row has no row above, so focus stays put; onMoveDown likewise stops at the
        // last row.
        if(firstIndex!=0)
        {
            ((((item.parent as LinearLayout).getChildAt(firstIndex-1) as RegressionItem)).LL1!!.getChildAt(secondIndex) as EditText).requestFocus()
        }
    }

    override fun onMoveDown(item: RegressionItem, text: EditText)
    {
        val firstIndex = (item.parent as LinearLayout).indexOfChild(item)
        val secondIndex = (text.parent as LinearLayout).indexOfChild(text)
        if(firstIndex<(item.parent as LinearLayout).childCount-1)
        {
            ((((item.parent as LinearLayout).getChildAt(firstIndex+1)) as RegressionItem).LL1!!.getChildAt(secondIndex) as EditText).requestFocus()
        }
    }

    override fun onMoveLeft(text: EditText)
    {
        val firstIndex = (text.parent as LinearLayout).indexOfChild(text)

        // Left stops at index 1 and right at index 2, so only children 1 and 2 are reached; index
        // 2 moves left to 1, and index 1 does nothing.
        if(firstIndex>1)
        {
            ((text.parent as LinearLayout).getChildAt(firstIndex-1) as EditText).requestFocus()
        }
    }

    override fun onMoveRight(text: EditText)
    {
        val firstIndex = (text.parent as LinearLayout).indexOfChild(text)

        if(firstIndex<2)
        {
            ((text.parent as LinearLayout).getChildAt(firstIndex+1) as EditText).requestFocus()
        }
    }
}
