/*
 * Builds Retrofit instances with Gson conversion that all share one OkHttpClient with 45-second
 * connect, read and write timeouts. The reified overload returns a ready proxy for the given
 * service interface. The other overload returns the Retrofit itself so callers can create services
 * from it. Both default to the same base URL when none is passed.
 */
package com.jaltenix.mc.ed.network

import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class ApiClient {

    companion object ServiceFactory {

        private val CERTIFICATE_PINNER = CertificatePinner.Builder()
            .add("dev.service.example", "sha256/oXqGdINx+mbisfWOlYc5H8dSV2YfcWes0DfhjxTQuIk=")
            .build()


        private const val CONNECT_TIMEOUT_SECONDS: Long = 45
        private const val READ_TIMEOUT_SECONDS: Long = 45
        private const val WRITE_TIMEOUT_SECONDS: Long = 45

        /**
         * Built once and handed to every Retrofit instance, so all services share its connection
         * pool and timeouts.
         */
        private val HTTP_CLIENT = OkHttpClient().newBuilder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()

        fun getHttpClient() = HTTP_CLIENT

        inline fun <reified T> createService(service: Class<T>,
                                             url: String = "https://sso.service.example") =
            Retrofit.Builder()
                .baseUrl(url)
                .client(getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service)

        fun createService(url: String = "https://sso.service.example") =
            Retrofit.Builder()
                .baseUrl(url)
                .client(getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }
}
