package ai.jalbevan.passiosdk.passiofood

/**
 * Defines the configuration for food detection: the frame rate at which frames are analyzed and
 * the types of foods to detect - visually recognized items, barcodes and packaged food.
 *
 * @param framesPerSecond The rate at which we would like to detect objects.
 * @param detectVisual Flag that indicates we should make visual inferences about food items in
 * our scans.
 * @param detectBarcodes Flag that indicates we should attempt to scan barcodes when doing object
 * detection.
 * @param detectPackagedFood Flag that indicates we should attempt to detect packaged food.
 */
data class FoodDetectionConfiguration(var framesPerSecond: JalbevanSDK.FramesPerSecond =  JalbevanSDK.FramesPerSecond.TWO, var detectVisual: Boolean = true, var detectBarcodes:  Boolean = false, var detectPackagedFood: Boolean = false)
