/*
 * Holds a processing rating, flagged ingredients and the reasoning text.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

data class JalbevanUPFRating(
  val rating: Int?,
  val highlightedIngredients: List<String>,
  val chainOfThought : String,
)
