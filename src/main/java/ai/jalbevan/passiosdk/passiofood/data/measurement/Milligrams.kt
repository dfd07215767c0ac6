/*
 * Milligram unit singleton: symbol "mg", worth 0.000001 kilograms per unit.
 */
package ai.jalbevan.passiosdk.passiofood.data.measurement

object Milligrams : Unit(Converter(0.000001), "mg")
