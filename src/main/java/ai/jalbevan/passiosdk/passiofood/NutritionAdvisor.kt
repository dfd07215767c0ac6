/*
 * Declares the advisor operations for chat messages, images, ingredient lookup, conversation start
 * and profile setup, each reporting asynchronously through a JalbevanResult callback. The
 * companion returns the configured SDK instance as the implementation, so getInstance throws until
 * that instance exists.
 */
package ai.jalbevan.passiosdk.passiofood

import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanAdvisorResponse
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanResult

import android.graphics.Bitmap

interface NutritionAdvisor {
    fun setAdvisorProfile(profileJson: String, callback: (JalbevanResult<Any>) -> Unit)
    fun sendMessage(message: String, callback: (JalbevanResult<JalbevanAdvisorResponse>) -> Unit)
    /**
     * Resolution defaults to RES_512 when omitted, and the bitmap parameter accepts null.
     */
    fun sendImage(bitmap: Bitmap?, resolution: JalbevanImageResolution = JalbevanImageResolution.RES_512, callback: (JalbevanResult<JalbevanAdvisorResponse>) -> Unit)
    fun fetchIngredients(response: JalbevanAdvisorResponse, callback: (JalbevanResult<JalbevanAdvisorResponse>) -> Unit)
    fun initConversation(callback: (JalbevanResult<Any>) -> Unit)
    companion object {
        @JvmStatic
        fun getInstance(): NutritionAdvisor {
            if (JalbevanSDK.internalInstance == null) {
                throw IllegalStateException("JalbevanSDK must be configured before accessing NutritionAdvisor")
            }
            return JalbevanSDK.internalInstance!!
        }
    }
}
