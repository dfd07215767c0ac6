/*
 * Runs the SDK under Robolectric against a local BackendServer. start() configures the SDK
 * remote-only at the server's URL, completes configuration, waits until it is ready and records
 * token budget updates; stop() shuts both down so each test starts over. The SDK's callback-based
 * calls are made blocking by call and await, which pump the main looper. Tests cover the advisor's
 * conversation, its ingredient tools, remote recognition of photos, nutrition labels and speech,
 * and the growth of token usage.
 */
package ai.jalbevan.passiosdk

import ai.jalbevan.passiosdk.core.config.JalbevanConfiguration
import ai.jalbevan.passiosdk.core.config.JalbevanStatus
import ai.jalbevan.passiosdk.passiofood.JalbevanAccountListener
import ai.jalbevan.passiosdk.passiofood.JalbevanImageResolution
import ai.jalbevan.passiosdk.passiofood.JalbevanMealTime
import ai.jalbevan.passiosdk.passiofood.JalbevanSDK
import ai.jalbevan.passiosdk.passiofood.NutritionAdvisor
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanAdvisorFoodInfo
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanAdvisorResponse
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanFoodItem
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanLogAction
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanResult
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanSpeechRecognitionModel
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanTokenBudget
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class AdvisorAndRecognitionTest {
    private lateinit var server: BackendServer
    private val sdk get() = JalbevanSDK.instance
    private val budgets = mutableListOf<JalbevanTokenBudget>()

    @Before
    fun start() {
        server = BackendServer(0).start()
        var refused: JalbevanStatus? = null
        val configuration = JalbevanConfiguration(RuntimeEnvironment.getApplication(), "any-key").apply { proxyUrl = server.url; remoteOnly = true }
        // The callback receives the status from configure; await blocks until it has one, and only
        // then is configuration completed through the implementation class.
        sdk.configure(configuration) { refused = it }
        await { refused }
        (sdk as JalbevanSDKImpl).completeConfiguration {}
        // takeIf turns false into null, so await keeps polling until the SDK reports ready.
        await { sdk.isSDKReady.takeIf { it } }
        // Every token budget update is collected here for
        // tokenBudgetListenerSeesThePeriodUsageGrow.
        sdk.setAccountListener(object : JalbevanAccountListener {
            override fun onTokenBudgetUpdate(tokenBudget: JalbevanTokenBudget) { budgets += tokenBudget }
        })
    }

    @After
    fun stop() {
        JalbevanSDK.instance.shutDownJalbevanSDK()
        server.stop()
    }

    /**
     * Polls every 10 ms for up to 20 seconds, idling the main looper each time so callbacks posted
     * there run. A null value counts as no answer, so a callback that delivers null fails with "no
     * answer".
     */
    private fun <T> await(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (value() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return value() ?: throw AssertionError("no answer")
    }

    /** Starts a call and waits for its callback's value. */
    private fun <T> call(start: ((T) -> Unit) -> Unit): T {
        var result: T? = null
        start { result = it }
        return await { result }
    }

    /**
     * Fails the test with a ClassCastException when the result is an Error.
     */
    private fun <T> success(result: JalbevanResult<T>) = (result as JalbevanResult.Success).value

    private fun names(result: JalbevanResult<List<JalbevanAdvisorFoodInfo>>) = success(result).map { it.recognisedName }

    /**
     * A 64x48 bitmap of one colour; the tests expect #228b22 to be recognised as Broccoli.
     */
    private fun photo(colour: String) = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.parseColor(colour)) }

    @Test
    fun advisorAnswersInItsConversationWithTheProfileAndExtractsTheFoodsOfItsReply() {
        val advisor = NutritionAdvisor.getInstance()
        // Before a profile is set and a conversation is started, sending a message is expected to
        // give an Error.
        assertTrue(call<JalbevanResult<JalbevanAdvisorResponse>> { advisor.sendMessage("Is a banana a good snack?", it) } is JalbevanResult.Error)
        success(call { advisor.setAdvisorProfile("""{"name": "Ada", "avoid": ["banana"]}""", it) })
        success(call { advisor.initConversation(it) })

        val reply = success(call { advisor.sendMessage("Are two bananas a good snack?", it) })
        // The reply must greet the profile's name and mention its avoided banana, showing that the
        // profile reached the conversation.
        assertTrue(reply.rawContent, reply.rawContent.startsWith("Hello Ada.") && "profile mentions banana" in reply.rawContent)
        assertEquals(listOf("visualAlternatives"), reply.tools)
        val extracted = success(call { advisor.fetchIngredients(reply, it) })
        assertEquals(reply.messageId, extracted.messageId)
        assertEquals("Banana", extracted.extractedIngredients!!.first().recognisedName)

        val seen = success(call { advisor.sendImage(photo("#228b22"), JalbevanImageResolution.RES_512, it) })
        assertEquals(listOf("Broccoli"), seen.extractedIngredients!!.map { it.recognisedName })
        // A null image is refused with an Error result.
        assertTrue(call<JalbevanResult<JalbevanAdvisorResponse>> { advisor.sendImage(null, JalbevanImageResolution.RES_512, it) } is JalbevanResult.Error)
    }

    @Test
    fun toolsWorkFromTheRecipesAndColoursAndRefuseUnknownFoods() {
        val hidden = names(call { sdk.fetchHiddenIngredients("Grilled Cheese with Tomato", it) })
        // The hidden ingredients of the dish leave out Tomato, which the dish's name states, while
        // the possible ingredients include it.
        assertTrue(hidden.toString(), hidden.containsAll(listOf("Whole Wheat Bread", "Cheddar Cheese", "Milk")) && "Tomato" !in hidden)
        assertTrue("Tomato" in names(call { sdk.fetchPossibleIngredients("Grilled Cheese with Tomato", it) }))
        assertEquals(listOf("Milk", "White Rice", "Egg"), names(call { sdk.fetchVisualAlternatives("plain yogurt", it) }))
        // A food the backend does not know gives an Error result.
        assertTrue(call<JalbevanResult<List<JalbevanAdvisorFoodInfo>>> { sdk.fetchHiddenIngredients("moon rock", it) } is JalbevanResult.Error)
    }

    @Test
    fun recognisesPhotosByColourOrMessageLabelsByTheirLinesAndSpokenLogs() {
        assertEquals(listOf("Broccoli"), call<List<JalbevanAdvisorFoodInfo>> { sdk.recognizeImageRemote(photo("#228b22"), JalbevanImageResolution.RES_512, null, it) }.map { it.recognisedName })
        // With a message, the text wins over the colour: a single Egg with the portion "2 large".
        val eggs = call<List<JalbevanAdvisorFoodInfo>> { sdk.recognizeImageRemote(photo("#228b22"), JalbevanImageResolution.RES_512, "two eggs", it) }.single()
        assertEquals("Egg" to "2 large", eggs.recognisedName to eggs.portionSize)

        val label = javaClass.getResourceAsStream("/nutrition_label.png")!!.use { BitmapFactory.decodeStream(it) }
        val facts = call<JalbevanFoodItem> { sdk.recognizeNutritionFactsRemote(label, JalbevanImageResolution.RES_1080, it) }.nutrientsSelectedSize()
        assertEquals(190.0, facts.calories()!!.value, 0.5)
        assertEquals(7.0, facts.fat()!!.value, 0.05)

        val said = call<List<JalbevanSpeechRecognitionModel>> { sdk.recognizeSpeechRemote("remove two apples from lunch yesterday", it) }.single()
        // "yesterday" resolves to today minus one day as an ISO date string, with REMOVE and LUNCH
        // taken from the sentence.
        assertEquals(listOf(JalbevanLogAction.REMOVE, JalbevanMealTime.LUNCH, LocalDate.now().minusDays(1).toString()), listOf(said.action, said.mealTime, said.date))
        assertEquals(listOf("Apple", "2 medium", 364.0), said.advisorInfo.let { listOf(it.recognisedName, it.portionSize, it.weightGrams) })
    }

    @Test
    fun tokenBudgetListenerSeesThePeriodUsageGrow() {
        repeat(2) { call<JalbevanResult<List<JalbevanAdvisorFoodInfo>>> { sdk.fetchPossibleIngredients("Cheese Omelette", it) } }
        val (first, second) = budgets.also { assertEquals(2, it.size) }
        // The first update's periodUsage equals its own tokensUsed, so the period starts empty;
        // the cap is 100000.
        assertEquals(listOf("advisorTools", first.tokensUsed.toLong(), 100_000L), listOf(first.apiName, first.periodUsage, first.budgetCap))
        // Usage accumulates: if the two calls used 120 and 80 tokens, periodUsage reads 120 and
        // then 200.
        assertEquals(first.periodUsage + second.tokensUsed, second.periodUsage)
    }
}
