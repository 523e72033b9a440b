/*
 * Lets a finger draw strokes: touch events grow a Path that onDraw paints live over an off-screen
 * bitmap, and each lifted stroke is painted into that bitmap so it stays. initPaints must run
 * before clear, onTouchEvent or onDraw, because it creates the path and paints they use;
 * onSizeChanged creates the bitmap and its canvas.
 */
package com.jaltenix.mc.ed.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jaltenix.mc.equipment.R;

public class SignatureDrawingView extends View {
    private static final String TAG = "SignatureDrawingView";
    private Paint paint;
    private Paint bitmapPaint;
    private Path path;
    private Canvas canvas;
    private Bitmap bitmap;

    private int strokeColor;

    public SignatureDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        Log.d(TAG, "view clear");
        bitmapPaint.reset();
        if (bitmap != null) {
            // The null check lets clear run before the first size change; erasing to transparent
            // removes every stroke already committed on finger lift.
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        path.reset();
        invalidate();
    }

    public void initPaints() {
        path = new Path();

        paint = new Paint();
        strokeColor = ContextCompat.getColor(getContext(), R.color.black);
        paint.setColor(strokeColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(20);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change makes a new bitmap, dropping strokes committed at the old size; canvas
        // is rebound so later lifts draw into it.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(eventX, eventY);
                break;
            //quand le doigt se déplace, on connecte les point par des lignes
            case MotionEvent.ACTION_MOVE:
                path.lineTo(eventX, eventY);
                break;
            case MotionEvent.ACTION_UP:
                // The path is reset after being painted into the bitmap, so it holds only the
                // stroke in progress and finished strokes reach the screen through drawBitmap.
                canvas.drawPath(path, paint);
                path.reset();
                break;
            default:
                // Other actions are not consumed and trigger no redraw.
                return false;
        }
        invalidate();
        return true;
    }
}
