/*
 * Derives missing cup, tablespoon and teaspoon serving units from whichever of those volume units
 * the input already has, scaling the source unit's weight. Results go into a map keyed by the
 * derived unit name, so a name derived twice keeps the value from the later input unit. The
 * returned list follows first-insertion order and holds only derived units, never the input ones.
 */
package ai.jalbevan.passiosdk.passiofood.data.model.internal

import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanServingUnit

internal object ServingUnitHelper {

    fun getConversionUnits(currentUnits: List<JalbevanServingUnit>): List<JalbevanServingUnit> {
        val units = mutableMapOf<String, JalbevanServingUnit>()
        val teaspoonAliases = listOf("tsp", "teaspoon")
        val tablespoonAliases = listOf("tbsp", "tablespoon")
        val cupAliases = listOf("cup")
        // Units with other names add nothing, so an empty list, or one with no volume units,
        // returns an empty list.
        currentUnits.forEach { unit ->
            when (unit.unitName) {
                "tsp", "teaspoon" -> {
                    if (currentUnits.none { cupAliases.contains(it.unitName) })
                        // Example: a tsp weighing 5.0 gives a cup of 240.0 and a tbsp of 15.0.
                        units["cup"] = JalbevanServingUnit("cup", unit.weight * 48.0)
                    if (currentUnits.none { tablespoonAliases.contains(it.unitName) })
                        units["tbsp"] = JalbevanServingUnit("tbsp", unit.weight * 3.0)
                }
                "tbsp", "tablespoon" -> {
                    if (currentUnits.none { cupAliases.contains(it.unitName) })
                        units["cup"] = JalbevanServingUnit("cup", unit.weight * (48.0 / 3))
                    if (currentUnits.none { teaspoonAliases.contains(it.unitName) })
                        units["tsp"] = JalbevanServingUnit("tsp", unit.weight * (3.0 / 9))
                }
                "cup" -> {
                    if (currentUnits.none { teaspoonAliases.contains(it.unitName) })
                        units["tsp"] = JalbevanServingUnit("tsp", unit.weight * (1.0 / 48.0))
                    if (currentUnits.none { tablespoonAliases.contains(it.unitName) })
                        units["tbsp"] = JalbevanServingUnit("tbsp", unit.weight * (1.0 / 16.0))
                }
            }
        }

        return units.keys.map { units[it]!! }
    }
}
