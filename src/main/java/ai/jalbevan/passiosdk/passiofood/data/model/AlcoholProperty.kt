/*
 * Holds an internal property reference to JalbevanFoodItemData's alcohol field.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

internal val alcoholProperty = JalbevanFoodItemData::alcohol
