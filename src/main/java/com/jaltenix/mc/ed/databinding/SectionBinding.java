/*
 * Holds only the LinearLayout root of a section. bind looks up no children and just casts the view
 * it is given, failing with ClassCastException if that view is not a LinearLayout.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds section.xml, which the including layouts' bindings bind through bind(View).
 */
public final class SectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private SectionBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionBinding bind(@NonNull View rootView) {
    return new SectionBinding((LinearLayout) rootView);
  }
}
