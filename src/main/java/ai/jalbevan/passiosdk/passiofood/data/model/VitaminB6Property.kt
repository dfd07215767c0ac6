/*
 * Holds an internal property reference to JalbevanFoodItemData's vitaminB6 field.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

internal val vitaminB6Property = JalbevanFoodItemData::vitaminB6
