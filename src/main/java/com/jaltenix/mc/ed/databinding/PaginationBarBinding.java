/*
 * Inflates or binds a pagination bar that pairs four EditText fields with four TextView labels and
 * holds two SeekBarTextView widgets, all under a LinearLayout root. Both inflate methods lead into
 * bind, which other bindings also call for a bar already inside their tree. bind looks up the ten
 * children in a fixed order and builds the binding only when all of them exist. The first missing
 * id is reported by resource name in a NullPointerException.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.jaltenix.mc.ed.views.SeekBarTextView;
import com.jaltenix.mc.equipment.R;

/**
 * Binds the views of pagination_bar.xml.
 */
public final class PaginationBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText firstEdit;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final SeekBarTextView firstSeekBar;

  @NonNull
  public final EditText secondEdit;

  @NonNull
  public final TextView thirdLabel;

  @NonNull
  public final SeekBarTextView secondSeekBar;

  @NonNull
  public final EditText thirdEdit;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final EditText fourthEdit;

  @NonNull
  public final TextView fourthLabel;

  /**
   * The TextView parameters come in the order firstLabel, thirdLabel, secondLabel, fourthLabel,
   * not in numeric order. Because they share a type, a call that mixed them up would still
   * compile, so the call in bind must keep this exact order.
   */
  private PaginationBarBinding(@NonNull LinearLayout rootView, @NonNull EditText firstEdit, @NonNull TextView firstLabel, @NonNull SeekBarTextView firstSeekBar, @NonNull EditText secondEdit, @NonNull TextView thirdLabel, @NonNull SeekBarTextView secondSeekBar, @NonNull EditText thirdEdit, @NonNull TextView secondLabel, @NonNull EditText fourthEdit, @NonNull TextView fourthLabel) {
    this.rootView = rootView;
    this.firstEdit = firstEdit;
    this.firstLabel = firstLabel;
    this.firstSeekBar = firstSeekBar;
    this.secondEdit = secondEdit;
    this.thirdLabel = thirdLabel;
    this.secondSeekBar = secondSeekBar;
    this.thirdEdit = thirdEdit;
    this.secondLabel = secondLabel;
    this.fourthEdit = fourthEdit;
    this.fourthLabel = fourthLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaginationBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaginationBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and only added below when asked, so the same path serves both
    // attaching the bar and returning a free-standing bar.
    View root = inflater.inflate(R.layout.pagination_bar, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaginationBarBinding bind(@NonNull View rootView) {
    int id;
    // Each child is checked right after its lookup. A null result breaks out with id still set to
    // that child, and the remaining children are skipped.
    missingId: {
      id = R.id.firstEdit;
      EditText firstEdit = ViewBindings.findChildViewById(rootView, id);
      if (firstEdit == null) {
        break missingId;
      }

      id = R.id.firstLabel;
      TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = R.id.firstSeekBar;
      SeekBarTextView firstSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (firstSeekBar == null) {
        break missingId;
      }

      id = R.id.secondEdit;
      EditText secondEdit = ViewBindings.findChildViewById(rootView, id);
      if (secondEdit == null) {
        break missingId;
      }

      id = R.id.thirdLabel;
      TextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
      if (thirdLabel == null) {
        break missingId;
      }

      id = R.id.secondSeekBar;
      SeekBarTextView secondSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (secondSeekBar == null) {
        break missingId;
      }

      id = R.id.thirdEdit;
      EditText thirdEdit = ViewBindings.findChildViewById(rootView, id);
      if (thirdEdit == null) {
        break missingId;
      }

      id = R.id.secondLabel;
      TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      id = R.id.fourthEdit;
      EditText fourthEdit = ViewBindings.findChildViewById(rootView, id);
      if (fourthEdit == null) {
        break missingId;
      }

      id = R.id.fourthLabel;
      TextView fourthLabel = ViewBindings.findChildViewById(rootView, id);
      if (fourthLabel == null) {
        break missingId;
      }

      // All ten children have been found at this point. The root is cast to LinearLayout, which
      // throws ClassCastException if the root is of another type.
      return new PaginationBarBinding((LinearLayout) rootView, firstEdit, firstLabel, firstSeekBar, secondEdit, thirdLabel, secondSeekBar, thirdEdit, secondLabel, fourthEdit, fourthLabel);
    }
    // For example, if only fourthLabel is absent, every earlier lookup succeeds, id ends on
    // fourthLabel and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
