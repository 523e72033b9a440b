/*
 * Binds main_activity so an activity can reach its views through typed fields. inflate expands the
 * layout, and bind collects the tab layout, toolbar, info text, editable vehicle info view and
 * view pager from beneath a LinearLayout root. rootLayout and contentLayout hold the same view. An
 * absent id ends bind with a NullPointerException naming it, so a returned binding has no null
 * fields.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.views.EditableVehicleInfoView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MainActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final EditableVehicleInfoView vehicleInfoView;

  @NonNull
  public final ViewPager viewPager;

  private MainActivityBinding(@NonNull LinearLayout rootLayout, @NonNull LinearLayout contentLayout,
                              @NonNull TabLayout tabLayout, @NonNull MaterialToolbar toolbar,
                              @NonNull TextView infoText,
                              @NonNull EditableVehicleInfoView vehicleInfoView,
                              @NonNull ViewPager viewPager) {
    this.rootLayout = rootLayout;
    this.contentLayout = contentLayout;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.infoText = infoText;
    this.vehicleInfoView = vehicleInfoView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes become no layout params, and the root is
    // returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // False keeps the inflater from attaching, and a non-null parent only provides layout params.
    // addView attaches afterwards, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // contentLayout is the root view, not a child found by id, so it and the value from getRoot() are
      // the same LinearLayout. If the root is not a LinearLayout, this cast throws before any
      // lookup.
      LinearLayout contentLayout = (LinearLayout) rootView;

      // Lookups go in the order tabLayout, toolbar, infoText, vehicleInfoView, viewPager. For
      // example, with toolbar absent, id holds R.id.toolbar at the break and the last three are
      // never searched.
      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.vehicleInfoView;
      // findChildViewById is generic, so the assigned type sets the expected class. A view with
      // this id that is not an EditableVehicleInfoView fails with ClassCastException rather than
      // the missing-view message.
      EditableVehicleInfoView vehicleInfoView = ViewBindings.findChildViewById(rootView, id);
      if (vehicleInfoView == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new MainActivityBinding((LinearLayout) rootView, contentLayout, tabLayout, toolbar,
          infoText, vehicleInfoView, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
