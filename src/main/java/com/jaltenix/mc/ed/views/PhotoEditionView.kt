/*
 * Drives a photo-editing toolbar whose buttons forward taps to a PhotoEditionListener and open a
 * three-color picker. One button toggles a panel of red, yellow and green swatches. Picking a
 * swatch stores the color, notifies the listener, tints the toggle button and firstImageButton
 * with it, then closes the panel. The click handlers call mListener directly, so it must be
 * assigned before any button is tapped. Otherwise Kotlin throws
 * UninitializedPropertyAccessException.
 */
package com.jaltenix.mc.ed.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.graphics.drawable.DrawableCompat
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.databinding.ToolbarBinding

class PhotoEditionView : LinearLayout {

    private val binding = ToolbarBinding.inflate(LayoutInflater.from(context), this, true)

    private var selectedColor = Color.RED
    /**
     * -1 means not yet captured. onSizeChanged stores the panel's measured height only on the
     * first size change.
     */
    private var cachedHeight = -1
    /**
     * Index order maps red to thirdImageButton, yellow to fifthImageButton and green to
     * fourthImageButton, both for swatch backgrounds and for click handlers.
     */
    private val colors = listOf(Color.RED, Color.YELLOW, Color.GREEN)
    private var controlsVisible = false
    val addNoteEnabled = true

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    interface PhotoEditionListener {
        fun onFirstAction()
        fun onSecondAction()
        fun onThirdAction()
        fun onFourthAction()
        fun onColorChanged(color: Int)
    }

    /**
     * Must be set by the host before user interaction, since every click handler dereferences it.
     */
    lateinit var mListener: PhotoEditionListener

    init {
        with(binding) {
            thirdImageButton.setBackgroundColor(colors[0])
            fifthImageButton.setBackgroundColor(colors[1])
            fourthImageButton.setBackgroundColor(colors[2])
            // Both the toggle and firstImageButton start tinted red to match the initial
            // selectedColor.
            DrawableCompat.setTint(seventhImageButton.drawable, colors[0])
            DrawableCompat.setTint(firstImageButton.drawable, colors[0])
            // Starting hidden keeps controlsVisible false and consistent with what is on screen.
            hideOptions()

            firstImageButton.setOnClickListener {
                // Shows a not-implemented toast but still forwards onThirdAction to the listener.
                Toast.makeText(context, context.getString(R.string.title_not_implemented), Toast.LENGTH_SHORT).show()
                mListener.onThirdAction()
            }
            sixthImageButton.setOnClickListener {
                mListener.onFirstAction()
            }
            seventhImageButton.setOnClickListener {
                // controlsVisible is the only record of panel state, so showOptions and
                // hideOptions must keep it up to date.
                if (!controlsVisible) showOptions() else hideOptions()
            }
            secondImageButton.setOnClickListener {
                mListener.onSecondAction()
            }
            button.setOnClickListener {
                mListener.onFourthAction()
            }
            with(thirdImageButton) { setOnClickListener { selectColor(colors[0]) } }
            with(fifthImageButton) { setOnClickListener { selectColor(colors[1]) } }
            with(fourthImageButton) { setOnClickListener { selectColor(colors[2]) } }
        }
    }

    /**
     * The listener is notified before the tints change, and the panel always closes after a pick.
     */
    private fun selectColor(color: Int) {
        selectedColor = color
        mListener.onColorChanged(color)
        DrawableCompat.setTint(binding.seventhImageButton.drawable, selectedColor)
        DrawableCompat.setTint(binding.firstImageButton.drawable, selectedColor)
        hideOptions()
    }

    private fun setAddNoteVisible(show: Boolean) {
        binding.secondImageButton.visibility = if (show) VISIBLE else GONE
    }

    private fun hideOptions() {
        binding.thirdImageButton.visibility = GONE
        binding.fifthImageButton.visibility = GONE
        binding.fourthImageButton.visibility = GONE
        binding.linearLayout.visibility = GONE
        controlsVisible = false
    }

    private fun showOptions() {
        binding.linearLayout.visibility = VISIBLE
        binding.thirdImageButton.visibility = VISIBLE
        binding.fifthImageButton.visibility = VISIBLE
        binding.fourthImageButton.visibility = VISIBLE
        controlsVisible = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (cachedHeight == -1) {
            // Captured once so later resizes do not overwrite the first measured panel height.
            cachedHeight = binding.linearLayout.measuredHeight
        }
    }

    /**
     * False uses GONE, so the note button also gives up its layout space instead of leaving a gap.
     */
    fun setAddNoteEnabled(enabled: Boolean) {
        setAddNoteVisible(enabled)
    }
}
