/*
 * An empty final class that declares no fields or methods.
 */
package com.jaltenix.mc.ed.features.choice;

public final class ChoiceUtils {
}
