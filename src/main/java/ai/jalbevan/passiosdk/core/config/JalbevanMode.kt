/*
 * Setup states: not ready, configuring, downloading models, ready, or failed.
 */
package ai.jalbevan.passiosdk.core.config

enum class JalbevanMode {
    NOT_READY,
    IS_BEING_CONFIGURED,
    IS_DOWNLOADING_MODELS,
    IS_READY_FOR_DETECTION,
    FAILED_TO_CONFIGURE,
}
