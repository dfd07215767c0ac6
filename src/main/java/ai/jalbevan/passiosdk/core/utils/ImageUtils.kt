package ai.jalbevan.passiosdk.core.utils

import android.graphics.Matrix
import androidx.annotation.Keep

object ImageUtils {

    fun convertYuv420ToArgb8888(
        yData: ByteArray,
        uData: ByteArray,
        vData: ByteArray,
        width: Int,
        height: Int,
        yRowStride: Int,
        uvRowStride: Int,
        uvPixelStride: Int,
        output: IntArray
    ) {
        // The native call takes output before the strides and always gets halfSize = false.
        nativeConvertYUV420ToARGB8888(
            yData,
            uData,
            vData,
            width,
            height,
            output,
            yRowStride,
            uvRowStride,
            uvPixelStride,
            false
        )
    }

    @JvmStatic
    fun getTransformationMatrix(
        srcWidth: Int,
        srcHeight: Int,
        dstWidth: Int,
        dstHeight: Int,
        applyRotation: Int,
        maintainAspectRatio: Boolean
    ): Matrix {
        val matrix = Matrix()

        if (applyRotation != 0 && applyRotation % 90 == 0) {
            // Translate so center of image is at origin.
            matrix.postTranslate(-srcWidth / 2.0f, -srcHeight / 2.0f)

            // Rotate around origin.
            matrix.postRotate(applyRotation.toFloat())
        }

        // True for 90, 270 and -90, which swap width and height. For 180, (180 + 90) % 180 = 90,
        // so there is no swap.
        val transpose = (Math.abs(applyRotation) + 90) % 180 == 0

        val inWidth = if (transpose) srcHeight else srcWidth
        val inHeight = if (transpose) srcWidth else srcHeight

        // Apply scaling if necessary.
        if (inWidth != dstWidth || inHeight != dstHeight) {
            // With src 640x480 and rotation 90, the input is 480x640. For dst 300x300, x = 0.625
            // and y = 0.46875. Keeping the aspect ratio uses 0.625, which gives 300x400, so 100
            // rows fall outside dst.
            val scaleFactorX = dstWidth / inWidth.toFloat()
            val scaleFactorY = dstHeight / inHeight.toFloat()

            if (maintainAspectRatio) {
                // Scale by the larger factor so that dst is filled completely while
                // maintaining the aspect ratio. Some image may fall off the edge.
                val scaleFactor = Math.max(scaleFactorX, scaleFactorY)
                matrix.postScale(scaleFactor, scaleFactor)
            } else {
                // Scale exactly to fill dst from src.
                matrix.postScale(scaleFactorX, scaleFactorY)
            }
        }

        // Post operations apply in call order: centre on the origin, rotate, scale, then move to
        // the centre of dst.
        if (applyRotation != 0) {
            // Translate back from origin centered reference to destination frame.
            matrix.postTranslate(dstWidth / 2.0f, dstHeight / 2.0f)
        }

        return matrix
    }

    @Keep
    private external fun nativeConvertYUV420ToARGB8888(
        yData: ByteArray,
        uData: ByteArray,
        vData: ByteArray,
        width: Int,
        height: Int,
        output: IntArray,
        yRowStride: Int,
        uvRowStride: Int,
        uvPixelStride: Int,
        halfSize: Boolean
    )
}
