/*
 * Holds a food's nutrient amounts as reference values given for referenceWeight and reports them
 * scaled to the instance's weight. Four secondary constructors fill the ref fields: copying
 * another instance, summing factor-weighted ingredients, reading NutritionValueResponse entries
 * matched by id or name, or taking explicit amounts for a given weight and normalising them to 100
 * g. Every public nutrient accessor passes its ref field through a scaleValueByAmount overload,
 * which multiplies by weight divided by referenceWeight, and toString prints those scaled results.
 * Since referenceWeight is a var, setting it after construction changes what every accessor
 * returns.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.NutritionValueResponse
import ai.jalbevan.passiosdk.passiofood.data.measurement.Grams
import ai.jalbevan.passiosdk.passiofood.data.measurement.Unit
import ai.jalbevan.passiosdk.passiofood.data.measurement.UnitEnergy
import ai.jalbevan.passiosdk.passiofood.data.measurement.UnitMass
import kotlin.reflect.KMutableProperty0

/**
 * Only weight is a primary-constructor property, so the data-class copy() and component1() carry
 * weight alone; a copy() starts with every ref field null and referenceWeight back at its default.
 */
data class JalbevanNutrients(
    val weight: UnitMass,
) {
    // Reference weight the ref values are given for. Currently set for 100g
    var referenceWeight: UnitMass = UnitMass(Grams, 100.0)

    // ---------------- Fat / Sterol -------------
    /// Total lipid (fat)
    internal var refFat: UnitMass? = null
    /**
     * The ref fields hold amounts for referenceWeight, not for weight; read them through the
     * matching accessor to get the scaled amount. A null field means the nutrient is unknown, and
     * its accessor then returns null.
     */
    internal var refSatFat: UnitMass? = null
    internal var refMonounsaturatedFat: UnitMass? = null
    internal var refPolyunsaturatedFat: UnitMass? = null
    internal var refProteins: UnitMass? = null
    internal var refCarbs: UnitMass? = null
    /**
     * Calories are stored as UnitEnergy rather than UnitMass, so they go through the UnitEnergy
     * overload of scaleValueByAmount instead of a property reference.
     */
    private var refCalories: UnitEnergy? = null
    internal var refCholesterol: UnitMass? = null
    internal var refSodium: UnitMass? = null
    internal var refFibers: UnitMass? = null
    internal var refTransFat: UnitMass? = null
    internal var refSugars: UnitMass? = null
    internal var refSugarsAdded: UnitMass? = null
    internal var refAlcohol: UnitMass? = null
    internal var refIron: UnitMass? = null
    internal var refVitaminC: UnitMass? = null
    internal var refVitaminD: UnitMass? = null
    internal var refVitaminB6: UnitMass? = null
    internal var refVitaminB12: UnitMass? = null
    internal var refVitaminB12Added: UnitMass? = null
    internal var refVitaminE: UnitMass? = null
    internal var refVitaminEAdded: UnitMass? = null
    internal var refIodine: UnitMass? = null
    internal var refCalcium: UnitMass? = null
    internal var refPotassium: UnitMass? = null
    internal var refMagnesium: UnitMass? = null
    internal var refPhosphorus: UnitMass? = null
    internal var refSugarAlcohol: UnitMass? = null

    /* Vitamin A is kept as a plain number without a unit */
    private var refVitaminA: Double? = null
    /**
     * Stored as UnitMass, unlike refVitaminA, so it is scaled and summed the same way as the
     * minerals.
     */
    internal var refVitaminARAE: UnitMass? = null
    internal var refZinc: UnitMass? = null

    internal var refSelenium: UnitMass? = null
    internal var refFolicAcid: UnitMass? = null

    internal var refVitaminKPhylloquinone: UnitMass? = null
    internal var refVitaminKMenaquinone4: UnitMass? = null
    internal var refVitaminKDihydrophylloquinone: UnitMass? = null
    internal var refChromium: UnitMass? = null

    /**
     * The new instance takes over every ref value of referenceNutrients but keeps its own default
     * referenceWeight of 100 g. The source's referenceWeight is not read. With the default weight,
     * the accessors return the source's ref values unscaled.
     */
    constructor(referenceNutrients: JalbevanNutrients, weight: UnitMass = UnitMass(Grams, 100.0)) : this(weight = weight) {
        refFat = referenceNutrients.refFat
        refSatFat = referenceNutrients.refSatFat
        refMonounsaturatedFat = referenceNutrients.refMonounsaturatedFat
        refPolyunsaturatedFat = referenceNutrients.refPolyunsaturatedFat
        refProteins = referenceNutrients.refProteins
        refCarbs = referenceNutrients.refCarbs
        refCalories = referenceNutrients.refCalories
        refCholesterol = referenceNutrients.refCholesterol
        refSodium = referenceNutrients.refSodium
        refFibers = referenceNutrients.refFibers
        refTransFat = referenceNutrients.refTransFat
        refSugars = referenceNutrients.refSugars
        refSugarsAdded = referenceNutrients.refSugarsAdded
        refAlcohol = referenceNutrients.refAlcohol
        refIron = referenceNutrients.refIron
        refVitaminC = referenceNutrients.refVitaminC
        refVitaminD = referenceNutrients.refVitaminD
        refVitaminB6 = referenceNutrients.refVitaminB6
        refVitaminB12 = referenceNutrients.refVitaminB12
        refVitaminB12Added = referenceNutrients.refVitaminB12Added
        refVitaminE = referenceNutrients.refVitaminE
        refVitaminEAdded = referenceNutrients.refVitaminEAdded
        refIodine = referenceNutrients.refIodine
        refCalcium = referenceNutrients.refCalcium
        refPotassium = referenceNutrients.refPotassium
        refMagnesium = referenceNutrients.refMagnesium
        refPhosphorus = referenceNutrients.refPhosphorus
        refSugarAlcohol = referenceNutrients.refSugarAlcohol
        refVitaminA = referenceNutrients.refVitaminA
        refZinc = referenceNutrients.refZinc
        refSelenium = referenceNutrients.refSelenium
        refFolicAcid = referenceNutrients.refFolicAcid
        refVitaminKPhylloquinone = referenceNutrients.refVitaminKPhylloquinone
        refChromium = referenceNutrients.refChromium
        refVitaminKMenaquinone4 = referenceNutrients.refVitaminKMenaquinone4
        refVitaminKDihydrophylloquinone = referenceNutrients.refVitaminKDihydrophylloquinone
        refVitaminARAE = referenceNutrients.refVitaminARAE
    }

    // Sums the ingredients' values, each scaled by its factor; missing values are skipped
    constructor(ingredientsData: List<Pair<JalbevanNutrients, Double>>, weight: UnitMass) : this(weight = weight) {
        // Each ingredient's value is multiplied by its paired factor, and the reduce starts from
        // the first element. A null accumulator takes the current value, so leading nulls are
        // passed over. For [null, 5 g, 8 g] the steps are null, then 5 g, then 5 g plus 8 g,
        // giving 13 g. An empty ingredientsData list makes reduce throw
        // UnsupportedOperationException, and that happens on this first line.
        refFat = ingredientsData.map { it.first.refFat?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refSatFat = ingredientsData.map { it.first.refSatFat?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refMonounsaturatedFat = ingredientsData.map { it.first.refMonounsaturatedFat?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refPolyunsaturatedFat = ingredientsData.map { it.first.refPolyunsaturatedFat?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refProteins = ingredientsData.map { it.first.refProteins?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refCarbs = ingredientsData.map { it.first.refCarbs?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refCholesterol = ingredientsData.map { it.first.refCholesterol?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refSodium = ingredientsData.map { it.first.refSodium?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refFibers = ingredientsData.map { it.first.refFibers?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refTransFat = ingredientsData.map { it.first.refTransFat?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refSugars = ingredientsData.map { it.first.refSugars?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refSugarsAdded = ingredientsData.map { it.first.refSugarsAdded?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refAlcohol = ingredientsData.map { it.first.refAlcohol?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refIron = ingredientsData.map { it.first.refIron?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refVitaminC = ingredientsData.map { it.first.refVitaminC?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refVitaminD = ingredientsData.map { it.first.refVitaminD?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refVitaminB6 = ingredientsData.map { it.first.refVitaminB6?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refVitaminB12 = ingredientsData.map { it.first.refVitaminB12?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refVitaminB12Added = ingredientsData.map { it.first.refVitaminB12Added?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refVitaminE = ingredientsData.map { it.first.refVitaminE?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refVitaminEAdded = ingredientsData.map { it.first.refVitaminEAdded?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refIodine = ingredientsData.map { it.first.refIodine?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refCalcium = ingredientsData.map { it.first.refCalcium?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refPotassium = ingredientsData.map { it.first.refPotassium?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refMagnesium = ingredientsData.map { it.first.refMagnesium?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refPhosphorus = ingredientsData.map { it.first.refPhosphorus?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refSugarAlcohol = ingredientsData.map { it.first.refSugarAlcohol?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        // Calories follow the same fold as the masses but with UnitEnergy values. The summed
        // result is still treated as a value per referenceWeight.
        refCalories = ingredientsData.map { it.first.refCalories?.times(it.second) }.reduce { acc, unitEnergy -> acc?.plus(unitEnergy) ?: unitEnergy }
        // Vitamin A is a bare Double, so a null current value is added as 0.0 once the accumulator
        // exists. For [null, 2.0, null] the steps are null, then 2.0, then 2.0 + 0.0, giving 2.0.
        // If every ingredient lacks vitamin A, the result stays null.
        refVitaminA = ingredientsData.map { it.first.refVitaminA?.times(it.second) }.reduce { acc, double -> acc?.plus(double?:0.0) ?: double}
        refZinc = ingredientsData.map { it.first.refZinc?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refSelenium = ingredientsData.map { it.first.refSelenium?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refFolicAcid = ingredientsData.map { it.first.refFolicAcid?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refVitaminKPhylloquinone = ingredientsData.map { it.first.refVitaminKPhylloquinone?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refChromium = ingredientsData.map { it.first.refChromium?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refVitaminKMenaquinone4 = ingredientsData.map { it.first.refVitaminKMenaquinone4?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refVitaminKDihydrophylloquinone = ingredientsData.map { it.first.refVitaminKDihydrophylloquinone?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
        refVitaminARAE = ingredientsData.map { it.first.refVitaminARAE?.times(it.second) }.reduce { acc, unitMass -> acc?.plus(unitMass) ?: unitMass }
    }

    /**
     * Each response amount is stored as received, so it is read as the amount per referenceWeight.
     * Because weight comes first and has a default, callers pass responseNutrients by name or
     * supply both arguments. When several entries map to one field, the last entry read wins.
     */
    constructor(weight: UnitMass = UnitMass(Grams, 100.0), responseNutrients: List<NutritionValueResponse>) : this(weight = weight) {
        responseNutrients.forEach { nutritionValue ->
            val unit = (nutritionValue.nutrient()?.unit() ?: "g").let { Unit.unitFromString(it) ?: return@forEach }
            // The value is lazy, so a UnitMass is only built when a branch assigns it. The
            // calories and vitamin A branches never use it. A null amount becomes 0.0, which
            // records the nutrient as present with zero rather than leaving it null.
            val value by lazy { UnitMass(unit, (nutritionValue.amount() ?: 0.00)) }
            // Nutrients are matched by id first, then by name
            when(nutritionValue.id()) {
                1603211196555L -> refAlcohol = value
                1603211196577L -> refCalcium = value
                // Calories reuse the resolved unit but wrap the amount in UnitEnergy, so a
                // mass-style unit string here produces an energy value in that unit.
                1603211196548L -> refCalories = UnitEnergy(unit, (nutritionValue.amount() ?: 0.00))
                1603211196546L -> refCarbs = value
                1603211196677L -> refCholesterol = value
                1603211196586L -> refChromium = value
                1603211196571L -> refFibers = value
                1603211196640L -> refFolicAcid = value
                1603211196545L -> refFat = value
                1603211196579L -> refIron = value
                1603211196590L -> refIodine = value
                1603211196580L -> refMagnesium = value
                1603211196709L -> refMonounsaturatedFat = value
                1603211196581L -> refPhosphorus = value
                1603211196710L -> refPolyunsaturatedFat = value
                1603211196582L -> refPotassium = value
                1603211196544L -> refProteins = value
                1603211196679L -> refSatFat = value
                1603211196593L -> refSelenium = value
                1603211196583L -> refSodium = value
                1603211196751L -> refSugars = value
                1603211196674L -> refSugarsAdded = value
                1603211196576L -> refSugarAlcohol = value
                1603211196678L -> refTransFat = value
                // Vitamin A takes the raw amount with no unit and no 0.0 default, so a null amount
                // leaves the field null.
                1603211196594L -> refVitaminA = nutritionValue.amount()
                1603211196596L -> refVitaminARAE = value
                1603211196631L -> refVitaminB6 = value
                1603211196634L -> refVitaminB12 = value
                1603211196676L -> refVitaminB12Added = value
                1603211196626L -> refVitaminC = value
                1603211196604L -> refVitaminD = value
                1603211196599L -> refVitaminE = value
                1603211196675L -> refVitaminEAdded = value
                1603211196639L -> refVitaminKPhylloquinone = value
                1603211196637L -> refVitaminKMenaquinone4 = value
                1603211196638L -> refVitaminKDihydrophylloquinone = value
                1603211196585L -> refZinc = value
                else -> {
                    // Names are compared exactly and are case-sensitive. Several names differ from
                    // the accessor names, for example "sugarTotal" for sugars and "sugarAdded" for
                    // sugarsAdded. A name matching none of the cases, or a null name, leaves the
                    // entry unused.
                    when(nutritionValue.nutrient()?.name()) {
                        "magnesium" -> refMagnesium = value
                        "vitaminKMenaquinone4" -> refVitaminKMenaquinone4 = value
                        "potassium" -> refPotassium = value
                        "vitaminB6" -> refVitaminB6 = value
                        "cholesterol" -> refCholesterol = value
                        "vitaminB12Added" -> refVitaminB12Added = value
                        "vitaminARAE" -> refVitaminARAE = value
                        "phosphorus" -> refPhosphorus = value
                        "monounsaturatedFat" -> refMonounsaturatedFat = value
                        "fibers" -> refFibers = value
                        "iodine" -> refIodine = value
                        "polyunsaturatedFat" -> refPolyunsaturatedFat = value
                        "alcohol" -> refAlcohol = value
                        "satFat" -> refSatFat = value
                        "sodium" -> refSodium = value
                        "protein" -> refProteins = value
                        "calories" -> refCalories = UnitEnergy(unit, (nutritionValue.amount() ?: 0.00))
                        "vitaminKPhylloquinone" -> refVitaminKPhylloquinone = value
                        "fat" -> refFat = value
                        "iron" -> refIron = value
                        "zinc" -> refZinc = value
                        "carbs" -> refCarbs = value
                        "vitaminEAdded" -> refVitaminEAdded = value
                        "sugarAdded" -> refSugarsAdded = value
                        "sugarTotal" -> refSugars = value
                        "calcium" -> refCalcium = value
                        "folicAcid" -> refFolicAcid = value
                        "vitaminKDihydrophylloquinone" -> refVitaminKDihydrophylloquinone = value
                        "selenium" -> refSelenium = value
                        "vitaminB12" -> refVitaminB12 = value
                        "transFat" -> refTransFat = value
                        "vitaminA" -> refVitaminA = nutritionValue.amount()
                        "vitaminC" -> refVitaminC = value
                        "vitaminD" -> refVitaminD = value
                        "vitaminE" -> refVitaminE = value
                        "sugarAlcohol" -> refSugarAlcohol = value
                        "chromium" -> refChromium = value
                    }
                }
            }
        }
    }

    // Values are given for the passed weight and stored per 100g
    constructor(weight: UnitMass = UnitMass(Grams, 100.0),
                fat: UnitMass? = null,
                satFat: UnitMass? = null,
                monounsaturatedFat: UnitMass? = null,
                polyunsaturatedFat: UnitMass? = null,
                proteins: UnitMass? = null,
                carbs: UnitMass? = null,
                calories: UnitEnergy? = null,
                cholesterol: UnitMass? = null,
                sodium: UnitMass? = null,
                fibers: UnitMass? = null,
                transFat: UnitMass? = null,
                sugars: UnitMass? = null,
                sugarsAdded: UnitMass? = null,
                alcohol: UnitMass? = null,
                iron: UnitMass? = null,
                vitaminC: UnitMass? = null,
                vitaminD: UnitMass? = null,
                vitaminB6: UnitMass? = null,
                vitaminB12: UnitMass? = null,
                vitaminB12Added: UnitMass? = null,
                vitaminE: UnitMass? = null,
                vitaminEAdded: UnitMass? = null,
                iodine: UnitMass? = null,
                calcium: UnitMass? = null,
                potassium: UnitMass? = null,
                magnesium: UnitMass? = null,
                phosphorus: UnitMass? = null,
                sugarAlcohol: UnitMass? = null,
                vitaminA: Double? = null,
                vitaminARAE: UnitMass? = null,
                vitaminKPhylloquinone: UnitMass? = null,
                vitaminKMenaquinone4: UnitMass? = null,
                vitaminKDihydrophylloquinone: UnitMass? = null,
                zinc: UnitMass? = null,
                chromium: UnitMass? = null,
                selenium: UnitMass? = null,
                folicAcid: UnitMass? = null
    ) : this(weight = UnitMass(Grams, 100.0)) {
        // The instance is built with weight 100 g, and the given amounts are rescaled from the
        // caller's weight to 100 g. The caller's weight itself is not stored. For example, a
        // weight of 250 g gives a factor of 100 / 250 = 0.4, so fat of 20 g is stored as 8 g. With
        // the default weight of 100 g the factor is 1.
        val weightMultiplyFactor = 100 / weight.gramsValue()
        refFat = fat?.times(weightMultiplyFactor)
        refSatFat = satFat?.times(weightMultiplyFactor)
        refMonounsaturatedFat = monounsaturatedFat?.times(weightMultiplyFactor)
        refPolyunsaturatedFat = polyunsaturatedFat?.times(weightMultiplyFactor)
        refProteins = proteins?.times(weightMultiplyFactor)
        refCarbs = carbs?.times(weightMultiplyFactor)
        refCalories = calories?.times(weightMultiplyFactor)
        refCholesterol = cholesterol?.times(weightMultiplyFactor)
        refSodium = sodium?.times(weightMultiplyFactor)
        refFibers = fibers?.times(weightMultiplyFactor)
        refTransFat = transFat?.times(weightMultiplyFactor)
        refSugars = sugars?.times(weightMultiplyFactor)
        refSugarsAdded = sugarsAdded?.times(weightMultiplyFactor)
        refAlcohol = alcohol?.times(weightMultiplyFactor)
        refIron = iron?.times(weightMultiplyFactor)
        refVitaminC = vitaminC?.times(weightMultiplyFactor)
        refVitaminD = vitaminD?.times(weightMultiplyFactor)
        refVitaminB6 = vitaminB6?.times(weightMultiplyFactor)
        refVitaminB12 = vitaminB12?.times(weightMultiplyFactor)
        refVitaminB12Added = vitaminB12Added?.times(weightMultiplyFactor)
        refVitaminE = vitaminE?.times(weightMultiplyFactor)
        refVitaminEAdded = vitaminEAdded?.times(weightMultiplyFactor)
        refIodine = iodine?.times(weightMultiplyFactor)
        refCalcium = calcium?.times(weightMultiplyFactor)
        refPotassium = potassium?.times(weightMultiplyFactor)
        refMagnesium = magnesium?.times(weightMultiplyFactor)
        refPhosphorus = phosphorus?.times(weightMultiplyFactor)
        refSugarAlcohol = sugarAlcohol?.times(weightMultiplyFactor)
        // Vitamin A is a Double here, so the factor is applied by plain multiplication with no
        // unit handling.
        refVitaminA = vitaminA?.times(weightMultiplyFactor)
        refVitaminARAE = vitaminARAE?.times(weightMultiplyFactor)
        refZinc = zinc?.times(weightMultiplyFactor)
        refSelenium = selenium?.times(weightMultiplyFactor)
        refFolicAcid = folicAcid?.times(weightMultiplyFactor)
        refVitaminKPhylloquinone = vitaminKPhylloquinone?.times(weightMultiplyFactor)
        refVitaminKMenaquinone4 = vitaminKMenaquinone4?.times(weightMultiplyFactor)
        refVitaminKDihydrophylloquinone = vitaminKDihydrophylloquinone?.times(weightMultiplyFactor)
        refChromium = chromium?.times(weightMultiplyFactor)
    }

    /**
     * Takes a bound property reference such as ::refFat and reads it with get(). It returns null
     * when the field is null, and otherwise returns the field times weight over referenceWeight.
     * For example, ref fat of 8 g with weight 250 g and referenceWeight 100 g gives 8 × 2.5 = 20
     * g.
     */
    private fun scaleValueByAmount(field: KMutableProperty0<UnitMass?>): UnitMass? {
        val value = field.get() ?: return null

        return value.times(this.weight.gramsValue() / this.referenceWeight.gramsValue())
    }

    /**
     * This overload is for calories, which are passed as a value rather than a property. It uses
     * the same weight-to-referenceWeight ratio as the mass overload.
     */
    private fun scaleValueByAmount(unitEnergy: UnitEnergy?): UnitEnergy? {
        if(unitEnergy == null) return null

        return unitEnergy.times(this.weight.gramsValue() / this.referenceWeight.gramsValue())
    }

    /**
     * This overload scales vitamin A's bare Double by the same ratio. For example, 3.0 with weight
     * 50 g and referenceWeight 100 g gives 1.5.
     */
    private fun scaleValueByAmount(value: Double?): Double? {
        if(value == null) return null

        return this.weight.gramsValue() / this.referenceWeight.gramsValue() * value
    }

    /**
     * Each accessor computes its result on every call from the ref field and the current weight
     * and referenceWeight. No scaled value is cached.
     */
    fun alcohol(): UnitMass? = scaleValueByAmount(::refAlcohol)
    fun calcium(): UnitMass? = scaleValueByAmount(::refCalcium)
    /**
     * Calories are passed by value because refCalories is a UnitEnergy and goes to the UnitEnergy
     * overload.
     */
    fun calories(): UnitEnergy? = scaleValueByAmount(this.refCalories)
    fun carbs(): UnitMass? = scaleValueByAmount(::refCarbs)
    fun cholesterol(): UnitMass? = scaleValueByAmount(::refCholesterol)
    fun chromium(): UnitMass? = scaleValueByAmount(::refChromium)
    fun fat(): UnitMass? = scaleValueByAmount(::refFat)
    fun fibers(): UnitMass? = scaleValueByAmount(::refFibers)
    fun folicAcid(): UnitMass? = scaleValueByAmount(::refFolicAcid)
    fun iodine(): UnitMass? = scaleValueByAmount(::refIodine)
    fun iron(): UnitMass? = scaleValueByAmount(::refIron)
    fun magnesium(): UnitMass? = scaleValueByAmount(::refMagnesium)
    fun monounsaturatedFat(): UnitMass? = scaleValueByAmount(::refMonounsaturatedFat)
    fun phosphorus(): UnitMass? = scaleValueByAmount(::refPhosphorus)
    fun polyunsaturatedFat(): UnitMass? = scaleValueByAmount(::refPolyunsaturatedFat)
    fun potassium(): UnitMass? = scaleValueByAmount(::refPotassium)
    fun protein(): UnitMass? = scaleValueByAmount(::refProteins)
    fun satFat(): UnitMass? = scaleValueByAmount(::refSatFat)
    fun selenium(): UnitMass? = scaleValueByAmount(::refSelenium)
    fun sodium(): UnitMass? = scaleValueByAmount(::refSodium)
    fun sugarAlcohol(): UnitMass? = scaleValueByAmount(::refSugarAlcohol)
    fun sugars(): UnitMass? = scaleValueByAmount(::refSugars)
    fun sugarsAdded(): UnitMass? = scaleValueByAmount(::refSugarsAdded)
    fun transFat(): UnitMass? = scaleValueByAmount(::refTransFat)
    /**
     * Returns an unscaled unit-less number times the ratio, so callers get a Double rather than a
     * UnitMass.
     */
    fun vitaminA(): Double? = scaleValueByAmount(this.refVitaminA)
    fun vitaminARAE(): UnitMass? = scaleValueByAmount(::refVitaminARAE)
    fun vitaminB12(): UnitMass? = scaleValueByAmount(::refVitaminB12)
    fun vitaminB12Added(): UnitMass? = scaleValueByAmount(::refVitaminB12Added)
    fun vitaminB6(): UnitMass? = scaleValueByAmount(::refVitaminB6)
    fun vitaminC(): UnitMass? = scaleValueByAmount(::refVitaminC)
    fun vitaminD(): UnitMass? = scaleValueByAmount(::refVitaminD)
    fun vitaminE(): UnitMass? = scaleValueByAmount(::refVitaminE)
    fun vitaminEAdded(): UnitMass? = scaleValueByAmount(::refVitaminEAdded)
    fun vitaminKDihydrophylloquinone(): UnitMass? = scaleValueByAmount(::refVitaminKDihydrophylloquinone)
    fun vitaminKMenaquinone4(): UnitMass? = scaleValueByAmount(::refVitaminKMenaquinone4)
    fun vitaminKPhylloquinone(): UnitMass? = scaleValueByAmount(::refVitaminKPhylloquinone)
    fun zinc(): UnitMass? = scaleValueByAmount(::refZinc)

    override fun toString(): String {
        // The list calls the accessors, so toString shows amounts for weight, not the stored
        // reference amounts. The list order is the order of the printed lines.
        val nutrients = listOf(
                "alcohol" to alcohol(),
                "calcium" to calcium(),
                "calories" to calories(),
                "carbs" to carbs(),
                "cholesterol" to cholesterol(),
                "chromium" to chromium(),
                "fibers" to fibers(),
                "folicAcid" to folicAcid(),
                "fat" to fat(),
                "iron" to iron(),
                "iodine" to iodine(),
                "magnesium" to magnesium(),
                "monounsaturatedFat" to monounsaturatedFat(),
                "phosphorus" to phosphorus(),
                "polyunsaturatedFat" to polyunsaturatedFat(),
                "potassium" to potassium(),
                "protein" to protein(),
                "satFat" to satFat(),
                "selenium" to selenium(),
                "sodium" to sodium(),
                "sugars" to sugars(),
                "sugarsAdded" to sugarsAdded(),
                "sugarAlcohol" to sugarAlcohol(),
                "transFat" to transFat(),
                "vitaminA" to vitaminA(),
                "vitaminARAE" to vitaminARAE(),
                "vitaminB6" to vitaminB6(),
                "vitaminB12" to vitaminB12(),
                "vitaminB12Added" to vitaminB12Added(),
                "vitaminC" to vitaminC(),
                "vitaminD" to vitaminD(),
                "vitaminE" to vitaminE(),
                "vitaminEAdded" to vitaminEAdded(),
                "vitaminKPhylloquinone" to vitaminKPhylloquinone(),
                "vitaminKMenaquinone4" to vitaminKMenaquinone4(),
                "vitaminKDihydrophylloquinone" to vitaminKDihydrophylloquinone(),
                "zinc" to zinc()
        )
        return buildString {
            // The header always prints, even when no nutrient is known, so an instance with all
            // fields null prints only this line.
            append("""JalbevanNutrients(weight=${weight})""")
            append("\n")
            // Null nutrients are left out, and each known one goes on its own line as name=value.
            nutrients.forEach { (name, value) ->
                if(value != null) {
                    append("$name=${value}")
                    append("\n")
                }
            }
        }
    }

    /**
     * Equality is decided by weight alone. Two instances with the same weight but different ref
     * values or referenceWeight compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is JalbevanNutrients) return false

        if(this.weight != other.weight) return false
        return true
    }

    override fun hashCode(): Int {
        // Hashes weight only, which keeps it consistent with equals, since equal instances share a
        // weight.
        return weight.hashCode()
    }
}
