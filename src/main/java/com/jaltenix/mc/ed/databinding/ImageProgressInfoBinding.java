/*
 * Binds the image_progress_info layout: a RelativeLayout root containing an image view, a progress
 * bar and seven numbered text views. inflate creates the tree from the layout resource, optionally
 * adds it to a parent, and delegates to bind, which resolves the nine children by ID in order and
 * wraps them with the root. If any child is missing, bind throws a NullPointerException naming
 * that ID instead of returning a partial binding.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltenix.mc.equipment.R;

public final class ImageProgressInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The text fields are declared, looked up and passed to the constructor from seventh down to
   * first.
   */
  @NonNull
  public final TextView seventhText;

  @NonNull
  public final TextView sixthText;

  @NonNull
  public final TextView fifthText;

  @NonNull
  public final TextView fourthText;

  @NonNull
  public final TextView thirdText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView firstText;

  /**
   * Seven TextView parameters in a row mean a transposed argument compiles and binds a text to the
   * wrong field; the call in bind must match this seventh-to-first order.
   */
  private ImageProgressInfoBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageView,
      @NonNull ProgressBar progressBar, @NonNull TextView seventhText, @NonNull TextView sixthText,
      @NonNull TextView fifthText, @NonNull TextView fourthText, @NonNull TextView thirdText,
      @NonNull TextView secondText, @NonNull TextView firstText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.seventhText = seventhText;
    this.sixthText = sixthText;
    this.fifthText = fifthText;
    this.fourthText = fourthText;
    this.thirdText = thirdText;
    this.secondText = secondText;
    this.firstText = firstText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageProgressInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageProgressInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attachToParent decides whether the root is added with addView,
    // and that call needs parent to be non-null.
    View root = inflater.inflate(R.layout.image_progress_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageProgressInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so the failure branch reports exactly the view that
    // returned null; e.g. if fifth_text is absent, imageView, progress_bar, seventh_text and
    // sixth_text were found and the message names fifth_text.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.seventh_text;
      TextView seventhText = ViewBindings.findChildViewById(rootView, id);
      if (seventhText == null) {
        break missingId;
      }

      id = R.id.sixth_text;
      TextView sixthText = ViewBindings.findChildViewById(rootView, id);
      if (sixthText == null) {
        break missingId;
      }

      id = R.id.fifth_text;
      TextView fifthText = ViewBindings.findChildViewById(rootView, id);
      if (fifthText == null) {
        break missingId;
      }

      id = R.id.fourth_text;
      TextView fourthText = ViewBindings.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      id = R.id.third_text;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = R.id.second_text;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all nine lookups succeed.
      return new ImageProgressInfoBinding((RelativeLayout) rootView, imageView, progressBar,
          seventhText, sixthText, fifthText, fourthText, thirdText, secondText, firstText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
