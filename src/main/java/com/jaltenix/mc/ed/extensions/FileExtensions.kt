package com.jaltenix.mc.ed.extensions

import android.content.Context
import com.jaltenix.mc.mrz.utils.RandomUtils
import com.jaltenix.mc.mrz.utils.GlideHelper
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Create a timestamped file in the given [File] location
 *
 * @param prefix prefix for file content only containing A-Za-z0-9
 * @param extension file extension
 * @return [File]
 */
fun File.createTimestampedFile(prefix: String, extension: String) = File(
    this,
    "${prefix}_${
        RandomUtils.randomString(10)
    }_${
        SimpleDateFormat("yyyyMMdd_HHmmss",
                         Locale.getDefault())
            .format(Date())
    }${extension}"
)

/**
 * Save a downscaled bitmap file
 *
 * @param context received context
 * @param dimension new dimension for Bitmap to downscale
 * @return resized [File]
 */
fun File.saveDownscaledImage(context: Context, dimension: Int): File {
    // Receive your fetched bitmap using this file object
    val futureImage = GlideHelper.getRequestManager(context)
        .asBitmap()
        .load(this)
        .submit()
    // Scale down and compress to JPEG
    val bos = futureImage.get()
        .scaleDown(maxImageSize = dimension)
        .toJpegStream()
    // Write to file the JPEG Compressed Stream
    with(FileOutputStream(this)) {
        // get() blocked until Glide fully decoded the file, so overwriting that same file here is
        // possible. The content is JPEG whatever the extension. Because of that blocking call, run
        // this off the main thread.
        write(bos.toByteArray())
        close()
    }
    return this
}
