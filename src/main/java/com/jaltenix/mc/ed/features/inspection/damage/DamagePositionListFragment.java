/*
 * Lists damage positions from a loader-backed cursor. On a tap it reads the chosen row into a
 * DamagePosition and an Area, broadcasts both locally to DefinePhotoActivity and dismisses the
 * hosting dialog. The adapter starts with no cursor in onActivityCreated. Its data changes only in
 * onLoadFinished and onLoaderReset.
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
import com.jaltenix.mc.ed.adapter.DamagePositionAdapter;
import com.jaltenix.mc.ed.data.model.Area;
import com.jaltenix.mc.ed.data.model.DamagePosition;

public class DamagePositionListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onActivityCreated before initLoader runs, so the loader callbacks can rely on it
     * being set.
     */
    private DamagePositionAdapter adapter;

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

        adapter = new DamagePositionAdapter(getActivity(), R.layout.fragment_thumbnail_item, null, from, to, 2);

        // Bind adapter to the list fragment
        setListAdapter(adapter);

        // Initialize loader
        LoaderManager.getInstance(this).initLoader(1, getArguments(), this);

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The id and args passed through initLoader are ignored; the loader is built only from the
        // context.
        return DamagePosition.createLoader(getActivity().getBaseContext());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        DamagePositionAdapter adapter = (DamagePositionAdapter) l.getAdapter();

        Cursor cursor = adapter.getCursor();
        // The adapter's own cursor is moved to the tapped row, so both fromCursor calls read the
        // same record.
        cursor.moveToPosition(position);

        DamagePosition damagePosition = DamagePosition.fromCursor(cursor);
        Area area = Area.fromCursor(cursor);

        // send to activity with LocalBroadcastManager
        Intent intent = new Intent(DefinePhotoActivity.ACTION_DAMAGE_POSITION);
        // These extra keys must match the ones read by actionReceiver in DefinePhotoActivity.
        intent.putExtra("damage_position", damagePosition);
        intent.putExtra("area", area);
        LocalBroadcastManager.getInstance(getActivity().getBaseContext()).sendBroadcast(intent);

        // stop the dialog fragment
        DamagePositionDialogFragment parent = (DamagePositionDialogFragment) getParentFragment();
        // getParentFragment is null when this list is not nested in a fragment, and the dismiss is
        // then skipped.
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
