/*
 * Binds the vehicle_state layout, whose root is a VehicleStateConstraintLayout, exposing an image
 * button, a check box and a text input field with its layout. inflate builds the tree, optionally
 * adds it to a parent and passes it to bind; bind checks the four children in order and throws
 * naming the first absent ID.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.features.vehicle.VehicleStateConstraintLayout;

public final class VehicleStateBinding implements ViewBinding {
  @NonNull
  private final VehicleStateConstraintLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageButton imageButton;

  @NonNull
  public final TextInputEditText inputField;

  @NonNull
  public final TextInputLayout inputLayout;

  /**
   * Parameter order image button, check box, input field, input layout matches the lookup order in
   * bind, not the field declaration order.
   */
  private VehicleStateBinding(@NonNull VehicleStateConstraintLayout rootView,
      @NonNull ImageButton imageButton, @NonNull CheckBox checkBox,
      @NonNull TextInputEditText inputField, @NonNull TextInputLayout inputLayout) {
    this.rootView = rootView;
    this.imageButton = imageButton;
    this.checkBox = checkBox;
    this.inputField = inputField;
    this.inputLayout = inputLayout;
  }

  @Override
  @NonNull
  public VehicleStateConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VehicleStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VehicleStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done through addView below rather than by the inflater, and only when
    // attachToParent is true; a null parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.vehicle_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VehicleStateBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup under way; with image_button and check_box present but input_field
    // absent, the break leaves id at input_field and the message names it.
    missingId: {
      id = R.id.image_button;
      ImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.check_box;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.input_field;
      TextInputEditText inputField = ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = R.id.input_layout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      // The root is cast to VehicleStateConstraintLayout only after all four children are found.
      return new VehicleStateBinding((VehicleStateConstraintLayout) rootView, imageButton, checkBox,
          inputField, inputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
