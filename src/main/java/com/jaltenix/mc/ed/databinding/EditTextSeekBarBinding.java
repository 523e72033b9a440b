/*
 * Binds the edit_text_seek_bar layout, a LinearLayoutCompat root with four edit fields, four text
 * views and two SeekBarTextView controls, into typed public fields. inflate builds the views from
 * the layout, optionally adds the root to a parent, and passes it to bind. bind resolves each
 * child by ID in sequence and either returns a fully populated binding or throws naming the first
 * ID it could not find. Every field is final, so a binding stays tied to the one view tree it was
 * built from.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.views.SeekBarTextView;

public final class EditTextSeekBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final EditText firstEdit;

  @NonNull
  public final EditText fourthEdit;

  /**
   * Looked up under fourth_edit_label.
   */
  @NonNull
  public final TextView fourthLabel;

  @NonNull
  public final SeekBarTextView jumpRangeSeekBar;

  @NonNull
  public final TextView jumpRangeText;

  @NonNull
  public final EditText secondEdit;

  /**
   * Resolved from ship_light_seek_bar, as ship2LightText below is from ship_light_text.
   */
  @NonNull
  public final SeekBarTextView ship2LightSeekBar;

  @NonNull
  public final TextView ship2LightText;

  @NonNull
  public final EditText thirdEdit;

  @NonNull
  public final TextView fifthLabel;

  /**
   * Parameters are grouped by type rather than following field order; with four EditText, four
   * TextView and two SeekBarTextView slots, a misordered argument in bind still compiles and binds
   * the wrong view.
   */
  private EditTextSeekBarBinding(@NonNull LinearLayoutCompat rootView, @NonNull EditText firstEdit,
      @NonNull EditText fourthEdit, @NonNull EditText secondEdit, @NonNull EditText thirdEdit,
      @NonNull TextView fourthLabel, @NonNull TextView jumpRangeText,
      @NonNull TextView ship2LightText, @NonNull TextView fifthLabel,
      @NonNull SeekBarTextView jumpRangeSeekBar, @NonNull SeekBarTextView ship2LightSeekBar) {
    this.rootView = rootView;
    this.firstEdit = firstEdit;
    this.fourthEdit = fourthEdit;
    this.fourthLabel = fourthLabel;
    this.jumpRangeSeekBar = jumpRangeSeekBar;
    this.jumpRangeText = jumpRangeText;
    this.secondEdit = secondEdit;
    this.ship2LightSeekBar = ship2LightSeekBar;
    this.ship2LightText = ship2LightText;
    this.thirdEdit = thirdEdit;
    this.fifthLabel = fifthLabel;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTextSeekBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditTextSeekBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left false in the inflater call so that addView below is the single place the root
    // joins parent; attachToParent true with a null parent fails on that call.
    View root = inflater.inflate(R.layout.edit_text_seek_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTextSeekBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order is first, fourth, second, third edit, then the labels and seek bars; the
      // thrown message reports the earliest missing ID in that sequence, so with third_edit and
      // jump_range_seek_bar both absent it names third_edit.
      id = R.id.first_edit;
      EditText firstEdit = ViewBindings.findChildViewById(rootView, id);
      if (firstEdit == null) {
        break missingId;
      }

      id = R.id.fourth_edit;
      EditText fourthEdit = ViewBindings.findChildViewById(rootView, id);
      if (fourthEdit == null) {
        break missingId;
      }

      id = R.id.second_edit;
      EditText secondEdit = ViewBindings.findChildViewById(rootView, id);
      if (secondEdit == null) {
        break missingId;
      }

      id = R.id.third_edit;
      EditText thirdEdit = ViewBindings.findChildViewById(rootView, id);
      if (thirdEdit == null) {
        break missingId;
      }

      id = R.id.fourth_edit_label;
      TextView fourthLabel = ViewBindings.findChildViewById(rootView, id);
      if (fourthLabel == null) {
        break missingId;
      }

      id = R.id.jump_range_text;
      TextView jumpRangeText = ViewBindings.findChildViewById(rootView, id);
      if (jumpRangeText == null) {
        break missingId;
      }

      id = R.id.ship_light_text;
      TextView ship2LightText = ViewBindings.findChildViewById(rootView, id);
      if (ship2LightText == null) {
        break missingId;
      }

      id = R.id.fifth_edit_label;
      TextView fifthLabel = ViewBindings.findChildViewById(rootView, id);
      if (fifthLabel == null) {
        break missingId;
      }

      id = R.id.jump_range_seek_bar;
      SeekBarTextView jumpRangeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (jumpRangeSeekBar == null) {
        break missingId;
      }

      id = R.id.ship_light_seek_bar;
      SeekBarTextView ship2LightSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (ship2LightSeekBar == null) {
        break missingId;
      }

      // The root cast happens only here, after all ten children are found, so a wrong root type
      // surfaces as ClassCastException rather than a missing-ID error.
      return new EditTextSeekBarBinding((LinearLayoutCompat) rootView, firstEdit, fourthEdit,
          secondEdit, thirdEdit, fourthLabel, jumpRangeText, ship2LightText, fifthLabel,
          jumpRangeSeekBar, ship2LightSeekBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
