/*
 * Captures a finger-drawn signature over an image view. Touch down starts a path, moves extend it
 * with smoothed curves, and lifting the finger paints the path into an offscreen bitmap and marks
 * the view as signed. Each frame draws that bitmap, the stroke in progress and the date text along
 * the bottom left. clear() rebuilds the bitmap to wipe all strokes, and getImageBitmap() returns
 * the drawing cache, so the exported image includes the date text.
 */
package com.jaltenix.mc.ed.utils.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.extensions.dpToPx
import kotlin.math.abs

class SignView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var onSignedListener: OnSignedListener? = null

    /**
     * Must be set before the first draw, since onDraw reads it and a lateinit property throws when
     * read unset.
     */
    lateinit var date: String

    private val path: Path = Path()
    private val strokePaint: Paint
    private val fillPaint: Paint
    private val textPaint: Paint
    private var viewWidth = 0
    private var viewHeight = 0

    private var lastX = 0f
    private var lastY = 0f
    private var hasMoved = false

    private var signingEnabled = true
    private var signed = false

    /**
     * Offscreen canvas over bitmap; it holds every finished stroke, while path holds only the
     * stroke under the finger.
     */
    private lateinit var canvas: Canvas
    private lateinit var bitmap: Bitmap

    init {
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = STROKE_WIDTH.dpToPx().toFloat()
            color = ContextCompat.getColor(context, R.color.colorPrimaryDark)
        }
        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = STROKE_WIDTH.dpToPx().toFloat()
            color = ContextCompat.getColor(context, R.color.colorPrimaryDark)
        }
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = ContextCompat.getColor(context, R.color.grey_muted)
        textPaint.textSize = TEXT_SIZE.dpToPx().toFloat()
        textPaint.textAlign = Paint.Align.LEFT
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        // Replacing the bitmap discards every stroke drawn so far, and clear() relies on this.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawBitmap(bitmap, 0f, 0f, strokePaint)
        canvas.drawPath(path, strokePaint)
        canvas.drawText(date, TEXT_MARGIN.dpToPx().toFloat(), canvas.height - textPaint.textSize, textPaint)
    }

    private fun startStroke(event: MotionEvent?) {
        event?.let {
            path.reset()
            path.moveTo(it.x, it.y)
            lastX = it.x
            lastY = it.y
            invalidate()
        }
    }

    private fun continueStroke(event: MotionEvent?) {
        event?.let {
            val dx = abs(it.x - lastX)
            val dy = abs(it.y - lastY)
            // TOUCH_SLOP is compared with raw pixel distances, not converted from dp. From a last
            // point of (10,10), a move to (12,13) is ignored, while a move to (20,14) adds a
            // curve.
            if (dx >= TOUCH_SLOP || dy >= TOUCH_SLOP) {
                hasMoved = true
                // The previous point becomes the control point and the midpoint becomes the end,
                // so going from (10,10) to (20,14) the curve ends at (15,12), which smooths the
                // corners between samples.
                path.quadTo(lastX, lastY, (it.x + lastX)/2, (it.y + lastY)/2)
                lastX = it.x
                lastY = it.y
                invalidate()
            }
        }
    }

    private fun endStroke() {
        // A tap without movement leaves a dot
        if (!hasMoved) {
            canvas.drawCircle(lastX, lastY, STROKE_WIDTH.dpToPx()/2f, fillPaint)
        }
        // Committing to the offscreen canvas keeps the stroke after path is reset for the next
        // one.
        canvas.drawPath(path, strokePaint)
        path.reset()
        hasMoved = false
        signed = true
        onSignedListener?.onSigned()
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false leaves the gesture unconsumed, so the view gets no further events from
        // it.
        if (!signingEnabled) {
            return false
        }
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> startStroke(event)
            MotionEvent.ACTION_MOVE -> continueStroke(event)
            MotionEvent.ACTION_UP -> endStroke()
        }
        return true
    }

    fun enableSigning() {
        this.signingEnabled = true
    }

    fun clear() {
        // Turning the cache off and on again drops the cached image, so the next getImageBitmap()
        // rebuilds it from the cleared bitmap.
        isDrawingCacheEnabled = false
        onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight)
        invalidate()
        this.isDrawingCacheEnabled = true
        signed = false
        onSignedListener?.onCleared()
    }

    fun isSigned(): Boolean {
        return signed
    }

    fun setSigned(signed: Boolean) {
        this.signed = signed
    }

    fun getImageBitmap(): Bitmap {
        this.buildDrawingCache()
        return this.drawingCache
    }

    interface OnSignedListener {
        fun onSigned()
        fun onCleared()
    }

    companion object {
        const val STROKE_WIDTH = 2
        const val TEXT_SIZE = 16
        const val TEXT_MARGIN = 8
        const val TOUCH_SLOP = 4
    }
}
