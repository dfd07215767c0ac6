/*
 * Kilojoule unit: symbol "kj", worth 0.239006 kilocalories per kilojoule.
 */
package ai.jalbevan.passiosdk.passiofood.data.measurement

object KiloJoule : Unit(Converter(0.239006), "kj")
