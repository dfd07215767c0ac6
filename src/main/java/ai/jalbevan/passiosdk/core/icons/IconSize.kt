package ai.jalbevan.passiosdk.core.icons

/**
 * An icon's size; sizeName is the part of the icon URL that names it.
 */
enum class IconSize(val sizeName: String) {
    PX90("90"),
}
