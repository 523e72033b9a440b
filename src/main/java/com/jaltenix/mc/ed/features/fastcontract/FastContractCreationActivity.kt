package com.jaltenix.mc.ed.features.fastcontract

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.appbar.MaterialToolbar
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.data.model.Contract
import com.jaltenix.mc.ed.data.model.Customer
import com.jaltenix.mc.ed.data.model.Vehicle
import com.jaltenix.mc.ed.features.choice.ChoiceActivity
import com.jaltenix.mc.ed.features.vehicle.VehicleSelection
import org.koin.androidx.viewmodel.ext.android.viewModel

class FastContractCreationActivity : AppCompatActivity(),
    VehicleSelection {

    private val viewModel by viewModel<FastContractViewModel>()
    private lateinit var toolbar: MaterialToolbar
    private lateinit var navController: NavController

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, FastContractCreationActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onVehicleSelected(vehicle: Vehicle) {
        // Only the current destination fragment of the nav host is checked; if it does not implement
        // VehicleSelection, the selected vehicle is not forwarded anywhere.
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment)
            ?.childFragmentManager?.primaryNavigationFragment?.let { fragment ->
            // Forward to the current fragment if it handles vehicle selection
            if (fragment is VehicleSelection) {
                fragment.onVehicleSelected(vehicle)
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val destinationId = navController.currentDestination?.id
        val startId = navController.graph.startDestinationId

        // Because the start destination differs per flow, "up" from whichever screen was chosen as
        // the start leaves for ChoiceActivity instead of popping the back stack.
        return if (destinationId == startId) {
            // Navigate to ChoiceActivity
            startActivity(Intent(this, ChoiceActivity::class.java))
            finish()
            true
        } else {
            navController.navigateUp()
        }
    }

    override fun onBackPressed() {
        val destinationId = navController.currentDestination?.id
        val startId = navController.graph.startDestinationId

        // Mirrors onSupportNavigateUp so system back and toolbar up leave the flow from the same
        // screen.
        if (destinationId == startId) {
            // Navigate to ChoiceActivity
            startActivity(Intent(this, ChoiceActivity::class.java))
            finish()
        } else {
            // Off the start destination, the default handling pops the navigation back stack.
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable edge-to-edge on API 34 and above
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }

        setContentView(R.layout.activity_fast_contract_creation)

        // Apply WindowInsets for edge-to-edge compatibility
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { view, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
                // The insets are returned unconsumed, so child views still receive them.
                insets
            }
        }

        // Setup toolbar
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            // Hide default title since we want to show custom fragment title
            title = ""
        }

        // Setup navigation with custom dashboard title updates
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHostFragment.navController

        // Get the navigation graph
        var flow = intent.getStringExtra("flow")
        val pickupContract =
            intent.getSerializableExtra("contract") as? Contract
        // A return flow is recognised only by a Contract in the "contract" extra; a missing extra,
        // or one of another type, falls back to creating a new contract.
        val isReturnFlow = pickupContract != null

        // Check if this is an employee contract by looking at the customer type in the contract
        if (isReturnFlow) {
            val customerFirstName = pickupContract?.customer?.firstName
            val customerLastName = pickupContract?.customer?.lastName
            Log.d("FastContractCreationActivity", "Contract customer: $customerFirstName $customerLastName")
            val customerType = pickupContract?.customer?.type
            Log.d("FastContractCreationActivity", "Contract customer type: $customerType")
            
            if (pickupContract?.customer?.type == Customer.CustomerType.EMPLOYEE) {
                Log.d("FastContractCreationActivity", "Auto-detected employee flow from contract customer type")
                // A contract whose customer is an employee forces the employee flow even when the
                // "flow" extra says otherwise.
                flow = "employee"
            }
        }

        Log.d("FastContractCreationActivity", "onCreate - flow: $flow")

        // Initialize FastContractViewModel with the flow parameter
        viewModel.isEmployeeFlow = flow == "employee"

        // The graph is inflated here so its start destination can be set per flow before it is
        // attached.
        val navGraph = navController.navInflater.inflate(R.xml.nav_fast_contract)

        // Determine start destination based on flow and operation type
        if (flow == "employee") {
            if (isReturnFlow) {
                // Employee return flow starts at dashboard step
                Log.d("FastContractCreationActivity", "Employee return flow - starting at dashboard step")
                navGraph.setStartDestination(R.id.stepDashboardFragment)
            } else {
                // Employee departure flow starts at employee selection
                Log.d("FastContractCreationActivity", "Employee departure flow - starting at employee selection")
                navGraph.setStartDestination(R.id.employeeSelectionFragment)
            }
        } else {
            // Standard flow
            if (isReturnFlow) {
                // Standard return flow starts at damages step
                Log.d("FastContractCreationActivity", "Standard return flow - starting at damages step")
                navGraph.setStartDestination(R.id.stepDamagesFragment)
            } else {
                // Standard departure flow starts at customer step
                Log.d("FastContractCreationActivity", "Standard departure flow - starting at customer step")
                navGraph.setStartDestination(R.id.stepCustomerFragment)
            }
        }

        if (isReturnFlow) {
            Log.d("FastContractCreationActivity", "Loading existing pickup contract")
            // Non-null here, since isReturnFlow was computed from this value.
            viewModel.loadContract(pickupContract!!)
        } else {
            Log.d("FastContractCreationActivity", "Initializing new contract")
            viewModel.initializeContract()
        }

        // Listen to navigation changes to update toolbar title
        navController.addOnDestinationChangedListener { _, destination, _ ->
            destination.label?.let { label ->
                toolbar.title = label
            }
        }

        // Assigning the graph navigates to its start destination, so the start destination has to
        // be chosen and the title listener added before this line, or the first screen gets no
        // toolbar title.
        navController.graph = navGraph
    }
}
