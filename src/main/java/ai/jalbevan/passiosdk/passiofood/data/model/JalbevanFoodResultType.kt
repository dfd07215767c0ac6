package ai.jalbevan.passiosdk.passiofood.data.model

/**
 * What a recognised food is: a generic food (foodDataInfo), a barcode (productCode) or a
 * nutrition facts label (packagedFoodItem).
 */
enum class JalbevanFoodResultType {
    FOOD_ITEM,
    BARCODE,
    NUTRITION_FACTS,
}
