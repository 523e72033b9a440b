/*
 * Holds one shared integer default, zero.
 */
package com.jaltenix.mc.equipment;

public class DefaultConstants {

    public static final int DEFAULT_VALUE = 0;
}
