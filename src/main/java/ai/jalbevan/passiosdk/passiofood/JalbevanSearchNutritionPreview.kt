/*
 * Immutable value holder for calorie and macronutrient figures, alongside serving and weight
 * quantities with their units.
 */
package ai.jalbevan.passiosdk.passiofood

data class JalbevanSearchNutritionPreview(
    val calories: Int,
    val carbs: Double,
    val protein: Double,
    val fat: Double,
    val fiber: Double,
    val servingUnit: String,
    val servingQuantity: Double,
    val weightUnit: String,
    val weightQuantity: Double
)
