/*
 * Ounce unit: symbol "oz", worth 0.0283495 kilograms per ounce.
 */
package ai.jalbevan.passiosdk.passiofood.data.measurement

object Ounce : Unit(Converter(0.0283495), "oz")
