/*
 * Holds an internal property reference to JalbevanFoodItemData's phosphorus field.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

internal val phosphorusProperty = JalbevanFoodItemData::phosphorus
