/*
 * Wraps a LinearLayout root without looking up any children. bind only casts the given view, so it
 * never throws for a missing id, only ClassCastException for a root of another type.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds panel.xml, which the including layouts' bindings bind through bind(View).
 */
public final class PanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PanelBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelBinding bind(@NonNull View rootView) {
    return new PanelBinding((LinearLayout) rootView);
  }
}
