/*
 * Wraps the backend's JSON answers in read-only classes built over org.json objects. The private
 * helpers at the top turn a number that cannot be read into null and turn arrays into Kotlin
 * lists. Most classes keep the JSONObject and parse each field lazily on first read, then cache
 * it. NutritionValueResponse instead re-reads the JSON on every call, while FoodSearchHit and
 * Origin read everything in their constructors. Nested objects and arrays become the nested
 * response classes, so a FoodSearchHit reaches its ingredients, their nutrients and their
 * portions.
 */
package ai.jalbevan.passiosdk

import org.json.JSONArray
import org.json.JSONObject

/**
 * The backend's JSON answers, read with org.json. JSON keys are the property names; an absent or null key gives null.
 */
private fun JSONObject.str(key: String): String? = if (isNull(key)) null else optString(key)
/**
 * optDouble yields NaN for a value it cannot read as a number, so "amount": "abc" gives null,
 * while the string "2.5" still gives 2.5.
 */
private fun JSONObject.num(key: String): Double? = if (isNull(key)) null else optDouble(key).takeUnless { it.isNaN() }
private fun JSONObject.obj(key: String): JSONObject? = optJSONObject(key)
/**
 * A missing or non-array key gives null and an empty array gives an empty list; the item readers
 * use get calls, which throw JSONException on an element of the wrong type.
 */
private fun <T> JSONObject.list(key: String, item: (JSONArray, Int) -> T): List<T>? =
    optJSONArray(key)?.let { array -> (0 until array.length()).map { item(array, it) } }

class ResponseWeight(json: JSONObject) {
    val unit: Lazy<String?> = lazy { json.str("unit") }
    val amount: Lazy<Double?> = lazy { json.num("amount") }
}

class PortionResponse(json: JSONObject) {
    val unitName: Lazy<String?> = lazy { json.str("unitName") }
    val quantities: Lazy<List<Double>?> = lazy { json.list("quantities") { a, i -> a.getDouble(i) } }
    val quantity: Lazy<Double?> = lazy { json.num("quantity") }
    val weight: Lazy<ResponseWeight?> = lazy { json.obj("weight")?.let { ResponseWeight(it) } }
}

class NutritionValueResponse(private val json: JSONObject) {
    class Nutrient(private val json: JSONObject) {
        fun unit(): String? = json.str("unit")
        fun name(): String? = json.str("name")
    }

    /**
     * isNull is checked first because optLong would report an absent or unreadable id as 0 rather
     * than null.
     */
    fun id(): Long? = if (json.isNull("id")) null else json.optLong("id")
    fun amount(): Double? = json.num("amount")
    fun nutrient(): Nutrient? = json.obj("nutrient")?.let { Nutrient(it) }
}

class IngredientResponse(json: JSONObject) {
    class Origin(json: JSONObject) {
        val id: String = json.optString("id")
        val source: String = json.optString("source")
    }

    class Identity(json: JSONObject) {
        val name: Lazy<String?> = lazy { json.str("name") }
        val barcode: Lazy<String?> = lazy { json.str("barcode") }
        val ingredientsDescription: Lazy<String?> = lazy { json.str("ingredientsDescription") }
    }

    val id: Lazy<String?> = lazy { json.str("id") }
    val refCode: Lazy<String?> = lazy { json.str("refCode") }
    val name: Lazy<String?> = lazy { json.str("name") }
    val iconId: Lazy<String?> = lazy { json.str("iconId") }
    val licenseCopy: Lazy<String?> = lazy { json.str("licenseCopy") }
    val nutrients: Lazy<List<NutritionValueResponse>?> =
        lazy { json.list("nutrients") { a, i -> NutritionValueResponse(a.getJSONObject(i)) } }
    val amounts: Lazy<List<PortionResponse>?> = lazy { json.list("amounts") { a, i -> PortionResponse(a.getJSONObject(i)) } }
    val foodOrigins: Lazy<List<Origin>?> = lazy { json.list("foodOrigins") { a, i -> Origin(a.getJSONObject(i)) } }
    val ingredientIdentity: Lazy<Identity?> = lazy { json.obj("ingredientIdentity")?.let { Identity(it) } }
    val tags: Lazy<List<String>?> = lazy { json.list("tags") { a, i -> a.getString(i) } }
    val concerns: Lazy<List<Int>?> = lazy { json.list("concerns") { a, i -> a.getInt(i) } }
}

class FoodSearchHit(json: JSONObject) {
    val internalId: String = json.optString("internalId")
    val refCode: String? = json.str("refCode")
    val internalName: String = json.optString("internalName")
    val displayName: String = json.optString("displayName")
    val iconId: String = json.optString("iconId")
    /**
     * Missing ingredients become an empty list, whereas missing servings stay null.
     */
    val ingredients: List<IngredientResponse> =
        json.list("ingredients") { a, i -> IngredientResponse(a.getJSONObject(i)) } ?: emptyList()
    val servings: List<PortionResponse>? = json.list("servings") { a, i -> PortionResponse(a.getJSONObject(i)) }
}
