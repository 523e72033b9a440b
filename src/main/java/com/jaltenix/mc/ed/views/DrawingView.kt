/*
 * Lets the user mark an image by dragging from a start point to an end point, on top of the zoom
 * and pan handling of TouchImageView. Each finished drag is stored as a ConnectorLine with copies
 * of its points and paint and drawn through drawRadiusCircle, as is the drag in progress.
 * enableDrawing() arms drawing for one drag at a time, and panning, once enabled, also receives
 * every touch event. undo() removes the most recent line.
 */
package com.jaltenix.mc.ed.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.extensions.dpToPx
import com.jaltenix.mc.ed.extensions.drawRadiusCircle
import kotlin.math.abs
import kotlin.math.roundToInt

class DrawingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : TouchImageView(context, attrs, defStyleAttr) {
    private val paint: Paint
    private val startPoint: Point
    private val endPoint: Point
    private var strokes: List<ConnectorLine> = emptyList()
    private var panEnabled: Boolean = false
    private var drawingEnabled: Boolean = false
    private lateinit var canvas: Canvas
    private lateinit var bitmap: Bitmap

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = DEFAULT_STROKE_WIDTH.dpToPx().toFloat()
            color = ContextCompat.getColor(context, R.color.grey_muted)
        }
        startPoint = Point()
        endPoint = Point()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // onDraw needs bitmap, so the view must have been laid out with a nonzero size before it
        // first draws.
        if (w > 0 && h > 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            canvas = Canvas(bitmap)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)

        strokes.forEach {
            canvas.drawRadiusCircle(it.destination, it.origin, it.paint)
        }
        canvas.drawRadiusCircle(endPoint, startPoint, paint)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (drawingEnabled) {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> recordStart(event)
                MotionEvent.ACTION_MOVE -> recordEnd(event)
                MotionEvent.ACTION_UP -> commitStroke()
            }
        }
        if (panEnabled) {
            super.onTouchEvent(event)
        }
        return true
    }

    private fun recordStart(event: MotionEvent?) {
        event?.let {
            startPoint.x = event.x.roundToInt()
            startPoint.y = event.y.roundToInt()
            // Starting with equal points means a tap with no movement commits nothing.
            endPoint.set(startPoint.x, startPoint.y)
        }
    }

    private fun recordEnd(event: MotionEvent?) {
        event?.let {
            // Distance is measured from the start point, not the last move. From (100,100), a move
            // to (103,102) is ignored, while (108,100) becomes the end point.
            val dx = abs(it.x - startPoint.x)
            val dy = abs(it.y - startPoint.y)
            if (dx >= TOUCH_SLOP || dy >= TOUCH_SLOP) {
                endPoint.x = event.x.roundToInt()
                endPoint.y = event.y.roundToInt()
                invalidate()
            }
        }
    }

    private fun commitStroke() {
        if (endPoint != startPoint) {
            // Copies are stored because startPoint and endPoint are reset below and setCircleColor
            // can recolour paint, which must not alter lines already made.
            strokes = strokes + ConnectorLine(
                origin = Point(startPoint),
                destination = Point(endPoint),
                paint = Paint(paint)
            )
        }
        startPoint.x = 0
        startPoint.y = 0
        endPoint.x = 0
        endPoint.y = 0
        // Disarms drawing after each drag, so enableDrawing() must be called again for the next
        // one.
        drawingEnabled = false
        invalidate()
    }

    fun setCircleColor(color: Int) {
        paint.color = color
    }

    fun enableDrawing() {
        this.drawingEnabled = true
    }

    fun getImageBitmap(): Bitmap {
        this.buildDrawingCache()
        return this.drawingCache
    }

    fun enablePan() {
        this.panEnabled = true
    }

    fun undo() {
        strokes = strokes.dropLast(1)
        invalidate()
    }

    companion object {
        const val DEFAULT_STROKE_WIDTH = 4
        const val TOUCH_SLOP = 4
    }
}
