// Stand-in for the camera device and CameraX: tap-to-focus points and actions, only the members the SDK calls.
package androidx.camera.core

/** A point on the camera's field of view, normalised to [0..1]. */
class MeteringPoint internal constructor(internal val x: Float, internal val y: Float)

abstract class MeteringPointFactory {
    abstract fun createPoint(x: Float, y: Float): MeteringPoint
}

class FocusMeteringAction private constructor(internal val point: MeteringPoint) {
    @Suppress("UNUSED_PARAMETER")
    class Builder(private val point: MeteringPoint, meteringMode: Int) {
        /** The stand-in never cancels a focus by itself. */
        fun disableAutoCancel() = this
        fun build() = FocusMeteringAction(point)
    }

    companion object {
        const val FLAG_AF = 1
    }
}
