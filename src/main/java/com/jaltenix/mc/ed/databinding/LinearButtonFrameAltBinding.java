/*
 * Gives typed access to the one button and one frame layout inside a LinearLayout root. inflate
 * creates the layout, attaches it to a parent only when asked, and passes the root to bind. bind
 * resolves the button first, then the frame layout, and throws naming the first id it cannot find.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltenix.mc.equipment.R;

/**
 * Binds linear_button_frame2, the layout that declares its frameButton and frameLayout ids
 * (linear_button_frame holds LinearButtonFrameBinding's ids).
 */
public final class LinearButtonFrameAltBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from R.id.frameButton; if that id is renamed in the layout, bind fails for this field.
   */
  @NonNull
  public final Button button;

  @NonNull
  public final FrameLayout frameLayout;

  private LinearButtonFrameAltBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull FrameLayout frameLayout) {
    this.rootView = rootView;
    this.button = button;
    this.frameLayout = frameLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinearButtonFrameAltBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinearButtonFrameAltBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the root without the view being attached; addView then
    // attaches it only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.linear_button_frame2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinearButtonFrameAltBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.frameButton;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // The LinearLayout cast comes after both lookups, so a root of another type that has both
      // children fails with ClassCastException.
      return new LinearButtonFrameAltBinding((LinearLayout) rootView, button, frameLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
