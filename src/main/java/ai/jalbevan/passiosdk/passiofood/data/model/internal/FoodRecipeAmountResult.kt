/*
 * Holds a recipe amount whose label is built on first read from size and unit, or from whichever
 * one is set, else "No Label".
 */
package ai.jalbevan.passiosdk.passiofood.data.model.internal

data class FoodRecipeAmountResult(
    val number: Double,
    val unit: String?,
    val size: String?,
) {
    val label: String by lazy {
        if (size != null && unit != null) {
            "$size $unit"
        } else {
            size ?: unit ?: "No Label"
        }
    }
}
