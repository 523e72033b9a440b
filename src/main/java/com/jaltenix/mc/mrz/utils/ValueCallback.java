/*
 * Generic single-method callback that receives one value of type T.
 */
package com.jaltenix.mc.mrz.utils;

public interface ValueCallback<T> {
    void onValue(T value);
}
