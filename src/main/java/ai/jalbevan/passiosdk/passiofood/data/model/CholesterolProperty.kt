/*
 * Holds an internal property reference to JalbevanFoodItemData's cholesterol field.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

internal val cholesterolProperty = JalbevanFoodItemData::cholesterol
