/*
 * Pans the image with one finger: a down records the touch point, and each move shifts the shown
 * image matrix by the distance from the last point, then takes the new point as the base.
 */
package com.jaltenix.mc.ed.views

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image that a finger drags around (pans) inside the view.
 */
open class TouchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private val panMatrix = Matrix()
    private var lastX = 0f
    private var lastY = 0f

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                panMatrix.set(imageMatrix)
                panMatrix.postTranslate(event.x - lastX, event.y - lastY)
                // Only under MATRIX does the view draw with imageMatrix, so the shift would not
                // show otherwise.
                scaleType = ScaleType.MATRIX
                imageMatrix = panMatrix
                lastX = event.x
                lastY = event.y
            }
        }
        // True for every event, so the view keeps getting a gesture's moves after its down.
        return true
    }
}
