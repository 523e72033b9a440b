/*
 * Lets the user pick a vehicle from an embedded list fragment and routes the flow from that
 * choice. onVehicleSelected stores the vehicle in the shared view model. In employee flow it then
 * goes to the dashboard; otherwise it goes to the damage step if photos already exist, or the
 * general photos step if none do. In employee flow with a pickup-state contract, the view first
 * preloads the contract's pickup readings and vehicle. The binding and child reference live only
 * between onCreateView and onDestroyView.
 */
package com.jaltenix.mc.ed.features.fastcontract

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.data.model.Contract
import com.jaltenix.mc.ed.data.model.Vehicle
import com.jaltenix.mc.ed.databinding.PagerLayoutBinding
import com.jaltenix.mc.ed.features.vehicle.VehicleListSelectionFragment
import com.jaltenix.mc.ed.features.vehicle.VehicleSelection
import com.jaltenix.mc.mrz.utils.ProgressIndicatorHelper
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * onVehicleSelected is the VehicleSelection callback through which a chosen vehicle arrives here.
 */
class VehicleStepFragment : BaseContractFragment(), VehicleSelection {
    
    private val viewModel: FastContractViewModel by sharedViewModel()
    /**
     * Set in onCreateView and nulled in onDestroyView. The binding getter throws if used outside
     * that window.
     */
    private var _binding: PagerLayoutBinding? = null
    private val binding get() = _binding!!
    private var listFragment: VehicleListSelectionFragment? = null
    
    companion object {
        private const val TAG = "VehicleStepFragment"
    }
    
    override fun onVehicleSelected(vehicle: Vehicle) {
        Log.d(TAG, "onVehicleSelected: vehicle = $vehicle")
        // The vehicle is stored before any navigation, so it is already in the shared view model
        // whichever route follows.
        viewModel.selectVehicle(vehicle)
        
        // Employee flow returns early, and the photo count is never consulted.
        if (viewModel.isEmployeeFlow) {
            Log.d(TAG, "Employee flow - navigating to dashboard for vehicle state input")
            findNavController().navigate(R.id.action_vehicleStepFragment_to_dashboardFragment)
            return
        }

        val contract = viewModel.contract
        // The count picks the route: for example, 3 existing photos go to the damage step, and 0
        // go to the general photos step.
        val existingPhotos = viewModel.getPhotoCount(requireContext())
        Log.d(TAG, "onVehicleSelected: photoCount = $existingPhotos")

        if (existingPhotos > 0) {
            Log.d(TAG, "onVehicleSelected: navigating to damage step (existing photos found)")
            findNavController().navigate(R.id.action_vehicle_step_to_damage_step)
        } else {
            Log.d(TAG, "onVehicleSelected: navigating to general photos step (no existing photos)")
            findNavController().navigate(R.id.action_vehicle_step_to_photos_general_step)
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d(TAG, "onCreateView")
        _binding = PagerLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated")
        
        // Setup progress indicator
        ProgressIndicatorHelper.updateProgress(binding.pageIndicator, viewModel.isEmployeeFlow, "vehicle")
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                insets
            }
        }
        
        // Create or reuse vehicle list fragment
        if (listFragment == null) {
            Log.d(TAG, "Creating new VehicleListSelectionFragment")
            listFragment = VehicleListSelectionFragment.newInstance(true)
            childFragmentManager.beginTransaction()
                .replace(R.id.current_content, listFragment!!)
                .commit()
        } else {
            Log.d(TAG, "Using existing VehicleListSelectionFragment")
        }
        
        // Load existing contract data if in return flow
        if (viewModel.isEmployeeFlow) {
            viewModel.contractLive.value?.let { contract ->
                if (contract.stateCode == Contract.STATE_PICKUP) {
                    Log.d(TAG, "Loading existing contract data for return flow")
                    loadExistingVehicle(contract)
                }
            }
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()        
        _binding = null
        // Cleared with the view so the next onViewCreated builds a new child list.
        listFragment = null
    }
    
    /**
     * Pushes pickupKm, pickupGaz, pickupAdBlue and pickupTimeMeter into the view model through
     * updateDamageRatings, then selects the contract's vehicle. If the contract has no vehicle,
     * the current selection is left unchanged.
     */
    private fun loadExistingVehicle(contract: Contract) {
        Log.d(TAG, "Loading existing vehicle data - Km: ${contract.pickupKm}, Gaz: ${contract.pickupGaz}")
        
        viewModel.updateDamageRatings(
            contract.pickupKm,
            contract.pickupGaz,
            contract.pickupAdBlue,
            contract.pickupTimeMeter)
        
        contract.vehicle?.let { vehicle ->
            viewModel.selectVehicle(vehicle)
        }
    }
    
    /**
     * Nothing to write here; the vehicle is saved at the moment it is selected.
     */
    override fun onConfirm() {
    }
    
    /**
     * Passes once the view model holds a vehicle, whether it came from the list or from the
     * preloaded contract.
     */
    override fun validate(): Boolean {
        return viewModel.vehicleLive.value != null
    }

}
