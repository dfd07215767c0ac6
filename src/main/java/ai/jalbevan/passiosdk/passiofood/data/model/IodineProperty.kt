/*
 * Holds an internal property reference to JalbevanFoodItemData's iodine field.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

internal val iodineProperty = JalbevanFoodItemData::iodine
