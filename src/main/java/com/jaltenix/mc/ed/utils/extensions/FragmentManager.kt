/*
 * FragmentManager helpers that push fragments into R.id.fragments_container with a fade and pop
 * the back stack. Each transaction is added to the back stack under the same tag that is used to
 * find the fragment. Because the tag defaults to the class name, addIfAbsent and addForResult can
 * skip duplicates and replaceWithSharedElements can reuse an existing instance.
 */
package com.jaltenix.mc.ed.utils.extensions

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.mrz.utils.AppLogger

/**
 * Calls popBackStack once for each entry counted at the start; the range is fixed before the loop
 * runs, and each call is queued rather than run at once.
 */
fun FragmentManager.popAllBackStack() {
    for (c in 0 until backStackEntryCount) {
        popBackStack()
    }
}

inline fun <reified T : Fragment> FragmentManager.getFirstFragment(): T? {
    return fragments.filterIsInstance<T>().firstOrNull()
}

/**
 * The tag defaults to T's class name. newInstance runs only when findFragmentByTag(tag) is null, so
 * a repeat call with the same tag does nothing.
 */
inline fun <reified T : Fragment> FragmentManager.addIfAbsent(tag: String = T::class.java.name, newInstance: () -> T) {
    if (findFragmentByTag(tag) == null) {
        beginTransaction().setCustomAnimations(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        ).addToBackStack(
            tag
        ).add(
            R.id.fragments_container,
            newInstance(),
            tag
        ).commit()
    }
}

/**
 * Uses the same duplicate guard as addIfAbsent; the new fragment gets targetFragment and
 * requestCode before the transaction, and the add is logged.
 */
inline fun <reified T : Fragment> FragmentManager.addForResult(targetFragment: Fragment, requestCode: Int, tag: String = T::class.java.name, newInstance: () -> T) {
    if (findFragmentByTag(tag) == null) {
        val fragment = newInstance()
        fragment.setTargetFragment(targetFragment, requestCode)
        AppLogger.log(javaClass.simpleName, "add with result fragment $tag")
        beginTransaction().setCustomAnimations(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        ).addToBackStack(
            tag
        ).add(
            R.id.fragments_container,
            fragment,
            tag
        ).commit()
    }
}

inline fun <reified T : Fragment> FragmentManager.popTo(tag: String = T::class.java.name, fragment: () -> T) {
    popBackStack(tag, 1)
}

inline fun <reified T : Fragment> FragmentManager.replaceWithSharedElements(viewList: List<View>? = null, transitionNameList: List<String>? = null, tag: String = T::class.java.name, newInstance: () -> T) {
    if((viewList != null) && (transitionNameList != null)) {
        val tx = beginTransaction().setReorderingAllowed(true)
        // Views and names pair by index, so transitionNameList needs at least as many entries as
        // viewList or this throws IndexOutOfBoundsException.
        viewList.forEachIndexed { i, view ->
            tx.addSharedElement(view, transitionNameList[i])
        }
        // An existing fragment with this tag is reused in place of a new one from newInstance.
        val fragment = findFragmentByTag(tag)
        tx.replace(
            R.id.fragments_container,
            fragment ?: newInstance(),
            tag
        ).addToBackStack(
            tag
        ).commit()
    } else {
        val tx = beginTransaction()
        val fragment = findFragmentByTag(tag)
        tx.replace(
            R.id.fragments_container,
            fragment ?: newInstance(),
            tag
        ).addToBackStack(
            tag
        ).commit()
    }
}
