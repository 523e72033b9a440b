/*
 * Collects the agent's drawn signature as the last step of the fast contract flow and then submits
 * the contract. The Next button is enabled only while the pad holds a signature; pressing it
 * stores the optional comment and dispatches on the contract state. A PICKUP contract is completed
 * locally in one synchronous pass. Any other state first creates the customer on the server,
 * unless an id is already known. It then creates the contract, and only a 201 reply fills in the
 * remaining fields, saves them locally, queues the contract for upload and returns to
 * ChoiceActivity. All flow data is read from the activity-scoped FastContractViewModel, and
 * createdCustomerId carries the server's customer id across retries.
 */
package com.jaltenix.mc.ed.features.fastcontract

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.data.contentproviders.CustomerProvider
import com.jaltenix.mc.ed.data.model.Agent
import com.jaltenix.mc.ed.data.model.Company
import com.jaltenix.mc.ed.data.model.Contract
import com.jaltenix.mc.ed.data.model.CreateContract
import com.jaltenix.mc.ed.data.model.CreateCustomer
import com.jaltenix.mc.ed.data.model.Customer
import com.jaltenix.mc.ed.data.model.Document
import com.jaltenix.mc.ed.data.model.Office
import com.jaltenix.mc.ed.data.model.Photo
import com.jaltenix.mc.ed.data.synchronization.SyncBuffer
import com.jaltenix.mc.ed.data.synchronization.UpSynchroService
import com.jaltenix.mc.ed.databinding.FragmentSignatureAgentStepBinding
import com.jaltenix.mc.ed.features.choice.ChoiceActivity
import com.jaltenix.mc.ed.network.ApiClient
import com.jaltenix.mc.ed.network.NetworkUrls
import com.jaltenix.mc.ed.network.RentalBackendApi
import com.jaltenix.mc.mrz.utils.DateUtils
import com.jaltenix.mc.mrz.utils.ProgressIndicatorHelper
import com.jaltenix.mc.ed.utils.extensions.DateFormat2
import com.jaltenix.mc.ed.utils.extensions.format2
import com.jaltenix.mc.ed.utils.tools.viewBinding
import com.jaltenix.mc.ed.utils.views.SignView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Screen for the agent-signature step. The signature, comment and submission logic live here,
 * while the data gathered by earlier steps is read from the shared ViewModel rather than passed
 * in.
 */
class SignatureAgentStepFragment : BaseContractFragment() {
    /**
     * sharedViewModel scopes the instance to the host activity, so this is the same object the
     * earlier steps filled; reading contractLive.value here sees their work.
     */
    private val viewModel: FastContractViewModel by sharedViewModel()
    /**
     * Bound from the view returned by onCreateView, so it is usable only while that view exists,
     * from onViewCreated until the view is destroyed.
     */
    private val binding: FragmentSignatureAgentStepBinding by viewBinding(FragmentSignatureAgentStepBinding::bind)

    /**
     * Assigned in onViewCreated before any listener that calls validate() is attached; validate()
     * reads it, so calling validate() earlier would throw because the lateinit is not yet set.
     */
    private lateinit var mSignView: SignView

    private var pickupStep: Int = 7
    private var returnStep: Int =6
    private var commentText = ""
    private var employeeFlow = false
    /**
     * Id returned by the last successful customer creation on this fragment instance.
     * createCustomerAndContract compares it with customer.id so that, if contract creation then
     * fails and the agent presses Next again, the customer is not posted a second time. Example:
     * the server returns 57, contract creation answers 409, and the retry sees customer.id 57
     * equal to createdCustomerId, so it goes straight to createContractOnServer. The starting
     * value 0 never matches, because that branch also requires an id above 0.
     */
    private var createdCustomerId = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only inflates the layout; the binding delegate binds to this view later through
        // FragmentSignatureAgentStepBinding::bind.
        return inflater.inflate(R.layout.fragment_signature_agent_step, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Configuration des insets pour Android 14+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // On API 34 and above, pads the root view by the system bar insets so content is not
            // drawn under them. The insets are returned unconsumed, so child views still receive
            // them.
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
                insets
            }
        }

        // Debug du ViewModel
        Log.d("SignatureAgentStepFragment", "=== FRAGMENT CREATED DEBUG ===")
        Log.d("SignatureAgentStepFragment", "ViewModel: $viewModel")
        Log.d("SignatureAgentStepFragment", "ViewModel contract: ${viewModel.contractLive.value}")
        Log.d("SignatureAgentStepFragment", "ViewModel isEmployeeFlow: ${viewModel.isEmployeeFlow}")
        val contract = viewModel.contractLive.value
        Log.d("SignatureAgentStepFragment", "Contract customer: ${contract?.customer}")
        Log.d("SignatureAgentStepFragment", "=== END FRAGMENT CREATED DEBUG ===")

        // Indicateur de progression pour l'étape Signature Agent
        ProgressIndicatorHelper.updateProgress(binding.pagerProgressIndicator, viewModel.isEmployeeFlow, "signatureagent")

        // The date shown on the pad is taken once, when the view is created, not when the agent
        // actually signs.
        binding.signView.date = Date().format2(DateFormat2.FULL)
        mSignView = binding.signView
        // Hidden until the comment checkbox is checked; the checkbox listener below is the only
        // place that shows it.
        binding.commentInput.visibility = View.GONE

        // Configuration du SignView
        binding.signView.onSignedListener = (object : SignView.OnSignedListener {
            // Clearing the pad also drops the stored signature and disables Next, so an earlier
            // signature cannot be submitted with an empty pad.
            override fun onCleared() {
                Log.d("SignatureAgentStepFragment", "Signature cleared")
                viewModel.clearAgentSignature() // Nettoyer la signature dans le ViewModel
                binding.cancelButton.isEnabled = false
            }

            override fun onSigned() {
                Log.d("SignatureAgentStepFragment", "Signature drawn")
                // The bitmap is handed to the ViewModel, which produces agentSignResultLive; the
                // submit paths later copy its signFileName into the contract. validate() then
                // enables Next because the pad is signed.
                val bitmap = binding.signView.getImageBitmap()
                viewModel.saveAgentSignature(bitmap, requireContext())
                validate()
            }
        })

        // Bouton OK pour effacer
        binding.okButton.setOnClickListener {
            Log.d("SignatureAgentStepFragment", "Clear button clicked")
            // Resets both the pad and the ViewModel copy and disables Next, leaving the same state
            // as the onCleared callback.
            binding.signView.clear()
            viewModel.clearAgentSignature() // Nettoyer la signature dans le ViewModel
            binding.cancelButton.isEnabled = false
        }

        // Observer l'état de la signature dans le ViewModel
        viewModel.agentSignResultLive.observe(viewLifecycleOwner) { result ->
            Log.d("SignatureAgentStepFragment", "Agent signature state changed in ViewModel")
            validate() // Recalculer la validation
        }

        // Observer les changements du contrat dans le ViewModel
        viewModel.contractLive.observe(viewLifecycleOwner) { contract ->
            Log.d("SignatureAgentStepFragment", "Contract changed in ViewModel: $contract")
            Log.d("SignatureAgentStepFragment", "Contract customer: ${contract?.customer}")
        }

        // Toggle for comment input
        binding.agreeCheckBox.setOnCheckedChangeListener { _, isChecked ->
            Log.d("SignatureAgentStepFragment", "Comment checkbox changed: $isChecked")
            // Checking shows the input. Unchecking both empties and hides it, so text the agent
            // abandoned is not left behind a hidden field.
            if (isChecked) {
                binding.commentInput.visibility = View.VISIBLE
            } else {
                binding.commentInput.setText("")
                binding.commentInput.visibility = View.GONE
            }
        }

        // Configuration du bouton Next
        binding.cancelButton.isEnabled = false
        binding.cancelButton.setOnClickListener {
            Log.d("SignatureAgentStepFragment", "Next button clicked - enabled: ${binding.cancelButton.isEnabled}")

            // Validity is checked again at press time. onConfirm() runs first so the comment is
            // already in the ViewModel before submitContract() starts any saving or network work.
            if (validate()) {
                Log.d("SignatureAgentStepFragment", "Step validated, saving data and submitting contract")
                onConfirm() // Appeler onConfirm() pour sauvegarder le commentaire
                submitContract()
            } else {
                Log.d("SignatureAgentStepFragment", "Step validation failed")
            }
        }
    }

    /**
     * Reads the contract from the shared ViewModel and chooses the submission path. If there is no
     * contract, it only logs and returns: no dialog is shown and no message reaches the user.
     */
    private fun submitContract() {
        Log.d("SignatureAgentStepFragment", "Starting contract submission")

        // Debug complet du contrat
        Log.d("SignatureAgentStepFragment", "=== CONTRACT DEBUG ===")
        Log.d("SignatureAgentStepFragment", "ViewModel contract: ${viewModel.contractLive.value}")
        Log.d("SignatureAgentStepFragment", "ViewModel isEmployeeFlow: ${viewModel.isEmployeeFlow}")

        val contract = viewModel.contractLive.value ?: run {
            Log.e("SignatureAgentStepFragment", "No contract available")
            return
        }

        Log.d("SignatureAgentStepFragment", "Contract state: ${contract.stateCode}")
        Log.d("SignatureAgentStepFragment", "Contract customer: ${contract.customer}")
        Log.d("SignatureAgentStepFragment", "Contract customer ID: ${contract.customer?.id}")
        Log.d("SignatureAgentStepFragment", "Contract customer name: ${contract.customer?.firstName} ${contract.customer?.lastName}")
        Log.d("SignatureAgentStepFragment", "=== END CONTRACT DEBUG ===")

        // PENDING goes through server customer and contract creation, and PICKUP is completed
        // locally by updateExistingContract. Every other state code falls into the creation path
        // as well.
        when (contract.stateCode) {
            Contract.STATE_PENDING -> {
                Log.d("SignatureAgentStepFragment", "Contract state is PENDING - creating customer and contract")
                // First create the customer, then create the contract
                createCustomerAndContract(contract)
            }
            Contract.STATE_PICKUP -> {
                Log.d("SignatureAgentStepFragment", "Contract state is PICKUP - updating existing contract")
                updateExistingContract(contract)
            }
            else -> {
                Log.w("SignatureAgentStepFragment", "Unknown contract state: ${contract.stateCode}")
                // Default to creating customer and contract
                createCustomerAndContract(contract)
            }
        }
    }

    /**
     * Completes a PICKUP contract entirely on the main thread, with no server call of its own. It
     * sets the return agent, signature and default damages, then stamps the return date, timing
     * and upload status. It saves to the local database, queues a sync and navigates away. Any
     * exception in these steps is caught, the dialog is closed, a toast is shown and the screen
     * stays open. Fields already assigned to the contract object before the exception keep their
     * new values.
     */
    private fun updateExistingContract(contract: Contract) {
        Log.d("SignatureAgentStepFragment", "Updating existing contract for PICKUP state")
        
        // Show progress dialog
        val progressDialog = ProgressDialog(requireContext()).apply {
            setMessage(getString(R.string.saving_contract))
            show()
        }
        
        try {
            // 1. Update vehicle data
            val vehicle = viewModel.vehicleLive.value
            // With no vehicle in the ViewModel, the vehicle data in the contract is left as it
            // was.
            if (vehicle != null) {
                viewModel.updateVehicleData(vehicle)
                Log.d("SignatureAgentStepFragment", "Updated vehicle data in contract")
            }
            
            // 2. Get company and office information
            val company = Company.getForAgent(requireContext())
            val office = Office.getCurrent(requireContext())
            
            if (company == null || office == null) {
                Log.e("SignatureAgentStepFragment", "Company or office is null - company: $company, office: $office")
                progressDialog.dismiss()
                return
            }
            
            // 3. Set return agent information
            val agent = Agent.getCurrent(requireContext())
            if (agent != null) {
                contract.returnAgent = agent
                contract.idReturnAgent = agent.getId()
                contract.returnIdOffice = agent.getIdOffice()
                Log.d("SignatureAgentStepFragment", "Set return agent: ${agent.getUsername()}, ID: ${agent.getId()}")
            }
            
            // 4. Save the signature
            val agentSignResult = viewModel.agentSignResultLive.value
            if (agentSignResult != null) {
                contract.agentSignature = agentSignResult.signFileName
                Log.d("SignatureAgentStepFragment", "Set return agent signature: ${agentSignResult.signFileName}")
            }
            
            // 5. Update return values
            viewModel.leftDamageRatingLive.value?.let { contract.returnKm = it }
            viewModel.rightDamageRatingLive.value?.let { contract.returnGaz = it }
            viewModel.cleanlinessRatingLive.value?.let { contract.returnAdBlue = it }
            viewModel.interiorRatingLive.value?.let { contract.returnTimeMeter = it }
            
            // 6. For Employee flow: ensure all required data is populated
            if (viewModel.isEmployeeFlow) {
                Log.d("SignatureAgentStepFragment", "Employee flow - ensuring all required contract data is populated")
                ensureEmployeeContractIntegrity(contract)
            }
            
            // 7. Initialize damages if hasDamages is null
            if (contract.hasDamages == null) {
                contract.hasDamages = Contract.Damages.NO_DAMAGE
                Log.d("SignatureAgentStepFragment", "Initialized empty damages object")
            }
            
            // 8. Synchronize photo statuses
            val photos = Photo.getPhotosByVehicle(requireContext(), contract.vehicle.getId())
            for (photo in photos) {
                when (photo.status) {
                    Photo.Status.TO_DEL -> {
                        photo.status = Photo.Status.DEL
                        Photo.updateStatusByName(requireContext(), photo.getName(), Photo.Status.DEL)
                    }
                    Photo.Status.TO_NEW -> {
                        photo.status = Photo.Status.NEW
                        Photo.updateStatusByName(requireContext(), photo.getName(), Photo.Status.NEW)
                    }
                }
            }
            
            // 9. Set return date and timing
            val returnDate = DateUtils.format(Date(), "yyyyMMddHHmm", DateUtils.getLocale(requireContext()))
            contract.returnDate = returnDate
            // timingEdlStop is epoch milliseconds at completion. STATUS_WAITING_FOR_UPLOAD marks
            // the contract as still to be sent by synchronization.
            contract.timingEdlStop = System.currentTimeMillis()
            contract.status = Contract.STATUS_WAITING_FOR_UPLOAD
            
            // 10. Save the contract to local database
            contract.updateInDatabase(requireContext())
            
            // 11. Add to sync buffer and trigger sync
            val syncKey = "contract/" + contract.number
            SyncBuffer.put(syncKey, contract)
            
            // Asks UpSynchroService to start with the start_now extra set to true, right after the
            // contract is buffered.
            val syncIntent = Intent(requireContext(), UpSynchroService::class.java).apply {
                putExtra("start_now", true)
            }
            requireContext().startService(syncIntent)
            
            // Dismissed before navigation, because the activity holding this fragment is finished
            // just below.
            progressDialog.dismiss()
            
            // Navigate to ChoiceActivity
            val intent = Intent(requireContext(), ChoiceActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
            requireActivity().finish()
            
        } catch (e: Exception) {
            Log.e("SignatureAgentStepFragment", "Error updating contract", e)
            progressDialog.dismiss()
            Toast.makeText(requireContext(), R.string.error_saving_contract, Toast.LENGTH_LONG).show()
        }
    }
    
    /**
     * Helper method to check if a customer already exists in the local database
     */
    private fun isCustomerInLocalDb(customerId: Int): Boolean {
        val selection = "_id = ?"
        val selectionArgs = arrayOf(customerId.toString())
        
        requireContext().contentResolver.query(
            CustomerProvider.CONTENT_URI,
            null,
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            return cursor.count > 0
        }
        return false
    }

    /**
     * Entry point for contracts that are not PICKUP. It shows a progress dialog that is handed on
     * to createContractOnServer and dismissed on every exit path. Either the known customer is
     * saved or updated locally and contract creation starts at once, or the customer is posted to
     * the server first. In that case contract creation starts only from the 201 callback, once the
     * server id is known.
     */
    private fun createCustomerAndContract(contract: Contract) {
        val progressDialog = ProgressDialog(requireContext()).apply {
            setMessage(getString(R.string.saving_customer))
            show()
        }

        val company = Company.getForAgent(requireContext())
        val office = Office.getCurrent(requireContext())

        // Unlike the missing-customer case below, this exit shows no message to the user.
        if (company == null || office == null) {
            Log.e("SignatureAgentStepFragment", "Company or office is null - company: $company, office: $office")
            progressDialog.dismiss()
            return
        }

        // The customer must already be attached to the contract by an earlier step; without it the
        // agent is told to go back and select one.
        val customer = contract.customer
        if (customer == null) {
            Log.e("SignatureAgentStepFragment", "No customer data available")
            progressDialog.dismiss()
            Toast.makeText(requireContext(), "Customer data is missing. Please go back and select a customer.", Toast.LENGTH_LONG).show()
            return
        }
        
        // May be null. In that case every document field below is sent as an empty string and no
        // Document row is created after the customer is created.
        val document = viewModel.documentLive.value
        
        // Check if this is an employee customer - if so, skip customer creation
        val isEmployeeCustomer = viewModel.isEmployeeFlow
        Log.d("SignatureAgentStepFragment", "Is employee customer: $isEmployeeCustomer")
        
        // An employee customer with an id of 0 or less is not skipped. It falls through and is
        // created on the server like a regular customer. A customer already created on the server
        // by this screen is not posted again.
        if ((isEmployeeCustomer || customer.id == createdCustomerId) && customer.id > 0) {
            Log.d("SignatureAgentStepFragment", "Employee customer already exists with ID: ${customer.id}, skipping customer creation and going directly to contract creation")
            
            // For employee customers, we already have the customer ID, so we can go directly to contract creation
            val customerId = customer.id
            
            // Check if the employee customer is in local DB, if not insert it
            if (!isCustomerInLocalDb(customerId)) {
                Log.d("SignatureAgentStepFragment", "Employee customer not in local DB, inserting: ID=$customerId")
                customer.save(requireContext())
            } else {
                Log.d("SignatureAgentStepFragment", "Employee customer already in local DB: ID=$customerId")
                customer.update(requireContext())
            }
            
            // Now create the contract
            createContractOnServer(customer, progressDialog)
            return
        }
        
        // For regular customers, proceed with customer creation
        val retrofit = ApiClient.createService(NetworkUrls.getBaseUrl(requireContext()))
        val api = retrofit.create(RentalBackendApi::class.java)
        
        // Extract document data or use empty strings as fallback
        val docNumber = document?.number ?: ""
        // Dates are sent as yyyy-MM-dd using the default locale; a missing document or a null date
        // gives an empty string.
        val issuedDate = document?.issuedDate?.let { DateUtils.format(it, "yyyy-MM-dd", Locale.getDefault()) } ?: ""
        val issuingAuthority = document?.issuedAuthority ?: ""
        val issuedZipCode = document?.issuedZipCode ?: ""
        val documentExpiryDate = document?.expiryDate?.let { DateUtils.format(it, "yyyy-MM-dd", Locale.getDefault()) } ?: ""
        val documentBirthDate = document?.birthDate?.let { DateUtils.format(it, "yyyy-MM-dd", Locale.getDefault()) } ?: ""
        
        // customer.code is sent as the code field. The real id comes back in the 201
        // response.
        val call = api.createCustomer(
            NetworkUrls.getApiBaseUrl(requireContext()),
            true,
            customer.code,
            customer.firstName,
            customer.lastName,
            customer.email ?: "",
            customer.phone ?: "",
            customer.address ?: "",
            customer.city ?: "",
            customer.zipCode ?: "",
            customer.birthDateText,
            customer.birthLocation,
            customer.birthZipCode,
            customer.companyName,
            company.id, // idCompany
            office.id, // idOffice
            Document.Type.DRIVER_LICENSE.toString(), // document type
            docNumber,
            issuedDate,
            issuingAuthority,
            issuedZipCode,
            documentExpiryDate,
            documentBirthDate
        )
        
        // Retrofit on Android delivers these callbacks on the main thread. If the fragment is no
        // longer added, the dialog is closed and nothing else runs, because requireContext() would
        // throw once the fragment is detached.
        call.enqueue(object : Callback<CreateCustomer> {
            override fun onResponse(call: Call<CreateCustomer>, response: Response<CreateCustomer>) {
                if (!isAdded) { progressDialog.dismiss(); return }
                when (response.code()) {
                    // Only a 201 with a body continues. The server id and code replace the local
                    // values, the id is remembered in createdCustomerId for retries, and the
                    // customer is inserted or updated locally. If there was a document, a copy is
                    // attached to the new id, and then contract creation starts. A 201 without a
                    // body ends with the customer-creation error toast.
                    201 -> {
                        response.body()?.let { createResponse ->
                            // Update customer with server response
                            customer?.id = createResponse.getIdCustomer()
                            customer?.code = createResponse.getCode()
                            createdCustomerId = createResponse.getIdCustomer()
                            
                            // Save to local DB
                            customer?.let {
                                if (isCustomerInLocalDb(it.id)) {
                                    it.update(requireContext())
                                } else {
                                    it.save(requireContext())
                                }
                            }
                            
                            // Save document for the customer
                            if (document != null) {
                                // The copy gets the next local document id and the server customer
                                // id as a Long, with 0 if the id were null. Its type is always
                                // DRIVER_LICENSE, whatever the source document's type.
                                val newDocument = Document().apply {
                                    setId(Document.getNextLocalId(requireContext()))
                                    setCustomerId(customer?.id?.toLong() ?: 0L)
                                    type = Document.Type.DRIVER_LICENSE
                                    number = document.number
                                    this.issuedDate = document.issuedDate
                                    expiryDate = document.expiryDate
                                    birthDate = document.birthDate
                                    issuedAuthority = document.issuedAuthority
                                    this.issuedZipCode = document.issuedZipCode
                                }
                                newDocument.insert(requireContext())
                            }
                            
                            createContractOnServer(customer, progressDialog)
                        } ?: run {
                            progressDialog.dismiss()
                            Toast.makeText(requireContext(), R.string.error_customer_creation, Toast.LENGTH_LONG).show()
                        }
                    }
                    // Each error code closes the dialog and shows its own message. customer.id and
                    // createdCustomerId are not changed, so pressing Next again posts the customer
                    // anew.
                    400 -> {
                        progressDialog.dismiss()
                        Toast.makeText(requireContext(), R.string.error_missing_parameters, Toast.LENGTH_LONG).show()
                    }
                    409 -> {
                        progressDialog.dismiss()
                        Toast.makeText(requireContext(), R.string.error_customer_exists, Toast.LENGTH_LONG).show()
                    }
                    422 -> {
                        progressDialog.dismiss()
                        Toast.makeText(requireContext(), "Validation failed for customer data", Toast.LENGTH_LONG).show()
                    }
                    else -> {
                        progressDialog.dismiss()
                        Toast.makeText(requireContext(), "Customer creation failed with code: ${response.code()}", Toast.LENGTH_LONG).show()
                    }
                }
            }

            // The dialog is closed before the isAdded check, so it does not stay on screen when
            // the fragment has been detached; the toast is shown only while the fragment is
            // attached.
            override fun onFailure(call: Call<CreateCustomer>, t: Throwable) {
                Log.e("SignatureAgentStepFragment", "Network error creating customer", t)
                progressDialog.dismiss()
                if (!isAdded) return
                Toast.makeText(requireContext(), R.string.error_customer_creation, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Posts the contract for the given customer and, on a 201 with a body, completes the contract
     * locally like the PICKUP path: it sets agents, timings, signature, readings and photo states,
     * then saves, queues the sync and navigates. The contract is read again from the ViewModel
     * rather than taken from the caller. Every exit dismisses progressDialog.
     */
    private fun createContractOnServer(customer: Customer, progressDialog: ProgressDialog) {
        val contract = viewModel.contractLive.value ?: run {
            Log.e("SignatureAgentStepFragment", "No contract available")
            progressDialog.dismiss()
            return
        }
        
        // Update vehicle data in contract
        viewModel.vehicleLive.value?.let {
            viewModel.updateVehicleData(it)
            Log.d("SignatureAgentStepFragment", "Updated vehicle data in contract")
        }
        
        // Get pickup and return dates
        val pickupCal = (viewModel.pickupCalendarLive.value ?: Calendar.getInstance())
        val returnCal = (viewModel.returnCalendarLive.value ?: Calendar.getInstance())

        // Format date as yyyyMMddHHmm
        val pickupDate = String.format(
            "%04d%02d%02d%02d%02d",
            pickupCal.get(Calendar.YEAR),
            pickupCal.get(Calendar.MONTH) + 1,
            pickupCal.get(Calendar.DAY_OF_MONTH),
            pickupCal.get(Calendar.HOUR_OF_DAY),
            pickupCal.get(Calendar.MINUTE)
        )

        val returnDate = String.format(
            "%04d%02d%02d%02d%02d",
            returnCal.get(Calendar.YEAR),
            returnCal.get(Calendar.MONTH) + 1,
            returnCal.get(Calendar.DAY_OF_MONTH),
            returnCal.get(Calendar.HOUR_OF_DAY),
            returnCal.get(Calendar.MINUTE)
        )

        val company = Company.getForAgent(requireContext())
        val office = Office.getCurrent(requireContext())
        
        if (company == null || office == null) {
            Log.e("SignatureAgentStepFragment", "Company or office is null - company: $company, office: $office")
            progressDialog.dismiss()
            return
        }

        val retrofit = ApiClient.createService(NetworkUrls.getBaseUrl(requireContext()))
        val api = retrofit.create(RentalBackendApi::class.java)

        // The contract id is sent empty and contractual is always false. The second phone falls
        // back to an empty string, and the allowance values are the ones on the contract at this
        // moment.
        val call = api.createContract(
            NetworkUrls.getApiBaseUrl(requireContext()),
            true,
            "", // idContract - can be empty
            contract.vehicle.id, // idVehicle
            customer.id, // idCustomer
            contract.isAllowanceAccepted, // allowanceAccepted
            contract.allowance, // allowance
            false, // contractual
            viewModel.alternateNumberLive.value ?: "", // secondPhone
            pickupDate, // date (formatted as yyyyMMddHHmm)
            returnDate, // returnDate (formatted as yyyyMMddHHmm)
            contract.quotation, // isQuot
            company.id, // idCompany
            office.id // idOffice
        )

        call.enqueue(object : Callback<CreateContract> {
            override fun onResponse(call: Call<CreateContract>, response: Response<CreateContract>) {
                // The dialog is closed first, before the isAdded check, so every response removes
                // it even if the fragment is gone.
                progressDialog.dismiss()
                if (!isAdded) return
                
                when (response?.code()) {
                    // Only a 201 carrying a body runs the completion steps below; the server's id
                    // and number replace the local ones, and the number is used later for the sync
                    // key.
                    201 -> {
                        // Success - Contract created
                        response.body()?.let { contractResponse ->
                            Log.d("SignatureAgentStepFragment", "Contract created successfully with ID: ${contractResponse.getIdContract()}")
                            
                            // Update contract with server response
                            contract.id = contractResponse.getIdContract()
                            contract.number = contractResponse.getNumber()
                            
                            // Set pickup agent information (current agent)
                            val agent = Agent.getCurrent(requireContext())
                            // The current agent becomes the pickup agent; if there is none, those
                            // fields keep their previous values.
                            if (agent != null) {
                                contract.pickupAgent = agent
                                contract.idPickupAgent = agent.getId()
                                contract.pickupIdOffice = agent.getIdOffice()
                                Log.d("SignatureAgentStepFragment", "Set pickup agent: ${agent.getUsername()}, ID: ${agent.getId()}")
                            }
                            
                            // Set deposit amount from vehicle's deductibleInsurance
                            contract.vehicle?.let { vehicle ->
                                val depositAmount = vehicle.deductibleInsurance
                                contract.allowance = depositAmount
                                contract.setAllowanceAccepted(1) // Accepted
                                Log.d("SignatureAgentStepFragment", "Set deposit amount to: $depositAmount from vehicle deductible insurance")
                            }
                            
                            // Set EDL start timing
                            val pickupCal = viewModel.pickupCalendarLive.value ?: Calendar.getInstance()
                            contract.timingEdlStart = pickupCal.timeInMillis
                            Log.d("SignatureAgentStepFragment", "Set EDL start timing: ${pickupCal.timeInMillis}")
                            
                            // Set EDL stop timing (current time)
                            contract.timingEdlStop = System.currentTimeMillis()
                            
                            contract.status = Contract.STATUS_WAITING_FOR_UPLOAD
                            
                            // Set return office information
                            contract.returnIdOffice = office.id
                            
                            // Save the signature
                            val agentSignResult = viewModel.agentSignResultLive.value
                            if (agentSignResult != null) {
                                contract.agentSignature = agentSignResult.signFileName
                                Log.d("SignatureAgentStepFragment", "Set pickup agent signature: ${agentSignResult.signFileName}")
                            }
                            
                            // Initialize damages if hasDamages is null
                            if (contract.hasDamages == null) {
                                contract.hasDamages = Contract.Damages.NO_DAMAGE
                                Log.d("SignatureAgentStepFragment", "Initialized empty damages object for PENDING contract")
                            }
                            
                            // Save the step data from the ViewModel to the contract
                            viewModel.fuelLevelLive.value?.let { contract.pickupKm = it }
                            viewModel.mileageLive.value?.let { contract.pickupGaz = it }
                            viewModel.frontDamageRatingLive.value?.let { contract.pickupAdBlue = it }
                            viewModel.rearDamageRatingLive.value?.let { contract.pickupTimeMeter = it }
                            
                            viewModel.leftDamageRatingLive.value?.let { contract.returnKm = it }
                            viewModel.rightDamageRatingLive.value?.let { contract.returnGaz = it }
                            viewModel.cleanlinessRatingLive.value?.let { contract.returnAdBlue = it }
                            viewModel.interiorRatingLive.value?.let { contract.returnTimeMeter = it }
                            
                            // For Employee flow: ensure all required data is populated
                            if (viewModel.isEmployeeFlow) {
                                Log.d("SignatureAgentStepFragment", "Employee flow - ensuring contract data integrity for new contract")
                                ensureEmployeeContractIntegrity(contract)
                            }
                            
                            // Synchroniser les statuts des photos après création du contrat
                            val photos = Photo.getPhotosByVehicle(requireContext(), contract.vehicle.getId())
                            for (photo in photos) {
                                when (photo.status) {
                                    Photo.Status.TO_DEL -> {
                                        photo.status = Photo.Status.DEL
                                        Photo.updateStatusByName(requireContext(), photo.getName(), Photo.Status.DEL)
                                    }
                                    Photo.Status.TO_NEW -> {
                                        photo.status = Photo.Status.NEW
                                        Photo.updateStatusByName(requireContext(), photo.getName(), Photo.Status.NEW)
                                    }
                                }
                            }
                            
                            // Current date/time
                            val currentDateString = DateUtils.format(Date(), "yyyyMMddHHmm", DateUtils.getLocale(requireContext()))
                            
                            // Set the appropriate date field based on contract state
                            if (contract.stateCode == Contract.STATE_PENDING) {
                                // For PENDING state, set pickupDate
                                contract.pickupDate = currentDateString
                            } else if (contract.stateCode == Contract.STATE_PICKUP) {
                                // For PICKUP state, set returnDate
                                contract.returnDate = currentDateString
                            }
                            
                            // Save the contract to local database
                            contract.updateInDatabase(requireContext())
                            
                            // Add to sync buffer and trigger sync
                            val syncKey = "contract/" + contract.number
                            SyncBuffer.put(syncKey, contract)
                            
                            val syncIntent = Intent(requireContext(), UpSynchroService::class.java).apply {
                                putExtra("start_now", true)
                            }
                            requireContext().startService(syncIntent)
                            
                            // Navigate to ChoiceActivity
                            val intent = Intent(requireContext(), ChoiceActivity::class.java).apply {
                                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                            startActivity(intent)
                            requireActivity().finish()
                        }
                    }
                    // Error responses only show a message; the customer created earlier stays
                    // recorded in createdCustomerId, so a retry skips customer creation.
                    400 -> {
                        // Invalid parameters in request
                        Log.e("SignatureAgentStepFragment", "Invalid parameters in contract creation request")
                        Toast.makeText(requireContext(), R.string.error_missing_parameters, Toast.LENGTH_LONG).show()
                    }
                    409 -> {
                        // Contract number already exists
                        Log.e("SignatureAgentStepFragment", "Contract number already exists")
                        Toast.makeText(requireContext(), R.string.error_contract_number_exists, Toast.LENGTH_LONG).show()
                    }
                    else -> {
                        // Other errors (401, 404, 500, etc.)
                        Log.e("SignatureAgentStepFragment", "Error creating contract: ${response?.code()}")
                        Toast.makeText(requireContext(), R.string.error_contract_creation, Toast.LENGTH_LONG).show()
                    }
                }
            }

            // Network failure: the dialog is closed first, and the message is shown only while the
            // fragment is still attached.
            override fun onFailure(call: Call<CreateContract>, t: Throwable) {
                Log.e("SignatureAgentStepFragment", "Network error creating contract", t)
                progressDialog.dismiss()
                if (!isAdded) return
                Toast.makeText(requireContext(), R.string.error_contract_creation, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Runs before submission. The comment is stored only when the checkbox is checked; an
     * unchecked box does not clear a comment saved earlier in the ViewModel.
     */
    override fun onConfirm() {
        // le commentaire est sauvegardé dans le ViewModel si la checkbox est cochée
        if (binding.agreeCheckBox.isChecked) {
            viewModel.setAgentComment(binding.commentInput.text.toString())
        }
    }

    /**
     * Has a side effect besides its result: it sets Next to enabled exactly when the pad reports a
     * signature. It is called from the pad listener, the signature observer and the Next button,
     * so all three keep the button in step with the pad.
     */
    override fun validate(): Boolean {
        val signatureValid = mSignView.isSigned()
        Log.d("SignatureAgentStepFragment", "Validating step - signature valid: $signatureValid")

        // Activer le bouton seulement si la signature est valide
        binding.cancelButton.isEnabled = signatureValid

        Log.d("SignatureAgentStepFragment", "Button state updated - enabled: ${binding.cancelButton.isEnabled}, isClickable: ${binding.cancelButton.isClickable}, isFocusable: ${binding.cancelButton.isFocusable}")

        return signatureValid
    }
    
    /**
     * Ensures that all required contract data is populated for Employee flow
     */
    private fun ensureEmployeeContractIntegrity(contract: Contract) {
        Log.d("SignatureAgentStepFragment", "Ensuring employee contract data integrity")
        
        // Check if customer data is properly set
        if (contract.customer == null) {
            Log.e("SignatureAgentStepFragment", "Customer data is missing from contract!")
            return
        }
        
        // Check if vehicle data is properly set
        if (contract.vehicle == null) {
            Log.e("SignatureAgentStepFragment", "Vehicle data is missing from contract!")
            return
        }
        
        // Ensure basic contract data is populated
        if (contract.pickupKm == 0) {
            viewModel.fuelLevelLive.value?.let { contract.pickupKm = it }
            Log.d("SignatureAgentStepFragment", "Set pickup km from ViewModel: ${viewModel.fuelLevelLive.value}")
        }
        
        if (contract.pickupGaz == 0) {
            viewModel.mileageLive.value?.let { contract.pickupGaz = it }
            Log.d("SignatureAgentStepFragment", "Set pickup gaz from ViewModel: ${viewModel.mileageLive.value}")
        }
        
        if (contract.pickupAdBlue == 0) {
            viewModel.frontDamageRatingLive.value?.let { contract.pickupAdBlue = it }
        }
        
        if (contract.pickupTimeMeter == 0) {
            viewModel.rearDamageRatingLive.value?.let { contract.pickupTimeMeter = it }
        }
        
        // Ensure return data is populated
        if (contract.returnKm == 0) {
            viewModel.leftDamageRatingLive.value?.let { contract.returnKm = it }
            Log.d("SignatureAgentStepFragment", "Set return km from ViewModel: ${viewModel.leftDamageRatingLive.value}")
        }
        
        if (contract.returnGaz == 0) {
            viewModel.rightDamageRatingLive.value?.let { contract.returnGaz = it }
            Log.d("SignatureAgentStepFragment", "Set return gaz from ViewModel: ${viewModel.rightDamageRatingLive.value}")
        }
        
        if (contract.returnAdBlue == 0) {
            viewModel.cleanlinessRatingLive.value?.let { contract.returnAdBlue = it }
        }
        
        if (contract.returnTimeMeter == 0) {
            viewModel.interiorRatingLive.value?.let { contract.returnTimeMeter = it }
        }
        
        // Ensure agent and office information is set
        val agent = Agent.getCurrent(requireContext())
        val office = Office.getCurrent(requireContext())
        
        if (contract.pickupIdOffice == 0 && office != null) {
            contract.pickupIdOffice = office.id
            Log.d("SignatureAgentStepFragment", "Set pickup office: ${office.id}")
        }
        
        if (contract.returnIdOffice == 0 && office != null) {
            contract.returnIdOffice = office.id
            Log.d("SignatureAgentStepFragment", "Set return office: ${office.id}")
        }
        
        // Only the pickup agent is filled here; the return agent is set by updateExistingContract.
        if (contract.pickupAgent == null && agent != null) {
            contract.pickupAgent = agent
            contract.idPickupAgent = agent.getId()
            Log.d("SignatureAgentStepFragment", "Set pickup agent: ${agent.getId()}")
        }
        
        // Ensure allowance is set
        if (contract.allowance == 0f && contract.vehicle.deductibleInsurance > 0) {
            contract.allowance = contract.vehicle.deductibleInsurance.toFloat()
            contract.setAllowanceAccepted(1)
            Log.d("SignatureAgentStepFragment", "Set allowance from vehicle deductible: ${contract.vehicle.deductibleInsurance}")
        }
        
        // Ensure dates are set
        val currentDate = DateUtils.format(Date(), "yyyyMMddHHmm", DateUtils.getLocale(requireContext()))
        if (contract.pickupDate.isNullOrBlank()) {
            contract.pickupDate = currentDate
            Log.d("SignatureAgentStepFragment", "Set pickup date: $currentDate")
        }
        
        // Ensure timing data is set
        if (contract.timingEdlStart == 0L) {
            val timingEdlStart = viewModel.pickupCalendarLive.value?.timeInMillis ?: System.currentTimeMillis()
            contract.timingEdlStart = timingEdlStart
            Log.d("SignatureAgentStepFragment", "Set EDL start timing: $timingEdlStart")
        }
        
        Log.d("SignatureAgentStepFragment", "Employee contract data integrity check completed")
    }

    companion object {
        private const val TAG = "SignatureAgentStepFragment"
    }
}
