package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.passiofood.JalbevanFoodDataInfo

/**
 * Ai Food Information
 *
 * @property recognisedName as known/what`s the food name can be
 * @property portionSize as known/what`s the food portion count can be
 * @property weightGrams as known/what`s the food grams count can be
 * @property foodDataInfo represent mean of food type
 * @property packagedFoodItem represent the state of branded food(can be null)
 * @property productCode represent the bar code number(can be null)
 * @property resultType represent result type of detected food
 */
data class JalbevanAdvisorFoodInfo(
    val recognisedName: String,
    val portionSize: String,
    val weightGrams: Double,
    val foodDataInfo: JalbevanFoodDataInfo? = null,
    val packagedFoodItem: JalbevanFoodItem? = null,
    val productCode: String?,
    val resultType: JalbevanFoodResultType
)
