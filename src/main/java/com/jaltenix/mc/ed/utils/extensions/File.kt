/*
 * Builds uniquely named image files inside a directory receiver, and rewrites an image file in
 * place with a scaled, compressed copy. Names combine a timestamp formatted in MainApplication's
 * locale with ten random characters from generateRandomString, so files made within the same
 * second still differ. toScaledBitmap decodes the file through Glide, then writes the output of
 * scaleDown and compressToStream back over the same file.
 */
package com.jaltenix.mc.ed.utils.extensions

import android.content.Context
import com.bumptech.glide.Glide
import com.jaltenix.mc.equipment.MainApplication
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The receiver is the parent directory; only the File path is built and nothing is created on
 * disk.
 */
fun File.createTimestampedFile(prefix: String, extension: String = ".jpg"): File {
    val timeStamp: String = SimpleDateFormat(
        "yyyyMMdd_HHmmss", MainApplication.getLocale()
    ).format(Date())
    val randomAlphanumericPart = generateRandomString(10)
    return File(this, "${prefix}_${randomAlphanumericPart}_${timeStamp}${extension}")
}

@Throws(IOException::class)
fun File.createTempImageFile(dateFormat: String = "yyyyMMdd_HHmmss"): File {
    val timeStamp: String = SimpleDateFormat(
        dateFormat, MainApplication.getLocale()
    ).format(Date())
    val randomAlphanumericPart = generateRandomString(10)
    val imageFileName = "JPEG_${timeStamp}_${randomAlphanumericPart}"
    val storageDir: File? = this
    // Unlike createTimestampedFile, this creates an empty file on disk, and createTempFile adds
    // its own random digits between the prefix and the suffix.
    return File.createTempFile(
        imageFileName,  /* prefix */
        ".jpg",  /* suffix */
        storageDir /* directory */
    )
}

private fun generateRandomString(length: Int): String {
    val charPool = ('A'..'Z') + ('0'..'9')
    return (1..length)
        .map { charPool.random() }
        .joinToString("")
}

/**
 * Blocks on Glide's submit().get() until decoding finishes; on any exception it prints the stack
 * trace and returns null, otherwise it returns the receiver, which now holds the scaled bytes.
 */
suspend fun File.toScaledBitmap(context: Context, size: Int): File? {
    try {
        val pictureBitmap = Glide
            .with(context)
            .asBitmap()
            .load(this)
            .submit()
            .get()
        val scaledBitmap = pictureBitmap.scaleDown(context, size)
        val byteArrayPicture = scaledBitmap.compressToStream()
        val fos = FileOutputStream(this)
        fos.write(byteArrayPicture.toByteArray())
        fos.flush()
        fos.close()
        return this
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}
