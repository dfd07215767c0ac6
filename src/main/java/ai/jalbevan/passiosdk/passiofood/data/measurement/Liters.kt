/*
 * Liter unit: symbol "l", the volume base with coefficient 1.
 */
package ai.jalbevan.passiosdk.passiofood.data.measurement

object Liters : Unit(Converter(1.0), "l")
