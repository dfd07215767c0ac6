/*
 * Builds a recipe from its ingredient list, deriving serving units and sizes when none are given,
 * and scales each ingredient so that together they weigh the selected serving. The init block runs
 * in a fixed order: it sums the ingredient grams, sets the units, sets the sizes with any
 * preselected size placed first, selects that first size, and then rescales the ingredients. The
 * rescaling goes through computedWeight, which reads the units and the selection set just before
 * it.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.passiofood.data.measurement.Grams
import ai.jalbevan.passiosdk.passiofood.data.measurement.UnitMass

data class JalbevanFoodRecipe(
    var jalbevanID: String,
    var name: String,
    private val _Jalbevan_servingSizes: List<JalbevanServingSize>?,
    private val _Jalbevan_servingUnits: List<JalbevanServingUnit>?,
    var foodItems: MutableList<JalbevanFoodItemData>,
    private val preselectedQuantity: Double? = null,
    private val preselectedUnit: String? = null,
    private val gramName: String = "gram",
) {

    var servingUnits: List<JalbevanServingUnit>
    var servingSizes: List<JalbevanServingSize>

    var selectedUnit: String
    var selectedQuantity: Double

    init {
        /** Preselection */
        val preselectedServingSize = if (preselectedQuantity != null && preselectedUnit != null) JalbevanServingSize(preselectedQuantity, preselectedUnit) else null

        // Sums each ingredient's weight in grams; reduce throws on an empty list, so the empty
        // case falls back to 0.0.
        val totalGrams: Double = if (foodItems.isNotEmpty()) {
            foodItems.map { it.computedWeight().gramsValue() }.reduce { acc, d -> acc + d }
        } else 0.0

        /** Serving Units */
        val repackagedServingUnits = mutableListOf<JalbevanServingUnit>()
        if (_Jalbevan_servingUnits != null)
            repackagedServingUnits.addAll(_Jalbevan_servingUnits)
        else {
            // Without given units, "serving" weighs all ingredients together and gramName weighs 1
            // g; e.g. ingredients totalling 200 g give a serving of 200 g.
            repackagedServingUnits.add(JalbevanServingUnit("serving", UnitMass(Grams, totalGrams)))
            repackagedServingUnits.add(JalbevanServingUnit(gramName, UnitMass(Grams, 1.0)))
        }

        this.servingUnits = repackagedServingUnits

        /** Serving Sizes */
        var repackagedServingSizes = this._Jalbevan_servingSizes
        // Default sizes match the default units: 1 serving and totalGrams of gramName weigh the
        // same. When units are given but sizes are not, one of the first unit is used, so that
        // list must not be empty.
        if (repackagedServingSizes == null && _Jalbevan_servingUnits == null)
            repackagedServingSizes = listOf(JalbevanServingSize(1.0, "serving"), JalbevanServingSize(totalGrams, gramName))
        else if (repackagedServingSizes == null && _Jalbevan_servingUnits != null)
            repackagedServingSizes = listOf(JalbevanServingSize(1.0, _Jalbevan_servingUnits[0].unitName))

        // Never null here, since each null case was filled in above.
        repackagedServingSizes = repackagedServingSizes!!.toMutableList()
        // A preselected size is inserted first so it becomes the selected one.
        preselectedServingSize?.let {
            repackagedServingSizes.add(0, it)
        }

        this.servingSizes = repackagedServingSizes

        /** Select the first serving size */
        this.selectedUnit = repackagedServingSizes.first().unitName
        this.selectedQuantity = repackagedServingSizes.first().quantity

        // Must run last, because it reads the units and the selection set above.
        this.computeNewAmountNumbersForIngredients()
    }

    private fun computeNewAmountNumbersForIngredients() {
        if (foodItems.isEmpty()) return
        val totalGrams = foodItems.map { it.computedWeight().gramsValue() }.reduce { s1, s2 -> s1 + s2 }
        // E.g. ingredients of 200 g with 2 servings of 200 g selected give a ratio of 2, doubling
        // each ingredient's quantity.
        val ratio = this.computedWeight().gramsValue() / totalGrams
        foodItems.forEach {
            it.selectedQuantity = it.selectedQuantity * ratio
        }
    }

    private fun computedWeight(): UnitMass {
        // If the selected unit matches no serving unit, the weight is 0, so the caller's ratio
        // scales every ingredient to zero.
        val unit = this.servingUnits.find {
            it.unitName == this.selectedUnit
        } ?: return UnitMass(Grams, 0.0)
        return UnitMass(Grams, unit.weight.gramsValue() * selectedQuantity)
    }


    /**
     * The copied ingredients are already scaled to the first serving size, so the copy is given this
     * recipe's serving sizes and units as they are, and its init leaves the ingredients unscaled.
     */
    internal fun deepCopy(): JalbevanFoodRecipe {
        return JalbevanFoodRecipe(
            this.jalbevanID,
            this.name,
            this.servingSizes,
            this.servingUnits,
            this.foodItems.map { it.deepCopy() }.toMutableList()
        )
    }

    fun isOpenFood(): Boolean {
        // Returns true as soon as any ingredient reports open food, and false when there are no
        // ingredients.
        foodItems.forEach {
            if (it.isOpenFood()) return true
        }
        return false
    }

}
