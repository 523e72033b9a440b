package com.jaltenix.mc.mrz.utils;

import j3.l_2;

/**
 * No operation
 */
public final class NoOp {

    @l_2
    public static final NoOp INSTANCE = new NoOp();

    private NoOp() {
    }

    public final void noOp() {
    }

}
