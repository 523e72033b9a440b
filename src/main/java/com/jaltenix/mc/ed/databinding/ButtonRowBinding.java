/*
 * Binds the button_row layout, a LinearLayout holding a left button, a label and a right button,
 * to final fields. inflate creates the layout and passes its root to bind. bind looks up the three
 * IDs in that order and throws a NullPointerException naming the first one not found.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltenix.mc.equipment.R;

/**
 * View binding class of <code>button_row.xml</code>
 */
public final class ButtonRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final Button leftButton;

    @NonNull
    public final TextView labelView;

    @NonNull
    public final Button rightButton;

    /**
     * Private; only bind calls it, after all three views have been found.
     */
    private ButtonRowBinding(@NonNull LinearLayout root, @NonNull Button leftButton,
            @NonNull TextView labelView, @NonNull Button rightButton) {
        this.root = root;
        this.leftButton = leftButton;
        this.labelView = labelView;
        this.rightButton = rightButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ButtonRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it; the
     * inflater itself is told not to attach.
     */
    @NonNull
    public static ButtonRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.button_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
            return bind(root);
    }

    /**
     * Bind a view to an instance of this layout.
     *
     * @param rootView The view to bind to.
     * @return A binding instance.
     */
    @NonNull
    public static ButtonRowBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so on failure it names the first view not found.
        // For example, if labelView is absent, id is R.id.labelView when control falls out of the
        // nested ifs.
        int id = R.id.leftButton;
        Button leftButton = ViewBindings.findChildViewById(rootView, id);
        if (leftButton != null) {
            id = R.id.labelView;
            TextView labelView = ViewBindings.findChildViewById(rootView, id);
            if (labelView != null) {
                id = R.id.rightButton;
                Button rightButton = ViewBindings.findChildViewById(rootView, id);
                if (rightButton != null) {
                    // The cast requires the bound root view to be a LinearLayout, or it fails with
                    // ClassCastException.
                    return new ButtonRowBinding((LinearLayout) rootView, leftButton, labelView,
                            rightButton);
                }
            }
        }
        // Reached only when a lookup returned null; the resource name of id goes into the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
