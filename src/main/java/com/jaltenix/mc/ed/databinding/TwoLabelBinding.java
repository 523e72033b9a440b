/*
 * Wraps an already inflated two-label layout whose root is a LinearLayout, so callers get that
 * root back typed; it keeps no child views.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds two_label.xml, which the including layouts' bindings bind through bind(View).
 */
public final class TwoLabelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private TwoLabelBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoLabelBinding bind(@NonNull View rootView) {
    // The cast throws ClassCastException when the given view is not a LinearLayout; nothing is
    // inflated or checked here.
    return new TwoLabelBinding((LinearLayout) rootView);
  }
}
