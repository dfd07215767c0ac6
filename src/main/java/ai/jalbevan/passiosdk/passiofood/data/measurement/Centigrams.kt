/*
 * Centigram unit singleton: symbol "cg", worth 0.00001 kilograms per unit.
 */
package ai.jalbevan.passiosdk.passiofood.data.measurement

object Centigrams : Unit(Converter(0.00001), "cg")
