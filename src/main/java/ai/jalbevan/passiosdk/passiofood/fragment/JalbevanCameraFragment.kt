/*
 * Ties CameraX startup to the fragment lifecycle through the SDK. onResume either starts the
 * camera or requests permission, onRequestPermissionsResult finishes that request, and
 * onDestroyView stops the camera. While running, the SDK calls back into the fragment as its view
 * provider for the lifecycle owner and the preview view, which subclasses supply.
 */
package ai.jalbevan.passiosdk.passiofood.fragment

import ai.jalbevan.passiosdk.CameraPermissions
import ai.jalbevan.passiosdk.core.camera.JalbevanCameraViewProvider
import ai.jalbevan.passiosdk.passiofood.JalbevanSDK
import android.content.pm.PackageManager
import android.view.Surface
import androidx.camera.core.CameraSelector
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

/**
 * On every resume, starts the camera if permission is held; otherwise asks for it once while the
 * view lives, so a denial settles instead of being asked again on each resume. Subclasses supply
 * the preview view and handle the ready and denied outcomes.
 */
abstract class JalbevanCameraFragment(
    private val tapToFocus: Boolean = false,
    private val useFrontCamera: Boolean = false
) : Fragment(), JalbevanCameraViewProvider {

    /**
     * Cleared in onDestroyView, so a recreated view may prompt once more.
     */
    private var permissionRequested = false

    fun hasPermissions(): Boolean {
        // Checks only the first entry of the permission array, though the request asks for all of
        // them.
        val currentPermission = CameraPermissions.PERMISSION_ARRAY[0]
        return ContextCompat.checkSelfPermission(
            requireContext(),
            currentPermission
        ) == PackageManager.PERMISSION_GRANTED
    }

    override fun onDestroyView() {
        super.onDestroyView()

        JalbevanSDK.instance.stopCamera()
        permissionRequested = false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // 581 matches the request code sent from onResume; results for other codes are ignored.
        if (requestCode == 581) {
            val currentPermission = CameraPermissions.PERMISSION_ARRAY[0]
            // Rereads the current permission state instead of reading grantResults.
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    currentPermission
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // startCamera is called before onCameraReady, so subclasses are notified only
                // after the SDK has been asked to start.
                startJalbevanCamera()
                onCameraReady()
            } else {
                onCameraPermissionDenied()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (hasPermissions()) {
            startJalbevanCamera()
            onCameraReady()
        } else if (!permissionRequested) {
            permissionRequested = true
            requestPermissions(CameraPermissions.PERMISSION_ARRAY, 581)
        }
    }

    override fun requestCameraLifecycleOwner(): LifecycleOwner {
        return this
    }

    override fun requestPreviewView(): PreviewView {
        return getPreviewView()
    }

    open fun startJalbevanCamera() {

        val lensFacing: Int = if (useFrontCamera) {
            CameraSelector.LENS_FACING_FRONT
        } else {
            CameraSelector.LENS_FACING_BACK
        }

        // Display rotation is fixed at ROTATION_0, whatever the device orientation.
        JalbevanSDK.instance.startCamera(
            jalbevanCameraViewProvider = this,
            displayRotation = Surface.ROTATION_0,
            cameraFacing = lensFacing,
            tapToFocus = tapToFocus
        )
    }

    /**
     * Handed to the SDK through requestPreviewView whenever it asks.
     */
    abstract fun getPreviewView(): PreviewView

    abstract fun onCameraReady()

    abstract fun onCameraPermissionDenied()

}
