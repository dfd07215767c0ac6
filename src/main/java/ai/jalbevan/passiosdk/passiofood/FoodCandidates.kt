package ai.jalbevan.passiosdk.passiofood

/**
 * Represents the set of candidates that were detected in the image.
 *
 * @param detectedCandidates - optional list of the detected candidates.
 * @param barcodeCandidates - optional list of the barcodes detected in the image.
 * @param packagedFoodCandidates - optional list of the packaged foods detected in the image.
 */
data class FoodCandidates(
    val detectedCandidates: List<DetectedCandidate>? = null,
    val barcodeCandidates: List<BarcodeCandidate>? = null,
    val packagedFoodCandidates: List<PackagedFoodCandidate>? = null
)
