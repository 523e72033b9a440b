/*
 * Singleton whose only method does nothing, for callers that need an object to call.
 */
package com.jaltenix.mc.mrz.utils;

import org.jetbrains.annotations.NotNull;

/**
 * No operation
 */
public final class NoOp {

    @NotNull
    public static final NoOp INSTANCE = new NoOp();

    private NoOp() {
    }

    public final void noOp() {
    }

}
