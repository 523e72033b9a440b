/*
 * Holds an empty final class with no fields or methods.
 */
package com.jaltenix.mc.ed.adapter;

public final class AdapterUtils2 {}
