/*
 * Gram unit singleton: symbol "g", 0.001 kilograms, plus a name constant.
 */
package ai.jalbevan.passiosdk.passiofood.data.measurement

object Grams : Unit(Converter(0.001), "g"){
    const val unitName = "gram"
}
