/*
 * A PhotoView for one position around a vehicle: position selects the guideline drawable exposed
 * through guideline, and a tap on the photo reaches listener only when the view is active or
 * already has a photo. listener is lateinit, so it must be assigned before the first tap that
 * passes that check.
 */
package com.jaltenix.mc.ed.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.jaltenix.mc.equipment.R

class GeneralPhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : PhotoView(context, attrs, defStyleAttr) {
    var position: PhotoPosition = PhotoPosition.FRONT
    lateinit var listener: PhotoView.PhotoClickListener<GeneralPhotoView>

    private val guidelineRes: Int
        /**
         * Used as an expression with no else branch, so the compiler requires every PhotoPosition
         * value to be handled here.
         */
        private get() = when (position) {
            PhotoPosition.FRONT -> R.drawable.front_mirror
            PhotoPosition.PASSENGER -> R.drawable.ic_right_button
            PhotoPosition.REAR -> R.drawable.ic_behind
            PhotoPosition.DRIVER -> R.drawable.ic_left_button
            PhotoPosition.FRONT_PASSENGER -> R.drawable.front_mirror_right
            PhotoPosition.REAR_PASSENGER -> R.drawable.rear_mirror_right
            PhotoPosition.REAR_DRIVER -> R.drawable.rear_mirror_left
            PhotoPosition.FRONT_DRIVER -> R.drawable.front_mirror_left
        }

    val guideline: Int
        get() = guidelineRes

    override fun onFinishInflate() {
        super.onFinishInflate()
        ivPhoto.setOnClickListener { _: View? ->
            if (active || hasPhoto) {
                listener.onItemClick(this)
            }
        }
    }

    override var backgroundEnabled: Boolean
        get() = super.backgroundEnabled
        /**
         * The getter and setter only delegate to PhotoView; the override narrows the setter to
         * protected.
         */
        protected set(value) { super.backgroundEnabled = value }

    override fun setBackgroundEnable(enabled: Boolean) {
        super.setBackgroundEnable(enabled)
    }
}
