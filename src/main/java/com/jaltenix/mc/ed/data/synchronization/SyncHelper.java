/*
 * Declares an empty final class with no members or behavior.
 */
package com.jaltenix.mc.ed.data.synchronization;

public final class SyncHelper {
}
