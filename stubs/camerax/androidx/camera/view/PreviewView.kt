// Stand-in for the camera device and CameraX: the view that shows the camera preview, a plain View here (no pixels
// are streamed to it), only the members the SDK calls.
package androidx.camera.view

import android.content.Context
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.MeteringPoint
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.Preview

class PreviewView(context: Context) : View(context) {
    enum class ImplementationMode { PERFORMANCE, COMPATIBLE }

    var implementationMode = ImplementationMode.PERFORMANCE

    /** The preview shown here, once a Preview is handed this view's surface provider. */
    private var preview: Preview? = null

    val surfaceProvider = Preview.SurfaceProvider { preview = it }

    /**
     * Maps a point on this view to the frame in the sensor's orientation: the view shows the frame turned upright
     * (and mirrored for the front camera), so the point is turned back. Unturned while no camera is bound.
     */
    val meteringPointFactory = object : MeteringPointFactory() {
        override fun createPoint(x: Float, y: Float): MeteringPoint {
            val preview = preview
            val camera = preview?.camera
            val u = if (camera?.lensFacing == CameraSelector.LENS_FACING_FRONT) 1 - x / width else x / width
            val v = y / height
            return when (camera?.let { preview.rotationDegrees(it) }) {
                90 -> MeteringPoint(v, 1 - u)
                180 -> MeteringPoint(1 - u, 1 - v)
                270 -> MeteringPoint(1 - v, u)
                else -> MeteringPoint(u, v)
            }
        }
    }
}
