/*
 * A horizontal, centred row of step views that serves as a page-progress indicator. Assigning
 * count rebuilds the row with that many steps. selectStep then gives the chosen step a
 * rounded-square background and every other step a circle.
 */
package com.jaltenix.mc.mrz.utils

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.extensions.dpToPx
import com.jaltenix.mc.ed.utils.views.ProgressStepView

class PagerProgressIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val stepSize = 8.dpToPx()
    private val stepMargin = 4.dpToPx()
    var steps: MutableList<ProgressStepView> = mutableListOf()

    /**
     * Every assignment discards all existing step views and creates new ones, so any earlier
     * selection is lost.
     */
    var count: Int = 0
        set(value) {
            setupSteps(value)
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        setupSteps(count)
    }

    private fun createStepView(): ProgressStepView {
        return ProgressStepView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(stepMargin, 0, stepMargin, 0)
            }
        }
    }

    private fun setupSteps(stepCount: Int) {
        removeAllViews()
        steps.clear()
        for (i in 0 until stepCount) {
            val view = createStepView()
            steps.add(view)
            addView(view)
        }
        // After a rebuild only the first step gets the rounded square; the others keep
        // ProgressStepView's own default background until selectStep runs.
        steps.firstOrNull()?.let { first ->
            first.background = ContextCompat.getDrawable(first.context, R.drawable.rounded_square)
        }
    }

    fun selectStep(position: Int) {
        // Positions at or beyond the step count are ignored, but a negative position still reaches
        // steps[position] and throws.
        if (steps.size <= position) return

        val selectedStep = steps[position]
        steps.forEach { step ->
            val drawableId = if (step == selectedStep) {
                R.drawable.rounded_square
            } else {
                R.drawable.circle
            }
            step.background = ContextCompat.getDrawable(context, drawableId)
        }
    }
}
