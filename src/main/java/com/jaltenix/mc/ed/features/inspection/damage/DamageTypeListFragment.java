/*
 * Lists damage types from a loader-backed cursor. On a tap it turns the chosen row into a
 * DamageType, broadcasts it locally with ACTION_DAMAGE_TYPE and dismisses the hosting dialog. The
 * adapter is created with no cursor before the loader starts, and onLoadFinished and onLoaderReset
 * swap cursors in and out of it.
 */
package com.jaltenix.mc.ed.features.inspection.damage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.adapter.DamageTypeAdapter;
import com.jaltenix.mc.ed.data.model.DamageType;

public class DamageTypeListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Must be set before initLoader runs, since the loader callbacks call into it.
     */
    private DamageTypeAdapter adapter;

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Clear content of the adapter by passing null
        adapter.swapCursor(null);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setScrollbarFadingEnabled(false);

        // Initialize an adapter
        // Pass null for the cursor. Then later when we get data from loader we load it
        final String[] from = new String[]{};
        final int[] to = new int[]{};

        adapter = new DamageTypeAdapter(getActivity(), R.layout.fragment_damage_type_item, null, from, to, 2);

        // Bind adapter to the list fragment
        setListAdapter(adapter);

        // Initialize loader
        LoaderManager.getInstance(this).initLoader(1, getArguments(), this);

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {


        // The id and args are ignored; only one kind of loader is created here.
        return DamageType.createLoader(getActivity().getBaseContext());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        DamageTypeAdapter adapter = (DamageTypeAdapter) l.getAdapter();

        Cursor cursor = adapter.getCursor();
        // Moving the adapter's own cursor to the tapped position is what lets fromCursor read that
        // row.
        cursor.moveToPosition(position);

        DamageType damageType = DamageType.fromCursor(cursor);

        // send to activity with LocalBroadcastManager
        Intent intent = new Intent(DefinePhotoActivity.ACTION_DAMAGE_TYPE);
        // The activity's receiver reads this extra under the same key.
        intent.putExtra("damage_type", damageType);
        LocalBroadcastManager.getInstance(getActivity().getBaseContext()).sendBroadcast(intent);

        // stop the dialog fragment
        DamageTypeDialogFragment parent = (DamageTypeDialogFragment) getParentFragment();
        // Skips the dismiss when the list has no parent fragment.
        if (parent != null) {
            parent.dismiss();
        }

    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // transfer cursor to adapter
        adapter.swapCursor(data);

    }

}
