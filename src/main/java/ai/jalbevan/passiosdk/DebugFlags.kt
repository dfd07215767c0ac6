package ai.jalbevan.passiosdk

/**
 * The SDK's log level, set by configure from JalbevanConfiguration.debugMode; 0 logs nothing.
 */
object DebugFlags {
    @Volatile
    var logLevel: Int = 0
}
