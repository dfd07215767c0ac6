/*
 * Holds the multiplier that scales a unit's value to its base unit.
 */
package ai.jalbevan.passiosdk.passiofood.data.measurement

data class Converter(val coefficient: Double = 1.0)
