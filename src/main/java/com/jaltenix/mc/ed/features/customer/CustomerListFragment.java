/*
 * Lists customers from a cursor loader in a RecyclerView, with search, sorting, an inactive filter
 * and an optional create button. onCreateView sets the query, sort order and filter fields before
 * initLoader, and onCreateLoader reads them on every start. Query changes, sort results and the
 * inactive toggle each restart loader 0, so the adapter receives a fresh cursor in onLoadFinished.
 * A tap in the adapter reaches onCustomerSelected and is forwarded to the host, which onAttach
 * requires to implement CustomerSelection. The sort choice comes back from SortDialogFragment
 * through onActivityResult.
 */
package com.jaltenix.mc.ed.features.customer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.adapter.CustomerCursorAdapter;
import com.jaltenix.mc.ed.data.model.Customer;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.features.choice.SortDialogFragment;
import com.jaltenix.mc.ed.features.create.CreateContractActivity;
import com.jaltenix.mc.ed.features.create.CreateCustomerActivity;

import java.util.ArrayList;
import java.util.List;

public class CustomerListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, View.OnClickListener, CustomerSelection {

    private static final String TAG = "CustomerListFragment";
    public static final String IS_IN_CONTRACT = "is_in_contract";
    public static final String IS_RETURN = "is_return";
    public static final int REQUEST_OPTION = 1;

    /**
     * Labels are added in the same order as the cases in sortBy, so a label's position is also its
     * sort option (0 code, 1 first name, 2 last name, 3 email, 4 company name).
     */
    private List<String> optionLabels;
    /**
     * Position last picked in the sort dialog, passed to the next dialog as the current choice.
     */
    private int selectedOption;

    /**
     * An empty string means no search; onCreateLoader calls isEmpty on it, so it must be non-null
     * before the loader is created.
     */
    private String query;
    private CustomerSelection selectionListener;
    private CustomerCursorAdapter adapter;
    private String sortOrder;
    /**
     * False restricts loading to the current office's customers; true uses the loaders that list
     * all customers.
     */
    private boolean showInactive;

    /**
     * Kept as a field so the scroll listener can bring the button back only when creation is
     * allowed.
     */
    private boolean canCreate;

    /**
     * Maps a dialog position to an ORDER BY clause, e.g. 2 gives "last_name ASC". Any other value
     * keeps the previous order but still restarts the loader.
     */
    private void sortBy(int optionType) {
        switch (optionType) {
            case 0:
                sortOrder = "code ASC";
                break;
            case 1:
                sortOrder = "first_name ASC";
                break;
            case 2:
                sortOrder = "last_name ASC";
                break;
            case 3:
                sortOrder = "email ASC";
                break;
            case 4:
                sortOrder = "company_name DESC";
                break;
        }
        // Reload with the new sort order.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Flags go into the arguments bundle, which survives fragment recreation; onCreateView reads
     * them back.
     */
    public static CustomerListFragment newInstance(boolean isInContract, boolean isReturn) {
        CustomerListFragment fragment = new CustomerListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_IN_CONTRACT, isInContract);
        bundle.putBoolean(IS_RETURN, isReturn);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Casting the host here fails at attach time with a clear message rather than on the first
        // selection.
        try {
            selectionListener = (CustomerSelection) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CustomerSelection");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only sort dialog results are handled; a missing "option_position" extra falls back to 0,
        // which is code order.
        if (REQUEST_OPTION == requestCode) {
            int option = data.getIntExtra("option_position", 0);
            sortBy(option);
            // Stored after sorting so the next dialog opens on this choice.
            selectedOption = option;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // The adapter lets go of the cursor when the loader resets, so it no longer reads a cursor
        // the loader is releasing.
        adapter.swapCursor(null);
    }

    @Override
    public void onCustomerSelected(Customer customer) {
        selectionListener.onCustomerSelected(customer);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView default; the list already follows every
        // keystroke through onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Each change restarts the loader, so results narrow while typing, and clearing the field
        // returns to the unfiltered loader.
        query = s;
        // Reload with the new query.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
        return false;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Picks one of four loaders. For example, query "smi" with showInactive false uses the
        // office search loader with the current office id, "smi" and the sort order.
        if (query.isEmpty()) {
            return showInactive ? Customer.createListLoader(requireContext(), sortOrder)
                    : Customer.createOfficeLoader(requireContext(), Office.getCurrent(requireContext()).getId(), sortOrder);
        } else {
            return showInactive ? Customer.createSearchLoader(requireContext(), query, sortOrder)
                    : Customer.createOfficeSearchLoader(requireContext(), Office.getCurrent(requireContext()).getId(), query, sortOrder);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_customer_list, parent, false);

        // Initialize the option labels.
        optionLabels = new ArrayList<>();
        optionLabels.add(getString(R.string.menu_code));
        optionLabels.add(getString(R.string.menu_first_name));
        optionLabels.add(getString(R.string.menu_last_name));
        optionLabels.add(getString(R.string.menu_email));
        optionLabels.add(getString(R.string.menu_company_name));

        // Initialize the query.
        query = "";

        // Initialize the sort order.
        sortOrder = "first_name ASC";

        // These fields must be set before initLoader below, because the loader manager may call
        // onCreateLoader right away.
        showInactive = false;

        // Initialize the loader.
        LoaderManager.getInstance(this).initLoader(0, null, this);

        // Both preference flags feed the canCreate rule below.
        boolean customerCreation = Preference.isStored(getContext(), Preference.CUSTOMER_CREATION);
        boolean customerDepartureCreation = Preference.isStored(getContext(), Preference.CUSTOMER_DEPARTURE_CREATION);

        final FloatingActionButton fab;
        fab = root.findViewById(R.id.fab);
        // Hidden by default and shown only when canCreate turns out true.
        fab.hide();

        Bundle args = getArguments();
        if (args != null) {
            boolean isInContract = args.getBoolean(IS_IN_CONTRACT);
            boolean isReturn = args.getBoolean(IS_RETURN);

            // Outside a contract, only customerCreation counts. Inside one, departure creation is
            // also needed and returns never allow it: with customerCreation and
            // customerDepartureCreation both true, isReturn false gives true and isReturn true
            // gives false. Without arguments canCreate stays false.
            canCreate = (!isInContract || (!isReturn && customerDepartureCreation)) && customerCreation;
            if (canCreate) {
                fab.setOnClickListener(this);
                fab.show();
            }
        }

        RecyclerView listView = root.findViewById(R.id.customer_list);
        listView.setHasFixedSize(true);
        adapter = new CustomerCursorAdapter(getContext(), null, this);
        listView.setAdapter(adapter);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        listView.setHasFixedSize(true);
        // use a linear layout manager
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // add a divider line
        listView.addItemDecoration (new DividerItemDecoration(listView.getContext(), DividerItemDecoration.VERTICAL));
        // Scrolling down hides the button, and scrolling up shows it again only when creation is
        // allowed.
        listView.addOnScrollListener (new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rView, int dx, int dy) {
                if (dy > 0) {
                    fab.hide();
                } else if (dy < 0 && canCreate) {
                    fab.show();
                }
            }
        });

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_customer_list);
        toolbar.setTitle(R.string.title_customer_list);
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.titleText));
        Menu menu = toolbar.getMenu();
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.hint_search));
        // Reaches the SearchView's inner text field through the appcompat id, so its hint and text
        // can take the title color.
        EditText searchText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchText.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.titleText));
        searchText.setTextColor(ContextCompat.getColor(requireContext(), R.color.titleText));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // Both toolbar listeners are method references, so navigation and menu handling live in
        // the private methods below.
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);

        return root;
    }

    @Override
    public void onClick(View v) {
        // The button is the only view given this listener.
        if (v.getId() == R.id.fab) {
            Intent myIntent = new Intent(getActivity(), CreateCustomerActivity.class);
            startActivity(myIntent);
        }
    }

    /**
     * Inside CreateContractActivity, this pops the back stack up to and including the entry named
     * after this class (flag 1 is POP_BACK_STACK_INCLUSIVE). In any other host, it finishes the
     * activity.
     */
    private void onNavigationClick(View view) {
        if (getActivity() != null && getActivity().getClass() == CreateContractActivity.class) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.popBackStack(CustomerListFragment.class.getName(), 1);
            }
        } else {
            requireActivity().finish();
        }
    }

    /**
     * Returns false for every item.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean result = false;
        if (itemId == R.id.action_sort) {
            // Remove a dialog that is still shown under that tag.
            FragmentTransaction ft = getParentFragmentManager().beginTransaction();
            // Any dialog still shown under the "dialog" tag is removed in the same transaction
            // that shows the new one, so two never stack.
            Fragment prev = getParentFragmentManager().findFragmentByTag("dialog");

            if (prev != null) {
                ft.remove(prev);
            }
            // Putting the transaction on the back stack lets back dismiss the dialog and undo the
            // removal.
            ft.addToBackStack(null);

            // Create and show the dialog.
            SortDialogFragment dialog = SortDialogFragment.newInstance(optionLabels, selectedOption, R.string.menu_sort);
            // The target fragment and REQUEST_OPTION let the dialog's result be delivered to
            // onActivityResult here.
            dialog.setTargetFragment(this, REQUEST_OPTION);
            dialog.show(ft, "dialog");

        } else if (itemId == R.id.action_inactive) {
            // Flips the checked state; setChecked returns the same item, so the reassignment keeps
            // item valid.
            item = item.isChecked() ? item.setChecked(false) : item.setChecked(true);
            showInactive = item.isChecked();
            // Reload with the new filter.
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
        return result;
    }
}
