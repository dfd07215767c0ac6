/*
 * Binds a settable reference to refVitaminKPhylloquinone on one JalbevanNutrients instance.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.passiofood.data.measurement.UnitMass
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class JalbevanNutrientsVitaminKPhylloquinoneRef(receiver: Any?) :
  MutablePropertyReference0Impl(
    receiver,
    JalbevanNutrients::class.java,
    "refVitaminKPhylloquinone",
    "getRefVitaminKPhylloquinone()Lai/jalbevan/passiosdk/passiofood/data/measurement/UnitMass;",
    0
  ) {

  override fun get(): Any? = (receiver as JalbevanNutrients).refVitaminKPhylloquinone
  /**
   * Writes straight through to the receiver, so the change shows on that JalbevanNutrients object.
   */
  override fun set(value: Any?) {
    (receiver as JalbevanNutrients).refVitaminKPhylloquinone = value as UnitMass
  }
}
