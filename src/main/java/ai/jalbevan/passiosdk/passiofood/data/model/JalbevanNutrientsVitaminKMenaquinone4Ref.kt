/*
 * Binds a settable reference to refVitaminKMenaquinone4 on one JalbevanNutrients instance.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.passiofood.data.measurement.UnitMass
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class JalbevanNutrientsVitaminKMenaquinone4Ref(receiver: Any?) :
  MutablePropertyReference0Impl(
    receiver,
    JalbevanNutrients::class.java,
    "refVitaminKMenaquinone4",
    "getRefVitaminKMenaquinone4()Lai/jalbevan/passiosdk/passiofood/data/measurement/UnitMass;",
    0
  ) {

  override fun get(): Any? = (receiver as JalbevanNutrients).refVitaminKMenaquinone4
  /**
   * Assigning null or a non-UnitMass value throws at the cast and leaves the property unchanged.
   */
  override fun set(value: Any?) {
    (receiver as JalbevanNutrients).refVitaminKMenaquinone4 = value as UnitMass
  }
}
