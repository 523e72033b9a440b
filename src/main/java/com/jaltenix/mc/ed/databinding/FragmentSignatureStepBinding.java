/*
 * Gives typed access to the eight children of the signature step layout: back, next and skip
 * buttons, a name field with its label, an agreement CheckBox, a SignView and a
 * PagerProgressIndicator. bind finds each one by resource id under an already inflated
 * LinearLayout root, in the alphabetical order of the fields. It builds the binding only when
 * every lookup succeeds. A missing child ends bind with a NullPointerException carrying its
 * resource name, and a root that is not a LinearLayout ends it with ClassCastException.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.jaltenix.mc.ed.utils.views.SignView;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.mrz.utils.PagerProgressIndicator;

/**
 * Binds the views of fragment_signature_step.xml.
 */
public final class FragmentSignatureStepBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox agreeCheckBox;

  @NonNull
  public final Button backButton;

  @NonNull
  public final EditText nameEditText;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final PagerProgressIndicator pagerProgressIndicator;

  @NonNull
  public final SignView signView;

  @NonNull
  public final Button skipButton;

  private FragmentSignatureStepBinding(@NonNull LinearLayout rootView, @NonNull CheckBox agreeCheckBox, @NonNull Button backButton, @NonNull EditText nameEditText, @NonNull TextView nameLabel, @NonNull Button nextButton, @NonNull PagerProgressIndicator pagerProgressIndicator, @NonNull SignView signView, @NonNull Button skipButton) {
    this.rootView = rootView;
    this.agreeCheckBox = agreeCheckBox;
    this.backButton = backButton;
    this.nameEditText = nameEditText;
    this.nameLabel = nameLabel;
    this.nextButton = nextButton;
    this.pagerProgressIndicator = pagerProgressIndicator;
    this.signView = signView;
    this.skipButton = skipButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignatureStepBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. The labelled block below turns the first null result
    // into a break, so the exception names the earliest missing child in this order; for example,
    // it names backButton when both backButton and skipButton are absent.
    int id;
    missingId: {
      id = R.id.agreeCheckBox;
      CheckBox agreeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (agreeCheckBox == null) {
        break missingId;
      }

      id = R.id.backButton;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.nameEditText;
      EditText nameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.nameLabel;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.pagerProgressIndicator;
      PagerProgressIndicator pagerProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagerProgressIndicator == null) {
        break missingId;
      }

      id = R.id.signView;
      SignView signView = ViewBindings.findChildViewById(rootView, id);
      if (signView == null) {
        break missingId;
      }

      id = R.id.skipButton;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // Three arguments are Buttons (back, next and skip), so the compiler cannot catch them being
      // passed in the wrong order. They must follow the constructor's parameter order.
      return new FragmentSignatureStepBinding((LinearLayout) rootView, agreeCheckBox, backButton, nameEditText, nameLabel, nextButton, pagerProgressIndicator, signView, skipButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
