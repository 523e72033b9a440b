/*
 * Keeps an expanded flag and an expanded-component id for a view that implements ExpandableWidget,
 * and saves and restores both through a Bundle. When the flag changes, or is restored as true, any
 * parent CoordinatorLayout is told, so views that depend on this one can react.
 */
package app.expand;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

public final class ExpandableHelper {
    @NonNull
    private final View view;
    private boolean expanded = false;
    @IdRes
    private int expandedComponentId = 0;

    public ExpandableHelper(ExpandableWidget expandable) {
        // The widget must itself be a View; any other ExpandableWidget fails here with a
        // ClassCastException.
        this.view = (View) expandable;
    }

    private void notifyCoordinatorLayout() {
        ViewParent parent = this.view.getParent();
        // A view outside a CoordinatorLayout gets no notification; dispatchDependentViewsChanged
        // lets the behaviors of dependent views respond to this one.
        if (parent instanceof CoordinatorLayout) {
            ((CoordinatorLayout) parent).dispatchDependentViewsChanged(this.view);
        }
    }

    @IdRes
    public int getExpandedComponentId() {
        return this.expandedComponentId;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void restoreState(@NonNull Bundle bundle) {
        // The keys must match saveState. A missing key restores a collapsed state with id 0, and a
        // collapsed restore sends no notification.
        this.expanded = bundle.getBoolean("expanded", false);
        this.expandedComponentId = bundle.getInt("expandedComponentIdHint", 0);
        if (this.expanded) {
            notifyCoordinatorLayout();
        }
    }

    @NonNull
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", this.expanded);
        bundle.putInt("expandedComponentIdHint", this.expandedComponentId);
        return bundle;
    }

    public boolean setExpanded(boolean expanded) {
        // When the value is unchanged, it returns false and sends no notification.
        if (this.expanded == expanded) {
            return false;
        }
        this.expanded = expanded;
        notifyCoordinatorLayout();
        return true;
    }

    public void setExpandedComponentId(@IdRes int id) {
        this.expandedComponentId = id;
    }
}
