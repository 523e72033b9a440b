/*
 * Feeds a RecyclerView from a database Cursor: item count, stable ids from the _id column and
 * binding all read the current cursor, which is moved to the requested position before the
 * subclass binds. Observers registered on the cursor track validity: an invalidation marks the
 * data invalid so the count drops to 0, and a content change calls the onContentChanged hook.
 * swapCursor moves these observers from the old cursor to the new one, changeCursor also closes
 * the old cursor, and filtering runs through CursorFilter and an optional FilterQueryProvider.
 */
package com.jaltenix.mc.ed.adapter;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler adapter backed by a cursor.
 * @param <VH> the type of ViewHolder to use
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable, CursorFilter.CursorFilterClient {

    /**
     * True only while the cursor may be read; getItemCount and getItemId return 0 while it is
     * false.
     */
    private boolean dataValid;
    private Cursor currentCursor;
    /**
     * Index of the _id column in the current cursor, or -1 when there is none.
     */
    private int rowIdColumn;
    private CursorRecyclerAdapter<VH>.ChangeObserver changeObserver;
    private DataSetObserver dataSetObserver;

    private CursorFilter filter;
    private FilterQueryProvider filterQueryProvider;

    public CursorRecyclerAdapter(Cursor cursor) {
        init(cursor);
    }

    /**
     * Marks the adapter's cursor data as valid or invalid.
     * @param adapter adapter to be modified
     * @param valid boolean
     */
    static void setDataValid(CursorRecyclerAdapter adapter, boolean valid) {
        adapter.dataValid = valid;
    }
    /**
     * This method need to be implemented to bind the data to the viewholder
     *
     * @param holder the viewholder to bind the data to
     * @param cursor the cursor set to the corresponding position
     */
    public abstract void bindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {

        // RecyclerView binds only positions below getItemCount, which is 0 while data is invalid,
        // so these checks fire only when binding runs on a stale count.
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!currentCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        bindViewHolder(holder, currentCursor);
    }

    public FilterQueryProvider getFilterQueryProvider() {
        return filterQueryProvider;
    }

    void init(Cursor c) {
        // A null cursor gives an empty, invalid adapter; a non-null one must have an _id column or
        // getColumnIndexOrThrow throws IllegalArgumentException.
        boolean cursorPresent = (c != null);
        currentCursor = c;
        dataValid = cursorPresent;
        rowIdColumn = cursorPresent ? c.getColumnIndexOrThrow("_id") : -1;
        // The observers are created even without a cursor so a later swapCursor can register them.
        changeObserver = new CursorRecyclerAdapter.ChangeObserver();
        dataSetObserver = new CursorRecyclerAdapter.DataSetChangeObserver();

        if (cursorPresent) {
            if (changeObserver != null) c.registerContentObserver(changeObserver);
            if (dataSetObserver != null) c.registerDataSetObserver(dataSetObserver);
        }
    }

    /**
     * Hook for subclasses; the default does nothing, so content changes alone do not refresh the
     * list.
     */
    protected void onContentChanged() {}

    public void setFilterQueryProvider(FilterQueryProvider filterQueryProvider) {
        this.filterQueryProvider = filterQueryProvider;
    }

    public Cursor swapCursor(Cursor newCursor) {
        // Returning null for the same cursor keeps changeCursor from closing the cursor still in
        // use.
        if (newCursor == currentCursor) {
            return null;
        }
        Cursor oldCursor = currentCursor;
        if (oldCursor != null) {
            if (changeObserver != null) oldCursor.unregisterContentObserver(changeObserver);
            if (dataSetObserver != null) oldCursor.unregisterDataSetObserver(dataSetObserver);
        }
        currentCursor = newCursor;
        if (newCursor != null) {
            if (changeObserver != null) newCursor.registerContentObserver(changeObserver);
            if (dataSetObserver != null) newCursor.registerDataSetObserver(dataSetObserver);
            rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            // notify the observers about the new cursor
            notifyDataSetChanged();
        } else {
            rowIdColumn = -1;
            dataValid = false;
            // notify the observers about the lack of a data set
            notifyDataSetChanged();
        }
        // The caller owns the returned old cursor and must close it; changeCursor does this.
        return oldCursor;
    }

    @Override
    public int getItemCount() {
        if (dataValid && currentCursor != null) {
            return currentCursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Moves the cursor as a side effect; gives 0 when the data is invalid or the position
        // cannot be reached.
        if (dataValid && currentCursor != null && currentCursor.moveToPosition(position)) {
            return currentCursor.getLong(rowIdColumn);
        } else {
            return 0;
        }
    }

    @Override
    public CharSequence convertCursorToString(Cursor cursor) {
        // Returns the cursor object's toString, not a column value, and an empty string for null.
        return cursor == null ? "" : cursor.toString();
    }

    @Override
    public void changeCursor(Cursor cursor) {
        Cursor oldCursor = swapCursor(cursor);
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    @Override
    public Cursor getCursor() {
        return currentCursor;
    }

    @Override
    public Cursor runFilterQuery(CharSequence constraint) {
        // Without a provider the filter gets back the current cursor, which CursorFilter then
        // skips as unchanged.
        if (filterQueryProvider != null) {
            return filterQueryProvider.runQuery(constraint);
        }

        return currentCursor;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards.
        if (filter == null) {
            filter = new CursorFilter(this);
        }
        return filter;
    }

    private class ChangeObserver extends ContentObserver {
        public ChangeObserver() {
            // new Handler() binds to the constructing thread's looper, so onChange runs on that
            // thread, and constructing it on a thread without a looper throws.
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true also delivers changes this cursor notifies itself.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

    private class DataSetChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // The cursor reports new data, so it may be read again and the list reloads.
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataValid = false;
            // notify the observers about the lack of a data set
            notifyDataSetChanged();
        }
    }
}
