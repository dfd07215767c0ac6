/*
 * Runs a CameraX session for preview, throttled frame analysis, still capture, torch, zoom and
 * tap-to-focus behind the JalbevanCameraProxy interface. Both startCamera variants wait for the
 * process camera provider on the main executor. They unbind whatever was bound, build preview,
 * analysis and capture use cases, and bind all three to the view provider's lifecycle owner. They
 * then record the frame and preview sizes, notify the listener, and pass the zoom range and
 * preview resolution to onCameraReady. Analyzer frames, capture callbacks and runOnCameraThread
 * tasks all run on one single-thread executor. Torch, zoom and focus only act while the provider
 * and camera fields are set, and stopCamera clears both.
 */
package ai.jalbevan.passiosdk.core.camera

import ai.jalbevan.passiosdk.DebugFlags
import ai.jalbevan.passiosdk.ImageConverter
import ai.jalbevan.passiosdk.JalbevanLog

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.util.Log
import android.util.Size
import android.view.MotionEvent

import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class JalbevanCameraXProxy : JalbevanCameraProxy() {
    private var cameraProvider: ProcessCameraProvider? = null
    private var previewUseCase: Preview? = null
    private var camera: Camera? = null
    /**
     * Created once per instance and shut down only in finalize, so every task submitted here runs
     * one at a time, in submit order, on the same worker thread.
     */
    private val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Both sizes stay null until a bind succeeds, so their getters report 0x0 before that.
     */
    private var frameSize: Size? = null
    private var previewSize: Size? = null
    private var imageCapture: ImageCapture? = null
    private var converter: ImageConverter? = null
    /**
     * Only the displayRotation variant of startCamera reads this; the configurator variant takes
     * its use cases from the configurator and ignores it.
     */
    private var captureAspectRatio: Int = AspectRatio.RATIO_16_9

    /**
     * Forwards at most one frame per frameTime milliseconds to the listener and closes the rest so
     * CameraX can deliver newer ones. For example, with frameTime 100 and frames at t, t+40 and
     * t+110 ms, the first and third are forwarded and the second is closed. A forwarded frame is
     * not closed here, so closing it falls to whoever receives it.
     */
    inner class CameraAnalyzer : ImageAnalysis.Analyzer {
        private var lastAnalyzedTimestamp: Long = 0L
        override fun analyze(image: ImageProxy) {
            // A proxy without an underlying media image is closed and dropped, and it does not
            // advance the throttle timestamp.
            if (image.image == null) {
                image.close()
                return
            }
            val currentTimestamp = System.currentTimeMillis()
            // lastAnalyzedTimestamp starts at 0, so the first frame after creation always passes;
            // each start builds a fresh analyzer, which resets the throttle.
            if (currentTimestamp - lastAnalyzedTimestamp >= frameTime) {
                lastAnalyzedTimestamp = currentTimestamp
                jalbevanCameraListener?.analyzeImage(image)
            } else {
                image.close()
            }
        }
    }

    override fun runOnCameraThread(task: Runnable) {
        cameraExecutor.submit(task)
    }

    protected fun finalize() {
        cameraExecutor.shutdown()
    }

    override fun getFrameSize(): Size {
        return frameSize ?: Size(0, 0)
    }

    override fun getPreviewSize(): Size {
        return previewSize ?: Size(0, 0)
    }

    // Picks the standard aspect ratio (4:3 or 16:9) closest to the given dimensions
    private fun aspectRatio(width: Int, height: Int): Int {
        // Using max over min makes orientation irrelevant. For 1920x1080 the ratio is 1.778, which
        // is 0.444 from 4:3 and 0 from 16:9, so the result is 16:9; 1440x1080 gives 4:3, and a tie
        // also goes to 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    @SuppressLint("MissingPermission")
    override fun startCamera(configurator: JalbevanCameraConfigurator, onCameraReady: (JalbevanCameraData) -> Unit) {
        // Without the view provider there is no context for the provider future and no lifecycle
        // owner to bind to, so the start is abandoned with only a log.
        val viewProvider = viewProviderRef?.get()
        if(viewProvider == null) {
            JalbevanLog.log("Unable to start camera, view provider is null!", "message", "PAS-", "JalbevanCameraXProxy", "Unable to start camera, view provider is null!")
            return
        }
        val cameraSelector = CameraSelector.Builder().requireLensFacing(configurator.cameraFacing()).build()
        val cameraFuture = ProcessCameraProvider.getInstance(viewProvider.requestPreviewView().context)
        // Runs on the main thread once the provider future completes; the view provider is checked
        // again because it may have been cleared while the future was pending.
        cameraFuture.addListener({
            val provider = viewProviderRef?.get()
            if(provider == null) {
                JalbevanLog.log("Unable to start camera, view provider is null!", "message", "PAS-", "JalbevanCameraXProxy", "Unable to start camera, view provider is null!")
                return@addListener
            }
            cameraProvider = cameraFuture.get()
            // Clearing every earlier binding makes a repeated start replace the previous session
            // rather than add use cases to it.
            cameraProvider?.unbindAll()
            val imageAnalysis = configurator.analyzer()
            imageAnalysis.setAnalyzer(cameraExecutor, CameraAnalyzer())
            previewUseCase = configurator.preview()
            // Must run before binding because it fills the imageCapture field that is passed to
            // bindToLifecycle.
            createImageCapture(viewProvider)
            try {
                camera = cameraProvider!!.bindToLifecycle(
                    viewProvider.requestCameraLifecycleOwner(),  cameraSelector, previewUseCase, imageAnalysis, imageCapture
                )
                // The zoom state can still be unset right after binding; then no zoom is applied
                // and the reported range is 0 to 0.
                val minZoom = camera!!.cameraInfo.zoomState.value?.minZoomRatio
                val maxZoom = camera!!.cameraInfo.zoomState.value?.maxZoomRatio
                if (minZoom != null && maxZoom != null) {
                    configurator.setZoomRatio(minZoom, maxZoom).let {
                        camera!!.cameraControl.setZoomRatio(it)
                    }
                }
                // Attached resolutions exist only after binding. If either one is null, the
                // non-null assertions throw inside the try, so the failure is logged and
                // onCameraReady is not called.
                frameSize = imageAnalysis.attachedSurfaceResolution
                previewSize = previewUseCase!!.attachedSurfaceResolution
                jalbevanCameraListener?.onFrameSize(frameSize!!.width, frameSize!!.height, previewSize!!.width, previewSize!!.height, getSensorRotation() ?: 0)
                // Unknown sizes are reported as 0.
                val previewResolution = previewUseCase!!.resolutionInfo?.resolution
                val cameraData = JalbevanCameraData(
                    minZoom ?: 0f,
                    maxZoom ?: 0f,
                    previewResolution?.width ?: 0,
                    previewResolution?.height ?: 0
                )
                if (DebugFlags.logLevel != 0) {
                    Log.i("PAS-JalbevanCameraXProxy", "Frame size: $frameSize, preview size: $previewSize")
                }
                onCameraReady(cameraData)
            } catch (e: Exception) {
                // Any exception from binding or from the steps after it is only logged; the caller
                // gets no callback.
                Log.e("JalbevanCameraXProxy", "Use case binding failed", e)
            }
        }, ContextCompat.getMainExecutor(viewProvider.requestPreviewView().context))
    }

    /**
     * Stores the ratio and then performs a full restart through the displayRotation variant, which
     * rebuilds preview and analysis with that ratio.
     */
    override fun changeAspectRatio(displayRotation: Int, aspectRatio: Int, cameraFacing: Int, onCameraReady: (JalbevanCameraData) -> Unit) {
        captureAspectRatio = aspectRatio
        startCamera(displayRotation, cameraFacing, onCameraReady)
    }

    @SuppressLint("MissingPermission")
    override fun startCamera(displayRotation: Int, cameraFacing: Int, onCameraReady: (JalbevanCameraData) -> Unit) {
        val viewProvider = viewProviderRef?.get()
        if(viewProvider == null) {
            JalbevanLog.log("Unable to start camera, view provider is null!", "message", "PAS-", "JalbevanCameraXProxy", "Unable to start camera, view provider is null!")
            return
        }
        val cameraProviderFuture = ProcessCameraProvider.getInstance(viewProvider.requestPreviewView().context)
        val cameraSelector = CameraSelector.Builder().requireLensFacing(cameraFacing).build()
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            cameraProvider?.unbindAll()
            // Preview and analysis are requested with the same rotation and aspect ratio, so
            // frames and preview share one orientation and shape.
            val previewBuilder = Preview.Builder().apply {
                setTargetRotation(displayRotation)
                setTargetAspectRatio(captureAspectRatio)
            }
            previewUseCase = previewBuilder.build()
            viewProvider.requestPreviewView().implementationMode = PreviewView.ImplementationMode.PERFORMANCE
            previewUseCase!!.setSurfaceProvider(viewProvider.requestPreviewView().surfaceProvider)


            val imageAnalysis = ImageAnalysis.Builder().apply {
                setTargetRotation(displayRotation)
                setTargetAspectRatio(captureAspectRatio)
            }.build()
            imageAnalysis.setAnalyzer(cameraExecutor, CameraAnalyzer())
            createImageCapture(viewProvider)
            try {
                camera = cameraProvider!!.bindToLifecycle(
                    viewProvider.requestCameraLifecycleOwner(),  cameraSelector, previewUseCase, imageAnalysis, imageCapture
                )
                frameSize = imageAnalysis.attachedSurfaceResolution
                previewSize = previewUseCase!!.attachedSurfaceResolution
                // Unlike the configurator variant, this path applies no zoom ratio and reads the
                // zoom range only after notifying the listener.
                jalbevanCameraListener?.onFrameSize(frameSize!!.width, frameSize!!.height, previewSize!!.width, previewSize!!.height, getSensorRotation() ?: 0)
                val minZoom = camera!!.cameraInfo.zoomState.value?.minZoomRatio
                val maxZoom = camera!!.cameraInfo.zoomState.value?.maxZoomRatio
                val previewResolution = previewUseCase!!.resolutionInfo?.resolution
                val cameraData = JalbevanCameraData(
                    minZoom ?: 0f,
                    maxZoom ?: 0f,
                    previewResolution?.width ?: 0,
                    previewResolution?.height ?: 0
                )
                if (DebugFlags.logLevel != 0) {
                    Log.i("PAS-JalbevanCameraXProxy", "Camera configured: $cameraData")
                }
                onCameraReady(cameraData)
            } catch (e: Exception) {
                Log.e("JalbevanCameraXProxy", "Use case binding failed", e)
            }
        }, ContextCompat.getMainExecutor(viewProvider.requestPreviewView().context))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun enableTapToFocus() {
        val viewProvider = viewProviderRef?.get()
        val previewView = viewProvider?.requestPreviewView()
        // ACTION_DOWN returns true so the view keeps receiving the gesture; focusing happens on
        // ACTION_UP at the lift position, and other actions are left unhandled.
        previewView?.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Start tracking touch
                    true
                }
                MotionEvent.ACTION_UP -> {
                    // Get touch coordinates
                    val point = previewView.meteringPointFactory.createPoint(event.x, event.y)

                    try {
                        // Create focus and metering action
                        val focusAction = FocusMeteringAction.Builder(
                            point,
                            FocusMeteringAction.FLAG_AF
                        )
                            .disableAutoCancel()
                            .build()
                        // Start focus and metering
                        camera?.cameraControl?.startFocusAndMetering(focusAction)
                    } catch (e: CameraInfoUnavailableException) {
                        Log.e("JalbevanCameraXProxy", "Cannot access camera, manual focus failed", e)
                    }
                    true
                }
                else -> false
            }
        }
    }

    override fun enableFlashlight(enabled: Boolean): Boolean {
        // Returns true when the torch request was issued to a bound camera, not when the torch has
        // actually changed state.
        if(cameraProvider == null || previewUseCase == null || cameraProvider!!.isBound(previewUseCase!!) == false) return false
        return camera?.cameraControl?.enableTorch(enabled) != null
    }

    override fun getMinMaxCameraZoomLevel(): Pair<Float?, Float?>? {
        // Null means nothing is bound; each element of the pair is null while the zoom state is
        // still unknown.
        if(cameraProvider == null || previewUseCase == null || cameraProvider!!.isBound(previewUseCase!!) == false) return null
        val minZoomRatio = camera?.cameraInfo?.zoomState?.value?.minZoomRatio
        val maxZoomRatio = camera?.cameraInfo?.zoomState?.value?.maxZoomRatio
        return minZoomRatio to maxZoomRatio
    }

    override fun getSensorRotation(): Int? {
        return camera?.cameraInfo?.sensorRotationDegrees
    }

    override fun setZoomLevel(zoom: Float): Boolean {
        if(cameraProvider == null || previewUseCase == null || cameraProvider!!.isBound(previewUseCase!!) == false) return false
        val minMax = getMinMaxCameraZoomLevel() ?: return false
        // Clamps to the camera's range: with a range of 1 to 8, a request of 10 becomes 8. A
        // missing bound falls back to 1.
        val zoomLevel = zoom.coerceIn(minMax.first ?: 1f, minMax.second ?: 1f)
        return camera?.cameraControl?.setZoomRatio(zoomLevel) != null
    }

    override fun stopCamera() {
        // Clearing provider and camera makes the torch, zoom and focus guards fail afterwards,
        // while imageCapture and previewUseCase keep their last values.
        super.stopCamera()
        cameraProvider?.unbindAll()
        cameraProvider = null
        camera = null
    }

    /**
     * Each start builds a new capture use case and a new converter; rotation comes from the
     * preview view's display, and 1080x1920 is a target resolution, not a guaranteed size.
     */
    private fun createImageCapture(viewProvider: JalbevanCameraViewProvider) {
        imageCapture = ImageCapture.Builder().apply {
            setTargetRotation(viewProvider.requestPreviewView().display.rotation)
            setTargetResolution(Size(1080, 1920))
        }.build()
        converter = ImageConverter(viewProvider.requestPreviewView().context)
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun takePicture(onResult: (Bitmap?) -> Unit) {
        // Before the first start there is no capture use case, so the caller gets null at once.
        if(imageCapture == null) {
            onResult(null)
            return
        }
        // Both callbacks run on cameraExecutor, so onResult is called on that worker thread, not
        // on the main thread.
        imageCapture!!.takePicture(cameraExecutor,  object : ImageCapture.OnImageCapturedCallback() {
            override fun onError(exception: ImageCaptureException) {
                Log.e("PAS-${this@JalbevanCameraXProxy::class.java.simpleName}", "Take picture error: ${exception.message}")
                onResult(null)
            }
            override fun onCaptureSuccess(image: ImageProxy) {
                if(converter == null) {
                    image.close()
                    onResult(null)
                    return
                }
                var bitmap: Bitmap?
                if (image.format == ImageFormat.JPEG) {
                    val buffer = image.planes[0].buffer
                    val bytes = ByteArray(buffer.capacity())
                    buffer.get(bytes)
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, null)
                    val rotation = image.imageInfo.rotationDegrees
                    if (rotation != 0) {
                        val matrix = Matrix()
                        matrix.postRotate(rotation.toFloat())
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    }
                } else {
                    // Other formats are written into a new ARGB bitmap of the image's size by the
                    // converter; no rotation is applied on this path.
                    bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
                    converter!!.convert(image, bitmap)
                }
                // The frame is closed only after its pixels have been copied into the bitmap, and
                // before the result is delivered.
                image.close()
                onResult(bitmap)
            }
        })
    }

}
