/*
 * Microgram unit singleton: symbol "ug", worth 0.000000001 kilograms per unit.
 */
package ai.jalbevan.passiosdk.passiofood.data.measurement

object Micrograms : Unit(Converter(0.000000001), "ug")
