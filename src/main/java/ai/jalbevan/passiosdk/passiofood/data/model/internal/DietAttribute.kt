/*
 * Describes one diet attribute by ID, name, description and default column, with one shared
 * unrestricted instance.
 */
package ai.jalbevan.passiosdk.passiofood.data.model.internal

data class DietAttribute(
    val attributeID: String,
    val name: String,
    val description: String,
    val defaultColumn: String
) {
    companion object {
        /**
         * Data-class equality compares all four fields, so a copy with the same values equals this
         * constant.
         */
        val UNRESTRICTED_DIET: DietAttribute = DietAttribute(
            "GENERAL",
            "none",
            "no preference",
            "default_alternative"
        )
    }
}
