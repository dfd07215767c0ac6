/*
 * Carries nutrient amounts, each nullable so that a missing value stays distinct from zero,
 * alongside a reference weight.
 */
package ai.jalbevan.passiosdk.passiofood.data.model.internal

/**
 * Only referenceWeight has a default, 100. Every nutrient parameter must be passed, even when it
 * is null. Being a data class, it compares and copies by all these fields.
 */
internal data class NutritionValuesResult(
    val referenceWeight: Int = 100,

    // energy
    val cal: Double?,

    // fats
    val fat: Double?,
    val satFat: Double?,
    val monoSatFat: Double?,
    val polySatFat: Double?,
    val cholesterol: Double?,

    // sodium, carbs and protein
    val sodium: Double?,
    val carbs: Double?,
    val protein: Double?,

    // vitamins and minerals
    val iron: Double?,
    val vitaminC: Double?,
    val vitaminA: Double?,
    val calcium: Double?,
    val potassium: Double?,

    // others
    val fiber: Double?,
    val transFat: Double?,
    val sugars: Double?,
    val alcohol: Double?,
    val sugarAdded: Double?,
    val vitaminD: Double?,
    val sugarAlcohol: Double?,
    val vitaminB12Added: Double?,
    val vitaminB12: Double?,
    val vitaminB6: Double?,
    val vitaminE: Double?,
    val vitaminEAdded: Double?,
    val magnesium: Double?,
    val phosphorus: Double?,
    val iodine: Double?
)
