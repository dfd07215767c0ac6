/*
 * Describes a meal plan by title, label and whole-number macronutrient targets.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

data class JalbevanMealPlan(
    val mealPlanTitle: String,
    val mealPlanLabel: String,
    val carbTarget: Int,
    val proteinTarget: Int,
    val fatTarget: Int
)
