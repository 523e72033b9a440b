/*
 * Lays out eight photo thumbnails, each tied to a PhotoPosition and a caption, and guides the user
 * toward the next slot to fill using a shared guideline image. setPhoto maps a Photo's damage
 * position to a PhotoPosition and loads it into the matching thumbnail. While guidelineEnabled is
 * true and forceEnable is false, it then recomputes every thumbnail's active flag from whether it
 * holds a photo. It activates the first still-inactive thumbnail in photoViews order and shows its
 * guideline, or the default guideline once none are left. Positions and captions are assigned in
 * onFinishInflate, which the one-argument constructor calls itself.
 */
package com.jaltenix.mc.ed.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.data.model.Photo
import com.jaltenix.mc.ed.databinding.PhotoGridBinding
import com.jaltenix.mc.ed.extensions.loadResource

class GeneralPhotosView : LinearLayout {

    private val binding = PhotoGridBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * The order here sets both which empty slot activateFirstEmpty picks first and which caption
     * each view gets by index. For example, photoView2 comes first, so it gets "Avant" and FRONT,
     * and photoView3 comes last, so it gets "Angle avant gauche" and FRONT_DRIVER.
     */
    private val photoViews = arrayOf(
        binding.photoView2,
        binding.photoView4,
        binding.photoView5,
        binding.photoView8,
        binding.photoView6,
        binding.photoView7,
        binding.photoView1,
        binding.photoView3
    ).asList()

    // Guideline drawable resource ids
    private val guidelineIds =
        listOf(
            2131231084,
            2131231086,
            2131231083,
            2131231081,
            2131231079,
            2131231080,
            2131231082,
            2131231085
        )

    /**
     * Forwards to every thumbnail's background flag, and also decides whether setPhoto moves the
     * active slot and guideline.
     */
    var guidelineEnabled = true
        set(value) {
            field = value
            setPhotoBackgroundEnabled(value)
        }

    /**
     * True marks every thumbnail active whether or not it has a photo, and makes setPhoto skip
     * guideline updates. False marks all of them inactive.
     */
    var forceEnable = false
        set(value) {
            field = value
            setEnable(value)
        }

    constructor(context: Context) : super(context) {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A view built in code is not inflated from XML, so the framework never calls
        // onFinishInflate. Calling it here is what assigns positions and captions.
        onFinishInflate()
    }

    /**
     * These constructors serve XML inflation, where the framework calls onFinishInflate after the
     * children exist.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun assignPositions() {
        binding.photoView2.position = PhotoPosition.FRONT
        binding.photoView5.position = PhotoPosition.PASSENGER
        binding.photoView6.position = PhotoPosition.REAR
        binding.photoView1.position = PhotoPosition.DRIVER
        binding.photoView4.position = PhotoPosition.FRONT_PASSENGER
        binding.photoView8.position = PhotoPosition.REAR_PASSENGER
        binding.photoView7.position = PhotoPosition.REAR_DRIVER
        binding.photoView3.position = PhotoPosition.FRONT_DRIVER
    }

    /**
     * Restores each view's active state from whether it holds a photo, then activates the view
     * at the given position and shows its guideline
     *
     * @param pos the position to activate
     */
    private fun setActive(pos: PhotoPosition) {
        // Resetting first leaves every thumbnail with a photo active, plus the one requested here.
        updateActiveStates()
        findPhotoView(pos)?.let {
            it.active = true
            binding.ivGuideline.loadResource(it.guideline)
        }
    }

    private fun updateActiveStates() {
        photoViews.forEach {
            it.active = it.hasPhoto
        }
    }

    /**
     * Checks the current list of photos to activate the first photo that hasn't been loaded yet
     */
    private fun activateFirstEmpty() {
        // After setActive has run, an inactive view is one without a photo. With only a FRONT
        // photo set, photoView2 is active, so photoView4 (FRONT_PASSENGER) is picked. When
        // setPhotos gets an empty list, nothing resets the flags first, so on a fresh view all are
        // false and photoView2 is picked.
        val view = photoViews.firstOrNull {
            !it.active
        }
        if (null != view) {
            setActive(view.position)
        } else {
            // Every slot is active, so the generic guideline replaces the per-position one.
            resetGuideline()
        }
    }

    private fun findPhotoView(pos: PhotoPosition): GeneralPhotoView? {
        return photoViews.find {
            it.position == pos
        }
    }

    private fun resetGuideline() {
        binding.ivGuideline.loadResource(R.drawable.general_image_guideline)
    }

    fun clearPhotos() {
        // Only the image drawable is reset. Each thumbnail's stored photo, its active state and
        // the guideline stay as they were.
        photoViews.forEach { it.ivPhoto.setImageResource(R.drawable.default_image) }
    }

    fun setPhoto(photo: Photo, token: String) {
        // Photos with no damage position are skipped silently.
        val position = photo.getDamagePosition(context) ?: return
        val positionName = position.name
        // A damage position whose name has no PhotoPosition counterpart throws instead of being
        // skipped.
        val pos = PhotoPosition.getByName(positionName) ?: throw IllegalStateException("$positionName not found in Position")
        findPhotoView(pos)?.setPhoto(photo, token)
        if (guidelineEnabled && !forceEnable) {
            setActive(pos)
            activateFirstEmpty()
        }
    }

    fun setPhotos(photos: List<Photo>, token: String) {
        if (photos.isEmpty()) {
            activateFirstEmpty()
        } else {
            photos.forEach {
                setPhoto(it, token)
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val titles = listOf(
            "Avant", "Angle avant droit", "Côté droit", "Angle arrière droit",
            "Arrière", "Angle arrière gauche", "Côté gauche", "Angle avant gauche"
        )
        assignPositions()
        // Captions pair with photoViews by index, so the two lists must keep the same length and
        // order.
        photoViews.forEachIndexed { idx, view -> view.title = titles[idx] }
    }

    /**
     * This takes a different parameter type from View.setOnClickListener, so it is an overload and
     * not an override. It gives the listener to each thumbnail, not to this container.
     */
    fun setOnClickListener(listener: PhotoView.PhotoClickListener<GeneralPhotoView>) {
        photoViews.forEach {
            it.listener = listener
        }
    }

    private fun setPhotoBackgroundEnabled(enabled: Boolean) {
        photoViews.forEach {
            it.setBackgroundEnable(enabled)
        }
    }

    /**
     * Used by forceEnable. It sets the flag directly, so photo presence is ignored.
     */
    private fun setEnable(value: Boolean) {
        photoViews.forEach {
            it.active = value
        }
    }
}
