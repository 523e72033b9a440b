/*
 * Wraps an inflated ButtonPair layout and switches it between two states. In the idle state only
 * the negative button shows; in the loading state the positive button shows beside a progress bar.
 * Each state has its own title setter, and enabling the whole view also enables the negative
 * button.
 */
package com.jaltenix.mc.ed.utils.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.jaltenix.mc.ed.databinding.ButtonPairBinding

class ProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {
    private val binding = ButtonPairBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Exposes the negative button, which is the one visible in the idle state, not the positive
     * one.
     */
    val btnValidateEnabled: Button get() = binding.negativeButton

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        btnValidateEnabled.isEnabled = enabled
    }

    fun setLoadingTitle(text: String) {
        binding.positiveButton.text = text
    }

    fun setLoadingTitle(titleRes: Int) {
        setLoadingTitle(context.getString(titleRes))
    }

    fun setTitle(text: String) {
        binding.negativeButton.text = text
    }

    fun setTitle(titleRes: Int) {
        setTitle(context.getString(titleRes))
    }

    /**
     * True shows the idle state; false shows the loading state.
     */
    fun setValidateEnabled(enabled: Boolean) {
        if (enabled) {
            binding.negativeButton.visibility = View.VISIBLE
            binding.positiveButton.visibility = View.GONE
            binding.progressBar.visibility = View.GONE
        } else {
            binding.negativeButton.visibility = View.GONE
            binding.positiveButton.visibility = View.VISIBLE
            binding.progressBar.visibility = View.VISIBLE
        }
    }
}
