/*
 * Holds one condiment match and builds a display label from its size and unit.
 */
package ai.jalbevan.passiosdk.passiofood.data.model.internal

data class CondimentResult(
        val jalbevanID: String,
        val numberOfUnits: Double,
        val unit: String?,
        val size: String?
) {
    /**
     * Example: size "small" and unit "cup" give "small cup"; either alone is used as is, and
     * neither gives "No Label".
     */
    val label: String by lazy { size?.let { s -> unit?.let { u -> "$s $u" } } ?: size ?: (unit ?: "No Label") }

}
