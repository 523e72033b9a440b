/*
 * Switches between an idle button and a loading state made of a second button with a spinner.
 * setValidateEnabled(true) shows only negativeButton, whose text setTitle sets. False swaps in
 * positiveButton, whose text setLoadingTitle sets, together with the progress bar. The spinner is
 * tinted from a theme attribute in onFinishInflate, which the framework calls only after XML
 * inflation.
 */
package com.jaltenix.mc.ed.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.databinding.ButtonPairBinding

/**
 * Toggle visibility between a positive button with a spinner and a regular one.
 */
class ProgressButton : FrameLayout {

    private val binding = ButtonPairBinding.inflate(LayoutInflater.from(context), this)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        val value = TypedValue()
        context.theme.resolveAttribute(R.attr.fabBackgroundTintTheme, value, true)
        val color = value.data
        // SRC_IN replaces the spinner's own color with the theme color while keeping its shape.
        binding.progressBar.indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    fun setLoadingTitle(text: String) {
        binding.positiveButton.text = text
    }

    fun setTitle(text: String) {
        binding.negativeButton.text = text
    }

    fun setValidateEnabled(enabled: Boolean) {
        // The two states are exclusive: the progress bar always shows together with
        // positiveButton.
        if (enabled) {
            binding.negativeButton.visibility = VISIBLE
            binding.positiveButton.visibility = GONE
            binding.progressBar.visibility = GONE
        } else {
            binding.negativeButton.visibility = GONE
            binding.positiveButton.visibility = VISIBLE
            binding.progressBar.visibility = VISIBLE
        }
    }

    /**
     * Resource-id overloads resolve the string through the view's context, then delegate to the
     * String versions.
     */
    fun setLoadingTitle(resId: Int) {
        setLoadingTitle(context.getString(resId))
    }

    fun setTitle(resId: Int) {
        setTitle(context.getString(resId))
    }
}
