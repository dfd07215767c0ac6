/*
 * Places one meal within a meal plan, with its day number, day title and meal time.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.passiofood.JalbevanFoodDataInfo
import ai.jalbevan.passiosdk.passiofood.JalbevanMealTime

data class JalbevanMealPlanItem(
    val dayNumber: Int,
    val dayTitle: String,
    val mealTime: JalbevanMealTime,
    val meal: JalbevanFoodDataInfo
)
