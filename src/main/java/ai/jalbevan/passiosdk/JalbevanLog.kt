package ai.jalbevan.passiosdk

import android.util.Log

object JalbevanLog {
    /**
     * Logs message under prefix + tag when the log level allows; an "error" type logs as an error
     * whatever the level. details goes with errors.
     */
    fun log(message: String, type: String, prefix: String, tag: String, details: String) {
        if (type == "error") {
            Log.e(prefix + tag, "$message: $details")
        } else if (DebugFlags.logLevel != 0) {
            Log.i(prefix + tag, message)
        }
    }
}
