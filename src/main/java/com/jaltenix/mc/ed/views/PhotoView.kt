/*
 * Shows a thumbnail with a caption and records the Photo last set on it. The active flag dims the
 * view when inactive. While backgrounds are enabled, it also shows a card background, but only on
 * an active view that has no photo. setPhoto loads remote photos through Photo.loadImage using the
 * current office and agent token. Local photos are loaded by file name from the app's external
 * pictures directory, bypassing Glide's caches.
 */
package com.jaltenix.mc.ed.views

import android.content.Context
import android.os.Environment
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.data.model.Agent
import com.jaltenix.mc.ed.data.model.Office
import com.jaltenix.mc.ed.data.model.Photo
import com.jaltenix.mc.ed.databinding.ImageTextBinding
import com.jaltenix.mc.mrz.utils.GlideHelper
import java.io.File

/**
 * A photo thumbnail with a title caption
 */
open class PhotoView : LinearLayout {

    private val binding = ImageTextBinding.inflate(LayoutInflater.from(context), this, true)

    open var title: String = ""
        set(value) {
            field = value
            setViewTitle(value)
        }

    val ivPhoto: ImageView = binding.imageView
    private val tvTitle: TextView = binding.textView

    private var photo: Photo? = null

    /**
     * Becomes true on the first setPhoto call. Nothing in this class sets photo back to null.
     */
    val hasPhoto: Boolean get() = photo != null

    /**
     * Only read in setIsActive, so changing it takes effect at the next active assignment. The
     * current background is not repainted.
     */
    open var backgroundEnabled = true
        protected set
        get() = field

    var active: Boolean = false
        set(active) {
            field = active
            setIsActive(active)
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    interface PhotoClickListener<in T> {
        fun onItemClick(item: T)
        fun onItemLongClick(item: T)
    }

    /**
     * Dims the view when inactive and shows the card background on an active view without photo
     */
    private fun setIsActive(active: Boolean) {
        alpha = if (active) ACTIVE_ALPHA else INACTIVE_ALPHA
        // Active without a photo gives alpha 1.0 and the card. Active with a photo gives alpha 1.0
        // and no background. Inactive gives alpha 0.2 and no background.
        if (backgroundEnabled) background = if (active && !hasPhoto) ContextCompat.getDrawable(context, R.drawable.button_style_card) else null
    }

    open fun setBackgroundEnable(enabled: Boolean) {
        backgroundEnabled = enabled
    }

    private fun setViewTitle(title: String) {
        tvTitle.text = title
    }

    fun setPhoto(photo: Photo, authToken: String? = null) {
        this.photo = photo
        if (photo.source == Photo.Source.REMOTE) {
            val agent = Agent.getCurrent(context)
            val office = Office.getCurrent(context)
            // Without a current agent or office the remote image is not loaded, yet the photo is
            // still recorded, so hasPhoto becomes true.
            if (agent != null && office != null) {
                val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                photo.loadImage(context, office.id, agent.token, ivPhoto, options, null)
            }
        } else {
            // If getExternalFilesDir returns null, File treats the display name alone as the path.
            val cacheDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            val path = File(cacheDir, photo.displayName).path
            // Disk and memory caches are both skipped, so the file is reread each time. A file
            // rewritten under the same name then shows its new contents.
            GlideHelper.getRequestManager(context)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(ivPhoto)
        }
        // Clears any card background at once, matching setIsActive's rule that a view with a photo
        // shows none.
        background = null
    }

    companion object {
        private const val INACTIVE_ALPHA = 0.2f
        private const val ACTIVE_ALPHA = 1.0f
    }
}
