package com.jaltenix.mc.ed.utils.extensions

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import kotlin.math.hypot

/**
 *
 * @param destination - Centro do círculo
 * @param origin      - Ponto cuja distância até o centro define o raio
 * @param paint       - Paint usado no desenho
 */
fun Canvas.drawRadiusCircle(
    destination: Point,
    origin: Point,
    paint: Paint
) {
    // Example: destination (0,0) and origin (3,4) give a radius of 5.
    val radius: Double = hypot(
        (destination.x - origin.x).toDouble(),
        (destination.y - origin.y).toDouble()
    )
    drawCircle(destination.x.toFloat(), destination.y.toFloat(), radius.toFloat(), paint)
}
