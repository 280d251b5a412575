/*
 * Builds adapters, their view holders and custom views outside any screen, with a set-up
 * MainActivity as context and a bare FrameLayout as the holders' parent. Each check confirms that
 * binding puts the given data into the inflated views. texts gathers the text of every TextView in
 * a tree, so the checks look for values without knowing which view holds them.
 */
package chemical.applications.regression.analysis

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The parts that no screen uses yet: each inflates its own layout and binds it. */
@RunWith(RobolectricTestRunner::class)
class PartsTest {

    /**
     * A new activity is built for each test, since JUnit creates a new instance of the class for
     * every test.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val parent = FrameLayout(activity)

    /**
     * EditText extends TextView, so typed values count too. Children are visited depth first, in
     * order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun adaptersAndItemViewsBindTheirData() {
        val case = Case("1", "Growth", "", 0, listOf(Row(1, "2", "3")), "", Color.RED, Color.BLUE, true)
        val cases = CasesRecyclerAdapter(activity, listOf(case))
        val caseHolder = cases.onCreateViewHolder(parent, 0)
        cases.onBindViewHolder(caseHolder, 0)
        // A case item shows the name and the data_size label followed by the row count, 1.
        assertTrue(texts(caseHolder.itemView).containsAll(listOf("Growth", activity.getString(R.string.data_size) + " 1")))

        val rows = RowsInputDataRecyclerAdapter(activity, listOf(Row(7, "2", "3")))
        val rowHolder = rows.onCreateViewHolder(parent, 0)
        rows.onBindViewHolder(rowHolder, 0)
        assertTrue(texts(rowHolder.itemView).containsAll(listOf("7", "2", "3")))
        // the holder rebound to another row edits only that row, and reports each edit once
        var updates = 0
        val twoRows = listOf(Row(1, "2", "3"), Row(2, "4", "5"))
        val rebound = RowsInputDataRecyclerAdapter(activity, twoRows)
        rebound.setCustomListener(object : RowsInputDataRecyclerAdapter.customListener {
            override fun onFocusOn(editText: EditText) {}
            override fun onFocusOff() {}
            override fun onOutputValueUpdated(value: Double) {}
            override fun onClickRow(row: Row) {}
            override fun onInputValueUpdated() { updates++ }
        })
        val holder = rebound.onCreateViewHolder(parent, 0)
        rebound.onBindViewHolder(holder, 0)
        rebound.onBindViewHolder(holder, 1)
        // setText fires the field's text change as typing would.
        holder.itemView.findViewById<EditText>(R.id.X).setText("9")
        assertEquals(listOf("2", "9"), twoRows.map { it.x })
        assertEquals(1, updates)

        val plainRows = RowsRecyclerAdapter(activity, listOf(Row(8, "4", "5")))
        val plainHolder = plainRows.onCreateViewHolder(parent, 0)
        plainRows.onBindViewHolder(plainHolder, 0)
        assertTrue(texts(plainHolder.itemView).containsAll(listOf("8", "4", "5")))

        val results = ResultsRecyclerAdapter(activity, listOf(Result(1, "r", "0.99")))
        val resultHolder = results.onCreateViewHolder(parent, 0)
        results.onBindViewHolder(resultHolder, 0)
        // Empty texts are filtered out, so only the title and value are compared, in order.
        assertEquals(listOf("r", "0.99"), texts(resultHolder.itemView).filter { it.isNotEmpty() })

        val caseItem = CaseItem(activity).apply { setCase("Growth", true, arrayListOf("x")) }
        assertTrue("Growth" in texts(caseItem))
        val checkbox = Checkbox(activity).apply { setCB("x", true) }
        assertTrue("x" in texts(checkbox))
        // An attribute set carrying set_title gives Header and TitleSeparator their title through
        // the constructor.
        val titled = Robolectric.buildAttributeSet().addAttribute(R.attr.set_title, "About").build()
        assertTrue("About" in texts(Header(activity, titled)))
        // set_Title sets the separator's text after construction.
        val separator = TitleSeparator(activity, titled).apply { set_Title("Delete") }
        assertTrue("Delete" in texts(separator))
        // built in code, with no title
        assertEquals("", Header(activity).findViewById<TextView>(R.id.h_TV1).text.toString())
        assertEquals("", TitleSeparator(activity).TV1!!.text.toString())
        // 0.5 is shown with four decimals as 0.5000. Passing true shows the lock instead of the
        // number.
        val result = ResultItem(activity).apply { setResultItem("r", 0.5, false) }
        assertTrue(texts(result).containsAll(listOf("r", "0.5000")))
        result.setResultItem("r", 0.5, true)
        assertTrue("🔒" in texts(result))
    }
}
