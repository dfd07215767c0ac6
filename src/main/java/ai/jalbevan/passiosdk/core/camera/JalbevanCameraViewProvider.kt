package ai.jalbevan.passiosdk.core.camera

import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner

/**
 * Hands the camera the view that shows its preview and the lifecycle it is bound to.
 */
interface JalbevanCameraViewProvider {
    fun requestPreviewView(): PreviewView
    fun requestCameraLifecycleOwner(): LifecycleOwner
}
