/*
 * Builds a food item from a search hit or a barcode ingredient response, and computes its
 * nutrients by mixing each ingredient's reference nutrients in proportion to that ingredient's
 * share of the total ingredient weight. Both factory methods turn each response into a
 * JalbevanIngredient and choose a JalbevanFoodAmount. The quantity setters change those shared
 * amount objects in place, so later nutrient calls use the latest selection. The weight sums use
 * reduce, so the item needs at least one ingredient before any weight or nutrient call.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.FoodSearchHit
import ai.jalbevan.passiosdk.IngredientResponse
import ai.jalbevan.passiosdk.passiofood.data.measurement.Grams
import ai.jalbevan.passiosdk.passiofood.data.measurement.UnitMass

data class JalbevanFoodItem(
    val id: String,
    val refCode: String,
    val name: String,
    val details: String,
    val iconId: String,
    /*
     * Serving size and its units.
     *
     * How to calculate nutrient amounts for a selected quantity and unit?
     *  use function  foodItem.setQuantityAndUnit(quantity:Double, unit:String)
     *
     * How to calculate base (100 grams) nutrient amounts?
     *  use function
     *    foodItem.nutrientsReference()
     */
    val amount: JalbevanFoodAmount,
    val ingredients: List<JalbevanIngredient>,
) {

    companion object {
        fun fromSearchResponse(
            item: FoodSearchHit,
            useShortName: Boolean,
        ): JalbevanFoodItem {
            val id = item.internalId
            val refCode = item.refCode ?: ""
            val responses = item.ingredients

            // In short-name mode, internalName is used, falling back to displayName when it is
            // empty; otherwise the order is reversed.
            val name = if (useShortName) {
                item.internalName.ifEmpty {
                    item.displayName
                }
            } else {
                item.displayName.ifEmpty {
                    item.internalName
                }
            }

            // In short-name mode, displayName is used, and only when it is empty does the single
            // ingredient's identity name apply. Otherwise only a single-ingredient hit gives
            // details, and an empty identity name there falls back to displayName.
            val details = if (useShortName) {
                item.displayName.ifEmpty {
                    if ( responses.size != 1)
                        ""
                    else
                        responses.first().ingredientIdentity.value?.name?.value ?: ""
                }
            } else {
                if ( responses.size != 1)
                    ""
                else {
                    val ingredient = responses.first().ingredientIdentity.value
                    if (ingredient == null)
                        ""
                    else {
                        val identityName = ingredient.name.value
                        if (identityName == null)
                            ""
                        else if (identityName.isEmpty()) {
                            item.displayName
                        } else
                            identityName
                    }
                }
            }

            val iconId = item.iconId

            val ingredients = responses
                .map { JalbevanIngredient.fromResponse(it, iconId) }
                .toMutableList()

            // A hit with several ingredients passes its servings with the summed ingredient grams;
            // for example, 30 g and 70 g pass 100.0. With no ingredients, reduce throws.
            val amount: JalbevanFoodAmount = if (responses.size == 1) {
                JalbevanFoodAmount.fromResponse(responses.first().amounts.value)
            } else {
                JalbevanFoodAmount.fromResponse(item.servings, ingredients.map { it.weight() }.reduce { acc, unitMass -> acc + unitMass }.gramsValue())
            }

            return JalbevanFoodItem(id, refCode, name, details, iconId, amount, ingredients)
        }

        /**
         * Every null field becomes an empty string, and the response itself becomes the only
         * ingredient, sharing the item's iconId.
         */
        fun fromUPCResponse(item: IngredientResponse): JalbevanFoodItem {
            val id = item.id.value ?: ""
            val refCode = item.refCode.value ?: ""
            val name = item.name.value ?: ""
            val details = item.ingredientIdentity.value?.name?.value ?: ""
            val iconId = item.iconId.value ?: ""
            val ingredient = JalbevanIngredient.fromResponse(item, iconId)
            val ingredients = listOf(ingredient)
            val amount: JalbevanFoodAmount = JalbevanFoodAmount.fromResponse(item.amounts.value)

            return JalbevanFoodItem(id, refCode, name, details, iconId, amount, ingredients)
        }
    }

    /**
     * Adds the ingredient masses with UnitMass plus; Kotlin's reduce throws on an empty list.
     */
    fun ingredientWeight(): UnitMass = ingredients.map { it.weight() }.reduce { acc, unitMass -> acc + unitMass }

    /**
     * Returns the first non-null license found in list order, or null if no ingredient has one.
     */
    fun isOpenFood(): String? {
        for (ingredient: JalbevanIngredient in ingredients) {
            val license = ingredient.metadata.openFoodLicense()
            if (license!=null) return license
        }
        return null
    }

    // returns nutrient facts for the given weight
    fun nutrients(weight: UnitMass): JalbevanNutrients {
        val total = ingredientWeight()
        // Each pair holds an ingredient's reference nutrients and its weight divided by the total;
        // for example, 30 g and 70 g give shares of 0.3 and 0.7.
        val nutrientAtomsAndWeight = ingredients.map {
            Pair(it.referenceNutrients, it.weight() / total)
        }
        return JalbevanNutrients(nutrientAtomsAndWeight, weight)
    }

    // returns nutrient facts for 100 grams
    fun nutrientsReference(): JalbevanNutrients {
        val total = ingredientWeight()
        val nutrientAtomsAndWeight = ingredients.map {
            Pair(it.referenceNutrients, it.weight() / total)
        }
        // Uses the same shares as nutrients(), but with the target weight fixed at 100 grams.
        return JalbevanNutrients(nutrientAtomsAndWeight, UnitMass(Grams, 100.0))
    }

    // returns nutrient facts for the total weight of the ingredients' selected amounts
    fun nutrientsSelectedSize(): JalbevanNutrients {
        val total = ingredientWeight()
        val nutrientAtomsAndWeight = ingredients.map {
            Pair(it.referenceNutrients, it.weight() / total)
        }
        // Passes the summed weight itself as the target, so the result follows the ingredients'
        // current selections.
        return JalbevanNutrients(nutrientAtomsAndWeight, total)
    }

    //checking if quantity and unit combination exists
    //updating ingredients if quantity and unit combination is found
    fun setQuantityAndUnit(quantity: Double, unit: String): Boolean {
        // An unknown unit returns false before any state changes.
        val servingUnit = amount.servingUnits.find{ it.unitName == unit } ?: return false
        amount.selectedQuantity = quantity
        amount.selectedUnit = unit
        if (ingredients.size == 1) {
            // The unit is copied to the single ingredient only if that ingredient's own amount
            // offers it; true is returned either way.
            val option = ingredients[0].amount
            val unitContains = option.servingUnits.any { it.unitName == unit }
            if (unitContains) {
                option.selectedQuantity = quantity
                option.selectedUnit = unit
            }
            return true
        } else {
            // The ratio is the item amount's weight, read after the new selection is stored,
            // divided by the current ingredient sum. For example, 200 g over 100 g gives 2, so
            // each ingredient quantity doubles and the proportions stay the same.
            val ratio = (amount.weight().gramsValue() / ingredientWeight().gramsValue())
            ingredients.forEach { ingredient ->
                val option = ingredient.amount
                option.selectedQuantity *= ratio
            }
            return true
        }    }

    /**
     * Sets the unit to "gram" without checking it against servingUnits.
     */
    fun setWeightGrams(grams: Double) {
        amount.selectedQuantity = grams
        amount.selectedUnit = "gram"

        if (ingredients.size == 1) {
            ingredients[0].amount.selectedQuantity = grams
            ingredients[0].amount.selectedUnit = "gram"
        } else {
            // For example, 50 grams over a 200 g ingredient sum gives 0.25, so each ingredient
            // quantity is quartered.
            val ratio = (grams / ingredientWeight().gramsValue())
            ingredients.forEach { ingredient ->
                val option = ingredient.amount
                option.selectedQuantity *= ratio
            }
        }
    }

}
