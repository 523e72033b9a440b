/*
 * Inflates or binds a grid of eight GeneralPhotoView slots plus a guideline ImageView under a
 * LinearLayout root. Both inflate methods end in bind, which looks up the nine children by
 * resource id: photo views one to eight first, the guideline last. It creates the binding only
 * when all nine are present. The first absent id stops the search and is reported by resource name
 * in a NullPointerException.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.jaltenix.mc.ed.views.GeneralPhotoView;
import com.jaltenix.mc.equipment.R;

/**
 * Binds the views of photo_grid.xml.
 */
public final class PhotoGridBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The eight photo fields are separate and numbered one to eight, so code that wants to loop over
   * them has to collect them itself.
   */
  @NonNull
  public final GeneralPhotoView photoView1;

  @NonNull
  public final GeneralPhotoView photoView2;

  @NonNull
  public final GeneralPhotoView photoView3;

  @NonNull
  public final GeneralPhotoView photoView4;

  @NonNull
  public final GeneralPhotoView photoView5;

  @NonNull
  public final GeneralPhotoView photoView6;

  @NonNull
  public final GeneralPhotoView photoView7;

  @NonNull
  public final GeneralPhotoView photoView8;

  @NonNull
  public final ImageView ivGuideline;

  private PhotoGridBinding(@NonNull LinearLayout rootView, @NonNull GeneralPhotoView photoView1, @NonNull GeneralPhotoView photoView2, @NonNull GeneralPhotoView photoView3, @NonNull GeneralPhotoView photoView4, @NonNull GeneralPhotoView photoView5, @NonNull GeneralPhotoView photoView6, @NonNull GeneralPhotoView photoView7, @NonNull GeneralPhotoView photoView8, @NonNull ImageView ivGuideline) {
    this.rootView = rootView;
    this.photoView1 = photoView1;
    this.photoView2 = photoView2;
    this.photoView3 = photoView3;
    this.photoView4 = photoView4;
    this.photoView5 = photoView5;
    this.photoView6 = photoView6;
    this.photoView7 = photoView7;
    this.photoView8 = photoView8;
    this.ivGuideline = ivGuideline;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the grid's own root. With true, the inflater
    // would return the parent, and bind would cast and search the wrong view.
    View root = inflater.inflate(R.layout.photo_grid, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoGridBinding bind(@NonNull View rootView) {
    int id;
    // Each null result breaks out of this block with id still naming the failed child. For
    // example, a layout with only seven photo views stops at photoView8, before ivGuideline is
    // searched.
    missingId: {
      id = R.id.photoView1;
      GeneralPhotoView photoView1 = ViewBindings.findChildViewById(rootView, id);
      if (photoView1 == null) {
        break missingId;
      }

      id = R.id.photoView2;
      GeneralPhotoView photoView2 = ViewBindings.findChildViewById(rootView, id);
      if (photoView2 == null) {
        break missingId;
      }

      id = R.id.photoView3;
      GeneralPhotoView photoView3 = ViewBindings.findChildViewById(rootView, id);
      if (photoView3 == null) {
        break missingId;
      }

      id = R.id.photoView4;
      GeneralPhotoView photoView4 = ViewBindings.findChildViewById(rootView, id);
      if (photoView4 == null) {
        break missingId;
      }

      id = R.id.photoView5;
      GeneralPhotoView photoView5 = ViewBindings.findChildViewById(rootView, id);
      if (photoView5 == null) {
        break missingId;
      }

      id = R.id.photoView6;
      GeneralPhotoView photoView6 = ViewBindings.findChildViewById(rootView, id);
      if (photoView6 == null) {
        break missingId;
      }

      id = R.id.photoView7;
      GeneralPhotoView photoView7 = ViewBindings.findChildViewById(rootView, id);
      if (photoView7 == null) {
        break missingId;
      }

      id = R.id.photoView8;
      GeneralPhotoView photoView8 = ViewBindings.findChildViewById(rootView, id);
      if (photoView8 == null) {
        break missingId;
      }

      id = R.id.ivGuideline;
      ImageView ivGuideline = ViewBindings.findChildViewById(rootView, id);
      if (ivGuideline == null) {
        break missingId;
      }

      // The eight photo views are passed in numeric order and all have the same type, so their
      // position here is the only thing tying each field to its layout id.
      return new PhotoGridBinding((LinearLayout) rootView, photoView1, photoView2, photoView3, photoView4, photoView5, photoView6, photoView7, photoView8, ivGuideline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
