package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.passiofood.data.measurement.UnitMass
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Reference for refZinc on one JalbevanNutrients; get and set both cast the receiver, so other
 * receivers throw.
 */
private class JalbevanNutrientsZincRef(receiver: Any?) :
  MutablePropertyReference0Impl(
    receiver,
    JalbevanNutrients::class.java,
    "refZinc",
    "getRefZinc()Lai/jalbevan/passiosdk/passiofood/data/measurement/UnitMass;",
    0
  ) {

  override fun get(): Any? = (receiver as JalbevanNutrients).refZinc
  override fun set(value: Any?) {
    (receiver as JalbevanNutrients).refZinc = value as UnitMass
  }
}
