/*
 * Stand-in for the backend's nutrition advisor, its tools, remote recognition and the token budget.
 * No language or vision model is at hand: answers are worked out from the foods, recipes and colours
 * in backend-data.json. Replies are built from the foods a text names, images are matched by their
 * mean colour, nutrition labels are read with Debian's `tesseract` and their lines parsed.
 *
 * Routes (POST unless marked GET):
 *   /advisor/profile                      body: the profile JSON            -> the profile kept
 *   /advisor/threads                                                         -> {"threadId"}
 *   /advisor/threads/<t>/messages         {"message"}                       -> advisor response
 *   /advisor/threads/<t>/images           JPEG                              -> advisor response with extractedIngredients
 *   /advisor/threads/<t>/messages/<m>/ingredients                           -> that response with extractedIngredients
 *   /advisor/tools/<hiddenIngredients|possibleIngredients|visualAlternatives> {"foodName"} -> [food info]
 *   /scan/image?message=                  JPEG                              -> [food info]
 *   /scan/nutritionFacts                  JPEG                              -> IngredientResponse JSON
 *   /scan/speech                          {"text"}                          -> [{"action","mealTime","date","advisorInfo"}]
 *   GET /tokenBudget/<apiName>                                              -> {"apiName","tokensUsed","periodUsage","budgetCap"}
 * Advisor response: {"threadId","messageId","markupContent","rawContent","tools","extractedIngredients"}.
 * Food info: {"recognisedName","portionSize","weightGrams","resultType","productCode","foodDataInfo"}.
 * Metered routes take the SDK's text or image model as `?model=` (any name: there is no model here) and
 * count tokens per API name (advisor, advisorTools, imageRecognition, nutritionFacts, speechRecognition)
 * per month against data "tokenCaps"; past the cap they answer 429.
 */
package standin.backend

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.File
import java.time.LocalDate
import java.time.YearMonth
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlin.math.roundToInt

/** The advisor, its tools, recognition and the token budget. */
class AdvisorRoutes(server: BackendServer, private val foodRoutes: FoodRoutes) {
    private class Named(val food: JSONObject, val count: Double, val at: Int)

    private val foods = foodRoutes.foods
    private val recipes = foodRoutes.recipes
    private val caps = server.data.getJSONObject("tokenCaps")
    /** threadId to (messageId to the reply's raw text). */
    private val threads = ConcurrentHashMap<String, MutableMap<String, String>>()
    @Volatile private var profile = JSONObject()
    private val usage = HashMap<String, Long>()
    private val lastTokens = HashMap<String, Int>()

    init {
        server.route("/advisor") { ex ->
            val path = ex.pathAfter("/advisor").split("/")
            val thread = path.getOrNull(1)?.let { threads[it] }
            when {
                path == listOf("profile") -> {
                    val json = runCatching { JSONObject(ex.bodyText()) }.getOrNull()
                        ?: return@route ex.respond(400, error("the profile is not a JSON object"))
                    profile = json
                    ex.respond(200, json.toString())
                }
                path == listOf("threads") -> {
                    val id = UUID.randomUUID().toString()
                    threads[id] = ConcurrentHashMap()
                    ex.respond(200, JSONObject().put("threadId", id).toString())
                }
                thread == null -> ex.respond(404, error("no such conversation"))
                path.size == 3 && path[2] == "messages" -> {
                    val message = JSONObject(ex.bodyText()).getString("message")
                    val reply = reply(path[1], thread, foodsIn(message), ex.language(), null)
                    ex.metered("advisor", tokens(message), reply.toString())
                }
                path.size == 3 && path[2] == "images" -> {
                    val image = ex.bodyBytes()
                    val seen = byColour(image) ?: return@route ex.respond(400, error("not an image"))
                    ex.metered("advisor", imageTokens(image), reply(path[1], thread, seen, ex.language(), "In your photo I see").toString())
                }
                path.size == 5 && path[2] == "messages" && path[4] == "ingredients" -> {
                    val raw = thread[path[3]] ?: return@route ex.respond(404, error("no such message"))
                    val found = foodsIn(raw).map { foodInfo(it.food, it.count, ex.language()) }
                    val answer = response(path[1], path[3], raw, raw, null).put("extractedIngredients", JSONArray(found))
                    ex.metered("advisor", tokens(raw), answer.toString())
                }
                else -> ex.respond(404, error("unknown advisor call"))
            }
        }
        server.route("/advisor/tools") { ex ->
            val tool = ex.pathAfter("/advisor/tools")
            val name = JSONObject(ex.bodyText()).getString("foodName")
            val found = when (tool) {
                "hiddenIngredients" -> hidden(name)
                "possibleIngredients" -> possible(name)
                "visualAlternatives" -> alternatives(name)
                else -> return@route ex.respond(404, error("unknown tool"))
            } ?: return@route ex.respond(404, error("unknown food: $name"))
            ex.metered("advisorTools", tokens(name), JSONArray(found.map { foodInfo(it, 1.0, ex.language()) }).toString())
        }
        server.route("/scan/image") { ex ->
            val image = ex.bodyBytes()
            val named = ex.query()["message"]?.let { foodsIn(it) }.orEmpty()
            val found = named.ifEmpty { byColour(image) ?: return@route ex.respond(400, error("not an image")) }
            val answer = JSONArray(found.map { foodInfo(it.food, it.count, ex.language()) }).toString()
            ex.metered("imageRecognition", imageTokens(image) + tokens(ex.query()["message"].orEmpty()), answer)
        }
        server.route("/scan/nutritionFacts") { ex ->
            val image = ex.bodyBytes()
            val item = label(ocr(image)) ?: return@route ex.respond(422, error("no nutrition facts found"))
            ex.metered("nutritionFacts", imageTokens(image), item.toString())
        }
        server.route("/scan/speech") { ex ->
            val text = JSONObject(ex.bodyText()).getString("text")
            ex.metered("speechRecognition", tokens(text), speech(text, ex.language()).toString())
        }
        server.route("/tokenBudget") { ex ->
            val api = ex.pathAfter("/tokenBudget")
            if (!caps.has(api)) return@route ex.respond(404, error("unknown API: $api"))
            val budget = synchronized(usage) {
                JSONObject().put("apiName", api).put("tokensUsed", lastTokens[api] ?: 0)
                    .put("periodUsage", usage["$api@${YearMonth.now()}"] ?: 0L).put("budgetCap", caps.getLong(api))
            }
            ex.respond(200, budget.toString())
        }
    }

    private fun error(message: String) = JSONObject().put("error", message).toString()

    // ---- tokens ----

    private fun tokens(text: String) = (text.length + 3) / 4

    /** 85 tokens plus 170 per 512-pixel tile, as image models commonly count them. */
    private fun imageTokens(jpeg: ByteArray): Int {
        val image = ImageIO.read(ByteArrayInputStream(jpeg)) ?: return 85
        return 85 + 170 * ((image.width + 511) / 512) * ((image.height + 511) / 512)
    }

    /** Answers [answer] when the call's tokens (in and out) fit under the API's cap for this month; else 429. */
    private fun HttpExchange.metered(api: String, tokensIn: Int, answer: String) {
        val spent = tokensIn + tokens(answer)
        val key = "$api@${YearMonth.now()}"
        val fits = synchronized(usage) {
            val used = usage[key] ?: 0L
            (used + spent <= caps.getLong(api)).also { if (it) { usage[key] = used + spent; lastTokens[api] = spent } }
        }
        if (fits) respond(200, answer) else respond(429, error("the token budget of $api is spent"))
    }

    // ---- foods named in a text ----

    private val numbers = listOf("zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten")

    private fun words(text: String) = Regex("\\d+(?:\\.\\d+)?|\\p{L}+").findAll(text.lowercase()).map { it.value }.toList()

    private fun sameWord(word: String, base: String) = word == base || word == base + "s" || word == base + "es" ||
            base.endsWith("y") && word == base.dropLast(1) + "ies"

    private fun namesOf(food: JSONObject): List<String> =
        listOf(food.getString("name")) + food.optJSONObject("names")?.let { n -> n.keys().asSequence().map { n.getString(it) }.toList() }.orEmpty()

    /** The foods [text] names (any language, singular or plural) in the order named, each with the count said before it. */
    private fun foodsIn(text: String): List<Named> {
        val w = words(text)
        return foods.mapNotNull { food ->
            namesOf(food).firstNotNullOfOrNull { name ->
                val n = words(name)
                (0..w.size - n.size).firstOrNull { i -> n.indices.all { sameWord(w[i + it], n[it]) } }
            }?.let { at ->
                val before = w.getOrNull(at - 1).orEmpty()
                Named(food, before.toDoubleOrNull() ?: numbers.indexOf(before).takeIf { it > 0 }?.toDouble() ?: 1.0, at)
            }
        }.sortedBy { it.at }
    }

    /** A food as JalbevanAdvisorFoodInfo's JSON: [count] times its first portion, as its search result's preview gives it. */
    private fun foodInfo(food: JSONObject, count: Double, language: String): JSONObject {
        val dataInfo = foodRoutes.result(food, language, 1.0, food.getString("name"))
        val preview = dataInfo.getJSONObject("nutritionPreview")
        val unit = preview.getString("servingUnit")
        val grams = preview.getDouble("weightQuantity")
        val amount = count * preview.getDouble("servingQuantity")
        return JSONObject().put("recognisedName", foodRoutes.name(food, language))
            .put("portionSize", "${if (amount % 1.0 == 0.0) amount.toInt().toString() else amount.toString()} $unit")
            .put("weightGrams", count * grams).put("resultType", "FOOD_ITEM").put("productCode", food.opt("barcode"))
            .put("foodDataInfo", dataInfo)
    }

    // ---- the advisor ----

    private fun response(threadId: String, messageId: String, markup: String, raw: String, tools: List<String>?) =
        JSONObject().put("threadId", threadId).put("messageId", messageId).put("markupContent", markup)
            .put("rawContent", raw).put("tools", tools?.let { JSONArray(it) })

    /** A reply about the foods [named], with the profile's concerns and the tools that apply; kept in the thread. */
    private fun reply(threadId: String, thread: MutableMap<String, String>, named: List<Named>, language: String, opening: String?): JSONObject {
        val raw = StringBuilder()
        val markup = StringBuilder()
        fun say(text: String, marked: String = text) { raw.append(text).append('\n'); markup.append(marked).append("\n\n") }
        profile.optString("name").takeIf { it.isNotEmpty() }?.let { say("Hello $it.") }
        opening?.let { o -> say("$o ${named.joinToString { foodRoutes.name(it.food, language) }}.") }
        if (named.isEmpty()) say("I found no food I know in your message. Ask me about one, e.g. ${foodRoutes.name(foods.first(), language)}.")
        val profileWords = words(profile.toString()).toSet()
        val tools = linkedSetOf<String>()
        named.forEach { n ->
            val food = n.food
            val name = foodRoutes.name(food, language)
            val facts = "${foodRoutes.grams(food, "calories").roundToInt()} kcal, ${foodRoutes.grams(food, "protein")} g protein, " +
                    "${foodRoutes.grams(food, "carbs")} g carbs and ${foodRoutes.grams(food, "fat")} g fat per 100 g"
            say("$name has $facts.", "**$name** has $facts.")
            (namesOf(food).map { it.lowercase() } + food.strings("tags")).filter { words(it).all { w -> w in profileWords } }.forEach {
                say("Your profile mentions $it: keep that in mind for $name.", "> Your profile mentions *$it*: keep that in mind for $name.")
            }
            recipes.filter { r -> food.getString("id") in recipeFoods(r).map { it.getString("id") } }.takeIf { it.isNotEmpty() }?.let { rs ->
                say("It goes into ${rs.joinToString { it.getString("name") }}.")
            }
            if (hidden(food.getString("name"))!!.isNotEmpty()) tools += "hiddenIngredients"
            if (possible(food.getString("name"))!!.isNotEmpty()) tools += "possibleIngredients"
            tools += "visualAlternatives"
        }
        val messageId = UUID.randomUUID().toString()
        thread[messageId] = raw.toString().trim()
        return response(threadId, messageId, markup.toString().trim(), raw.toString().trim(), tools.toList())
            .also { if (opening != null) it.put("extractedIngredients", JSONArray(named.map { n -> foodInfo(n.food, n.count, language) })) }
    }

    // ---- the tools ----

    private fun recipeFoods(recipe: JSONObject): List<JSONObject> =
        recipe.strings("foods").map { id -> foods.first { it.getString("id") == id } }

    private fun recipeNamed(name: String) = recipes.firstOrNull { name.lowercase().contains(it.getString("name").lowercase()) }

    /** A recipe's foods and the foods their ingredient lists name; for a food, the foods its ingredient list names. Null when unknown. */
    private fun possible(name: String): List<JSONObject>? {
        val recipe = recipeNamed(name)
        val parts = recipe?.let { recipeFoods(it) } ?: foodsIn(name).map { it.food }.ifEmpty { return null }
        val inside = parts.flatMap { food -> foodsIn(food.optString("ingredientsDescription")).map { it.food } }
        return ((if (recipe != null) parts else emptyList()) + inside).filter { recipe != null || it !in parts }.distinct()
    }

    /** The possible ingredients the name doesn't show. */
    private fun hidden(name: String): List<JSONObject>? {
        val shown = foodsIn(name).map { it.food }
        return possible(name)?.filter { it !in shown }
    }

    private fun rgb(food: JSONObject) = food.getString("colour").removePrefix("#").toInt(16).let { intArrayOf(it shr 16 and 255, it shr 8 and 255, it and 255) }

    private fun distance(a: IntArray, b: IntArray) = (0..2).sumOf { (a[it] - b[it]) * (a[it] - b[it]) }

    /** The three other foods whose colours are nearest the food's (a recipe's first food's). */
    private fun alternatives(name: String): List<JSONObject>? {
        val parts = recipeNamed(name)?.let { recipeFoods(it) } ?: foodsIn(name).map { it.food }.ifEmpty { return null }
        val colour = rgb(parts.first())
        return (foods - parts.toSet()).sortedBy { distance(rgb(it), colour) }.take(3)
    }

    // ---- recognition ----

    /** The foods whose colour is nearest the image's mean colour (within 20 of the nearest); null when no image. */
    private fun byColour(jpeg: ByteArray): List<Named>? {
        val image = ImageIO.read(ByteArrayInputStream(jpeg)) ?: return null
        val sum = LongArray(3)
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val p = image.getRGB(x, y)
            sum[0] += (p shr 16 and 255).toLong(); sum[1] += (p shr 8 and 255).toLong(); sum[2] += (p and 255).toLong()
        }
        val mean = IntArray(3) { (sum[it] / (image.width.toLong() * image.height)).toInt() }
        val ranked = foods.map { it to Math.sqrt(distance(rgb(it), mean).toDouble()) }.sortedBy { it.second }
        return ranked.filter { it.second <= ranked.first().second + 20 }.take(3).mapIndexed { i, (food, _) -> Named(food, 1.0, i) }
    }

    private fun ocr(image: ByteArray): String {
        val file = File.createTempFile("label", ".jpg")
        try {
            file.writeBytes(image)
            val process = ProcessBuilder("tesseract", file.path, "stdout", "--psm", "6").redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val text = process.inputStream.bufferedReader().readText()
            process.waitFor(30, TimeUnit.SECONDS)
            return text
        } finally {
            file.delete()
        }
    }

    /** Label words to nutrient names, the more specific first. */
    private val labelWords = listOf(
        "saturated fat" to "satFat", "trans fat" to "transFat", "fat" to "fat", "cholesterol" to "cholesterol",
        "sodium" to "sodium", "fiber" to "fibers", "fibre" to "fibers", "added sugars" to "sugarAdded", "sugars" to "sugarTotal",
        "carbohydrate" to "carbs", "protein" to "protein", "potassium" to "potassium", "calcium" to "calcium",
        "iron" to "iron", "vitamin c" to "vitaminC", "calories" to "calories", "energy" to "calories")

    /** A label's lines as an IngredientResponse JSON: nutrients per 100 g, one serving of the label's size. */
    private fun label(text: String): JSONObject? {
        val lines = text.lines().map { it.trim().lowercase() }.filter { it.isNotEmpty() }
        val number = "(\\d+(?:[.,]\\d+)?)"
        val grams = lines.firstOrNull { "serving size" in it }?.let { Regex("$number\\s*(g|ml)\\b").find(it) }
            ?.groupValues?.get(1)?.replace(',', '.')?.toDouble() ?: 100.0
        val amounts = linkedMapOf<String, Double>()
        lines.forEach { line ->
            val (word, nutrient) = labelWords.firstOrNull { it.first in line } ?: return@forEach
            val value = Regex(number).find(line, line.indexOf(word) + word.length)?.groupValues?.get(1) ?: return@forEach
            amounts.putIfAbsent(nutrient, value.replace(',', '.').toDouble())
        }
        if ("calories" !in amounts) return null
        val nutrients = amounts.map { (name, amount) -> foodRoutes.nutrientValue(foodRoutes.nutrientIds.getValue(name), amount * 100 / grams) }
        val name = text.lines().map { it.trim() }.firstOrNull { l -> l.any { it.isLetter() } && l.none { it.isDigit() } && "nutrition facts" !in l.lowercase() }
            ?: "Nutrition facts label"
        return JSONObject().put("id", "label-" + UUID.nameUUIDFromBytes(text.toByteArray())).put("name", name)
            .put("nutrients", JSONArray(nutrients)).put("ingredientIdentity", JSONObject().put("name", name))
            .put("amounts", JSONArray().put(JSONObject().put("unitName", "serving").put("quantity", 1)
                .put("weight", JSONObject().put("unit", "g").put("amount", grams))))
    }

    /** Action, meal time, date (yyyy-MM-dd) and each food named with its count, one entry per food. */
    private fun speech(text: String, language: String): JSONArray {
        val w = words(text)
        val action = when {
            w.any { it in setOf("remove", "delete", "drop") } -> "remove"
            w.any { it in setOf("add", "log", "ate", "had", "eat") } -> "add"
            else -> "none"
        }
        val mealTime = w.firstOrNull { it in setOf("breakfast", "lunch", "dinner", "snack") }
        val date = LocalDate.now().minusDays(if ("yesterday" in w) 1 else 0).toString()
        return JSONArray(foodsIn(text).map {
            JSONObject().put("action", action).put("mealTime", mealTime).put("date", date)
                .put("advisorInfo", foodInfo(it.food, it.count, language))
        })
    }
}
