/*
 * Builds the serving options for a food from portion responses and tracks which unit and quantity
 * the user has selected. `fromResponse` turns each portion into serving sizes plus one serving
 * unit with a mass, drops any portion it cannot parse, then adds fallbacks: an ingredient-weight
 * serving, conversion units, a 1-gram unit and a 100-gram size. The selection starts at the first
 * serving size. `weight` looks up the selected unit's mass and scales it by the selected quantity.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.PortionResponse
import ai.jalbevan.passiosdk.ResponseWeight
import ai.jalbevan.passiosdk.passiofood.data.measurement.Grams
import ai.jalbevan.passiosdk.passiofood.data.measurement.Liters
import ai.jalbevan.passiosdk.passiofood.data.measurement.Milliliters
import ai.jalbevan.passiosdk.passiofood.data.measurement.UnitMass
import ai.jalbevan.passiosdk.passiofood.data.model.internal.ServingUnitHelper

import android.util.Log

/**
 * [JalbevanFoodAmount] defines a possible measurement amount for a food item e.g. kg, cup, chicken breast, etc.
 */
public data class JalbevanFoodAmount internal constructor(
    val servingSizes: List<JalbevanServingSize>,
    val servingUnits: List<JalbevanServingUnit>,
) {

    public companion object {

        public const val SERVING_UNIT_NAME: String = "serving"

        /**
         * Returns null, dropping the portion, when the unit name is missing, when there is neither
         * a quantities list nor a single quantity, or when the weight is missing or its unit is
         * unknown. A non-null quantities list takes priority over the single quantity, and every
         * size shares the portion's unit name.
         */
        private fun getServingSizeAndUnit(portion: PortionResponse): Pair<List<JalbevanServingSize>, JalbevanServingUnit>? {
            val servingSizes = mutableListOf<JalbevanServingSize>()
            if (portion.unitName.value == null) return null

            portion.quantities.value?.let { quantities ->
                servingSizes.addAll(quantities.map { quantity ->
                    JalbevanServingSize(
                        quantity = quantity,
                        unitName = portion.unitName.value!!,
                    )
                })
            } ?: run {
                val quantity = portion.quantity.value ?: return null
                servingSizes.add(
                    JalbevanServingSize(
                        quantity = quantity,
                        unitName = portion.unitName.value!!,
                    )
                )
            }

            val responseWeight = portion.weight.value ?: return null
            val mass = parseWeight(responseWeight) ?: return null
            val servingUnit = JalbevanServingUnit(portion.unitName.value!!, mass)
            return servingSizes to servingUnit
        }

        /**
         * The listed spellings are matched case-sensitively, so "Gr" falls through to the error
         * branch. A missing amount becomes 0.0, which makes that unit weigh nothing.
         */
        private fun parseWeight(responseWeight: ResponseWeight): UnitMass? {
            return when (responseWeight.unit.value) {
                "G", "g", "GR", "gr" -> UnitMass(Grams, responseWeight.amount.value ?: 0.0)
                "L", "l" -> UnitMass(Liters, responseWeight.amount.value ?: 0.0)
                "ML", "ml" -> UnitMass(Milliliters, responseWeight.amount.value ?: 0.0)

                else -> {
                    val tag = this::class.java.simpleName
                    Log.e("PAS-$tag", "Unknown unit of weight: ${responseWeight.unit.value}")
                    null
                }
            }
        }

        /**
         * Only a null list gets the plain 100-gram default. An empty list goes through the loop
         * and still ends with the gram unit and the 100-gram size.
         */
        internal fun fromResponse(portions: List<PortionResponse>?, ingredientWeight: Double? = null): JalbevanFoodAmount {
            if (portions == null) {
                return JalbevanFoodAmount(
                    servingSizes = listOf(
                        JalbevanServingSize(
                            quantity = 100.0,
                            unitName = "gram"
                        )
                    ),
                    servingUnits = listOf(
                        JalbevanServingUnit(
                            unitName = "gram",
                            weight = UnitMass(Grams, 1.0)
                        )
                    )
                )
            }
            val servingSizes = mutableListOf<JalbevanServingSize>()
            val servingUnits = mutableListOf<JalbevanServingUnit>()

            // Portions that fail to parse are skipped silently, so one bad portion does not
            // discard the others.
            portions.forEach { portionResponse ->
                getServingSizeAndUnit(portionResponse)?.let {
                    servingSizes.addAll(it.first)
                    servingUnits.add(it.second)
                }
            }
            // Used only when no portion produced a size. For example, an ingredientWeight of 30.0
            // gives one "serving" unit of 30 g and a size of 1 serving.
            if (servingSizes.isEmpty() && ingredientWeight != null) {
                // add default
                servingUnits.add(
                    JalbevanServingUnit(
                        SERVING_UNIT_NAME, UnitMass(
                            Grams, ingredientWeight
                        )
                    )
                )
                servingSizes.add(
                    JalbevanServingSize(quantity = 1.0, unitName = SERVING_UNIT_NAME)
                )
            }
            // Conversion units are derived from the units collected so far, so they must be
            // computed after the portion and fallback units are added.
            val conversionUnits = ServingUnitHelper.getConversionUnits(servingUnits)
            if (conversionUnits.isNotEmpty()) servingUnits.addAll(conversionUnits)
            // add gram if not exists
            if (servingUnits.none { it.unitName == "gram" })
                // This guarantees a "gram" unit, so `setWeightInGrams` always resolves in `weight`
                // for amounts built here.
                servingUnits.add(JalbevanServingUnit("gram", UnitMass(Grams, 1.0)))
            if (servingSizes.none { it.unitName == "gram" && it.quantity == 100.0 })
                // After this step `servingSizes` is never empty, so the `first()` calls below
                // cannot throw for amounts built here.
                servingSizes.add(JalbevanServingSize(quantity = 100.0, unitName = "gram"))
            return JalbevanFoodAmount(servingSizes = servingSizes, servingUnits = servingUnits)
        }
    }

    /**
     * This is the first parsed portion's first size when one exists, otherwise the default serving
     * or 100 g.
     */
    public var selectedUnit: String = servingSizes.first().unitName
    public var selectedQuantity: Double = servingSizes.first().quantity

    public fun setWeightInGrams(grams: Double) {
        selectedQuantity = grams
        selectedUnit = "gram"
    }

    public fun weight(): UnitMass {
        // The first unit whose name matches is used. An unmatched unit yields 0 g rather than
        // failing. For example, a "cup" unit of 240 g with selectedQuantity 0.5 gives 120 g.
        val unitMass = servingUnits.firstOrNull {  it.unitName == selectedUnit } ?: return UnitMass(Grams, 0.0)
        return unitMass.weight * selectedQuantity
    }

    public fun weightGrams(): Double {
        return weight().gramsValue()
    }
}
