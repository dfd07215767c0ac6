/*
 * Holds one food item's identity, its serving options and its nutrient amounts per reference
 * weight, and scales those amounts to the serving the user picks. Two constructors turn server
 * responses into this shape: each fills servingUnits (unit name to weight of one unit) and
 * servingSizes (suggested quantity and unit), makes the first size the selection, and stores
 * nutrients in the units given by unitMap. The selection setters change selectedUnit and
 * selectedQuantity only when the unit exists in servingUnits. The total methods multiply the
 * unit's weight by the quantity, then scale each nutrient by that weight divided by
 * referenceWeight.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.IngredientResponse
import ai.jalbevan.passiosdk.PortionResponse
import ai.jalbevan.passiosdk.ResponseWeight
import ai.jalbevan.passiosdk.passiofood.data.measurement.Grams
import ai.jalbevan.passiosdk.passiofood.data.measurement.Micrograms
import ai.jalbevan.passiosdk.passiofood.data.measurement.Milligrams
import ai.jalbevan.passiosdk.passiofood.data.measurement.Milliliters
import ai.jalbevan.passiosdk.passiofood.data.measurement.Unit
import ai.jalbevan.passiosdk.passiofood.data.measurement.UnitEnergy
import ai.jalbevan.passiosdk.passiofood.data.measurement.UnitMass
import ai.jalbevan.passiosdk.passiofood.data.model.internal.FoodItemDataResult

import android.util.Log

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlin.reflect.KMutableProperty0

/**
 * The data-class copy() passes only jalbevanID and name, so every property declared in the body
 * gets its default again; deepCopy carries the rest across.
 */
data class JalbevanFoodItemData(
    var jalbevanID: String = "",
    var name: String = "",
) : Cloneable {

    /**
     * Builds an item from an internal result, with an optional preselected serving that is placed
     * ahead of the result's own sizes.
     */
    internal constructor(
        foodItemDataResult: FoodItemDataResult,
        children: List<JalbevanAlternative>?,
        siblings: List<JalbevanAlternative>?,
        parents: List<JalbevanAlternative>?,
        preselectedQuantity: Double? = null,
        preselectedUnit: String? = null
    ) : this(foodItemDataResult.id, foodItemDataResult.name) {
        entityType = JalbevanIDEntityType.item
        this.children = children
        this.siblings = siblings
        this.parents = parents
        // Without units from the result, one "gram" unit of 1 g is used; the check below appends
        // that unit when the list lacks it, so the list is never empty and "gram" is always
        // selectable.
        servingUnits = foodItemDataResult.jalbevanServingUnits
            ?: listOf(JalbevanServingUnit(gramName, UnitMass(Grams, 1.0)))
        if (servingUnits.firstOrNull { it.unitName == gramName } == null) {
            val servingUnits = servingUnits.toMutableList()
            servingUnits.add(JalbevanServingUnit(gramName, UnitMass(Grams, 1.0)))
            this.servingUnits = servingUnits
        }
        // A preselection needs both values; its unit is not checked against servingUnits, and a
        // name with no matching unit makes computedWeight return 0 g.
        val preselected = if (preselectedQuantity != null && preselectedUnit != null) {
            JalbevanServingSize(preselectedQuantity, preselectedUnit)
        } else {
            null
        }
        // The set keeps insertion order, so the preselected size stays first. Repeated sizes are
        // dropped as far as JalbevanServingSize equality matches them.
        val servingSizes = mutableSetOf<JalbevanServingSize>()
        preselected?.let {
            servingSizes.add(preselected)
        }
        // Without sizes from the result, one unit of the first serving unit is used, which is the
        // first result unit or the appended gram unit.
        if (foodItemDataResult.jalbevanServingSizes != null) {
            servingSizes.addAll(foodItemDataResult.jalbevanServingSizes!!)
        } else {
            servingSizes.add(JalbevanServingSize(1.0, this.servingUnits.first().unitName))
        }
        // this.servingSizes still holds the property default here, so it ends the list. Example:
        // preselected (2, cup) and result sizes [(1, cup)] give (2, cup), (1, cup), then (100,
        // gram).
        this.servingSizes = servingSizes.toList() + this.servingSizes

        // The first size becomes the selection, replacing what init set.
        selectedUnit = this.servingSizes.first().unitName
        selectedQuantity = this.servingSizes.first().quantity
        val nutritionValuesResult = foodItemDataResult.nutritionValuesResult
        // With no nutrition values, referenceWeight stays at 0 g and every nutrient stays null, so
        // each total returns null.
        if (nutritionValuesResult != null) {
            // Amounts are per this weight. Each toUnitMassAndSet call wraps the amount in the unit
            // listed for that property in unitMap, and a null amount clears the property.
            referenceWeight = UnitMass(Grams, nutritionValuesResult.referenceWeight)
            toUnitMassAndSet(nutritionValuesResult.fat,         ::fat)
            toUnitMassAndSet(nutritionValuesResult.protein,     ::proteins)
            toUnitMassAndSet(nutritionValuesResult.carbs,       ::carbs)
            calories   = toKcal(nutritionValuesResult.cal)
            toUnitMassAndSet(nutritionValuesResult.cholesterol, ::cholesterol)
            toUnitMassAndSet(nutritionValuesResult.sodium,      ::sodium)
            toUnitMassAndSet(nutritionValuesResult.fiber,       ::fibers)
            toUnitMassAndSet(nutritionValuesResult.iron,        ::iron)
            toUnitMassAndSet(nutritionValuesResult.vitaminC,    ::vitaminC)
            // vitaminA is a plain Double with no unit and no unitMap entry, so it is assigned
            // directly.
            vitaminA   = nutritionValuesResult.vitaminA
            toUnitMassAndSet(nutritionValuesResult.calcium,     ::calcium)
            toUnitMassAndSet(nutritionValuesResult.potassium,   ::potassium)
            toUnitMassAndSet(nutritionValuesResult.satFat,      ::satFat)
            toUnitMassAndSet(nutritionValuesResult.monoSatFat, ::monounsaturatedFat)
            toUnitMassAndSet(nutritionValuesResult.polySatFat, ::polyunsaturatedFat)
            toUnitMassAndSet(nutritionValuesResult.transFat,    ::transFat)
            toUnitMassAndSet(nutritionValuesResult.alcohol,     ::alcohol)
            toUnitMassAndSet(nutritionValuesResult.sugars,      ::sugars)
            toUnitMassAndSet(nutritionValuesResult.sugarAdded,  ::sugarsAdded)
            toUnitMassAndSet(nutritionValuesResult.vitaminD,    ::vitaminD)

            toUnitMassAndSet(nutritionValuesResult.sugarAlcohol,     ::sugarAlcohol)
            toUnitMassAndSet(nutritionValuesResult.vitaminB12Added,  ::vitaminB12Added)
            toUnitMassAndSet(nutritionValuesResult.vitaminB12,       ::vitaminB12)
            toUnitMassAndSet(nutritionValuesResult.vitaminB6,        ::vitaminB6)
            toUnitMassAndSet(nutritionValuesResult.vitaminE,         ::vitaminE)
            toUnitMassAndSet(nutritionValuesResult.vitaminEAdded,    ::vitaminEAdded)
            toUnitMassAndSet(nutritionValuesResult.magnesium,        ::magnesium)
            toUnitMassAndSet(nutritionValuesResult.phosphorus,       ::phosphorus)
            toUnitMassAndSet(nutritionValuesResult.iodine,           ::iodine)

        }
        foodOrigins = foodItemDataResult.origins
        barcode = foodItemDataResult.productReference
    }

    /**
     * Without a product code, jalbevanID is the empty string.
     */
    constructor(responseIngredient: IngredientResponse) : this(responseIngredient.product?.productCode ?: "", responseIngredient.name ?: "") {
        // The same product code serves as both jalbevanID and barcode; each origin gets the
        // ingredient's license text.
        barcode = responseIngredient.product?.productCode
        responseIngredient.origins?.let {
            foodOrigins = it.map {  origin ->
                JalbevanFoodOrigin(origin.id, origin.source, responseIngredient.licenseCopy)
            }
        }
        // Sizes and units are collected from the portions in their order; a portion rejected by
        // getServingSizeAndUnit adds neither.
        val sizes = mutableListOf<JalbevanServingSize>()
        val units = mutableListOf<JalbevanServingUnit>()
        responseIngredient.portions?.forEach {
            val servingSizeAndUnit = getServingSizeAndUnit(it)
            if (servingSizeAndUnit != null) {
                val (portionServingSizes, portionServingUnit) = servingSizeAndUnit
                sizes.addAll(portionServingSizes)
                units.add(portionServingUnit)
            }
        }
        // The gram entries come after the portions, so the first usable portion's size becomes the
        // selection; with none usable it is 100 gram.
        sizes.add(JalbevanServingSize(100.0, gramName))
        units.add(JalbevanServingUnit(gramName, UnitMass(Grams, 1.0)))
        servingSizes = sizes
        selectedQuantity = servingSizes.first().quantity
        selectedUnit = servingSizes.first().unitName
        servingUnits = units
        // Nutrient amounts in this response are taken as per 100 g.
        referenceWeight = UnitMass(Grams, 100.0)
        ingredientsDescription = responseIngredient.product?.ingredients
        tags = responseIngredient.tags
        // Nutrients are matched by their known id first, then by their short name
        responseIngredient.nutrients?.forEach { nutritionValue ->
            when (nutritionValue.id) {
                // Entries are applied in list order, so a later entry for the same property
                // overwrites an earlier one, and a null amount clears a value set before it.
                1603211196544L -> toUnitMassAndSet(nutritionValue.amount, ::fat)
                1603211196545L -> toUnitMassAndSet(nutritionValue.amount, ::proteins)
                1603211196546L -> toUnitMassAndSet(nutritionValue.amount, ::carbs)
                1603211196548L -> calories = toKcal(nutritionValue.amount)
                1603211196571L -> toUnitMassAndSet(nutritionValue.amount, ::cholesterol)
                1603211196679L -> toUnitMassAndSet(nutritionValue.amount, ::sodium)
                1603211196678L -> toUnitMassAndSet(nutritionValue.amount, ::fibers)
                1603211196677L -> toUnitMassAndSet(nutritionValue.amount, ::sugars)
                1603211196583L -> toUnitMassAndSet(nutritionValue.amount, ::iron)
                1603211196751L -> toUnitMassAndSet(nutritionValue.amount, ::vitaminC)
                1603211196577L -> toUnitMassAndSet(nutritionValue.amount, ::calcium)
                1603211196579L -> toUnitMassAndSet(nutritionValue.amount, ::potassium)
                1603211196582L -> toUnitMassAndSet(nutritionValue.amount, ::satFat)
                1603211196594L -> vitaminA = nutritionValue.amount
                1603211196626L -> toUnitMassAndSet(nutritionValue.amount, ::monounsaturatedFat)
                1603211196604L -> toUnitMassAndSet(nutritionValue.amount, ::polyunsaturatedFat)
                1603211196631L -> toUnitMassAndSet(nutritionValue.amount, ::transFat)
                1603211196634L -> toUnitMassAndSet(nutritionValue.amount, ::alcohol)
                1603211196580L -> toUnitMassAndSet(nutritionValue.amount, ::sugarsAdded)
                1603211196581L -> toUnitMassAndSet(nutritionValue.amount, ::vitaminD)
                else -> {
                    // A name matching no branch, or a missing nutrient, leaves every property
                    // unchanged.
                    when (nutritionValue.nutrient?.shortName) {
                        "protein" -> toUnitMassAndSet(nutritionValue.amount, ::proteins)
                        "calories" -> calories = toKcal(nutritionValue.amount)
                        "fat" -> toUnitMassAndSet(nutritionValue.amount, ::fat)
                        "carbs" -> toUnitMassAndSet(nutritionValue.amount, ::carbs)
                        "fibers" -> toUnitMassAndSet(nutritionValue.amount, ::fibers)
                        "satFat" -> toUnitMassAndSet(nutritionValue.amount, ::satFat)
                        "transFat" -> toUnitMassAndSet(nutritionValue.amount, ::transFat)
                        "cholesterol" -> toUnitMassAndSet(nutritionValue.amount, ::cholesterol)
                        "sodium" -> toUnitMassAndSet(nutritionValue.amount, ::sodium)
                        "sugarTotal" -> toUnitMassAndSet(nutritionValue.amount, ::sugars)
                        "alcohol" -> toUnitMassAndSet(nutritionValue.amount, ::alcohol)
                        "monounsaturatedFat" -> toUnitMassAndSet(nutritionValue.amount, ::monounsaturatedFat)
                        "polyunsaturatedFat" -> toUnitMassAndSet(nutritionValue.amount, ::polyunsaturatedFat)
                        "calcium" -> toUnitMassAndSet(nutritionValue.amount, ::calcium)
                        "iron" -> toUnitMassAndSet(nutritionValue.amount, ::iron)
                        "potassium" -> toUnitMassAndSet(nutritionValue.amount, ::potassium)
                        "vitaminC" -> toUnitMassAndSet(nutritionValue.amount, ::vitaminC)
                        "vitaminA" -> vitaminA = nutritionValue.amount
                        "sugarAlcohol" -> toUnitMassAndSet(nutritionValue.amount, ::sugarAlcohol)
                        "vitaminD" -> toUnitMassAndSet(nutritionValue.amount, ::vitaminD)
                        "sugarsAdded" -> toUnitMassAndSet(nutritionValue.amount, ::sugarsAdded)
                        "vitaminB6" -> toUnitMassAndSet(nutritionValue.amount, ::vitaminB6)
                        "vitaminB12" -> toUnitMassAndSet(nutritionValue.amount, ::vitaminB12)
                        "magnesium" -> toUnitMassAndSet(nutritionValue.amount, ::magnesium)
                        "phosphorus" -> toUnitMassAndSet(nutritionValue.amount, ::phosphorus)
                        "vitaminB12Added" -> toUnitMassAndSet(nutritionValue.amount, ::vitaminB12Added)
                        "vitaminE" -> toUnitMassAndSet(nutritionValue.amount, ::vitaminE)
                        "vitaminEAdded" -> toUnitMassAndSet(nutritionValue.amount, ::vitaminEAdded)
                        "iodine" -> toUnitMassAndSet(nutritionValue.amount, ::iodine)
                    }
                }
            }
        }
    }

    /**
     * Declared before the property defaults and unitMap, but the servingUnits and servingSizes
     * defaults use the literal "gram".
     */
    private val gramName = "gram"

    /**
     * Nutrient amounts per referenceWeight, null when unknown. Each UnitMass property set through
     * toUnitMassAndSet needs an entry in unitMap.
     */
    var fat: UnitMass? = null
    var proteins: UnitMass? = null
    var carbs: UnitMass? = null
    var calories: UnitEnergy? = null
    var cholesterol: UnitMass? = null
    var sodium: UnitMass? = null
    var sugars: UnitMass? = null
    var fibers: UnitMass? = null
    var iron: UnitMass? = null
    var vitaminC: UnitMass? = null
    var vitaminA: Double? = null
    var calcium: UnitMass? = null
    var potassium: UnitMass? = null
    var satFat: UnitMass? = null
    var monounsaturatedFat: UnitMass? = null
    var polyunsaturatedFat: UnitMass? = null
    var transFat: UnitMass? = null
    var alcohol: UnitMass? = null
    var sugarsAdded: UnitMass? = null
    var vitaminD: UnitMass? = null
    var sugarAlcohol: UnitMass? = null
    var vitaminB12Added: UnitMass? = null
    var vitaminB12: UnitMass? = null
    var vitaminB6: UnitMass? = null
    var vitaminE: UnitMass? = null
    var vitaminEAdded: UnitMass? = null
    var magnesium: UnitMass? = null
    var phosphorus: UnitMass? = null
    var iodine: UnitMass? = null


    /**
     * The current selection read by computedWeight; selectedUnit has to name an entry in
     * servingUnits or the computed weight is 0 g.
     */
    var selectedUnit: String = ""
    var selectedQuantity: Double = 0.0

    /**
     * These defaults are what init reads, what the internal constructor appends to its sizes, and
     * what an item built from only an id and name keeps.
     */
    var servingUnits: List<JalbevanServingUnit> = listOf(JalbevanServingUnit("gram", UnitMass(Grams, 1.0)))
    var servingSizes: List<JalbevanServingSize> = listOf(JalbevanServingSize(100.0, "gram"))

    /**
     * Totals divide by this; at 0 g the Double division yields Infinity or NaN instead of
     * throwing.
     */
    var referenceWeight: UnitMass = UnitMass(Grams, 0.0)

    var foodOrigins: List<JalbevanFoodOrigin>? = null
    var barcode: String? = null

    var ingredientsDescription: String? = null
    var tags: List<String>? = null

    var entityType: JalbevanIDEntityType = JalbevanIDEntityType.item

    /**
     * Built during initialization, before either secondary constructor body runs, so
     * toUnitMassAndSet can use it there. Keys are bound references to this instance's properties;
     * a UnitMass nutrient absent here makes the lookup's `!!` throw.
     */
    private val unitMap: Map<KMutableProperty0<UnitMass?>, Unit> = mutableMapOf(
        ::fat to Grams,
        ::proteins to Grams,
        ::carbs to Grams,
        ::sugars to Grams,
        ::fibers to Grams,
        ::cholesterol to Milligrams,
        ::sodium to Milligrams,
        ::satFat to Grams,
        ::monounsaturatedFat to Grams,
        ::polyunsaturatedFat to Grams,
        ::transFat to Grams,
        ::alcohol to Grams,
        ::vitaminD to Micrograms,
        ::iron to Milligrams,
        ::vitaminC to Milligrams,
        ::calcium to Milligrams,
        ::potassium to Milligrams,
        ::sugarsAdded to Grams,
        ::vitaminB12 to Micrograms,
        ::vitaminB12Added to Micrograms,
        ::vitaminB6 to Milligrams,
        ::vitaminE to Milligrams,
        ::vitaminEAdded to Milligrams,
        ::magnesium to Milligrams,
        ::phosphorus to Milligrams,
        ::iodine to Micrograms,
        ::sugarAlcohol to Grams,
    )

    /**
     * Only the internal constructor and deepCopy set these alternatives.
     */
    var children: List<JalbevanAlternative>? = null
    var siblings: List<JalbevanAlternative>? = null
    var parents: List<JalbevanAlternative>? = null

    /**
     * Taken from the first origin whose source is "openfood"; null with no origins or no such
     * origin.
     */
    val openFoodLicense: String? get() = foodOrigins?.firstOrNull { it.source == "openfood" }?.licenseCopy

    val isOpenFood get() = foodOrigins?.firstOrNull { it.source == "openfood" } != null

    /**
     * Sets the selected serving unit of the food item.
     * If there is no such unit, the function will return `false` signifying that nutrients won't be recalculated.
     * @param amountLabel - serving unit name
     */
    fun setSelectedAmountLabel(amountLabel: String): Boolean {
        // Only the unit changes and the quantity is kept, so 2 cup becomes 2 gram. An unknown
        // label leaves the selection as it was.
        if (servingUnits.firstOrNull { it.unitName == amountLabel } != null) {
            selectedUnit = amountLabel
            return true
        }
        return false
    }

    /**
     * Object.clone makes a shallow field copy; it does not throw because the class implements
     * Cloneable, and the clone shares the lists and nutrient objects.
     */
    public override fun clone(): Any = super.clone()

    private fun getServingSizeAndUnit(portion: PortionResponse):
            Pair<List<JalbevanServingSize>, JalbevanServingUnit>? {
        val sizes = mutableListOf<JalbevanServingSize>()
        // A portion without a name is dropped.
        portion.name.value ?: return null
        // Suggested quantities take precedence, each becoming one size under the portion's name;
        // the single quantity is used only when they are absent.
        if (portion.suggestedQuantities.value != null) {
            sizes.addAll(portion.suggestedQuantities.value!!.map { JalbevanServingSize(it.toDouble(), portion.name.value!!) })
        } else {
            portion.quantity.value ?: return null
            sizes.add(JalbevanServingSize(portion.quantity.value!!, portion.name.value!!))
        }
        // A portion with no weight, or a weight in an unknown unit, is dropped even though its
        // sizes were already built.
        val unitMass: UnitMass? = portion.weight.value?.toUnitMass()
        unitMass ?: return null
        val jalbevanServingUnit = JalbevanServingUnit(portion.name.value!!, unitMass)
        return Pair(sizes, jalbevanServingUnit)
    }

    /**
     * Sets the quantity of the chosen unit.
     * For example, if the user wants to add 2 cups of milk,
     * `amountNumber` would be set to 2, with "cups" being
     * the amount label.
     * @param amountNumber - the amount of selected unit.
     */
    fun setSelectedAmountNumber(amountNumber: Double) {
        // Nothing is checked; a quantity of 0 makes every total zero when referenceWeight is
        // nonzero.
        selectedQuantity = amountNumber
    }

    fun setServingSize(unit: String, quantity: Double): Boolean {
        // The unit is checked before either field changes, so a false result leaves the selection
        // untouched.
        val servingUnit = servingUnits.firstOrNull { it.unitName == unit }
        if (servingUnit != null) {
            selectedQuantity = quantity
            selectedUnit = unit
            return true
        }
        return false
    }

    fun computedWeight(): UnitMass {
        // Example: a "cup" unit weighing 240 g with quantity 0.5 gives 120 g. An unknown selected
        // unit gives 0 g.
        val selectedServingUnit = servingUnits.firstOrNull { it.unitName == selectedUnit }
        return if (selectedServingUnit == null) {
            UnitMass(Grams, 0.0)
        } else {
            UnitMass(Grams, selectedServingUnit.weight.gramsValue() * selectedQuantity)
        }
    }

    /**
     * Each total returns null for an unknown nutrient and otherwise scales it by computedWeight
     * over referenceWeight.
     */
    fun totalCalories(): UnitEnergy? = scaleValueByAmount(calories)

    fun totalProtein(): UnitMass? = scaleValueByAmount(::proteins)

    fun totalCarbs(): UnitMass? = scaleValueByAmount(::carbs)

    fun totalFat(): UnitMass? = scaleValueByAmount(::fat)

    fun totalSugars(): UnitMass? = scaleValueByAmount(::sugars)

    fun totalFibers(): UnitMass? = scaleValueByAmount(::fibers)

    fun totalSatFat(): UnitMass? = scaleValueByAmount(::satFat)

    fun totalMonounsaturatedFat(): UnitMass? = scaleValueByAmount(::monounsaturatedFat)

    fun totalPolyunsaturatedFat(): UnitMass? = scaleValueByAmount(::polyunsaturatedFat)

    fun totalTransFat(): UnitMass? = scaleValueByAmount(::transFat)

    fun totalCholesterol(): UnitMass? = scaleValueByAmount(::cholesterol)

    fun totalSodium(): UnitMass? = scaleValueByAmount(::sodium)

    fun totalPotassium(): UnitMass? = scaleValueByAmount(::potassium)

    /**
     * This total is rounded to at most two decimals, unlike the UnitMass totals.
     */
    fun totalVitaminA(): Double? = scaleValueByAmount(vitaminA)

    fun totalVitaminC(): UnitMass? = scaleValueByAmount(::vitaminC)

    fun totalCalcium(): UnitMass? = scaleValueByAmount(::calcium)

    fun totalIron(): UnitMass? = scaleValueByAmount(::iron)

    fun totalAlcohol(): UnitMass? = scaleValueByAmount(::alcohol)

    fun totalSugarsAdded(): UnitMass? = scaleValueByAmount(::sugarsAdded)

    fun totalVitaminD(): UnitMass? = scaleValueByAmount(::vitaminD)

    fun totalSugarAlcohol(): UnitMass? = scaleValueByAmount(::sugarAlcohol)

    fun totalVitaminB12Added(): UnitMass? = scaleValueByAmount(::vitaminB12Added)

    fun totalVitaminB12(): UnitMass? = scaleValueByAmount(::vitaminB12)

    fun totalVitaminB6(): UnitMass? = scaleValueByAmount(::vitaminB6)

    fun totalVitaminE(): UnitMass? = scaleValueByAmount(::vitaminE)

    fun totalVitaminEAdded(): UnitMass? = scaleValueByAmount(::vitaminEAdded)

    fun totalMagnesium(): UnitMass? = scaleValueByAmount(::magnesium)

    fun totalPhosphorus(): UnitMass? = scaleValueByAmount(::phosphorus)

    fun totalIodine(): UnitMass? = scaleValueByAmount(::iodine)


    /**
     * Starts from the primary constructor, whose init selection is then overwritten; fields are
     * assigned as they are, so the copy shares the lists and nutrient objects with this item.
     */
    internal fun deepCopy() = JalbevanFoodItemData(jalbevanID, name).also {
        it.selectedUnit = selectedUnit
        it.selectedQuantity = selectedQuantity
        it.referenceWeight = referenceWeight
        it.fat = fat
        it.satFat = satFat
        it.monounsaturatedFat = monounsaturatedFat
        it.polyunsaturatedFat = polyunsaturatedFat
        it.proteins = proteins
        it.carbs = carbs
        it.calories = calories
        it.cholesterol = cholesterol
        it.sodium = sodium
        it.fibers = fibers
        it.transFat = transFat
        it.sugars = sugars
        it.sugarsAdded = sugarsAdded
        it.alcohol = alcohol
        it.iron = iron
        it.vitaminC = vitaminC
        it.vitaminA = vitaminA
        it.vitaminD = vitaminD
        it.vitaminB6 = vitaminB6
        it.vitaminB12 = vitaminB12
        it.vitaminB12Added = vitaminB12Added
        it.vitaminE = vitaminE
        it.vitaminEAdded = vitaminEAdded
        it.iodine = iodine
        it.calcium = calcium
        it.potassium = potassium
        it.magnesium = magnesium
        it.phosphorus = phosphorus
        it.sugarAlcohol = sugarAlcohol

        it.servingSizes = servingSizes
        it.servingUnits = servingUnits
        it.entityType = entityType
        it.children = children
        it.siblings = siblings
        it.parents = parents

        it.foodOrigins = foodOrigins
        it.barcode = barcode
        it.ingredientsDescription = ingredientsDescription
        it.tags = tags
    }

    /**
     * Example: fat 10 g per 100 g reference, with 2 of a 240 g unit selected, gives 10 × 480 / 100
     * = 48 g.
     */
    private fun scaleValueByAmount(field: KMutableProperty0<UnitMass?>): UnitMass? {
        field.get() ?: return null
        return field.get()!! * (computedWeight().gramsValue() / referenceWeight.gramsValue())
    }

    private fun ResponseWeight.toUnitMass(): UnitMass? {
        // Only these spellings are recognized; a missing amount becomes 0.0 in that unit.
        when (this.unit.value) {
            "G", "GR", "g", "gr" -> return UnitMass(Grams, this.amount.value ?: 0.0)
            "ML", "ml" -> return UnitMass(Milliliters, this.amount.value ?: 0.0)
        }
        // Any other unit is logged and gives null, which makes getServingSizeAndUnit drop the
        // portion.
        val tag = JalbevanFoodItemData::class.java.simpleName
        Log.e("PAS-$tag", "Unknown unit of weight: ${this.unit.value}")
        return null
    }

    private fun toUnitMassAndSet(value: Double?, field: KMutableProperty0<UnitMass?>) {
        // A null amount clears the property rather than leaving an older value in place.
        value ?: run {
            field.set(null)
            return
        }
        val unit = unitMap[field]!!
        field.set(UnitMass(unit, value))
    }

    /**
     * Energy uses the same weight ratio as the mass totals.
     */
    private fun scaleValueByAmount(unitEnergy: UnitEnergy?): UnitEnergy? {
        unitEnergy ?: return null
        return unitEnergy * (computedWeight().gramsValue() / referenceWeight.gramsValue())
    }

    // Fixed symbols so the rounded text can always be parsed back
    private val format: DecimalFormat = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
    /**
     * Rounding follows DecimalFormat's default half-even mode: a scaled 1.0 / 3 gives "0.33" and
     * is parsed back to 0.33.
     */
    private fun scaleValueByAmount(value: Double?): Double? {
        value ?: return null
        return format.format(value * (computedWeight().gramsValue() / referenceWeight.gramsValue())).toDouble()
    }

    /**
     * Runs within the primary constructor after the initializers above, so it reads the default
     * 100 gram size; the secondary constructors and deepCopy then replace this selection.
     */
    init {
        selectedUnit = servingSizes.first().unitName
        selectedQuantity = servingSizes.first().quantity
    }

    /**
     * Only jalbevanID and name are compared. Items that differ in servings or nutrients are equal
     * and count as the same key.
     */
    override fun equals(other: Any?): Boolean {
        // Uses the same fields as hashCode, so the two stay consistent.
        if (this === other) return true
        if (other !is JalbevanFoodItemData) return false

        if (jalbevanID != other.jalbevanID) return false
        if (name != other.name) return false

        return true
    }

    /**
     * Hashes jalbevanID and name only, so items equal by equals land in the same bucket.
     */
    override fun hashCode(): Int {
        var result = jalbevanID.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    /**
     * Prints only the identity fields, not the servings or nutrients.
     */
    override fun toString(): String {
        return "JalbevanFoodItemData(jalbevanID=$jalbevanID, name=$name)"
    }

}
