// Stand-in for the camera device and CameraX: the frames a camera hands out (plain generated pictures of its
// scene), only the members the SDK calls.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.Image
import android.util.Size
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Unlike frames from a real camera, these frames are generated on request and hold one flat colour
 * rather than sensor data.
 */
interface ImageInfo {
    val rotationDegrees: Int
}

interface ImageProxy : AutoCloseable {
    interface PlaneProxy {
        val buffer: ByteBuffer
        val rowStride: Int
        val pixelStride: Int
    }

    val width: Int
    val height: Int
    val format: Int
    val planes: Array<PlaneProxy>
    val imageInfo: ImageInfo

    /** The frame as an android.media.Image. */
    val image: Image?

    override fun close()
}

internal class FramePlane(override val buffer: ByteBuffer, override val rowStride: Int, override val pixelStride: Int) :
    ImageProxy.PlaneProxy

/** A frame; [onClose] runs once, on the first close. */
internal class Frame(
    override val width: Int,
    override val height: Int,
    override val format: Int,
    override val planes: Array<ImageProxy.PlaneProxy>,
    rotation: Int,
    private val onClose: () -> Unit = {},
) : ImageProxy {
    private val closed = AtomicBoolean(false)
    override val imageInfo = object : ImageInfo {
        override val rotationDegrees = rotation
    }
    override val image: Image = object : Image() {
        override fun getFormat() = this@Frame.format
        override fun getWidth() = this@Frame.width
        override fun getHeight() = this@Frame.height
        // Every frame here reports timestamp 0, whereas a real android.media.Image gives each
        // frame its own capture time.
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes(): Array<Image.Plane> = this@Frame.planes.map { plane ->
            object : Image.Plane() {
                override fun getRowStride() = plane.rowStride
                override fun getPixelStride() = plane.pixelStride
                override fun getBuffer() = plane.buffer
            }
        }.toTypedArray()
        override fun close() = this@Frame.close()
    }

    override fun close() {
        if (closed.compareAndSet(false, true)) onClose()
    }
}

/** A YUV_420_888 frame (BT.601, planar) of one plain colour. */
internal fun yuvFrame(size: Size, color: Int, rotationDegrees: Int, onClose: () -> Unit): ImageProxy {
    val r = Color.red(color)
    val g = Color.green(color)
    val b = Color.blue(color)
    val y = 16 + ((66 * r + 129 * g + 25 * b + 128) shr 8)
    val u = 128 + ((-38 * r - 74 * g + 112 * b + 128) shr 8)
    val v = 128 + ((112 * r - 94 * g - 18 * b + 128) shr 8)
    val chroma = ((size.width + 1) / 2) * ((size.height + 1) / 2)
    fun plane(value: Int, count: Int, rowStride: Int) =
        FramePlane(ByteBuffer.wrap(ByteArray(count) { value.toByte() }), rowStride, 1)
    val planes = arrayOf<ImageProxy.PlaneProxy>(
        plane(y, size.width * size.height, size.width),
        plane(u, chroma, (size.width + 1) / 2),
        plane(v, chroma, (size.width + 1) / 2),
    )
    return Frame(size.width, size.height, ImageFormat.YUV_420_888, planes, rotationDegrees, onClose)
}

/** A JPEG frame of one plain colour: a single plane of compressed bytes. */
internal fun jpegFrame(size: Size, color: Int, rotationDegrees: Int, onClose: () -> Unit): ImageProxy {
    val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(color)
    val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    bitmap.recycle()
    val plane = FramePlane(ByteBuffer.wrap(bytes), 0, 0)
    return Frame(size.width, size.height, ImageFormat.JPEG, arrayOf(plane), rotationDegrees, onClose)
}
