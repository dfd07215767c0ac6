/*
 * Holds an internal property reference to JalbevanFoodItemData's monounsaturatedFat field.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

internal val monounsaturatedFatProperty = JalbevanFoodItemData::monounsaturatedFat
