/*
 * Gives a bound, settable reference to refVitaminEAdded on one JalbevanNutrients. Both get and set
 * cast the stored receiver directly.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.passiofood.data.measurement.UnitMass
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class JalbevanNutrientsVitaminEAddedRef(receiver: Any?) :
  MutablePropertyReference0Impl(
    receiver,
    JalbevanNutrients::class.java,
    "refVitaminEAdded",
    "getRefVitaminEAdded()Lai/jalbevan/passiosdk/passiofood/data/measurement/UnitMass;",
    0
  ) {

  override fun get(): Any? = (receiver as JalbevanNutrients).refVitaminEAdded
  /**
   * A value that is null or not a UnitMass fails the cast and throws before anything is assigned.
   */
  override fun set(value: Any?) {
    (receiver as JalbevanNutrients).refVitaminEAdded = value as UnitMass
  }
}
