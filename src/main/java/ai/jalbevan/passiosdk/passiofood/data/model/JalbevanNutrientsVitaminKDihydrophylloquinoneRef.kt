/*
 * Gives a settable reference to refVitaminKDihydrophylloquinone on one JalbevanNutrients, resolved
 * by its name and getter signature.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.passiofood.data.measurement.UnitMass
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class JalbevanNutrientsVitaminKDihydrophylloquinoneRef(receiver: Any?) :
  MutablePropertyReference0Impl(
    receiver,
    JalbevanNutrients::class.java,
    "refVitaminKDihydrophylloquinone",
    "getRefVitaminKDihydrophylloquinone()Lai/jalbevan/passiosdk/passiofood/data/measurement/UnitMass;",
    0
  ) {

  /**
   * The receiver is cast on every call, so a receiver of another type throws here.
   */
  override fun get(): Any? = (receiver as JalbevanNutrients).refVitaminKDihydrophylloquinone
  override fun set(value: Any?) {
    (receiver as JalbevanNutrients).refVitaminKDihydrophylloquinone = value as UnitMass
  }
}
