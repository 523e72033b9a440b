/*
 * Binds a RelativeLayout holding an included row and a ListView. The included row's root view is
 * found by id and handed to TwoLabelBinding.bind, so the field exposes that nested binding rather
 * than a raw view. inflate builds the tree and passes it to bind.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltenix.mc.equipment.R;

public final class RelativeListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TwoLabelBinding includedRow;

  @NonNull
  public final ListView listView;

  private RelativeListBinding(@NonNull RelativeLayout rootView,
      @NonNull TwoLabelBinding includedRow, @NonNull ListView listView) {
    this.rootView = rootView;
    this.includedRow = includedRow;
    this.listView = listView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelativeListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelativeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, and addView attaches only when attachToParent is true.
    View root = inflater.inflate(2131558611, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The included row is resolved and wrapped before list_view is looked up, so the nested bind
    // runs even if list_view turns out to be absent.
    missingId: {
      id = R.id.included_row;
      View includedRow = ViewBindings.findChildViewById(rootView, id);
      if (includedRow == null) {
        break missingId;
      }
      // Only reached once the included root was found, so the nested bind receives a non-null
      // view.
      TwoLabelBinding binding_includedRow = TwoLabelBinding.bind(includedRow);

      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      return new RelativeListBinding((RelativeLayout) rootView, binding_includedRow, listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
