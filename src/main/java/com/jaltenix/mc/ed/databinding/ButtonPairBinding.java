/*
 * Wraps the three views of the button_pair layout (a negative button, a positive button and a
 * progress bar) so callers reach them as typed fields instead of repeated id lookups. The layout
 * is inflated straight into a caller's parent, and bind then resolves each view under that parent,
 * throwing as soon as one id cannot be found.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.jaltenix.mc.equipment.R;

public final class ButtonPairBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialButton negativeButton;

  @NonNull
  public final MaterialButton positiveButton;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  private ButtonPairBinding(@NonNull View rootView, @NonNull MaterialButton negativeButton,
      @NonNull MaterialButton positiveButton, @NonNull ContentLoadingProgressBar progressBar) {
    this.rootView = rootView;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonPairBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parameter is annotated non-null, but a Java caller can still pass null; this guard
    // throws with the message "parent" before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, so parent itself becomes the
    // root that bind searches and that getRoot later returns.
    inflater.inflate(R.layout.button_pair, parent);
    return bind(parent);
  }

  @NonNull
  public static ButtonPairBinding bind(@NonNull View rootView) {
    // A lookup that finds nothing breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.negative_button;
      MaterialButton negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.positive_button;
      MaterialButton positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ContentLoadingProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Reached only when all three lookups found their view; the constructor takes them in
      // negative, positive, progress order.
      return new ButtonPairBinding(rootView, negativeButton, positiveButton, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
