/*
 * Binds the item_detail layout, eight text views and an included pagination bar under a
 * LinearLayoutCompat root, to final fields. inflate creates the layout and passes its root to
 * bind. bind looks the views up by ID in a fixed order and builds the object only when every one
 * is found; otherwise it throws a NullPointerException naming the first ID not found. The
 * pagination bar is kept as its own binding, made from the view found under R.id.paginationBar, so
 * callers reach its children through that nested object.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaltenix.mc.equipment.R;

/**
 * View binding class of <code>item_detail.xml</code>
 */
public final class ItemDetailBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat root;

    /**
     * The text view fields come from IDs with a detail prefix, from titleView read from
     * detailTitle through statusView read from detailStatus.
     */
    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final TextView dateView;

    @NonNull
    public final TextView authorView;

    @NonNull
    public final TextView publisherView;

    @NonNull
    public final TextView pagesView;

    @NonNull
    public final TextView sourceView;

    @NonNull
    public final TextView statusView;

    /**
     * A nested binding rather than a View: it holds the result of PaginationBarBinding.bind on the
     * view with ID paginationBar.
     */
    @NonNull
    public final PaginationBarBinding paginationBar;

    /**
     * Private; bind is its only caller and passes only non-null values.
     */
    private ItemDetailBinding(@NonNull LinearLayoutCompat root, @NonNull TextView titleView,
            @NonNull TextView subtitleView, @NonNull TextView dateView,
            @NonNull TextView authorView, @NonNull TextView publisherView,
            @NonNull TextView pagesView, @NonNull TextView sourceView,
            @NonNull TextView statusView, @NonNull PaginationBarBinding paginationBar) {
        this.root = root;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.dateView = dateView;
        this.authorView = authorView;
        this.publisherView = publisherView;
        this.pagesView = pagesView;
        this.sourceView = sourceView;
        this.statusView = statusView;
        this.paginationBar = paginationBar;
    }

    /**
     * Satisfies ViewBinding by returning the LinearLayoutCompat that bind received.
     */
    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return root;
    }

    @NonNull
    public static ItemDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it.
     * Passing parent to the inflater only supplies layout parameters, since attach is false there.
     */
    @NonNull
    public static ItemDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
            return bind(root);
    }

    /**
     * rootView must be a LinearLayoutCompat for the final cast. Lookups stop at the first null, so
     * the later IDs are never searched once one fails.
     */
    @NonNull
    public static ItemDetailBinding bind(@NonNull View rootView) {
        // Set before each lookup, so on failure it holds the ID of the view that was not found.
        int id;
        missingId: {
            id = R.id.detailTitle;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView != null) {
                id = R.id.detailSubtitle;
                TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
                if (subtitleView != null) {
                    id = R.id.detailDate;
                    TextView dateView = ViewBindings.findChildViewById(rootView, id);
                    if (dateView != null) {
                        id = R.id.detailAuthor;
                        TextView authorView = ViewBindings.findChildViewById(rootView, id);
                        if (authorView != null) {
                            id = R.id.detailPublisher;
                            TextView publisherView = ViewBindings.findChildViewById(rootView, id);
                            if (publisherView != null) {
                                id = R.id.detailPages;
                                TextView pagesView = ViewBindings.findChildViewById(rootView, id);
                                if (pagesView != null) {
                                    id = R.id.detailSource;
                                    TextView sourceView = ViewBindings.findChildViewById(rootView, id);
                                    if (sourceView != null) {
                                        id = R.id.detailStatus;
                                        TextView statusView = ViewBindings.findChildViewById(rootView, id);
                                        if (statusView != null) {
                                            id = R.id.paginationBar;
                                            // Looked up as a plain View, since only the nested
                                            // binding needs the concrete types inside it.
                                            View paginationBar = ViewBindings.findChildViewById(rootView, id);
                                            if (paginationBar != null) {
                                                // Built only after all eight text views were found,
                                                // and before the outer object is created.
                                                PaginationBarBinding binding_paginationBar = PaginationBarBinding.bind(paginationBar);

                                                return new ItemDetailBinding((LinearLayoutCompat) rootView, titleView,
                                                        subtitleView, dateView, authorView, publisherView, pagesView, sourceView, statusView,
                                                        binding_paginationBar);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The exit taken after a failed lookup; the code below then reports the ID still held
            // in id.
            break missingId;
        }

        // Example: if detailPages is absent, the lookups for detailSource, detailStatus and
        // paginationBar never run, and the message names detailPages.
        String missingId = rootView.getResources().getResourceName(id);

        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
