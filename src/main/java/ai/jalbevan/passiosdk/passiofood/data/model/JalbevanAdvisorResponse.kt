/*
 * Holds one advisor reply; tools and extractedIngredients may be null, and each ingredient is a
 * JalbevanAdvisorFoodInfo.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

data class JalbevanAdvisorResponse(
    val threadId: String,
    val messageId: String,
    val markupContent: String,
    val rawContent: String,
    val tools: List<String>?,
    val extractedIngredients: List<JalbevanAdvisorFoodInfo>?,
)
