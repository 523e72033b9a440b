/*
 * Holds the root LinearLayout and one required child, the progress indicator; bind fails if it is
 * absent.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.mrz.utils.PagerProgressIndicator;

/**
 * Binds the views of fragment_customer_step.xml.
 */
public final class FragmentCustomerStepBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PagerProgressIndicator pagerProgressIndicator;

  private FragmentCustomerStepBinding(@NonNull LinearLayout rootView, @NonNull PagerProgressIndicator pagerProgressIndicator) {
    this.rootView = rootView;
    this.pagerProgressIndicator = pagerProgressIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCustomerStepBinding bind(@NonNull View rootView) {
    // The id variable holds the id being looked up, so the error after the block can name it.
    int id;
    missingId: {
      id = R.id.pagerProgressIndicator;
      PagerProgressIndicator pagerProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagerProgressIndicator == null) {
        break missingId;
      }

      // The root must be a LinearLayout for the cast to succeed.
      return new FragmentCustomerStepBinding((LinearLayout) rootView, pagerProgressIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
