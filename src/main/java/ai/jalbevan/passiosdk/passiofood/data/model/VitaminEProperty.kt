/*
 * Holds an internal property reference to JalbevanFoodItemData's vitaminE field.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

internal val vitaminEProperty = JalbevanFoodItemData::vitaminE
