/*
 * Lists the current office's vehicles in a RecyclerView backed by a Cursor loader and passes a
 * tapped vehicle on to a parent fragment or the host activity. onCreate reads the step flag and
 * registers a local receiver that restarts loader 0 on "ACTION_REFRESH"; onDestroy unregisters it.
 * onCreateView picks the layout, builds the adapter and starts loader 0. Each finished load is
 * swapped into the adapter, and a reset clears it. The adapter calls back onVehicleSelected, which
 * forwards to the listener found in onAttach.
 */
package com.jaltenix.mc.ed.features.vehicle

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltenix.mc.equipment.MainApplication
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.adapter.VehicleBolAdapter
import com.jaltenix.mc.ed.data.model.Office
import com.jaltenix.mc.ed.data.model.Vehicle

class VehicleListSelectionFragment : Fragment(), LoaderManager.LoaderCallbacks<Cursor>, VehicleSelection {

    private lateinit var mainApplication: MainApplication
    private lateinit var listAdapter: VehicleBolAdapter
    /**
     * While this is empty, onCreateLoader uses the plain vehicle loader; any other text switches
     * it to the search loader.
     */
    private var searchText = ""
    /**
     * buildOrderBy joins this column and sortDirection into the loader's ordering text, so the
     * defaults give "plate_number ASC".
     */
    private var sortColumn = "plate_number"
    private var sortDirection = SORT_ASC
    private var listener: VehicleSelection? = null
    private var isStep = false

    // Restarts the vehicle loader when a refresh is broadcast locally
    private val refreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "ACTION_REFRESH" -> {
                    Log.d(TAG, "onReceive: ACTION_REFRESH")
                    LoaderManager.getInstance(this@VehicleListSelectionFragment).restartLoader(0, null, this@VehicleListSelectionFragment)
                }
            }
        }
    }

    private fun buildOrderBy(): String {
        return "$sortColumn $sortDirection"
    }

    private fun createRefreshFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction("ACTION_REFRESH")
        return intentFilter
    }

    override fun onVehicleSelected(vehicle: Vehicle) {
        Log.d(TAG, "onVehicleSelected: vehicle = $vehicle")
        // If onAttach found no listener, the selection is only logged as an error and goes no
        // further.
        listener?.let {
            Log.d(TAG, "onVehicleSelected: delegating to parent")
            it.onVehicleSelected(vehicle)
        } ?: Log.e(TAG, "onVehicleSelected: no delegate found")
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        Log.d(TAG, "onLoaderReset")
        // Drops the adapter's cursor so the list stops reading data the loader no longer provides.
        listAdapter.swapCursor(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy: unregister")
        // Matches the registration in onCreate; both use the activity's LocalBroadcastManager
        // instance.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(refreshReceiver)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Without a current office, a bare Loader is returned, which delivers no cursor, so the
        // list stays empty.
        val office = Office.getCurrent(requireContext()) ?: return Loader(requireContext())
        Log.d(TAG, "onCreateLoader: Loading vehicles for office ${office.id}")
        return if (searchText.isEmpty()) {
            // The !! throws if the Vehicle factory returns null instead of a loader.
            Vehicle.createVehiclesLoader(requireContext(), office.id, buildOrderBy())!!
        } else {
            Vehicle.createSearchLoader(requireContext(), office.id, searchText, buildOrderBy())!!
        }
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        Log.d(TAG, "onLoadFinished: Cursor count = ${cursor?.count}")
        // A null cursor here empties the list.
        listAdapter.swapCursor(cursor)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The parent fragment takes priority and the host context is the fallback. The as?
            // casts give null on a mismatch rather than throwing, so listener may end up null.
            listener = parentFragment as? VehicleSelection
            if (listener == null) {
                listener = context as? VehicleSelection
            }
            Log.d(TAG, "onAttach: VehicleSelectionListener attached: ${listener != null}")
        } catch (e: ClassCastException) {
            Log.e(TAG, "onAttach: Context must implement VehicleSelectionListener", e)
            throw ClassCastException("$context must implement VehicleSelectionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to the non-step layout.
        isStep = arguments?.getBoolean(ARG_IS_STEP) ?: false
        Log.d(TAG, "onCreate: register")
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(refreshReceiver, createRefreshFilter())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(
            if (isStep) R.layout.fragment_step_vehicle_list else R.layout.fragment_vehicle_list,
            container,
            false
        )
        // Returns no view when the fragment has no context.
        if (context == null) return null
        mainApplication = context?.applicationContext as MainApplication
        LoaderManager.getInstance(this).initLoader(0, null, this)
        rootView.findViewById<RecyclerView>(R.id.list).apply {
            setHasFixedSize(true)
            // The adapter starts without a cursor until the first load finishes. It takes the
            // parent type argument, which defaults to 0, and uses this fragment as its
            // VehicleSelection callback.
            val mAdapter = VehicleBolAdapter(requireContext(), null, arguments?.getInt(ARG_PARENT_TYPE) ?: 0, this@VehicleListSelectionFragment)
            adapter = mAdapter
            listAdapter = mAdapter
            layoutManager = LinearLayoutManager(this@VehicleListSelectionFragment.context)
            // Keeps up to 30 off-screen item views for reuse without rebinding.
            setItemViewCacheSize(30)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
        Log.d(TAG, "onCreateView: RecyclerView setup complete")
        return rootView
    }

    companion object VehicleListSelectionFragmentFactory {
        private const val TAG = "VehicleListSelectionFragment"
        private const val SORT_ASC = "ASC"
        /**
         * newInstance and the lifecycle methods read these keys, so both sides must use the same
         * strings.
         */
        private const val ARG_IS_STEP = "is_step"
        private const val ARG_PARENT_TYPE = "parent_type"

        /**
         * isStep chooses the step layout in onCreateView; parentType is the list's VehicleBolAdapter
         * parent type (1: the home's vehicle tab, which lets only free vehicles be picked).
         */
        @JvmOverloads
        fun newInstance(isStep: Boolean = false, parentType: Int = 0): VehicleListSelectionFragment {
            return VehicleListSelectionFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_IS_STEP, isStep)
                    putInt(ARG_PARENT_TYPE, parentType)
                }
            }
        }
    }
}
