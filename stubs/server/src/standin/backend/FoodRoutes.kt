/*
 * Stand-in for the backend's food endpoints, written from the SDK's calls: searches, suggestions,
 * next ingredients, meal plans, food items, tags, inflammatory data, reports, submitted foods, the
 * ultra-processing rating and icons, all worked out from the foods in backend-data.json.
 */
package standin.backend

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

/** Search, suggestions, meal plans, food items, tags, reports, rating, icons. */
class FoodRoutes(server: BackendServer) {
    private val data = server.data
    val foods = CopyOnWriteArrayList(data.getJSONArray("foods").objects())
    val recipes = data.getJSONArray("recipes").objects()
    private val reports = CopyOnWriteArrayList<JSONObject>()
    private val nutrientInfo = data.getJSONObject("nutrientInfo")
    val nutrientIds = nutrientInfo.keys().asSequence().associateBy { nutrientInfo.getJSONObject(it).getString("name") }
    private val scores = data.getJSONObject("inflammatoryScores")
    private val markers = data.strings("processingMarkers")

    init {
        server.route("/search") { exchange ->
            val semantic = exchange.pathAfter("/search") == "semantic"
            val lang = exchange.lang()
            val query = words(exchange.query()["term"].orEmpty())
            val hits = foods.mapNotNull { food -> match(food, lang, query, semantic) }
                .sortedWith(compareByDescending<Triple<JSONObject, Double, String>> { it.second }.thenBy { name(it.first, lang) })
            val meta = relatedTerms(hits.take(3).map { it.first }, query)
            val results = JSONArray(hits.map { (food, score, scored) -> result(food, lang, score, scored) })
            exchange.respond(200, JSONObject().put("results", results).put("meta", JSONArray(meta)).toString())
        }
        server.route("/suggestions/") { exchange ->
            val mealTime = exchange.pathAfter("/suggestions/").lowercase()
            val lang = exchange.lang()
            val ranked = foods.mapNotNull { food ->
                val times = food.strings("mealTimes")
                val at = times.indexOf(mealTime)
                if (at < 0) null else food to 1.0 - at.toDouble() / times.size
            }.sortedWith(compareByDescending<Pair<JSONObject, Double>> { it.second }.thenBy { name(it.first, lang) })
            exchange.respond(200, JSONArray(ranked.map { (food, score) -> result(food, lang, score, name(food, lang)) }).toString())
        }
        server.route("/nextIngredients") { exchange ->
            val lang = exchange.lang()
            val given = JSONArray(exchange.bodyText()).let { a -> List(a.length()) { a.getString(it).trim().lowercase() } }
            val current = foods.filter { food -> given.any { it in listOf(name(food, lang).lowercase(), food.getString("name").lowercase(), food.getString("refCode")) } }
                .map { it.getString("id") }.toSet()
            val ranked = mutableMapOf<String, Double>()
            recipes.forEach { recipe ->
                val ids = recipe.strings("foods")
                val shared = ids.count { it in current }
                if (shared > 0) ids.filter { it !in current }.forEach { ranked[it] = (ranked[it] ?: 0.0) + shared.toDouble() / ids.size }
            }
            val results = ranked.entries.sortedByDescending { it.value }.mapNotNull { (id, score) ->
                foods.find { it.getString("id") == id }?.let { result(it, lang, score, name(it, lang)) }
            }
            exchange.respond(200, JSONArray(results).toString())
        }
        server.route("/mealPlans") { exchange ->
            val plans = data.getJSONArray("mealPlans").objects()
            val label = exchange.pathAfter("/mealPlans")
            if (label.isEmpty()) {
                val list = plans.map { plan -> JSONObject(plan, arrayOf("mealPlanTitle", "mealPlanLabel", "carbTarget", "proteinTarget", "fatTarget")) }
                return@route exchange.respond(200, JSONArray(list).toString())
            }
            val plan = plans.find { it.getString("mealPlanLabel") == label } ?: return@route exchange.respond(404, "")
            val lang = exchange.lang()
            val dayNumber = exchange.query()["day"]?.toIntOrNull()
            val items = plan.getJSONArray("days").objects().filter { it.getInt("dayNumber") == dayNumber }.flatMap { day ->
                day.getJSONArray("meals").objects().mapNotNull { meal ->
                    val food = foods.find { it.getString("id") == meal.getString("food") } ?: return@mapNotNull null
                    JSONObject().put("dayNumber", day.getInt("dayNumber")).put("dayTitle", day.getString("dayTitle"))
                        .put("mealTime", meal.getString("mealTime")).put("meal", result(food, lang, 1.0, name(food, lang)))
                }
            }
            exchange.respond(200, JSONArray(items).toString())
        }
        server.route("/food/") { exchange -> food(exchange) }
        server.route("/upc/") { exchange ->
            val food = foods.find { it.str("barcode") == exchange.pathAfter("/upc/") } ?: return@route exchange.respond(404, "")
            exchange.respond(200, ingredient(food, exchange.lang()).toString())
        }
        server.route("/icons/") { exchange ->
            val name = exchange.pathAfter("/icons/").removeSuffix(".png")
            val size = name.substringAfterLast('_').toIntOrNull()?.takeIf { it in 1..1024 } ?: return@route exchange.respond(400, "")
            val food = foods.find { it.str("iconId") == name.substringBeforeLast('_') } ?: return@route exchange.respond(404, "")
            exchange.respond(200, png(size, Integer.parseInt(food.getString("colour").removePrefix("#"), 16)), "image/png")
        }
    }

    /** /food/<refCode>, /food/id/<id>, /food/legacy/<id>, tags, inflammatory, report, submit, upf. */
    private fun food(exchange: HttpExchange) {
        val path = exchange.pathAfter("/food/")
        val kind = path.substringBefore('/')
        val key = path.substringAfter('/', "")
        val lang = exchange.lang()
        val notFound = { exchange.respond(404, "") }
        when (kind) {
            "id" -> foods.find { it.getString("id") == key }?.let { exchange.respond(200, hit(it, lang).toString()) } ?: notFound()
            "legacy" -> foods.find { it.optString("legacyId") == key }?.let { exchange.respond(200, hit(it, lang).toString()) } ?: notFound()
            "tags" -> byRef(key)?.let { exchange.respond(200, JSONArray(it.strings("tags")).toString()) } ?: notFound()
            "inflammatory" -> byRef(key)?.let { exchange.respond(200, inflammatory(it, lang).toString()) } ?: notFound()
            "report" -> {
                val report = JSONObject(exchange.bodyText())
                val known = byRef(report.optString("refCode")) ?: foods.find { it.str("barcode") == report.optString("productCode") }
                if (known == null) return notFound()
                reports.add(report)
                exchange.respond(200, JSONObject().put("reportId", reports.size).toString())
            }
            "submit" -> {
                val food = fromHit(JSONObject(exchange.bodyText())) ?: return exchange.respond(400, "")
                foods.add(food)
                exchange.respond(201, JSONObject().put("id", food.getString("id")).put("refCode", food.getString("refCode")).toString())
            }
            "upf" -> {
                val asked = JSONObject(exchange.bodyText())
                val description = asked.str("ingredientsDescription")?.takeIf { it.isNotBlank() }
                    ?: byRef(asked.optString("refCode"))?.str("ingredientsDescription")
                exchange.respond(200, upfRating(description).toString())
            }
            else -> byRef(path)?.let { exchange.respond(200, hit(it, lang).toString()) } ?: notFound()
        }
    }

    private fun byRef(refCode: String) = foods.find { it.getString("refCode") == refCode }

    private fun HttpExchange.lang() = language().substringBefore('-').lowercase()

    fun name(food: JSONObject, lang: String): String =
        food.optJSONObject("names")?.str(lang)?.takeIf { it.isNotBlank() } ?: food.getString("name")

    private fun displayName(food: JSONObject, lang: String): String =
        food.str("brand")?.let { "${name(food, lang)} ($it)" } ?: name(food, lang)

    private fun words(text: String) = text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }

    /** Sum over the query's words of their best match among the text's words. */
    private fun matched(query: List<String>, text: List<String>): Double = query.sumOf { q ->
        text.maxOfOrNull { w ->
            when {
                w == q -> 1.0
                q.length >= 3 && (w.startsWith(q) || q == w + "s" || q == w + "es") -> 0.7
                q.length >= 3 && w.contains(q) -> 0.4
                else -> 0.0
            }
        } ?: 0.0
    }

    /** The food's best score for the query, with the text that scored it, or null for no match. */
    private fun match(food: JSONObject, lang: String, query: List<String>, semantic: Boolean): Triple<JSONObject, Double, String>? {
        if (query.isEmpty()) return null
        val names = listOf(name(food, lang), food.getString("name"), displayName(food, lang)).distinct()
        var best = names.map { it to matched(query, words(it)) / maxOf(query.size, words(it).size) }.maxBy { it.second }
        if (semantic) {
            val tags = food.strings("tags").joinToString(" ")
            val tagScore = 0.8 * matched(query, words(tags)) / query.size
            val descriptionScore = 0.5 * matched(query, words(food.optString("ingredientsDescription"))) / query.size
            if (tagScore > best.second) best = tags to tagScore
            if (descriptionScore > best.second) best = food.optString("ingredientsDescription") to descriptionScore
        }
        return if (best.second > 0.0) Triple(food, Math.round(best.second * 1000) / 1000.0, best.first) else null
    }

    /** Tags of the given foods and the recipes they are in, minus the query's own words. */
    private fun relatedTerms(top: List<JSONObject>, query: List<String>): List<String> {
        val ids = top.map { it.getString("id") }.toSet()
        val terms = top.flatMap { it.strings("tags") } +
                recipes.filter { recipe -> recipe.strings("foods").any { it in ids } }.map { it.getString("name") }
        return terms.distinct().filter { it.lowercase() !in query }.take(10)
    }

    fun grams(food: JSONObject, nutrient: String) = food.getJSONObject("nutrients").optDouble(nutrientIds[nutrient] ?: "", 0.0)

    private fun round(value: Double) = Math.round(value * 100) / 100.0

    /** A search result: what JalbevanFoodDataInfo holds, with the preview for the first portion. */
    fun result(food: JSONObject, lang: String, score: Double, scoredName: String): JSONObject {
        val portion = food.getJSONArray("portions").objects().firstOrNull()
        val weight = portion?.let { it.getDouble("quantity") * it.getDouble("grams") } ?: 100.0
        val scale = weight / 100.0
        val preview = JSONObject()
            .put("calories", Math.round(grams(food, "calories") * scale).toInt())
            .put("carbs", round(grams(food, "carbs") * scale))
            .put("protein", round(grams(food, "protein") * scale))
            .put("fat", round(grams(food, "fat") * scale))
            .put("fiber", round(grams(food, "fibers") * scale))
            .put("servingUnit", portion?.getString("unitName") ?: "gram")
            .put("servingQuantity", portion?.getDouble("quantity") ?: 100.0)
            .put("weightUnit", "g")
            .put("weightQuantity", weight)
        return JSONObject()
            .put("refCode", food.getString("refCode"))
            .put("foodName", name(food, lang))
            .put("brandName", food.str("brand") ?: "")
            .put("iconID", food.getString("iconId"))
            .put("score", score)
            .put("scoredName", scoredName)
            .put("labelId", food.getString("id"))
            .put("type", if (food.has("legacyId")) "reference" else "user")
            .put("resultId", "${food.getString("id")}:${food.getString("refCode")}")
            .put("isShortName", scoredName == name(food, lang))
            .put("nutritionPreview", preview)
            .put("tags", JSONArray(food.strings("tags")))
    }

    private fun portions(food: JSONObject) = JSONArray(food.getJSONArray("portions").objects().map { portion ->
        JSONObject().put("unitName", portion.getString("unitName")).put("quantity", portion.getDouble("quantity"))
            .put("weight", JSONObject().put("unit", "g").put("amount", portion.getDouble("grams")))
    })

    /** A NutritionValueResponse: [amount] of the nutrient with data id [id]. */
    fun nutrientValue(id: String, amount: Double): JSONObject =
        JSONObject().put("id", id.toLong()).put("amount", amount).put("nutrient", JSONObject(nutrientInfo.getJSONObject(id).toString()))

    /** The food as one IngredientResponse (also the barcode answer). */
    private fun ingredient(food: JSONObject, lang: String): JSONObject {
        val nutrients = food.getJSONObject("nutrients").let { n ->
            JSONArray(n.keys().asSequence().filter { nutrientInfo.has(it) }.map { id ->
                nutrientValue(id, n.getDouble(id))
            }.toList())
        }
        val identity = JSONObject().put("name", displayName(food, lang)).put("barcode", food.str("barcode"))
            .put("ingredientsDescription", food.str("ingredientsDescription"))
        return JSONObject()
            .put("id", food.getString("id"))
            .put("refCode", food.getString("refCode"))
            .put("name", name(food, lang))
            .put("iconId", food.getString("iconId"))
            .put("licenseCopy", food.str("licenseCopy"))
            .put("nutrients", nutrients)
            .put("amounts", portions(food))
            .put("foodOrigins", food.optJSONArray("origins") ?: JSONArray())
            .put("ingredientIdentity", identity)
            .put("tags", JSONArray(food.strings("tags")))
    }

    /** The food as a FoodSearchHit. */
    private fun hit(food: JSONObject, lang: String): JSONObject = JSONObject()
        .put("internalId", food.getString("id"))
        .put("refCode", food.getString("refCode"))
        .put("internalName", name(food, lang))
        .put("displayName", displayName(food, lang))
        .put("iconId", food.getString("iconId"))
        .put("ingredients", JSONArray().put(ingredient(food, lang)))
        .put("servings", portions(food))

    /** A submitted FoodSearchHit as a food entry of the data file's shape, or null when it has no name or ingredient. */
    private fun fromHit(hit: JSONObject): JSONObject? {
        val name = hit.str("displayName")?.takeIf { it.isNotBlank() } ?: hit.str("internalName")?.takeIf { it.isNotBlank() } ?: return null
        val ingredient = hit.optJSONArray("ingredients")?.optJSONObject(0) ?: return null
        val number = foods.size + 1
        val nutrients = JSONObject()
        ingredient.optJSONArray("nutrients")?.objects()?.forEach { n ->
            val id = n.optString("id").takeIf { nutrientInfo.has(it) } ?: n.optJSONObject("nutrient")?.optString("name")?.let { nutrientIds[it] }
            if (id != null && !n.isNull("amount")) nutrients.put(id, n.getDouble("amount"))
        }
        val portions = (hit.optJSONArray("servings") ?: ingredient.optJSONArray("amounts") ?: JSONArray()).objects().mapNotNull { p ->
            val weight = p.optJSONObject("weight") ?: return@mapNotNull null
            JSONObject().put("unitName", p.getString("unitName")).put("quantity", p.optDouble("quantity", 1.0)).put("grams", weight.getDouble("amount"))
        }
        val identity = ingredient.optJSONObject("ingredientIdentity")
        val iconId = hit.str("iconId")?.takeIf { it.isNotBlank() } ?: "USR%04d".format(number)
        return JSONObject()
            .put("id", "user%04d".format(number))
            .put("refCode", "user-ref-%04d".format(number))
            .put("name", name)
            .put("names", JSONObject())
            .put("brand", JSONObject.NULL)
            .put("barcode", identity?.str("barcode") ?: JSONObject.NULL)
            .put("iconId", iconId)
            .put("colour", foods.find { it.str("iconId") == iconId }?.getString("colour") ?: "#9e9e9e")
            .put("tags", ingredient.optJSONArray("tags") ?: JSONArray())
            .put("mealTimes", JSONArray())
            .put("ingredientsDescription", identity?.str("ingredientsDescription") ?: JSONObject.NULL)
            .put("origins", JSONArray().put(JSONObject().put("id", "user%04d".format(number)).put("source", "user")))
            .put("portions", JSONArray(portions))
            .put("nutrients", nutrients)
    }

    /** Amount per 100 g times the nutrient's score, for every scored nutrient the food has. */
    private fun inflammatory(food: JSONObject, lang: String): JSONArray {
        val amounts = food.getJSONObject("nutrients")
        return JSONArray(amounts.keys().asSequence().mapNotNull { id ->
            val info = nutrientInfo.optJSONObject(id) ?: return@mapNotNull null
            val nutrient = info.getString("name")
            if (!scores.has(nutrient)) return@mapNotNull null
            val amount = amounts.getDouble(id)
            JSONObject().put("foodName", name(food, lang)).put("nutrient", nutrient).put("amount", amount)
                .put("unit", info.getString("unit")).put("inflammatoryEffectScore", round(amount * scores.getDouble(nutrient)))
        }.toList())
    }

    /** The ingredients that carry processing markers, and a rating from 1 (none) to 4 (five or more). */
    private fun upfRating(description: String?): JSONObject {
        if (description == null) {
            return JSONObject().put("rating", JSONObject.NULL).put("highlightedIngredients", JSONArray())
                .put("chainOfThought", "No ingredients description, so no rating.")
        }
        val ingredients = description.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        val highlighted = ingredients.filter { ingredient -> markers.any { ingredient.lowercase().contains(it) } }
        val rating = 1 + minOf(3, (highlighted.size + 1) / 2)
        val thought = "${ingredients.size} ingredients, ${highlighted.size} with processing markers" +
                (if (highlighted.isEmpty()) "" else " (${highlighted.joinToString("; ")})") + ": rating $rating of 4."
        return JSONObject().put("rating", rating).put("highlightedIngredients", JSONArray(highlighted)).put("chainOfThought", thought)
    }

    /** A size × size PNG filled with [rgb]. */
    private fun png(size: Int, rgb: Int): ByteArray {
        val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, size, size, IntArray(size * size) { rgb }, 0, size) }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}

internal fun JSONArray.objects(): List<JSONObject> = List(length()) { getJSONObject(it) }

internal fun JSONObject.strings(key: String): List<String> = optJSONArray(key)?.let { a -> List(a.length()) { a.getString(it) } } ?: emptyList()

internal fun JSONObject.str(key: String): String? = if (isNull(key)) null else getString(key)
