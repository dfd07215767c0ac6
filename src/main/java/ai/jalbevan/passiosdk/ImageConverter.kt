package ai.jalbevan.passiosdk

import ai.jalbevan.passiosdk.core.os.NativeUtils
import ai.jalbevan.passiosdk.core.utils.ImageUtils
import android.content.Context
import android.graphics.Bitmap
import androidx.camera.core.ImageProxy

/**
 * Turns YUV_420_888 camera frames into ARGB_8888 bitmaps through the native conversion in ImageUtils.
 */
class ImageConverter(@Suppress("UNUSED_PARAMETER") context: Context) {

    /**
     * Writes [imageProxy]'s pixels into [bitmap], which must have the frame's width and height.
     */
    fun convert(imageProxy: ImageProxy, bitmap: Bitmap) {
        // The conversion lives in the SDK's native library, which NativeUtils' factory loads.
        NativeUtils.lazyInstance.value
        val (y, u, v) = imageProxy.planes.map { plane ->
            val buffer = plane.buffer.duplicate().apply { rewind() }
            ByteArray(buffer.remaining()).also { buffer.get(it) }
        }
        val width = imageProxy.width
        val height = imageProxy.height
        val output = IntArray(width * height)
        ImageUtils.convertYuv420ToArgb8888(
            y, u, v, width, height,
            imageProxy.planes[0].rowStride, imageProxy.planes[1].rowStride, imageProxy.planes[1].pixelStride,
            output
        )
        bitmap.setPixels(output, 0, width, 0, 0, width, height)
    }
}
