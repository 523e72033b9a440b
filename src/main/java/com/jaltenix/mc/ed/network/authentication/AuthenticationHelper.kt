/*
 * Logs an agent in, either against the backend or, with no network, against agents already stored
 * on the device, and reports the outcome as an AuthenticationAction. verifyAuthentication picks
 * the path on the IO dispatcher and emits one result. On the online path, requestAuthentication
 * sends the credentials with device and app details and maps the HTTP status; a 200 body goes to
 * handleLoginResponse, which writes the office, company, preferences and agent to content
 * providers and AppPreferences. The offline path succeeds only for an agent whose stored token is
 * non-empty, so it depends on an earlier online login having saved one.
 */
package com.jaltenix.mc.ed.network.authentication

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.dto.SessionDto
import com.jaltenix.mc.equipment.BuildConfig
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.data.contentproviders.CompaniesProvider
import com.jaltenix.mc.ed.data.contentproviders.OfficesProvider
import com.jaltenix.mc.ed.data.contentproviders.SynchroStatusPrefs
import com.jaltenix.mc.ed.data.model.Agent
import com.jaltenix.mc.ed.data.model.Company
import com.jaltenix.mc.ed.data.model.Contract
import com.jaltenix.mc.ed.data.model.Office
import com.jaltenix.mc.ed.data.model.Preference
import com.jaltenix.mc.ed.data.model.Vehicle
import com.jaltenix.mc.ed.data.synchronization.SmartSynchroService
import com.jaltenix.mc.ed.network.ApiClient
import com.jaltenix.mc.ed.network.NetworkUrls
import com.jaltenix.mc.mrz.utils.AppPreferences
import com.jaltenix.mc.mrz.utils.DateUtils
import com.jaltenix.mc.mrz.utils.UploadHashTask
import kotlinx.coroutines.Dispatchers
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale

class AuthenticationHelper {

    private val tag = AuthenticationHelper::class.java.simpleName

    /**
     * called from [requestAuthentication]
     */
    @JvmSuppressWildcards
    @Suppress("LocalVariableName", "MagicNumber")
    private fun handleLoginResponse(body: SessionDto?, licenseKey: String, password: String, context: Context): AuthenticationAction {
        // A 200 response without a body counts as a server error, not as bad credentials.
        if (body == null) return AuthenticationAction.ACTION_ERROR_OCCURRED
        val agent = body.getCurrentAgent()
        // A missing agent or office id counts as bad credentials; office_id is used for every
        // lookup below.
        val office_id = agent?.getOfficeId()?.toInt() ?: return AuthenticationAction.ACTION_BAD_CREDENTIALS
        val company = body.getCompany() ?: return AuthenticationAction.ACTION_BAD_CREDENTIALS
        val prefs = AppPreferences(context)
        // The flag is set only when the response carries a non-empty version that differs from the
        // stored one; nothing here clears it.
        if (body.getBackendVersion().isNullOrEmpty().not() && DateUtils.isDifferentVersion(prefs.backendVersion, body.getBackendVersion()))
            prefs.isBackendChanged = true
        // The flag is stored before the check below so that verifyLocalAuthentication can apply
        // the same forced-update rule offline.
        prefs.needToUpdate = body.getForceUpdate()
        /** forced update only if there are no pending contracts and vehicles */
        if (body.getForceUpdate() && !hasContractsOrVehicles(context, office_id))
            // Returning here leaves office, company and agent data untouched and the user not
            // logged in.
            return AuthenticationAction.ACTION_NEED_TO_UPDATE

        val offices = body.getOffices()
        // The agent's office must be in the returned list, otherwise the else branch below fails
        // the login.
        val off = offices.find { it.id == office_id }

        if (off != null) {
            Log.d(tag, "Office ${off.code} has channel: ${off.channel}")

            // Insert or update is keyed on the office id; the update also sets "idoffice" to that
            // same id.
            if (Office.findById(context, office_id) == null) {
                context.contentResolver.insert(OfficesProvider.CONTENT_URI, off.toContentValues())
                Log.d(tag, "Inserted office ${off.code} with channel: ${off.channel}")
            } else {
                context.contentResolver.update(OfficesProvider.CONTENT_URI, off.toContentValues().apply { put("idoffice", office_id) }, "_id = ?", arrayOf(office_id.toString()))
                Log.d(tag, "Updated office ${off.code} with channel: ${off.channel}")
            }

            // Compute and store the revision hash for offices
            val cursor = context.contentResolver.query(OfficesProvider.CONTENT_URI, arrayOf("_id", "revision"), null, null, "_id ASC")
            // The cursor covers every office row sorted by _id, so the same rows always give the
            // same hash, which is stored under the office mime type.
            val hash = UploadHashTask(OfficesProvider.CONTENT_URI, null, null, SmartSynchroService.SyncEntity.OFFICE.mimeType).computeRevisionHash(cursor)
            val sync_prefs = SynchroStatusPrefs(context)
            sync_prefs.putStatus(SmartSynchroService.SyncEntity.OFFICE.mimeType, hash)

        } else return AuthenticationAction.ACTION_ERROR_OCCURRED

        // With more than one company row, neither branch matches and the company is not written,
        // but the preferences below are still set.
        when (Company.count(context)) {
            0 -> {
                // No data on the device yet: the home screen waits for the first download.
                prefs.shouldInit = true
                context.contentResolver.insert(CompaniesProvider.CONTENT_URI, company.toContentValues())
                val whereArgs = arrayOf(company.id.toString())
                // The _id selection limits the hash task to this company's row.
                UploadHashTask(CompaniesProvider.CONTENT_URI, "_id = ?", whereArgs, SmartSynchroService.SyncEntity.COMPANY.mimeType).execute(context)
            }
            // The update is matched on the new company's id, so it changes only a row with that
            // id.
            1 -> {
                val whereArgs = arrayOf(company.id.toString())
                context.contentResolver.update(CompaniesProvider.CONTENT_URI, company.toContentValues(), "_id = ?", whereArgs)
                val mime_type = SmartSynchroService.SyncEntity.COMPANY.mimeType
                UploadHashTask(CompaniesProvider.CONTENT_URI, "_id = ?", whereArgs, mime_type).execute(context)
            }
        }

        // nbAgence is the number of offices in the response: for example, 3 offices give 3.
        prefs.licenseKey = licenseKey
        prefs.companyId = company.id
        prefs.companySalt = company.salt
        prefs.idOffice = office_id
        prefs.nbAgence = offices.size
        // Clearing first makes the enabled preferences match the company's list exactly; null
        // entries are skipped.
        Preference.clearAll(context)
        company.preferences.filterNotNull().forEach {
            Log.d(AuthenticationHelper::class.java.simpleName, "inserting preference: $it")
            it.enable(context)
        }

        /** Insert or update the agent with its token,
         * so that a later off-line login can find it.
         */
        val idAgent = agent.id?.toInt() ?: 0
        // The password is stored as its sha1Hex so that verifyLocalAuthentication can match it
        // with the same hash; the session token is what later allows an offline login. A missing
        // agent id becomes 0.
        val ag = Agent(idAgent,
            agent.login,
            UploadHashTask.sha1Hex(password),
            office_id,
            body.token,
            company.label
        )
        // The role stays null when the backend sends none.
        ag.role = agent.role?.let { Agent.Role.fromValue(it) }
        ag.revision = agent.getRevision()

        prefs.idAgent = ag.id
        prefs.idOffice = office_id
        // Choosing between save and insert keeps repeated logins from duplicating the agent row.
        if (ag.exists(context))
            ag.save(context)
        else
            ag.insert(context)

        // SHARED PREFERENCES
        prefs.isLoggedIn = true
        // off is non-null here, because the null case already returned.
        prefs.office = off.code
        prefs.user = ag.username
        // ACTION_LOGIN is returned only after every write above has completed.
        return AuthenticationAction.ACTION_LOGIN
    }

    @Suppress("MagicNumber")
    private fun hasContractsOrVehicles(context: Context, office_id: Int): Boolean {
        // Either pending contracts or vehicles waiting for upload in this office makes this true,
        // which holds back ACTION_NEED_TO_UPDATE.
        return (Contract.getPendingContractsForOffice(context, office_id).isNotEmpty() || Vehicle.listWaitingForUpload(
            context,
            office_id
        ).isNotEmpty())
    }

    /**
     * Authenticates against the backend api, which returns an instance of SessionDto,
     * and maps the HTTP status code to an [AuthenticationAction]
     */
    @Suppress("MagicNumber")
    private fun requestAuthentication(context: Context, username: String, password: String, licenseKey: String): AuthenticationAction {
        var retval: AuthenticationAction
        /** Build https client */
        val client = ApiClient.getHttpClient()

        /** Prepare Retrofit instance */
        val base_url = NetworkUrls.getBaseUrl(context)
        // A new Retrofit instance is built on each call; the API address itself is passed as the
        // first argument of authenticate below.
        val retrofit = Retrofit.Builder()
                .baseUrl(base_url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create()) // convert responses to Java POJOs
                .build()

        val service: AuthenticationService = retrofit.create(AuthenticationService::class.java)
        val app_prefs = AppPreferences(context)
        // appGuid identifies this installation, separately from the device UUID.
        val installationId: String = app_prefs.appGuid
        /** trigger actual api call with retrofit */
        val device_id = DateUtils.getDeviceUuid(context)
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val app_version = BuildConfig.VERSION_CODE
        val lang = Locale.getDefault()
        val res = context.resources
        // The isTablet resource boolean decides whether "tablet" or "smartphone" is reported.
        val device = when (res.getBoolean(R.bool.isTablet)) {
            true -> "tablet"
            false -> "smartphone"
        }
        // The language is sent as the default locale string, for example "fr_FR".
        val call = service.authenticate(NetworkUrls.getApiBaseUrl(context), licenseKey, username, password, installationId, device_id, device, manufacturer, model, app_version, "Android", lang.toString())
        // Note: requesting synchronously, because executing inside LiveData
        try {
            // The call blocks the IO thread until a response arrives or an exception is thrown.
            val it = call.execute()
            when (it.code()) {
                // Only a 200 reaches handleLoginResponse, and its result can still be an error or
                // an update request.
                200 -> { // response code 200 = authentication success
                    retval = handleLoginResponse(it.body(), licenseKey, password, context)
                }

                401 -> // response code 401 = unauthorized operation
                    retval = AuthenticationAction.ACTION_BAD_CREDENTIALS

                402 -> // 402 -> MSG code authentication unauthorized / licence key invalid
                    retval = AuthenticationAction.ACTION_LICENSE_KEY_INVALID

                503 ->
                    retval = AuthenticationAction.ACTION_MAINTENANCE

                // Any status not matched above, for example 403, also ends as
                // ACTION_ERROR_OCCURRED.
                400, 404, 500 -> retval = AuthenticationAction.ACTION_ERROR_OCCURRED
                else -> retval = AuthenticationAction.ACTION_ERROR_OCCURRED
            }
        } catch (ex: Exception) {
            // Exceptions from the network or from the database writes in handleLoginResponse both
            // end here, so some of those writes may already be applied.
            ex.printStackTrace()
            return AuthenticationAction.ACTION_ERROR_OCCURRED
        }
        return retval
    }

    /** called from [#verifyAuthentication(Context, String, String, String)]
     */
    private fun verifyLocalAuthentication(context: Context, username: String, password: String): AuthenticationAction {
        // The password is hashed the same way as when the agent was saved after an online login.
        val agent: Agent? = Agent.getByCredentials(context, username, UploadHashTask.sha1Hex(password))
        // An unknown user and a wrong password both give ACTION_ERROR_OCCURRED, not
        // ACTION_BAD_CREDENTIALS.
        if (agent == null) return AuthenticationAction.ACTION_ERROR_OCCURRED
        val office = Office.findById(context, agent.idOffice) ?: return AuthenticationAction.ACTION_ERROR_OCCURRED
        val prefs = AppPreferences(context)

        // An agent without a token never logged in online, so it is reported as
        // ACTION_NO_CONNECTIVITY.
        return if (TextUtils.isEmpty(agent.token).not()) {
            // needToUpdate is the flag stored by the last online login.
            if (prefs.needToUpdate && !hasContractsOrVehicles(context, office.id)) AuthenticationAction.ACTION_NEED_TO_UPDATE
            else {
                // Unlike the online path, this sets only the agent, office id and user, not
                // isLoggedIn or the company values.
                prefs.idAgent = agent.id
                prefs.idOffice = office.id
                prefs.user = username
                AuthenticationAction.ACTION_LOGIN
            }
        } else AuthenticationAction.ACTION_NO_CONNECTIVITY

    }


    /**
     * Verifies the credentials against the backend when the network is available,
     * against the local database otherwise
     */
    fun verifyAuthentication(context: Context, username: String, password: String, licenseKey: String): LiveData<AuthenticationAction> = liveData(Dispatchers.IO) {
        // send network request only if available
        emit(
                if (DateUtils.isNetworkAvailable(context)) {
                    // The path is chosen once, at call time; a failed request does not fall back
                    // to the local check.
                    requestAuthentication(context, username, password, licenseKey)
                } else {
                    verifyLocalAuthentication(context, username, password)
                }
        )
    }
}
