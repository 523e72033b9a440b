/*
 * Wraps a form layout whose root is a RelativeLayout in typed, final references to its children,
 * so callers reach buttons, check boxes, cards, inputs and two nested section bindings without
 * their own findViewById calls. Both inflate overloads turn the layout resource into a view tree
 * and hand it to bind. bind resolves each required child by ID in a fixed order and only then
 * calls the private constructor. The root is held twice, as the private field behind getRoot and
 * as the public contentLayout. A missing child stops binding with a NullPointerException naming
 * that ID.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.views.CustomerView;

/**
 * Instances come only from bind, which checks each looked-up view for null before construction,
 * and every field is final, so the references never change after binding.
 */
public final class CustomerFormBinding implements ViewBinding {
  /**
   * Backs getRoot and holds the same object as contentLayout, because bind passes the cast root
   * view for both.
   */
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final FloatingActionButton addButton;

  @NonNull
  public final FloatingActionButton saveButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final CheckBox firstCheckBox;

  @NonNull
  public final CheckBox secondCheckBox;

  /**
   * Holds a binding object for an included section rather than a raw view; bind builds it by
   * passing the found header view to ConstraintFormBinding.bind.
   */
  @NonNull
  public final ConstraintFormBinding headerSection;

  /**
   * Same pattern as headerSection: the found footer view is wrapped by
   * ConstraintLayoutTextsBinding.bind before being stored.
   */
  @NonNull
  public final ConstraintLayoutTextsBinding footerSection;

  /**
   * Not found by ID: bind stores the root view itself here, so it is the same RelativeLayout that
   * getRoot returns.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final CustomerView customerView;

  @NonNull
  public final CardView firstCardView;

  @NonNull
  public final CardView secondCardView;

  @NonNull
  public final CardView thirdCardView;

  @NonNull
  public final CardView fourthCardView;

  @NonNull
  public final CardView fifthCardView;

  @NonNull
  public final CardView sixthCardView;

  @NonNull
  public final CardView seventhCardView;

  /**
   * Filled from R.id.customerFirstInput, not from an ID named after this field; secondInput,
   * thirdInput and frameContainer likewise come from customer-prefixed IDs, so search the layout
   * for those names.
   */
  @NonNull
  public final TextInputEditText firstInput;

  @NonNull
  public final TextInputEditText secondInput;

  @NonNull
  public final EditText thirdInput;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final LinearLayout firstLinearLayout;

  @NonNull
  public final LinearLayout secondLinearLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView firstTitle;

  @NonNull
  public final TextView secondTitle;

  /**
   * Private, so bind is the only way to get an instance. The argument order in bind's call must
   * match this parameter list exactly, because several neighbouring parameters share a type and a
   * swap would still compile.
   */
  private CustomerFormBinding(@NonNull RelativeLayout rootLayout, @NonNull FloatingActionButton addButton,
      @NonNull FloatingActionButton saveButton, @NonNull Button cancelButton,
      @NonNull CheckBox firstCheckBox, @NonNull CheckBox secondCheckBox,
      @NonNull ConstraintFormBinding headerSection, @NonNull ConstraintLayoutTextsBinding footerSection,
      @NonNull RelativeLayout contentLayout, @NonNull CustomerView customerView,
      @NonNull CardView firstCardView, @NonNull CardView secondCardView, @NonNull CardView thirdCardView,
      @NonNull CardView fourthCardView, @NonNull CardView fifthCardView, @NonNull CardView sixthCardView,
      @NonNull CardView seventhCardView, @NonNull TextInputEditText firstInput,
      @NonNull TextInputEditText secondInput, @NonNull EditText thirdInput,
      @NonNull FrameLayout frameContainer, @NonNull LinearLayout firstLinearLayout,
      @NonNull LinearLayout secondLinearLayout, @NonNull ScrollView scrollView,
      @NonNull Toolbar toolbar, @NonNull TextView firstTitle, @NonNull TextView secondTitle) {
    this.rootLayout = rootLayout;
    this.addButton = addButton;
    this.saveButton = saveButton;
    this.cancelButton = cancelButton;
    this.firstCheckBox = firstCheckBox;
    this.secondCheckBox = secondCheckBox;
    this.headerSection = headerSection;
    this.footerSection = footerSection;
    this.contentLayout = contentLayout;
    this.customerView = customerView;
    this.firstCardView = firstCardView;
    this.secondCardView = secondCardView;
    this.thirdCardView = thirdCardView;
    this.fourthCardView = fourthCardView;
    this.fifthCardView = fifthCardView;
    this.sixthCardView = sixthCardView;
    this.seventhCardView = seventhCardView;
    this.firstInput = firstInput;
    this.secondInput = secondInput;
    this.thirdInput = thirdInput;
    this.frameContainer = frameContainer;
    this.firstLinearLayout = firstLinearLayout;
    this.secondLinearLayout = secondLinearLayout;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.firstTitle = firstTitle;
    this.secondTitle = secondTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and is not attached
   * anywhere; the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static CustomerFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static CustomerFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The integer is the layout resource ID. The parent is passed only so the inflater can build
    // layout params for the root. attachToRoot is false so the tree is not added during inflation;
    // adding is left to the explicit addView below.
    View root = inflater.inflate(2131558428, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach step, so if a child is missing the exception is thrown while the
    // root is already inside parent.
    return bind(root);
  }

  /**
   * The root must be a RelativeLayout that holds every listed child with a matching view type. A
   * child of the wrong type fails at its assignment with ClassCastException instead of the
   * NullPointerException at the end.
   */
  @NonNull
  public static CustomerFormBinding bind(@NonNull View rootView) {
    // Every required child must be present; otherwise the first missing ID is reported.
    int id;
    // id is written before each lookup so that, after a break out of this block, it still holds
    // the ID that failed. For example, if addButton and saveButton are found but cancelButton is
    // not, id equals R.id.cancelButton and the message names that resource.
    missingId: {
      id = R.id.addButton;
      // findChildViewById searches the root's descendants but not the root itself, and returns
      // null when no view carries the ID.
      FloatingActionButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      FloatingActionButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.firstCheckBox;
      CheckBox firstCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (firstCheckBox == null) {
        break missingId;
      }

      id = R.id.secondCheckBox;
      CheckBox secondCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (secondCheckBox == null) {
        break missingId;
      }

      id = R.id.headerSection;
      View headerSection = ViewBindings.findChildViewById(rootView, id);
      if (headerSection == null) {
        break missingId;
      }
      // The header is bound as soon as it is found, before the later children are checked. Any
      // failure inside the nested bind therefore surfaces before a missing view further down this
      // list.
      ConstraintFormBinding bindingHeaderSection = ConstraintFormBinding.bind(headerSection);

      id = R.id.footerSection;
      View footerSection = ViewBindings.findChildViewById(rootView, id);
      if (footerSection == null) {
        break missingId;
      }
      ConstraintLayoutTextsBinding bindingFooterSection = ConstraintLayoutTextsBinding.bind(footerSection);

      // The root is cast rather than looked up, because findChildViewById never matches the root
      // view. A root that is not a RelativeLayout throws ClassCastException here, part-way through
      // the checks.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      id = R.id.customerView;
      CustomerView customerView = ViewBindings.findChildViewById(rootView, id);
      if (customerView == null) {
        break missingId;
      }

      id = R.id.firstCardView;
      CardView firstCardView = ViewBindings.findChildViewById(rootView, id);
      if (firstCardView == null) {
        break missingId;
      }

      id = R.id.secondCardView;
      CardView secondCardView = ViewBindings.findChildViewById(rootView, id);
      if (secondCardView == null) {
        break missingId;
      }

      id = R.id.thirdCardView;
      CardView thirdCardView = ViewBindings.findChildViewById(rootView, id);
      if (thirdCardView == null) {
        break missingId;
      }

      id = R.id.fourthCardView;
      CardView fourthCardView = ViewBindings.findChildViewById(rootView, id);
      if (fourthCardView == null) {
        break missingId;
      }

      id = R.id.fifthCardView;
      CardView fifthCardView = ViewBindings.findChildViewById(rootView, id);
      if (fifthCardView == null) {
        break missingId;
      }

      id = R.id.sixthCardView;
      CardView sixthCardView = ViewBindings.findChildViewById(rootView, id);
      if (sixthCardView == null) {
        break missingId;
      }

      id = R.id.seventhCardView;
      CardView seventhCardView = ViewBindings.findChildViewById(rootView, id);
      if (seventhCardView == null) {
        break missingId;
      }

      id = R.id.customerFirstInput;
      TextInputEditText firstInput = ViewBindings.findChildViewById(rootView, id);
      if (firstInput == null) {
        break missingId;
      }

      id = R.id.customerSecondInput;
      TextInputEditText secondInput = ViewBindings.findChildViewById(rootView, id);
      if (secondInput == null) {
        break missingId;
      }

      id = R.id.customerThirdInput;
      EditText thirdInput = ViewBindings.findChildViewById(rootView, id);
      if (thirdInput == null) {
        break missingId;
      }

      id = R.id.customerFrameContainer;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.firstLinearLayout;
      LinearLayout firstLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLinearLayout == null) {
        break missingId;
      }

      id = R.id.secondLinearLayout;
      LinearLayout secondLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLinearLayout == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.firstTitle;
      TextView firstTitle = ViewBindings.findChildViewById(rootView, id);
      if (firstTitle == null) {
        break missingId;
      }

      id = R.id.secondTitle;
      TextView secondTitle = ViewBindings.findChildViewById(rootView, id);
      if (secondTitle == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view; the root is cast once more for
      // rootLayout, which is the same object passed as contentLayout.
      return new CustomerFormBinding((RelativeLayout) rootView, addButton, saveButton, cancelButton,
          firstCheckBox, secondCheckBox, bindingHeaderSection, bindingFooterSection, contentLayout,
          customerView, firstCardView, secondCardView, thirdCardView, fourthCardView, fifthCardView,
          sixthCardView, seventhCardView, firstInput, secondInput, thirdInput, frameContainer,
          firstLinearLayout, secondLinearLayout, scrollView, toolbar, firstTitle, secondTitle);
    }
    // Runs only after a break out of the labeled block. getResourceName turns the numeric ID into
    // its package:type/name form for the message, and it throws Resources.NotFoundException if the
    // ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
