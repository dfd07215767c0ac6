/*
 * Classification candidate that also carries the detected object's bounding box.
 */
package ai.jalbevan.passiosdk.passiofood

import android.graphics.RectF

class ObjectDetectionCandidate(jalbevanID: String, confidence: Float, val boundingBox: RectF) :
    ClassificationCandidate(jalbevanID, confidence) {

    /**
     * Renders the box in RectF's short string form.
     */
    override fun toString() =
        "jalbevanID: $jalbevanID, confidence: $confidence, boundingBox: ${boundingBox.toShortString()}"
}
