/*
 * A list fragment that loads offices from OfficesProvider through a CursorLoader and binds their
 * code and label columns to each row. On a click it reads the row's _id, looks up the Office with
 * it and passes it to the host activity, which must implement OfficeSelectionListener. It then
 * closes the parent OfficeFragment dialog. onAttach must succeed before any click, and the adapter
 * exists only after onActivityCreated, which starts loader 0.
 */
package com.jaltenix.mc.ed.features.office;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.adapter.OfficeCursorAdapter;
import com.jaltenix.mc.ed.data.contentproviders.OfficesProvider;
import com.jaltenix.mc.ed.data.model.Office;

public class OfficeListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Only used to build the message of the ClassCastException thrown in onAttach.
     */
    private static final String              LISTENER_NAME = "d" ;

    /**
     * When non-null, onCreateLoader appends it, URI-encoded, as an extra path segment; when null,
     * the loader queries the plain CONTENT_URI.
     */
    String                                  searchQuery ;
    OfficeCursorAdapter adapter ;
    OfficeSelectionListener listener ;
    /**
     * The parent dialog, closed after a selection; it stays null if the parent is not an
     * OfficeFragment.
     */
    OfficeFragment officeFragment ;

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Drops the adapter's reference before the loader closes the old cursor, so the list never
        // reads a closed cursor.
        adapter.swapCursor(null) ;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState) ;

        // If the cast fails, officeFragment stays null and a selection then skips the dismiss() call.
        try {
            officeFragment = (OfficeFragment)getParentFragment() ;
        } catch(ClassCastException ex) {
            ex.printStackTrace() ;
        }

        setEmptyText(getContext().getString(R.string.label_filter)) ;
        setHasOptionsMenu(true) ;
 
        // The desired columns to be bound
        String[]    columns = new String[] { "code", "label" } ;
        // the XML defined views which the data will be bound to
        int[]       to = new int[] { R.id.code, R.id.label } ;

        // The cursor starts as null, so the list shows the empty text until onLoadFinished swaps
        // in the query result.
        adapter = new OfficeCursorAdapter(getActivity(), R.layout.office_list_item,
                null, columns, to, 0) ;
        setListAdapter(adapter) ;
 
        // Initialize the loader
        LoaderManager.getInstance(this).initLoader(0, null, this) ;
    }

    @Override public @NonNull Loader<Cursor> onCreateLoader(int i, Bundle args) {
        // For example, a searchQuery of "a b" becomes CONTENT_URI followed by "/a%20b", because
        // Uri.encode escapes the space.
        Uri uri = searchQuery == null ? OfficesProvider.CONTENT_URI
                : Uri.withAppendedPath(OfficesProvider.CONTENT_URI, Uri.encode(searchQuery)) ;

        return new CursorLoader(getActivity(), uri, null, null, null, null) ;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data) ;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context) ;
        try {
            // The host activity must implement OfficeSelectionListener; otherwise attaching fails
            // at once rather than at the first click.
            listener = (OfficeSelectionListener)context ;
        } catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + LISTENER_NAME) ;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        SimpleCursorAdapter adapter = (SimpleCursorAdapter)l.getAdapter() ;

        Cursor cursor ;

        cursor = adapter.getCursor() ;
        // The shared cursor is moved to the clicked row, so the _id read next belongs to that row.
        cursor.moveToPosition(position) ;

        int id_column_index = cursor.getColumnIndex("_id") ;
        int officeId = cursor.getInt(id_column_index) ;

        // Without a context, the fragment is detached, so it stops before the lookup and before
        // notifying the listener.
        if(getContext() == null)
            return ;

        Office office = Office.findById(getContext(), officeId) ;

        listener.onOfficeSelected(office) ;

        if(officeFragment != null)
            officeFragment.dismiss() ;
    }
}
