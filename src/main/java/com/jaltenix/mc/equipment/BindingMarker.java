package com.jaltenix.mc.equipment;

import androidx.databinding.BindingBuildInfo;

/**
 * Empty class that exists only to carry the BindingBuildInfo annotation.
 */
@BindingBuildInfo
public class BindingMarker {
}
