/*
 * Runs one step of a fast-contract flow, where the user enters or checks a customer's identity and
 * driver-license details and then moves on to pricing. onViewCreated looks up the input fields and
 * fills them from the activity-scoped FastContractViewModel: the contract's customer, the current
 * document and stored postal codes. It then observes pickupDate and documentLive so that later
 * changes rewrite those fields. The birth and issue date fields are filled only through
 * bottom-sheet spinner pickers. The license toggle decides which fields validate() requires. On
 * Next, validate() runs, then onConfirm() builds a Customer and a Document from the fields and
 * pushes them back to the shared view model before navigating.
 */
package com.jaltenix.mc.ed.features.fastcontract

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.textfield.TextInputEditText
import com.drademex.utils.pickers.BirthdateDatePickerFragment
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.data.model.Contract
import com.jaltenix.mc.ed.data.model.Customer
import com.jaltenix.mc.ed.data.model.Document
import com.jaltenix.mc.ed.databinding.FragmentCustomerDocsBinding
import com.jaltenix.mc.mrz.utils.ProgressIndicatorHelper
import com.jaltenix.mc.ed.utils.extensions.DateFormat2
import com.jaltenix.mc.ed.utils.tools.viewBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * CustomerDocsFragment - Captures customer and document (driver license) information
 */
class CustomerDocsFragment : BaseContractFragment() {
    companion object {
        private const val TAG = "CustomerDocsFragment"
        private const val DATE_PATTERN = "dd/MM/yyyy"
    }
    
    /**
     * Scoped to the activity, so earlier and later steps of the flow read and write the same
     * instance, and the values set in onConfirm are what the next fragment sees.
     */
    private val viewModel: FastContractViewModel by sharedViewModel(owner = { requireActivity() })
    
    /**
     * This binding is used here for the progress indicator and the note layout; every other view
     * is looked up with findViewById in onViewCreated.
     */
    private val binding by viewBinding(FragmentCustomerDocsBinding::bind)
    
    // Customer input fields
    private lateinit var firstNameInput: TextInputEditText
    private lateinit var lastNameInput: TextInputEditText
    /**
     * Every text written to this field comes from dateFormat, because both the picker and
     * onConfirm parse it back with that same formatter.
     */
    private lateinit var birthDateInput: TextInputEditText
    private lateinit var birthLocationInput: TextInputEditText
    
    // Document input fields
    private lateinit var documentNumberInput: TextInputEditText
    /**
     * This field holds the license issue date: onConfirm stores it as the document's issuedDate
     * and works out expiryDate from it.
     */
    private lateinit var deliveryDateInput: TextInputEditText
    private lateinit var deliveryAuthorityInput: TextInputEditText
    
    // Postal code fields
    private lateinit var birthPostalCodeInput: TextInputEditText
    private lateinit var authorityPostalCodeInput: TextInputEditText

    // Date picker state flags
    private var birthDatePickerShown = false
    /**
     * Each picker opens only while its flag is false, and the focus-change handlers set the flag
     * back to false when the field loses focus.
     */
    private var deliveryDatePickerShown = false
    
    /**
     * The same instance formats and parses both date fields, so the text shown round-trips to the
     * same day. SimpleDateFormat is not thread-safe, and every use here is in a UI callback.
     */
    private val dateFormat = SimpleDateFormat(DateFormat2.DOCUMENT_DAY_DISPLAY_2.pattern, Locale.getDefault())

    /**
     * Shows the date picker fragment
     */
    private fun showDatePicker(date: Calendar, titleResId: Int): BirthdateDatePickerFragment {
        // Shows the picker under the tag "datepicker" in the parent fragment manager and returns
        // it so the caller can keep a reference.
        val datePicker = BirthdateDatePickerFragment(date, titleResId)
        datePicker.show(parentFragmentManager, "datepicker")
        return datePicker
    }


    /**
     * Pads the view by the system bar insets.
     */
    private fun applySystemBarsPadding(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Replaces the view's existing padding with the system bar insets and returns the insets
        // unconsumed, so child views still receive them.
        val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(
            systemBarsInsets.left,
            systemBarsInsets.top,
            systemBarsInsets.right,
            systemBarsInsets.bottom
        )
        return insets

    }
    /**
     * Builds the picker's start date from the field text. An empty field, a null parse result or a
     * ParseException all fall back to today minus 19 years; for example, on any given day the
     * default is that same day and month nineteen years earlier.
     */
    private fun openBirthDatePicker() {
        if (!birthDatePickerShown) {
            // Parse existing date or default to 19 years old
            val calendar = try {
                val dateText = birthDateInput.text.toString().trim()
                if (dateText.isNotEmpty()) {
                    dateFormat.parse(dateText)?.let {
                        Calendar.getInstance().apply { time = it }
                    } ?: Calendar.getInstance().apply { add(Calendar.YEAR, -19) }
                } else {
                    Calendar.getInstance().apply { add(Calendar.YEAR, -19) }
                }
            } catch (e: Exception) {
                Calendar.getInstance().apply { add(Calendar.YEAR, -19) }
            }

            // The upper bound is the same 19-years-back date, so no birth date later than that can
            // be picked.
            val maxDate = Calendar.getInstance().apply { add(Calendar.YEAR, -19) }
            // The picker hands back a Date, which onBirthDateSelected formats into the field.
            val datePickerDialog = SpinnerDatePickerBottomSheet(
                initialDate = calendar,
                titleResId = R.string.label_birthdate,
                maxDate = maxDate
            ) { selectedDate ->
                onBirthDateSelected(selectedDate)
            }
            // The delivery-date picker uses the same tag.
            datePickerDialog.show(parentFragmentManager, "spinnerDatePicker")
        }
    }

    /**
     * Called when a birth date is selected from the picker.
     */
    private fun onBirthDateSelected(selectedDate: Date) {
        // Formats with the shared dateFormat so the later parse in onConfirm gives back the same
        // day. It also clears any "required" error that validate() left on the field.
        birthDateInput.setText(dateFormat.format(selectedDate))
        birthDateInput.error = null
    }

    /**
     * Resets state when birth date field loses focus.
     */
    private fun onBirthDateFocusChanged(hasFocus: Boolean) {
        // On focus loss the field is made unfocusable with TYPE_NULL and no cursor, so no keyboard
        // appears and the text can only change through the picker opened by a click.
        if (!hasFocus) {
            birthDatePickerShown = false
            birthDateInput.isFocusable = false
            birthDateInput.isFocusableInTouchMode = false
            birthDateInput.inputType = InputType.TYPE_NULL
            birthDateInput.isCursorVisible = false
        }
    }

    /**
     * Sets the birth date text field from a [Calendar] instance.
     */
    private fun setBirthDateText(calendar: Calendar) {
        // Called from the pickupDate observer, so any non-null pickupDate value overwrites the
        // birth date text.
        birthDateInput.setText(dateFormat.format(calendar.time))
    }

    /**
     * Binds scanned document data to the delivery date, document number, authority,
     * and zip code fields. Also updates the scan icon to a done state.
     */
    private fun bindDocumentFields(view: View, document: Document?) {
        // A null document changes nothing, including the icon. Inside a non-null document, each
        // null property leaves its field's current text alone. The icon switches to the done state
        // even when every property is null.
        document?.apply {
            birthDate?.let {
                birthDateInput.setText(dateFormat.format(it))
            }
            issuedDate?.let {
                deliveryDateInput.setText(dateFormat.format(it))
            }
            number?.let {
                documentNumberInput.setText(it)
            }
            issuedAuthority?.let {
                deliveryAuthorityInput.setText(it)
            }
            issuedZipCode?.let {
                authorityPostalCodeInput.setText(it)
            }

            // If we have document data, update the scan status icon
            view.findViewById<ImageView>(R.id.status_icon)
                .setImageResource(R.drawable.fc_ic_scan_done)
        }
    }

    /**
     * Opens a bottom-sheet spinner date picker for the delivery date field.
     */
    private fun openDeliveryDatePicker() {
        // Same flow as the birth picker, but the default start date and the maximum are both two
        // years before today.
        if (!deliveryDatePickerShown) {
            val calendar = try {
                val dateText = deliveryDateInput.text.toString().trim()
                if (dateText.isNotEmpty()) {
                    dateFormat.parse(dateText)?.let {
                        Calendar.getInstance().apply { time = it }
                    } ?: Calendar.getInstance().apply { add(Calendar.YEAR, -2) }
                } else {
                    Calendar.getInstance().apply { add(Calendar.YEAR, -2) }
                }
            } catch (e: Exception) {
                Calendar.getInstance().apply { add(Calendar.YEAR, -2) }
            }

            val maxDate = Calendar.getInstance().apply { add(Calendar.YEAR, -2) }
            // Unlike the birth picker, no titleResId is passed here.
            val datePickerDialog = SpinnerDatePickerBottomSheet(
                initialDate = calendar,
                maxDate = maxDate
            ) { selectedDate ->
                onDeliveryDateSelected(selectedDate)
            }
            datePickerDialog.show(parentFragmentManager, "spinnerDatePicker")
        }
    }

    /**
     * Called when a delivery date is selected from the picker.
     */
    private fun onDeliveryDateSelected(selectedDate: Date) {
        deliveryDateInput.setText(dateFormat.format(selectedDate))
        deliveryDateInput.error = null
    }

    /**
     * Resets state when delivery date field loses focus.
     */
    private fun onDeliveryDateFocusChanged(hasFocus: Boolean) {
        if (!hasFocus) {
            // Mirrors onBirthDateFocusChanged for the issue date field.
            deliveryDatePickerShown = false
            deliveryDateInput.isFocusable = false
            deliveryDateInput.isFocusableInTouchMode = false
            deliveryDateInput.inputType = InputType.TYPE_NULL
            deliveryDateInput.isCursorVisible = false
        }
    }

    /**
     * Handles toggle button state changes for license type (French / International).
     */
    private fun onLicenseTypeChecked(group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
        // Uncheck events are ignored. Choosing international clears the errors on the three fields
        // that validate() skips for that type. Choosing French only logs, and those errors come
        // back on the next validate() if the fields are still blank.
        if (isChecked) {
            when (checkedId) {
                R.id.french_license -> {
                    Log.d(TAG, "French license selected")
                }
                R.id.international_license -> {
                    Log.d(TAG, "International license selected")
                    // Clear errors on fields not required for international licenses
                    deliveryAuthorityInput.error = null
                    birthPostalCodeInput.error = null
                    authorityPostalCodeInput.error = null
                }
            }
        }
    }

    /**
     * Navigates to the scanner screen for driver license scanning.
     */
    private fun onScanDriverLicenseClick() {
        // The "scanType" argument tells the destination screen to scan a driver license.
        val args = Bundle().apply {
            putString("scanType", "driver_license")

        }

        findNavController().navigate(R.id.action_optionsFragment_to_scannerFragment, args)
    }

    /**
     * Validates the form and navigates to the next fragment.
     */
    private fun onSaveClick() {
        // onConfirm must run before navigation so that the next step reads the updated customer
        // and document from the shared view model.
        if (validate()) {
            onConfirm()
            navigateWithContract(R.id.action_customerDocsFragment_to_pricingFragment)
        }
    }

    /**
     * Enables and focuses the last name input, showing the soft keyboard.
     */
    private fun focusLastName() {
        // The last name is re-enabled here because onViewCreated disables it whenever the contract
        // already has a customer.
        lastNameInput.apply {
            isEnabled = true
            requestFocus()
        }
        // Show keyboard
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT only asks for the keyboard; the input method may decline to show it.
        imm.showSoftInput(lastNameInput, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Apply system bar padding on Android 14+ (API 34+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Below API 34 no listener is set, so no system bar padding is applied.
            ViewCompat.setOnApplyWindowInsetsListener(view) { view, insets ->
                applySystemBarsPadding(view, insets)
            }

        }
        // Lets the root view take focus in touch mode.
        view.isFocusableInTouchMode = true

        // Set up the progress indicator for this step
        ProgressIndicatorHelper.updateProgress(binding.pagerProgressIndicator, viewModel.isEmployeeFlow, "customerdocs")
        
        // Initialize UI components
        firstNameInput = view.findViewById(R.id.first_name_input_field)
        lastNameInput = view.findViewById(R.id.last_name_input_field)
        birthDateInput = view.findViewById(R.id.birth_date_input_field)
        birthLocationInput = view.findViewById(R.id.birth_location_input_field)
        documentNumberInput = view.findViewById(R.id.document_number_input_field)
        deliveryDateInput = view.findViewById(R.id.delivery_date_input_field)
        deliveryAuthorityInput = view.findViewById(R.id.delivery_authority_input_field)
        birthPostalCodeInput = view.findViewById(R.id.birthPostalCode)
        authorityPostalCodeInput = view.findViewById(R.id.authorityPostcode)

        // Get customer from contract LiveData
        var customer: Customer? = viewModel.contractLive.value?.customer
        // With an existing customer, both names are filled and locked; the optional birth fields
        // are set only when the customer has them.
        customer?.let {
            firstNameInput.setText(it.firstName)
            lastNameInput.setText(it.lastName)
            firstNameInput.isEnabled = false
            lastNameInput.isEnabled = false
            it.birthDate?.let { birthDate ->
                birthDateInput.setText(dateFormat.format(birthDate))
            }
            it.birthLocation?.let { birthLocation ->
                birthLocationInput.setText(birthLocation)
            }
            it.birthZipCode?.let { birthZipCode ->
                birthPostalCodeInput.setText(birthZipCode)
            }

        }
        // The note field's end icon is the way to unlock and edit the last name.
        binding.noteLayout.setEndIconOnClickListener {
            focusLastName()
        }

        // Get document from FastContractViewModel
        viewModel.documentLive.value?.let { document ->
            document.birthDate?.let {
                birthDateInput.setText(dateFormat.format(it))
            }
            document.issuedDate?.let {
                deliveryDateInput.setText(dateFormat.format(it))
            }
            document.number?.let {
                documentNumberInput.setText(it)
            }
            document.issuedAuthority?.let {
                deliveryAuthorityInput.setText(it)
            }
            document.issuedZipCode?.let {
                authorityPostalCodeInput.setText(it)
            }
        }

        // Retrieve postal codes from shared ViewModel
        viewModel.pickupPostalCodeLive.value?.let { code ->
            birthPostalCodeInput.setText(code)
        }
        // These stored postal codes are applied after the customer and document prefill, so they
        // override the customer's birthZipCode and the document's issuedZipCode.
        viewModel.returnPostalCodeLive.value?.let { code ->
            authorityPostalCodeInput.setText(code)
        }

        // Birthdate picker functionality
        birthDateInput.setOnClickListener {
            openBirthDatePicker()
        }

        birthDateInput.setOnFocusChangeListener { _, hasFocus ->
            onBirthDateFocusChanged(hasFocus)
        }

        // LiveData sends its current value to a new observer once the view lifecycle becomes
        // active, so a non-null pickupDate replaces whatever birth date the prefill above wrote.
        viewModel.pickupDate.observe(viewLifecycleOwner) { calendar ->
            calendar?.let { setBirthDateText(it) }

        }

        // Populate the document fields whenever the document changes
        viewModel.documentLive.observe(viewLifecycleOwner){ document->
            bindDocumentFields(view, document)


        }

        // Delivery date picker functionality
        deliveryDateInput.setOnClickListener {
            openDeliveryDatePicker()
        }

        deliveryDateInput.setOnFocusChangeListener { _, hasFocus ->
            onDeliveryDateFocusChanged(hasFocus)
        }

        // License type toggle group
        val licenseTypeGroup = view.findViewById<MaterialButtonToggleGroup>(R.id.license_type_toggle_group)
        // The default check happens before the listener is added, so it does not reach
        // onLicenseTypeChecked.
        licenseTypeGroup.check(R.id.french_license)
        licenseTypeGroup.addOnButtonCheckedListener { group, checkedId, isChecked ->
            onLicenseTypeChecked(group, checkedId, isChecked)
        }

        // Scan driver license button
        val scanButton = view.findViewById<ImageView>(R.id.status_icon)
        // The status icon is both the scan button and the scan-status indicator that
        // bindDocumentFields updates.
        scanButton.setOnClickListener {
            onScanDriverLicenseClick()
        }

        // Navigation button
        val nextButton = view.findViewById<View>(R.id.btn_next)
        nextButton.setOnClickListener {
            onSaveClick()
        }
    }
    
    /**
     * Unparseable or empty date text becomes null through the caught exception, and a null date
     * leaves the existing customer and document dates unchanged.
     */
    override fun onConfirm() {
        // Extract customer data
        val birthDate = try {
            dateFormat.parse(birthDateInput.text.toString())
        } catch (e: Exception) { null }
        val deliveryDate = try {
            dateFormat.parse(deliveryDateInput.text.toString())
        } catch (e: Exception) { null }
        val birthPostalCode = birthPostalCodeInput.text.toString()
        val authorityPostalCode = authorityPostalCodeInput.text.toString()

        // Store postal codes in shared ViewModel
        viewModel.setPickupPostalCode(birthPostalCode)
        // The postal codes are stored untrimmed, while the customer and document below get trimmed
        // copies.
        viewModel.setReturnPostalCode(authorityPostalCode)


        // Create or update customer while preserving original values
        val currentContract = viewModel.contractLive.value
        val originalCustomer = currentContract?.customer

        // A new Customer receives the original's fields first; then the form values overwrite the
        // name, birth location and birth zip code.
        val updatedCustomer = Customer().apply {
            // Copy all values from original customer to preserve them
            if (originalCustomer != null) {
                id = originalCustomer.id
                code = originalCustomer.code
                idOffice = originalCustomer.idOffice
                revision = originalCustomer.revision
                email = originalCustomer.email
                phone = originalCustomer.phone
                address = originalCustomer.address
                city = originalCustomer.city
                zipCode = originalCustomer.zipCode
                companyName = originalCustomer.companyName
                this.birthDate = originalCustomer.birthDate
                birthLocation = originalCustomer.birthLocation
                birthZipCode = originalCustomer.birthZipCode
            }

            // Update customer info from input fields - use what user entered
            firstName = firstNameInput.text.toString().trim()
            lastName = lastNameInput.text.toString().trim()
            // The local parsed date shadows the property, so the original birthDate is replaced
            // only when parsing succeeded.
            birthDate?.let { this.birthDate = it }
            birthLocation = birthLocationInput.text.toString().trim()
            birthZipCode = birthPostalCode.trim()
        }

        // Debug: Log final customer data being saved
        Log.d(TAG, "CustomerDocsFragment - Final customer data - ID: ${updatedCustomer.id}, Phone: ${updatedCustomer.phone}, Address: ${updatedCustomer.address}, City: ${updatedCustomer.city}")

        viewModel.updateCustomerData(updatedCustomer)
        
        // Create or update document
        val originalDocument = viewModel.documentLive.value
        // With an existing document, apply mutates the very object held by documentLive, and
        // setDocument then republishes it.
        val document = originalDocument ?: Document()
        document.apply {
            type = Document.Type.DRIVER_LICENSE
            number = documentNumberInput.text.toString().trim()
            deliveryDate?.let { issuedDate = it }
            birthDate?.let { this.birthDate = it }
            issuedAuthority = deliveryAuthorityInput.text.toString().trim()
            issuedZipCode = authorityPostalCode.trim()

            // Copy document ID and other metadata from the existing document
            if (originalDocument != null) {
                id = originalDocument.id
                customerId = originalDocument.customerId
                revision = originalDocument.revision
                if (originalDocument.creationDate != null) {
                    creationDate = originalDocument.creationDate
                }
            } else {
                // A new document takes its customerId from the updated customer's id, converted to
                // Long.
                customerId = updatedCustomer.id.toLong()
            }

            // Calculate expiry date (10 years from delivery/issue date)
            deliveryDate?.let { issueDate ->
                val calendar = Calendar.getInstance()
                calendar.time = issueDate
                // Expiry is the issue date plus ten years through Calendar.add, so an issue date
                // on 29 February falls on 28 February when the tenth year is not a leap year. With
                // no parsed issue date, expiryDate is left as it was.
                calendar.add(Calendar.YEAR, 10)
                expiryDate = calendar.time
            }
        }
        viewModel.setDocument(document)
    }
    
    /**
     * Checks every field instead of stopping at the first failure, so all missing fields are
     * marked at once.
     */
    override fun validate(): Boolean {
        var isValid = true

        // Get the selected license type
        val view = view
        val licenseTypeGroup = view?.findViewById<com.google.android.material.button.MaterialButtonToggleGroup>(R.id.license_type_toggle_group)
        // If the view or the toggle group is null, this comparison is false and the form is
        // validated as a French license, with every field required.
        val isInternationalLicense = licenseTypeGroup?.checkedButtonId == R.id.international_license
        
        // isNullOrBlank treats text made only of whitespace as missing.
        if (firstNameInput.text.isNullOrBlank()) {
            firstNameInput.error = getString(R.string.field_required)
            isValid = false
        }
        
        if (lastNameInput.text.isNullOrBlank()) {
            lastNameInput.error = getString(R.string.field_required)
            isValid = false
        }
        
        if (birthDateInput.text.isNullOrBlank()) {
            birthDateInput.error = getString(R.string.field_required)
            isValid = false
        }
        
        if (birthLocationInput.text.isNullOrBlank()) {
            birthLocationInput.error = getString(R.string.field_required)
            isValid = false
        }
        
        if (documentNumberInput.text.isNullOrBlank()) {
            documentNumberInput.error = getString(R.string.field_required)
            isValid = false
        }
        
        if (deliveryDateInput.text.isNullOrBlank()) {
            deliveryDateInput.error = getString(R.string.field_required)
            isValid = false
        }
        
        // Only validate fields required for French license
        if (!isInternationalLicense) {
            if (deliveryAuthorityInput.text.isNullOrBlank()) {
                deliveryAuthorityInput.error = getString(R.string.field_required)
                isValid = false
            }
            
            if (birthPostalCodeInput.text.isNullOrBlank()) {
                birthPostalCodeInput.error = getString(R.string.field_required)
                isValid = false
            }
            
            if (authorityPostalCodeInput.text.isNullOrBlank()) {
                authorityPostalCodeInput.error = getString(R.string.field_required)
                isValid = false
            }
        }
        
        return isValid
    }
    
    /**
     * Inflates the layout without attaching it; onViewCreated and the binding delegate then work
     * on the returned view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_customer_docs, container, false)
    }
}
