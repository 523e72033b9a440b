/*
 * Names a fixed set of date and time pattern strings, one per constant, read through getPattern;
 * getEntries returns one list of all constants built once when the enum loads.
 */
package com.jaltenix.mc.ed.utils.extensions;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum DateFormat2 {

    HOUR("HH:mm"),
    DAY("EEE dd MMMM"),
    CONDENSED_DAY("EEE dd MMM"),
    FULL_DAY("EEEE dd MMMM"),
    FULL("HH:mm EEE dd MMM yy"),
    REVERSE_FULL2("EEE dd MMM HH:mm"),
    REVERSE_FULL("yyyy-MM-dd HH:mm:ss"),
    REVERSE_FULL_WITHOUT_SECONDS("yyyy-MM-dd HH:mm"),
    DOCUMENT_DAY("dd MM yyyy"),
    CONDENSED_DATE("dd MMM yyyy"),
    DOCUMENT_DAY_DISPLAY_2("dd/MM/yyyy"),
    /**
     * Same pattern as DOCUMENT_DAY_DISPLAY_2 and NEW_BOOKING_DAY; these constants differ only by
     * name.
     */
    DOCUMENT_DAY_STD("dd/MM/yyyy"),
    DOCUMENT_DAY_DISPLAY("EEE dd MMMM yyyy"),
    DOCUMENT_DAY_UPLOAD("yyyy-MM-dd"),
    NEW_BOOKING_DAY("dd/MM/yyyy"),
    /**
     * In Java date patterns the quoted h is literal text, so hour and minute print with an h
     * between them.
     */
    FRENCH_HOUR("HH'h'mm"),
    NEW_BOOKING_HOUR("HH:mm");

    private static final EnumEntries<DateFormat2> ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String pattern;

    DateFormat2(String pattern) {
        this.pattern = pattern;
    }

    @NotNull
    public static EnumEntries<DateFormat2> getEntries() {
        return ENTRIES;
    }

    @NotNull
    public final String getPattern() {
        return pattern;
    }
}
