/*
 * Renders a PDF page to a white-backed ARGB_8888 bitmap of a given width, keeping the page's
 * aspect ratio.
 */
package com.jaltenix.mc.ed.utils.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun PdfRenderer.Page.renderPageToBitmap(
    width: Int
): Bitmap {
    // use closes the page once rendering returns, so the Page can't be rendered again afterwards.
    return use { page ->
        val bitmap = page.createPageBitmap(width)
        page.render(
            bitmap,
            null,
            null,
            PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
        )
        bitmap
    }
}

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
private fun PdfRenderer.Page.createPageBitmap(
    width: Int
): Bitmap {
    // Height keeps the aspect ratio: a 500 by 700 page at width 1000 gives 1400.
    val height = (width.toFloat() / this.width * this.height).toInt()
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.WHITE)
    canvas.drawBitmap(bitmap, 0f, 0f, null)
    return bitmap
}
