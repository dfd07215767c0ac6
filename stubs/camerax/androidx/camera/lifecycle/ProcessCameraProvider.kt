// Stand-in for the camera device and CameraX: the process-wide provider that binds use cases to the device's back
// and front cameras for a lifecycle, only the members the SDK calls.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.DoneFuture
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
    private val cameras = Camera.device()

    /** The back camera first, then the front one. */
    val availableCameraInfos: List<CameraInfo>
        get() = cameras.map { it.cameraInfo }

    /** Binds [useCases] to the selected camera until they are unbound or [owner] is destroyed. Main thread only. */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?): Camera {
        val camera = cameras.firstOrNull { it.lensFacing == selector.lensFacing }
            ?: throw IllegalArgumentException("No available camera can be found")
        val bound = useCases.filterNotNull()
        for (useCase in bound) {
            camera.useCases.add(useCase)
            useCase.bind(camera)
        }
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) bound.filter { it.camera === camera }.forEach { camera.unbind(it) }
        })
        return camera
    }

    fun isBound(useCase: UseCase) = useCase.camera != null

    fun unbindAll() {
        for (camera in cameras) camera.useCases.toList().forEach { camera.unbind(it) }
    }

    companion object {
        private val instance by lazy { ProcessCameraProvider() }

        @Suppress("UNUSED_PARAMETER")
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = DoneFuture(instance)
    }
}
