package ai.jalbevan.passiosdk

import android.content.Context
import android.net.Uri

/**
 * What every configuration holds: the app's context, the licence key, the model files the app
 * ships (localFiles) and the log level (debugMode, 0 logs nothing).
 */
open class JalbevanConfigurationBase(val appContext: Context, val key: String) {
    var localFiles: List<Uri>? = null
    var debugMode: Int = 0
}
