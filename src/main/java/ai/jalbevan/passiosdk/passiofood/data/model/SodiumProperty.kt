/*
 * Holds an internal property reference to JalbevanFoodItemData's sodium field.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

internal val sodiumProperty = JalbevanFoodItemData::sodium
