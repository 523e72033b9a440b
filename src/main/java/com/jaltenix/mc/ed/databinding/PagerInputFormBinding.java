/*
 * Holds typed references to the views of pager_input_form. These are three MaterialButtons and
 * their toggle group, nine TextInputEditText and nine TextInputLayout fields, three guidelines, an
 * image, a progress container and a PagerProgressIndicator. inflate inflates the layout
 * unattached, optionally adds it to the parent, and calls bind. bind looks up twenty-eight
 * children by id in a fixed order and either builds the object or throws, naming the first id it
 * could not find. The root ConstraintLayout is stored twice, once for getRoot and once as
 * formLayout, and is never itself looked up by id.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.mrz.utils.PagerProgressIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PagerInputFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * firstButton, secondButton and thirdButton are bound to ids button1, button2 and button3.
   */
  @NonNull
  public final MaterialButton firstButton;

  @NonNull
  public final MaterialButton secondButton;

  @NonNull
  public final MaterialButton thirdButton;

  /**
   * Bound to id toggleButton, even though the view is a MaterialButtonToggleGroup rather than a
   * single button.
   */
  @NonNull
  public final MaterialButtonToggleGroup toggleGroup;

  /**
   * This is the root itself, so it and getRoot() return the same object.
   */
  @NonNull
  public final ConstraintLayout formLayout;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputEditText phoneInput;

  @NonNull
  public final TextInputEditText addressInput;

  @NonNull
  public final TextInputEditText cityInput;

  @NonNull
  public final TextInputEditText zipInput;

  @NonNull
  public final TextInputEditText countryInput;

  @NonNull
  public final TextInputEditText noteInput;

  /**
   * Bound to id progressFrame.
   */
  @NonNull
  public final FrameLayout progressContainer;

  /**
   * startGuide, centerGuide and endGuide are bound to ids guideline, guideline2 and guideline3, in
   * that order.
   */
  @NonNull
  public final Guideline startGuide;

  @NonNull
  public final Guideline centerGuide;

  @NonNull
  public final Guideline endGuide;

  /**
   * Bound to id imageView2.
   */
  @NonNull
  public final ImageView iconView;

  @NonNull
  public final PagerProgressIndicator pagerIndicator;

  /**
   * Searched after pagerIndicator, not with the other inputs. A missing lastInput is therefore
   * reported before any missing TextInputLayout.
   */
  @NonNull
  public final TextInputEditText lastInput;

  /**
   * The nine layout fields are looked up after all inputs, in the same order as their inputs:
   * name, email, phone, address, city, zip, country, note, then last.
   */
  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextInputLayout phoneLayout;

  @NonNull
  public final TextInputLayout addressLayout;

  @NonNull
  public final TextInputLayout cityLayout;

  @NonNull
  public final TextInputLayout zipLayout;

  @NonNull
  public final TextInputLayout countryLayout;

  @NonNull
  public final TextInputLayout noteLayout;

  @NonNull
  public final TextInputLayout lastLayout;

  /**
   * Private, so only bind calls it, after every looked-up view has passed its null check.
   */
  private PagerInputFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton firstButton, @NonNull MaterialButton secondButton,
      @NonNull MaterialButton thirdButton, @NonNull MaterialButtonToggleGroup toggleGroup,
      @NonNull ConstraintLayout formLayout, @NonNull TextInputEditText nameInput,
      @NonNull TextInputEditText emailInput, @NonNull TextInputEditText phoneInput,
      @NonNull TextInputEditText addressInput, @NonNull TextInputEditText cityInput,
      @NonNull TextInputEditText zipInput, @NonNull TextInputEditText countryInput,
      @NonNull TextInputEditText noteInput, @NonNull FrameLayout progressContainer,
      @NonNull Guideline startGuide, @NonNull Guideline centerGuide, @NonNull Guideline endGuide,
      @NonNull ImageView iconView, @NonNull PagerProgressIndicator pagerIndicator,
      @NonNull TextInputEditText lastInput, @NonNull TextInputLayout nameLayout,
      @NonNull TextInputLayout emailLayout, @NonNull TextInputLayout phoneLayout,
      @NonNull TextInputLayout addressLayout, @NonNull TextInputLayout cityLayout,
      @NonNull TextInputLayout zipLayout, @NonNull TextInputLayout countryLayout,
      @NonNull TextInputLayout noteLayout, @NonNull TextInputLayout lastLayout) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.toggleGroup = toggleGroup;
    this.formLayout = formLayout;
    this.nameInput = nameInput;
    this.emailInput = emailInput;
    this.phoneInput = phoneInput;
    this.addressInput = addressInput;
    this.cityInput = cityInput;
    this.zipInput = zipInput;
    this.countryInput = countryInput;
    this.noteInput = noteInput;
    this.progressContainer = progressContainer;
    this.startGuide = startGuide;
    this.centerGuide = centerGuide;
    this.endGuide = endGuide;
    this.iconView = iconView;
    this.pagerIndicator = pagerIndicator;
    this.lastInput = lastInput;
    this.nameLayout = nameLayout;
    this.emailLayout = emailLayout;
    this.phoneLayout = phoneLayout;
    this.addressLayout = addressLayout;
    this.cityLayout = cityLayout;
    this.zipLayout = zipLayout;
    this.countryLayout = countryLayout;
    this.noteLayout = noteLayout;
    this.lastLayout = lastLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerInputFormBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes produce no LayoutParams and the returned
    // view is unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerInputFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent stays out of this call so LayoutInflater returns the ConstraintLayout root
    // rather than the parent. Passing parent still yields LayoutParams for the root.
    View root = inflater.inflate(R.layout.pager_input_form, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerInputFormBinding bind(@NonNull View rootView) {
    // The first child view that cannot be found leaves the block with its id.
    int id;
    // Each step assigns id before searching, so after a break id names the view that was not
    // found.
    missingId: {
      // Lookups follow this order. If button2 and noteInput are both absent, the block ends at
      // button2, noteInput is never searched, and only button2 is reported.
      id = R.id.button1;
      MaterialButton firstButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.button2;
      MaterialButton secondButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.button3;
      MaterialButton thirdButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = R.id.toggleButton;
      // Each cast assumes the layout declares that class under the id. A view found with the right
      // id but a different type throws ClassCastException instead of the missing-view message.
      MaterialButtonToggleGroup toggleGroup = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, id);
      if (toggleGroup == null) {
        break missingId;
      }

      // The root is used directly with no lookup or null check, because findChildViewById searches
      // only below the view it is given. This cast runs before the remaining lookups, so a root
      // that is not a ConstraintLayout fails here even when later children are missing.
      ConstraintLayout formLayout = (ConstraintLayout) rootView;

      id = R.id.nameInput;
      TextInputEditText nameInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.emailInput;
      TextInputEditText emailInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.phoneInput;
      TextInputEditText phoneInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.addressInput;
      TextInputEditText addressInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (addressInput == null) {
        break missingId;
      }

      id = R.id.cityInput;
      TextInputEditText cityInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (cityInput == null) {
        break missingId;
      }

      id = R.id.zipInput;
      TextInputEditText zipInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (zipInput == null) {
        break missingId;
      }

      id = R.id.countryInput;
      TextInputEditText countryInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (countryInput == null) {
        break missingId;
      }

      id = R.id.noteInput;
      TextInputEditText noteInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (noteInput == null) {
        break missingId;
      }

      id = R.id.progressFrame;
      FrameLayout progressContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline startGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (startGuide == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline centerGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (centerGuide == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline endGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (endGuide == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.pagerIndicator;
      // The cast requires that the view under pagerIndicator be a PagerProgressIndicator from
      // com.jaltenix.mc.mrz.utils.
      PagerProgressIndicator pagerIndicator = (PagerProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (pagerIndicator == null) {
        break missingId;
      }

      id = R.id.lastInput;
      TextInputEditText lastInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (lastInput == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      TextInputLayout nameLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.emailLayout;
      TextInputLayout emailLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.phoneLayout;
      TextInputLayout phoneLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.addressLayout;
      TextInputLayout addressLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (addressLayout == null) {
        break missingId;
      }

      id = R.id.cityLayout;
      TextInputLayout cityLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (cityLayout == null) {
        break missingId;
      }

      id = R.id.zipLayout;
      TextInputLayout zipLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (zipLayout == null) {
        break missingId;
      }

      id = R.id.countryLayout;
      TextInputLayout countryLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (countryLayout == null) {
        break missingId;
      }

      id = R.id.noteLayout;
      TextInputLayout noteLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (noteLayout == null) {
        break missingId;
      }

      id = R.id.lastLayout;
      TextInputLayout lastLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (lastLayout == null) {
        break missingId;
      }

      // Reached only after all twenty-eight lookups succeed. The cast of rootView here repeats the
      // one made for formLayout, so both fields hold one object.
      return new PagerInputFormBinding((ConstraintLayout) rootView, firstButton, secondButton,
          thirdButton, toggleGroup, formLayout, nameInput, emailInput, phoneInput, addressInput,
          cityInput, zipInput, countryInput, noteInput, progressContainer, startGuide, centerGuide,
          endGuide, iconView, pagerIndicator, lastInput, nameLayout, emailLayout, phoneLayout,
          addressLayout, cityLayout, zipLayout, countryLayout, noteLayout, lastLayout);
    }
    // Resolves the id of the first missing view into its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers of bind and inflate receive the missing view as a NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
