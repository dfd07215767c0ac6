package ai.jalbevan.passiosdk.passiofood

import ai.jalbevan.passiosdk.JalbevanSDKImpl
import ai.jalbevan.passiosdk.core.camera.JalbevanCameraConfigurator
import ai.jalbevan.passiosdk.core.camera.JalbevanCameraData
import ai.jalbevan.passiosdk.core.camera.JalbevanCameraViewProvider
import ai.jalbevan.passiosdk.core.config.JalbevanConfiguration
import ai.jalbevan.passiosdk.core.config.JalbevanStatus
import ai.jalbevan.passiosdk.core.icons.IconSize
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanAdvisorFoodInfo
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanFoodItem
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanIDEntityType
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanMealPlan
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanMealPlanItem
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanResult
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanSpeechRecognitionModel
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanUPFRating

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.Surface
import androidx.camera.core.CameraSelector

import java.io.IOException

/**
 * Callers reach this through instance, which caches one JalbevanSDKImpl so that every caller shares
 * the same object until shutDownJalbevanSDK clears it.
 */
interface JalbevanSDK {
    fun setJalbevanStatusListener(statusListener: JalbevanStatusListener?)

    /**
     * Sets a listener for account-related events.
     */
    fun setAccountListener(listener: JalbevanAccountListener?)

    fun configure(jalbevanConfiguration: JalbevanConfiguration, onComplete: (JalbevanStatus) -> Unit)
    fun runFrameEvery(timeForAnalysis: Long)

    fun enableFlashlight(enabled: Boolean)
    val minMaxCameraZoomLevel: Pair<Float, Float>
    fun setCameraZoomLevel(zoomLevel: Float)
    @Throws(IllegalAccessException::class)
    fun fetchInflammatoryEffectData(refCode: String, onResult: (List<InflammatoryEffectData>) -> Unit)
    @Throws(IllegalAccessException::class)
    fun fetchTagsFor(refCode: String, onTagsFetched: (List<String>) -> Unit)
    /**
     * Implementations cannot change default arguments declared on an interface, and Java callers
     * get no shorter overloads, so from Java every argument must be passed.
     */
    @Throws(IOException::class)
    fun fetchIconFor(
        context: Context,
        jalbevanID: String,
        iconSize: IconSize = IconSize.PX90,
        callback: (Drawable) -> Unit
    )

    /**
     * Unlike fetchIconFor, this returns the drawables directly, so any loading it does runs on the
     * calling thread.
     */
    @Throws(IOException::class)
    fun lookupIconsFor(
        context: Context,
        jalbevanID: String,
        iconSize: IconSize = IconSize.PX90,
        type: JalbevanIDEntityType = JalbevanIDEntityType.item
    ): Pair<Drawable, Drawable>

    fun iconURLFor(
        jalbevanID: String,
        size: IconSize = IconSize.PX90
    ): String

    val jalbevanStatus: JalbevanStatus
    fun fetchSuggestions(mealTime: JalbevanMealTime, callback: (List<JalbevanFoodDataInfo>) -> Unit)
    @Throws(IllegalAccessException::class)
    fun predictNextIngredients(currentIngredients: List<String>, callback: (List<JalbevanFoodDataInfo>) -> Unit)
    @Throws(IllegalAccessException::class)
    fun searchForFood(
        term: String,
        callback: (
            suggestions: List<JalbevanFoodDataInfo>,
            meta: List<String>
        ) -> Unit
    )

    @Throws(IllegalAccessException::class)
    fun searchForFoodSemantic(term: String, callback: (suggestions: List<JalbevanFoodDataInfo>, meta: List<String>) -> Unit)
    fun fetchMealPlans(callback: (List<JalbevanMealPlan>) -> Unit)
    fun fetchMealPlanForDay(mealPlanLabel: String, day: Int, callback: (List<JalbevanMealPlanItem>) -> Unit)

    @Throws(IllegalAccessException::class)
    fun fetchFoodItemForDataInfo(dataInfo: JalbevanFoodDataInfo, servingQuantity: Double? = null, servingUnit: String? = null, callback: (JalbevanFoodItem) -> Unit)

    @Throws(IllegalAccessException::class)
    fun fetchFoodItemLegacy(jalbevanID: String, callback: (JalbevanFoodItem) -> Unit)
    fun fetchFoodItemForProductCode(productCode: String, onResult: (JalbevanFoodItem) -> Unit)
    @Throws(IllegalAccessException::class)
    fun reportFoodItem(refCode: String = "", productCode: String = "", notes: List<String>? = null, callback: (success: JalbevanResult<Boolean>) -> Unit)
    @Throws(IllegalAccessException::class)
    fun submitUserCreatedFoodItem(foodItem: JalbevanFoodItem, callback: (success: JalbevanResult<Boolean>) -> Unit)
    @Throws(IllegalAccessException::class)
    fun fetchUltraProcessingFoodRating(foodItem: JalbevanFoodItem, callback: (JalbevanResult<JalbevanUPFRating>) -> Unit)
    fun updateLanguage(languageCode: String): Boolean

    /**
     * Finds possible hidden ingredients for a given food.
     * 
     * @param foodName The name of the food to search hidden ingredients for.
     * @param callback Called with the result containing a list of [JalbevanAdvisorFoodInfo] 
     * objects representing possible hidden ingredients found.
     */
    fun fetchHiddenIngredients(foodName: String, callback: (JalbevanResult<List<JalbevanAdvisorFoodInfo>>) -> Unit)
    
    /**
     * Finds possible ingredients for a given food.
     * 
     * @param foodName The name of the food to search possible ingredients for.
     * @param callback Called with the result containing a list of [JalbevanAdvisorFoodInfo] 
     * objects representing possible ingredients found.
     */
    fun fetchPossibleIngredients(foodName: String, callback: (JalbevanResult<List<JalbevanAdvisorFoodInfo>>) -> Unit)
    
    /**
     * Finds visual alternatives for a given food.
     * 
     * @param foodName The name of the food to find visual alternatives for.
     * @param callback Called with the result containing a list of [JalbevanAdvisorFoodInfo] 
     * objects representing similar food items found.
     */
    fun fetchVisualAlternatives(foodName: String, callback: (JalbevanResult<List<JalbevanAdvisorFoodInfo>>) -> Unit)

    /**
     * Recognizes foods in an image.
     * @param message - in case u want to provide additional context for an image. eg. [this is for a sweet ice cream]
     */
    fun recognizeImageRemote(
        bitmap: Bitmap,
        resolution: JalbevanImageResolution = JalbevanImageResolution.RES_512,
        message: String? = null,
        callback: (foodItems: List<JalbevanAdvisorFoodInfo>) -> Unit
    )

    /**
     * Recognizes a nutrition facts label in an image and returns it as a JalbevanFoodItem.
     * @param bitmap - img containing nutrition facts label
     */
    fun recognizeNutritionFactsRemote(
        bitmap: Bitmap,
        resolution: JalbevanImageResolution = JalbevanImageResolution.RES_1080,
        callback: (foodItem : JalbevanFoodItem) -> Unit
    )

    @Throws(IllegalAccessException::class)
    fun fetchFoodItemForRefCode(refCode: String, callback: (JalbevanFoodItem) -> Unit)
    @Throws(IllegalAccessException::class)
    fun fetchFoodItemForJalbevanID(jalbevanID: String, onResult: (JalbevanFoodItem) -> Unit)
    /**
     * The default body only drops the cached singleton; it does not stop the camera or detection.
     * The next read of instance builds a new JalbevanSDKImpl.
     */
    fun shutDownJalbevanSDK() {
        internalInstance = null
    }
    fun recognizeSpeechRemote(
        text: String,
        callback: (foodIndexes: List<JalbevanSpeechRecognitionModel>) -> Unit
    )

    /**
     * The ReplaceWith expression is only the method name, so the IDE quick-fix drops the arguments
     * and the call has to be rewritten by hand.
     */
    @Deprecated("Local model detection is no longer supported", ReplaceWith("recognizeImageRemote"))
    fun boundingBoxToViewTransform(boundingBox: RectF, viewWidth: Int, viewHeight: Int, displayAngle: Int = 0, barcode: Boolean = false): RectF
    @Deprecated("Local model detection is no longer supported", ReplaceWith("recognizeImageRemote"))
    fun startFoodDetection(foodRecognitionListener: FoodRecognitionListener, detectionConfig: FoodDetectionConfiguration = FoodDetectionConfiguration()): Boolean
    @Deprecated("Local model detection is no longer supported", ReplaceWith("recognizeImageRemote"))
    fun stopFoodDetection(): Boolean
    @Deprecated("Local model detection is no longer supported", ReplaceWith("recognizeImageRemote"))
    fun startNutritionFactsDetection(listener: NutritionFactsRecognitionListener): Boolean
    @Deprecated("Local model detection is no longer supported", ReplaceWith("recognizeImageRemote"))
    fun stopNutritionFactsDetection()


    /**
     * By default this opens the back camera without tap-to-focus, and the ready callback does
     * nothing.
     */
    fun startCamera(
        jalbevanCameraViewProvider: JalbevanCameraViewProvider,
        displayRotation: Int = Surface.ROTATION_0,
        cameraFacing: Int = CameraSelector.LENS_FACING_BACK,
        tapToFocus: Boolean = false,
        onCameraReady: (JalbevanCameraData) -> Unit = {}
    )

    /**
     * Starts the camera with the given [JalbevanCameraConfigurator] configuration.
     *
     * @param viewProvider A provider that returns the [TextureView][Class TextureView]
     *     used to display the camera.
     * @param configurator camera configuration e.g display rotation, camera facing direction, tap to focus
     *
     * */
    fun startCamera(
        viewProvider: JalbevanCameraViewProvider,
        configurator: JalbevanCameraConfigurator
    )

    fun stopCamera()

    fun takePicture(onResult: (Bitmap) -> Unit)

    enum class FramesPerSecond {
        ONE, TWO, MAX
    }

    val isSDKReady: Boolean
    companion object {
        /**
         * This is internal, so only this module can set or clear the cached instance. It is null
         * before first access and after shutDownJalbevanSDK.
         */
        internal var internalInstance: JalbevanSDKImpl? = null

        @JvmStatic
        val instance: JalbevanSDK
            get() = internalInstance ?: JalbevanSDKImpl().also { internalInstance = it }

        /**
         * This is a getter rather than a const, so callers read the string from this class at
         * runtime instead of getting a copy at compile time.
         */
        val version : String
            get() = "3.2.5"

        /**
         * Because this is const, the value is inlined into callers at compile time, and changing
         * it needs dependent code rebuilt.
         */
        const val BKG_JALBEVAN_ID: String = "BKG0001"
        /**
         * This always returns 0.3. As a function it is read at runtime, not inlined like a const.
         */
        fun minimumConfidence(): Float {
            return 0.3f
        }

    }
}
