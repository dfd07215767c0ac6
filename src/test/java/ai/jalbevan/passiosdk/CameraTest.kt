/*
 * Exercises the SDK's camera path under Robolectric. Each test gets a fresh FragmentActivity,
 * whose PreviewView and lifecycle reach the SDK through the provider. startCamera binds the
 * camera, and its ready callback, pumped by await on the main looper, hands back
 * JalbevanCameraData. Tests check the zoom range and clamping, the torch, tap-to-focus, picture
 * orientation, aspect ratio, configurator use cases, bounding-box mapping and YUV conversion,
 * while TestCameraFragment covers the fragment's permission flow.
 */
package ai.jalbevan.passiosdk

import ai.jalbevan.passiosdk.core.camera.JalbevanCameraConfigurator
import ai.jalbevan.passiosdk.core.camera.JalbevanCameraData
import ai.jalbevan.passiosdk.core.camera.JalbevanCameraViewProvider
import ai.jalbevan.passiosdk.core.camera.JalbevanCameraXProxy
import ai.jalbevan.passiosdk.passiofood.FoodRecognitionListener
import ai.jalbevan.passiosdk.passiofood.JalbevanSDK
import ai.jalbevan.passiosdk.passiofood.fragment.JalbevanCameraFragment
import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.RectF
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.Frame
import androidx.camera.core.FramePlane
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.fragment.app.FragmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer

/**
 * Counts how often JalbevanCameraFragment reports the camera ready or the permission denied, and
 * supplies a bare PreviewView as both its view and its preview.
 */
class TestCameraFragment : JalbevanCameraFragment() {
    var ready = 0
    var denied = 0
    private lateinit var preview: PreviewView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        PreviewView(requireContext()).also { preview = it }

    override fun getPreviewView() = preview
    override fun onCameraReady() { ready++ }
    override fun onCameraPermissionDenied() { denied++ }
}

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    private val sdk = JalbevanSDK.instance
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val preview = PreviewView(activity).also { activity.setContentView(it) }
    private val provider = object : JalbevanCameraViewProvider {
        override fun requestPreviewView() = preview
        override fun requestCameraLifecycleOwner() = activity
    }
    /**
     * The tests treat index 0 as the back camera and index 1 as the front one.
     */
    private val backCamera get() = cameras().availableCameraInfos[0]

    /**
     * JUnit builds a new CameraTest for each test, so activity and preview are fresh each time,
     * but the SDK singleton is shared, so its camera is stopped after every test.
     */
    @After
    fun stop() = sdk.stopCamera()

    private fun cameras() = ProcessCameraProvider.getInstance(activity).get()

    /**
     * Same polling as in the advisor tests but with a 5-second limit; a timeout surfaces as a
     * NullPointerException from !!.
     */
    private fun <T> await(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 5000
        while (value() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return value()!!
    }

    private fun startBackCamera(): JalbevanCameraData {
        var data: JalbevanCameraData? = null
        sdk.startCamera(provider, onCameraReady = { data = it })
        return await { data }
    }

    /**
     * commitNow attaches the fragment at once, and the idle runs work it posted to the main
     * looper. The controller is returned so tests can remove the fragment or pause and resume its
     * host.
     */
    private fun addFragment(): Pair<TestCameraFragment, ActivityController<FragmentActivity>> {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = TestCameraFragment()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment to host
    }

    @Test
    fun fragmentWithPermissionStartsCameraAndStopsItWithItsView() {
        // The permission is granted before the fragment is added, so it starts the camera exactly
        // once without asking.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val (fragment, host) = addFragment()
        assertEquals(1, fragment.ready)
        assertEquals(1f to 8f, sdk.minMaxCameraZoomLevel)
        host.get().supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        // Removing the fragment destroys its view, after which the zoom range drops back to 0 to
        // 0.
        assertEquals(0f to 0f, sdk.minMaxCameraZoomLevel)
    }

    @Test
    fun fragmentWithoutPermissionAsksAndReportsDenial() {
        val (fragment, host) = addFragment()
        val request = shadowOf(host.get()).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())
        host.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // The permission dialog paused the screen; once it resumes, the denial stands and is not asked again.
        host.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(request, shadowOf(host.get()).lastRequestedPermission)
        assertEquals(1, fragment.denied)
        assertEquals(0, fragment.ready)
        assertEquals(0f to 0f, sdk.minMaxCameraZoomLevel)
    }

    @Test
    fun takePictureHandsBackTheUprightCapture() {
        startBackCamera()
        // More pictures than the camera has capture buffers: each capture is released once it is decoded.
        repeat(3) {
            // Reset for each round so await waits for this capture, not the previous one.
            var picture: Bitmap? = null
            sdk.takePicture { picture = it }
            // The back camera captures 1920x1080 in the sensor's orientation, turned upright for the portrait display.
            val bitmap = await { picture }
            assertEquals(1080 to 1920, bitmap.width to bitmap.height)
        }
    }

    @Test
    fun changeAspectRatioRestartsTheCameraAtTheNewRatio() {
        val proxy = JalbevanCameraXProxy().apply { setCameraViewProvider(provider) }
        var data: JalbevanCameraData? = null
        // The proxy is driven directly rather than through the SDK; at 4:3 the 1920-wide preview
        // is 1920 x 3 / 4 = 1440 high.
        proxy.changeAspectRatio(Surface.ROTATION_0, AspectRatio.RATIO_4_3, CameraSelector.LENS_FACING_BACK) { data = it }
        assertEquals(1920 to 1440, await { data }.let { it.previewWidth to it.previewHeight })
    }

    @Test
    fun tapFocusesTheSensorAreaUnderTheTap() {
        var data: JalbevanCameraData? = null
        sdk.startCamera(provider, tapToFocus = true, onCameraReady = { data = it })
        await { data }
        // Gives the view its 720x1280 size; without a layout it is 0x0 and the tap has no size to
        // be taken as fractions of.
        preview.layout(0, 0, 720, 1280)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // The tap at (180, 128) is a quarter across and a tenth down the view; turned onto the
            // sensor, the view's 0.1 down becomes x and 1 - 0.25 = 0.75 becomes y.
            preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 180f, 128f, 0))
        }
        // The sensor is at 90 degrees to the portrait view: a tap near the view's top left lands near the frame's
        // bottom left.
        val point = backCamera.focusPoint!!
        assertEquals(0.1f to 0.75f, point.x to point.y)
    }

    @Test
    fun zoomIsClampedToTheCameraRange() {
        // An unconfigured start reports the zoom range 1 to 8 along with 1920 and 1080.
        assertEquals(JalbevanCameraData(1f, 8f, 1920, 1080), startBackCamera())
        // Zoom is applied through the main looper, so each request is followed by an idle; 20 is
        // clamped to the maximum 8, and 0.5 to the minimum 1.
        sdk.setCameraZoomLevel(20f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(8f, backCamera.zoomState.value!!.zoomRatio)
        sdk.setCameraZoomLevel(0.5f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1f, backCamera.zoomState.value!!.zoomRatio)
    }

    @Test
    fun afterStopCameraFlashlightAndZoomAreUnavailable() {
        startBackCamera()
        sdk.enableFlashlight(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TorchState.ON, backCamera.torchState.value)
        // Once the camera is stopped, the torch and zoom requests below change nothing: the torch
        // reads OFF, the range reads 0 to 0 and the zoom stays at 1.
        sdk.stopCamera()
        sdk.enableFlashlight(true)
        sdk.setCameraZoomLevel(4f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TorchState.OFF, backCamera.torchState.value)
        assertEquals(0f to 0f, sdk.minMaxCameraZoomLevel)
        assertEquals(1f, backCamera.zoomState.value!!.zoomRatio)
    }

    @Test
    fun configuratorFormBindsTheConfiguratorsUseCases() {
        val configurator = object : JalbevanCameraConfigurator {
            val preview = Preview.Builder().build()
            val analysis = ImageAnalysis.Builder().build()
            override fun cameraFacing() = CameraSelector.LENS_FACING_FRONT
            override fun preview() = preview
            override fun analyzer() = analysis
            override fun setZoomRatio(minRatio: Float, maxRatio: Float) = maxRatio
        }
        // The configurator's front camera, preview and analysis are bound instead of the defaults.
        // Its setZoomRatio returns the maximum, so the front camera's range of 1 to 2 ends at zoom
        // 2.
        sdk.startCamera(provider, configurator)
        // The analysis use case has a surface resolution only once it is bound, so this waits for
        // binding.
        await { configurator.analysis.attachedSurfaceResolution }
        assertTrue(cameras().isBound(configurator.preview) && cameras().isBound(configurator.analysis))
        assertEquals(1f to 2f, sdk.minMaxCameraZoomLevel)
        assertEquals(2f, cameras().availableCameraInfos[1].zoomState.value!!.zoomRatio)
    }

    @Suppress("DEPRECATION")
    @Test
    fun localDetectionIsGoneButBoxesStillMapToTheView() {
        val listener = object : FoodRecognitionListener {
            override fun onRecognitionResults(candidates: ai.jalbevan.passiosdk.passiofood.FoodCandidates, image: Bitmap) {}
        }
        assertFalse(sdk.startFoodDetection(listener))
        startBackCamera()
        // The 640x360 analysis frame (sensor at 90 degrees) fills a 720x1280 portrait view: its top-left quarter lands
        // top right.
        assertEquals(RectF(360f, 0f, 720f, 640f), sdk.boundingBoxToViewTransform(RectF(0f, 0f, 0.5f, 0.5f), 720, 1280))
        // Barcode boxes come in frame pixels instead of fractions, and the same quarter maps to
        // the same rect.
        assertEquals(RectF(360f, 0f, 720f, 640f), sdk.boundingBoxToViewTransform(RectF(0f, 0f, 320f, 180f), 720, 1280, barcode = true))
    }

    @Test
    fun imageConverterHonoursStrides() {
        // 4x2 frame: left half black (Y 16), right half red (Y 82, U 90, V 240); rows padded to 6 bytes, chroma
        // interleaved (pixel stride 2) as most devices deliver it.
        val y = byteArrayOf(16, 16, 82, 82, -1, -1, 16, 16, 82, 82, -1, -1)
        // With pixel stride 2, U reads bytes 0 and 2 (128 and 90 unsigned), and V, one byte on,
        // reads 128 and 240; each sample covers a 2x2 block, 128 being neutral chroma for the
        // black half.
        val uv = byteArrayOf(-128, -128, 90, -16)
        val planes = arrayOf<ImageProxy.PlaneProxy>(
            FramePlane(ByteBuffer.wrap(y), 6, 1),
            FramePlane(ByteBuffer.wrap(uv, 0, 3).slice(), 4, 2),
            FramePlane(ByteBuffer.wrap(uv, 1, 3).slice(), 4, 2),
        )
        val bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)
        ImageConverter(activity).convert(Frame(4, 2, ImageFormat.YUV_420_888, planes, 0), bitmap)
        val pixels = IntArray(8).also { bitmap.getPixels(it, 0, 4, 0, 0, 4, 2) }
        val black = 0xFF000000.toInt()
        val red = 0xFFFF0000.toInt()
        assertEquals(listOf(black, black, red, red, black, black, red, red), pixels.toList())
    }
}
