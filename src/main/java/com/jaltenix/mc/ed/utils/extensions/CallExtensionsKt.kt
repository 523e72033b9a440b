/*
 * Builds a ListenerCallback, applies the setup block to it, then enqueues the call with it.
 */
package com.jaltenix.mc.ed.utils.extensions

import retrofit2.Call

inline fun <T> Call<T>.enqueueWith(callback: ListenerCallback<T>.() -> Unit) {
    ListenerCallback<T>().also(callback).let(this::enqueue)
}
