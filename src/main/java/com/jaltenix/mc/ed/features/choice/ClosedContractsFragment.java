/*
 * Lists contracts for the current office in a RecyclerView, loaded through
 * Contract.createReturnedSearchLoader with a search text and an SQL-style sort clause built from
 * fields. Typing in the toolbar search view, picking a field in SortDialogFragment, or toggling
 * the order each updates a field and then restarts loader 0. The restarted loader calls
 * onCreateLoader again, which reads those fields, and onLoadFinished swaps the new cursor into
 * ClosedContractAdapter. The dialog reports its choice through onActivityResult with REQUEST_SORT.
 * onCreateView must set the fields before the first restart because onCreateLoader and
 * toggleSortOrder read them.
 */
package com.jaltenix.mc.ed.features.choice;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenix.mc.equipment.MainApplication;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.adapter.ClosedContractAdapter;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Office;

import java.util.ArrayList;
import java.util.List;

public class ClosedContractsFragment
		extends Fragment
		implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener {

	private static final String TAG = "ClosedContractsFragment";
	/**
	 * Request code given to the sort dialog through setTargetFragment; onActivityResult matches it
	 * to know the Intent carries "option_position".
	 */
	public static final int REQUEST_SORT  = 1;

	/**
	 * Appended verbatim after the field name by buildSortClause; toggleSortOrder compares against
	 * ASC_ORDER to flip between the two.
	 */
	private static final String DESC_ORDER  = "DESC";
	private static final String ASC_ORDER   = "ASC";


	private ClosedContractAdapter contractAdapter;

	/**
	 * Index order matters: the dialog returns a position, and applySortFieldOption maps 0 to
	 * "number" and 1 to "return_date".
	 */
	private List<String> sortLabels;
	private String  searchQuery;
	/**
	 * Item preselected in the sort dialog; it is updated only after the dialog returns a choice.
	 */
	private int     sortPosition;
	private String  sortOrder;
	private String  sortField;

	/**
	 * Shows a sort dialog fragment.
	 */
	private void showSortDialog ()
	{
		// Removing any fragment already tagged "dialog" in the same transaction keeps at most one
		// sort dialog on screen, and addToBackStack lets Back close it.
		FragmentTransaction ft = getFragmentManager ().beginTransaction ();
		Fragment prev = getFragmentManager ().findFragmentByTag ("dialog");
		if (prev != null)
			ft.remove (prev);

		(ft).addToBackStack (null);

		SortDialogFragment newFragment =
				SortDialogFragment.newInstance (sortLabels, sortPosition, R.string.title_sort_contracts);

		// The target lets the dialog call this fragment's onActivityResult directly with
		// REQUEST_SORT instead of going through the activity.
		newFragment.setTargetFragment (this, REQUEST_SORT);
		newFragment.show (ft, "dialog");

	}

	/**
	 * Builds the sort clause from the sort field and the sort order.
	 *
	 * @return String
	 */
	private String buildSortClause ()
	{
		// With the defaults from onCreateView this gives "return_date DESC"; after one toggle it
		// gives "return_date ASC".
		return sortField + " " + sortOrder;
	}

	public ClosedContractsFragment ()
	{
		super ();
	}

	private boolean onToolbarMenuItem (MenuItem item)
	{
		// Returns false for every item, including the two it handles.
		switch (item.getItemId ())
		{
			case R.id.menu_sort:
				showSortDialog ();
				break;
			case R.id.menu_toggle_sort_order:
				toggleSortOrder ();
				break;
		}

		return false;
	}

	public static ClosedContractsFragment newInstance ()
	{
		ClosedContractsFragment fragment = new ClosedContractsFragment ();
		return fragment;
	}

	/**
	 * Sets the sort field for the chosen option and reloads the list.
	 *
	 * @param position - type int
	 */
	private void applySortFieldOption (int position)
	{
		// A position other than 0 or 1 leaves sortField as it was, but the list is still reloaded.
		switch (position)
		{
			case 0:
				sortField = "number";
				break;
			case 1:
				sortField = "return_date";
				break;
		}

		// restartLoader drops the running loader so onCreateLoader builds a new one with the new
		// sort clause; initLoader would keep the old query.
		LoaderManager.getInstance (this).restartLoader (0, null, this);
	}

	/**
	 * Switches between ascending and descending order and reloads the list.
	 */
	private void toggleSortOrder ()
	{
		// sortOrder is first set in onCreateView, so this must not run before the view is created.
		if (sortOrder.equals (ASC_ORDER))
			sortOrder = DESC_ORDER;
		else
			sortOrder = ASC_ORDER;

		LoaderManager.getInstance (this).restartLoader (0, null, this);
	}


	@Override
	public void onLoaderReset (Loader<Cursor> loader)
	{
		// Releases the adapter's hold on the cursor the loader is about to close.
		contractAdapter.swapCursor (null);
	}

	@Override
	public void onCreate (@Nullable Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setHasOptionsMenu (true);
	}

	@NonNull
	@Override
	public Loader<Cursor> onCreateLoader (int id, Bundle args)
	{

		// The office is looked up on every loader creation, so each restart queries the office
		// current at that moment.
		Office office = Office.getCurrent (getContext ());

		if (searchQuery.isEmpty ())
		{
			return Contract.createReturnedSearchLoader (getContext (), office.getId (),
			                                            buildSortClause (), searchQuery);
		}
		else
		{
			return Contract.createReturnedSearchLoader (getContext (), office.getId (),
			                                            buildSortClause (), searchQuery);
		}
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_SORT:
				// A missing extra falls back to position 0, the contract number. sortPosition is
				// stored after applying so the next dialog preselects this choice.
				int position = data.getIntExtra ("option_position", 0);
				applySortFieldOption (position);
				sortPosition = position;
				break;
		}
	}

	@Override
	public void onLoadFinished (Loader<Cursor> loader, Cursor data)
	{
		contractAdapter.swapCursor (data);
	}


	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id)
	{

	}

	@Override
	public boolean onQueryTextSubmit (String query)
	{

		return false;
	}

	/**
	 * Stores the search text and reloads the list.
	 *
	 * @param newText - type String
	 * @return boolean
	 */
	@Override
	public boolean onQueryTextChange (String newText)
	{

		searchQuery = newText;
		LoaderManager.getInstance (this).restartLoader (0, null, this);
		return false;
	}


	@Nullable
	@Override
	public View onCreateView (@NonNull LayoutInflater inflater,
	                          @Nullable ViewGroup container,
	                          @Nullable Bundle savedInstanceState)
	{

		View v = inflater.inflate (R.layout.fragment_closed_contracts,
		                           container, false);

		// Without an activity the fragment returns no view and none of the sort or search state
		// below is set.
		if (getActivity () == null)
			return null;

		MainApplication app = (MainApplication) getActivity ().getApplicationContext ();

		// Labels must stay in this order to match the cases in applySortFieldOption.
		sortLabels = new ArrayList<> ();
		sortLabels.add (getString (R.string.action_sort_by_contract_number));
		sortLabels.add (getString (R.string.action_sort_contract_return_date));

		// Initial state: no search, newest return date first. Position 1 is the return-date label,
		// so the dialog opens with it checked. These must be set before restartLoader because
		// onCreateLoader reads them.
		searchQuery = "";
		sortOrder = DESC_ORDER;
		sortField = "return_date";
		sortPosition = 1;

		LoaderManager.getInstance (this).restartLoader (0, null, this);

		RecyclerView contract_list = v.findViewById (R.id.contract_list);
		contract_list.setHasFixedSize (true);

		// The adapter starts without a cursor; onLoadFinished supplies the rows.
		contractAdapter = new ClosedContractAdapter (getContext (), null);

		contract_list.setAdapter (contractAdapter);
		contract_list.setLayoutManager (new LinearLayoutManager (getActivity ()));
		contract_list.addItemDecoration (new DividerItemDecoration (contract_list.getContext (),
		                                                  DividerItemDecoration.VERTICAL));


		Toolbar toolbar = v.findViewById (R.id.toolbar);
		toolbar.inflateMenu(R.menu.menu_main);
		toolbar.setContentInsetStartWithNavigation (0);

		MenuItem searchItem = toolbar.getMenu ().findItem (R.id.action_search);

		// The listener is this fragment, so each change in the text reloads the list through
		// onQueryTextChange.
		SearchView searchView = (SearchView) MenuItemCompat.getActionView (searchItem);
		searchView.setOnQueryTextListener (this);
		searchView.setIconifiedByDefault (false);
		searchView.setQueryHint (getString (R.string.action_query_contracts_hint));

		// A boolean resource decides whether the search field starts expanded.
		if (app.getResources ().getBoolean (R.bool.search_expanded))
			searchItem.expandActionView ();


		toolbar.setOnMenuItemClickListener (this::onToolbarMenuItem);

		return v;
	}
}
