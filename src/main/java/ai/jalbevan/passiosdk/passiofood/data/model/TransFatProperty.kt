/*
 * Holds an internal property reference to JalbevanFoodItemData's transFat field.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

internal val transFatProperty = JalbevanFoodItemData::transFat
