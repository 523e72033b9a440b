/*
 * Binds the detail_form layout: a ConstraintLayout root holding five text inputs, five
 * TextInputLayouts, an action button, a frame container, a guideline, a pager progress indicator
 * and a summary text. Callers either inflate through one of the two inflate methods or hand an
 * existing root to bind. Both paths end in bind, which looks up every view in a fixed order and
 * either builds the binding or throws for the first id it could not find. The root must be a
 * ConstraintLayout, because bind casts it.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.mrz.utils.PagerProgressIndicator;

public final class DetailFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionButton;

  /**
   * Not a separate child: bind fills this with the root itself, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextInputEditText fifthInput;

  /**
   * Filled from R.id.phone_field; secondInput and thirdInput come from R.id.address_field and
   * R.id.city_field.
   */
  @NonNull
  public final TextInputEditText firstInput;

  @NonNull
  public final TextInputEditText fourthInput;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextInputLayout labelLayout;

  @NonNull
  public final PagerProgressIndicator progressIndicator;

  @NonNull
  public final TextInputEditText secondInput;

  @NonNull
  public final TextInputEditText thirdInput;

  /**
   * Filled from R.id.phone_layout, while extraLayout comes from R.id.address_layout and
   * labelLayout from R.id.city_layout.
   */
  @NonNull
  public final TextInputLayout endLayout;

  @NonNull
  public final TextInputLayout extraLayout;

  @NonNull
  public final TextInputLayout startLayout;

  @NonNull
  public final TextView summaryView;

  @NonNull
  public final TextInputLayout valueLayout;

  private DetailFormBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
      @NonNull ConstraintLayout contentLayout, @NonNull TextInputEditText fifthInput,
      @NonNull TextInputEditText firstInput, @NonNull TextInputEditText fourthInput,
      @NonNull FrameLayout frameContainer, @NonNull Guideline guideline,
      @NonNull TextInputLayout labelLayout,
      @NonNull PagerProgressIndicator progressIndicator, @NonNull TextInputEditText secondInput,
      @NonNull TextInputEditText thirdInput, @NonNull TextInputLayout endLayout,
      @NonNull TextInputLayout extraLayout, @NonNull TextInputLayout startLayout,
      @NonNull TextView summaryView, @NonNull TextInputLayout valueLayout) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.contentLayout = contentLayout;
    this.fifthInput = fifthInput;
    this.firstInput = firstInput;
    this.fourthInput = fourthInput;
    this.frameContainer = frameContainer;
    this.guideline = guideline;
    this.labelLayout = labelLayout;
    this.progressIndicator = progressIndicator;
    this.secondInput = secondInput;
    this.thirdInput = thirdInput;
    this.endLayout = endLayout;
    this.extraLayout = extraLayout;
    this.startLayout = startLayout;
    this.summaryView = summaryView;
    this.valueLayout = valueLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailFormBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the new root gets no parent layout params and is not attached anywhere; the
    // caller adds getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false still lets a non-null parent supply layout params for the root, and it
    // keeps the returned view the layout root rather than the parent; attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.detail_form, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailFormBinding bind(@NonNull View rootView) {
    // A lookup that finds nothing breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout; it runs after
      // the first lookup, so a missing action_button is reported before a wrong root type.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.phone_field;
      TextInputEditText firstInput = ViewBindings.findChildViewById(rootView, id);
      if (firstInput == null) {
        break missingId;
      }

      id = R.id.address_field;
      TextInputEditText secondInput = ViewBindings.findChildViewById(rootView, id);
      if (secondInput == null) {
        break missingId;
      }

      id = R.id.city_field;
      TextInputEditText thirdInput = ViewBindings.findChildViewById(rootView, id);
      if (thirdInput == null) {
        break missingId;
      }

      id = R.id.frame_container;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.progress_indicator;
      PagerProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      // Lookups run in this fixed order, and only the first missing id reaches the exception: if
      // both fourth_input and summary_view were absent, the message would name fourth_input.
      id = R.id.fourth_input;
      TextInputEditText fourthInput = ViewBindings.findChildViewById(rootView, id);
      if (fourthInput == null) {
        break missingId;
      }

      id = R.id.fifth_input;
      TextInputEditText fifthInput = ViewBindings.findChildViewById(rootView, id);
      if (fifthInput == null) {
        break missingId;
      }

      id = R.id.phone_layout;
      TextInputLayout endLayout = ViewBindings.findChildViewById(rootView, id);
      if (endLayout == null) {
        break missingId;
      }

      id = R.id.address_layout;
      TextInputLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      id = R.id.city_layout;
      TextInputLayout labelLayout = ViewBindings.findChildViewById(rootView, id);
      if (labelLayout == null) {
        break missingId;
      }

      id = R.id.start_layout;
      TextInputLayout startLayout = ViewBindings.findChildViewById(rootView, id);
      if (startLayout == null) {
        break missingId;
      }

      id = R.id.value_layout;
      TextInputLayout valueLayout = ViewBindings.findChildViewById(rootView, id);
      if (valueLayout == null) {
        break missingId;
      }

      id = R.id.summary_view;
      TextView summaryView = ViewBindings.findChildViewById(rootView, id);
      if (summaryView == null) {
        break missingId;
      }

      // The root is cast a second time for the constructor; contentLayout already holds the same
      // object.
      return new DetailFormBinding((ConstraintLayout) rootView, actionButton, contentLayout,
          fifthInput, firstInput, fourthInput, frameContainer, guideline, labelLayout,
          progressIndicator, secondInput, thirdInput, endLayout, extraLayout, startLayout,
          summaryView, valueLayout);
    }
    // getResourceName turns the integer id left by the break into its package:type/entry name, so
    // the message names the view by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
