/*
 * Base type for measurement units, pairing a conversion coefficient with a symbol, while the
 * companion maps a text symbol to a unit singleton and returns null for unknown text.
 */
package ai.jalbevan.passiosdk.passiofood.data.measurement

import android.util.Log
import java.util.Locale

open class Unit(
    val converter: Converter = Converter(),
    val symbol: String = ""
) {

    companion object {

        fun unitFromString(symbol: String): Unit? {
            // Lowercasing with Locale.ROOT lets "MG" match "mg", "mcg" is an alias for Micrograms,
            // and "iu" gets a new plain Unit with coefficient 1 and an empty symbol.
            return when (symbol.lowercase(Locale.ROOT)) {
                Grams.symbol -> Grams
                Kilograms.symbol -> Kilograms
                Dekagrams.symbol -> Dekagrams
                Decigrams.symbol -> Decigrams
                Centigrams.symbol -> Centigrams
                Milligrams.symbol -> Milligrams
                Micrograms.symbol, "mcg" -> Micrograms
                Milliliters.symbol -> Milliliters
                KiloCalories.symbol -> KiloCalories
                KiloJoule.symbol -> KiloJoule
                "iu" -> Unit()

                else -> {
                    Log.e("PAS-JalbevanUnit", "No known unit: $symbol")
                    null
                }
            }
        }
    }

}
