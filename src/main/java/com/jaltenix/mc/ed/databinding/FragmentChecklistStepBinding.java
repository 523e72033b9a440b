/*
 * Holds typed references to the LinearLayout root and its three required children. bind looks up
 * the button, the list and the progress indicator by id in that order and stops at the first one
 * that is missing.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.mrz.utils.PagerProgressIndicator;

/**
 * Binds the views of fragment_checklist_step.xml.
 */
public final class FragmentChecklistStepBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ListView itemList;

  @NonNull
  public final PagerProgressIndicator pagerProgressIndicator;

  private FragmentChecklistStepBinding(@NonNull LinearLayout rootView, @NonNull Button actionButton, @NonNull ListView itemList, @NonNull PagerProgressIndicator pagerProgressIndicator) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.itemList = itemList;
    this.pagerProgressIndicator = pagerProgressIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The id variable holds the id being looked up, so after a break the error names that view;
   * later views are not searched.
   */
  @NonNull
  public static FragmentChecklistStepBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.itemList;
      ListView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.pagerProgressIndicator;
      PagerProgressIndicator pagerProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagerProgressIndicator == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or else the cast throws ClassCastException.
      return new FragmentChecklistStepBinding((LinearLayout) rootView, actionButton, itemList, pagerProgressIndicator);
    }
    // The id is turned into its full resource name, of the form package:id/name, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
