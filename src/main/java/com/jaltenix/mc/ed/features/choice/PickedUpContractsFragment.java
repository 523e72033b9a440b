package com.jaltenix.mc.ed.features.choice;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenix.mc.ed.adapter.PickedUpContractAdapter;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Office;

/**
 * Home tab of the current office's picked-up contracts, waiting for their return. A tap hands the
 * contract to the host activity (ContractSelectionListener).
 */
public class PickedUpContractsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private PickedUpContractAdapter adapter;

    public static PickedUpContractsFragment newInstance() {
        return new PickedUpContractsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new PickedUpContractAdapter(requireContext(), null, (ContractSelectionListener) requireActivity());
        list.setAdapter(adapter);
        LoaderManager.getInstance(this).initLoader(0, null, this);
        return list;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        Context context = requireContext();
        return Contract.createPickedUpReturnLoader(context, Office.getCurrent(context).getId(), null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
