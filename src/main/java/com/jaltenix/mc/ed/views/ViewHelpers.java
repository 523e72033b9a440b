/*
 * Declares a final class with no members, so it holds no state or behavior.
 */
package com.jaltenix.mc.ed.views;

public final class ViewHelpers {
}
