/*
 * Holds an internal property reference to JalbevanFoodItemData's vitaminEAdded field.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

internal val vitaminEAddedProperty = JalbevanFoodItemData::vitaminEAdded
