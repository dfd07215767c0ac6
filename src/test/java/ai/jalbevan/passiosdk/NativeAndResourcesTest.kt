/*
 * Checks that SDK error codes resolve to string resources, and that NativeUtils builds each
 * backend URL by joining a route to the base URL passed to init.
 */
package ai.jalbevan.passiosdk

import ai.jalbevan.passiosdk.core.config.JalbevanSDKError
import ai.jalbevan.passiosdk.core.os.NativeUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NativeAndResourcesTest {
    private val nativeUtils = NativeUtils.lazyInstance.value

    @Test
    fun errorMessagesComeFromTheStringResources() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("The licence key is not valid.", context.getString(JalbevanSDKError.KEY_NOT_VALID.errorRes))
    }

    @Test
    fun urlGettersJoinTheirRouteToTheInitUrl() {
        // The base URL ends in a slash and the results contain single slashes, so routes are
        // joined without adding another one; the models route keeps its trailing slash.
        nativeUtils.init("http://127.0.0.1:4567/")
        assertEquals("http://127.0.0.1:4567/license", nativeUtils.getLicenseUrl())
        assertEquals("http://127.0.0.1:4567/models/", nativeUtils.getModelUrl())
        assertEquals("http://127.0.0.1:4567/search", nativeUtils.getSearchUrl())
        assertEquals("http://127.0.0.1:4567/advisor/tools", nativeUtils.getAdvisorToolsUrl())
        // Without a base URL, every getter returns an empty string.
        nativeUtils.init(null)
        assertEquals("", nativeUtils.getLicenseUrl())
        assertEquals("", nativeUtils.getSearchUrl())
    }
}
