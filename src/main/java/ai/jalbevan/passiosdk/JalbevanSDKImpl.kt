/*
 * Implements the SDK's public interfaces in one object. configure first sends the licence key in a
 * POST. completeConfiguration then reads the model metadata and either marks the SDK ready or
 * queues the missing model files with JalbevanDownloadService; download results come back through
 * onModelFileDownloaded and onModelDownloadError. Each request here goes through the blocking
 * httpCall, runs on a two-thread executor, and posts its result back to the main thread through
 * mainHandler. fetch and remoteCall wrap that path for the food-data and advisor endpoints, and
 * both make no request unless jalbevanStatus.mode is IS_READY_FOR_DETECTION. The one shared
 * jalbevanStatus object is changed in place and reported through updateStatus, and camera calls go
 * to a JalbevanCameraXProxy that reports frame sizes back here.
 */
package ai.jalbevan.passiosdk

import ai.jalbevan.passiosdk.core.camera.JalbevanCameraConfigurator
import ai.jalbevan.passiosdk.core.camera.JalbevanCameraData
import ai.jalbevan.passiosdk.core.camera.JalbevanCameraProxy
import ai.jalbevan.passiosdk.core.camera.JalbevanCameraViewProvider
import ai.jalbevan.passiosdk.core.camera.JalbevanCameraXProxy
import ai.jalbevan.passiosdk.core.config.JalbevanConfiguration
import ai.jalbevan.passiosdk.core.config.JalbevanMode
import ai.jalbevan.passiosdk.core.config.JalbevanSDKError
import ai.jalbevan.passiosdk.core.config.JalbevanStatus
import ai.jalbevan.passiosdk.core.download.JalbevanDownloadService
import ai.jalbevan.passiosdk.core.icons.IconSize
import ai.jalbevan.passiosdk.core.os.NativeUtils
import ai.jalbevan.passiosdk.core.utils.ImageUtils
import ai.jalbevan.passiosdk.passiofood.FoodDetectionConfiguration
import ai.jalbevan.passiosdk.passiofood.FoodRecognitionListener
import ai.jalbevan.passiosdk.passiofood.InflammatoryEffectData
import ai.jalbevan.passiosdk.passiofood.JalbevanAccountListener
import ai.jalbevan.passiosdk.passiofood.JalbevanFoodDataInfo
import ai.jalbevan.passiosdk.passiofood.JalbevanImageResolution
import ai.jalbevan.passiosdk.passiofood.JalbevanMealTime
import ai.jalbevan.passiosdk.passiofood.JalbevanSDK
import ai.jalbevan.passiosdk.passiofood.JalbevanSearchNutritionPreview
import ai.jalbevan.passiosdk.passiofood.JalbevanStatusListener
import ai.jalbevan.passiosdk.passiofood.NutritionAdvisor
import ai.jalbevan.passiosdk.passiofood.NutritionFactsRecognitionListener
import ai.jalbevan.passiosdk.passiofood.data.model.IconDefaults
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanAdvisorFoodInfo
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanAdvisorResponse
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanFoodItem
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanFoodResultType
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanIDEntityType
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanMealPlan
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanMealPlanItem
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanResult
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanSpeechRecognitionModel
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanTokenBudget
import ai.jalbevan.passiosdk.passiofood.data.model.JalbevanUPFRating
import ai.jalbevan.passiosdk.passiofood.data.model.toLogAction
import ai.jalbevan.passiosdk.passiofood.data.model.toMealTime

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.camera.core.ImageProxy
import androidx.core.app.JobIntentService
import org.json.JSONArray
import org.json.JSONObject

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The SDK behind JalbevanSDK.instance and NutritionAdvisor.getInstance().
 */
internal class JalbevanSDKImpl : JalbevanSDK, NutritionAdvisor, JalbevanCameraProxy.JalbevanCameraListener {

    /**
     * Set by configure to the application context. fail reads it for error texts, and modelFolder
     * dereferences it with !!, so modelFolder needs configure to have run first.
     */
    private var appContext: Context? = null
    /**
     * httpCall reads this on worker threads and answers NO_RESPONSE while it is null, so no
     * request leaves before configure has stored a configuration.
     */
    internal var configuration: JalbevanConfiguration? = null
    private var statusListener: JalbevanStatusListener? = null
    private var accountListener: JalbevanAccountListener? = null
    /**
     * Delegates to NativeUtils.lazyInstance, so the instance is created on first use; every
     * endpoint URL below comes from it after configure has called init.
     */
    private val nativeUtils: NativeUtils by NativeUtils.lazyInstance
    /**
     * Two worker threads, so requests started close together can run in parallel and finish in any
     * order. The licence and metadata requests of configure still run one after the other, because
     * the second is started from the first one's main-thread post.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(2)
    /**
     * Every result is posted through this handler, so listeners and callbacks run on the main
     * thread, and status changes after a request happen there too.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Sent as Accept-Language on every request; only updateLanguage changes it.
     */
    internal var languageCode = "en"

    /**
     * The same instance lives for the whole SDK and is passed to every listener call, so a
     * listener that keeps it sees later changes to its fields.
     */
    override val jalbevanStatus = JalbevanStatus()

    /**
     * The readiness gate that requireReady, fetch, remoteCall and fetchIconFor check before they
     * make any request.
     */
    override val isSDKReady: Boolean
        get() = jalbevanStatus.mode == JalbevanMode.IS_READY_FOR_DETECTION

    override fun setJalbevanStatusListener(statusListener: JalbevanStatusListener?) {
        this.statusListener = statusListener
    }

    /**
     * The listener receives the token budget that remoteCall reads after metered calls.
     */
    override fun setAccountListener(listener: JalbevanAccountListener?) {
        accountListener = listener
    }

    // ---------------- configure and the licence ----------------

    override fun configure(jalbevanConfiguration: JalbevanConfiguration, onComplete: (JalbevanStatus) -> Unit) {
        // Stored first, because httpCall on the executor thread reads the proxy headers and
        // allowInternetConnection from it.
        configuration = jalbevanConfiguration
        appContext = jalbevanConfiguration.appContext.applicationContext
        // The level is global, so it applies to every JalbevanLog call from now on, including
        // those of other SDK classes.
        DebugFlags.logLevel = jalbevanConfiguration.debugMode
        // The URL getters used below, such as getLicenseUrl, are read only after this call has
        // been given the proxy URL.
        nativeUtils.init(jalbevanConfiguration.proxyUrl)
        // Resets the shared status, so a repeated configure starts from IS_BEING_CONFIGURED
        // without the previous error or message.
        jalbevanStatus.mode = JalbevanMode.IS_BEING_CONFIGURED
        jalbevanStatus.error = null
        jalbevanStatus.debugMessage = null
        // A blank key fails without any request. For example, a key of "  " yields KEY_NOT_VALID,
        // and onComplete runs on the calling thread before configure returns.
        if (jalbevanConfiguration.key.isBlank()) {
            fail(JalbevanSDKError.KEY_NOT_VALID, onComplete)
            return
        }
        executor.execute {
            // The key goes as a plain-text POST body; only the status code of the answer is used,
            // and its body is ignored.
            val (code, _) = httpCall(nativeUtils.getLicenseUrl(), "POST", jalbevanConfiguration.key.toByteArray(), "text/plain")
            // Posted so that the status changes and both callbacks happen on the main thread.
            mainHandler.post {
                // A 200 goes on to the metadata step. NO_RESPONSE (no connection, an IOException,
                // internet not allowed or an empty URL) means NETWORK_ERROR. Any other code, such
                // as 201 or 401, counts as an invalid key.
                when (code) {
                    HttpURLConnection.HTTP_OK -> completeConfiguration(onComplete)
                    NO_RESPONSE -> fail(JalbevanSDKError.NETWORK_ERROR, onComplete)
                    else -> fail(JalbevanSDKError.KEY_NOT_VALID, onComplete)
                }
            }
        }
    }

    /**
     * Sets FAILED_TO_CONFIGURE with the error and its string-resource text, which stays null while
     * appContext is unset. The download path uses it too, after configuration has ended.
     */
    private fun fail(error: JalbevanSDKError, onComplete: (JalbevanStatus) -> Unit) {
        jalbevanStatus.mode = JalbevanMode.FAILED_TO_CONFIGURE
        jalbevanStatus.error = error
        jalbevanStatus.debugMessage = appContext?.getString(error.errorRes)
        // Logged as a "message", so it shows only when the log level is not 0.
        JalbevanLog.log("Configuration failed: ${jalbevanStatus.debugMessage}", "message", "PAS-", "JalbevanSDKImpl", error.name)
        updateStatus(onComplete)
    }

    /**
     * The status listener hears first, then the one-off callback, and both get the same status
     * object. The download events pass no callback.
     */
    private fun updateStatus(onComplete: ((JalbevanStatus) -> Unit)? = null) {
        statusListener?.onJalbevanStatusChanged(jalbevanStatus)
        onComplete?.invoke(jalbevanStatus)
    }

    /**
     * Model files live in the app's private files directory, under one folder whose name matches
     * the downloaded file names.
     */
    internal fun modelFolder(): File = File(appContext!!.filesDir, "jalbevan_models")

    /**
     * What follows an accepted licence: the models are listed, compared with the files the app
     * ships and those already downloaded, and fetched or reported when missing.
     */
    internal fun completeConfiguration(onComplete: (JalbevanStatus) -> Unit) {
        // configure stores the configuration before it schedules this, so the !! holds on that
        // path.
        val config = configuration!!
        // In remote-only mode the metadata and model files are skipped: the SDK is ready at once
        // with 0 active models and no hash.
        if (config.remoteOnly) {
            ready(0, null, onComplete)
            return
        }
        executor.execute {
            // A blocking GET on a worker thread; only a 200 with a JSON object body counts as
            // metadata.
            val (code, body) = httpCall(nativeUtils.getMetadataUrl())
            mainHandler.post {
                // body!! sits inside runCatching, so a 200 without a body, like one with malformed
                // JSON, yields null rather than a crash.
                val metadata = if (code == HttpURLConnection.HTTP_OK) runCatching { JSONObject(String(body!!)) }.getOrNull() else null
                if (metadata == null) {
                    // NO_RESPONSE means NETWORK_ERROR; anything else, such as a 500 or a 200 with
                    // unreadable JSON, means METADATA_ERROR.
                    fail(if (code == NO_RESPONSE) JalbevanSDKError.NETWORK_ERROR else JalbevanSDKError.METADATA_ERROR, onComplete)
                    return@post
                }
                // The metadata must carry a "models" array of file names and a "hash" string.
                val models = strings(metadata.getJSONArray("models"))
                val hash = metadata.getString("hash")
                // Files count as present by file name alone: the last path segment of each shipped
                // Uri plus the entries already in the model folder. For example, a shipped
                // .../a.bin and a downloaded a.bin both count as "a.bin". list() gives null when
                // the folder does not exist yet, which is taken as empty.
                val present = (config.localFiles.orEmpty().mapNotNull { it.lastPathSegment } +
                        (modelFolder().list()?.toList() ?: emptyList())).toSet()
                // Keeps the metadata's order of the models still to fetch.
                val missing = models.filter { it !in present }
                when {
                    // The active count is every listed model, not just the ones found here; for
                    // example 5 models all present gives activeModels 5.
                    missing.isEmpty() -> ready(models.size, hash, onComplete)
                    // When the SDK is allowed to download, configure's callback gets
                    // IS_DOWNLOADING_MODELS with the missing list. Readiness arrives later, and
                    // only through the status listener.
                    config.sdkDownloadsModels -> {
                        jalbevanStatus.mode = JalbevanMode.IS_DOWNLOADING_MODELS
                        jalbevanStatus.missingFiles = missing
                        // Remembered so that onModelFileDownloaded can call ready with the same
                        // count and hash once the last file has arrived.
                        pendingModels = models.size to hash
                        // Created before the work is queued, so the downloads have a folder to
                        // write into.
                        modelFolder().mkdirs()
                        JobIntentService.enqueueWork(appContext!!, JalbevanDownloadService::class.java, DOWNLOAD_JOB_ID, downloadIntent(missing))
                        updateStatus(onComplete)
                    }
                    else -> {
                        // The missing names stay on the failed status, so the app can tell which
                        // files to ship or allow to be downloaded.
                        jalbevanStatus.missingFiles = missing
                        fail(JalbevanSDKError.NO_MODELS_FILES_FOUND, onComplete)
                    }
                }
            }
        }
    }

    /**
     * Set only when a download is queued; while it is null, a finished download does not switch
     * the status to ready.
     */
    private var pendingModels: Pair<Int, String>? = null

    /** The work JalbevanDownloadService is given: the model files to fetch and where. */
    internal fun downloadIntent(missing: List<String>): Intent = Intent()
        .putExtra("baseUrl", nativeUtils.getModelUrl())
        .putExtra("downloadFolder", modelFolder().absolutePath)
        .putStringArrayListExtra("missingFiles", ArrayList(missing))

    /**
     * Clears the missing list and records the model count and metadata hash before it reports the
     * status.
     */
    private fun ready(activeModels: Int, hash: String?, onComplete: ((JalbevanStatus) -> Unit)?) {
        jalbevanStatus.mode = JalbevanMode.IS_READY_FOR_DETECTION
        jalbevanStatus.missingFiles = null
        jalbevanStatus.activeModels = activeModels
        jalbevanStatus.metadataHash = hash
        updateStatus(onComplete)
    }

    /** Called by DownloadCallback for each model file on disk. */
    internal fun onModelFileDownloaded(file: File, filesLeft: Int, all: List<File>) = mainHandler.post {
        // filesLeft is counted by DownloadCallback from the files of the missing list still absent
        // from disk. For example, with 3 missing files the first finished download reports 2.
        statusListener?.onCompletedDownloadingFile(Uri.fromFile(file), filesLeft)
        if (filesLeft == 0) {
            statusListener?.onCompletedDownloadingAllFiles(all.map { Uri.fromFile(it) })
            // The callback is null here because configure's onComplete was already called with
            // IS_DOWNLOADING_MODELS.
            pendingModels?.let { ready(it.first, it.second, null) }
        }
    }

    /** Called by DownloadCallback when a model file can't be fetched. */
    internal fun onModelDownloadError(message: String) = mainHandler.post {
        // The listener first gets the download message; then the status fails with
        // MODELS_DOWNLOAD_FAILED. The empty callback is there because configure's own callback has
        // already been used.
        statusListener?.onDownloadError(message)
        fail(JalbevanSDKError.MODELS_DOWNLOAD_FAILED) {}
    }

    /**
     * ExecutorService.shutdown lets tasks already queued finish and accepts no new ones; the
     * executor is a val and is not created again here.
     */
    override fun shutDownJalbevanSDK() {
        cameraProxy.stopCamera()
        executor.shutdown()
        jalbevanStatus.mode = JalbevanMode.NOT_READY
        super.shutDownJalbevanSDK()
    }

    // ---------------- requests ----------------

    /**
     * One blocking request with the configuration's proxy headers and the language. Gives the HTTP
     * code and body, or NO_RESPONSE when no request could be made or answered.
     */
    internal fun httpCall(
        url: String,
        method: String = "GET",
        body: ByteArray? = null,
        contentType: String = "application/json"
    ): Pair<Int, ByteArray?> {
        // Before configure there is no configuration, so nothing is sent.
        val config = configuration ?: return NO_RESPONSE to null
        // When internet use is turned off or the URL is empty, the result is NO_RESPONSE, which
        // callers treat as a network failure.
        if (!config.allowInternetConnection || url.isEmpty()) return NO_RESPONSE to null
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = method
            // Connect after at most 10 s and read after at most 30 s; a timeout throws a
            // SocketTimeoutException, an IOException, so it ends as NO_RESPONSE.
            connection.connectTimeout = 10_000
            connection.readTimeout = 30_000
            connection.setRequestProperty("Accept-Language", languageCode)
            // Set after Accept-Language, and setRequestProperty replaces a header of the same
            // name, so a proxy header named Accept-Language overrides the SDK's language.
            config.proxyHeaders?.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            // The Content-Type is sent only with a body; a GET without a body has none.
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", contentType)
                connection.outputStream.use { it.write(body) }
            }
            // This blocks until the server answers, which is why every caller runs this on the
            // executor.
            val code = connection.responseCode
            // Codes below 400 read the normal stream, others the error stream, which can be null.
            // For example, a 404 without a body gives 404 to null.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            code to stream?.use { it.readBytes() }
        } catch (e: IOException) {
            Log.e("PAS-JalbevanSDKImpl", "Request to $url failed: ${e.message}")
            NO_RESPONSE to null
        }
    }

    /**
     * Runs httpCall on the SDK's thread and hands a 2xx answer's JSON text, or null, to onResult on
     * the main thread.
     */
    internal fun request(
        url: String,
        method: String = "GET",
        body: ByteArray? = null,
        contentType: String = "application/json",
        onResult: (String?) -> Unit
    ) {
        // Runs on a worker thread, because httpCall blocks.
        executor.execute {
            val (code, answer) = httpCall(url, method, body, contentType)
            // Only a 2xx answer with a body gives text; a 3xx, 4xx, 5xx or NO_RESPONSE gives null.
            val text = if (code in 200..299) answer?.let { String(it) } else null
            mainHandler.post { onResult(text) }
        }
    }

    /**
     * Throws on the calling thread before any work is queued. The exception is checked in Java,
     * but Kotlin callers are not made to catch it.
     */
    @Throws(IllegalAccessException::class)
    private fun requireReady() {
        if (!isSDKReady) throw IllegalAccessException("JalbevanSDK is not ready: ${jalbevanStatus.mode}")
    }

    // ---------------- remote food calls (search, food items, icons, ...) ----------------

    private val iconCache = ConcurrentHashMap<String, Bitmap>()

    /**
     * Requests url when the SDK is ready and hands the parsed answer, or null when it isn't ready,
     * the request fails or the answer can't be parsed, to onResult on the main thread.
     */
    private fun <T> fetch(url: String, method: String = "GET", body: String? = null, parse: (String) -> T, onResult: (T?) -> Unit) {
        // When the SDK is not ready, onResult(null) is still posted, so the callback stays
        // asynchronous, as on the request path.
        if (!isSDKReady) {
            JalbevanLog.log("Request not made", "error", "PAS-", "JalbevanSDKImpl", "SDK not ready: $url")
            mainHandler.post { onResult(null) }
            return
        }
        // Kotlin's toByteArray encodes as UTF-8.
        request(url, method, body?.toByteArray()) { text ->
            val value = text?.let { runCatching { parse(it) }.getOrNull() }
            // Null stands for a failed request, a non-2xx code and a parse that threw; runCatching
            // swallows the parse exception, and only the URL is logged.
            if (value == null) JalbevanLog.log("Request failed", "error", "PAS-", "JalbevanSDKImpl", url)
            // This already runs on the main thread, because request posts its result there.
            onResult(value)
        }
    }

    /**
     * A missing or null array gives an empty list, not null.
     */
    private fun strings(array: JSONArray?): List<String> = array?.let { a -> List(a.length()) { a.getString(it) } } ?: emptyList()

    /**
     * getJSONObject throws when an element is not an object; inside a parse lambda, that makes the
     * whole answer unreadable.
     */
    private fun objects(array: JSONArray): List<JSONObject> = List(array.length()) { array.getJSONObject(it) }

    /**
     * refCode, foodName and nutritionPreview are required, and getString or getJSONObject throws
     * without them. The other fields default: optString to "", optInt and optDouble to 0. tags
     * stays null when absent.
     */
    private fun dataInfo(json: JSONObject): JalbevanFoodDataInfo {
        val preview = json.getJSONObject("nutritionPreview")
        return JalbevanFoodDataInfo(
            refCode = json.getString("refCode"),
            foodName = json.getString("foodName"),
            brandName = json.optString("brandName"),
            iconID = json.optString("iconID"),
            score = json.optDouble("score", 0.0),
            scoredName = json.optString("scoredName"),
            labelId = json.optString("labelId"),
            type = json.optString("type"),
            resultId = json.optString("resultId"),
            isShortName = json.optBoolean("isShortName"),
            nutritionPreview = JalbevanSearchNutritionPreview(
                preview.optInt("calories"), preview.optDouble("carbs", 0.0), preview.optDouble("protein", 0.0),
                preview.optDouble("fat", 0.0), preview.optDouble("fiber", 0.0), preview.optString("servingUnit"),
                preview.optDouble("servingQuantity", 0.0), preview.optString("weightUnit"), preview.optDouble("weightQuantity", 0.0)
            ),
            tags = json.optJSONArray("tags")?.let { strings(it) }
        )
    }

    /**
     * One malformed element throws out of map, so the whole list is lost and callers receive an
     * empty list.
     */
    private fun dataInfos(array: JSONArray): List<JalbevanFoodDataInfo> = objects(array).map(::dataInfo)

    /**
     * JSONObject(text) throws on text that is not a JSON object, and fetch turns that into null.
     */
    private fun foodItem(text: String, useShortName: Boolean) = JalbevanFoodItem.fromSearchResponse(FoodSearchHit(JSONObject(text)), useShortName)

    /**
     * requireReady throws before any request. Uri.encode escapes the refCode, so a "/" inside it
     * becomes %2F and stays one path segment.
     */
    override fun fetchInflammatoryEffectData(refCode: String, onResult: (List<InflammatoryEffectData>) -> Unit) {
        requireReady()
        fetch("${nativeUtils.getRefCodeUrl()}/inflammatory/${Uri.encode(refCode)}", parse = { text ->
            objects(JSONArray(text)).map {
                // Each entry needs all five fields, or the whole answer is dropped and the
                // callback gets an empty list.
                InflammatoryEffectData(it.getString("foodName"), it.getString("nutrient"), it.getDouble("amount"), it.getString("unit"), it.getDouble("inflammatoryEffectScore"))
            }
        }) { onResult(it ?: emptyList()) }
    }

    override fun fetchTagsFor(refCode: String, onTagsFetched: (List<String>) -> Unit) {
        requireReady()
        // A failed request gives an empty list, which the caller cannot tell apart from a food
        // with no tags.
        fetch("${nativeUtils.getRefCodeUrl()}/tags/${Uri.encode(refCode)}", parse = { strings(JSONArray(it)) }) { onTagsFetched(it ?: emptyList()) }
    }

    /**
     * Throws nothing when the SDK is not ready: the request is skipped and the callback still gets
     * a placeholder, on the main thread.
     */
    override fun fetchIconFor(context: Context, jalbevanID: String, iconSize: IconSize, callback: (Drawable) -> Unit) {
        val url = iconURLFor(jalbevanID, iconSize)
        executor.execute {
            val (code, bytes) = if (isSDKReady) httpCall(url) else NO_RESPONSE to null
            // decodeByteArray returns null for bytes that are not an image, which also leads to
            // the placeholder.
            val bitmap = if (code == HttpURLConnection.HTTP_OK && bytes != null) BitmapFactory.decodeByteArray(bytes, 0, bytes.size) else null
            // Only decoded icons are cached, keyed by the full URL including the size, so
            // lookupIconsFor finds them only for the same ID and size.
            if (bitmap != null) iconCache[url] = bitmap
            else JalbevanLog.log("No icon, placeholder used", "error", "PAS-", "JalbevanSDKImpl", url)
            // The placeholder is always the one for JalbevanIDEntityType.item.
            mainHandler.post { callback(bitmap?.let { BitmapDrawable(context.resources, it) } ?: placeholder(context, JalbevanIDEntityType.item)) }
        }
    }

    /**
     * Opens the app asset named by IconDefaults plus ".png"; AssetManager.open throws IOException
     * when that asset does not exist.
     */
    private fun placeholder(context: Context, type: JalbevanIDEntityType): Drawable =
        context.assets.open("${IconDefaults.entityTypeToIcon(type).iconName}.png").use { BitmapDrawable(context.resources, BitmapFactory.decodeStream(it)) }

    /**
     * Synchronous and offline. The first drawable is always the type's placeholder, and the second
     * is the cached icon when one was fetched, or the placeholder too. Each call builds new
     * drawables.
     */
    override fun lookupIconsFor(context: Context, jalbevanID: String, iconSize: IconSize, type: JalbevanIDEntityType): Pair<Drawable, Drawable> {
        val cached = iconCache[iconURLFor(jalbevanID, iconSize)]?.let { BitmapDrawable(context.resources, it) }
        return placeholder(context, type) to (cached ?: placeholder(context, type))
    }

    /**
     * No separator is added, so the ID follows the icon URL directly, then "_", the size name and
     * ".png".
     */
    override fun iconURLFor(jalbevanID: String, size: IconSize): String = "${nativeUtils.getIconUrl()}${jalbevanID}_${size.sizeName}.png"

    override fun fetchSuggestions(mealTime: JalbevanMealTime, callback: (List<JalbevanFoodDataInfo>) -> Unit) {
        // Lower-cases the enum name with Locale.ROOT, so the path does not depend on the device
        // locale, as it would with the Turkish dotless i.
        fetch("${nativeUtils.getSuggestionUrl()}/${mealTime.name.lowercase(Locale.ROOT)}", parse = { dataInfos(JSONArray(it)) }) { callback(it ?: emptyList()) }
    }

    override fun predictNextIngredients(currentIngredients: List<String>, callback: (List<JalbevanFoodDataInfo>) -> Unit) {
        requireReady()
        // The ingredients go as a JSON array of names in the POST body, e.g. ["egg","flour"].
        fetch(nativeUtils.getNextIngredientPredictionUrl(), "POST", JSONArray(currentIngredients).toString(), { dataInfos(JSONArray(it)) }) { callback(it ?: emptyList()) }
    }

    private fun search(url: String, term: String, callback: (List<JalbevanFoodDataInfo>, List<String>) -> Unit) {
        // Uri.encode puts the term in the query, so "apple pie" becomes apple%20pie. The answer
        // needs "results"; "meta" is optional. On failure both lists are empty.
        fetch("$url?term=${Uri.encode(term)}", parse = { text ->
            JSONObject(text).let { dataInfos(it.getJSONArray("results")) to strings(it.optJSONArray("meta")) }
        }) { callback(it?.first ?: emptyList(), it?.second ?: emptyList()) }
    }

    override fun searchForFood(term: String, callback: (suggestions: List<JalbevanFoodDataInfo>, meta: List<String>) -> Unit) {
        requireReady()
        search(nativeUtils.getSearchUrl(), term, callback)
    }

    override fun searchForFoodSemantic(term: String, callback: (suggestions: List<JalbevanFoodDataInfo>, meta: List<String>) -> Unit) {
        requireReady()
        // Semantic search uses the same base URL with /semantic appended.
        search("${nativeUtils.getSearchUrl()}/semantic", term, callback)
    }

    override fun fetchMealPlans(callback: (List<JalbevanMealPlan>) -> Unit) {
        fetch(nativeUtils.getMealPlanUrl(), parse = { text ->
            objects(JSONArray(text)).map {
                // Every plan needs all five fields, including the three integer targets.
                JalbevanMealPlan(it.getString("mealPlanTitle"), it.getString("mealPlanLabel"), it.getInt("carbTarget"), it.getInt("proteinTarget"), it.getInt("fatTarget"))
            }
        }) { callback(it ?: emptyList()) }
    }

    override fun fetchMealPlanForDay(mealPlanLabel: String, day: Int, callback: (List<JalbevanMealPlanItem>) -> Unit) {
        // The day goes as a query parameter and the label as an escaped path segment.
        fetch("${nativeUtils.getMealPlanUrl()}/${Uri.encode(mealPlanLabel)}?day=$day", parse = { text ->
            objects(JSONArray(text)).mapNotNull {
                // An entry whose mealTime matches no JalbevanMealTime name, compared ignoring
                // case, is dropped on its own, while the rest of the day is kept.
                val mealTime = JalbevanMealTime.entries.find { time -> time.name.equals(it.getString("mealTime"), true) } ?: return@mapNotNull null
                JalbevanMealPlanItem(it.getInt("dayNumber"), it.getString("dayTitle"), mealTime, dataInfo(it.getJSONObject("meal")))
            }
        }) { callback(it ?: emptyList()) }
    }

    override fun fetchFoodItemForDataInfo(dataInfo: JalbevanFoodDataInfo, servingQuantity: Double?, servingUnit: String?, callback: (JalbevanFoodItem) -> Unit) {
        requireReady()
        // On failure the callback is not called at all, because it?.let skips null.
        fetch("${nativeUtils.getRefCodeUrl()}/${Uri.encode(dataInfo.refCode)}", parse = { text ->
            foodItem(text, dataInfo.isShortName).also { item ->
                if (servingQuantity != null || servingUnit != null)
                    // Applied only when at least one is given; the other is taken from the item's
                    // current selection. For example, quantity 2.0 with a null unit keeps the
                    // selected unit at quantity 2.
                    item.setQuantityAndUnit(servingQuantity ?: item.amount.selectedQuantity, servingUnit ?: item.amount.selectedUnit)
            }
        }) { it?.let(callback) }
    }

    override fun fetchFoodItemLegacy(jalbevanID: String, callback: (JalbevanFoodItem) -> Unit) {
        requireReady()
        fetch("${nativeUtils.getRefCodeUrl()}/legacy/${Uri.encode(jalbevanID)}", parse = { foodItem(it, false) }) { it?.let(callback) }
    }

    /**
     * There is no requireReady here; fetch's own check applies, and a failure does not call
     * onResult.
     */
    override fun fetchFoodItemForProductCode(productCode: String, onResult: (JalbevanFoodItem) -> Unit) {
        fetch("${nativeUtils.getUPCUrl()}/${Uri.encode(productCode)}", parse = { JalbevanFoodItem.fromUPCResponse(IngredientResponse(JSONObject(it))) }) { it?.let(onResult) }
    }

    override fun fetchFoodItemForRefCode(refCode: String, callback: (JalbevanFoodItem) -> Unit) {
        requireReady()
        fetch("${nativeUtils.getRefCodeUrl()}/${Uri.encode(refCode)}", parse = { foodItem(it, false) }) { it?.let(callback) }
    }

    override fun fetchFoodItemForJalbevanID(jalbevanID: String, onResult: (JalbevanFoodItem) -> Unit) {
        requireReady()
        fetch("${nativeUtils.getRefCodeUrl()}/id/${Uri.encode(jalbevanID)}", parse = { foodItem(it, false) }) { it?.let(onResult) }
    }

    override fun reportFoodItem(refCode: String, productCode: String, notes: List<String>?, callback: (success: JalbevanResult<Boolean>) -> Unit) {
        requireReady()
        // Rejected only when both are blank; the error is posted, so the callback is still
        // asynchronous. A single blank one is sent as "".
        if (refCode.isBlank() && productCode.isBlank()) {
            mainHandler.post { callback(JalbevanResult.Error("A report needs a refCode or a productCode")) }
            return
        }
        // Null notes are sent as an empty array.
        val body = JSONObject().put("refCode", refCode).put("productCode", productCode).put("notes", JSONArray(notes ?: emptyList<String>()))
        // parse ignores the answer, so any 2xx answer with a body counts as reported.
        fetch("${nativeUtils.getRefCodeUrl()}/report", "POST", body.toString(), parse = { true }) {
            callback(if (it == true) JalbevanResult.Success(true) else JalbevanResult.Error("The food item could not be reported"))
        }
    }

    /** The ingredients' descriptions joined, or null when none has one. */
    private fun ingredientsDescription(item: JalbevanFoodItem): String? =
        item.ingredients.mapNotNull { it.metadata.ingredientsDescription }.joinToString(", ").ifEmpty { null }

    /** The item as a FoodSearchHit of one ingredient: the whole item's nutrients per 100 g, its servings, tags and description. */
    private fun submission(item: JalbevanFoodItem): JSONObject {
        val reference = item.nutrientsReference()
        val nutrients = JSONArray()
        // Null values are skipped, so absent nutrients are left out rather than sent as null. Each
        // entry has the form {"amount":v,"nutrient":{"name":n,"unit":u}}.
        fun add(name: String, value: Double?, unit: String) { if (value != null) nutrients.put(JSONObject().put("amount", value).put("nutrient", JSONObject().put("name", name).put("unit", unit))) }
        // Calories carry their own unit symbol from the reference value.
        reference.calories()?.let { add("calories", it.value, it.unit.symbol) }
        // vitaminA is a plain number, so its unit is fixed to "iu".
        add("vitaminA", reference.vitaminA(), "iu")
        // The keys are the names sent to the server, some unlike the accessors (sugars as
        // "sugarTotal"); each mass goes with its unit's symbol. mapOf keeps insertion order, so
        // the array follows this list.
        mapOf(
            "fat" to reference.fat(), "satFat" to reference.satFat(), "monounsaturatedFat" to reference.monounsaturatedFat(),
            "polyunsaturatedFat" to reference.polyunsaturatedFat(), "transFat" to reference.transFat(), "protein" to reference.protein(),
            "carbs" to reference.carbs(), "fibers" to reference.fibers(), "sugarTotal" to reference.sugars(), "sugarAdded" to reference.sugarsAdded(),
            "sugarAlcohol" to reference.sugarAlcohol(), "alcohol" to reference.alcohol(), "cholesterol" to reference.cholesterol(),
            "sodium" to reference.sodium(), "potassium" to reference.potassium(), "calcium" to reference.calcium(), "iron" to reference.iron(),
            "magnesium" to reference.magnesium(), "phosphorus" to reference.phosphorus(), "zinc" to reference.zinc(), "iodine" to reference.iodine(),
            "selenium" to reference.selenium(), "chromium" to reference.chromium(), "folicAcid" to reference.folicAcid(),
            "vitaminC" to reference.vitaminC(), "vitaminD" to reference.vitaminD(), "vitaminE" to reference.vitaminE(),
            "vitaminEAdded" to reference.vitaminEAdded(), "vitaminB6" to reference.vitaminB6(), "vitaminB12" to reference.vitaminB12(),
            "vitaminB12Added" to reference.vitaminB12Added(), "vitaminARAE" to reference.vitaminARAE(),
            "vitaminKPhylloquinone" to reference.vitaminKPhylloquinone(), "vitaminKMenaquinone4" to reference.vitaminKMenaquinone4(),
            "vitaminKDihydrophylloquinone" to reference.vitaminKDihydrophylloquinone()
        ).forEach { (name, mass) -> mass?.let { add(name, it.value, it.unit.symbol) } }
        // Keeps one serving per unit name (the first, by distinctBy), and only when a serving unit
        // of that name exists. Its weight is sent in grams. For example, sizes cup, cup and slice
        // with only a cup unit give one serving.
        val servings = JSONArray(item.amount.servingSizes.distinctBy { it.unitName }.mapNotNull { size ->
            val unit = item.amount.servingUnits.find { it.unitName == size.unitName } ?: return@mapNotNull null
            JSONObject().put("unitName", size.unitName).put("quantity", size.quantity)
                .put("weight", JSONObject().put("unit", "g").put("amount", unit.weight.gramsValue()))
        })
        // org.json's put with a null value removes the key, so a missing description or barcode is
        // left out. The barcode is the first one found among the ingredients.
        val identity = JSONObject().put("name", item.details).put("ingredientsDescription", ingredientsDescription(item))
            .put("barcode", item.ingredients.firstNotNullOfOrNull { it.metadata.barcode })
        // The item is sent as one ingredient whose tags are the union, without duplicates, of all
        // its ingredients' tags.
        val ingredient = JSONObject().put("id", item.id).put("refCode", item.refCode).put("name", item.name).put("iconId", item.iconId)
            .put("nutrients", nutrients).put("amounts", servings).put("ingredientIdentity", identity)
            .put("tags", JSONArray(item.ingredients.flatMap { it.metadata.tags ?: emptyList() }.distinct()))
        // The same servings array is written both in the ingredient and at the top level.
        return JSONObject().put("internalId", item.id).put("refCode", item.refCode).put("internalName", item.name)
            .put("displayName", item.name).put("iconId", item.iconId).put("ingredients", JSONArray().put(ingredient)).put("servings", servings)
    }

    override fun submitUserCreatedFoodItem(foodItem: JalbevanFoodItem, callback: (success: JalbevanResult<Boolean>) -> Unit) {
        requireReady()
        // The answer body is ignored; any 2xx answer with a body counts as success.
        fetch("${nativeUtils.getRefCodeUrl()}/submit", "POST", submission(foodItem).toString(), parse = { true }) {
            callback(if (it == true) JalbevanResult.Success(true) else JalbevanResult.Error("The food item could not be submitted"))
        }
    }

    override fun fetchUltraProcessingFoodRating(foodItem: JalbevanFoodItem, callback: (JalbevanResult<JalbevanUPFRating>) -> Unit) {
        requireReady()
        // The description key is left out when no ingredient has one.
        val body = JSONObject().put("refCode", foodItem.refCode).put("name", foodItem.name).put("ingredientsDescription", ingredientsDescription(foodItem))
        fetch("${nativeUtils.getRefCodeUrl()}/upf", "POST", body.toString(), parse = { text ->
            JSONObject(text).let {
                // isNull is true both for JSON null and for a missing key, so either gives a null
                // rating. Missing highlights give an empty list, and a missing chainOfThought
                // gives "".
                JalbevanUPFRating(if (it.isNull("rating")) null else it.getInt("rating"), strings(it.optJSONArray("highlightedIngredients")), it.optString("chainOfThought"))
            }
        }) { callback(it?.let { rating -> JalbevanResult.Success(rating) } ?: JalbevanResult.Error("No ultra-processing rating")) }
    }

    /** Takes a two-letter ISO 639-1 code; any other code changes nothing and returns false. */
    override fun updateLanguage(languageCode: String): Boolean {
        // getISOLanguages lists lower-case two-letter codes, so "EN" and "eng" both return false.
        if (languageCode !in Locale.getISOLanguages()) return false
        this.languageCode = languageCode
        return true
    }

    // ---------------- advisor, recognition and the token budget ----------------

    /** The conversation initConversation opened; messages and images go to it. */
    @Volatile
    private var threadId: String? = null

    override fun fetchHiddenIngredients(foodName: String, callback: (JalbevanResult<List<JalbevanAdvisorFoodInfo>>) -> Unit) =
        advisorTool("hiddenIngredients", foodName, callback)

    override fun fetchPossibleIngredients(foodName: String, callback: (JalbevanResult<List<JalbevanAdvisorFoodInfo>>) -> Unit) =
        advisorTool("possibleIngredients", foodName, callback)

    override fun fetchVisualAlternatives(foodName: String, callback: (JalbevanResult<List<JalbevanAdvisorFoodInfo>>) -> Unit) =
        advisorTool("visualAlternatives", foodName, callback)

    /**
     * Metered as "advisorTools", so the token budget is read after each answer; the configured
     * text model is added as ?model=.
     */
    private fun advisorTool(tool: String, foodName: String, callback: (JalbevanResult<List<JalbevanAdvisorFoodInfo>>) -> Unit) =
        remoteCall({ "${nativeUtils.getAdvisorToolsUrl()}/$tool" }, "advisorTools", configuration?.textModel,
            { JSONObject().put("foodName", foodName).toString().toByteArray() }, parse = { advisorFoodInfos(JSONArray(it)) }, callback = callback)

    override fun recognizeImageRemote(bitmap: Bitmap, resolution: JalbevanImageResolution, message: String?, callback: (foodItems: List<JalbevanAdvisorFoodInfo>) -> Unit) {
        // URLEncoder form-encodes the message, so spaces become "+"; without a message no query is
        // added.
        val query = message?.let { "?message=" + URLEncoder.encode(it, "UTF-8") }.orEmpty()
        // Any error, including a not-ready SDK, gives the callback an empty list.
        remoteCall({ "${nativeUtils.getScanUrl()}/image$query" }, "imageRecognition", configuration?.imageModel,
            { jpeg(bitmap, resolution) }, "image/jpeg", { advisorFoodInfos(JSONArray(it)) }) { callback((it as? JalbevanResult.Success)?.value ?: emptyList()) }
    }

    /** The callback is not called when no label can be read from the image (the failure is logged). */
    override fun recognizeNutritionFactsRemote(bitmap: Bitmap, resolution: JalbevanImageResolution, callback: (foodItem: JalbevanFoodItem) -> Unit) {
        // The answer is read as a UPC response; only a Success reaches the callback.
        remoteCall({ "${nativeUtils.getScanUrl()}/nutritionFacts" }, "nutritionFacts", configuration?.imageModel, { jpeg(bitmap, resolution) },
            "image/jpeg", { JalbevanFoodItem.fromUPCResponse(IngredientResponse(JSONObject(it))) }) { if (it is JalbevanResult.Success) callback(it.value) }
    }

    override fun recognizeSpeechRemote(text: String, callback: (foodIndexes: List<JalbevanSpeechRecognitionModel>) -> Unit) {
        remoteCall({ "${nativeUtils.getScanUrl()}/speech" }, "speechRecognition", configuration?.textModel,
            { JSONObject().put("text", text).toString().toByteArray() }, parse = { answer ->
                JSONArray(answer).let { a ->
                    List(a.length()) { i ->
                        val json = a.getJSONObject(i)
                        // action and mealTime use optString, so a missing field passes "" to the
                        // converters; date and advisorInfo are required.
                        JalbevanSpeechRecognitionModel(json.optString("action").toLogAction(), json.optString("mealTime").toMealTime(),
                            json.getString("date"), advisorFoodInfo(json.getJSONObject("advisorInfo")))
                    }
                }
            }) { callback((it as? JalbevanResult.Success)?.value ?: emptyList()) }
    }

    /**
     * Not metered and sent without a model; parse ignores the answer, so success carries Unit.
     */
    override fun setAdvisorProfile(profileJson: String, callback: (JalbevanResult<Any>) -> Unit) =
        remoteCall({ "${nativeUtils.getAdvisorBaseUrl()}/profile" }, null, null, { profileJson.toByteArray() }, parse = { }, callback = callback)

    override fun sendMessage(message: String, callback: (JalbevanResult<JalbevanAdvisorResponse>) -> Unit) {
        // Without a conversation the error is posted and no request is made; answerError returns
        // Unit, which is what makes the return expression valid.
        val thread = threadId ?: return answerError("No conversation: call initConversation first", callback)
        remoteCall({ "${nativeUtils.getAdvisorBaseUrl()}/threads/$thread/messages" }, "advisor", configuration?.textModel,
            { JSONObject().put("message", message).toString().toByteArray() }, parse = ::advisorResponse, callback = callback)
    }

    override fun sendImage(bitmap: Bitmap?, resolution: JalbevanImageResolution, callback: (JalbevanResult<JalbevanAdvisorResponse>) -> Unit) {
        val thread = threadId ?: return answerError("No conversation: call initConversation first", callback)
        // The conversation is checked first, so without one the no-conversation error is the one
        // reported even when the image is null.
        if (bitmap == null) return answerError("No image", callback)
        remoteCall({ "${nativeUtils.getAdvisorBaseUrl()}/threads/$thread/images" }, "advisor", configuration?.imageModel,
            { jpeg(bitmap, resolution) }, "image/jpeg", ::advisorResponse, callback)
    }

    /**
     * The thread and message IDs come from the response passed in, so this does not depend on
     * threadId.
     */
    override fun fetchIngredients(response: JalbevanAdvisorResponse, callback: (JalbevanResult<JalbevanAdvisorResponse>) -> Unit) =
        remoteCall({ "${nativeUtils.getAdvisorBaseUrl()}/threads/${response.threadId}/messages/${response.messageId}/ingredients" },
            "advisor", configuration?.textModel, { "{}".toByteArray() }, parse = ::advisorResponse, callback = callback)

    override fun initConversation(callback: (JalbevanResult<Any>) -> Unit) =
        remoteCall({ "${nativeUtils.getAdvisorBaseUrl()}/threads" }, null, null, { "{}".toByteArray() },
            parse = { threadId = JSONObject(it).getString("threadId") }, callback = callback)

    /**
     * Posts rather than calling directly, so the callback is asynchronous on every path.
     */
    private fun <T> answerError(message: String, callback: (JalbevanResult<T>) -> Unit) {
        JalbevanLog.log("Advisor call failed", "error", "PAS-", "JalbevanSDKImpl", message)
        mainHandler.post { callback(JalbevanResult.Error(message)) }
    }

    /**
     * POSTs body to url (with `?model=` when a model is set) on the SDK's thread; a 2xx answer is
     * read by parse. After a metered call (apiName) that got an answer, the API's token budget goes
     * to the account listener. The callback runs on the main thread.
     */
    private fun <T> remoteCall(
        url: () -> String,
        apiName: String?,
        model: String?,
        body: () -> ByteArray,
        contentType: String = "application/json",
        parse: (String) -> T,
        callback: (JalbevanResult<T>) -> Unit
    ) {
        // Readiness is checked on the calling thread, while url and body are lambdas run later on
        // the worker thread, so JPEG compression does not block the caller.
        if (!isSDKReady) return answerError("JalbevanSDK is not ready: ${jalbevanStatus.mode}", callback)
        executor.execute {
            // Joins the model with "&" when the URL already has a query. For example,
            // .../image?message=hi with model m1 becomes .../image?message=hi&model=m1.
            val target = url().let { u -> model?.let { "$u${if ('?' in u) '&' else '?'}model=${URLEncoder.encode(it, "UTF-8")}" } ?: u }
            val (code, answer) = httpCall(target, "POST", body(), contentType)
            val text = answer?.let { String(it) }
            // Success needs a 2xx code and a body; when parse throws, its message becomes an Error
            // instead.
            val result: JalbevanResult<T> = if (code in 200..299 && text != null) {
                runCatching { JalbevanResult.Success(parse(text)) }.getOrElse { JalbevanResult.Error("Unreadable answer: ${it.message}") }
            } else {
                // Otherwise the message is the answer's "error" field when there is one; if not,
                // it is "Request failed (code)", e.g. "Request failed (-1)" with no response.
                JalbevanResult.Error(text?.let { runCatching { JSONObject(it).getString("error") }.getOrNull() } ?: "Request failed ($code)")
            }
            // For metered calls the budget is read whenever the server answered at all, error
            // codes included. This second blocking request runs before the callback is posted.
            val budget = if (apiName != null && code != NO_RESPONSE) tokenBudget(apiName) else null
            mainHandler.post {
                if (result is JalbevanResult.Error) JalbevanLog.log("Advisor call failed", "error", "PAS-", "JalbevanSDKImpl", "$target: ${result.message}")
                // The budget reaches the account listener before the callback runs.
                budget?.let { accountListener?.onTokenBudgetUpdate(it) }
                callback(result)
            }
        }
    }

    /**
     * Any code other than 200, an empty answer or a missing field gives null, and then no budget
     * update is sent.
     */
    private fun tokenBudget(apiName: String): JalbevanTokenBudget? {
        val (code, body) = httpCall("${nativeUtils.getTokenUrl()}/$apiName")
        if (code != HttpURLConnection.HTTP_OK || body == null) return null
        return runCatching {
            val json = JSONObject(String(body))
            JalbevanTokenBudget(apiName, json.getInt("tokensUsed"), json.getLong("periodUsage"), json.getLong("budgetCap"))
        }.getOrNull()
    }

    /** The bitmap scaled so that its longest side is the resolution's, as JPEG. */
    private fun jpeg(bitmap: Bitmap, resolution: JalbevanImageResolution): ByteArray {
        // Scales so that the longest side equals the resolution's, up as well as down. For
        // example, 4000x3000 with 1024 gives scale 0.256, so 1024x768.
        val scale = resolution.longestSide.toFloat() / maxOf(bitmap.width, bitmap.height)
        // Each side is kept at least 1 pixel: 10000x1 to 1024 rounds the height 0.1 to 0, which
        // becomes 1.
        val scaled = Bitmap.createScaledBitmap(bitmap, maxOf(1, Math.round(bitmap.width * scale)), maxOf(1, Math.round(bitmap.height * scale)), true)
        // Compressed at JPEG quality 90.
        return ByteArrayOutputStream().also { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    /**
     * recognisedName, portionSize, weightGrams and resultType are required. resultType must match
     * an enum constant name exactly, or valueOf throws and the whole answer becomes an Error.
     * productCode is null when it is JSON null or missing.
     */
    private fun advisorFoodInfo(json: JSONObject) = JalbevanAdvisorFoodInfo(
        recognisedName = json.getString("recognisedName"),
        portionSize = json.getString("portionSize"),
        weightGrams = json.getDouble("weightGrams"),
        foodDataInfo = json.optJSONObject("foodDataInfo")?.let { dataInfo(it) },
        productCode = if (json.isNull("productCode")) null else json.getString("productCode"),
        resultType = JalbevanFoodResultType.valueOf(json.getString("resultType"))
    )

    private fun advisorFoodInfos(array: JSONArray) = objects(array).map(::advisorFoodInfo)

    /**
     * The four ID and content strings are required; tools and extractedIngredients stay null when
     * absent.
     */
    private fun advisorResponse(text: String) = JSONObject(text).let { json ->
        JalbevanAdvisorResponse(
            json.getString("threadId"), json.getString("messageId"), json.getString("markupContent"), json.getString("rawContent"),
            json.optJSONArray("tools")?.let { strings(it) },
            json.optJSONArray("extractedIngredients")?.let { advisorFoodInfos(it) }
        )
    }

    // ---------------- camera and the deprecated local detection ----------------

    private val cameraProxy: JalbevanCameraProxy = JalbevanCameraXProxy().also { it.setCameraListener(this) }
    /**
     * The frame size and sensor orientation come from onFrameSize. They are 0 until the camera
     * reports, and boundingBoxToViewTransform returns an empty rectangle until then.
     */
    private var frameWidth = 0
    private var frameHeight = 0
    private var frameOrientation = 0

    /**
     * The preview size is not kept; only the analysed frame's size and orientation are used for
     * box mapping.
     */
    override fun onFrameSize(frameWidth: Int, frameHeight: Int, previewWidth: Int, previewHeight: Int, orientation: Int) {
        this.frameWidth = frameWidth
        this.frameHeight = frameHeight
        frameOrientation = orientation
    }

    override fun analyzeImage(imageProxy: ImageProxy) {
        // Local detection is gone: the frame is only released, so the camera keeps delivering.
        imageProxy.close()
    }

    override fun runFrameEvery(timeForAnalysis: Long) {
        cameraProxy.setTimeBetweenFrames(timeForAnalysis)
    }

    override fun enableFlashlight(enabled: Boolean) {
        // The proxy returns false when no camera is running; this is logged as a message only, and
        // the caller gets no error.
        if (!cameraProxy.enableFlashlight(enabled)) {
            JalbevanLog.log("Flashlight unavailable: no camera is running", "message", "PAS-", "JalbevanSDKImpl", "")
        }
    }

    /**
     * 0f to 0f while no camera is running.
     */
    override val minMaxCameraZoomLevel: Pair<Float, Float>
        get() {
            // Either a null pair or a null bound gives 0f to 0f.
            val (min, max) = cameraProxy.getMinMaxCameraZoomLevel() ?: return 0f to 0f
            return if (min == null || max == null) 0f to 0f else min to max
        }

    override fun setCameraZoomLevel(zoomLevel: Float) {
        if (!cameraProxy.setZoomLevel(zoomLevel)) {
            JalbevanLog.log("Zoom unavailable: no camera is running", "message", "PAS-", "JalbevanSDKImpl", "")
        }
    }

    override fun startCamera(
        jalbevanCameraViewProvider: JalbevanCameraViewProvider,
        displayRotation: Int,
        cameraFacing: Int,
        tapToFocus: Boolean,
        onCameraReady: (JalbevanCameraData) -> Unit
    ) {
        // The view provider is set before the camera starts; tap-to-focus is turned on after the
        // start call.
        cameraProxy.setCameraViewProvider(jalbevanCameraViewProvider)
        cameraProxy.startCamera(displayRotation, cameraFacing, onCameraReady)
        if (tapToFocus) cameraProxy.enableTapToFocus()
    }

    override fun startCamera(viewProvider: JalbevanCameraViewProvider, configurator: JalbevanCameraConfigurator) {
        cameraProxy.setCameraViewProvider(viewProvider)
        // This overload has no ready callback, so an empty one is passed.
        cameraProxy.startCamera(configurator) {}
        if (configurator.tapToFocus()) cameraProxy.enableTapToFocus()
    }

    override fun stopCamera() {
        cameraProxy.stopCamera()
    }

    override fun takePicture(onResult: (Bitmap) -> Unit) {
        // A null bitmap is logged and onResult is not called; a picture is posted to the main
        // thread.
        cameraProxy.takePicture { bitmap ->
            if (bitmap == null) {
                JalbevanLog.log("Taking a picture failed", "error", "PAS-", "JalbevanSDKImpl", "no camera is running")
            } else {
                mainHandler.post { onResult(bitmap) }
            }
        }
    }

    @Deprecated("Local model detection is no longer supported", ReplaceWith("recognizeImageRemote"))
    override fun boundingBoxToViewTransform(boundingBox: RectF, viewWidth: Int, viewHeight: Int, displayAngle: Int, barcode: Boolean): RectF {
        // Before the first frame size is known the result is an empty RectF.
        if (frameWidth == 0 || frameHeight == 0) return RectF()
        // Detection boxes are normalised to the camera frame ([0..1]), barcode boxes are in its pixels; the frame is
        // in the sensor's orientation, so it turns by the sensor rotation less the display angle (degrees).
        val box = if (barcode) RectF(boundingBox) else RectF(
            boundingBox.left * frameWidth, boundingBox.top * frameHeight,
            boundingBox.right * frameWidth, boundingBox.bottom * frameHeight
        )
        // Adding 360 keeps the value non-negative for angles 0..359. For example, orientation 90
        // with display 0 gives 90, and 0 with display 270 gives (0 - 270 + 360) % 360 = 90.
        val rotation = (frameOrientation - displayAngle + 360) % 360
        // mapRect changes box in place. box is always a new RectF, so the caller's boundingBox is
        // left unchanged.
        ImageUtils.getTransformationMatrix(frameWidth, frameHeight, viewWidth, viewHeight, rotation, true).mapRect(box)
        return box
    }

    @Deprecated("Local model detection is no longer supported", ReplaceWith("recognizeImageRemote"))
    override fun startFoodDetection(foodRecognitionListener: FoodRecognitionListener, detectionConfig: FoodDetectionConfiguration): Boolean {
        // Nothing starts; false tells the caller that detection is not running.
        localDetectionGone("startFoodDetection")
        return false
    }

    @Deprecated("Local model detection is no longer supported", ReplaceWith("recognizeImageRemote"))
    override fun stopFoodDetection(): Boolean {
        localDetectionGone("stopFoodDetection")
        return false
    }

    @Deprecated("Local model detection is no longer supported", ReplaceWith("recognizeImageRemote"))
    override fun startNutritionFactsDetection(listener: NutritionFactsRecognitionListener): Boolean {
        localDetectionGone("startNutritionFactsDetection")
        return false
    }

    @Deprecated("Local model detection is no longer supported", ReplaceWith("recognizeImageRemote"))
    override fun stopNutritionFactsDetection() {
        localDetectionGone("stopNutritionFactsDetection")
    }

    /**
     * Uses Log.w directly, so the warning appears whatever the SDK's log level.
     */
    private fun localDetectionGone(member: String) {
        Log.w("PAS-JalbevanSDKImpl", "$member: local model detection is no longer supported, use recognizeImageRemote")
    }

    companion object {
        /**
         * -1 is not a valid HTTP status, so it cannot collide with a code the server returns.
         */
        internal const val NO_RESPONSE = -1
        /**
         * The job ID passed to enqueueWork; JobIntentService expects the same ID for all work
         * enqueued to one service class.
         */
        private const val DOWNLOAD_JOB_ID = 5811
    }
}
