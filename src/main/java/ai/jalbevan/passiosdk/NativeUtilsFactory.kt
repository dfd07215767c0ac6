package ai.jalbevan.passiosdk

import ai.jalbevan.passiosdk.core.os.NativeUtils

object NativeUtilsFactory {
    /**
     * Loads the SDK's native library, which also holds ImageUtils' conversion, then builds the
     * NativeUtils that NativeUtils.lazyInstance keeps.
     */
    val factory: () -> NativeUtils = {
        System.loadLibrary("jalbevansdk")
        NativeUtils()
    }
}
