/*
 * View helpers for alpha animations and for running code once after the next layout pass.
 */
package com.jaltenix.mc.ed.utils.extensions

import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewTreeObserver

fun View.animateAlpha(
    repeatCount: Boolean,
    duration: Long,
    from: Float,
    to: Float
): ObjectAnimator {
    // The animator starts at once and is returned so the caller can cancel it; REVERSE only
    // matters when repeating, e.g. 1f to 0.3f then pulses until cancelled.
    val anim = ObjectAnimator.ofFloat(this, View.ALPHA, from, to).apply {
        if (repeatCount) {
            this.repeatCount = ObjectAnimator.INFINITE
        }
        this.duration = duration
        repeatMode = ObjectAnimator.REVERSE
        start()
    }
    return anim
}

fun View.fadeInOut(visible: Boolean, duration: Long = 200L) {
    if (!visible) {
        animate()
            .alpha(0f)
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    // Visibility changes only when the fade ends, in both directions.
                    visibility = View.INVISIBLE
                    // The view's property animator is reused across calls, so the listener is
                    // cleared to keep it off later animations.
                    animate().setListener(null)
                }
            })
    } else {
        animate()
            .alpha(1f)
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    visibility = View.VISIBLE
                    animate().setListener(null)
                }
            })
    }
}

fun View.runOnNextLayout(f: () -> Unit) {
    val vto = viewTreeObserver
    // A detached view registers nothing, so f never runs.
    if (isAttachedToWindow) {
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                vto.removeOnGlobalLayoutListener(this)
                f()
            }
        })
    }
}
