/*
 * Holds the LinearLayout root of linear_title_button together with a TextView and a Button.
 * inflate inflates the layout unattached, optionally adds it to the parent, and passes the root to
 * bind. bind looks up both children by id and either builds the object or throws, naming the first
 * id it could not find.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaltenix.mc.equipment.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LinearTitleButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleView;

  /**
   * Bound to the view with id positiveButton, so the field name and the layout id differ.
   */
  @NonNull
  public final Button actionButton;

  private LinearTitleButtonBinding(@NonNull LinearLayout rootView, @NonNull TextView titleView,
      @NonNull Button actionButton) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.actionButton = actionButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinearTitleButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinearTitleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is held back here so inflate returns the LinearLayout root, not the parent.
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.linear_title_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinearTitleButtonBinding bind(@NonNull View rootView) {
    // The first child view that cannot be found leaves the block with its id.
    int id;
    missingId: {
      id = R.id.titleView;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Searched after titleView, so when both views are missing the message names titleView only.
      id = R.id.positiveButton;
      Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after both lookups succeed, so a wrong root type
      // surfaces as ClassCastException.
      return new LinearTitleButtonBinding((LinearLayout) rootView, titleView, actionButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
