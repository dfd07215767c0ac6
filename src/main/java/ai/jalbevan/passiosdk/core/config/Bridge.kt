package ai.jalbevan.passiosdk.core.config

/**
 * The framework an app reaches the SDK through; NONE for a native app.
 */
enum class Bridge {
    NONE,
}
