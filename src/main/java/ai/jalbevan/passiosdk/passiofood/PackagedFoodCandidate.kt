/*
 * Value pair of a packaged food code and its confidence.
 */
package ai.jalbevan.passiosdk.passiofood

data class PackagedFoodCandidate(
    val packagedFoodCode: String,
    val confidence: Float
)
