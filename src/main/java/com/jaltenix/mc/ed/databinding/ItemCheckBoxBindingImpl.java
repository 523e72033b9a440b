/*
 * Concrete binding for item_check_box, with no variables or observed fields. Construction maps the
 * three child views into a slot array. The dirty-flag cycle of invalidateAll, requestRebind and
 * executeBindings only sets and clears a flag and never touches a view.
 */
package com.jaltenix.mc.ed.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ItemCheckBoxBindingImpl extends ItemCheckBoxBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes;
  @Nullable
  private static final SparseIntArray viewsWithIds;

  static {
    includes = null;
    // Keys are view ids and values are slots in the array that mapBindings fills. The private
    // constructor reads slot 1 as subtitleText, slot 2 as checkBox and slot 3 as titleText, and
    // slot 0 holds the root.
    viewsWithIds = new SparseIntArray();
    viewsWithIds.put(2131362766, 1);
    viewsWithIds.put(2131362009, 2);
    viewsWithIds.put(2131362722, 3);
  }

  @NonNull
  private final LinearLayout rootLayout;
  /**
   * Read and written only inside synchronized(this); the constructor's invalidateAll replaces this
   * starting value with 1.
   */
  private long dirtyFlags = 0xFFFFFFFFFFFFFFFFL;

  public ItemCheckBoxBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
  }
  private ItemCheckBoxBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
      , (AppCompatCheckBox) bindings[2]
      , (TextView) bindings[3]
      , (TextView) bindings[1]
      );
    rootLayout = (LinearLayout) bindings[0];
    // Clearing the tag and then calling setRootTag stores this binding on the root view, where
    // later lookups from the view can find it.
    rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return true;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
  @Override
  protected void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
    }
  }
}
