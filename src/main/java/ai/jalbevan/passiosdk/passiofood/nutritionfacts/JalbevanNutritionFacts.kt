/*
 * Holds nutrition values for one serving, all nullable so unknown fields stay null, plus two
 * checks on how complete they are. Both checks read only some fields, so an object with only
 * weightQuantity set is neither empty nor ready.
 */
package ai.jalbevan.passiosdk.passiofood.nutritionfacts

class JalbevanNutritionFacts() {

    companion object {
        private val EMPTY = JalbevanNutritionFacts()
    }

    /**
     * amount of serving units
     */
    var servingQuantity: Double? = null
    var servingUnit: String? = null
    /**
     * weight amount for serving
     */
    var weightQuantity: Double? = null
    /**
     * unit of [weightQuantity]
     */
    var weightUnit: String? = null

    var calories: Double? = null
    var fat: Double? = null
    var saturatedFat: Double? = null
    var transFat: Double? = null
    var cholesterol: Double? = null
    var sugarAlcohol: Double? = null
    var sugars: Double? = null
    var protein: Double? = null
    var carbs: Double? = null

    /**
     * Sugars, saturated and trans fat, cholesterol and sugar alcohol are not checked, so an object
     * holding only sugars counts as empty.
     */
    fun isEmpty(): Boolean {
        return weightQuantity == null
                && weightUnit == null
                && calories == null
                && fat == null && carbs == null && protein == null
    }

    fun isReady(): Boolean {
        return weightQuantity != null
                && weightUnit != null
                && (calories != null || fat != null || carbs != null || protein != null)
    }

}
