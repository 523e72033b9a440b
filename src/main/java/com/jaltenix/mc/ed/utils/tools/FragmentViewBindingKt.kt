/*
 * Returns a ViewBindingProperty tied to this fragment and to the factory that turns a View into T.
 */
package com.jaltenix.mc.ed.utils.tools

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

fun <T : ViewBinding> Fragment.viewBinding(
        viewBindingFactory: (View) -> T
) =
        ViewBindingProperty(
                this,
                viewBindingFactory
        )
