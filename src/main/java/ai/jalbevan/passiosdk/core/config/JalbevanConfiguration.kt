/*
 * Adds switches for model download, internet use, remote-only mode, a bridge, proxy URL and
 * headers, and model names to the base configuration built from context and key.
 */
package ai.jalbevan.passiosdk.core.config

import ai.jalbevan.passiosdk.JalbevanConfigurationBase
import android.content.Context

class JalbevanConfiguration(appContext: Context, key: String) :
    JalbevanConfigurationBase(appContext, key) {
    override fun toString(): String {
        // The autoUpdate label prints sdkDownloadsModels; localFiles and debugMode are inherited
        // from the base class.
        return "localFiles: $localFiles, autoUpdate: $sdkDownloadsModels, debugMode: $debugMode"
    }
    var sdkDownloadsModels = true
    var allowInternetConnection = true
    var remoteOnly = false
    var bridge = Bridge.NONE
    var proxyUrl: String? = null
    var proxyHeaders: Map<String, String>? = null
    var textModel: String? = null
    var imageModel: String? = null
}
