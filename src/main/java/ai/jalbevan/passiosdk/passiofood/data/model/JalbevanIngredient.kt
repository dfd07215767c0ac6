/*
 * Holds one ingredient whose nutrients are kept as a reference for 100 grams. fromResponse builds
 * it from an IngredientResponse and turns a missing id, name or refCode into an empty string.
 * nutrients then rescales that reference to a requested weight.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.IngredientResponse
import ai.jalbevan.passiosdk.passiofood.data.measurement.Grams
import ai.jalbevan.passiosdk.passiofood.data.measurement.UnitMass

data class JalbevanIngredient(
    val id: String,
    val refCode: String,
    val name: String,
    val iconId: String,
    val amount: JalbevanFoodAmount,
    val referenceNutrients: JalbevanNutrients,
    val metadata: JalbevanFoodMetadata
) {
    /**
     * Compares in grams, so an equal weight in any unit returns the reference object itself; any
     * other weight builds a new JalbevanNutrients from it.
     */
    fun nutrients(weight: UnitMass) =
        if (weight.gramsValue() == referenceNutrients.referenceWeight.gramsValue()) {
            referenceNutrients
        } else {
            // Any other weight, such as 50 g against the 100 g reference, passes the reference and
            // that weight to a new JalbevanNutrients.
            JalbevanNutrients(referenceNutrients, weight)
        }


    /**
     * The weight comes from the amount, not from the reference nutrients.
     */
    fun weight() = amount.weight()

    companion object {
        fun fromResponse(result: IngredientResponse, topLevelIcon: String): JalbevanIngredient {
            val refCode = result.refCode.value ?: ""
            // Reference nutrients are given per 100 grams
            val nutrients = JalbevanNutrients(UnitMass(Grams, 100.0), result.nutrients.value ?: emptyList())
            val amount = JalbevanFoodAmount.fromResponse(result.amounts.value)
            val metadata = JalbevanFoodMetadata.fromResponse(result)
            // An ingredient without its own icon takes the icon the caller passed in.
            val iconId = result.iconId.value ?: topLevelIcon
            return JalbevanIngredient(
                id = result.id.value ?: "",
                refCode = refCode,
                name = result.name.value ?: "",
                iconId = iconId,
                amount = amount,
                referenceNutrients = nutrients,
                metadata = metadata
            )
        }
    }
}
