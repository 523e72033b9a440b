/*
 * Lets the user pick an employee of the current office from a searchable list, then passes the
 * choice to a shared contract view model and moves on to the signature step. onViewCreated binds
 * the views, builds the list around a cursor adapter that calls back into this fragment, attaches
 * a search watcher and starts a cursor loader. Each text change stores the trimmed query and
 * restarts the loader, and onCreateLoader reads that query. Results arrive in onLoadFinished,
 * which gives the cursor to the adapter and toggles the empty-state text.
 */
package com.jaltenix.mc.ed.features.choice

import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.adapter.CustomerCursorAdapter
import com.jaltenix.mc.ed.data.model.Customer
import com.jaltenix.mc.ed.data.model.Office
import com.jaltenix.mc.ed.features.customer.CustomerSelection
import com.jaltenix.mc.ed.features.fastcontract.FastContractCreationActivity
import com.jaltenix.mc.ed.features.fastcontract.FastContractViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class EmployeeSelectionFragment : Fragment(),
        LoaderManager.LoaderCallbacks<Cursor>,
        CustomerSelection {

    private lateinit var adapter: CustomerCursorAdapter
    /**
     * Read by onCreateLoader on each start or restart, and an empty value means no filter. Because
     * the watcher trims it, input of only spaces becomes "" and shows every employee.
     */
    private var searchQuery: String = ""
    private lateinit var noEmployeesView: TextView
    private lateinit var searchInput: TextInputEditText

    /**
     * Koin's sharedViewModel scopes this to the host activity, so the selected customer stays
     * visible to later fragments in the same flow.
     */
    private val viewModel: FastContractViewModel by sharedViewModel()

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        // Insets padding is applied only on API 34 and above. On older versions the root view
        // keeps its layout padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewCompat.setOnApplyWindowInsetsListener(v) { view: View?, insets: WindowInsetsCompat ->
                this.applyWindowInsets(
                    view,
                    insets
                )
            }
        }
        (requireActivity() as FastContractCreationActivity).findViewById<Toolbar>(R.id.toolbar)
            .setTitle(getString(R.string.employee_details_title))
        // The order matters here. bindViews must run before setupSearchWatcher, which uses
        // searchInput. setupRecyclerView must create the adapter before initLoader, because a
        // loader with existing data can deliver at once to onLoadFinished.
        bindViews(v)
        setupRecyclerView(v)
        setupSearchWatcher()
        // After a configuration change, initLoader reconnects to the existing loader with this ID
        // instead of querying again.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        adapter.swapCursor(data)
        // A null cursor and a cursor with zero rows both show the empty message.
        if (data == null || data.count == 0) {
            noEmployeesView.visibility = View.VISIBLE
        } else {
            noEmployeesView.visibility = View.GONE
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Releases the adapter's hold on the cursor that the loader is about to invalidate.
        adapter.swapCursor(null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.employees_details_selection_layout,
            container, false
        )
    }

    private fun applyWindowInsets(
        view: View?, insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Pads all four sides by the system bar insets so the content is not drawn under the bars.
        view!!.setPadding(
            systemBarsInsets.left, systemBarsInsets.top,
            systemBarsInsets.right, systemBarsInsets.bottom
        )
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    private fun setupRecyclerView(view: View) {
        val list = view.findViewById<RecyclerView>(R.id.fast_contract_employees_list)
        val layoutManager = LinearLayoutManager(context)
        list.layoutManager = layoutManager

        val dividerItemDecoration = DividerItemDecoration(
            context,
            layoutManager.orientation
        )
        list.addItemDecoration(dividerItemDecoration)

        // Passing this as the CustomerSelection callback sends a tapped row to onCustomerSelected.
        // The cursor stays null until the first load finishes.
        adapter = CustomerCursorAdapter(context, null, this)
        list.adapter = adapter
    }

    private fun setupSearchWatcher() {
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                searchQuery = s?.toString()?.trim() ?: ""
                // restartLoader drops the previous query and calls onCreateLoader again with the
                // new searchQuery. This happens on every keystroke.
                LoaderManager.getInstance(this@EmployeeSelectionFragment)
                    .restartLoader(LOADER_ID, null, this@EmployeeSelectionFragment)
            }
        })
    }

    private fun bindViews(v: View) {
        noEmployeesView = v.findViewById<TextView>(R.id.no_employees)
        searchInput = v.findViewById<TextInputEditText>(R.id.search_input)
    }

    override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
        val currentOffice = Office.getCurrent(context)
        // With an office, rows are sorted by first name and filtered only when the query is
        // non-empty. Without one, the loader is built with office id -1 and an empty sort order.
        return if (currentOffice != null) {
            if (TextUtils.isEmpty(searchQuery)) {
                Customer.createEmployeeLoader(
                    context,
                    currentOffice.id,
                    "first_name ASC"
                )
            } else {
                Customer.createEmployeeSearchLoader(
                    context,
                    currentOffice.id,
                    searchQuery,
                    "first_name ASC"
                )
            }
        } else {
            Customer.createEmployeeLoader(requireContext(), -1, "")
        }
    }

    override fun onCustomerSelected(customer: Customer) {
        // The customer is stored first, then its documents are requested, then navigation goes to
        // the signature screen.
        viewModel.selectCustomer(customer)
        viewModel.fetchCustomerDocuments(customer, requireContext())
        findNavController().navigate(R.id.action_employeeSelectionFragment_to_signatureFragment)
    }

    companion object {
        private const val TAG: String = "EmployeeSelectionFragment"

        @JvmStatic
        fun newInstance(): EmployeeSelectionFragment {
            return EmployeeSelectionFragment()
        }

        /**
         * initLoader and restartLoader share this ID, so each search replaces the single loader
         * instead of adding another.
         */
        private const val LOADER_ID = 100
    }
}
