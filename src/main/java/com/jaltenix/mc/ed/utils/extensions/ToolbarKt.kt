/*
 * Styles a toolbar with a title, white title text and a left-arrow navigation icon, then wires the
 * icon's click either to a caller callback or to finishing the activity or popping its fragment
 * back stack.
 */
package com.jaltenix.mc.ed.utils.extensions

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.jaltenix.mc.equipment.R

fun Toolbar.setupToolbar(
    activity: FragmentActivity,
    titleText: String,
    onBackPressed: () -> Unit
) {
    title = titleText
    setTitleTextColor(ContextCompat.getColor(activity, R.color.white))
    navigationIcon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_left)
    // Back handling is left wholly to the caller's callback.
    setNavigationOnClickListener { onBackPressed.invoke() }
}

fun Toolbar.setupToolbarWithFinish(
    activity: FragmentActivity,
    titleText: String,
    finish: Boolean = false
) {
    title = titleText
    setTitleTextColor(ContextCompat.getColor(activity, R.color.white))
    navigationIcon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_left)
    // With finish true the click ends the activity. Otherwise it pops the fragment back stack and
    // the activity stays open.
    setNavigationOnClickListener {
        if(finish){
            activity.finish()
        } else {
            // With an empty back stack this pops nothing.
            activity.supportFragmentManager.popBackStack()
        }
    }
}
