/*
 * Callback contract for status changes and file download progress; an implementation is passed to
 * setJalbevanStatusListener, which also accepts null.
 */
package ai.jalbevan.passiosdk.passiofood

import ai.jalbevan.passiosdk.core.config.JalbevanStatus

import android.net.Uri

interface JalbevanStatusListener {
    fun onJalbevanStatusChanged(status: JalbevanStatus)
    fun onDownloadError(message: String)
    fun onCompletedDownloadingFile(fileUri: Uri, filesLeft: Int)
    fun onCompletedDownloadingAllFiles(fileUris: List<Uri>)
}
