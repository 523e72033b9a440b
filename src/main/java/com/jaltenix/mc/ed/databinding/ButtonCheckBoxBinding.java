/*
 * Wraps a container into which the button_check_box layout has been inflated, exposing its button
 * and check box as typed fields. inflate adds the layout's views directly into the caller's parent
 * and then binds against that parent, so the parent itself becomes the binding's root. bind can
 * also be called on a container that already holds those views.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltenix.mc.equipment.R;

public final class ButtonCheckBoxBinding implements ViewBinding {
  /**
   * Holds the container passed to inflate or bind, not a view created by this class.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final CheckBox checkBox;

  private ButtonCheckBoxBinding(@NonNull View rootView, @NonNull Button button,
      @NonNull CheckBox checkBox) {
    this.rootView = rootView;
    this.button = button;
    this.checkBox = checkBox;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonCheckBoxBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is both the attach target and the root that bind searches, so it is checked
    // before inflating.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, so no addView call follows.
    inflater.inflate(R.layout.button_check_box, parent);
    return bind(parent);
  }

  @NonNull
  public static ButtonCheckBoxBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break reports the view that was missing; with the button
    // present but no check box, the message names action_check_box.
    missingId: {
      id = R.id.action_button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.action_check_box;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      return new ButtonCheckBoxBinding(rootView, button, checkBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
