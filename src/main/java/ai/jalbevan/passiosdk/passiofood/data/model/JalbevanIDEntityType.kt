/*
 * Lists the kinds of entity, whose string values begin jalbevanIDs, and turns such a value back
 * into its constant.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

/**
 * The values form jalbevanID prefixes. An ingredient of type item with id "42" becomes "item42".
 */
enum class JalbevanIDEntityType(val value: String) {
    group("group"),
    item("item"),
    recipe("recipe"),
    barcode("barcode"),
    packagedFoodCode("packagedFoodCode"),
    favorite("favorite"),
    nutritionFacts("nutritionFacts");

    companion object {
        /**
         * Only an exact, case-sensitive match of a bare value works, so a full ID such as "item42"
         * throws just as an unknown string does.
         */
        fun fromString(entityTypeString: String): JalbevanIDEntityType {
            return when (entityTypeString) {
                nutritionFacts.value -> nutritionFacts
                recipe.value -> recipe
                item.value -> item
                barcode.value -> barcode
                packagedFoodCode.value -> packagedFoodCode
                group.value -> group
                favorite.value -> favorite
                else -> throw RuntimeException("No known entity type: $entityTypeString")
            }
        }
    }
}
