/*
 * Binds a LinearLayout containing a plain Button, a TextView and a MaterialButton, each exposed as
 * a non-null public field. inflate produces the view tree and passes it to bind, which resolves
 * the three children by id in order and throws on the first one that is absent.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import com.jaltenix.mc.equipment.R;

public final class LinearMaterialButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up under R.id.action_button, not under an id matching the field name.
   */
  @NonNull
  public final Button button;

  @NonNull
  public final TextView textView;

  @NonNull
  public final MaterialButton materialButton;

  private LinearMaterialButtonBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull TextView textView, @NonNull MaterialButton materialButton) {
    this.rootView = rootView;
    this.button = button;
    this.textView = textView;
    this.materialButton = materialButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinearMaterialButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching is done by addView rather than by the inflater, so the root is inflated with
   * parent-based layout params either way.
   */
  @NonNull
  public static LinearMaterialButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558474, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinearMaterialButtonBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is reassigned before each lookup so that after a break it names the missing view; with
    // action_button and text_view found but material_button absent, the message reports
    // material_button.
    missingId: {
      id = R.id.action_button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.material_button;
      MaterialButton materialButton = ViewBindings.findChildViewById(rootView, id);
      if (materialButton == null) {
        break missingId;
      }

      // All three lookups succeeded; the root must be a LinearLayout for this cast.
      return new LinearMaterialButtonBinding((LinearLayout) rootView, button, textView,
          materialButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
