package com.jaltenix.mc.ed.extensions

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Draw a circle from destination to origin
 *
 * @param destination the collected destination position
 * @param origin the collected origin position
 * @param paint the paint to draw onto Canvas
 */
fun Canvas.drawRadiusCircle(destination: Point, origin: Point, paint: Paint) {
    // Calculate the radius from the Mathematical Equation sqrt ( (x1-x2)^2 + (y1-y2)^2 )
    val radius =
        sqrt(((destination.x - origin.x).toDouble().pow(2) + (destination.y - origin
            .y).toDouble().pow(2)))

    // Draw the circle with the calculated radius
    drawCircle(destination.x.toFloat(), // X-coordinate of circle's center
               destination.y.toFloat(), // Y-coordinate of circle's center
               radius.toFloat(), // Radius of circle
               paint // Paint
    )
}
