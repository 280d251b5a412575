/*
 * Holds one regression case: its id, name, notes, type, data rows, colours and active flag.
 */
package chemical.applications.regression.analysis

data class Case (
    val Id: String,
    var caseName: String,
    var caseNotes: String,
    var regressionType: Int,
    var rows: List<Row>,
    var x: String,
    var yColor: Int,
    var ŷColor: Int,
    var isActive: Boolean
)
