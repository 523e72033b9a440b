/*
 * Only holds the root LinearLayout; bind looks up no child views.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.jaltenix.mc.equipment.R;

/**
 * Binds the views of fragment_customer_search.xml.
 */
public final class FragmentCustomerSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentCustomerSearchBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCustomerSearchBinding bind(@NonNull View rootView) {
    // With no lookups there is no missing-view error; only the cast can fail.
    return new FragmentCustomerSearchBinding((LinearLayout) rootView);
  }
}
