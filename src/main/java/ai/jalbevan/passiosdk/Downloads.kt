package ai.jalbevan.passiosdk

import ai.jalbevan.passiosdk.passiofood.JalbevanSDK
import android.content.Context
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One file to fetch: its URL, the request headers and the path it is saved under.
 */
class NetworkTask(val url: String, val headers: Map<String, String>, val destination: String) {

    /**
     * Fetches the URL into a temporary file beside the destination and renames it, so a file that
     * exists under its name is complete.
     */
    @Throws(IOException::class)
    fun run(): File {
        val connection = URL(url).openConnection() as HttpURLConnection
        headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            throw IOException("$url answered ${connection.responseCode}")
        }
        val file = File(destination)
        val partial = File("$destination.part")
        connection.inputStream.use { input -> partial.outputStream().use { input.copyTo(it) } }
        if (!partial.renameTo(file)) throw IOException("Can't save $destination")
        return file
    }
}

/**
 * The queued download of one task.
 */
class DownloadHandle(val networkTask: NetworkTask)

/**
 * Hands the result of one model file's download to the SDK, which tells its status listener.
 */
class DownloadCallback(
    val context: Context,
    val filename: String,
    val baseUrl: String,
    val downloadFolder: String,
    val index: Int,
    val missingFiles: List<String>
) {
    fun onDownloaded(file: File) {
        EventTracker.get().record("jalbevanModelDownloaded", filename)
        val files = missingFiles.map { File(downloadFolder, it) }
        JalbevanSDK.internalInstance?.onModelFileDownloaded(file, files.count { !it.exists() }, files)
    }

    fun onFailed(error: Exception) {
        EventTracker.get().record("jalbevanModelDownloadFailed", filename)
        JalbevanSDK.internalInstance?.onModelDownloadError("Downloading ${baseUrl + filename} failed: ${error.message}")
    }
}

/**
 * Runs downloads one after another on its own thread.
 */
class DownloadManager {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun enqueue(networkTask: NetworkTask, callback: DownloadCallback, handle: DownloadHandle) {
        executor.execute {
            try {
                callback.onDownloaded(networkTask.run())
            } catch (e: IOException) {
                callback.onFailed(e)
            }
        }
    }

    companion object {
        var instance: DownloadManager? = null
    }
}
