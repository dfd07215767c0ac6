/*
 * Wraps a native library that supplies the SDK's service URLs, keys and dataset id. init stores a
 * handle returned by native code in nativePtr, and most URL getters pass that handle back along
 * with a dev flag that every getter here sets to false. A shared instance is created lazily
 * through the factory in the companion object, so callers should call init on it before any getter
 * that takes nativePtr.
 */
package ai.jalbevan.passiosdk.core.os

import ai.jalbevan.passiosdk.NativeUtilsFactory
import androidx.annotation.Keep

class NativeUtils {

  @JvmField
  var nativePtr: Long = -1

  /**
   * Calling init again replaces the stored handle with the new one; a null externalURL is passed
   * to native code unchanged.
   */
  fun init(externalURL: String?) {
    nativePtr = nativeInit(externalURL)
  }

  fun getJalbevanKeys(key: String): Array<String> {
    return nativeGetJalbevanKeys(key)
  }

  fun getIconUrl(): String {
    return nativeGetIconUrl()
  }

  fun getKey1(): String {
    return nativeGetKey1()
  }

  fun getKey2(): String {
    return nativeGetKey2()
  }

  /**
   * Like the icon and model getters, this one does not pass nativePtr; it sends only the dev flag.
   */
  fun getLicenseUrl(): String {
    return nativeGetLicenseURL(false)
  }

  fun getLocalDatasetId(): String {
    return nativeGetLocalDatasetId()
  }

  fun getMealPlanUrl(): String {
    return nativeGetMealPlanURL(false, nativePtr)
  }

  fun getMetadataUrl(): String {
    return nativeGetMetadataURL(false, nativePtr)
  }

  fun getModelUrl(): String {
    return nativeGetModelURL()
  }

  fun getNextIngredientPredictionUrl(): String {
    return nativeGetNextIngredientPredictionURL(false, nativePtr)
  }

  fun getRefCodeUrl(): String {
    return nativeGetRefCodeURL(false, nativePtr)
  }

  fun getScanUrl(): String {
    return nativeGetScanURL(false, nativePtr)
  }

  fun getSearchUrl(): String {
    return nativeGetSearchURL(false, nativePtr)
  }

  fun getSuggestionUrl(): String {
    return nativeGetSuggestionURL(false, nativePtr)
  }

  /**
   * getTokenURL and getTokenUrl differ only in letter case and call two different native
   * functions.
   */
  fun getTokenURL(): String {
    return nativeGetTokenURL(false, nativePtr)
  }

  fun getTokenUrl(): String {
    return nativeGetTokenUrl(false, nativePtr)
  }

  fun getUPCUrl(): String {
    return nativeGetUPCUrl(false, nativePtr)
  }

  fun getUsageUrl(): String {
    return nativeGetUsageURL(false, nativePtr)
  }

  fun getAdvisorBaseUrl(): String {
    return nativeGetAdvisorBaseUrl(false, nativePtr)
  }

  fun getAdvisorToolsUrl(): String {
    return nativeGetAdvisorToolsUrl(false, nativePtr)
  }

  companion object {
    /**
     * lazy with only an initializer uses the synchronized mode, so the factory runs once, on first
     * access, even when several threads reach it together.
     */
    @JvmField
    val lazyInstance = lazy(NativeUtilsFactory.factory)
  }

  @Keep
  private external fun nativeInit(externalURL: String?): Long

  @Keep
  private external fun nativeGetJalbevanKeys(key: String): Array<String>

  @Keep
  private external fun nativeGetLocalDatasetId(): String

  @Keep
  private external fun nativeGetIconUrl(): String

  @Keep
  private external fun nativeGetModelURL(): String

  @Keep
  private external fun nativeGetSearchURL(dev: Boolean, nativePtr: Long): String

  @Keep
  private external fun nativeGetSuggestionURL(dev: Boolean, nativePtr: Long): String

  @Keep
  private external fun nativeGetMetadataURL(dev: Boolean, nativePtr: Long): String

  @Keep
  private external fun nativeGetNextIngredientPredictionURL(dev: Boolean, nativePtr: Long): String

  @Keep
  private external fun nativeGetScanURL(dev: Boolean, nativePtr: Long): String

  @Keep
  private external fun nativeGetUPCUrl(dev: Boolean, nativePtr: Long): String

  @Keep
  private external fun nativeGetRefCodeURL(dev: Boolean, nativePtr: Long): String

  @Keep
  private external fun nativeGetTokenURL(dev: Boolean, nativePtr: Long): String

  @Keep
  private external fun nativeGetTokenUrl(dev: Boolean, nativePtr: Long): String

  @Keep
  private external fun nativeGetLicenseURL(dev: Boolean): String

  @Keep
  private external fun nativeGetMealPlanURL(dev: Boolean, nativePtr: Long): String

  @Keep
  private external fun nativeGetUsageURL(dev: Boolean, nativePtr: Long): String

  @Keep
  private external fun nativeGetKey1(): String

  @Keep
  private external fun nativeGetKey2(): String

  @Keep
  private external fun nativeGetAdvisorBaseUrl(dev: Boolean, nativePtr: Long): String

  @Keep
  private external fun nativeGetAdvisorToolsUrl(dev: Boolean, nativePtr: Long): String
}
