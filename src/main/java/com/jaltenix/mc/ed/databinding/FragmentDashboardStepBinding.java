/*
 * Gives typed access to the children of an already inflated LinearLayout root. bind looks up two
 * pagination bars, each wrapped in its own PaginationBarBinding, and then a
 * PagerProgressIndicator, by resource id and in that fixed order. The first id that is not found
 * ends the search, and its resource name goes into a NullPointerException. There is no inflate
 * method, so the caller inflates the layout and passes its root in.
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
 * Binds the views of fragment_dashboard_step.xml.
 */
public final class FragmentDashboardStepBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PaginationBarBinding clDepartureVehicleState;

  @NonNull
  public final PaginationBarBinding clReturnVehicleState;

  @NonNull
  public final PagerProgressIndicator pagerProgressIndicator;

  private FragmentDashboardStepBinding(@NonNull LinearLayout rootView, @NonNull PaginationBarBinding clDepartureVehicleState, @NonNull PaginationBarBinding clReturnVehicleState, @NonNull PagerProgressIndicator pagerProgressIndicator) {
    this.rootView = rootView;
    this.clDepartureVehicleState = clDepartureVehicleState;
    this.clReturnVehicleState = clReturnVehicleState;
    this.pagerProgressIndicator = pagerProgressIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardStepBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this labelled block to the single throw below. id still
    // holds the id that was being searched, which is how the message names the first missing
    // child.
    missingId: {
      id = R.id.clDepartureVehicleState;
      View clDepartureVehicleStateView = ViewBindings.findChildViewById(rootView, id);
      if (clDepartureVehicleStateView == null) {
        break missingId;
      }
      // The nested binding checks the bar's own ten children and throws the same kind of exception
      // if one of them is absent.
      PaginationBarBinding clDepartureVehicleState = PaginationBarBinding.bind(clDepartureVehicleStateView);

      id = R.id.clReturnVehicleState;
      View clReturnVehicleStateView = ViewBindings.findChildViewById(rootView, id);
      if (clReturnVehicleStateView == null) {
        break missingId;
      }
      PaginationBarBinding clReturnVehicleState = PaginationBarBinding.bind(clReturnVehicleStateView);

      id = R.id.pagerProgressIndicator;
      PagerProgressIndicator pagerProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagerProgressIndicator == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root passed in is not a LinearLayout.
      return new FragmentDashboardStepBinding((LinearLayout) rootView, clDepartureVehicleState, clReturnVehicleState, pagerProgressIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
