/*
 * Callback interface receiving parsed nutrition facts together with the recognized text.
 */
package ai.jalbevan.passiosdk.passiofood

import ai.jalbevan.passiosdk.passiofood.nutritionfacts.JalbevanNutritionFacts

interface NutritionFactsRecognitionListener {
    fun onRecognitionResult(nutritionFacts: JalbevanNutritionFacts, text: String)
}
