/*
 * Dekagram unit singleton: symbol "dag", worth 0.01 kilograms per unit.
 */
package ai.jalbevan.passiosdk.passiofood.data.measurement

object Dekagrams : Unit(Converter(0.01), "dag")
