package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.passiofood.data.measurement.UnitMass
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound, settable reference to refVitaminD on one JalbevanNutrients; name and signature must match
 * the real getter.
 */
private class JalbevanNutrientsVitaminDRef(receiver: Any?) :
  MutablePropertyReference0Impl(
    receiver,
    JalbevanNutrients::class.java,
    "refVitaminD",
    "getRefVitaminD()Lai/jalbevan/passiosdk/passiofood/data/measurement/UnitMass;",
    0
  ) {

  override fun get(): Any? = (receiver as JalbevanNutrients).refVitaminD
  override fun set(value: Any?) {
    (receiver as JalbevanNutrients).refVitaminD = value as UnitMass
  }
}
