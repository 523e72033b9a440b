/*
 * Binds the pagerlayout layout, a ConstraintLayout root holding header and footer FrameLayouts and
 * a PagerProgressIndicator, to final fields. inflate creates the tree and passes its root to bind.
 * bind checks the three IDs in order and throws a NullPointerException naming the first one not
 * found.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.mrz.utils.PagerProgressIndicator;

/**
 * View binding class of <code>pagerlayout.xml</code>
 */
public final class PagerLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * The same object as root: bind casts rootView to fill both fields.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final FrameLayout headerContainer;

    /**
     * The view under R.id.pageIndicator must be a PagerProgressIndicator. The generic lookup
     * result is cast on assignment, so a view of another class there fails with
     * ClassCastException.
     */
    @NonNull
    public final PagerProgressIndicator pageIndicator;

    @NonNull
    public final FrameLayout footerContainer;

    /**
     * Private; only bind calls it, once every lookup has returned a view.
     */
    private PagerLayoutBinding(@NonNull ConstraintLayout root,
            @NonNull ConstraintLayout contentLayout, @NonNull FrameLayout headerContainer,
            @NonNull PagerProgressIndicator pageIndicator, @NonNull FrameLayout footerContainer) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.headerContainer = headerContainer;
        this.pageIndicator = pageIndicator;
        this.footerContainer = footerContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static PagerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it; the
     * inflater itself never attaches.
     */
    @NonNull
    public static PagerLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.pagerlayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
            return bind(root);
    }

    @NonNull
    public static PagerLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // This cast runs before any lookup, so a root that is not a ConstraintLayout fails at
            // once with ClassCastException rather than with the missing-view error.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            // id changes before each lookup so that, on failure, it names the first view not
            // found.
            id = R.id.headerContainer;
            FrameLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
            if (headerContainer != null) {
                id = R.id.pageIndicator;
                PagerProgressIndicator pageIndicator = ViewBindings.findChildViewById(rootView, id);
                if (pageIndicator != null) {
                    id = R.id.footerContainer;
                    FrameLayout footerContainer = ViewBindings.findChildViewById(rootView, id);
                    if (footerContainer != null) {
                        return new PagerLayoutBinding((ConstraintLayout) rootView, contentLayout,
                                headerContainer, pageIndicator, footerContainer);
                    }
                }
            }

            // Reached only after a null lookup; the error is then built from id below.
            break missingId;
        }

        // Example: if footerContainer is absent, id is R.id.footerContainer here, and the message
        // carries its full resource name.
        String missingId = rootView.getResources().getResourceName(id);

        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
