/*
 * Binds the sign_form layout: a ConstraintLayout root holding cancel and OK buttons, a disclaimer
 * check box, one text input with its layout, a SignView, a frame, a pager progress indicator and a
 * guideline. Both inflate methods end in bind. bind resolves the views in a fixed order and either
 * builds the binding or throws, naming the first id it could not find. The root must be a
 * ConstraintLayout, since bind casts it.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.mrz.utils.PagerProgressIndicator;
import com.jaltenix.mc.ed.utils.views.SignView;

public final class SignFormBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton cancelButton;

    @NonNull
    public final MaterialCheckBox disclaimer;

    @NonNull
    public final TextInputEditText fieldInput;

    @NonNull
    public final TextInputLayout fieldLayout;

    /**
     * Filled from R.id.action_button.
     */
    @NonNull
    public final MaterialButton okButton;

    @NonNull
    public final SignView signView;

    @NonNull
    public final PagerProgressIndicator progressIndicator;

    /**
     * Filled from R.id.frame_container.
     */
    @NonNull
    public final FrameLayout signViewFrame;

    /**
     * Holds the root itself: bind passes the cast root here through the constructor's
     * progressContainer parameter.
     */
    @NonNull
    public final ConstraintLayout signViewLayout;
    /**
     * Filled from R.id.sign_guideline.
     */
    @NonNull
    public final Guideline guideline;

    /**
     * Arguments map by position, and indicator goes to progressIndicator while progressContainer
     * goes to signViewLayout, so a call must follow this parameter order, not the field order.
     */
    private SignFormBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton cancelButton,
                            @NonNull MaterialCheckBox disclaimer, @NonNull TextInputEditText fieldInput,
                            @NonNull TextInputLayout fieldLayout, @NonNull MaterialButton okButton,
                            @NonNull SignView signView, @NonNull PagerProgressIndicator indicator,
                            @NonNull FrameLayout signViewFrame, @NonNull ConstraintLayout progressContainer,
                            @NonNull Guideline guideline) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.disclaimer = disclaimer;
        this.fieldInput = fieldInput;
        this.fieldLayout = fieldLayout;
        this.okButton = okButton;
        this.signView = signView;
        this.progressIndicator = indicator;
        this.signViewFrame = signViewFrame;
        this.signViewLayout = progressContainer;
        this.guideline = guideline;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SignFormBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: the root is not attached and gets no parent layout params, so the caller adds
        // getRoot to a hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SignFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view the layout root, while parent, when given,
        // supplies layout params.
        View root = inflater.inflate(R.layout.sign_form, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SignFormBinding bind(@NonNull View rootView) {
        // A lookup that finds nothing breaks out with the id of the missing view.
        int id;
        missingId: {
            id = R.id.cancel_button;
            MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.action_button;
            MaterialButton okButton = ViewBindings.findChildViewById(rootView, id);
            if (okButton == null) {
                break missingId;
            }

            id = R.id.disclaimer;
            MaterialCheckBox disclaimer = ViewBindings.findChildViewById(rootView, id);
            if (disclaimer == null) {
                break missingId;
            }

            // The cast comes after three lookups, so a missing cancel_button, action_button or
            // disclaimer is reported before a wrong root type throws ClassCastException.
            ConstraintLayout signViewLayout = (ConstraintLayout) rootView;

            id = R.id.field_input;
            TextInputEditText fieldInput = ViewBindings.findChildViewById(rootView, id);
            if (fieldInput == null) {
                break missingId;
            }

            id = R.id.frame_container;
            FrameLayout signLayoutFrame = ViewBindings.findChildViewById(rootView, id);
            if (signLayoutFrame == null) {
                break missingId;
            }

            id = R.id.sign_guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.progress_indicator;
            PagerProgressIndicator indicator = ViewBindings.findChildViewById(rootView, id);
            if (indicator == null) {
                break missingId;
            }

            // sign_view is looked up after progress_indicator: with both missing, the message
            // names progress_indicator.
            id = R.id.sign_view;
            SignView signView = ViewBindings.findChildViewById(rootView, id);
            if (signView == null) {
                break missingId;
            }

            id = R.id.field_layout;
            TextInputLayout fieldLayout = ViewBindings.findChildViewById(rootView, id);
            if (fieldLayout == null) {
                break missingId;
            }
            return new SignFormBinding((ConstraintLayout) rootView, cancelButton, disclaimer, fieldInput,
                    fieldLayout, okButton, signView, indicator, signLayoutFrame, signViewLayout, guideline);
        }
        // The id left in place by the break is turned into its package:type/entry name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
