/*
 * Kilogram unit: symbol "kg", the mass base with coefficient 1.
 */
package ai.jalbevan.passiosdk.passiofood.data.measurement

object Kilograms : Unit(Converter(1.0), "kg")
