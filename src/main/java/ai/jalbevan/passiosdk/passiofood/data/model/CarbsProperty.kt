/*
 * Holds an internal property reference to JalbevanFoodItemData's carbs field.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

internal val carbsProperty = JalbevanFoodItemData::carbs
