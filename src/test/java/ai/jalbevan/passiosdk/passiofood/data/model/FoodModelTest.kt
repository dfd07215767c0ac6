/*
 * Unit tests for the food model: JalbevanFoodItem built from search hits and barcode responses,
 * JalbevanFoodAmount portion handling, JalbevanNutrients lookup and scaling, and mixed-unit sums
 * on UnitMass and UnitEnergy. Responses are built from JSON strings written with single quotes,
 * which org.json accepts. Small helpers produce the nutrient and portion objects, so each worked
 * number can be traced by hand. The salad fixture has two ingredients with different portions and
 * nutrient densities, so ingredient shares and rescaling show clearly.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.FoodSearchHit
import ai.jalbevan.passiosdk.IngredientResponse
import ai.jalbevan.passiosdk.NutritionValueResponse
import ai.jalbevan.passiosdk.PortionResponse
import ai.jalbevan.passiosdk.passiofood.data.measurement.Grams
import ai.jalbevan.passiosdk.passiofood.data.measurement.KiloCalories
import ai.jalbevan.passiosdk.passiofood.data.measurement.KiloJoule
import ai.jalbevan.passiosdk.passiofood.data.measurement.Milligrams
import ai.jalbevan.passiosdk.passiofood.data.measurement.Ounce
import ai.jalbevan.passiosdk.passiofood.data.measurement.UnitEnergy
import ai.jalbevan.passiosdk.passiofood.data.measurement.UnitMass
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FoodModelTest {

    /**
     * Builds one nutrient entry under a fixed id, unit and name; the tests read its amount as per
     * 100 g.
     */
    private fun kcal(amount: Double) = "{'id':1603211196548,'amount':$amount,'nutrient':{'unit':'KCAL','name':'calories'}}"
    private fun fat(amount: Double) = "{'id':1603211196545,'amount':$amount,'nutrient':{'unit':'G','name':'fat'}}"
    private fun portion(unit: String, quantity: Int, grams: Int) =
        "{'unitName':'$unit','quantity':$quantity,'weight':{'unit':'g','amount':$grams}}"
    /**
     * Compares element by element with a tolerance, since rescaled quantities come from
     * floating-point division.
     */
    private fun near(expected: List<Double>, actual: List<Double>) {
        assertEquals(expected.size, actual.size)
        expected.zip(actual).forEach { (e, a) -> assertEquals(e, a, 1e-9) }
    }
    private fun portions(json: String) = JSONArray(json).let { a -> (0 until a.length()).map { PortionResponse(a.getJSONObject(it)) } }
    /**
     * Lettuce is 7 leaves of 10 g and oil is 2 tbsp of 15 g, so the ingredients weigh 70 g and 30
     * g, 100 g in all; the item serving is one 200 g bowl.
     */
    private val salad = """{'internalId':'h1','refCode':'r1','internalName':'Salad','displayName':'Green salad with oil',
        'iconId':'ic','servings':[${portion("bowl", 1, 200)}],'ingredients':[
        {'id':'i1','name':'Lettuce','amounts':[${portion("leaf", 7, 10)}],'nutrients':[${kcal(20.0)},${fat(0.2)}]},
        {'id':'i2','name':'Oil','iconId':'oil','amounts':[${portion("tbsp", 2, 15)}],'nutrients':[${kcal(900.0)},${fat(100.0)}]}]}"""

    @Test
    fun searchHitChoosesNamesAndWeighsIngredientNutrients() {
        val short = JalbevanFoodItem.fromSearchResponse(FoodSearchHit(JSONObject(salad)), true)
        // The short form takes internalName as the name and displayName as the details.
        assertEquals(listOf("Salad", "Green salad with oil"), listOf(short.name, short.details))
        val item = JalbevanFoodItem.fromSearchResponse(FoodSearchHit(JSONObject(salad)), false)
        // The long form names the item by displayName and leaves details empty.
        assertEquals(listOf("h1", "r1", "Green salad with oil", ""), listOf(item.id, item.refCode, item.name, item.details))
        // The first ingredient has no iconId of its own and takes the item's; the second keeps its
        // own.
        assertEquals(listOf("ic", "oil"), item.ingredients.map { it.iconId })
        // 70 g lettuce and 30 g oil: shares 0.7 and 0.3
        val reference = item.nutrientsReference()
        // Calories per 100 g are 0.7 × 20 + 0.3 × 900 = 284, and fat is 0.7 × 0.2 + 0.3 × 100 =
        // 30.14.
        assertEquals(284.0, reference.calories()!!.value, 1e-9)
        assertEquals(30.14, reference.fat()!!.gramsValue(), 1e-9)
        // A gram unit is appended after the parsed bowl portion.
        assertEquals(listOf("bowl", "gram"), item.amount.servingUnits.map { it.unitName })
        val serving = item.nutrients(item.amount.weight())
        // One 200 g bowl doubles the reference values, giving 568 kcal and 60.28 g fat.
        assertEquals(568.0, serving.calories()!!.value, 1e-9)
        assertEquals(60.28, serving.fat()!!.gramsValue(), 1e-9)

        // A single ingredient with no internal name: short name falls back, long details come from its identity
        val soup = """{'internalId':'h2','internalName':'','displayName':'Soup','iconId':'s',
            'ingredients':[{'ingredientIdentity':{'name':'Tomato soup, canned'}}]}"""
        val soupShort = JalbevanFoodItem.fromSearchResponse(FoodSearchHit(JSONObject(soup)), true)
        // Name and details both fall back to displayName, and a missing refCode reads as empty.
        assertEquals(listOf("Soup", "Soup", ""), listOf(soupShort.name, soupShort.details, soupShort.refCode))
        val soupLong = JalbevanFoodItem.fromSearchResponse(FoodSearchHit(JSONObject(soup)), false)
        assertEquals(listOf("Soup", "Tomato soup, canned"), listOf(soupLong.name, soupLong.details))
        // With no amounts given, the item weighs the 100 g default.
        assertEquals(100.0, soupLong.amount.weightGrams(), 1e-9)
    }

    @Test
    fun quantityUnitAndGramsRescaleIngredients() {
        val item = JalbevanFoodItem.fromSearchResponse(FoodSearchHit(JSONObject(salad)), true)
        // Two bowls make 400 g, four times the 100 g of ingredients, so lettuce becomes 28 leaves,
        // oil 8 tbsp, and calories 284 × 4 = 1136.
        assertTrue(item.setQuantityAndUnit(2.0, "bowl"))
        assertEquals(400.0, item.amount.weightGrams(), 1e-9)
        near(listOf(28.0, 8.0), item.ingredients.map { it.amount.selectedQuantity })
        assertEquals(1136.0, item.nutrientsSelectedSize().calories()!!.value, 1e-9)

        // An unknown unit returns false and keeps the earlier unit, quantity and weight.
        assertFalse(item.setQuantityAndUnit(1.0, "slice"))
        assertEquals("bowl" to 2.0, item.amount.selectedUnit to item.amount.selectedQuantity)
        assertEquals(400.0, item.ingredientWeight().gramsValue(), 1e-9)

        // Setting grams switches the unit to gram and splits the 100 g in the 0.7 and 0.3 shares.
        item.setWeightGrams(100.0)
        assertEquals("gram" to 100.0, item.amount.selectedUnit to item.amount.selectedQuantity)
        near(listOf(70.0, 30.0), item.ingredients.map { it.weight().gramsValue() })
    }

    @Test
    fun barcodeResponseBecomesOneIngredientItem() {
        val json = """{'id':'u1','refCode':'rc','name':'Cola','iconId':'ci','licenseCopy':'ODbL',
            'ingredientIdentity':{'name':'Cola, can','barcode':'123','ingredientsDescription':'water, sugar'},
            'amounts':[{'unitName':'can','quantity':1,'weight':{'unit':'ml','amount':330}}],'nutrients':[${kcal(42.0)}],
            'foodOrigins':[{'id':'o1','source':'openfood'}],'tags':['drink'],'concerns':[3]}"""
        val item = JalbevanFoodItem.fromUPCResponse(IngredientResponse(JSONObject(json)))
        assertEquals(listOf("u1", "rc", "Cola", "Cola, can", "ci"), listOf(item.id, item.refCode, item.name, item.details, item.iconId))
        assertEquals("can", item.amount.selectedUnit)
        // The 330 ml can counts as 330 g, giving 42 × 3.3 = 138.6 kcal.
        assertEquals(330.0, item.amount.weightGrams(), 1e-9)
        assertEquals(138.6, item.nutrients(item.amount.weight()).calories()!!.value, 1e-9)
        // isOpenFood returns the licenseCopy text, and null when that key is absent.
        assertEquals("ODbL", item.isOpenFood())
        val metadata = item.ingredients.single().metadata
        assertEquals(listOf("123", "water, sugar"), listOf(metadata.barcode, metadata.ingredientsDescription))
        // Tags and concerns are carried into the ingredient metadata as lists.
        assertEquals(listOf("drink") to listOf(3), metadata.tags to metadata.concerns)

        // Absent keys read as null: empty strings, the 100 g default amount, no metadata
        val bare = JalbevanFoodItem.fromUPCResponse(IngredientResponse(JSONObject("{}")))
        assertEquals(listOf("", "", "", ""), listOf(bare.id, bare.name, bare.details, bare.iconId))
        assertEquals("gram" to 100.0, bare.amount.selectedUnit to bare.amount.selectedQuantity)
        assertNull(bare.isOpenFood())
        assertNull(bare.ingredients.single().metadata.barcode)
    }

    @Test
    fun amountDropsBadPortionsAndAddsConversions() {
        // The slice has no weight and the bar is weighed in oz; neither appears among the serving
        // sizes or units below.
        val amount = JalbevanFoodAmount.fromResponse(portions("""[{'unitName':'slice','quantity':1},
            {'unitName':'bar','quantity':1,'weight':{'unit':'oz','amount':2}},
            {'unitName':'tbsp','quantities':[1,2],'weight':{'unit':'g','amount':15}}]"""))
        // A quantities array gives one serving size per value, followed by a 100 gram size.
        assertEquals(listOf(1.0 to "tbsp", 2.0 to "tbsp", 100.0 to "gram"), amount.servingSizes.map { it.quantity to it.unitName })
        // Cup and tsp conversions follow tbsp, at 240 g and 5 g, and gram comes last at 1 g.
        assertEquals(listOf("tbsp", "cup", "tsp", "gram"), amount.servingUnits.map { it.unitName })
        near(listOf(15.0, 240.0, 5.0, 1.0), amount.servingUnits.map { it.weight.gramsValue() })
        // The first kept portion becomes the selected unit, at quantity 1.
        assertEquals("tbsp" to 1.0, amount.selectedUnit to amount.selectedQuantity)

        // Nothing parsed: one serving of the given ingredient weight
        val fallback = JalbevanFoodAmount.fromResponse(portions("[{'unitName':'slice','quantity':1}]"), 250.0)
        assertEquals("serving", fallback.selectedUnit)
        assertEquals(250.0, fallback.weightGrams(), 1e-9)
        // The fallback still gets a gram unit after the serving.
        assertEquals(listOf("serving", "gram"), fallback.servingSizes.map { it.unitName })
    }

    @Test
    fun nutrientsMatchByIdThenNameAndSkipUnknownUnits() {
        val list = JSONArray("""[${kcal(52.0)},
            {'id':1603211196545,'amount':3,'nutrient':{'unit':'g','name':'protein'}},
            {'id':1,'amount':500,'nutrient':{'unit':'MG','name':'protein'}},
            {'id':1603211196583,'amount':9,'nutrient':{'unit':'furlong','name':'sodium'}},
            {'id':1603211196546,'amount':12},
            {'id':2,'amount':1,'nutrient':{'unit':'g','name':'unknown'}}]""")
        // The reference weight is 50 g, so every amount is halved: 52 kcal becomes 26.
        val nutrients = JalbevanNutrients(UnitMass(Grams, 50.0), (0 until list.length()).map { NutritionValueResponse(list.getJSONObject(it)) })
        assertEquals(26.0, nutrients.calories()!!.value, 1e-9)
        // This entry is named protein but carries the fat id, and it is read as fat because the id
        // is matched first, so 3 g gives 1.5 g.
        assertEquals(1.5, nutrients.fat()!!.gramsValue(), 1e-9)
        // The protein entry, found by name, keeps its milligram unit: 500 mg halved is 250 mg, or
        // 0.25 g.
        assertSame(Milligrams, nutrients.protein()!!.unit)
        assertEquals(0.25, nutrients.protein()!!.gramsValue(), 1e-9)
        // An unknown unit leaves sodium absent.
        assertNull(nutrients.sodium())
        // An entry with no nutrient object is still read through its id alone, so 12 halved gives
        // 6 g of carbs.
        assertEquals(6.0, nutrients.carbs()!!.gramsValue(), 1e-9)
    }

    @Test
    fun mixedUnitSumsConvert() {
        // A sum takes the unit of the left operand and converts the right one: 1 g + 250 mg = 1.25
        // g.
        val mass = UnitMass(Grams, 1.0) + UnitMass(Milligrams, 250.0)
        assertSame(Grams, mass.unit)
        assertEquals(1.25, mass.value, 1e-9)
        assertEquals(UnitMass(Milligrams, 300.0), UnitMass(Milligrams, 50.0) + UnitMass(Milligrams, 250.0))
        // 2 oz at about 28.35 g each.
        assertEquals(56.699, UnitMass(Ounce, 2.0).gramsValue(), 1e-3)
        val energy = UnitEnergy(KiloCalories, 100.0) + UnitEnergy(KiloJoule, 100.0)
        assertSame(KiloCalories, energy.unit)
        // 100 kJ is 100 / 4.184 ≈ 23.9006 kcal, which is added to 100 kcal.
        assertEquals(123.9006, energy.value, 1e-9)
        // With kJ on both sides, the result stays in kJ.
        assertSame(KiloJoule, (UnitEnergy(KiloJoule, 1.0) + UnitEnergy(KiloJoule, 2.0)).unit)
    }
}
