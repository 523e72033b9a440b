/*
 * Shows a RecyclerView of contracts for the current office, fed by a cursor loader whose query
 * depends on three fields: the search text, the sort column index and the sort direction. Typing
 * in the SearchView, a result from the sort dialog, the toolbar's order toggle and a new office
 * each restart loader 0. onCreateLoader then rebuilds the query from those fields. Finished
 * cursors are swapped into the adapter, which receives the host activity as its
 * ContractSelectionListener.
 */
package com.jaltenix.mc.ed.features.choice;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenix.mc.ed.adapter.PickedUpContractAdapter;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.features.office.OfficeSelectionListener;
import com.jaltenix.mc.equipment.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current office's picked-up contracts waiting for their return, with search and
 * sorting. A tap hands the contract to the host activity (ContractSelectionListener).
 */
public class PickedUpContractsFragment
		extends Fragment
		implements LoaderManager.LoaderCallbacks<Cursor>,
		SearchView.OnQueryTextListener,
		OfficeSelectionListener {

	/**
	 * Request code given to the sort dialog through setTargetFragment and matched in
	 * onActivityResult.
	 */
	public static final int REQUEST_SORT = 1;

	private static final String DESC_ORDER = "DESC";
	private static final String ASC_ORDER = "ASC";

	/**
	 * Sort columns in the order of the labels built in onCreateView; the expected return date is
	 * last and only offered with the EXPECTED_DATES preference.
	 */
	private static final String[] SORT_FIELDS = {"number", "plate_number", "last_name", "expected_return_date"};

	private PickedUpContractAdapter contractAdapter;
	private ContractSelectionListener listener;

	/**
	 * Built in onCreateView. Its size sets how many positions the sort dialog offers: three, or
	 * four with the EXPECTED_DATES preference.
	 */
	private List<String> sortLabels;
	private String searchQuery;
	private int sortPosition;
	private String sortOrder;

	public static PickedUpContractsFragment newInstance ()
	{
		return new PickedUpContractsFragment ();
	}

	private void showSortDialog ()
	{
		FragmentTransaction ft = getParentFragmentManager ().beginTransaction ();
		// Any earlier dialog under the same tag is removed in this transaction, so at most one
		// sort dialog is shown.
		Fragment prev = getParentFragmentManager ().findFragmentByTag ("dialog");
		if (prev != null)
			ft.remove (prev);
		ft.addToBackStack (null);

		SortDialogFragment newFragment =
				SortDialogFragment.newInstance (sortLabels, sortPosition, R.string.title_sort_contracts);
		newFragment.setTargetFragment (this, REQUEST_SORT);
		newFragment.show (ft, "dialog");
	}

	/**
	 * Returns false for every item, including the two it handles.
	 */
	private boolean onToolbarMenuItem (MenuItem item)
	{
		if (item.getItemId () == R.id.menu_sort)
			showSortDialog ();
		else if (item.getItemId () == R.id.menu_toggle_sort_order)
		{
			// Flips the direction between ASC and DESC. The sort column stays the same.
			sortOrder = sortOrder.equals (ASC_ORDER) ? DESC_ORDER : ASC_ORDER;
			LoaderManager.getInstance (this).restartLoader (0, null, this);
		}
		return false;
	}

	@Override
	public void onAttach (@NonNull Context context)
	{
		super.onAttach (context);
		// The host context must implement ContractSelectionListener, or this cast throws
		// ClassCastException. The listener is later handed to the adapter.
		listener = (ContractSelectionListener) context;
	}

	@Override
	public void onOfficeSelected (Office office)
	{
		// The office itself is not stored here; the restarted loader reads Office.getCurrent
		// again.
		LoaderManager.getInstance (this).restartLoader (0, null, this);
	}

	@NonNull
	@Override
	public Loader<Cursor> onCreateLoader (int id, Bundle args)
	{
		Context context = requireContext ();
		// For example, with EXPECTED_DATES on and the defaults from onCreateView, sortPosition 3
		// and ASC give "expected_return_date ASC".
		String orderBy = SORT_FIELDS[sortPosition] + " " + sortOrder;
		int officeId = Office.getCurrent (context).getId ();
		// An empty query uses the plain loader. Any other text, even a single space, goes to the
		// search loader.
		if (searchQuery.isEmpty ())
			return Contract.createPickedUpReturnLoader (context, officeId, orderBy);
		return Contract.createPickedUpReturnSearchLoader (context, officeId, searchQuery, orderBy);
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_SORT)
		{
			// Only the column changes; the direction set with the toggle is kept. A missing extra
			// falls back to position 0, the contract number column.
			sortPosition = data.getIntExtra ("option_position", 0);
			LoaderManager.getInstance (this).restartLoader (0, null, this);
		}
	}

	@Override
	public void onLoadFinished (@NonNull Loader<Cursor> loader, Cursor data)
	{
		contractAdapter.swapCursor (data);
	}

	@Override
	public void onLoaderReset (@NonNull Loader<Cursor> loader)
	{
		contractAdapter.swapCursor (null);
	}

	@Override
	public boolean onQueryTextSubmit (String query)
	{
		return false;
	}

	@Override
	public boolean onQueryTextChange (String newText)
	{
		// Each keystroke restarts the loader, so the list follows the text as it is typed.
		// Submitting does nothing extra.
		searchQuery = newText;
		LoaderManager.getInstance (this).restartLoader (0, null, this);
		return false;
	}

	@Nullable
	@Override
	public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate (R.layout.fragment_closed_contracts, container, false);

		sortLabels = new ArrayList<> ();
		sortLabels.add (getString (R.string.action_sort_by_contract_number));
		sortLabels.add (getString (R.string.action_sort_by_vehicle_plate_number));
		sortLabels.add (getString (R.string.action_sort_by_driver_name));
		// The sort state and the query are reset each time the view is created. They must be set
		// before restartLoader below, because onCreateLoader reads all three and calls isEmpty on
		// the query.
		sortOrder = ASC_ORDER;
		sortPosition = 0;
		// With expected dates on, the list starts with the next returns first.
		if (Preference.isStored (getContext (), Preference.EXPECTED_DATES))
		{
			sortLabels.add (getString (R.string.action_sort_by_expected_return_date));
			// Position 3 is the expected return date column, the fourth entry of SORT_FIELDS.
			sortPosition = 3;
		}
		searchQuery = "";
		LoaderManager.getInstance (this).restartLoader (0, null, this);

		RecyclerView contractList = v.findViewById (R.id.contract_list);
		contractList.setHasFixedSize (true);
		// The adapter starts without a cursor; onLoadFinished supplies one.
		contractAdapter = new PickedUpContractAdapter (getContext (), null, listener);
		contractAdapter.setSectionHeaders (true);
		contractList.setAdapter (contractAdapter);
		contractList.setLayoutManager (new LinearLayoutManager (getActivity ()));
		contractList.addItemDecoration (new DividerItemDecoration (contractList.getContext (), DividerItemDecoration.VERTICAL));

		Toolbar toolbar = v.findViewById (R.id.toolbar);
		toolbar.inflateMenu (R.menu.menu_main);
		MenuItem searchItem = toolbar.getMenu ().findItem (R.id.action_search);
		SearchView searchView = (SearchView) searchItem.getActionView ();
		searchView.setOnQueryTextListener (this);
		searchView.setIconifiedByDefault (false);
		searchView.setQueryHint (getString (R.string.action_query_contracts_hint));
		if (getResources ().getBoolean (R.bool.search_expanded))
			searchItem.expandActionView ();
		toolbar.setOnMenuItemClickListener (this::onToolbarMenuItem);

		return v;
	}
}
