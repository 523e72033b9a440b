/*
 * Smoothly scrolls a ScrollView or NestedScrollView vertically to the target view's bottom
 * coordinate. The target's bottom is measured relative to its own parent.
 */
package com.jaltenix.mc.ed.utils.extensions

import android.view.View
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView

fun ScrollView.scrollToViewBottom(target: View) {
    // The posted action reads target.bottom when it runs, not when this function is called.
    post {
        smoothScrollToBottom(this, target)
    }
}

fun NestedScrollView.scrollNestedToViewBottom(target: View) {
    post {
        smoothScrollNestedToBottom(this, target)
    }
}

private fun smoothScrollToBottom(scroll: ScrollView, target: View) {
    scroll.smoothScrollTo(0, target.bottom)
}

private fun smoothScrollNestedToBottom(scroll: NestedScrollView, target: View) {
    scroll.smoothScrollTo(0, target.bottom)
}
