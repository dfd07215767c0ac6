package ai.jalbevan.passiosdk.passiofood

import android.graphics.RectF

/**
 * Represents a barcode that has been identified in the image.
 *
 * @param barcode String that represents the barcode.
 * @param boundingBox Bounding box of the barcode in the image.
 */
data class BarcodeCandidate(val barcode: String, val boundingBox: RectF)
