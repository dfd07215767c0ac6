/*
 * Maps each JalbevanIDEntityType to one of five default icons, each with a fixed iconName string,
 * and entityTypeToIcon does the lookup.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

/**
 * iconName is not the constant's name; for example, jalbevanRecipeIcon carries
 * "jalbevanSDKRecipeIcon".
 */
enum class IconDefaults(val iconName: String) {
    jalbevanRecipeIcon("jalbevanSDKRecipeIcon"),
    jalbevanFoodItemIcon("jalbevanSDKFoodItemIcon"),
    jalbevanBarcodeIcon("jalbevanSDKBarcodeIcon"),
    jalbevanBrandedIcon("jalbevanSDKBrandedIcon"),
    jalbevanNutritionIcon("jalbevanSDKNutritionIcon");

    companion object {

        /**
         * The when has no else branch, so a new JalbevanIDEntityType value must be mapped here
         * before this compiles.
         */
        fun entityTypeToIcon(entityType: JalbevanIDEntityType): IconDefaults {
            return when (entityType) {
                // Item, group and favorite all share the food item icon, so the icon alone cannot
                // tell them apart.
                JalbevanIDEntityType.item,
                JalbevanIDEntityType.group,
                JalbevanIDEntityType.favorite ->
                    jalbevanFoodItemIcon
                JalbevanIDEntityType.recipe ->
                    jalbevanRecipeIcon
                // PackagedFoodCode gets the branded icon, while barcode gets its own barcode icon.
                JalbevanIDEntityType.packagedFoodCode ->
                    jalbevanBrandedIcon
                JalbevanIDEntityType.barcode ->
                    jalbevanBarcodeIcon
                JalbevanIDEntityType.nutritionFacts ->
                    jalbevanNutritionIcon
            }
        }

    }

}
