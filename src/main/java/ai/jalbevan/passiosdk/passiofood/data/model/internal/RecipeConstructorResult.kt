package ai.jalbevan.passiosdk.passiofood.data.model.internal

/**
 * Data class, so equality and hashCode compare jalbevanID, number and unit together.
 */
internal data class RecipeConstructorResult(val jalbevanID: String, val number: Double, val unit: String)
