/*
 * Holds an internal property reference to JalbevanFoodItemData's fibers field.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

internal val fibersProperty = JalbevanFoodItemData::fibers
