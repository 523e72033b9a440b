/*
 * Shows the checklist step of the fast contract flow, where the agent ticks option types for the
 * contract held in the activity-shared view model. On view creation the fragment builds per-type
 * tick states from the contract or from saved instance state, creates an OptionAdapter and starts
 * loaders whose cursor of office option types feeds that adapter. Each tick updates the matching
 * state, then the contract's Option and writes all options to the database. Confirming checks that
 * the contract has options, saves them again and navigates to the terms step.
 */
package com.jaltenix.mc.ed.features.fastcontract

import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.adapter.OptionAdapter
import com.jaltenix.mc.ed.data.model.Contract
import com.jaltenix.mc.ed.data.model.Office
import com.jaltenix.mc.ed.data.model.Option
import com.jaltenix.mc.ed.data.model.OptionType
import com.jaltenix.mc.ed.data.model.Preference
import com.jaltenix.mc.ed.databinding.FragmentChecklistStepBinding
import com.jaltenix.mc.ed.features.inspection.option.OptionState
import com.jaltenix.mc.mrz.utils.ProgressIndicatorHelper
import com.jaltenix.mc.ed.utils.tools.viewBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Fragment for checklist step in fast contract flow
 */
class ChecklistStepFragment : BaseContractFragment(), 
    LoaderManager.LoaderCallbacks<Cursor>, 
    OptionAdapter.OptionChangeListener {

    private val binding by viewBinding(FragmentChecklistStepBinding::bind)
    /**
     * Scoped to the activity, so the contract in contractLive is the same object the other steps
     * of the flow read and write.
     */
    private val viewModel: FastContractViewModel by sharedViewModel(
        owner = { requireActivity() }
    )

    private var adapter: OptionAdapter? = null
    /**
     * One entry per option type, where state 1 means checked and 2 means unchecked; it is saved to
     * and restored from the instance state bundle under STATE_KEY.
     */
    private var optionStates: List<OptionState> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_checklist_step, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Only on API 34 and later is the root padded by the system bar insets; earlier versions
        // get no padding from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewCompat.setOnApplyWindowInsetsListener(view) { view, insets ->
                val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(
                    systemBarsInsets.left,
                    systemBarsInsets.top,
                    systemBarsInsets.right,
                    systemBarsInsets.bottom
                )
                insets
            }
        }

        // Set up progress indicator
        binding.pagerProgressIndicator.let { indicator ->
            ProgressIndicatorHelper.updateProgress(
                indicator,
                viewModel.isEmployeeFlow,
                "checklist"
            )
        }
        
        // First ensure we have options
        val contract = viewModel.contractLive.value
        // Restoring must happen before setupOptionsList, because it only rebuilds states when this
        // list is still empty.
        savedInstanceState?.getParcelableArrayList<OptionState>(STATE_KEY)?.let { optionStates = it }
        // Runs initStates only when the contract has no options yet. Otherwise setupOptionsList
        // runs it when no saved states were restored.
        if (contract?.options.isNullOrEmpty()) {
            Log.d(TAG, "onViewCreated: Initializing states")
            initStates()
        }
        
        // Then set up the UI and start loading
        Log.d(TAG, "onViewCreated: Setting up options list")
        setupOptionsList()
        setupClickListeners()
        
        Log.d(TAG, "onViewCreated: Initializing loader")
        // onCreateLoader ignores both the id and the arguments, so this loader and loader 0 from
        // setupOptionsList build the same query, and each result is swapped into the one adapter.
        LoaderManager.getInstance(this).initLoader(1, arguments, this)
    }

    private fun setupOptionsList() {
        Log.d(TAG, "setupOptionsList: Setting up options list")
        
        // Without a contract no adapter is made, so later loader results are dropped by the
        // null-safe swapCursor calls.
        val contract = viewModel.contractLive.value ?: run {
            Log.e(TAG, "setupOptionsList: Contract is null")
            return
        }
        
        // Initialize states if needed
        if (optionStates.isEmpty()) {
            Log.d(TAG, "setupOptionsList: Initializing states")
            initStates()
        }
        
        // Initialize adapter
        adapter = OptionAdapter(
            requireContext(),
            R.layout.item_option,
            null as Cursor?,  // Cursor will be loaded by LoaderManager
            arrayOf(),  // Will be populated by loader
            intArrayOf(),  // Will be populated by loader
            CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
            contract,  // Pass contract for option state management
            // Toggles the matching option state in the list shown by the adapter, then in the contract
            object : OptionAdapter.OptionChangeListener {
                // The OptionState object is changed in place and the adapter redrawn. The call to
                // the fragment's onOptionChanged happens even when no state matches, so the
                // contract is still updated.
                override fun onOptionChanged(optionType: OptionType, position: Int, checked: Boolean) {
                    val state = optionStates.find { it.optionTypeId == optionType.id.toLong() }
                    if (state != null) {
                        state.state = if (checked) 1 else 2
                        adapter?.notifyDataSetChanged()
                    }
                    this@ChecklistStepFragment.onOptionChanged(optionType, position, checked)
                }
            }
        ).apply {
            // Receives the list as it stands now; a later reassignment of optionStates is not
            // passed on here.
            setOptionStates(optionStates)
        }
        
        binding.itemList.adapter = adapter
        
        // Let LoaderManager handle data loading
        val currentOffice = Office.getCurrent(requireContext())
        Log.d(TAG, "setupOptionsList: Current office ID: ${currentOffice?.id}")
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    /**
     * Appends an unchecked state (2) for each office option type with no entry in newStates,
     * checked only when the counts differ. For example, 5 types and 3 states add 2 entries. With
     * equal counts but different ids nothing is added. Using += builds a new list and reassigns
     * the field.
     */
    private fun mergeNewOptionStates(newStates: List<OptionState>) {
        val office = Office.getCurrent(requireContext())
        if (office == null) return

        val optionTypes = OptionType.getOptionTypes(
            requireContext(),
            office.id,
            Preference.isStored(requireContext(), Preference.EXCESS_ACCEPTED)
        )

        if (optionTypes.size != newStates.size) {
            val missing = optionTypes.filterNot { type ->
                newStates.any { it.optionTypeId == type.id.toLong() }
            }
            optionStates += missing.map { OptionState(it.id.toLong(), 2) }
        }
    }

    private fun initStates() {
        val contract = viewModel.contractLive.value ?: return
        // With no contract or no current office the existing states are left untouched.
        val currentOffice = Office.getCurrent(requireContext()) ?: return
        
        Log.d(TAG, "initStates: Current office ID: ${currentOffice.id}, Contract state: ${contract.stateCode}")
        
        val optionTypes = OptionType.getOptionTypes(
            requireContext(),
            currentOffice.id,
            Preference.isStored(requireContext(), Preference.EXCESS_ACCEPTED)
        )

        Log.d(TAG, "initStates: Found ${optionTypes.size} option types")

        // State code 0 with no options yet is treated as a new contract. One option is written for
        // each type, replacing the contract's stored options, and every state starts at 2. Options
        // already in memory (the agent went back a step) keep their ticks, as below.
        if (contract.stateCode == Contract.STATE_PENDING && contract.options.isNullOrEmpty()) {
            // Initialize options in database for new contracts
            val options = optionTypes.map { type ->
                Log.d(TAG, "initStates: Creating option for type: ${type.id}, section: ${type.idSectionType}")
                Option(
                    contract.id,
                    type.id,
                    type.idSectionType,
                    0,
                    1,
                    1
                )
            }.toMutableList()
            
            Log.d(TAG, "initStates: Created ${options.size} options")
            // Overwrites whatever options are stored for this contract id with the freshly built
            // list.
            Option.replaceAll(requireContext(), ArrayList(options), contract.id.toString())
            contract.options = ArrayList(options)  // Update contract model

            // Initialize states (all unchecked)
            optionStates = optionTypes.map { type ->
                OptionState(type.id.toLong(), 2)
            }.toMutableList()
        } else {
            // For existing contracts, load states from database
            if (contract.options.isNullOrEmpty()) {
                // Options are only read from the database when none are held in memory, so ticks
                // made earlier in this session win over stored ones.
                contract.options = Option.loadForContract(
                    requireContext(),
                    contract.id,
                    contract.stateCode
                )
            }
            
            // Initialize states based on current db options
            optionStates = optionTypes.map { type ->
                val isChecked = contract.options?.any { it.idOptionType == type.id && it.isChecked } == true
                // A type counts as checked when a checked option for it exists in the contract.
                OptionState(type.id.toLong(), if (isChecked) 1 else 2)
            }.toMutableList()
        }
        
        Log.d(TAG, "initStates: Created ${optionStates.size} states")
        
        // Merge any new option states
        mergeNewOptionStates(optionStates)
    }

    private fun setupClickListeners() {
        binding.actionButton.setOnClickListener {
            // onConfirm only runs when validate passes.
            if (validate()) {
                onConfirm()
            }
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val currentOffice = Office.getCurrent(requireContext())
        Log.d(TAG, "onCreateLoader: Current office ID: ${currentOffice?.id}")
        // When there is no current office, office id 0 is queried.
        return OptionType.getAllOfficeOptionTypes(
            requireContext(),
            currentOffice?.id ?: 0,
            Preference.isStored(context, Preference.EXCESS_ACCEPTED)
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        Log.d(TAG, "onLoadFinished: Cursor count: ${data?.count}")
        data?.let {
            val columnNames = it.columnNames.joinToString()
            Log.d(TAG, "onLoadFinished: Cursor columns: $columnNames")
            // Only the first row is read, for logging. The adapter positions the cursor itself for
            // each item, so moving it here does not affect the list.
            if (it.moveToFirst()) {
                val type = OptionType.fromCursor(it)
                Log.d(TAG, "onLoadFinished: First option type: id=${type.id}, name=${type.name}")
            }
        }
        // swapCursor hands the old cursor back unclosed; closing it is left to the loader that
        // owns it.
        adapter?.swapCursor(data)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Drops the adapter's reference before the loader releases the cursor, so the list does
        // not read from a closed cursor.
        adapter?.swapCursor(null)
    }

    /**
     * Writes the in-memory options before leaving, so the terms step sees the ticks stored even if
     * an immediate save was skipped.
     */
    override fun onConfirm() {
        viewModel.contractLive.value?.options?.let { options ->
            Option.saveAll(requireContext(), ArrayList(options))
        }
        navigateWithContract(R.id.action_checklist_to_terms)
    }

    /**
     * Passes as soon as the contract has at least one option, whether or not any is checked. A
     * null list fails without a message, and an empty list fails with a toast.
     */
    override fun validate(): Boolean {
        // Check if contract has options
        val contractOptions = viewModel.contractLive.value?.options
        if (contractOptions == null) {
            return false
        }

        // Check if we have any options
        if (contractOptions.isEmpty()) {
            Toast.makeText(context, R.string.msg_select_option_first, Toast.LENGTH_SHORT).show()
            return false
        }
        
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save option states
        outState.putParcelableArrayList(STATE_KEY, ArrayList(optionStates))
    }

    /**
     * Only the first option whose type id matches is changed. If none matches, nothing is written.
     * Otherwise the whole options list of the contract is saved on every tick.
     */
    override fun onOptionChanged(optionType: OptionType, position: Int, checked: Boolean) {
        // Update option state in contract
        viewModel.contractLive.value?.let { contract ->
            val option = contract.options?.find { it.idOptionType == optionType.id }
            if (option != null) {
                option.isChecked = checked
                
                // Save immediately to database
                Option.saveAll(requireContext(), ArrayList(viewModel.contractLive.value?.options ?: emptyList()))
            }
        }
    }

    companion object {
        /**
         * Bundle key under which optionStates is saved and restored.
         */
        private const val STATE_KEY = "check_states"
        private const val TAG = "ChecklistStepFragment"
    }
}
