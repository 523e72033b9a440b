/*
 * Binds the text_input_form layout: five image buttons, a plain button, a material button, four
 * text input edit texts with four text input layouts, and two text views. The only inflate
 * overload requires a parent. It inflates the layout straight into that parent and then binds the
 * parent itself, so the binding's root is the caller's container, not a view created from the
 * layout. bind looks up all seventeen children in a fixed order and throws naming the first one
 * missing.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaltenix.mc.equipment.R;

public final class TextInputFormBinding implements ViewBinding {
  /**
   * Typed as plain View because it is whatever bind received; after inflate it is the parent the
   * layout was inflated into.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton firstImageButton;

  @NonNull
  public final ImageButton secondImageButton;

  @NonNull
  public final Button button;

  @NonNull
  public final ImageButton thirdImageButton;

  @NonNull
  public final ImageButton fourthImageButton;

  @NonNull
  public final ImageButton fifthImageButton;

  @NonNull
  public final MaterialButton materialButton;

  @NonNull
  public final TextInputEditText firstInputEditText;

  @NonNull
  public final TextInputEditText secondInputEditText;

  @NonNull
  public final TextInputEditText thirdInputEditText;

  @NonNull
  public final TextInputEditText fourthInputEditText;

  @NonNull
  public final TextInputLayout firstInputLayout;

  @NonNull
  public final TextInputLayout secondInputLayout;

  @NonNull
  public final TextInputLayout thirdInputLayout;

  @NonNull
  public final TextInputLayout fourthInputLayout;

  @NonNull
  public final TextView firstTextView;

  @NonNull
  public final TextView secondTextView;

  private TextInputFormBinding(@NonNull View rootView, @NonNull ImageButton firstImageButton,
      @NonNull ImageButton secondImageButton, @NonNull Button button,
      @NonNull ImageButton thirdImageButton, @NonNull ImageButton fourthImageButton,
      @NonNull ImageButton fifthImageButton, @NonNull MaterialButton materialButton,
      @NonNull TextInputEditText firstInputEditText, @NonNull TextInputEditText secondInputEditText,
      @NonNull TextInputEditText thirdInputEditText, @NonNull TextInputEditText fourthInputEditText,
      @NonNull TextInputLayout firstInputLayout, @NonNull TextInputLayout secondInputLayout,
      @NonNull TextInputLayout thirdInputLayout, @NonNull TextInputLayout fourthInputLayout,
      @NonNull TextView firstTextView, @NonNull TextView secondTextView) {
    this.rootView = rootView;
    this.firstImageButton = firstImageButton;
    this.secondImageButton = secondImageButton;
    this.button = button;
    this.thirdImageButton = thirdImageButton;
    this.fourthImageButton = fourthImageButton;
    this.fifthImageButton = fifthImageButton;
    this.materialButton = materialButton;
    this.firstInputEditText = firstInputEditText;
    this.secondInputEditText = secondInputEditText;
    this.thirdInputEditText = thirdInputEditText;
    this.fourthInputEditText = fourthInputEditText;
    this.firstInputLayout = firstInputLayout;
    this.secondInputLayout = secondInputLayout;
    this.thirdInputLayout = thirdInputLayout;
    this.fourthInputLayout = fourthInputLayout;
    this.firstTextView = firstTextView;
    this.secondTextView = secondTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no overload without a parent, because the layout's views are added directly into
   * parent and a container must already exist.
   */
  @NonNull
  public static TextInputFormBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is only an annotation, so this explicit check turns a null parent into an immediate
    // NullPointerException naming the parameter before the inflater is called.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout's views to parent. Its return value is not
    // used, because the binding is built on parent.
    inflater.inflate(R.layout.text_input_form, parent);
    // Binding the parent means the seventeen lookups search the whole container, and getRoot
    // returns parent rather than a view from the layout.
    return bind(parent);
  }

  @NonNull
  public static TextInputFormBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by resource name.
    int id;
    // The lookups run through the image buttons and button, the material button, the edit texts,
    // the input layouts, then the text views. The first null breaks out, so later ids are not
    // checked.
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

      // This plain Button field is resolved from R.id.button, an id separate from
      // R.id.materialButton below.
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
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

      id = R.id.materialButton;
      MaterialButton materialButton = ViewBindings.findChildViewById(rootView, id);
      if (materialButton == null) {
        break missingId;
      }

      // Edit texts and their input layouts are looked up by id independently; bind does not check
      // which layout contains which edit text.
      id = R.id.firstInputEditText;
      TextInputEditText firstInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (firstInputEditText == null) {
        break missingId;
      }

      id = R.id.secondInputEditText;
      TextInputEditText secondInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (secondInputEditText == null) {
        break missingId;
      }

      id = R.id.thirdInputEditText;
      TextInputEditText thirdInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (thirdInputEditText == null) {
        break missingId;
      }

      id = R.id.fourthInputEditText;
      TextInputEditText fourthInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (fourthInputEditText == null) {
        break missingId;
      }

      id = R.id.firstInputLayout;
      TextInputLayout firstInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstInputLayout == null) {
        break missingId;
      }

      id = R.id.secondInputLayout;
      TextInputLayout secondInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondInputLayout == null) {
        break missingId;
      }

      id = R.id.thirdInputLayout;
      TextInputLayout thirdInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdInputLayout == null) {
        break missingId;
      }

      id = R.id.fourthInputLayout;
      TextInputLayout fourthInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (fourthInputLayout == null) {
        break missingId;
      }

      id = R.id.firstTextView;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = R.id.secondTextView;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      // rootView is passed without a cast, so bind accepts any View whose descendants include all
      // seventeen ids.
      return new TextInputFormBinding(rootView, firstImageButton, secondImageButton, button,
          thirdImageButton, fourthImageButton, fifthImageButton, materialButton, firstInputEditText,
          secondInputEditText, thirdInputEditText, fourthInputEditText, firstInputLayout,
          secondInputLayout, thirdInputLayout, fourthInputLayout, firstTextView, secondTextView);
    }
    // With firstInputLayout absent, id holds R.id.firstInputLayout and the message ends with
    // id/firstInputLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
