/*
 * Holds the root LinearLayout, the note field's TextInputLayout and the progress indicator. bind
 * checks the two children in that order and names the first one that is missing.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputLayout;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.mrz.utils.PagerProgressIndicator;

/**
 * Binds the views of activity_customer_docs.xml.
 */
public final class FragmentCustomerDocsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout noteLayout;

  @NonNull
  public final PagerProgressIndicator pagerProgressIndicator;

  private FragmentCustomerDocsBinding(@NonNull LinearLayout rootView, @NonNull TextInputLayout noteLayout, @NonNull PagerProgressIndicator pagerProgressIndicator) {
    this.rootView = rootView;
    this.noteLayout = noteLayout;
    this.pagerProgressIndicator = pagerProgressIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCustomerDocsBinding bind(@NonNull View rootView) {
    // The id variable holds the id being looked up, so after a break the error can name the view
    // that was not found.
    int id;
    missingId: {
      id = R.id.noteLayout;
      TextInputLayout noteLayout = ViewBindings.findChildViewById(rootView, id);
      if (noteLayout == null) {
        break missingId;
      }

      id = R.id.pagerProgressIndicator;
      PagerProgressIndicator pagerProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagerProgressIndicator == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; a root of another type throws ClassCastException.
      return new FragmentCustomerDocsBinding((LinearLayout) rootView, noteLayout, pagerProgressIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
