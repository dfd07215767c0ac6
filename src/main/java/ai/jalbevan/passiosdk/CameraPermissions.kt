/*
 * Lists the runtime permissions that camera features need, here only CAMERA.
 */
package ai.jalbevan.passiosdk

import android.Manifest

object CameraPermissions {
    val PERMISSION_ARRAY = arrayOf(Manifest.permission.CAMERA)
}
