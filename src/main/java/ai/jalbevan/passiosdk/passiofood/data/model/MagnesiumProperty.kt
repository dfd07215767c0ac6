/*
 * Holds an internal property reference to JalbevanFoodItemData's magnesium field.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

internal val magnesiumProperty = JalbevanFoodItemData::magnesium
