/*
 * Gathers a food item's ID, name, related alternatives, nutrition values, serving options, product
 * reference, recipe parts and origins into one internal record.
 */
package ai.jalbevan.passiosdk.passiofood.data.model.internal

import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanFoodOrigin
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanServingSize
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanServingUnit

/**
 * Visible only inside the module; every list and the nutrition field are nullable, so callers must
 * handle null, and origins is null when omitted.
 */
internal data class FoodItemDataResult(
    val id: String,
    val name: String,
    val visualRecognition: Int,
    val children: List<JalbevanAlternativeResult>?,
    val parents: List<JalbevanAlternativeResult>?,
    val nutritionValuesResult: NutritionValuesResult?,
    val jalbevanServingUnits: List<JalbevanServingUnit>?,
    val jalbevanServingSizes: List<JalbevanServingSize>?,
    val productReference: String?,
    val recipeConstructResult: List<RecipeConstructorResult>?,
    val origins: List<JalbevanFoodOrigin>? = null
)
