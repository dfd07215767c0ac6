package ai.jalbevan.passiosdk.passiofood

import android.graphics.Bitmap
import android.graphics.RectF

/**
 * Represents a detected food candidate.
 *
 * @param jalbevanID ID for the detected candidate.
 * @param foodName Name for the detected candidate.
 * @param confidence Score for the detection result.
 * @param boundingBox A RectF object representing a bounding box for the detected
 * candidate.
 * @param croppedImage Optional cropped image for the detected candidate.
 * @param alternatives Alternative detection results for the detection.
 */
open class DetectedCandidate(
    val jalbevanID: String,
    val foodName: String,
    val confidence: Float,
    val boundingBox: RectF,
    val croppedImage: Bitmap?,
    val alternatives: List<DetectedCandidate>
)
