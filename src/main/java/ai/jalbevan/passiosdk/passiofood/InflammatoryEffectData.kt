/*
 * Holds one food nutrient's amount, unit and inflammatory effect score.
 */
package ai.jalbevan.passiosdk.passiofood

data class InflammatoryEffectData(
    val foodName: String,
    val nutrient: String,
    val amount: Double,
    val unit: String,
    val inflammatoryEffectScore: Double,
)
