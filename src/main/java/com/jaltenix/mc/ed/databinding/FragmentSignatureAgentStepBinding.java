/*
 * Gives typed access to the six children of the agent signature layout: an agreement CheckBox,
 * cancel and ok buttons, a comment EditText, a PagerProgressIndicator and a SignView. bind
 * resolves them by resource id, in that order, under an already inflated LinearLayout root and
 * passes them to the private constructor. A binding therefore only exists once every child has
 * been found. There is no inflate method, so the caller supplies the inflated root.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.jaltenix.mc.ed.utils.views.SignView;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.mrz.utils.PagerProgressIndicator;

/**
 * Binds the views of fragment_signature_agent_step.xml.
 */
public final class FragmentSignatureAgentStepBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox agreeCheckBox;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final EditText commentInput;

  @NonNull
  public final Button okButton;

  @NonNull
  public final PagerProgressIndicator pagerProgressIndicator;

  @NonNull
  public final SignView signView;

  private FragmentSignatureAgentStepBinding(@NonNull LinearLayout rootView, @NonNull CheckBox agreeCheckBox, @NonNull Button cancelButton, @NonNull EditText commentInput, @NonNull Button okButton, @NonNull PagerProgressIndicator pagerProgressIndicator, @NonNull SignView signView) {
    this.rootView = rootView;
    this.agreeCheckBox = agreeCheckBox;
    this.cancelButton = cancelButton;
    this.commentInput = commentInput;
    this.okButton = okButton;
    this.pagerProgressIndicator = pagerProgressIndicator;
    this.signView = signView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignatureAgentStepBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup so that, when a lookup returns null and breaks out of
    // the block, the throw below can name that id. Later children are then not searched at all.
    int id;
    missingId: {
      id = R.id.agreeCheckBox;
      CheckBox agreeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (agreeCheckBox == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.commentInput;
      EditText commentInput = ViewBindings.findChildViewById(rootView, id);
      if (commentInput == null) {
        break missingId;
      }

      id = R.id.okButton;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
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

      // The argument order must match the constructor. The two Button arguments, cancel then ok,
      // would also compile if they were swapped.
      return new FragmentSignatureAgentStepBinding((LinearLayout) rootView, agreeCheckBox, cancelButton, commentInput, okButton, pagerProgressIndicator, signView);
    }
    // getResourceName turns the int id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
