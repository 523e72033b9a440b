/*
 * Lists pending pickup contracts for the current office, with live search, a sort dialog, an order
 * toggle and a floating action button. State lives in fields: every change to search text, sort
 * field, sort order or office restarts loader 0, and onCreateLoader uses the plain pending loader
 * when the search text is empty and the search loader otherwise. The main button opens
 * CreateContractActivity directly, or in fast mode opens a small menu of fast-contract and
 * employee-flow buttons. menuOpen is kept in step with that menu by showFabMenu and hideFabMenu.
 * The host activity must implement ContractSelectionListener, which is passed to the adapter so
 * taps on rows reach it.
 */
package com.jaltenix.mc.ed.features.choice;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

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

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaltenix.mc.equipment.MainApplication;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.adapter.PendingContractAdapter;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.features.create.CreateContractActivity;
import com.jaltenix.mc.ed.features.fastcontract.FastContractCreationActivity;
import com.jaltenix.mc.ed.features.office.OfficeSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class PendingContractsFragment
		extends Fragment
		implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener,
		View.OnClickListener,
		OfficeSelectionListener {

	private static final String TAG = "PendingContractsFragment";
	/**
	 * Request code given to the sort dialog; onActivityResult uses it to read "option_position".
	 */
	public static final int REQUEST_SORT = 1;

	private static final String DESC_ORDER = "DESC";
	private static final String ASC_ORDER = "ASC";

	private PendingContractAdapter contractAdapter;

	private List<String> sortLabels;
	private String searchQuery;
	private int sortPosition;
	private String sortOrder;
	private String sortField;

	/**
	 * Set in onAttach from the host activity and handed to PendingContractAdapter in onCreateView.
	 */
	private ContractSelectionListener listener;

	// FAB menu instances
	private FloatingActionButton mainFab;
	/**
	 * These views are bound in bindFabViews, so the menu methods and the click handler work only
	 * after onCreateView has run.
	 */
	private ExtendedFloatingActionButton fastContractFab;
	private ExtendedFloatingActionButton employeeFab;
	private LinearLayout fabMenu;
	private View menuBackground;
	/**
	 * Mirrors whether the menu is shown; toggleFabMenu reads it to choose between show and hide.
	 */
	private boolean menuOpen = false;


	 //----------------------- fab menu ----------------------
	/**
	 * Hides the FAB menu and turns the main FAB back.
	 */
	private void hideFabMenu()
	{
		// Also called when the menu is already hidden, such as on scroll or from the menu buttons;
		// repeating it changes nothing.
		fabMenu.setVisibility(View.GONE);
		menuBackground.setVisibility(View.GONE);
		// Rotation 0 undoes the 45 degree turn made by showFabMenu.
		mainFab.animate().rotation(0f);
		menuOpen = false;
	}

	/**
	 * Shows a sort dialog fragment.
	 */
	private void showSortDialog ()
	{
		// Removing any dialog with the same tag keeps only one sort dialog open; the back stack
		// entry lets Back close it.
		FragmentTransaction ft = getFragmentManager ().beginTransaction ();
		Fragment prev = getFragmentManager ().findFragmentByTag ("dialog");
		if (prev != null)
			ft.remove (prev);

		(ft).addToBackStack (null);

		SortDialogFragment newFragment =
				SortDialogFragment.newInstance (sortLabels, sortPosition, R.string.title_sort_contracts);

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
		// Example: without the expected-dates preference the start value is "number ASC"; with it,
		// "expected_pickup_date DESC".
		return sortField + " " + sortOrder;
	}

	public PendingContractsFragment ()
	{
		super ();
	}

	/**
	 * Binds the FAB menu views and hides the menu when fast mode is off.
	 *
	 * @param isFastMode - type boolean
	 */
	private void bindFabViews (View rootView, boolean isFastMode)
	{
		mainFab = rootView.findViewById (R.id.fab_main);
		fastContractFab = rootView.findViewById(R.id.fab_fast_contract);
		employeeFab = rootView.findViewById(R.id.fab_employee);
		fabMenu = rootView.findViewById(R.id.fab_menu);
		menuBackground = rootView.findViewById(R.id.fab_menu_background);

		mainFab.setOnClickListener(this);

		fastContractFab.setOnClickListener (this);
		employeeFab.setOnClickListener (this);
		menuBackground.setOnClickListener (this);

		// In normal mode the menu and its dimmed background start hidden; in fast mode their
		// visibility comes from the layout.
		if (!isFastMode)
		{
			fabMenu.setVisibility(View.GONE);
			menuBackground.setVisibility(View.GONE);
		}
	}

	private boolean onToolbarMenuItem (MenuItem item)
	{
		switch (item.getItemId ())
		{
			case R.id.menu_sort:
				showSortDialog ();
				break;
			case R.id.menu_toggle_sort_order:
				toggleSortOrder ();
				break;
		}

		// Returns false for every item, handled or not.
		return false;
	}

	public static PendingContractsFragment newInstance ()
	{
		PendingContractsFragment fragment = new PendingContractsFragment ();
		return fragment;
	}

	/**
	 * Shows the FAB menu and turns the main FAB.
	 */
	private void showFabMenu ()
	{
		fabMenu.setVisibility(View.VISIBLE);
		menuBackground.setVisibility(View.VISIBLE);
		mainFab.animate().rotation(45f);
		menuOpen = true;
	}

	/**
	 * Sets the sort field for the chosen label and reloads the list.
	 *
	 * @param position - type int
	 */
	private void onSortOptionSelected(int position)
	{
		// Matches by label text, not index, because the list depends on preferences. Example: with
		// TAB_MATERIAL but not EXPECTED_DATES, position 3 is the serial number label and gives
		// "serial_number".
		CharSequence charSequence = sortLabels.get(position);

		if (charSequence.equals (getString (R.string.action_sort_by_contract_number)))
			sortField = "number";

		if (charSequence.equals (getString (R.string.action_sort_by_vehicle_plate_number)))
			sortField = "plate_number";

		if (charSequence.equals (getString (R.string.action_sort_by_equipment_serial_number)))
			sortField = "serial_number";

		if (charSequence.equals (getString (R.string.action_sort_by_equipment_id)))
			sortField = "id_remote";

		if (charSequence.equals (getString (R.string.action_sort_by_driver_name)))
			sortField = "last_name";

		// Both date labels sort on the expected_pickup_date column.
		if (charSequence.equals (getString (R.string.action_sort_by_expected_pickup_date))
				|| charSequence.equals (getString (R.string.action_sort_by_expected_return_date)))
			sortField = "expected_pickup_date";

		// A label matching none of the checks leaves sortField as it was; the list is reloaded
		// anyway.
		LoaderManager.getInstance (this).restartLoader (0, null, this);
	}

	private void initSortOptions()
	{
		// The first three labels are always present; the preference checks below append more.
		sortLabels = new ArrayList<> ();
		sortLabels.add (getString (R.string.action_sort_by_contract_number));
		sortLabels.add (getString (R.string.action_sort_by_vehicle_plate_number));
		sortLabels.add (getString (R.string.action_sort_by_driver_name));

		sortOrder = ASC_ORDER;
		sortField = "number";

		sortPosition = 0;

		// With EXPECTED_DATES one date label is added at index 3: return date in parking mode,
		// pickup date otherwise. It becomes the default, newest first, and sortPosition 3
		// preselects it.
		if (Preference.isStored (getContext (), Preference.EXPECTED_DATES))
		{
			if (Preference.isStored (getContext (), Preference.MODE_PARKING))
				sortLabels.add (getString (R.string.action_sort_by_expected_return_date));
			else
				sortLabels.add (getString (R.string.action_sort_by_expected_pickup_date));

			sortOrder = DESC_ORDER;
			sortField = "expected_pickup_date";

			sortPosition = 3;

		}

		// The equipment labels go at the end, after the date label when it exists.
		if (Preference.isStored (getContext (), Preference.TAB_MATERIAL))
		{
			sortLabels.add (getString (R.string.action_sort_by_equipment_serial_number));
			sortLabels.add (getString (R.string.action_sort_by_equipment_id));
		}
	}

	/**
	 * Starts the fast contract creation in the employee flow.
	 */
	private void startEmployeeFlow ()
	{
		Intent intent = new Intent (getContext (), FastContractCreationActivity.class);
		// The "flow" extra set to "employee" distinguishes this launch from
		// FastContractCreationActivity.start, which the fast-contract button uses.
		intent.putExtra ("flow", "employee");
		startActivity (intent);
	}

	/**
	 * Switches between ascending and descending order and reloads the list.
	 */
	private void toggleSortOrder ()
	{
		// sortOrder is first set in initSortOptions, so this must run only after onCreateView.
		if (sortOrder.equals (ASC_ORDER))
			sortOrder = DESC_ORDER;
		else
			sortOrder = ASC_ORDER;

		LoaderManager.getInstance (this).restartLoader (0, null, this);
	}

	/**
	 * Opens the FAB menu when closed, closes it when open.
	 */
	private void toggleFabMenu ()
	{
		if (menuOpen)
			hideFabMenu();
		else
			showFabMenu();
	}

	@Override
	public void onLoaderReset (@NonNull Loader<Cursor> loader)
	{
		// Releases the adapter's hold on the cursor the loader is about to close.
		contractAdapter.swapCursor (null);
	}

	@Override
	public void onOfficeSelected (Office office)
	{
		Log.d (TAG, "onOfficeSelected: is detached = " + isDetached());
		// Only a reload is needed: onCreateLoader reads Office.getCurrent again, so the new
		// office's contracts are queried.
		LoaderManager.getInstance (this).restartLoader (0, null, this);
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
		// searchQuery is set to "" in onCreateView, so it is never null here. The search loader
		// takes the query before the sort clause; the plain loader has no query argument.
		if (searchQuery.isEmpty ())
		{
			// getActivity must be non-null; loaders are restarted only while the fragment has a
			// view.
			return Contract.createPendingPickupLoader (getActivity ().getBaseContext (),
			                                           Office.getCurrent (getActivity ().getBaseContext ()).getId (),
			                                           buildSortClause ());
		}
		else
		{
			return Contract.createPendingPickupSearchLoader (getActivity ().getBaseContext (),
			                                                 Office.getCurrent (getActivity ().getBaseContext ()).getId (),
			                                                 searchQuery, buildSortClause ());
		}
	}


	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_SORT:
				// A missing extra gives position 0. sortPosition is stored afterwards so the next
				// dialog preselects this choice.
				int position = data.getIntExtra ("option_position", 0);
				onSortOptionSelected(position);
				sortPosition = position;
				break;
		}
	}

	@Override
	public void onAttach (Context context)
	{
		super.onAttach (context);
		try
		{
			// A host that does not implement ContractSelectionListener fails here at attach time,
			// with the context's name in the message, rather than later when a row is tapped.
			listener = (ContractSelectionListener) context;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException (context.toString () +
			                              " must implement VehicleSelection");
		}
	}

	@Override
	public void onClick (View v)
	{
		// Fast mode is read on every click, so a change takes effect without rebuilding the views.
		boolean isFastMode = Office.isFastMode(getContext ());
		Log.d(TAG, "onClick: view ID = " + v.getId() + ", fastMode = " + isFastMode);

		switch (v.getId())
		{
			case R.id.fab_main:
				Log.d(TAG, "fab_main clicked");

				if (isFastMode)
				{
					// Fast mode: toggle FAB menu open/closed
					toggleFabMenu();
				}
				else
				{
					// Normal mode: start CreateContractActivity directly
					startActivityForResult (new Intent (getActivity(),
					                                    CreateContractActivity.class), 0);
				}
				break;

			case R.id.fab_fast_contract:
				Log.d(TAG, "fab_fast_contract clicked");
				// The menu is closed before launching, so it is not left open on return.
				hideFabMenu();
				if (isFastMode)
				{
					// Fast mode: start FastContractCreationActivity
					FastContractCreationActivity.start(getActivity());
				}
				else
				{
					// Normal mode: start CreateContractActivity
					startActivityForResult (new Intent (getActivity(),
					                                    CreateContractActivity.class), 0);
				}
				break;

			case R.id.fab_employee:
				Log.d(TAG, "fab_employee clicked");
				hideFabMenu();
				startEmployeeFlow();
				break;

			// Tapping the dimmed area behind the menu only closes it.
			case R.id.fab_menu_background:
				Log.d(TAG, "fab_menu_background clicked");
				hideFabMenu();
				break;

			default:
				Log.d(TAG, "Unknown view clicked: " + v.getId());
				break;
		}
	}

	@Override
	public boolean onQueryTextSubmit (String query)
	{

		return false;
	}

	@Override
	public boolean onQueryTextChange (String newText)
	{

		Log.d (TAG, "onQueryTextChange: newText = " + newText);
		// Every keystroke reloads the list; an empty text switches back to the plain pending
		// loader.
		searchQuery = newText;
		LoaderManager.getInstance (this).restartLoader (0, null, this);

		return false;
	}

	@Override
	public void onLoadFinished (@NonNull Loader<Cursor> loader, Cursor data)
	{

		contractAdapter.swapCursor (data);
	}


	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id)
	{

	}

	@Nullable
	@Override
	public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate (R.layout.fragment_pending_contracts,
		                           container, false);


		if (getActivity () == null)
			return null;

		MainApplication app = (MainApplication) getActivity ().getApplicationContext ();

		// Sort state must exist before restartLoader, because onCreateLoader builds the sort
		// clause from it; searchQuery is cleared for the same reason.
		initSortOptions();

		searchQuery = "";
		LoaderManager.getInstance (this).restartLoader (0, null, this);

		// Read once and captured by the scroll listener below, so a later preference change is not
		// seen until the view is recreated.
		boolean contractCreationEnabled = Preference.isStored (getContext (), Preference.CONTRACT_CREATION);

		// Bind the FAB views
		bindFabViews (v, Office.isFastMode(getContext ()));

		// Hide the main FAB if contract creation is not allowed
		if (!contractCreationEnabled)
			mainFab.hide ();

		RecyclerView contract_list = v.findViewById (R.id.contract_list);
		contract_list.setHasFixedSize (true);

		// Keeps up to 30 off-screen rows bound, so scrolling back does not rebind them.
		contract_list.setItemViewCacheSize (30);

		// The listener lets the adapter report a chosen contract to the host; section headers are
		// switched on for this list.
		contractAdapter = new PendingContractAdapter (getContext (), null, listener);
		contractAdapter.setSectionHeaders (true);

		contract_list.setAdapter (contractAdapter);
		contract_list.setLayoutManager (new LinearLayoutManager (getActivity ()));
		contract_list.addItemDecoration (new DividerItemDecoration (contract_list.getContext (),
		                                                  DividerItemDecoration.VERTICAL));

		contract_list.addOnScrollListener (new RecyclerView.OnScrollListener ()
		{
			@Override
			public void onScrolled (@NonNull RecyclerView recyclerView, int dx, int dy)
			{
				// Scrolling down closes the menu and hides the button. Scrolling up shows the
				// button only when contract creation is allowed, and the menu stays closed. A dy
				// of 0 does nothing.
				if (dy > 0 ) // scrolling down
				{
					hideFabMenu ();
					mainFab.hide ();
				}

				else if (dy < 0) // scrolling up
				{
					if (contractCreationEnabled)
						mainFab.show ();
				}
			}
		});


		Toolbar toolbar = v.findViewById (R.id.toolbar);
		toolbar.inflateMenu(R.menu.menu_main);
		toolbar.setContentInsetStartWithNavigation (0);

		MenuItem searchItem = toolbar.getMenu ().findItem (R.id.action_search);

		SearchView searchView = (SearchView) MenuItemCompat.getActionView (searchItem);
		searchView.setOnQueryTextListener (this);
		searchView.setIconifiedByDefault (false);
		searchView.setQueryHint (getString (R.string.action_query_contracts_hint));

		// A boolean resource decides whether the search field starts expanded.
		if (app.getResources ().getBoolean (R.bool.search_expanded))
			searchItem.expandActionView ();


		// Toolbar clicks go to onToolbarMenuItem, which opens the sort dialog or flips the order.
		toolbar.setOnMenuItemClickListener (this::onToolbarMenuItem);

		return v;
	}

}
