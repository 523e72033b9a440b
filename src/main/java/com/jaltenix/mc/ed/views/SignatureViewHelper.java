/*
 * Declares an empty final helper class with no members.
 */
package com.jaltenix.mc.ed.views;

public final class SignatureViewHelper
{
}
