/*
 * Binds the profile_form layout: a ConstraintLayout root with name, email, phone, address and city
 * inputs and their TextInputLayouts, a save button, a header frame, a guideline, a pager progress
 * indicator, three text views and an included header that gets its own nested binding. Both
 * inflate methods funnel into bind. bind looks up each view in a fixed order, binds the included
 * header through FormFieldsBinding, and throws naming the first id it cannot find. The root must
 * be a ConstraintLayout, since bind casts it.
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

public final class ProfileFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the root itself, not a child, so it is the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextInputEditText emailField;

  @NonNull
  public final TextInputEditText nameField;

  @NonNull
  public final TextInputEditText phoneField;

  @NonNull
  public final TextInputEditText addressField;

  @NonNull
  public final TextInputEditText cityField;

  /**
   * Filled from R.id.frame_container.
   */
  @NonNull
  public final FrameLayout headerFrame;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final PagerProgressIndicator progressIndicator;

  /**
   * Filled from R.id.action_button, the same id the detail and sign form bindings use for their
   * own buttons; it is the first id bind looks up.
   */
  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final TextInputLayout phoneLayout;

  @NonNull
  public final TextInputLayout addressLayout;

  @NonNull
  public final TextInputLayout cityLayout;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView hintView;

  /**
   * A nested binding over the view found under R.id.included_header, so the included layout's
   * views are reached through its fields rather than by further lookups here.
   */
  @NonNull
  public final FormFieldsBinding includedHeader;

  private ProfileFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull TextInputEditText emailField,
      @NonNull TextInputEditText nameField, @NonNull TextInputEditText phoneField,
      @NonNull TextInputEditText addressField, @NonNull TextInputEditText cityField,
      @NonNull FrameLayout headerFrame, @NonNull Guideline guideline,
      @NonNull PagerProgressIndicator progressIndicator, @NonNull Button saveButton,
      @NonNull TextInputLayout emailLayout, @NonNull TextInputLayout nameLayout,
      @NonNull TextInputLayout phoneLayout, @NonNull TextInputLayout addressLayout,
      @NonNull TextInputLayout cityLayout, @NonNull TextView titleView,
      @NonNull TextView subtitleView, @NonNull TextView hintView,
      @NonNull FormFieldsBinding includedHeader) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.emailField = emailField;
    this.nameField = nameField;
    this.phoneField = phoneField;
    this.addressField = addressField;
    this.cityField = cityField;
    this.headerFrame = headerFrame;
    this.guideline = guideline;
    this.progressIndicator = progressIndicator;
    this.saveButton = saveButton;
    this.emailLayout = emailLayout;
    this.nameLayout = nameLayout;
    this.phoneLayout = phoneLayout;
    this.addressLayout = addressLayout;
    this.cityLayout = cityLayout;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.hintView = hintView;
    this.includedHeader = includedHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileFormBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given parent layout params; the
    // caller places getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout root itself, while a non-null parent still
    // supplies its layout params; the optional attach happens next.
    View root = inflater.inflate(R.layout.profile_form, parent, false);
    // Requires a non-null parent whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileFormBinding bind(@NonNull View rootView) {
    // A lookup that finds nothing breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.action_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // Casting after the save button lookup means a missing action_button is reported before a
      // root of the wrong type raises ClassCastException.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.email_field;
      TextInputEditText emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      id = R.id.name_field;
      TextInputEditText nameField = ViewBindings.findChildViewById(rootView, id);
      if (nameField == null) {
        break missingId;
      }

      id = R.id.phone_field;
      TextInputEditText phoneField = ViewBindings.findChildViewById(rootView, id);
      if (phoneField == null) {
        break missingId;
      }

      id = R.id.address_field;
      TextInputEditText addressField = ViewBindings.findChildViewById(rootView, id);
      if (addressField == null) {
        break missingId;
      }

      id = R.id.city_field;
      TextInputEditText cityField = ViewBindings.findChildViewById(rootView, id);
      if (cityField == null) {
        break missingId;
      }

      id = R.id.frame_container;
      FrameLayout headerFrame = ViewBindings.findChildViewById(rootView, id);
      if (headerFrame == null) {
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

      // The order fixes which id the exception names: with both email_layout and hint_view absent,
      // the block breaks at email_layout and the message names it.
      id = R.id.email_layout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.name_layout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.phone_layout;
      TextInputLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.address_layout;
      TextInputLayout addressLayout = ViewBindings.findChildViewById(rootView, id);
      if (addressLayout == null) {
        break missingId;
      }

      id = R.id.city_layout;
      TextInputLayout cityLayout = ViewBindings.findChildViewById(rootView, id);
      if (cityLayout == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.subtitle_view;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.hint_view;
      TextView hintView = ViewBindings.findChildViewById(rootView, id);
      if (hintView == null) {
        break missingId;
      }

      id = R.id.included_header;
      // Typed as a plain View, since only the nested binding below needs its contents.
      View includedHeader = ViewBindings.findChildViewById(rootView, id);
      if (includedHeader == null) {
        break missingId;
      }
      // Runs only once every other lookup has passed; anything it throws leaves this method
      // without a ProfileFormBinding.
      FormFieldsBinding binding_includedHeader = FormFieldsBinding.bind(includedHeader);

      // The root is passed again as the binding root, so rootView and contentLayout end up as one
      // object.
      return new ProfileFormBinding((ConstraintLayout) rootView, contentLayout, emailField,
          nameField, phoneField, addressField, cityField, headerFrame, guideline, progressIndicator,
          saveButton, emailLayout, nameLayout, phoneLayout, addressLayout, cityLayout, titleView,
          subtitleView, hintView, binding_includedHeader);
    }
    // Resolves the last id attempted into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
