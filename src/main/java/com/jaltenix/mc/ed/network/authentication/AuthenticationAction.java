package com.jaltenix.mc.ed.network.authentication;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AuthenticationAction {

    /** Login process succeeded. */
    ACTION_LOGIN,

    /** User has entered bad credentials. */
    ACTION_BAD_CREDENTIALS,

    /** User is not linked to a known office. */
    ACTION_OFFICE_NOT_FOUND,

    /** A connection error occurred during authentication process. */
    ACTION_NO_CONNECTIVITY,

    /** An unknown server error occurred during authentication process. */
    ACTION_ERROR_OCCURRED,

    /** The license key given is invalid. */
    ACTION_LICENSE_KEY_INVALID,

    /** Server is not available for maintenance reasons. */
    ACTION_MAINTENANCE,

    /** Mobile software is out of date. */
    ACTION_NEED_TO_UPDATE;

    private static final EnumEntries<AuthenticationAction> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<AuthenticationAction> getEntries() {
        return ENTRIES;
    }
}
