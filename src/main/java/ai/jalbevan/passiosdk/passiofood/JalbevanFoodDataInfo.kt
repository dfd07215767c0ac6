/*
 * Immutable food search result carrying identifiers, names, a match score and a nutrition preview.
 */
package ai.jalbevan.passiosdk.passiofood

data class JalbevanFoodDataInfo(
    val refCode: String,
    val foodName: String,
    val brandName: String,
    val iconID: String,
    val score: Double,
    val scoredName: String,
    val labelId: String,
    val type: String,
    val resultId: String,
    val isShortName: Boolean,
    val nutritionPreview: JalbevanSearchNutritionPreview,
    val tags: List<String>?
)
