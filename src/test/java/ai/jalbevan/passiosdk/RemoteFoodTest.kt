/*
 * Exercises the remote-only food API of JalbevanSDK against a local BackendServer, whose catalogue
 * supplies the foods, recipes, meal plans, icons and translations named in the assertions. Setup
 * configures with remoteOnly, waits for the licence callback, then calls completeConfiguration and
 * waits until the SDK is ready. Teardown shuts the SDK down and stops the server. Every
 * asynchronous call goes through call, which captures the callback value while idling the main
 * looper. Tests can therefore assert on results in sequence and treat a missing callback as null.
 */
package ai.jalbevan.passiosdk

import ai.jalbevan.passiosdk.core.config.JalbevanConfiguration
import ai.jalbevan.passiosdk.core.config.JalbevanStatus
import ai.jalbevan.passiosdk.core.icons.IconSize
import ai.jalbevan.passiosdk.passiofood.InflammatoryEffectData
import ai.jalbevan.passiosdk.passiofood.JalbevanFoodDataInfo
import ai.jalbevan.passiosdk.passiofood.JalbevanMealTime
import ai.jalbevan.passiosdk.passiofood.JalbevanSDK
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanFoodItem
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanIDEntityType
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanMealPlan
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanMealPlanItem
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanResult
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanUPFRating
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class RemoteFoodTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer
    /**
     * Read on every use, so the instance set up by configure, and replaced after shutdown, is the
     * one that gets called.
     */
    private val sdk get() = JalbevanSDK.instance

    @Before
    fun start() {
        server = BackendServer().start()
        // The licence server refuses any key here; the callback only marks that configure has
        // finished before completeConfiguration carries on past the check.
        var refused: JalbevanStatus? = null
        sdk.configure(JalbevanConfiguration(context, "any-key").apply { proxyUrl = server.url; remoteOnly = true }) { refused = it }
        await(10_000) { refused != null }
        (sdk as JalbevanSDKImpl).completeConfiguration {}
        await(10_000) { sdk.isSDKReady }
    }

    @After
    fun stop() {
        sdk.shutDownJalbevanSDK()
        server.stop()
    }

    /**
     * Returns whether the condition held instead of asserting it, so call can report a timeout as
     * null.
     */
    private fun await(millis: Long, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return done()
    }

    /** Starts a call and waits for its callback's value; null when none comes within [millis]. */
    private fun <T : Any> call(millis: Long = 10_000, start: ((T) -> Unit) -> Unit): T? {
        var result: T? = null
        // The callback only stores its value; the wait below ends as soon as that value is
        // non-null.
        start { result = it }
        await(millis) { result != null }
        return result
    }

    /**
     * Both search calls hand back hits and metadata, which are combined into a pair so call can
     * wait on one value; a timeout fails at the non-null assertion.
     */
    private fun search(term: String, semantic: Boolean = false) = call<Pair<List<JalbevanFoodDataInfo>, List<String>>> { done ->
        if (semantic) sdk.searchForFoodSemantic(term) { hits, meta -> done(hits to meta) } else sdk.searchForFood(term) { hits, meta -> done(hits to meta) }
    }!!

    private fun item(refCode: String) = call<JalbevanFoodItem> { sdk.fetchFoodItemForRefCode(refCode, it) }

    /**
     * Samples the centre pixel with alpha masked off, so icons and placeholders are compared by
     * RGB colour alone.
     */
    private fun pixel(drawable: Drawable) = (drawable as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) and 0xffffff }

    @Test
    fun searchScoresNamesAndSemanticSearchAlsoReadsTagsAndDescriptions() {
        val (apple, meta) = search("apple")
        assertEquals(listOf("Apple"), apple.map { it.foodName })
        with(apple[0]) {
            assertEquals(listOf("ref-apple", "VEG0001", "1.0"), listOf(refCode, iconID, score.toString()))
            // one medium apple, 182 g at 52 kcal per 100 g
            assertEquals(95, nutritionPreview.calories)
            assertEquals("medium" to 182.0, nutritionPreview.servingUnit to nutritionPreview.weightQuantity)
        }
        assertTrue(meta.containsAll(listOf("fruit", "snack")))
        assertEquals("Chicken Breast", search("chicken").first[0].foodName)
        // A term that matches nothing returns two empty lists rather than no callback.
        assertEquals(emptyList<JalbevanFoodDataInfo>() to emptyList<String>(), search("xylophone"))
        // no name says fruit, but tags do; a description word finds the cereal
        assertTrue(search("fruit").first.isEmpty())
        assertEquals(setOf("Apple", "Banana", "Strawberry"), search("fruit", semantic = true).first.map { it.foodName }.toSet())
        assertEquals(listOf("Crunchy Honey Flakes"), search("maltodextrin", semantic = true).first.map { it.foodName })
    }

    @Test
    fun suggestionsFollowTheMealTime() {
        val breakfast = call<List<JalbevanFoodDataInfo>> { sdk.fetchSuggestions(JalbevanMealTime.BREAKFAST, it) }!!.map { it.foodName }
        val dinner = call<List<JalbevanFoodDataInfo>> { sdk.fetchSuggestions(JalbevanMealTime.DINNER, it) }!!.map { it.foodName }
        assertTrue("Oatmeal" in breakfast && "Broccoli" !in breakfast)
        assertTrue("Broccoli" in dinner && "Oatmeal" !in dinner)
    }

    @Test
    fun nextIngredientsAreRankedBySharedRecipes() {
        val next = call<List<JalbevanFoodDataInfo>> { sdk.predictNextIngredients(listOf("Oatmeal", "banana"), it) }!!
        // strawberry shares both recipes, milk the bowl with both given foods, yogurt and cereal the parfait with one
        assertEquals(listOf("Strawberry", "Milk"), next.take(2).map { it.foodName })
        assertEquals(setOf("Plain Yogurt", "Crunchy Honey Flakes"), next.drop(2).map { it.foodName }.toSet())
    }

    @Test
    fun mealPlansAndTheMealsOfADay() {
        val plans = call<List<JalbevanMealPlan>> { sdk.fetchMealPlans(it) }!!
        assertEquals(listOf("balanced", "high_protein"), plans.map { it.mealPlanLabel })
        assertEquals(listOf(35, 35, 30), plans[1].let { listOf(it.carbTarget, it.proteinTarget, it.fatTarget) })
        val day = call<List<JalbevanMealPlanItem>> { sdk.fetchMealPlanForDay("balanced", 2, it) }!!
        // A day holds one item per meal time, in the order of JalbevanMealTime.entries, all
        // carrying the requested day number.
        assertEquals(JalbevanMealTime.entries, day.map { it.mealTime })
        assertEquals(listOf("Egg", "White Rice", "Chicken Breast", "Banana"), day.map { it.meal.foodName })
        assertEquals(setOf(2), day.map { it.dayNumber }.toSet())
        // A day beyond the plan still calls back, with an empty list.
        assertEquals(0, call<List<Any>> { done -> sdk.fetchMealPlanForDay("balanced", 9) { done(it) } }!!.size)
    }

    @Test
    fun foodItemsByRefCodeIdLegacyIdAndBarcode() {
        val apple = item("ref-apple")!!
        assertEquals("Apple", apple.name)
        // Reference values are per 100 g, so the apple gives 52 kcal here against 95 for the
        // medium serving in search.
        assertEquals(52.0, apple.nutrientsReference().calories()!!.value, 1e-9)
        // Each lookup route (JalbevanID, legacy id and product code) resolves to its own catalogue
        // entry.
        assertEquals("Banana", call<JalbevanFoodItem> { sdk.fetchFoodItemForJalbevanID("1603211000002", it) }!!.name)
        assertEquals("Oatmeal", call<JalbevanFoodItem> { sdk.fetchFoodItemLegacy("103", it) }!!.name)
        val cereal = call<JalbevanFoodItem> { sdk.fetchFoodItemForProductCode("4006381333931", it) }!!
        assertEquals(listOf("Crunchy Honey Flakes", "Crunchy Honey Flakes (Morning Co)"), listOf(cereal.name, cereal.details))
        // The barcode item keeps its product code in the metadata of its first ingredient.
        assertEquals("4006381333931", cereal.ingredients[0].metadata.barcode)
        assertNotNull(cereal.isOpenFood())
        // unknown codes give no item
        assertNull(call<JalbevanFoodItem>(1_000) { sdk.fetchFoodItemForRefCode("ref-unknown", it) })
        assertNull(call<JalbevanFoodItem>(1_000) { sdk.fetchFoodItemForProductCode("0000000000000", it) })
    }

    @Test
    fun dataInfoItemTakesTheServingAndTheShortName() {
        val hit = search("flakes").first.single()
        // With isShortName false the item takes the long name, which adds the brand in
        // parentheses.
        val long = call<JalbevanFoodItem> { sdk.fetchFoodItemForDataInfo(hit.copy(isShortName = false), callback = it) }!!
        assertEquals("Crunchy Honey Flakes (Morning Co)", long.name)
        // Two bowls weigh 90 g, so one bowl is 45 g; 351 kcal for 90 g works out to 390 kcal per
        // 100 g.
        val bowls = call<JalbevanFoodItem> { sdk.fetchFoodItemForDataInfo(hit, 2.0, "bowl", it) }!!
        assertEquals("Crunchy Honey Flakes", bowls.name)
        assertEquals("bowl" to 90.0, bowls.amount.selectedUnit to bowls.amount.weightGrams())
        assertEquals(351.0, bowls.nutrientsSelectedSize().calories()!!.value, 1e-9)
    }

    @Test
    fun tagsAndInflammatoryEffectPerScoredNutrient() {
        assertTrue("cruciferous" in call<List<String>> { sdk.fetchTagsFor("ref-broccoli", it) }!!)
        val effects = call<List<InflammatoryEffectData>> { sdk.fetchInflammatoryEffectData("ref-broccoli", it) }!!
        val fibers = effects.single { it.nutrient == "fibers" }
        // 2.6 g fibre × -0.66
        assertEquals(listOf("Broccoli", "g"), listOf(fibers.foodName, fibers.unit))
        // 2.6 × -0.66 = -1.716, which the score holds rounded to two places.
        assertEquals(-1.72, fibers.inflammatoryEffectScore, 1e-9)
        // Potassium gets no entry, so only nutrients that carry a score are listed.
        assertFalse(effects.any { it.nutrient == "potassium" })
        // An unknown ref code gives an empty tag list rather than a missing callback.
        assertEquals(emptyList<String>(), call<List<String>> { sdk.fetchTagsFor("ref-unknown", it) })
    }

    @Test
    fun iconsAreDownloadedCachedOrReplacedByThePlaceholder() {
        // An icon URL is the server's icons path plus the id and the pixel size.
        assertEquals("${server.url}/icons/VEG0001_90.png", sdk.iconURLFor("VEG0001", IconSize.PX90))
        // Before any fetch, both drawables are the food placeholder because nothing is cached yet.
        val (before, uncached) = sdk.lookupIconsFor(context, "VEG0001", IconSize.PX90, JalbevanIDEntityType.item)
        val foodPlaceholder = pixel(before)
        assertEquals(foodPlaceholder, pixel(uncached))
        val icon = call<Drawable> { sdk.fetchIconFor(context, "VEG0001", IconSize.PX90, it) }!!
        assertEquals(90, (icon as BitmapDrawable).bitmap.width)
        assertEquals(0xd62d20, pixel(icon))
        // After the fetch, the lookup returns the cached download, and the recipe entity type
        // picks a placeholder of a different colour.
        val (recipePlaceholder, cached) = sdk.lookupIconsFor(context, "VEG0001", IconSize.PX90, JalbevanIDEntityType.recipe)
        assertEquals(0xd62d20, pixel(cached))
        assertTrue(pixel(recipePlaceholder) != foodPlaceholder)
        // an unknown id falls back to the food item placeholder
        assertEquals(foodPlaceholder, pixel(call<Drawable> { sdk.fetchIconFor(context, "NOPE0000", IconSize.PX90, it) }!!))
    }

    @Test
    fun reportsNeedAKnownFoodAndSubmittedFoodsAreFoundLater() {
        // Both codes default to empty, so report() with no arguments sends neither.
        fun report(refCode: String = "", productCode: String = "") =
            call<JalbevanResult<Boolean>> { sdk.reportFoodItem(refCode, productCode, listOf("wrong calories"), it) }
        assertEquals(JalbevanResult.Success(true), report(refCode = "ref-apple"))
        assertEquals(JalbevanResult.Success(true), report(productCode = "4006381333931"))
        // Neither an empty pair of codes nor an unknown ref code counts as a known food.
        assertTrue(report() is JalbevanResult.Error)
        assertTrue(report(refCode = "ref-unknown") is JalbevanResult.Error)

        // This renamed copy of the fetched apple keeps its nutrients and serving units, which the
        // checks after the search show coming back from the server.
        val crumble = item("ref-apple")!!.copy(name = "Grandma Apple Crumble")
        assertEquals(JalbevanResult.Success(true), call<JalbevanResult<Boolean>> { sdk.submitUserCreatedFoodItem(crumble, it) })
        // The submitted food can be found by its new name and fetched by the ref code the hit
        // returns.
        val found = search("crumble").first.single()
        assertEquals("Grandma Apple Crumble", found.foodName)
        val fetched = item(found.refCode)!!
        assertEquals("Grandma Apple Crumble", fetched.name)
        assertEquals(52.0, fetched.nutrientsReference().calories()!!.value, 1e-9)
        assertEquals(setOf("medium", "slice", "gram"), fetched.amount.servingUnits.map { it.unitName }.toSet())
    }

    @Test
    fun processingMarkersInTheIngredientsDecideTheRating() {
        // The cast fails the test if the rating call returns an error.
        fun rating(food: JalbevanFoodItem) = (call<JalbevanResult<JalbevanUPFRating>> { sdk.fetchUltraProcessingFoodRating(food, it) }
                as JalbevanResult.Success).value
        val cereal = rating(call<JalbevanFoodItem> { sdk.fetchFoodItemForProductCode("4006381333931", it) }!!)
        // The cereal's processing markers give rating 4 and are listed as highlighted, while the
        // bread has none and rates 1.
        assertEquals(4, cereal.rating)
        assertTrue(cereal.highlightedIngredients.containsAll(listOf("maltodextrin", "glucose syrup")))
        val bread = rating(item("ref-whole-wheat-bread")!!)
        assertEquals(1 to emptyList<String>(), bread.rating to bread.highlightedIngredients)
    }

    @Test
    fun namesFollowTheLanguageAndUnknownCodesChangeNothing() {
        // updateLanguage returns true for a known code, and search then matches the German name.
        assertTrue(sdk.updateLanguage("de"))
        assertEquals("Apfel", search("apfel").first.single().foodName)
        // An unknown code and a full language name both return false and leave German in place, as
        // the later item and suggestion names show.
        assertFalse(sdk.updateLanguage("zz"))
        assertFalse(sdk.updateLanguage("german"))
        assertEquals("Apfel", item("ref-apple")!!.name)
        assertEquals("Brokkoli", call<List<JalbevanFoodDataInfo>> { sdk.fetchSuggestions(JalbevanMealTime.DINNER, it) }!!.single { it.refCode == "ref-broccoli" }.foodName)
    }
}
