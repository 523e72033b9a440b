/*
 * Loads a drawable resource or a URL into an ImageView through Glide and reports when loading
 * ends. Both listeners call onLoadingFinished on success and on failure alike, so a caller gets
 * the signal whatever the outcome.
 */
package com.jaltenix.mc.ed.utils.extensions

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

fun ImageView.loadResourceWithCallback(resId: Int, onLoadingFinished: () -> Unit = { }) {
    Glide.with(this).load(resId).listener(
        object : RequestListener<Drawable> {
            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                onLoadingFinished()
                // Returning false leaves Glide to set the drawable on the view itself; true would
                // mean the listener had handled it.
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                onLoadingFinished()
                // False lets Glide go on with its usual failure handling, such as showing any
                // error drawable.
                return false
            }
        }
    ).into(this)
}

/**
 * Uses the same listener as loadResourceWithCallback, but the model is a possibly null URL string.
 */
fun ImageView.loadUrlWithCallback(url: String?, onLoadingFinished: () -> Unit = { }) {
    Glide.with(this).load(url)
        .listener(
            object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    onLoadingFinished()
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    onLoadingFinished()
                    return false
                }
            }
        )
        .into(this)
}
