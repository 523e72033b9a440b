/*
 * Static helpers that forward layer saves to Canvas, plus a callback type for drawing onto a
 * supplied canvas. The private constructor keeps the class from being instantiated.
 */
package app.graphics.compat;

import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * 画布兼容类
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CanvasCompat {

    private CanvasCompat() {}

    /**
     * Returns the save count from Canvas, which is later passed to restoreToCount to pop the
     * layer. Alpha runs from 0 to 255.
     */
    public static int saveLayerAlpha(@NonNull Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }

    public static int saveLayerAlphaRect(@NonNull Canvas canvas, @Nullable RectF bounds, int alpha) {
        return canvas.saveLayerAlpha(bounds, alpha);
    }

    public interface DrawCallback {

        void draw(@NonNull Canvas canvas);
    }
}
