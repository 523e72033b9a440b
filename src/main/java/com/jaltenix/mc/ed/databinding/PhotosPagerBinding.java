/*
 * Binds the photos_pager layout: a ConstraintLayout root holding a button, a frame layout, a
 * GeneralPhotosView and a PagerProgressIndicator. inflate builds the tree, optionally adds it to a
 * parent and calls bind, which resolves each child by ID and returns the binding only if all are
 * found.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.mrz.utils.PagerProgressIndicator;
import com.jaltenix.mc.ed.views.GeneralPhotosView;

public final class PhotosPagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  /**
   * Same object as rootView, published under a second field.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final GeneralPhotosView viewPager;

  @NonNull
  public final PagerProgressIndicator pagerProgressIndicator;

  private PhotosPagerBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
      @NonNull ConstraintLayout contentLayout, @NonNull FrameLayout frameLayout,
      @NonNull GeneralPhotosView viewPager,
      @NonNull PagerProgressIndicator pagerProgressIndicator) {
    this.rootView = rootView;
    this.button = button;
    this.contentLayout = contentLayout;
    this.frameLayout = frameLayout;
    this.viewPager = viewPager;
    this.pagerProgressIndicator = pagerProgressIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotosPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotosPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.photos_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotosPagerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The button is looked up before the root cast below, so with a missing pager_button the
      // missing-ID error is thrown even when the root has the wrong type.
      id = R.id.pager_button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException, before the
      // remaining three lookups.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.pager_frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // The assignment relies on the generic return type of findChildViewById, so a view with this
      // ID but another class causes a ClassCastException here rather than the missing-ID error.
      id = R.id.view_pager;
      GeneralPhotosView viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.viewPagerIndicator;
      PagerProgressIndicator pagerProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagerProgressIndicator == null) {
        break missingId;
      }

      return new PhotosPagerBinding((ConstraintLayout) rootView, button, contentLayout, frameLayout,
          viewPager, pagerProgressIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
