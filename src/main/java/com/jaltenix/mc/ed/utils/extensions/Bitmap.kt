/*
 * Bitmap helpers that compress to memory, read the EXIF orientation from an image file, rotate to
 * match it, and scale down through Glide. The rotation helpers read the path they are given, not
 * the bitmap, so the path must be the file the bitmap was decoded from.
 */
package com.jaltenix.mc.ed.utils.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import com.bumptech.glide.Glide
import com.jaltenix.mc.mrz.utils.AppLogger
import com.jaltenix.mc.mrz.utils.compressFormat
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Bitmap.compressToStream(): ByteArrayOutputStream {
    val bitmapStream = ByteArrayOutputStream()
    // Quality 86 on the 0–100 scale; the whole image is written into memory.
    compress(
        compressFormat,
        86,
        bitmapStream
    )
    return bitmapStream
}

@Throws(IOException::class)
fun Bitmap.getExifRotation(imagePath: String): Int {
    val ei = ExifInterface(imagePath)
    val orientation = ei.getAttributeInt(
        ExifInterface.TAG_ORIENTATION,
        ExifInterface.ORIENTATION_NORMAL
    )
    AppLogger.debug(this.javaClass.simpleName, "orientation = $orientation")
    // Only the three plain rotations map to degrees; mirrored or transposed orientations and a
    // missing tag give 0.
    return when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }
}

fun Bitmap.rotateByExif(
    imagePath: String
): Bitmap {
    var bmp = this
    try {
        val ei = ExifInterface(imagePath)
        val orientation = ei.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
        AppLogger.debug(this.javaClass.simpleName, "orientation = $orientation")
        val matrix = Matrix()
        var rotate = true
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90F)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180F)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270F)
            else -> rotate = false
        }
        // For 90 or 270 the new bitmap swaps width and height, e.g. 4000x3000 becomes 3000x4000.
        if (rotate) {
            AppLogger.debug("Bitmap", "rotateBitmapWithExifDatas: rotate ? $rotate")
            bmp = Bitmap.createBitmap(
                bmp, 0, 0,
                bmp.width, bmp.height, matrix, false
            )
        }
    } catch (e: Exception) {
        // Any failure, such as an unreadable file, is swallowed and the unrotated bitmap is
        // returned.
        e.printStackTrace()
    }
    return bmp
}

suspend fun Bitmap.scaleDown(context: Context, maxScreenSize: Int): Bitmap {
    // get() blocks until Glide finishes loading, so the work runs on the IO dispatcher.
    val scaledBitmap = withContext(Dispatchers.IO) {
        val value = Glide.with(context)
            .asBitmap()
            .load(this@scaleDown)
            .override(maxScreenSize)
            .submit()
            .get()
        value
    }
    return scaledBitmap
}
