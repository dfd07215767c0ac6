package ai.jalbevan.passiosdk.passiofood

/**
 * A recognised class with the model's confidence in it.
 */
open class ClassificationCandidate(val jalbevanID: String, val confidence: Float)
