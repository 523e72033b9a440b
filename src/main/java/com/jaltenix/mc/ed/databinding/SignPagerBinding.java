/*
 * Binds a paging screen with a ConstraintLayout root to typed references for its navigation
 * buttons, check boxes, name input, container, guideline, progress indicator and custom sign view.
 * inflate creates the view tree from the layout resource, may add it to a parent, and always
 * passes it to bind. bind resolves each required child by ID in a fixed order before calling the
 * private constructor. The root is stored twice, privately for getRoot and publicly as
 * signContainer. A missing child aborts binding with a NullPointerException naming that ID.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.mrz.utils.PagerProgressIndicator;
import com.jaltenix.mc.ed.utils.views.SignView;

/**
 * Only bind constructs instances, and only after checking each looked-up view for null; all fields
 * are final.
 */
public final class SignPagerBinding implements ViewBinding {
  /**
   * Same object as signContainer, since bind passes the cast root view for both.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final MaterialButton nextButton;

  @NonNull
  public final MaterialButton skipButton;

  @NonNull
  public final CheckBox agreeCheckBox;

  @NonNull
  public final CheckBox termsCheckBox;

  /**
   * Not looked up by ID: bind assigns the root view itself here, so it is identical to what
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout signContainer;

  @NonNull
  public final EditText nameEditText;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final PagerProgressIndicator pagerIndicator;

  @NonNull
  public final SignView signView;

  /**
   * Private and only stores its arguments. bind must pass them in this order, because same-typed
   * neighbours such as the two buttons or the two check boxes would accept a swap silently.
   */
  private SignPagerBinding(@NonNull ConstraintLayout rootLayout, @NonNull ImageButton backButton,
      @NonNull MaterialButton nextButton, @NonNull MaterialButton skipButton,
      @NonNull CheckBox agreeCheckBox, @NonNull CheckBox termsCheckBox,
      @NonNull ConstraintLayout signContainer, @NonNull EditText nameEditText,
      @NonNull FrameLayout frameContainer, @NonNull Guideline guideline,
      @NonNull PagerProgressIndicator pagerIndicator, @NonNull SignView signView) {
    this.rootLayout = rootLayout;
    this.backButton = backButton;
    this.nextButton = nextButton;
    this.skipButton = skipButton;
    this.agreeCheckBox = agreeCheckBox;
    this.termsCheckBox = termsCheckBox;
    this.signContainer = signContainer;
    this.nameEditText = nameEditText;
    this.frameContainer = frameContainer;
    this.guideline = guideline;
    this.pagerIndicator = pagerIndicator;
    this.signView = signView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * No parent and no attach, so the caller must add getRoot to a hierarchy and the root gets no
   * parent layout params at inflation.
   */
  @NonNull
  public static SignPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The integer is the layout resource ID. attachToRoot is false, so parent only supplies layout
    // params here, and adding to parent is done by the addView below.
    View root = inflater.inflate(2131558496, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout, and every child must be of the type its variable
   * declares, or a ClassCastException replaces the missing-view exception.
   */
  @NonNull
  public static SignPagerBinding bind(@NonNull View rootView) {
    // Every required child must be present; otherwise the first missing ID is reported.
    int id;
    // id is updated before each lookup so it names the failing child after a break. For example,
    // if all five button and check-box lookups succeed but nameEditText is absent, the message
    // names R.id.nameEditText.
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.nextButton;
      MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.skipButton;
      MaterialButton skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.agreeCheckBox;
      CheckBox agreeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (agreeCheckBox == null) {
        break missingId;
      }

      id = R.id.termsCheckBox;
      CheckBox termsCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (termsCheckBox == null) {
        break missingId;
      }

      // Cast rather than looked up, because findChildViewById never matches the root itself. A
      // root of another type throws ClassCastException here, after the first five lookups have
      // passed.
      ConstraintLayout signContainer = (ConstraintLayout) rootView;

      id = R.id.nameEditText;
      EditText nameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.frameContainer;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.pagerIndicator;
      PagerProgressIndicator pagerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagerIndicator == null) {
        break missingId;
      }

      id = R.id.signView;
      SignView signView = ViewBindings.findChildViewById(rootView, id);
      if (signView == null) {
        break missingId;
      }

      // Reached only when every lookup found its view; the root is cast again for rootLayout,
      // which is the same object passed as signContainer.
      return new SignPagerBinding((ConstraintLayout) rootView, backButton, nextButton, skipButton,
          agreeCheckBox, termsCheckBox, signContainer, nameEditText, frameContainer, guideline,
          pagerIndicator, signView);
    }
    // getResourceName turns the failing numeric ID into its readable resource name for the
    // message, and throws Resources.NotFoundException if the ID is not defined.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
