/*
 * A FrameLayout that, when created, sizes itself to wrap its content and takes
 * bg_validate_progress as its background; it adds no drawing or touch handling of its own.
 */
package com.jaltenix.mc.ed.utils.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.extensions.dpToPx

class ProgressStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val stepSize = 8.dpToPx()

    init {
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        background = ContextCompat.getDrawable(context, R.drawable.bg_validate_progress)
    }
}
