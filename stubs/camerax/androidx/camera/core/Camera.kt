// Stand-in for the camera device and CameraX (androidx.camera is served by no registry here): a camera with a
// zoom range, sensor rotation, torch and focus, chosen by lens facing. Only the members the SDK calls.
package androidx.camera.core

import android.graphics.Color
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

object AspectRatio {
    const val RATIO_4_3 = 0
    const val RATIO_16_9 = 1
}

object TorchState {
    const val OFF = 0
    const val ON = 1
}

class CameraInfoUnavailableException(message: String) : Exception(message)

class CameraSelector private constructor(internal val lensFacing: Int) {
    class Builder {
        private var lensFacing = LENS_FACING_BACK
        fun requireLensFacing(lensFacing: Int) = apply { this.lensFacing = lensFacing }
        fun build() = CameraSelector(lensFacing)
    }

    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1
    }
}

/**
 * One camera of the device. Its largest output has [maxLongSide] pixels on the long side; it films a plain scene of
 * [sceneColor].
 */
class Camera internal constructor(
    internal val lensFacing: Int,
    sensorRotationDegrees: Int,
    minZoom: Float,
    maxZoom: Float,
    internal val maxLongSide: Int,
    internal val sceneColor: Int,
) {
    /** Use cases bound to this camera; it is active (torch, zoom, focus) while there is one. */
    internal val useCases = CopyOnWriteArraySet<UseCase>()
    val cameraInfo = CameraInfo(sensorRotationDegrees, ZoomState(minZoom, maxZoom, minZoom))
    val cameraControl = CameraControl(this)

    internal fun unbind(useCase: UseCase) {
        useCases.remove(useCase)
        useCase.unbind()
        if (useCases.isEmpty()) cameraInfo.torch.update(TorchState.OFF)
    }

    internal companion object {
        fun device() = listOf(
            Camera(CameraSelector.LENS_FACING_BACK, 90, 1f, 8f, 1920, Color.rgb(200, 120, 60)),
            Camera(CameraSelector.LENS_FACING_FRONT, 270, 1f, 2f, 1280, Color.rgb(90, 140, 200)),
        )
    }
}

class ZoomState internal constructor(val minZoomRatio: Float, val maxZoomRatio: Float, val zoomRatio: Float)

class CameraInfo internal constructor(val sensorRotationDegrees: Int, zoom: ZoomState) {
    internal val zoom = MutableLiveData(zoom)
    internal val torch = MutableLiveData(TorchState.OFF)
    /** Where the camera last focused. */
    @Volatile internal var focusPoint: MeteringPoint? = null
    val zoomState: LiveData<ZoomState> get() = zoom
    val torchState: LiveData<Int> get() = torch
}

class CameraControl internal constructor(private val camera: Camera) {
    /** Fails, leaving the zoom as it was, when the camera is inactive or [ratio] is outside its range. */
    fun setZoomRatio(ratio: Float): ListenableFuture<Void?> {
        val zoom = camera.cameraInfo.zoom.value!!
        if (camera.useCases.isEmpty()) return DoneFuture(error = IllegalStateException("Camera is not active."))
        if (ratio < zoom.minZoomRatio || ratio > zoom.maxZoomRatio) {
            return DoneFuture(error = IllegalArgumentException("Requested zoomRatio $ratio is not within valid range"))
        }
        camera.cameraInfo.zoom.update(ZoomState(zoom.minZoomRatio, zoom.maxZoomRatio, ratio))
        return DoneFuture(null)
    }

    fun enableTorch(torch: Boolean): ListenableFuture<Void?> {
        if (camera.useCases.isEmpty()) return DoneFuture(error = IllegalStateException("Camera is not active."))
        camera.cameraInfo.torch.update(if (torch) TorchState.ON else TorchState.OFF)
        return DoneFuture(null)
    }

    fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<Boolean> {
        if (camera.useCases.isEmpty()) return DoneFuture(error = IllegalStateException("Camera is not active."))
        // The plain scene is in focus everywhere: a point on the preview is always focused.
        camera.cameraInfo.focusPoint = action.point
        return DoneFuture(action.point.x in 0f..1f && action.point.y in 0f..1f)
    }
}

/** Sets the value at once on the main thread, else posts it there. */
internal fun <T> MutableLiveData<T>.update(value: T) {
    if (Looper.myLooper() == Looper.getMainLooper()) this.value = value else postValue(value)
}

/** A future that is complete from the start, with a value or an error. */
internal class DoneFuture<V>(private val value: V? = null, private val error: Throwable? = null) : ListenableFuture<V> {
    override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
    override fun cancel(mayInterruptIfRunning: Boolean) = false
    override fun isCancelled() = false
    override fun isDone() = true
    @Suppress("UNCHECKED_CAST")
    override fun get(): V = if (error != null) throw ExecutionException(error) else value as V
    override fun get(timeout: Long, unit: TimeUnit): V = get()
}
