/*
 * Holds direct references to the views of the activity_edit layout, so callers read fields instead
 * of looking views up by ID. Callers get an instance from one of the two inflate methods, which
 * inflate the layout and hand its root to bind, or they call bind on a tree that is already
 * inflated. bind resolves each required ID in a fixed order and builds the object only once every
 * view is found. The first ID that cannot be found is reported through a NullPointerException
 * naming that resource. All fields are final and are set once, in the private constructor.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.jaltenix.mc.equipment.R;

/**
 * View binding class of <code>activity_edit.xml</code>
 */
public final class ActivityEditBinding implements ViewBinding {
    /**
     * Root of the inflated layout, returned by getRoot; bind stores the same object here and in
     * contentLayout.
     */
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final Button saveButton;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final Button deleteButton;

    @NonNull
    public final CheckBox keepOpenCheck;

    @NonNull
    public final CoordinatorLayout coordinator;

    /**
     * Not looked up by ID: bind casts rootView itself to RelativeLayout, so this field and root
     * refer to the same view.
     */
    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final TextInputEditText titleInput;

    @NonNull
    public final TextInputEditText authorInput;

    @NonNull
    public final TextInputEditText tagInput;

    @NonNull
    public final TextInputEditText urlInput;

    @NonNull
    public final TextInputEditText noteInput;

    @NonNull
    public final TextInputEditText sourceInput;

    @NonNull
    public final TextInputEditText bodyInput;

    @NonNull
    public final LinearLayout buttonBar;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Private, so instances come only from bind, which has checked every view argument for null
     * before calling it; the constructor only stores them.
     */
    private ActivityEditBinding(@NonNull RelativeLayout root, @NonNull AppBarLayout appBar,
            @NonNull Button saveButton, @NonNull Button cancelButton,
            @NonNull Button deleteButton, @NonNull CheckBox keepOpenCheck,
            @NonNull CoordinatorLayout coordinator, @NonNull RelativeLayout contentLayout,
            @NonNull TextInputEditText titleInput, @NonNull TextInputEditText authorInput,
            @NonNull TextInputEditText tagInput, @NonNull TextInputEditText urlInput,
            @NonNull TextInputEditText noteInput, @NonNull TextInputEditText sourceInput,
            @NonNull TextInputEditText bodyInput, @NonNull LinearLayout buttonBar,
            @NonNull ScrollView scrollView, @NonNull Toolbar toolbar) {
        this.root = root;
        this.appBar = appBar;
        this.saveButton = saveButton;
        this.cancelButton = cancelButton;
        this.deleteButton = deleteButton;
        this.keepOpenCheck = keepOpenCheck;
        this.coordinator = coordinator;
        this.contentLayout = contentLayout;
        this.titleInput = titleInput;
        this.authorInput = authorInput;
        this.tagInput = tagInput;
        this.urlInput = urlInput;
        this.noteInput = noteInput;
        this.sourceInput = sourceInput;
        this.bodyInput = bodyInput;
        this.buttonBar = buttonBar;
        this.scrollView = scrollView;
        this.toolbar = toolbar;
    }

    /**
     * Satisfies ViewBinding; this is the view to pass to setContentView or to add to a parent.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from a container and stays
     * detached.
     */
    @NonNull
    public static ActivityEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent is given to LayoutInflater only so it can generate layout parameters for the root;
     * passing false there stops the inflater from attaching, and attaching is done by addView
     * instead. When attachToParent is true, parent must be non-null, because addView is called on
     * it.
     */
    @NonNull
    public static ActivityEditBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
            // Lookup is delegated to bind, so a layout lacking any required view fails here with
            // the same exception.
            return bind(root);
    }

    /**
     * Checks each required ID in turn with ViewBindings.findChildViewById, which returns null when
     * no view with that ID is found under rootView. rootView must be a RelativeLayout, or the
     * casts fail with ClassCastException.
     */
    @NonNull
    public static ActivityEditBinding bind(@NonNull View rootView) {
        // Holds the ID being searched. It is set before each lookup so that, when a lookup fails,
        // it still names the view that was not found.
        int id;
        // Any null result skips the rest of the nested checks and leaves this block, so the code
        // after the block runs only on failure.
        missingId: {
            id = R.id.appBar;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar != null) {
                id = R.id.saveButton;
                Button saveButton = ViewBindings.findChildViewById(rootView, id);
                if (saveButton != null) {
                    id = R.id.cancelButton;
                    Button cancelButton = ViewBindings.findChildViewById(rootView, id);
                    if (cancelButton != null) {
                        id = R.id.deleteButton;
                        Button deleteButton = ViewBindings.findChildViewById(rootView, id);
                        if (deleteButton != null) {
                            id = R.id.keepOpenCheck;
                            CheckBox keepOpenCheck = ViewBindings.findChildViewById(rootView, id);
                            if (keepOpenCheck != null) {
                                id = R.id.coordinator;
                                CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
                                if (coordinator != null) {
                                    // Taken from rootView directly rather than by ID lookup, so
                                    // this step cannot fail and does not change id.
                                    RelativeLayout contentLayout = (RelativeLayout) rootView;

                                    id = R.id.titleInput;
                                    TextInputEditText titleInput = ViewBindings.findChildViewById(rootView, id);
                                    if (titleInput != null) {
                                        id = R.id.authorInput;
                                        TextInputEditText authorInput = ViewBindings.findChildViewById(rootView, id);
                                        if (authorInput != null) {
                                            id = R.id.tagInput;
                                            TextInputEditText tagInput = ViewBindings.findChildViewById(rootView, id);
                                            if (tagInput != null) {
                                                id = R.id.urlInput;
                                                TextInputEditText urlInput = ViewBindings.findChildViewById(rootView, id);
                                                if (urlInput != null) {
                                                    id = R.id.noteInput;
                                                    TextInputEditText noteInput = ViewBindings.findChildViewById(rootView, id);
                                                    if (noteInput != null) {
                                                        id = R.id.sourceInput;
                                                        TextInputEditText sourceInput = ViewBindings.findChildViewById(rootView, id);
                                                        if (sourceInput != null) {
                                                            id = R.id.bodyInput;
                                                            TextInputEditText bodyInput = ViewBindings.findChildViewById(rootView, id);
                                                            if (bodyInput != null) {
                                                                id = R.id.buttonBar;
                                                                LinearLayout buttonBar = ViewBindings.findChildViewById(rootView, id);
                                                                if (buttonBar != null) {
                                                                    id = R.id.scrollView;
                                                                    ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
                                                                    if (scrollView != null) {
                                                                        id = R.id.toolbar;
                                                                        Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                                                                        if (toolbar != null) {
                                                                            // Reached only when all sixteen lookups succeeded;
                                                                            // root and contentLayout both receive the cast
                                                                            // rootView.
                                                                            return new ActivityEditBinding((RelativeLayout) rootView,
                                                                                    appBar, saveButton, cancelButton, deleteButton, keepOpenCheck,
                                                                                    coordinator, contentLayout, titleInput, authorInput, tagInput,
                                                                                    urlInput, noteInput, sourceInput, bodyInput, buttonBar, scrollView,
                                                                                    toolbar);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The normal exit after a failed lookup; falling through to the end of the block would
            // have the same effect.
            break missingId;
        }

        // getResourceName turns the failing ID into its full resource name of package, type and
        // entry. For example, if deleteButton is absent, id still equals R.id.deleteButton at this
        // point, and the message ends with that name.
        String missingId = rootView.getResources().getResourceName(id);

        // Thrown instead of returning null, so every field of a binding that bind returns is
        // non-null.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
