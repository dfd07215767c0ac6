/*
 * Builds food metadata (origins, barcode, ingredient text, tags and concern codes) from an
 * IngredientResponse, and can look up the license text of the origin named openfood. fromResponse
 * starts from an all-null instance and fills each field from the response's wrapped values, so any
 * value missing there stays null.
 */
package ai.jalbevan.passiosdk.passiofood.data.model

import ai.jalbevan.passiosdk.IngredientResponse

data class JalbevanFoodMetadata(
    var foodOrigins: List<JalbevanFoodOrigin>? = null,
    var barcode: String? = null,
    var ingredientsDescription: String? = null,
    var tags: List<String>? = null,
    var concerns: List<Int>? = null
) {

    fun openFoodLicense(): String? {
        // Returns the license of the first origin whose source is exactly "openfood", or null when
        // there are no origins or no match.
        return foodOrigins?.find { it.source == "openfood" }?.licenseCopy
    }

    companion object {
        fun fromResponse(result: IngredientResponse?): JalbevanFoodMetadata {
            val metadata = JalbevanFoodMetadata()
            // A null response yields the all-null default rather than failing.
            result ?: return metadata

            metadata.foodOrigins = result.foodOrigins.value?.map {
                JalbevanFoodOrigin(
                    id = it.id,
                    source = it.source,
                    licenseCopy = result.licenseCopy.value
                )
            }

            val ingredientIdentity = result.ingredientIdentity.value
            metadata.barcode = ingredientIdentity?.barcode?.value
            metadata.ingredientsDescription = ingredientIdentity?.ingredientsDescription?.value

            metadata.tags = result.tags.value
            metadata.concerns = result.concerns.value

            return metadata
        }
    }
}
