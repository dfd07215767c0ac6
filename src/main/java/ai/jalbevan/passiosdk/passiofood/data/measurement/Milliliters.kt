/*
 * Milliliter unit: symbol "ml", worth 0.001 liters per unit.
 */
package ai.jalbevan.passiosdk.passiofood.data.measurement

object Milliliters : Unit(Converter(0.001), "ml")
