/*
 * Collects and checks a customer's name, contact details and address as one step of a contract
 * flow. The flow's data lives in a view model shared with the host activity. When the view is
 * created, the fields are filled from the contract's current customer and then kept in step with
 * every later contract emission. The scan button and the pick-from-list button each open another
 * destination. The next button runs validate, then onConfirm, which writes a fresh Customer back
 * to the view model, and only then opens the vehicle step.
 */
package com.jaltenix.mc.ed.features.fastcontract

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.databinding.FragmentCustomerStepBinding
import com.jaltenix.mc.ed.data.model.Customer
import com.jaltenix.mc.mrz.utils.ProgressIndicatorHelper
import com.jaltenix.mc.ed.utils.tools.viewBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CustomerStepFragment : BaseContractFragment() {

    /**
     * Used here only for the progress indicator; the inputs are looked up by id instead.
     */
    private val binding by viewBinding(FragmentCustomerStepBinding::bind)

    /**
     * Because the owner is the activity, every fragment that asks with the same owner gets this
     * same FastContractViewModel and sees the same contract.
     */
    private val viewModel by sharedViewModel<FastContractViewModel>(
        owner = { requireActivity() }
    )

    companion object {
        private const val TAG = "CustomerStepFragment"
    }

    /**
     * These views are assigned in onViewCreated, so calling validate or onConfirm before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var etFirstName: TextInputEditText
    private lateinit var etLastName: TextInputEditText
    private lateinit var etEmail: TextInputEditText
    private lateinit var etPhone: TextInputEditText
    private lateinit var etAddress: TextInputEditText
    private lateinit var etPostalCode: TextInputEditText
    private lateinit var etCity: TextInputEditText
    private lateinit var ivScanDocument: ImageView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Apply window insets
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom
                )
                // Returning the insets unconsumed lets child views still receive them.
                insets
            }
        }

        // The cast throws ClassCastException if the host activity is not a
        // FastContractCreationActivity.
        val toolbar = (requireActivity() as FastContractCreationActivity).findViewById<Toolbar>(R.id.toolbar)
        toolbar.apply {
            findNavController()
            
            title = getString(R.string.title_customer_information)
        }

        // Setup progress indicator
        ProgressIndicatorHelper.updateProgress(binding.pagerProgressIndicator, viewModel.isEmployeeFlow, "customer")
        
        etFirstName = view.findViewById(R.id.firstNameInput)
        etLastName = view.findViewById(R.id.lastNameInput)
        etEmail = view.findViewById(R.id.emailInput)
        etPhone = view.findViewById(R.id.phoneInput)
        etAddress = view.findViewById(R.id.addressInput)
        etPostalCode = view.findViewById(R.id.postalCodeInput)
        etCity = view.findViewById(R.id.cityInput)
        ivScanDocument = view.findViewById(R.id.scanDocument)
        
        // Pre-populate form fields
        viewModel.contractLive.value?.customer?.let { customer ->
            etFirstName.setText(customer.firstName)
            etLastName.setText(customer.lastName)
            etEmail.setText(customer.email)
            etPhone.setText(customer.phone)
            etAddress.setText(customer.address)
            etPostalCode.setText(customer.zipCode)
            etCity.setText(customer.city)
        }
        
        // Set up scan button to launch OCR scanner
        ivScanDocument.setOnClickListener {
            val bundle = Bundle().apply {
                putString("scanType", "id_card")
            }
            findNavController().navigate(R.id.ocrScannerFragment, bundle)
        }
        
        // Observe contract data changes to update form fields
        viewModel.contractLive.observe(viewLifecycleOwner) { contract ->
            contract?.customer?.let { customer ->
                // Update form fields with latest data
                etFirstName.setText(customer.firstName)
                etLastName.setText(customer.lastName)
                etEmail.setText(customer.email)
                etPhone.setText(customer.phone)
                etAddress.setText(customer.address)
                etPostalCode.setText(customer.zipCode)
                etCity.setText(customer.city)
                
                // Clear any existing error messages when data is updated
                etFirstName.error = null
                etLastName.error = null
                
                // Update scan button icon if data is populated
                if (!customer.firstName.isNullOrEmpty() && !customer.lastName.isNullOrEmpty()) {
                    // Change to a different icon or indicate that customer data has been populated
                    ivScanDocument.setImageResource(R.drawable.ic_scan_light)
                }
            }
        }
        
        view.findViewById<View>(R.id.pickFromList).setOnClickListener {
            val lastName = etLastName.text.toString().trim()
            // For example, "  Smith " is passed as "Smith" under the lastname key, while a blank
            // field gives null and the contract-based navigation is used instead.
            val bundle = if (lastName.isNotEmpty()) {
                Bundle().apply {
                    putString("lastname", lastName)
                }
            } else null

            if (bundle != null) {
                findNavController().navigate(R.id.customerSelectionFragment, bundle)
            } else {
                navigateWithContract(R.id.customerSelectionFragment)
            }
        }

        view.findViewById<View>(R.id.nextButton).setOnClickListener {
            // onConfirm runs only after every check passes, so the view model never receives a
            // customer that validate rejected.
            if (validate()) {
                onConfirm()
                navigateWithContract(R.id.navigation_vehicle)
            }
        }
    }

    override fun onConfirm() {
        val existingCustomer = viewModel.contractLive.value?.customer
        // A new object is built rather than editing the existing one, so only the eight fields
        // copied below survive from it; every other field keeps the value Customer() starts with.
        val customer = Customer()
        
        // Carry over the fields that are not edited in this form
        if (existingCustomer != null) {
            customer.id = existingCustomer.id
            customer.code = existingCustomer.code
            customer.idOffice = existingCustomer.idOffice
            customer.revision = existingCustomer.revision
            customer.contactId = existingCustomer.contactId
            customer.birthDate = existingCustomer.birthDate
            customer.birthLocation = existingCustomer.birthLocation
            customer.birthZipCode = existingCustomer.birthZipCode
        }
        
        // Update form fields
        customer.apply {
            // Every value is trimmed before storing, so "  Rome " is saved as "Rome".
            firstName = etFirstName.text.toString().trim()
            lastName = etLastName.text.toString().trim()
            email = etEmail.text.toString().trim()
            phone = etPhone.text.toString().trim()
            address = etAddress.text.toString().trim()
            city = etCity.text.toString().trim()
            zipCode = etPostalCode.text.toString().trim()
        }
        
        Log.d(TAG, "Saving customer data - ID: ${customer.id}, Phone: ${customer.phone}, Address: ${customer.address}, City: ${customer.city}")
        
        viewModel.updateCustomerData(customer)
    }

    override fun validate(): Boolean {
        // No check returns early, so every failing field shows its error at once.
        var valid = true
        
        // isNullOrBlank treats a field holding only spaces as missing.
        if (etFirstName.text.isNullOrBlank()) {
            etFirstName.error = getString(R.string.error_field_required)
            valid = false
        }

        if (etLastName.text.isNullOrBlank()) {
            etLastName.error = getString(R.string.error_field_required)
            valid = false
        }

        val email = etEmail.text.toString().trim()
        if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.error = getString(R.string.error_invalid_email)
            valid = false
        }

        val phone = etPhone.text.toString()
        if (phone.isNotEmpty() && !Patterns.PHONE.matcher(phone).matches()) {
            etPhone.error = getString(R.string.error_invalid_phone)
            valid = false
        }

        if (etAddress.text.isNullOrBlank()) {
            etAddress.error = getString(R.string.error_field_required)
            valid = false
        }

        if (etPostalCode.text.isNullOrBlank()) {
            etPostalCode.error = getString(R.string.error_field_required)
            valid = false
        }

        if (etCity.text.isNullOrBlank()) {
            etCity.error = getString(R.string.error_field_required)
            valid = false
        }

        // A field that has since become valid keeps any error set by an earlier call, because this
        // method only sets errors and never clears them.
        return valid
    }

    /**
     * The layout is inflated without attaching it, and the fragment framework then adds the
     * returned view to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_customer_step, container, false)
}
