package ai.jalbevan.passiosdk.passiofood

/**
 * The longest side, in pixels, an image is scaled to before it is sent for recognition.
 */
enum class JalbevanImageResolution(val longestSide: Int) {
    RES_512(512),
    RES_1080(1080),
}
