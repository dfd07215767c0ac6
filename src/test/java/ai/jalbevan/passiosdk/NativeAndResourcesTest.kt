package ai.jalbevan.passiosdk

import ai.jalbevan.passiosdk.core.config.JalbevanSDKError
import ai.jalbevan.passiosdk.core.os.NativeUtils
import ai.jalbevan.passiosdk.core.utils.ImageUtils
import org.junit.Assert.assertArrayEquals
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
        nativeUtils.init("http://127.0.0.1:4567/")
        assertEquals("http://127.0.0.1:4567/license", nativeUtils.getLicenseUrl())
        assertEquals("http://127.0.0.1:4567/models/", nativeUtils.getModelUrl())
        assertEquals("http://127.0.0.1:4567/search", nativeUtils.getSearchUrl())
        assertEquals("http://127.0.0.1:4567/advisor/tools", nativeUtils.getAdvisorToolsUrl())
        nativeUtils.init(null)
        assertEquals("", nativeUtils.getLicenseUrl())
        assertEquals("", nativeUtils.getSearchUrl())
    }

    @Test
    fun yuvFrameWithPaddedStridesBecomesArgb() {
        // 4x2 frame: Y rows padded to 6 bytes, U and V interleaved (pixel stride 2) in rows of 4.
        val y = byteArrayOf(16, 235.toByte(), 81, 81, 0, 0, 235.toByte(), 16, 81, 81, 0, 0)
        val u = byteArrayOf(128.toByte(), 0, 90, 0)
        val v = byteArrayOf(128.toByte(), 0, 240.toByte(), 0)
        val out = IntArray(8)
        ImageUtils.convertYuv420ToArgb8888(y, u, v, 4, 2, 6, 4, 2, out)
        val black = 0xff000000.toInt()
        val white = 0xfffefefe.toInt()
        val red = 0xfffe0000.toInt()
        assertArrayEquals(intArrayOf(black, white, red, red, white, black, red, red), out)
    }
}
