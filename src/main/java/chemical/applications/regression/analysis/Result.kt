/*
 * Immutable record pairing an id with a property name and its result text.
 */
package chemical.applications.regression.analysis

data class Result(
    val id: Int,
    val property: String,
    val result: String
)
