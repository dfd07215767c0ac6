/*
 * Runs as background work that downloads the files listed in the intent. Each name is appended to
 * a base URL and to a folder path, and the request is handed to one shared download manager
 * together with a callback that carries the file's index and the whole list.
 */
package ai.jalbevan.passiosdk.core.download

import ai.jalbevan.passiosdk.DownloadCallback
import ai.jalbevan.passiosdk.DownloadHandle
import ai.jalbevan.passiosdk.DownloadManager
import ai.jalbevan.passiosdk.EventTracker
import ai.jalbevan.passiosdk.DebugFlags
import ai.jalbevan.passiosdk.NetworkTask
import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService
import java.io.File

class JalbevanDownloadService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        // All three extras must be present; a missing one throws a NullPointerException and the
        // work ends before anything is queued.
        val baseUrl = intent.getStringExtra("baseUrl")!!
        val downloadFolder = intent.getStringExtra("downloadFolder")!!
        val missingFiles = intent.getStringArrayListExtra("missingFiles")!!

        val tag = this::class.java.simpleName
        if (DebugFlags.logLevel != 0) {
            Log.i("PAS-$tag", "Downloading files: $missingFiles")
        }
        EventTracker.get().record("jalbevanBroadcastExtraFilesToDownload", missingFiles.size.toString())
        // Names are joined by plain concatenation, so baseUrl must end with its own separator:
        // baseUrl "B/" and filename "m.bin" give the URL "B/m.bin" and the path
        // downloadFolder/m.bin.
        missingFiles.forEachIndexed { index, filename ->
            val downloadedFileName = downloadFolder + File.separator + filename
            // Lazily create the shared download manager
            if (DownloadManager.instance == null) {
                DownloadManager.instance = DownloadManager()
            }
            val downloadManager = DownloadManager.instance!!
            val networkTask = NetworkTask(baseUrl + filename, mapOf(), downloadedFileName)
            // The callback gets both its index and the full list, so each download carries its
            // position among the missing files.
            val callback = DownloadCallback(
                this,
                filename,
                baseUrl,
                downloadFolder,
                index,
                missingFiles
            )
            downloadManager.enqueue(networkTask, callback, DownloadHandle(networkTask))
        }
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
