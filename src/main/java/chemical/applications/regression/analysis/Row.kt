/*
 * Row pairs an Id with editable x and y text values.
 */
package chemical.applications.regression.analysis

data class Row(val Id: Int, var x: String, var y: String)
