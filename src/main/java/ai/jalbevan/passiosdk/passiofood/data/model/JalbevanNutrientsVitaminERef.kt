package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.passiofood.data.measurement.UnitMass
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Same pattern for refVitaminE; the receiver must be a JalbevanNutrients or get and set throw.
 */
private class JalbevanNutrientsVitaminERef(receiver: Any?) :
  MutablePropertyReference0Impl(
    receiver,
    JalbevanNutrients::class.java,
    "refVitaminE",
    "getRefVitaminE()Lai/jalbevan/passiosdk/passiofood/data/measurement/UnitMass;",
    0
  ) {

  override fun get(): Any? = (receiver as JalbevanNutrients).refVitaminE
  override fun set(value: Any?) {
    (receiver as JalbevanNutrients).refVitaminE = value as UnitMass
  }
}
