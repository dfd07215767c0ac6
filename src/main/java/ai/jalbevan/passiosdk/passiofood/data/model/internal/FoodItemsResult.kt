/*
 * Holds one food result's ids, icon name and default serving, and works out a label that joins
 * size and unit when it is first read.
 */
package ai.jalbevan.passiosdk.passiofood.data.model.internal

import ai.jalbevan.passiosdk.passiofood.data.model.IconDefaults

data class FoodItemsResult(
    val jalbevanID: String,
    val displayName: String,
    val filenameIcon: String = IconDefaults.jalbevanFoodItemIcon.iconName,
    val nutritionID: String = "",
    val defaultNumber: Double = 1.0,
    val defaultUnit: String?,
    val defaultSize: String?,
) {
    val defaultAmountLabel: String by lazy {
        if (defaultSize != null && defaultUnit != null) {
            "$defaultSize $defaultUnit"
        } else {
            // If only one of size or unit is set, that one is the label (size "2" with no unit
            // gives "2"); if neither is set, it is "No Label".
            defaultSize ?: defaultUnit ?: "No Label"
        }
    }
}
