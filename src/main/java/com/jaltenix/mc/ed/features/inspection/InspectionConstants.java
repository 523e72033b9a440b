/*
 * Declares a final class with no members, so it holds no constants.
 */
package com.jaltenix.mc.ed.features.inspection;

public final class InspectionConstants {
}
