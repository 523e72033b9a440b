/*
 * Holds the root LinearLayout and four required children: the cancel button, the extended next
 * button, the progress indicator and the RecyclerView. bind looks them up in that order and stops
 * at the first missing one.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.mrz.utils.PagerProgressIndicator;

/**
 * Binds the views of fragment_damages_step.xml.
 */
public final class FragmentDamagesStepBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ExtendedFloatingActionButton nextButton;

  @NonNull
  public final PagerProgressIndicator pagerProgressIndicator;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentDamagesStepBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton, @NonNull ExtendedFloatingActionButton nextButton, @NonNull PagerProgressIndicator pagerProgressIndicator, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.nextButton = nextButton;
    this.pagerProgressIndicator = pagerProgressIndicator;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDamagesStepBinding bind(@NonNull View rootView) {
    // id always holds the lookup in progress; a break leaves it pointing at the missing view for
    // the message below.
    int id;
    missingId: {
      // The lookups run in this order, so when several views are missing only the first, the
      // cancel button, is reported.
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.nextButton;
      ExtendedFloatingActionButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.pagerProgressIndicator;
      PagerProgressIndicator pagerProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagerProgressIndicator == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root must be a LinearLayout.
      return new FragmentDamagesStepBinding((LinearLayout) rootView, cancelButton, nextButton, pagerProgressIndicator, recyclerView);
    }
    // getResourceName turns the id into a readable package:id/name string for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
