package com.jaltenix.mc.ed.extensions

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.Log
import java.io.ByteArrayOutputStream

/**
 * Defines the default configuration for bitmap compression.
 */
val COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG
/**
 * Quality on the 0 to 100 scale of Bitmap.compress.
 */
const val JPEG_QUALITY = 86

/**
 * Max image size
 */
const val MAX_SIZE = 2160

/**
 * Compresses this [Bitmap] into a [ByteArrayOutputStream].
 *
 * This extension function converts the bitmap to a JPEG format with the specified
 * compression quality and returns the result in a [ByteArrayOutputStream].
 *
 * @return A [ByteArrayOutputStream] containing the compressed image data in JPEG format.
 */
fun Bitmap.toJpegStream(): ByteArrayOutputStream {
    val stream = ByteArrayOutputStream()
    this.compress(COMPRESS_FORMAT, JPEG_QUALITY, stream)
    return stream
}

/**
 * Only the plain 90, 180 and 270 degree orientations are applied. Mirrored orientations, missing
 * EXIF and any exception return this bitmap unchanged.
 */
fun Bitmap.rotateByExif(imagePath: String): Bitmap {
    try {
        val ei = ExifInterface(imagePath)
        val orientation = ei.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
        Log.d(javaClass.simpleName, "orientation = $orientation")

        val rotatedBitmap: Bitmap
        val matrix = Matrix()
        var rotate = true
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            else -> rotate = false
        }
        if (rotate) {
            Log.d(
                "Bitmap",
                "rotateBitmapWithExifDatas: rotate ? $rotate"
            )
            // For 90 and 270 degrees the result has width and height swapped.
            rotatedBitmap = Bitmap.createBitmap(this, 0, 0, width, height, matrix, false)
            return rotatedBitmap
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return this
}
/**
 * The longer side becomes maxImageSize and the ratio is kept, truncated: 4000x3000 at 2160 gives
 * 2160x1620. Smaller images are scaled up.
 */
fun Bitmap.scaleDown(maxImageSize: Int): Bitmap {
    val originalResolution = "${this.width}x${this.height}"
    Log.d(javaClass.simpleName, "scaleBitmapDown: original resolution = $originalResolution")
    return if (this.height > this.width) {
        Bitmap.createScaledBitmap(this, (maxImageSize.toFloat() * this.width / this.height).toInt(), maxImageSize, false)
    } else if (this.width > this.height) {
        Bitmap.createScaledBitmap(this, maxImageSize, (maxImageSize.toFloat() * this.height / this.width).toInt(), false)
    } else {
        Bitmap.createScaledBitmap(this, maxImageSize, maxImageSize, false)
    }
}
