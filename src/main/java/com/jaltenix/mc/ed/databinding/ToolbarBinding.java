/*
 * Inflates or binds a toolbar row holding seven ImageButtons, a Button and an inner LinearLayout,
 * all under a LinearLayout root. Both inflate methods lead to bind. bind searches the nine
 * children by resource id, from the first image button through the seventh, then the button and
 * the inner layout, and returns a binding only once all are found. The first missing id stops the
 * search and is thrown as a NullPointerException with its resource name.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.jaltenix.mc.equipment.R;

/**
 * Binds the views of toolbar.xml.
 */
public final class ToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton firstImageButton;

  @NonNull
  public final ImageButton secondImageButton;

  @NonNull
  public final ImageButton thirdImageButton;

  @NonNull
  public final ImageButton fourthImageButton;

  @NonNull
  public final ImageButton fifthImageButton;

  @NonNull
  public final ImageButton sixthImageButton;

  @NonNull
  public final ImageButton seventhImageButton;

  @NonNull
  public final Button button;

  @NonNull
  public final LinearLayout linearLayout;

  private ToolbarBinding(@NonNull LinearLayout rootView, @NonNull ImageButton firstImageButton, @NonNull ImageButton secondImageButton, @NonNull ImageButton thirdImageButton, @NonNull ImageButton fourthImageButton, @NonNull ImageButton fifthImageButton, @NonNull ImageButton sixthImageButton, @NonNull ImageButton seventhImageButton, @NonNull Button button, @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.firstImageButton = firstImageButton;
    this.secondImageButton = secondImageButton;
    this.thirdImageButton = thirdImageButton;
    this.fourthImageButton = fourthImageButton;
    this.fifthImageButton = fifthImageButton;
    this.sixthImageButton = sixthImageButton;
    this.seventhImageButton = seventhImageButton;
    this.button = button;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is kept detached so that the returned view is the toolbar's own root, which bind
    // then casts. With attachToRoot true, the inflater would hand back the parent instead.
    View root = inflater.inflate(R.layout.toolbar, parent, false);
    if (attachToParent) {
      // parent must not be null on this branch.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    int id;
    // On a null lookup, break leaves this block with id still set to that child's id, and nothing
    // after it is searched.
    missingId: {
      id = R.id.firstImageButton;
      ImageButton firstImageButton = ViewBindings.findChildViewById(rootView, id);
      if (firstImageButton == null) {
        break missingId;
      }

      id = R.id.secondImageButton;
      ImageButton secondImageButton = ViewBindings.findChildViewById(rootView, id);
      if (secondImageButton == null) {
        break missingId;
      }

      id = R.id.thirdImageButton;
      ImageButton thirdImageButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdImageButton == null) {
        break missingId;
      }

      id = R.id.fourthImageButton;
      ImageButton fourthImageButton = ViewBindings.findChildViewById(rootView, id);
      if (fourthImageButton == null) {
        break missingId;
      }

      id = R.id.fifthImageButton;
      ImageButton fifthImageButton = ViewBindings.findChildViewById(rootView, id);
      if (fifthImageButton == null) {
        break missingId;
      }

      id = R.id.sixthImageButton;
      ImageButton sixthImageButton = ViewBindings.findChildViewById(rootView, id);
      if (sixthImageButton == null) {
        break missingId;
      }

      id = R.id.seventhImageButton;
      ImageButton seventhImageButton = ViewBindings.findChildViewById(rootView, id);
      if (seventhImageButton == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      // The inner LinearLayout is searched under the root like the buttons, so it is a separate
      // view from the one getRoot returns.
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // Seven arguments share the ImageButton type, so only their positions, first through
      // seventh, keep each field bound to the right view. The cast of the root throws
      // ClassCastException if the root is not a LinearLayout.
      return new ToolbarBinding((LinearLayout) rootView, firstImageButton, secondImageButton, thirdImageButton, fourthImageButton, fifthImageButton, sixthImageButton, seventhImageButton, button, linearLayout);
    }
    // For example, if only sixthImageButton is missing, the first five lookups pass, id ends on
    // sixthImageButton and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
