/*
 * Kilocalorie unit: symbol "kcal", the energy base with coefficient 1.
 */
package ai.jalbevan.passiosdk.passiofood.data.measurement

object KiloCalories : Unit(Converter(1.0), "kcal")
