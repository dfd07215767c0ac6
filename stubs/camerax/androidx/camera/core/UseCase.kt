// Stand-in for the camera device and CameraX: the preview, analysis and capture use cases, only the members the
// SDK calls. A use case gets its resolution when it is bound to a camera.
package androidx.camera.core

import android.util.Size
import android.view.Surface
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.min

class ResolutionInfo internal constructor(val resolution: Size)

abstract class UseCase internal constructor(
    private val targetRotation: Int,
    private val aspectRatio: Int,
    private val targetResolution: Size?,
    private val defaultLongSide: Int,
) {
    @Volatile
    internal var camera: Camera? = null
        private set

    /** In the sensor's orientation (landscape); null while unbound. */
    var attachedSurfaceResolution: Size? = null
        private set

    val resolutionInfo: ResolutionInfo?
        get() = attachedSurfaceResolution?.let { ResolutionInfo(it) }

    /** Takes the target resolution, else the default size in the target aspect ratio, capped by the camera. */
    internal open fun bind(camera: Camera) {
        val long = targetResolution?.let { max(it.width, it.height) } ?: defaultLongSide
        val short = targetResolution?.let { min(it.width, it.height) }
            ?: if (aspectRatio == AspectRatio.RATIO_16_9) long * 9 / 16 else long * 3 / 4
        val scale = min(1f, camera.maxLongSide.toFloat() / long)
        attachedSurfaceResolution = Size((long * scale).toInt(), (short * scale).toInt())
        this.camera = camera
    }

    internal open fun unbind() {
        camera = null
        attachedSurfaceResolution = null
    }

    /** Degrees to turn a frame clockwise to show it upright at the target rotation. */
    internal fun rotationDegrees(camera: Camera): Int {
        val sensor = camera.cameraInfo.sensorRotationDegrees
        val display = targetRotation * 90
        return if (camera.lensFacing == CameraSelector.LENS_FACING_BACK) (sensor - display + 360) % 360 else (sensor + display) % 360
    }
}

/** Builds a use case from its target rotation and aspect ratio. */
open class RatioBuilder<T : UseCase> internal constructor(private val make: (Int, Int) -> T) {
    private var targetRotation = Surface.ROTATION_0
    private var aspectRatio = AspectRatio.RATIO_4_3
    fun setTargetRotation(rotation: Int) = apply { targetRotation = rotation }
    fun setTargetAspectRatio(ratio: Int) = apply { aspectRatio = ratio }
    fun build(): T = make(targetRotation, aspectRatio)
}

class Preview private constructor(targetRotation: Int, aspectRatio: Int) :
    UseCase(targetRotation, aspectRatio, null, 1920) {
    /** What shows the preview; the stand-in streams no pixels to it, it only learns which preview it shows. */
    fun interface SurfaceProvider {
        fun onSurfaceRequested(preview: Preview)
    }

    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {
        surfaceProvider?.onSurfaceRequested(this)
    }

    class Builder : RatioBuilder<Preview>(::Preview)
}

/**
 * Hands YUV_420_888 frames of the camera's scene to its analyzer, on the analyzer's executor, while bound: one frame at
 * a time (the next comes a frame interval after the analyzer closes the last one).
 */
class ImageAnalysis private constructor(targetRotation: Int, aspectRatio: Int) :
    UseCase(targetRotation, aspectRatio, null, 640) {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private var executor: Executor? = null
    private var analyzer: Analyzer? = null
    private var frameOut = false

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        synchronized(this) {
            this.executor = executor
            this.analyzer = analyzer
        }
        feed(0)
    }

    override fun bind(camera: Camera) {
        super.bind(camera)
        feed(0)
    }

    private fun feed(delayMs: Long) {
        sensorClock.schedule({
            synchronized(this) {
                val camera = camera ?: return@schedule
                val size = attachedSurfaceResolution ?: return@schedule
                val analyzer = analyzer ?: return@schedule
                if (frameOut) return@schedule
                frameOut = true
                val frame = yuvFrame(size, camera.sceneColor, rotationDegrees(camera)) {
                    synchronized(this) { frameOut = false }
                    feed(FRAME_INTERVAL_MS)
                }
                executor!!.execute { analyzer.analyze(frame) }
            }
        }, delayMs, TimeUnit.MILLISECONDS)
    }

    class Builder : RatioBuilder<ImageAnalysis>(::ImageAnalysis)

    private companion object {
        const val FRAME_INTERVAL_MS = 33L
        val sensorClock = Executors.newSingleThreadScheduledExecutor { Thread(it, "camera-standin").apply { isDaemon = true } }
    }
}

class ImageCaptureException(message: String) : Exception(message)

/**
 * Takes JPEG pictures of the camera's scene at the capture's resolution. Like a device's capture buffers, at most
 * [MAX_IMAGES] pictures can be out at once: until one is closed, further captures fail.
 */
class ImageCapture private constructor(targetRotation: Int, targetResolution: Size?) :
    UseCase(targetRotation, AspectRatio.RATIO_4_3, targetResolution, 1920) {
    abstract class OnImageCapturedCallback {
        open fun onCaptureSuccess(image: ImageProxy) = image.close()
        open fun onError(exception: ImageCaptureException) {}
    }

    fun takePicture(executor: Executor, callback: OnImageCapturedCallback) {
        val camera = camera
        val size = attachedSurfaceResolution
        if (camera == null || size == null) {
            executor.execute { callback.onError(ImageCaptureException("Not bound to a valid Camera")) }
            return
        }
        if (openImages.incrementAndGet() > MAX_IMAGES) {
            openImages.decrementAndGet()
            executor.execute { callback.onError(ImageCaptureException("Maximum number of images acquired")) }
            return
        }
        val frame = jpegFrame(size, camera.sceneColor, rotationDegrees(camera)) { openImages.decrementAndGet() }
        executor.execute { callback.onCaptureSuccess(frame) }
    }

    private val openImages = AtomicInteger()

    class Builder {
        private var targetRotation = Surface.ROTATION_0
        private var targetResolution: Size? = null
        fun setTargetRotation(rotation: Int) = apply { targetRotation = rotation }
        fun setTargetResolution(resolution: Size) = apply { targetResolution = resolution }
        fun build() = ImageCapture(targetRotation, targetResolution)
    }

    private companion object {
        const val MAX_IMAGES = 2
    }
}
