/*
 * Declares the data-binding type for item_check_box, holding the checkbox and two text views.
 * Every static inflate and bind overload falls through to a ViewDataBinding helper keyed on
 * R.layout.item_check_box, which creates the concrete subclass. Overloads without a component
 * argument pass DataBindingUtil.getDefaultComponent().
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jaltenix.mc.equipment.R;

public abstract class ItemCheckBoxBinding extends ViewDataBinding {

  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  /**
   * Subclasses pass in views they have already found in the layout, and _localFieldCount tells
   * ViewDataBinding how many observed fields to track.
   */
  protected ItemCheckBoxBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatCheckBox checkBox, TextView titleText, TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkBox = checkBox;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public static ItemCheckBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemCheckBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemCheckBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id decides which generated binding class inflateInternal creates for the inflated
    // view.
    return inflateInternal(inflater, R.layout.item_check_box, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ItemCheckBoxBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return inflateInternal(inflater, R.layout.item_check_box, null, false, component);
  }

  public static ItemCheckBoxBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemCheckBoxBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the binding built for this layout id being an ItemCheckBoxBinding, as
    // ItemCheckBoxBindingImpl is.
    return (ItemCheckBoxBinding)bind(component, view, R.layout.item_check_box);
  }
}
