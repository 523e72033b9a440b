/*
 * Binds a LinearLayout with two TextViews under the platform ids android.R.id.summary and
 * android.R.id.title; inflate supplies the tree, and bind resolves both or throws.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SummaryTitleLinearAltBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView summaryView;

  @NonNull
  public final TextView titleView;

  /**
   * The arguments follow bind's lookup order, summary then title.
   */
  private SummaryTitleLinearAltBinding(@NonNull LinearLayout rootView,
      @NonNull TextView summaryView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.summaryView = summaryView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SummaryTitleLinearAltBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SummaryTitleLinearAltBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent for layout params without attaching, then attaches with addView
    // only on request.
    View root = inflater.inflate(2131558609, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SummaryTitleLinearAltBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // summary is checked before title, so with both absent the message names the summary id; id
    // keeps the failed lookup's value when the block is left.
    missingId: {
      id = android.R.id.summary;
      TextView summaryView = ViewBindings.findChildViewById(rootView, id);
      if (summaryView == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Both views were found; the root is cast to LinearLayout without a check.
      return new SummaryTitleLinearAltBinding((LinearLayout) rootView, summaryView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
