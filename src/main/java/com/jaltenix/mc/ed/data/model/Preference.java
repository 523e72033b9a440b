/*
 * Lists the app's feature settings as enum constants whose @SerializedName values let Gson map
 * JSON keys onto them, and keeps per-setting flags in the default SharedPreferences. Each flag is
 * stored under its Java constant name from name(), not under its JSON key, so enable, isSet,
 * isStored and clearAll all agree on keys such as "ACCIDENT_CHECKING". enable writes true, the two
 * lookups only test presence, and clearAll removes every key this enum knows. A mutable name field
 * is carried alongside but never touches storage.
 */
package com.jaltenix.mc.ed.data.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.annotations.SerializedName;

public enum Preference {
    @SerializedName("accident_checking") ACCIDENT_CHECKING,
    @SerializedName("damage_qualification") DAMAGE_QUALIFICATION,
    @SerializedName("position_qualification") POSITION_QUALIFICATION,
    @SerializedName("excess_mention") EXCESS_MENTION,
    @SerializedName("excess_accepted") EXCESS_ACCEPTED,
    @SerializedName("expected_dates") EXPECTED_DATES,
    @SerializedName("pricing") PRICING,
    @SerializedName("customer_departure_change") CUSTOMER_DEPARTURE_CHANGE,
    @SerializedName("customer_return_change") CUSTOMER_RETURN_CHANGE,
    @SerializedName("customer_departure_creation") CUSTOMER_DEPARTURE_CREATION,
    @SerializedName("customer_auto_numbering") CUSTOMER_AUTO_NUMBERING,
    @SerializedName("contract_auto_numbering") CONTRACT_AUTO_NUMBERING,
    @SerializedName("contract_creation") CONTRACT_CREATION,
    @SerializedName("vehicle_creation") VEHICLE_CREATION,
    @SerializedName("vehicle_departure_change") VEHICLE_DEPARTURE_CHANGE,
    @SerializedName("customer_creation") CUSTOMER_CREATION,
    @SerializedName("need_accept_cgu") NEED_ACCEPT_CGU,
    @SerializedName("one_way") ONE_WAY,
    @SerializedName("vehicle_reassign_office") VEHICLE_REASSIGN_OFFICE,
    @SerializedName("tab_material") TAB_MATERIAL,
    @SerializedName("accessories") ACCESSORIES,
    @SerializedName("expected_dates_header") EXPECTED_DATES_HEADER,
    @SerializedName("hide_offices") HIDE_OFFICES,
    @SerializedName("litigation_checking") LITIGATION_CHECKING,
    @SerializedName("general_photos") GENERAL_PHOTOS,
    @SerializedName("need_general_photos") NEED_GENERAL_PHOTOS,
    @SerializedName("document_creation") DOCUMENT_CREATION,
    @SerializedName("invoice") INVOICE,
    @SerializedName("damage_checking") DAMAGE_CHECKING,
    @SerializedName("deposit_display") DEPOSIT_DISPLAY,
    @SerializedName("customer_address_mandatory") CUSTOMER_ADDRESS_MANDATORY,
    @SerializedName("customer_birthdate_mandatory") CUSTOMER_BIRTHDATE_MANDATORY,
    /**
     * The JSON key here differs from the constant, but the stored preference key is still
     * "DRIVER_LICENCE_MANDATORY", because storage uses name().
     */
    @SerializedName("driver_licence_mandatory_application") DRIVER_LICENCE_MANDATORY,
    @SerializedName("mode_parking") MODE_PARKING,
    @SerializedName("timer") TIMER,
    @SerializedName("customer_edit_infos") CUSTOMER_EDIT_INFOS,
    @SerializedName("customer_company_display") CUSTOMER_COMPANY_DISPLAY,
    @SerializedName("customer_address_display") CUSTOMER_ADDRESS_DISPLAY,
    @SerializedName("analytics") ANALYTICS,
    @SerializedName("tank_level_alert") TANK_LEVEL_ALERT,
    @SerializedName("mode_fast") MODE_FAST;

    /**
     * Enum constants are singletons, so a value set through setName is seen by every user of the
     * constant for the whole process, and it is null until set. It is separate from name(), which
     * storage uses.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores true under name() with apply(), so the write reaches disk asynchronously while later
     * reads in the same process already see it.
     */
    public void enable(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(this.name(), true).apply();
    }

    /**
     * Check if setting is stored.
     *
     * @param context Current context, allows user preferences access.
     * @param pref Setting to check.
     * @return true if exists.
     */
    public static boolean isSet(Context context, Preference pref) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This only tests presence, so a key holding false returns true just as a key holding true
        // does.
        return defaultSharedPreferences.contains(pref.name());
    }

    /**
     * Delete all preferences.
     *
     * @param context Current context, allows user preferences access.
     */
    public static void clearAll(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Only keys named after constants are removed, and other entries in the same default
        // preferences file survive. Each iteration opens and applies its own editor.
        for (Preference pref : Preference.values()) {
            defaultSharedPreferences.edit().remove(pref.name()).apply();
        }
    }

    /**
     * Check is specified preference exists.
     *
     * @param context Current context, allows user preferences access.
     * @param pref Preference to find.
     * @return true if stored.
     */
    public static boolean isStored(Context context, Preference pref) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This is the same presence check as isSet, so the two give the same answer for the same
        // preference.
        return defaultSharedPreferences.contains(pref.name());
    }
}
