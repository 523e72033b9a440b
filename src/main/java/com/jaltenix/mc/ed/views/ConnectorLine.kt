/*
 * Pairs two points with a paint, holding what is needed to draw one segment between them.
 */
package com.jaltenix.mc.ed.views

import android.graphics.Paint
import android.graphics.Point

class ConnectorLine(val origin: Point, val destination: Point, val paint: Paint)
