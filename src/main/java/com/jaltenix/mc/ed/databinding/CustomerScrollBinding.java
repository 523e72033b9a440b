/*
 * Holds typed references to the views of the customer_scroll layout, whose root is a ScrollView.
 * Both inflate overloads inflate that layout and pass the root to bind. bind can also be called
 * directly on a view that is already inflated. It looks up seventeen child views by id in a fixed
 * order and gives them, with the root, to the private constructor. Every field is final and set
 * once, so an instance exists only if every lookup found its view.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.views.CustomerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CustomerScrollBinding implements ViewBinding {
  /**
   * getRoot returns this field. bind fills it by casting the passed view to ScrollView, and that
   * cast runs only after every child lookup has succeeded.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Bound to the view with id buttonSubmit, so the field name and the layout id differ.
   */
  @NonNull
  public final Button button;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final CustomerView customerView;

  /**
   * firstEditText and secondEditText are bound to ids FirstEditText and SecondEditText, which
   * start with a capital letter unlike the fields.
   */
  @NonNull
  public final EditText firstEditText;

  @NonNull
  public final EditText secondEditText;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final TextView valueView;

  @NonNull
  public final TextView subtitleView;

  /**
   * detailView, hintView, statusView, priceView, totalView and noteView are bound in that order to
   * ids textView2 through textView7.
   */
  @NonNull
  public final TextView detailView;

  @NonNull
  public final TextView hintView;

  @NonNull
  public final TextView statusView;

  @NonNull
  public final TextView priceView;

  @NonNull
  public final TextView totalView;

  @NonNull
  public final TextView noteView;

  /**
   * Private, so instances come only from bind, which has already rejected every null lookup before
   * calling it.
   */
  private CustomerScrollBinding(@NonNull ScrollView rootView, @NonNull Button button,
      @NonNull ConstraintLayout contentLayout, @NonNull ConstraintLayout footerLayout,
      @NonNull CustomerView customerView, @NonNull EditText firstEditText,
      @NonNull EditText secondEditText, @NonNull FloatingActionButton fab,
      @NonNull FrameLayout frameLayout, @NonNull TextView labelView, @NonNull TextView valueView,
      @NonNull TextView subtitleView, @NonNull TextView detailView, @NonNull TextView hintView,
      @NonNull TextView statusView, @NonNull TextView priceView, @NonNull TextView totalView,
      @NonNull TextView noteView) {
    this.rootView = rootView;
    this.button = button;
    this.contentLayout = contentLayout;
    this.footerLayout = footerLayout;
    this.customerView = customerView;
    this.firstEditText = firstEditText;
    this.secondEditText = secondEditText;
    this.fab = fab;
    this.frameLayout = frameLayout;
    this.labelView = labelView;
    this.valueView = valueView;
    this.subtitleView = subtitleView;
    this.detailView = detailView;
    this.hintView = hintView;
    this.statusView = statusView;
    this.priceView = priceView;
    this.totalView = totalView;
    this.noteView = noteView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root's layout_ attributes produce no LayoutParams and the view
   * stays detached until the caller adds getRoot() somewhere.
   */
  @NonNull
  public static CustomerScrollBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is kept out of this call because with true LayoutInflater returns the parent,
    // not the layout root that bind needs. Passing parent still lets the root's layout_ attributes
    // become LayoutParams for it.
    View root = inflater.inflate(R.layout.customer_scroll, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerScrollBinding bind(@NonNull View rootView) {
    // The first child view that cannot be found leaves the block with its id.
    int id;
    // Each step sets id before searching, so after a break id still holds the id that was not
    // found.
    missingId: {
      // The lookups run in this order. If both contentLayout and fab are missing, the break
      // happens at contentLayout, and fab is never searched or reported.
      id = R.id.buttonSubmit;
      Button button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.footerLayout;
      ConstraintLayout footerLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.customerView;
      CustomerView customerView = (CustomerView) ViewBindings.findChildViewById(rootView, id);
      if (customerView == null) {
        break missingId;
      }

      id = R.id.FirstEditText;
      EditText firstEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (firstEditText == null) {
        break missingId;
      }

      id = R.id.SecondEditText;
      EditText secondEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (secondEditText == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.labelView;
      TextView labelView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.valueView;
      TextView valueView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      id = R.id.subtitleView;
      TextView subtitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView detailView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailView == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView hintView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintView == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView statusView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView priceView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (priceView == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView totalView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalView == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView noteView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noteView == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned non-null. A root that is not a ScrollView
      // then fails here with ClassCastException rather than with the missing-view message.
      return new CustomerScrollBinding((ScrollView) rootView, button, contentLayout, footerLayout,
          customerView, firstEditText, secondEditText, fab, frameLayout, labelView, valueView,
          subtitleView, detailView, hintView, statusView, priceView, totalView, noteView);
    }
    // getResourceName turns the int id into its full package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException, which reaches callers of both bind
    // and inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
