/*
 * Binds a scrolling form layout, whose root is a ScrollView, to typed fields: a button, a floating
 * action button, three nested sub-bindings, three ConstraintLayout sections, a Guideline and eight
 * TextView labels. inflate creates the view tree and delegates to bind. bind walks a fixed list of
 * ids, stops at the first one it cannot find and throws with its resource name. Included
 * sub-layouts are located as plain views and then wrapped by their own binding classes, so their
 * children are reached through firstPanel, secondPanel and thirdPanel rather than directly here.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaltenix.mc.equipment.R;

public final class ScrollFormBinding implements ViewBinding {
  @NonNull
  private final ScrollView root;

  @NonNull
  public final Button button;

  /**
   * A nested binding rather than a view: the first and third panels share PanelBinding, while
   * secondPanel uses SectionBinding, so the three are not interchangeable.
   */
  @NonNull
  public final PanelBinding firstPanel;

  @NonNull
  public final SectionBinding secondPanel;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final PanelBinding thirdPanel;

  @NonNull
  public final ConstraintLayout layoutMiddle;

  @NonNull
  public final ConstraintLayout layoutFooter;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * Looked up and required like the visible views, so removing the guideline from the layout makes
   * bind throw.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView label1;

  @NonNull
  public final TextView label2;

  @NonNull
  public final TextView label3;

  @NonNull
  public final TextView label4;

  @NonNull
  public final TextView label5;

  @NonNull
  public final TextView label6;

  @NonNull
  public final TextView label7;

  @NonNull
  public final TextView label8;

  private ScrollFormBinding(@NonNull ScrollView root, @NonNull Button button,
      @NonNull PanelBinding firstPanel, @NonNull SectionBinding secondPanel,
      @NonNull ConstraintLayout container,
      @NonNull PanelBinding thirdPanel, @NonNull ConstraintLayout layoutMiddle,
      @NonNull ConstraintLayout layoutFooter, @NonNull FloatingActionButton fab,
      @NonNull Guideline guideline, @NonNull TextView label1, @NonNull TextView label2,
      @NonNull TextView label3, @NonNull TextView label4, @NonNull TextView label5,
      @NonNull TextView label6, @NonNull TextView label7, @NonNull TextView label8) {
    this.root = root;
    this.button = button;
    this.firstPanel = firstPanel;
    this.secondPanel = secondPanel;
    this.container = container;
    this.thirdPanel = thirdPanel;
    this.layoutMiddle = layoutMiddle;
    this.layoutFooter = layoutFooter;
    this.fab = fab;
    this.guideline = guideline;
    this.label1 = label1;
    this.label2 = label2;
    this.label3 = label3;
    this.label4 = label4;
    this.label5 = label5;
    this.label6 = label6;
    this.label7 = label7;
    this.label8 = label8;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  @NonNull
  public static ScrollFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScrollFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only provides layout params during inflation; attaching is the separate
    // addView step, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(2131558622, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollFormBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // The field is named button but the id searched is formButton; likewise fab comes from
      // formFab and labelN from label_N, so renaming an id means updating the matching line here,
      // not the field.
      id = R.id.formButton;
      Button button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.firstPanel;
      // Kept as an untyped View because it is handed to PanelBinding.bind rather than cast; the
      // null check comes first so that bind is never given null.
      View firstPanel = ViewBindings.findChildViewById(rootView, id);
      if (firstPanel == null) {
        break missingId;
      }
      PanelBinding binding_firstPanel = PanelBinding.bind(firstPanel);

      id = R.id.secondPanel;
      View secondPanel = ViewBindings.findChildViewById(rootView, id);
      if (secondPanel == null) {
        break missingId;
      }
      // secondPanel's view goes to SectionBinding.bind, not PanelBinding.bind; any exception that
      // call throws is not caught here and leaves this method directly.
      SectionBinding binding_secondPanel = SectionBinding.bind(secondPanel);

      id = R.id.container;
      ConstraintLayout container = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.thirdPanel;
      View thirdPanel = ViewBindings.findChildViewById(rootView, id);
      if (thirdPanel == null) {
        break missingId;
      }
      PanelBinding binding_thirdPanel = PanelBinding.bind(thirdPanel);

      id = R.id.layout_middle;
      ConstraintLayout layoutMiddle = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutMiddle == null) {
        break missingId;
      }

      id = R.id.layout_footer;
      ConstraintLayout layoutFooter = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutFooter == null) {
        break missingId;
      }

      id = R.id.formFab;
      FloatingActionButton fab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.label_1;
      TextView label1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.label_2;
      TextView label2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.label_3;
      TextView label3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label3 == null) {
        break missingId;
      }

      id = R.id.label_4;
      TextView label4 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label4 == null) {
        break missingId;
      }

      id = R.id.label_5;
      TextView label5 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label5 == null) {
        break missingId;
      }

      id = R.id.label_6;
      TextView label6 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label6 == null) {
        break missingId;
      }

      id = R.id.label_7;
      TextView label7 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label7 == null) {
        break missingId;
      }

      id = R.id.label_8;
      TextView label8 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label8 == null) {
        break missingId;
      }

      // The ScrollView cast runs last, after all seventeen lookups succeed; the nested bindings
      // are stored instead of their raw views.
      return new ScrollFormBinding((ScrollView) rootView, button, binding_firstPanel,
          binding_secondPanel, container, binding_thirdPanel, layoutMiddle, layoutFooter, fab,
          guideline, label1, label2, label3, label4, label5, label6, label7, label8);
    }
    // Example: if every view up to label_3 resolves but label_4 does not, id still holds
    // R.id.label_4 and the message names that resource, even if labels 5 to 8 are also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
