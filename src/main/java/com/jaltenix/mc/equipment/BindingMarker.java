package com.jaltenix.mc.equipment;

import androidx.databinding.e_2;

/**
 * Empty class that exists only to carry the e_2 annotation.
 */
@e_2
public class BindingMarker {
}
