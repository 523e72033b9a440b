/*
 * Binds the player_control layout's icon, seek bar and label, inflated as children of a caller's
 * parent. inflate adds the layout's views to that parent and then hands the parent to bind. bind
 * resolves the three views beneath it and throws, naming the first one it cannot find. The parent
 * is what getRoot returns.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltenix.mc.equipment.R;

public final class PlayerControlBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final SeekBar seekBar;

  private PlayerControlBinding(@NonNull View rootView, @NonNull ImageView iconView,
      @NonNull TextView labelView, @NonNull SeekBar seekBar) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.labelView = labelView;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerControlBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects null with the message "parent" even though the parameter is marked non-null, since
    // the inflated views need a group to be attached to.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, so bind searches parent rather than a separate
    // layout root.
    inflater.inflate(R.layout.player_control, parent);
    return bind(parent);
  }

  @NonNull
  public static PlayerControlBinding bind(@NonNull View rootView) {
    // A lookup that finds nothing breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      // seek_bar is checked before label_view, so when both are absent the message names seek_bar;
      // the constructor still takes labelView before seekBar.
      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.label_view;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      return new PlayerControlBinding(rootView, iconView, labelView, seekBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
