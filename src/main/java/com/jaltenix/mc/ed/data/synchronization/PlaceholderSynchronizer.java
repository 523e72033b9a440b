/*
 * Declares an empty public final class with no members at all.
 */
package com.jaltenix.mc.ed.data.synchronization;

public final class PlaceholderSynchronizer {
}
