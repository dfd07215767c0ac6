/*
 * Drives JalbevanSDKImpl configuration end to end under Robolectric, against a local BackendServer
 * that is started before each test and stopped after it. Each test sets the key, proxy and options
 * through configure. completeConfiguration then carries on as it would after an accepted licence,
 * and runDownloadService does the download work a scheduled job would. Listener callbacks become
 * strings in events, so tests can check the order and content of status, file and error notices.
 * Each test ends by shutting the SDK down, so the next one starts with a fresh instance.
 */
package ai.jalbevan.passiosdk

import ai.jalbevan.passiosdk.core.config.JalbevanConfiguration
import ai.jalbevan.passiosdk.core.config.JalbevanMode
import ai.jalbevan.passiosdk.core.config.JalbevanSDKError
import ai.jalbevan.passiosdk.core.config.JalbevanStatus
import ai.jalbevan.passiosdk.core.download.JalbevanDownloadService
import ai.jalbevan.passiosdk.passiofood.JalbevanSDK
import ai.jalbevan.passiosdk.passiofood.JalbevanStatusListener
import ai.jalbevan.passiosdk.passiofood.NutritionAdvisor
import android.app.job.JobScheduler
import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConfigureTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer
    /**
     * A getter rather than a stored value, because shutting down replaces JalbevanSDK.instance;
     * each read casts whichever instance is current.
     */
    private val sdk get() = JalbevanSDK.instance as JalbevanSDKImpl
    private val events = mutableListOf<String>()
    /**
     * Each callback appends one string, for example "file food_labels.txt 0" for the last file
     * downloaded, so assertions compare plain lists.
     */
    private val listener = object : JalbevanStatusListener {
        override fun onJalbevanStatusChanged(status: JalbevanStatus) { events += "status ${status.mode}" }
        override fun onDownloadError(message: String) { events += "error" }
        override fun onCompletedDownloadingFile(fileUri: Uri, filesLeft: Int) { events += "file ${fileUri.lastPathSegment} $filesLeft" }
        override fun onCompletedDownloadingAllFiles(fileUris: List<Uri>) { events += "all ${fileUris.size}" }
    }

    @Before
    fun start() {
        server = BackendServer().start()
    }

    @After
    fun stop() {
        sdk.shutDownJalbevanSDK()
        server.stop()
    }

    /**
     * Polls for up to ten seconds, idling the main looper on each pass so that callbacks posted to
     * it run, then fails the test if the condition still does not hold.
     */
    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    private fun configure(key: String = "a-key", proxy: String? = server.url, setup: JalbevanConfiguration.() -> Unit = {}): JalbevanStatus {
        var result: JalbevanStatus? = null
        // The listener is set before configure so the first status change is already recorded.
        sdk.setJalbevanStatusListener(listener)
        sdk.configure(JalbevanConfiguration(context, key).apply { proxyUrl = proxy; setup() }) { result = it }
        await { result != null }
        return result!!
    }

    /** Behind the licence check, as configure goes on after an accepted licence. */
    private fun completeConfiguration(): JalbevanStatus {
        var result: JalbevanStatus? = null
        sdk.completeConfiguration { result = it }
        await { result != null }
        return result!!
    }

    /** Runs the SDK's download work in the service, as the job scheduler would. */
    private fun runDownloadService(missing: List<String>) {
        val service = Robolectric.buildService(JalbevanDownloadService::class.java).create().get()
        // onHandleWork is called by reflection with the SDK's own intent for the missing names, so
        // the work runs synchronously instead of waiting on the job scheduler.
        JalbevanDownloadService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, sdk.downloadIntent(missing))
    }

    @Test
    fun licenceServerRefusesTheKey() {
        val status = configure()
        assertEquals(JalbevanMode.FAILED_TO_CONFIGURE, status.mode)
        assertEquals(JalbevanSDKError.KEY_NOT_VALID, status.error)
        assertEquals(context.getString(R.string.key_not_valid), status.debugMessage)
        // Exactly one status event is recorded, because a refused key stops before any model work.
        assertEquals(listOf("status FAILED_TO_CONFIGURE"), events)
        assertFalse(sdk.isSDKReady)
        // Calls made before the SDK is ready throw instead of reaching the server.
        assertThrows(IllegalAccessException::class.java) { sdk.searchForFood("apple") { _, _ -> } }
    }

    @Test
    fun blankKeyFailsWithoutARequestAndNoServerIsANetworkError() {
        var status: JalbevanStatus? = null
        // There is no await here because the blank key is rejected before any request, so the
        // callback has already fired when configure returns.
        sdk.configure(JalbevanConfiguration(context, " ").apply { proxyUrl = server.url }) { status = it }
        assertEquals(JalbevanSDKError.KEY_NOT_VALID, status?.error)
        // With no proxy URL there is no server to reach, which gives a network error rather than
        // an invalid key.
        assertEquals(JalbevanSDKError.NETWORK_ERROR, configure(proxy = null).error)
    }

    @Test
    fun missingModelsAreDownloadedThenTheSdkIsReady() {
        configure()
        val status = completeConfiguration()
        assertEquals(JalbevanMode.IS_DOWNLOADING_MODELS, status.mode)
        val missing = status.missingFiles!!
        assertEquals(listOf("food_detector.bin", "food_labels.txt"), missing)
        // Completing configuration schedules one download job but does not run it.
        assertEquals(1, context.getSystemService(JobScheduler::class.java)!!.allPendingJobs.size)
        runDownloadService(missing)
        await { sdk.isSDKReady }
        // The count after each file name falls from 1 to 0 as the two files finish.
        assertTrue(events.containsAll(listOf("file food_detector.bin 1", "file food_labels.txt 0", "all 2")))
        assertEquals("apple\nbanana\nbroccoli\n", File(sdk.modelFolder(), "food_labels.txt").readText())
        assertEquals(2, status.activeModels)
        assertNotNull(status.metadataHash)
        assertEquals(JalbevanMode.IS_READY_FOR_DETECTION, completeConfiguration().mode)
    }

    @Test
    fun withoutDownloadsTheMissingFilesAreReportedAndRemoteOnlyNeedsNone() {
        // With downloads off, the missing files are only reported; configuring again as remoteOnly
        // then needs no local models at all.
        configure { sdkDownloadsModels = false }
        val status = completeConfiguration()
        assertEquals(JalbevanSDKError.NO_MODELS_FILES_FOUND, status.error)
        assertEquals(2, status.missingFiles!!.size)
        configure { remoteOnly = true }
        assertEquals(JalbevanMode.IS_READY_FOR_DETECTION, completeConfiguration().mode)
    }

    @Test
    fun shutDownDropsTheSdkAndItsAdvisor() {
        val first = sdk
        configure { remoteOnly = true }
        completeConfiguration()
        // Shuts down through the captured reference, so the assertions below show that the
        // singleton has been replaced by an instance that is not ready.
        first.shutDownJalbevanSDK()
        assertThrows(IllegalStateException::class.java) { NutritionAdvisor.getInstance() }
        assertNotSame(first, JalbevanSDK.instance)
        assertFalse(JalbevanSDK.instance.isSDKReady)
    }

    @Test
    fun aFileTheServerLacksFailsTheDownload() {
        configure()
        completeConfiguration()
        // A name the server does not serve makes the download fail, with an error event and an
        // error status.
        runDownloadService(listOf("absent.bin"))
        await { events.contains("error") }
        assertEquals(JalbevanSDKError.MODELS_DOWNLOAD_FAILED, sdk.jalbevanStatus.error)
    }
}
