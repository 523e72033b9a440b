/*
 * Builds the text an edit would leave, the new characters between dest's part before dstart and
 * its part after dend, and parses it; null keeps the edit and an empty string drops it.
 */
package com.jaltenix.mc.mrz.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the resulting text is a whole number between min and max (inclusive).
 */
public class MinMaxInputFilter implements InputFilter {

    private final int min;
    private final int max;

    public MinMaxInputFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        try {
            int value = Integer.parseInt(result);
            // With min 1 and max 12, typing 3 after 1 gives 13 and is dropped; text that is no
            // whole number, such as a lone minus sign, is dropped in the catch.
            return value >= min && value <= max ? null : "";
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
