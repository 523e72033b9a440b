package com.jaltenix.mc.ed.extensions

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jaltenix.mc.mrz.utils.GlideHelper

/**
 * Set an image resource
 *
 * @param imageResId image resource identifier, remember that you should pass "R.drawable.RESOURCE_ID" instead of "RESOURCE_ID"
 * @param onLoadingFinished notification callback when loading has ended, you can initiate any function inside of you want
 */
fun ImageView.loadResource(@DrawableRes imageResId: Int,
                           onLoadingFinished: (() -> Unit) =
                               {})
{

    // Request listener to define loading callback
    val listener = object : RequestListener<Drawable> {
        // Called for a successful load. The same callback also runs on failure below, so it
        // signals only that loading ended.
        override fun onResourceReady(resource: Drawable,
                                     model: Any,
                                     target: Target<Drawable>?,
                                     dataSource: DataSource,
                                     isFirstResource: Boolean): Boolean
        {
            // After loading
            onLoadingFinished.invoke()

            // Return false, so Glide still sets the image on the target
            return false
        }

        // Failure ends loading too, so onLoadingFinished runs here as well and callers need no
        // separate error hook.
        override fun onLoadFailed(e: GlideException?,
                                  model: Any?,
                                  target: Target<Drawable>,
                                  isFirstResource: Boolean): Boolean
        {
            // After loading
            onLoadingFinished.invoke()

            // Return false, so Glide still handles the failure on the target
            return false
        }
    }

    // into() clears any earlier request on this view. A request cleared that way reports neither
    // success nor failure, so its onLoadingFinished is not called.
    GlideHelper.getRequestManager(this)
        .load(imageResId)
        .listener(listener)
        .into(this)
}

/**
 * Load an image from the network or from cache
 *
 * @param imageUrl web link to an image
 * @param onLoadingFinished notification callback when loading has ended, you can initiate any function inside of you want
 */
fun ImageView.loadUrl(imageUrl: String?,
                      onLoadingFinished: (() -> Unit) =
                          {})
{

    // Request listener to define loading callback
    val listener = object : RequestListener<Drawable> {
        // Same listener as in loadResource. The model here is the URL string rather than a
        // resource id.
        override fun onResourceReady(resource: Drawable,
                                     model: Any,
                                     target: Target<Drawable>?,
                                     dataSource: DataSource,
                                     isFirstResource: Boolean): Boolean
        {
            // After loading
            onLoadingFinished.invoke()

            // Return false, so Glide still sets the image on the target
            return false
        }

        override fun onLoadFailed(e: GlideException?,
                                  model: Any?,
                                  target: Target<Drawable>,
                                  isFirstResource: Boolean): Boolean
        {
            // After loading
            onLoadingFinished.invoke()

            // Return false, so Glide still handles the failure on the target
            return false
        }
    }

    // A null imageUrl is reported through onLoadFailed, so onLoadingFinished still runs.
    GlideHelper.getRequestManager(this)
        .load(imageUrl)
        .listener(listener)
        .into(this) // target image view
}
