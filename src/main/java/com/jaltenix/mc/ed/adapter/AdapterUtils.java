/*
 * Declares a final class that has no fields, constructors or methods.
 */
package com.jaltenix.mc.ed.adapter;

public final class AdapterUtils {
}
