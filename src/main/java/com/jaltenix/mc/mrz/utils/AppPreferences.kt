/*
 * Exposes the app's default SharedPreferences as typed properties holding office, agent and
 * company identifiers, server and sign-in URLs, SSO tokens and setup flags. Each getter reads the
 * store on every access, so nothing is cached here and a value written elsewhere to the same file
 * is seen at once. Each setter opens its own editor and calls apply(), which updates memory
 * immediately and writes to disk in the background, so consecutive setters are separate writes
 * rather than one transaction. An absent key reads as 0, false or "", except ssoUrl and
 * zipUploadUrl, which fall back to fixed hosts.
 */
package com.jaltenix.mc.mrz.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

class AppPreferences(context: Context) {

    /**
     * This is the package-wide default preferences file, so any other code calling
     * getDefaultSharedPreferences shares these keys and can overwrite them.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Int properties read 0 when nothing was stored, so a stored 0 cannot be told apart from an
     * unset id.
     */
    var idOffice: Int
        get() = this.preferences.getInt(idOfficeKey, 0)
        set(value) { this.preferences.edit().putInt(idOfficeKey, value).apply() }

    var nbAgence: Int
        get() = this.preferences.getInt(nbAgenceKey, 0)
        set(value) { this.preferences.edit().putInt(nbAgenceKey, value).apply() }

    /**
     * String properties pass getString through orEmpty, so callers always get a non-null value,
     * and "" when the key is absent.
     */
    var office: String
        get() = this.preferences.getString(officeKey, "").orEmpty()
        set(value) { this.preferences.edit().putString(officeKey, value).apply() }

    var rootUrl: String
        get() = this.preferences.getString(rootUrlKey, "").orEmpty()
        set(value) { this.preferences.edit().putString(rootUrlKey, value).apply() }

    var user: String
        get() = this.preferences.getString(userKey, "").orEmpty()
        set(value) { this.preferences.edit().putString(userKey, value).apply() }

    var idAgent: Int
        get() = this.preferences.getInt(idAgentKey, 0)
        set(value) { this.preferences.edit().putInt(idAgentKey, value).apply() }

    var codeSociete: Int
        get() = this.preferences.getInt(codeSocieteKey, 0)
        set(value) { this.preferences.edit().putInt(codeSocieteKey, value).apply() }

    var companyId: Int
        get() = this.preferences.getInt(companyIdKey, 0)
        set(value) { this.preferences.edit().putInt(companyIdKey, value).apply() }

    var companySalt: String
        get() = this.preferences.getString(companySaltKey, "").orEmpty()
        set(value) { this.preferences.edit().putString(companySaltKey, value).apply() }

    var appGuid: String
        get() = this.preferences.getString(appGuidKey, "").orEmpty()
        set(value) { this.preferences.edit().putString(appGuidKey, value).apply() }

    var licenseKey: String
        get() = this.preferences.getString(licenseKeyKey, "").orEmpty()
        set(value) { this.preferences.edit().putString(licenseKeyKey, value).apply() }

    var backendVersion: String
        get() = this.preferences.getString(backendVersionKey, "").orEmpty()
        set(value) { this.preferences.edit().putString(backendVersionKey, value).apply() }

    var scope: String
        get() = this.preferences.getString(scopeKey, "").orEmpty()
        set(value) { this.preferences.edit().putString(scopeKey, value).apply() }

    /**
     * Flags default to false, so on a fresh install every flag reads as unset until something
     * stores true.
     */
    var shouldInit: Boolean
        get() = this.preferences.getBoolean(shouldInitKey, false)
        set(value) { this.preferences.edit().putBoolean(shouldInitKey, value).apply() }

    var needToUpdate: Boolean
        get() = this.preferences.getBoolean(needToUpdateKey, false)
        set(value) { this.preferences.edit().putBoolean(needToUpdateKey, value).apply() }

    var isBackendChanged: Boolean
        get() = this.preferences.getBoolean(backendChangedKey, false)
        set(value) { this.preferences.edit().putBoolean(backendChangedKey, value).apply() }

    var isLoggedIn: Boolean
        get() = this.preferences.getBoolean(loggedInKey, false)
        set(value) { this.preferences.edit().putBoolean(loggedInKey, value).apply() }

    /**
     * This class offers no way to remove a key. Storing "" reads the same as an absent key for
     * these properties, but not for ssoUrl or zipUploadUrl, where a stored "" overrides the
     * default host.
     */
    var ssoAccessToken: String
        get() = this.preferences.getString(ssoAccessTokenKey, "").orEmpty()
        set(value) { this.preferences.edit().putString(ssoAccessTokenKey, value).apply() }

    var ssoRefreshToken: String
        get() = this.preferences.getString(ssoRefreshTokenKey, "").orEmpty()
        set(value) { this.preferences.edit().putString(ssoRefreshTokenKey, value).apply() }

    /** The server's scheme://host[:port]: the stored root url. */
    val baseUrl: String
        get() = rootUrl

    /** The path that the server's api lies under on that host ("" for its root). */
    var hostUrl: String
        get() = this.preferences.getString(hostUrlKey, "").orEmpty()
        set(value) { this.preferences.edit().putString(hostUrlKey, value).apply() }

    /** The sign-in (SSO) service's scheme://host[:port]; its own host unless set. */
    var ssoUrl: String
        get() = this.preferences.getString(ssoUrlKey, "https://sso.service.example").orEmpty()
        set(value) { this.preferences.edit().putString(ssoUrlKey, value).apply() }

    /** The scheme://host[:port] that the contracts' zip export is sent to; its own host unless set. */
    var zipUploadUrl: String
        get() = this.preferences.getString(zipUploadUrlKey, "http://logs.contracts.example").orEmpty()
        set(value) { this.preferences.edit().putString(zipUploadUrlKey, value).apply() }

    var multipleAgencies: Boolean
        get() = this.preferences.getBoolean(multipleAgenciesKey, false)
        set(value) { this.preferences.edit().putBoolean(multipleAgenciesKey, value).apply() }

    /**
     * These strings are the names persisted on disk. Renaming one orphans the value saved under
     * the old name, and the property then reads its default again. The casing is mixed, as in
     * "ShouldInit" versus "root_url", and each name must stay exactly as written.
     */
    companion object {
        private const val backendVersionKey = "BackendVersion"
        private const val appGuidKey = "appGuid"
        private const val rootUrlKey = "root_url"
        private const val scopeKey = "scope"
        private const val shouldInitKey = "ShouldInit"
        private const val needToUpdateKey = "NeedToUpdate"
        private const val licenseKeyKey = "license_key"
        private const val companyIdKey = "companyId"
        private const val companySaltKey = "companySalt"
        private const val codeSocieteKey = "codeSociete"
        private const val nbAgenceKey = "nbAgence"
        private const val idAgentKey = "idAgent"
        private const val idOfficeKey = "idOffice"
        private const val multipleAgenciesKey = "multipleAgencies"
        private const val officeKey = "office"
        private const val userKey = "user"
        private const val backendChangedKey = "BackendChanged"
        private const val loggedInKey = "isLoggedIn"
        private const val ssoAccessTokenKey = "sso_access_token"
        private const val ssoRefreshTokenKey = "sso_refresh_token"
        private const val hostUrlKey = "host_url"
        private const val ssoUrlKey = "sso_url"
        private const val zipUploadUrlKey = "zip_upload_url"
    }
}
