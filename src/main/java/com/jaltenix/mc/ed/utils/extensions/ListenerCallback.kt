package com.jaltenix.mc.ed.utils.extensions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Crie a lista de ações para receber uma chamada Retrofit customiza eventos para tratar o sucesso e falha do retorno
 */
class ListenerCallback<T> : Callback<T> {

    /**
     * Unset listeners mean that event is ignored.
     */
    var failureListener: ((Throwable) -> Unit)? = null
    var responseListener: ((Response<T>) -> Unit)? = null

    /**
     * Retrofit calls this for network or conversion failures and not for HTTP error codes.
     */
    override fun onFailure(call: Call<T>, t: Throwable) {
        failureListener?.invoke(t)
    }

    /**
     * Retrofit also calls this for non-2xx responses, so the listener must check
     * response.isSuccessful.
     */
    override fun onResponse(call: Call<T>, response: Response<T>) {
        responseListener?.invoke(response)
    }
}
