/*
 * Decigram unit singleton: symbol "dg", worth 0.0001 kilograms per unit.
 */
package ai.jalbevan.passiosdk.passiofood.data.measurement

object Decigrams : Unit(Converter(0.0001), "dg")
