package com.jaltenix.mc.mrz.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects the whole inserted chunk if any char is an "other symbol" or a surrogate; pasting "ok😀"
 * inserts nothing.
 */
public class SpecialCharacterFilter implements InputFilter {

    //These lines are getting the character type of the source input
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            int type = Character.getType(source.charAt(i));

            //The input string is going to be compared to see if it is a "other symbol" character or "surrogate" character
            //If it does, it will return an empty string to dest
            if ((type == Character.OTHER_SYMBOL) ||
                    (type == Character.SURROGATE)){
                // Empty string drops the entire chunk, not only the offending char.
                return "";
            }
        }
        //If its not an emoji it will return null
        //Null means nothing will be changed
        return null;
    }
}
