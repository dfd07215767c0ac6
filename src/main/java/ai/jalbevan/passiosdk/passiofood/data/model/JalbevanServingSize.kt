/*
 * Pairs a serving quantity with its unit name, defaulting to zero.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

data class JalbevanServingSize(
  val quantity: Double = 0.0,
  val unitName: String = "",
)
