package ai.jalbevan.passiosdk.core.config

/**
 * JalbevanStatus is the class to manage and check the state of JalbevanSDK.
 */
class JalbevanStatus {
    /**
     * Mode is for checking if jalbevanSDK is ready to be used
     */
    var mode: JalbevanMode = JalbevanMode.NOT_READY
        /**
         * Setters are internal, so only code in this module changes the status; apps can only read
         * it.
         */
        internal set

    /**
     * Starts null and stays null unless module code assigns an error.
     */
    var error: JalbevanSDKError? = null
        internal set

    /**
     * List of missing files.
     */
    var missingFiles: List<String>? = null
        internal set

    /**
     * string message with information.
     */
    var debugMessage: String? = null
        internal set

    /**
     * number of active models.
     */
    var activeModels: Int? = null
        internal set

    /**
     * metadata hash.
     */
    var metadataHash: String? = null
        internal set

    override fun toString(): String {
        return "mode: $mode, missingFiles: $missingFiles, debugMessage: $debugMessage, activeModels: $activeModels, metadataHash: $metadataHash"
    }

    companion object {}
}
