package ai.jalbevan.passiosdk.passiofood

import android.graphics.Bitmap

/**
 * Callback to be executed when the SDK detects items in a frame.
 */
interface FoodRecognitionListener {

    /**
     * Receives the candidates together with the bitmap they came from.
     */
    fun onRecognitionResults(candidates: FoodCandidates, image: Bitmap)
}
