// Stand-in for the camera device and CameraX: the view that shows the camera preview, a plain View here (no pixels
// are streamed to it), only the members the SDK calls.
package androidx.camera.view

import android.content.Context
import android.view.View
import androidx.camera.core.Preview

class PreviewView(context: Context) : View(context) {
    enum class ImplementationMode { PERFORMANCE, COMPATIBLE }

    var implementationMode = ImplementationMode.PERFORMANCE

    val surfaceProvider: Preview.SurfaceProvider = object : Preview.SurfaceProvider {}
}
