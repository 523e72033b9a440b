/*
 * Maps an inflated form layout onto typed, non-null fields: a button, two Material text inputs
 * with their wrapping TextInputLayouts, a RecyclerView and a TextView, all under a
 * ConstraintLayout root. Both inflate overloads funnel into bind. bind looks up each child by id
 * in a fixed order and either builds the binding or throws, naming the first id it could not find.
 * The constructor is private, so every instance has passed those checks and callers can use the
 * fields without null tests.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaltenix.mc.equipment.R;

/**
 * layout and getRoot() return the same ConstraintLayout, since layout is the root itself.
 */
public final class ButtonInputFormBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot(); it is the view bind() received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Button button;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final TextInputEditText firstInput;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextInputEditText secondInput;

  @NonNull
  public final TextInputLayout firstInputLayout;

  @NonNull
  public final TextInputLayout secondInputLayout;

  @NonNull
  public final TextView textView;

  private ButtonInputFormBinding(@NonNull ConstraintLayout root, @NonNull Button button,
      @NonNull ConstraintLayout layout, @NonNull TextInputEditText firstInput,
      @NonNull RecyclerView recyclerView, @NonNull TextInputEditText secondInput,
      @NonNull TextInputLayout firstInputLayout, @NonNull TextInputLayout secondInputLayout,
      @NonNull TextView textView) {
    this.root = root;
    this.button = button;
    this.layout = layout;
    this.firstInput = firstInput;
    this.recyclerView = recyclerView;
    this.secondInput = secondInput;
    this.firstInputLayout = firstInputLayout;
    this.secondInputLayout = secondInputLayout;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ButtonInputFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached; callers must add getRoot() to a hierarchy themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonInputFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so the parent, when given, only supplies
    // layout params; attaching is done by the explicit addView below. A true attachToParent
    // therefore needs a non-null parent.
    View root = inflater.inflate(2131558482, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonInputFormBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.button;
      Button button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is another type, and it runs
      // before firstInput is searched for.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.firstInput;
      TextInputEditText firstInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (firstInput == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.secondInput;
      TextInputEditText secondInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (secondInput == null) {
        break missingId;
      }

      id = R.id.firstInputLayout;
      TextInputLayout firstInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (firstInputLayout == null) {
        break missingId;
      }

      id = R.id.secondInputLayout;
      TextInputLayout secondInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (secondInputLayout == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new ButtonInputFormBinding((ConstraintLayout) rootView, button, layout, firstInput,
          recyclerView, secondInput, firstInputLayout, secondInputLayout, textView);
    }
    // Reached only through a break, so id holds the first missing view; for example, if button and
    // firstInput resolve but recyclerView does not, id is R.id.recyclerView and the message names
    // that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
