/*
 * Pairs a serving unit name with its mass, both defaulted.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.passiofood.data.measurement.UnitMass

data class JalbevanServingUnit(
  val unitName: String = "",
  val weight: UnitMass = UnitMass(),
)
