/*
 * Adapts android.widget.Filter to a cursor-backed adapter through the CursorFilterClient
 * interface. performFiltering asks the client for a cursor matching the constraint on the filter's
 * worker thread, and publishResults, on the main thread, passes it to changeCursor when it differs
 * from the current one.
 */
package com.jaltenix.mc.ed.adapter;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter {

    interface CursorFilterClient {
        CharSequence convertCursorToString(Cursor cursor);
        Cursor runFilterQuery(CharSequence constraint);
        Cursor getCursor();
        void changeCursor(Cursor cursor);
    }

    CursorFilterClient adapter;

    CursorFilter(CursorFilterClient client) {
        adapter = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return adapter.convertCursorToString((Cursor)resultValue);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = adapter.runFilterQuery(constraint);

        FilterResults results = new FilterResults();
        // A null cursor becomes an empty result with a count of 0.
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = adapter.getCursor();

        // A null result or the cursor already in use is skipped, so changeCursor is not asked to
        // swap in and close the same cursor.
        if (results.values != null && results.values != oldCursor) {
            adapter.changeCursor((Cursor)results.values);
        }
    }
}
