package com.jaltenix.mc.ed.utils.extensions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Crie o Callback Retrofit customizado para tratar o sucesso e falha da resposta
 */
fun <T : Any>createCallback(
    responseListener: ((Response<T>) -> Unit)?,
    failureListener: ((Throwable) -> Unit)? = null
): Callback<T> {
    // A null listener leaves its event unhandled.
    return object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            responseListener?.invoke(response)
        }

        /**
         * HTTP error statuses reach onResponse, not this method.
         */
        override fun onFailure(call: Call<T>, t: Throwable) {
            failureListener?.invoke(t)
        }
    }
}
