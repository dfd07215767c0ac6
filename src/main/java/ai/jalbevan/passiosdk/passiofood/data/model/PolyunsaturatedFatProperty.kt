/*
 * Holds an internal property reference to JalbevanFoodItemData's polyunsaturatedFat field.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

internal val polyunsaturatedFatProperty = JalbevanFoodItemData::polyunsaturatedFat
