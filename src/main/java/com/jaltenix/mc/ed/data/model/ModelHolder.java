/*
 * Declares an empty final class that has no fields, constructors or methods.
 */
package com.jaltenix.mc.ed.data.model;

public final class ModelHolder {
}
