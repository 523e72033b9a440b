/*
 * Authenticates against the SSO address stored in AppPreferences.ssoUrl and saves the access and
 * refresh tokens it returns. retrieveRootUrl runs on the IO dispatcher as LiveData, posts an
 * AuthenticationRequest body built from the constructor's credentials, the app version code and
 * the device UUID, and maps the HTTP status to an AuthenticationAction. The status mapping matches
 * AuthenticationHelper's, except that a 200 only stores tokens.
 */
package com.jaltenix.mc.ed.network.authentication

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.dto.SimpleResponse
import com.jaltenix.mc.equipment.BuildConfig
import request.AuthenticationRequest
import com.jaltenix.mc.ed.network.ApiClient
import com.jaltenix.mc.mrz.utils.AppPreferences
import com.jaltenix.mc.mrz.utils.DateUtils
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SSOHandler(
    private val context: Context,
    private val username: String,
    private val password: String,
    private val licenseKey: String
) {
    /**
     * A null body is treated as an error; otherwise both tokens are stored as received and the
     * login is reported.
     */
    private fun saveSsoTokens(body: SimpleResponse?, context: Context): AuthenticationAction {
        if (body == null) return AuthenticationAction.ACTION_ERROR_OCCURRED
        AppPreferences(context).ssoAccessToken = body.accessToken
        AppPreferences(context).ssoRefreshToken = body.refreshToken
        return AuthenticationAction.ACTION_LOGIN
    }

    private fun debugStub(): String {
        throw IllegalAccessError("stub method for debug only")
    }

    /**
     * Each time the LiveData becomes active, the block sends one request and emits one action.
     */
    @Suppress("MagicNumber")
    fun retrieveRootUrl(): LiveData<AuthenticationAction> = liveData(Dispatchers.IO){
        /** Build https client */
        val client: OkHttpClient = ApiClient.getHttpClient()

        /** Prepare Retrofit instance */
        val retrofit = Retrofit.Builder()
            .baseUrl(AppPreferences(context).ssoUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create()) // convert responses to Java POJOs
            .build()

        // The base address is read from ssoUrl on every call, so it must be set before this runs.
        val service: AuthenticationService = retrofit.create(AuthenticationService::class.java)
        /** trigger actual api call with retrofit */
        val device_id = DateUtils.getDeviceUuid(context)
        val app_version = BuildConfig.VERSION_CODE

        // The credentials travel in a JSON body, not as separate parameters.
        val call = service.authenticateWithBody(AuthenticationRequest(licenseKey, username, password, app_version, device_id))
        var retval: AuthenticationAction
        try {
            val it = call.execute()
            // A 200 leads to saveSsoTokens, which still returns an error for an empty body.
            retval = when (it.code()) {
                200 -> saveSsoTokens(it.body(), context)
                401 -> // response code 401 = unauthorized operation
                    AuthenticationAction.ACTION_BAD_CREDENTIALS
                402 -> // 402 -> MSG code authentication unauthorized / licence key invalid
                    AuthenticationAction.ACTION_LICENSE_KEY_INVALID

                503 ->
                    AuthenticationAction.ACTION_MAINTENANCE

                400, 404, 500 -> AuthenticationAction.ACTION_ERROR_OCCURRED
                else -> AuthenticationAction.ACTION_ERROR_OCCURRED
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Failures during execute become ACTION_ERROR_OCCURRED, so the emit below is still
            // reached.
            retval = AuthenticationAction.ACTION_ERROR_OCCURRED
        }
        // Exactly one action is emitted per run, after the call has finished.
        emit(retval)
    }

}
