/*
 * Binds the input_labels layout, a ConstraintLayout root with one text input field and six label
 * text views, into typed fields. inflate creates the views, optionally adds the root to a parent
 * and calls bind; bind finds the edit field and then the labels by ID, returning a binding only
 * when all seven are present.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.jaltenix.mc.equipment.R;

public final class InputLabelsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText editText;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final TextView fourthLabel;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final TextView sixthLabel;

  @NonNull
  public final TextView thirdLabel;

  @NonNull
  public final TextView fifthLabel;

  /**
   * The six label parameters follow the lookup order first, fourth, second, sixth, third, fifth
   * rather than numeric order; since they share one type, the call in bind must keep this order or
   * labels land in the wrong fields.
   */
  private InputLabelsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText editText, @NonNull TextView firstLabel,
      @NonNull TextView fourthLabel, @NonNull TextView secondLabel, @NonNull TextView sixthLabel,
      @NonNull TextView thirdLabel, @NonNull TextView fifthLabel) {
    this.rootView = rootView;
    this.editText = editText;
    this.firstLabel = firstLabel;
    this.fourthLabel = fourthLabel;
    this.secondLabel = secondLabel;
    this.sixthLabel = sixthLabel;
    this.thirdLabel = thirdLabel;
    this.fifthLabel = fifthLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputLabelsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputLabelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; the root joins it through addView when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.input_labels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputLabelsBinding bind(@NonNull View rootView) {
    int id;
    // On the first null lookup control jumps past the return to the throw, with id still holding
    // that view's ID; if sixth_label is absent, edit_text, first_label, fourth_label and
    // second_label were found first and the message names sixth_label.
    missingId: {
      id = R.id.edit_text;
      TextInputEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.first_label;
      TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = R.id.fourth_label;
      TextView fourthLabel = ViewBindings.findChildViewById(rootView, id);
      if (fourthLabel == null) {
        break missingId;
      }

      id = R.id.second_label;
      TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      id = R.id.sixth_label;
      TextView sixthLabel = ViewBindings.findChildViewById(rootView, id);
      if (sixthLabel == null) {
        break missingId;
      }

      id = R.id.third_label;
      TextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
      if (thirdLabel == null) {
        break missingId;
      }

      id = R.id.fifth_label;
      TextView fifthLabel = ViewBindings.findChildViewById(rootView, id);
      if (fifthLabel == null) {
        break missingId;
      }

      // Casting here means a root that is not a ConstraintLayout throws ClassCastException only
      // after every child was found.
      return new InputLabelsBinding((ConstraintLayout) rootView, editText, firstLabel, fourthLabel,
          secondLabel, sixthLabel, thirdLabel, fifthLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
