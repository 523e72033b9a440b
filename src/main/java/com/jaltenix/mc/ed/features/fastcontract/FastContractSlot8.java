/*
 * Declares an empty final class with no members or behavior.
 */
package com.jaltenix.mc.ed.features.fastcontract;

public final class FastContractSlot8 {}
