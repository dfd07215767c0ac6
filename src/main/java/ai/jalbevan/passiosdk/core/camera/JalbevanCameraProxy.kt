/*
 * Base for a camera backend. Subclasses start the camera, report zoom range and preview size
 * through onCameraReady, and handle zoom, flashlight, focus, capture and frame sizes. Frames and
 * size changes go out through jalbevanCameraListener, which should be set before starting so
 * nothing is dropped. The view provider is held only weakly, so the proxy never keeps it alive,
 * and stopCamera drops it. An override of stopCamera that skips super leaves that reference in
 * place.
 */
package ai.jalbevan.passiosdk.core.camera

import android.graphics.Bitmap
import android.util.Size
import androidx.camera.core.ImageProxy
import java.lang.ref.WeakReference

abstract class JalbevanCameraProxy {

    interface JalbevanCameraListener {
        fun onFrameSize(frameWidth: Int, frameHeight: Int, previewWidth: Int, previewHeight: Int, orientation: Int)
        fun analyzeImage(imageProxy: ImageProxy)
    }

    var jalbevanCameraListener: JalbevanCameraListener? = null
    fun setCameraListener(jalbevanCameraListener: JalbevanCameraListener) {
        this.jalbevanCameraListener = jalbevanCameraListener
    }

    var viewProviderRef: WeakReference<JalbevanCameraViewProvider>? = null
    open fun setCameraViewProvider(jalbevanCameraViewProvider: JalbevanCameraViewProvider) {
        viewProviderRef = WeakReference(jalbevanCameraViewProvider)
    }

    /**
     * Stored gap between frames, default 1000; setTimeBetweenFrames writes it with no range check.
     */
    var frameTime = 1000L
    fun setTimeBetweenFrames(time: Long) {
        frameTime = time
    }

    open fun stopCamera() {
        // Clearing the reference first means any other holder of this same WeakReference object
        // also sees null, not a stale provider.
        viewProviderRef?.clear()
        viewProviderRef = null
    }

    abstract fun getSensorRotation(): Int?

    abstract fun getMinMaxCameraZoomLevel(): Pair<Float?, Float?>?

    abstract fun setZoomLevel(zoom: Float): Boolean

    abstract fun enableFlashlight(enabled: Boolean): Boolean

    abstract fun enableTapToFocus()

    abstract fun changeAspectRatio(
        displayRotation: Int,
        aspectRatio: Int,
        cameraFacing: Int,
        onCameraReady: (JalbevanCameraData) -> Unit,
    )

    abstract fun startCamera(
        configurator: JalbevanCameraConfigurator,
        onCameraReady: (JalbevanCameraData) -> Unit,
    )

    /**
     * Overload taking rotation and facing directly instead of through a configurator; it also
     * reports readiness through onCameraReady.
     */
    abstract fun startCamera(
        displayRotation: Int,
        cameraFacing: Int,
        onCameraReady: (JalbevanCameraData) -> Unit,
    )

    abstract fun takePicture(onResult: (Bitmap?) -> Unit)
    abstract fun getFrameSize(): Size?
    abstract fun getPreviewSize(): Size?
    abstract fun runOnCameraThread(task: Runnable)
}
