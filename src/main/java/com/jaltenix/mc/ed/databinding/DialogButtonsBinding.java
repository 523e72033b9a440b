/*
 * Binds the dialog_buttons layout, two buttons and two text views under a LinearLayout root, to
 * final fields. Instances come from inflate, which inflates the layout and then delegates, or from
 * bind. bind looks the four views up in a fixed order and throws a NullPointerException naming the
 * first resource it cannot find.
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
 * View binding class of <code>dialog_buttons.xml</code>
 */
public final class DialogButtonsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    /**
     * Field names differ from the layout IDs. This field is read from dialogPositive,
     * negativeButton from dialogNegative, messageView from dialogMessage and hintView from
     * dialogNegativeHint.
     */
    @NonNull
    public final Button positiveButton;

    @NonNull
    public final Button negativeButton;

    @NonNull
    public final TextView messageView;

    @NonNull
    public final TextView hintView;

    /**
     * Private; bind is the only caller, and it passes only views it has already found.
     */
    private DialogButtonsBinding(@NonNull LinearLayout root, @NonNull Button positiveButton,
            @NonNull Button negativeButton, @NonNull TextView messageView,
            @NonNull TextView hintView) {
        this.root = root;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.messageView = messageView;
        this.hintView = hintView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static DialogButtonsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it; the
     * inflater is passed false so it does not attach by itself.
     */
    @NonNull
    public static DialogButtonsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_buttons, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
            return bind(root);
    }

    @NonNull
    public static DialogButtonsBinding bind(@NonNull View rootView) {
        // Records the ID of the current lookup so that, after a null result, it names the view
        // that was not found.
        int id;
        // A null lookup skips the remaining checks and leaves this block; only then is the error
        // built.
        missingId: {
            id = R.id.dialogPositive;
            Button positiveButton = ViewBindings.findChildViewById(rootView, id);
            if (positiveButton != null) {
                id = R.id.dialogNegative;
                Button negativeButton = ViewBindings.findChildViewById(rootView, id);
                if (negativeButton != null) {
                    id = R.id.dialogMessage;
                    TextView messageView = ViewBindings.findChildViewById(rootView, id);
                    if (messageView != null) {
                        id = R.id.dialogNegativeHint;
                        TextView hintView = ViewBindings.findChildViewById(rootView, id);
                        if (hintView != null) {
                            // Reached only when all four views exist; rootView must be a
                            // LinearLayout for the cast to succeed.
                            return new DialogButtonsBinding((LinearLayout) rootView, positiveButton,
                                    negativeButton, messageView, hintView);
                        }
                    }
                }
            }

            break missingId;
        }

        // Example: if dialogMessage is absent, id holds R.id.dialogMessage here, and its full
        // resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);

        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
