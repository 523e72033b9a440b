/*
 * Holds the state of a multi-step contract-creation wizard as LiveData for the screens to observe,
 * with a mutable Contract object at its centre. Either initializeContract starts a new contract at
 * step 0, or loadContract adopts an existing one and jumps to step 2. Customer, vehicle, date,
 * rate, rating and number setters then write into that same Contract instance and republish it.
 * Signature saving, terms acceptance and customer or vehicle updates call updateSubmitState, which
 * derives canSubmit from the current step. Every mutator uses LiveData.setValue, so all calls,
 * including the two date getters, must run on the main thread.
 */
package com.jaltenix.mc.ed.features.fastcontract

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.jaltenix.mc.ed.data.model.Contract
import com.jaltenix.mc.ed.data.model.Customer
import com.jaltenix.mc.ed.data.model.Document
import com.jaltenix.mc.ed.data.model.Photo
import com.jaltenix.mc.ed.data.model.SignResult
import com.jaltenix.mc.ed.data.model.Vehicle
import com.jaltenix.mc.mrz.utils.DateUtils
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * FUNZIONE: ViewModel wizard rapido contratti
 * MODULO: Features/FastContract
 * SCOPO: Gestione stato wizard creazione contratto rapido multi-step
 * DIPENDENZE: Contract, Customer, Vehicle models
 * PATTERN: MVVM ViewModel
 */
@Suppress("SpellCheckingInspection")
class FastContractViewModel : ViewModel() {
    companion object {
        private const val TAG = "FastContractViewModel"
        /**
         * App-private directory name, resolved through Context.getDir, where both the agent and
         * the customer signature PNGs are written.
         */
        private const val PHOTOS_DIR = "photos"
    }

    // LiveData
    private val _contract = MutableLiveData<Contract?>()
    /**
     * Null until initializeContract or loadContract runs, and most setters below do nothing to the
     * contract while it is null.
     */
    val contractLive: LiveData<Contract?> get() = _contract
    val contract: Contract? get() = _contract.value

    /**
     * Recomputed only by updateSubmitState, initDefaultTimes, loadContract and initializeContract,
     * so it can lag behind a step change made with incrementStep or decrementStep.
     */
    private val _canSubmit = MutableLiveData<Boolean>()
    val canSubmitLive: LiveData<Boolean> get() = _canSubmit

    /**
     * Starts at 2 from the init block, initializeContract resets it to 0, and loadContract sets it
     * back to 2.
     */
    private val _flowStepLive = MutableLiveData<Int>()
    val stepLive: LiveData<Int> get() = _flowStepLive

    private val _vehicle = MutableLiveData<Vehicle?>()
    val vehicleLive: LiveData<Vehicle?> get() = _vehicle

    private val _customerSignResult = MutableLiveData<SignResult?>()
    val customerSignResultLive: LiveData<SignResult?> get() = _customerSignResult

    private val _agentSignResult = MutableLiveData<SignResult?>()
    val agentSignResultLive: LiveData<SignResult?> get() = _agentSignResult

    private val _customerSigned = MutableLiveData<Boolean>()
    val customerSignedLive: LiveData<Boolean> get() = _customerSigned

    private val _agentSigned = MutableLiveData<Boolean>()
    val agentSignedLive: LiveData<Boolean> get() = _agentSigned

    private val _customerComment = MutableLiveData<String?>()
    val customerCommentLive: LiveData<String?> get() = _customerComment

    private val _agentComment = MutableLiveData<String?>()
    val agentCommentLive: LiveData<String?> get() = _agentComment

    private val _termsAccepted = MutableLiveData<Boolean?>()
    val termsAcceptedLive: LiveData<Boolean?> get() = _termsAccepted

    private val _document = MutableLiveData<Document?>()
    val documentLive: LiveData<Document?> get() = _document

    /**
     * Replaced wholesale by fetchCustomerDocuments, and emptied when that fetch throws.
     */
    private val _documents = MutableLiveData<List<Document?>>()
    val documentsListLive: LiveData<List<Document?>> get() = _documents

    /**
     * Separate from _pickupCalendar: this one is written only by setPickupDate and by the
     * pickupDateOrDefault getter, while setRentalDates and loadContract write _pickupCalendar.
     */
    private val _pickupDate = MutableLiveData<Calendar?>()
    val pickupDate: LiveData<Calendar?> get() = _pickupDate

    private val _returnDate = MutableLiveData<Calendar?>()
    val returnDate: LiveData<Calendar?> get() = _returnDate

    private val _returnPostalCode = MutableLiveData<String?>()
    val returnPostalCodeLive: LiveData<String?> get() = _returnPostalCode

    private val _pickupPostalCode = MutableLiveData<String?>()
    val pickupPostalCodeLive: LiveData<String?> get() = _pickupPostalCode

    var customerSignature: String? = null
    var agentSignature: String? = null
    var fileName: String? = null

    var customerSignatureFlag = false
    var agentSignatureFlag = false

    // LiveData per rating e stati
    private val _fuelLevel = MutableLiveData<Int?>()
    val fuelLevelLive: LiveData<Int?> get() = _fuelLevel

    private val _mileage = MutableLiveData<Int?>()
    val mileageLive: LiveData<Int?> get() = _mileage

    private val _frontDamageRating = MutableLiveData<Int?>()
    val frontDamageRatingLive: LiveData<Int?> get() = _frontDamageRating

    private val _rearDamageRating = MutableLiveData<Int?>()
    val rearDamageRatingLive: LiveData<Int?> get() = _rearDamageRating

    private val _leftDamageRating = MutableLiveData<Int?>()
    val leftDamageRatingLive: LiveData<Int?> get() = _leftDamageRating

    private val _rightDamageRating = MutableLiveData<Int?>()
    val rightDamageRatingLive: LiveData<Int?> get() = _rightDamageRating

    private val _cleanlinessRating = MutableLiveData<Int?>()
    val cleanlinessRatingLive: LiveData<Int?> get() = _cleanlinessRating

    private val _interiorRating = MutableLiveData<Int?>()
    val interiorRatingLive: LiveData<Int?> get() = _interiorRating

    /**
     * Pickup time used by the rental-date step, seeded by initDefaultTimes to the next quarter
     * hour and overwritten by setRentalDates or by a parsed contract pickupDate.
     */
    private val _pickupCalendar = MutableLiveData<Calendar>()
    val pickupCalendarLive: LiveData<Calendar> get() = _pickupCalendar

    /**
     * Reading this getter can write LiveData. When _pickupDate is empty it stores the freshly
     * built cutoff Calendar and returns that same instance, so mutating the result also changes
     * the stored value. When _pickupDate is already set it returns a separate Calendar holding a
     * copy of its time.
     */
    val pickupDateOrDefault: Calendar
        get() {
            // Se _pickupDate è null viene inizializzata con la data limite
            val calendar = getAdultCutoffDate()
            if (_pickupDate.value == null) {
                _pickupDate.setValue(calendar)
            }
            // Only the instant is copied, so the returned Calendar keeps the default time zone and
            // locale of Calendar.getInstance.
            calendar.time = _pickupDate.value!!.time
            return calendar
        }

    /**
     * Same pattern as pickupDateOrDefault, but the default is two years before now and the backing
     * value is _returnDate.
     */
    val returnDateOrDefault: Calendar
        get() {
            // Se _returnDate è null viene inizializzata con la data limite
            val calendar = getLicenseCutoffDate()
            if (_returnDate.value == null) {
                _returnDate.setValue(calendar)
            }
            calendar.time = _returnDate.value!!.time
            return calendar
        }

    private val _returnCalendar = MutableLiveData<Calendar>()
    val returnCalendarLive: LiveData<Calendar> get() = _returnCalendar

    /**
     * Remembers which vehicle id the ratings belong to. selectVehicle compares against it, and
     * loadContract sets it, so picking the loaded vehicle again keeps its ratings.
     */
    private var _selectedVehicleId: Int? = null

    // Contract state
    var isEmployeeFlow = false
    private val _contractNumber = MutableLiveData<String>()
    val contractNumberLive: LiveData<String> get() = _contractNumber

    private val _alternateNumber = MutableLiveData<String>()
    val alternateNumberLive: LiveData<String> get() = _alternateNumber

    /**
     * Falls back to 0 when there is no contract, so callers cannot tell a missing contract from a
     * state code of 0.
     */
    val contractRating: Int get() = contract?.stateCode ?: 0
    /**
     * Prefers the vehicle picked in this wizard over the one stored on the contract, and returns
     * -1 when neither exists.
     */
    val vehicleId: Int
        get() {
            val selected = _vehicle.value?.id
            val fromContract = contract?.vehicle?.id
            val result = selected ?: fromContract ?: -1
            Log.d(TAG, "getVehicleId: selectedId=$selected, contractId=$fromContract, finalId=$result")
            return result
        }


    init {
        Log.d(TAG, "FastContractViewModel initialized")
        initDefaultTimes()
    }

    /**
     * Picks the next quarter hour strictly after now. For example, 10:07 gives 7/15=0, then
     * (0+1)*15=15, so 10:15, and exactly 10:15 gives 30. At 10:50 the result is 60, which the
     * lenient Calendar rolls over to 11:00.
     */
    private fun initDefaultTimes() {
        val calendar = Calendar.getInstance()
        calendar[Calendar.MINUTE] = (calendar[Calendar.MINUTE] / 15 + 1) * 15
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        _pickupCalendar.setValue(calendar)
        val returnCal = Calendar.getInstance()
        returnCal.timeInMillis = calendar.timeInMillis
        // The return time defaults to one hour after the rounded pickup time, computed on a copy
        // so that the pickup Calendar is not mutated.
        returnCal.add(Calendar.HOUR, 1)
        _returnCalendar.setValue(returnCal)
        // Starting at step 2 with canSubmit true lets the wizard open on the dates step.
        // initializeContract later moves it back to 0 if a customer is chosen with no contract.
        _flowStepLive.setValue(2)
        _canSubmit.setValue(true)
    }

    /**
     * Creating a contract here also resets the step to 0 and canSubmit to false. When a contract
     * already exists, only the customer data is merged.
     */
    fun selectCustomer(customer: Customer) {
        Log.d(TAG, "setSelectedEmployee: ${customer.firstName} ${customer.lastName}")
        Log.d(TAG, "setSelectedEmployee: customer ID = ${customer.id}, code = ${customer.code}")

        // IMPORTANTE: Inizializza il contratto se non esiste
        if (_contract.value == null) {
            Log.d(TAG, "setSelectedEmployee: No contract exists - initializing new contract")
            initializeContract()
        } else {
            Log.d(TAG, "setSelectedEmployee: Contract already exists - updating existing contract")
        }

        // Aggiorna il contratto con il cliente
        Log.d(TAG, "setSelectedEmployee: contract before update = ${_contract.value}")
        Log.d(TAG, "setSelectedEmployee: contract customer before update = ${_contract.value?.customer}")

        updateCustomerData(customer)

        Log.d(TAG, "setSelectedEmployee: contract after update = ${_contract.value}")
        Log.d(TAG, "setSelectedEmployee: contract customer after update = ${_contract.value?.customer}")
    }


    /**
     * _vehicle is always replaced, but ratings are cleared and the contract's vehicle is updated
     * only when the id differs from the last selected one. The contract part is skipped while no
     * contract exists.
     */
    fun selectVehicle(vehicle: Vehicle) {
        _vehicle.setValue(vehicle)
        val currentId = _selectedVehicleId
        val newId = vehicle.id
        if (currentId == null || currentId != newId) {
            // Nuovo veicolo: azzera i ratings
            _fuelLevel.setValue(null)
            _mileage.setValue(null)
            _frontDamageRating.setValue(null)
            _rearDamageRating.setValue(null)
            _leftDamageRating.setValue(null)
            _rightDamageRating.setValue(null)
            _cleanlinessRating.setValue(null)
            _interiorRating.setValue(null)
            _selectedVehicleId = vehicle.id
            contract?.let {
                it.vehicle = vehicle
                _contract.setValue(it)
            }
        }
    }

    /**
     * Asks the Vehicle itself for its photo count, while getPhotoCount below queries Photo for the
     * active photos of the vehicle id. Both return 0 when no vehicle is selected.
     */
    fun getVehiclePhotoCount(context: Context): Int {
        return _vehicle.value?.countPhotos(context) ?: 0
    }

    fun setReturnPostalCode(postalCode: String) {
        _returnPostalCode.setValue(postalCode)
    }

    fun setPickupPostalCode(postalCode: String) {
        _pickupPostalCode.setValue(postalCode)
    }

    fun setChecklistData(checklistData: Map<String, Boolean>) {
    }

    /**
     * Mutates the Customer passed in before attaching it to the contract. Once the contract
     * already has a customer, that customer's id, code, idOffice and revision always replace the
     * incoming ones, and its non-blank fields fill any blank or null fields of the new object.
     * With no contract, nothing is stored and only an error is logged.
     */
    fun updateCustomerData(customer: Customer) {
        Log.d(TAG, "updateCustomerData called with: ${customer.firstName} ${customer.lastName}, ID=${customer.id}")

        val today = contract
        if (today != null) {
            Log.d(TAG, "updateCustomerData: current contract exists, customer before = ${today.customer}")

            // Mantiene gli identificativi del cliente già presente nel contratto
            val existingCustomer = today.customer
            if (existingCustomer != null) {
                customer.id = existingCustomer.id
                customer.code = existingCustomer.code
                customer.idOffice = existingCustomer.idOffice
                customer.revision = existingCustomer.revision

                // Preserva anche altri campi importanti dal contratto
                if (customer.email.isNullOrBlank()) customer.email = existingCustomer.email
                if (customer.phone.isNullOrBlank()) customer.phone = existingCustomer.phone
                if (customer.address.isNullOrBlank()) customer.address = existingCustomer.address
                if (customer.city.isNullOrBlank()) customer.city = existingCustomer.city
                if (customer.zipCode.isNullOrBlank()) customer.zipCode = existingCustomer.zipCode
                if (customer.birthDate == null) customer.birthDate = existingCustomer.birthDate
                if (customer.birthLocation.isNullOrBlank()) customer.birthLocation = existingCustomer.birthLocation
                if (customer.birthZipCode.isNullOrBlank()) customer.birthZipCode = existingCustomer.birthZipCode
                if (customer.companyName.isNullOrBlank()) customer.companyName = existingCustomer.companyName
            }

            // Runs after the merge, so it only turns fields that are still null into empty
            // strings. Blank values are left as they are, and non-employee flows keep their nulls.
            if (isEmployeeFlow) {
                Log.d(TAG, "updateCustomerData: applying employee flow safety checks")
                if (customer.email == null) customer.email = ""
                if (customer.phone == null) customer.phone = ""
                if (customer.address == null) customer.address = ""
                if (customer.city == null) customer.city = ""
                if (customer.zipCode == null) customer.zipCode = ""
                if (customer.birthLocation == null) customer.birthLocation = ""
                if (customer.birthZipCode == null) customer.birthZipCode = ""
                if (customer.companyName == null) customer.companyName = ""
            }

            Log.d(TAG, "Final customer data - ID: ${customer.id}, Phone: ${customer.phone}, Address: ${customer.address}, City: ${customer.city}")

            // idCustomer is copied from customer.id after the merge, so it matches the preserved
            // identifier rather than the one originally passed in.
            today.customer = customer
            today.idCustomer = customer.id

            _contract.setValue(today)
            Log.d(TAG, "updateCustomerData: contract after setting customer = ${_contract.value}")
            Log.d(TAG, "updateCustomerData: contract customer after setting = ${_contract.value?.customer}")
            updateSubmitState()
        } else {
            Log.e(TAG, "updateCustomerData: contract is null!")
        }
    }

    fun setDamageData(damageData: Map<String, String>) {
    }

    /**
     * Null arguments leave the matching calendar unchanged. Only the pickup time is written to the
     * contract, as yyyyMMdd plus HHmm (12 characters, the format loadContract parses). The return
     * calendar is kept only in LiveData.
     */
    fun setRentalDates(pickup: Calendar? = null, returnDate: Calendar? = null) {
        if (pickup != null) _pickupCalendar.setValue(pickup)
        if (returnDate != null) _returnCalendar.setValue(returnDate)
        val today = contract
        if (today != null) {
            // The contract is republished even when no pickup was given, so observers are notified
            // on every call while a contract exists.
            pickup?.let {
                today.setPickupDate(
                    DateUtils.format(it.time,"yyyyMMdd",Locale.getDefault()) +
                    DateUtils.format(it.time,"HHmm",Locale.getDefault())
                )
            }
            _contract.setValue(today)
        }
    }

    fun getPhotoCount(context: Context): Int {
        val vehicle = _vehicle.value
        return if (vehicle != null) {
            Photo.getActivePhotosByVehicle(
                context,
                vehicle.id
            ).size
        } else {
            0
        }
    }

    fun setDocument(document: Document) {
        _document.setValue(document)
    }

    /**
     * Writes the rate into the contract's quotation and does nothing when no contract exists.
     */
    fun setRentalRate(rentalRate: Double) {
        contract?.let {
            it.quotation = rentalRate
            _contract.setValue(it)
        }
    }

    fun setSignatureData(signatureData: String) {
    }

    /**
     * Unlike selectVehicle, this leaves _vehicle and the ratings alone. It copies the vehicle's
     * deductibleInsurance into the contract allowance as a Float.
     */
    fun updateVehicleData(vehicle: Vehicle) {
        Log.d(TAG, "updateVehicleData: vehicle = ${vehicle}")
        val today = contract
        if (today != null) {
            today.vehicle = vehicle
            today.allowance = vehicle.deductibleInsurance.toFloat()
            _contract.setValue(today)
            updateSubmitState()
        }
    }

    /**
     * Every parameter defaults to null, which means leave unchanged, so this method cannot clear a
     * rating. Use selectVehicle with a different vehicle to reset them.
     */
    fun updateDamageRatings(
        fuelLevel: Int? = null,
        mileage: Int? = null,
        frontDamageRating: Int? = null,
        rearDamageRating: Int? = null,
        leftDamageRating: Int? = null,
        rightDamageRating: Int? = null,
        cleanliness: Int? = null,
        interior: Int? = null
    ) {
        fuelLevel?.let { _fuelLevel.setValue(it) }
        mileage?.let { _mileage.setValue(it) }
        frontDamageRating?.let { _frontDamageRating.setValue(it) }
        rearDamageRating?.let { _rearDamageRating.setValue(it) }
        leftDamageRating?.let { _leftDamageRating.setValue(it) }
        rightDamageRating?.let { _rightDamageRating.setValue(it) }
        cleanliness?.let { _cleanlinessRating.setValue(it) }
        interior?.let { _interiorRating.setValue(it) }
        val today = contract
        if (today != null) {
            // Aggiorna contract con i valori
            fuelLevel?.let { today.pickupKm = it }
            mileage?.let { today.pickupGaz = it }
            frontDamageRating?.let { today.pickupAdBlue = it }
            rearDamageRating?.let { today.pickupTimeMeter = it }
            leftDamageRating?.let { today.returnKm = it }
            rightDamageRating?.let { today.returnGaz = it }
            cleanliness?.let { today.returnAdBlue = it }
            interior?.let { today.returnTimeMeter = it }
            _contract.setValue(today)
        }
    }

    /**
     * Writes only _pickupDate, which backs pickupDateOrDefault, and leaves _pickupCalendar and the
     * contract untouched.
     */
    fun setPickupDate(calendar: Calendar) {
        _pickupDate.setValue(calendar)
    }

    // Funzioni di supporto wizard
    private fun updateSubmitState() {
        val today = contract
        if (today != null) {
            val canSubmit: Boolean
            // A null or unknown step gives false. Steps 2 to 4 are always open, and step 5 needs
            // both the customer signature and accepted terms. The agent signature enters no rule.
            // These rules mirror canProceedToStep and must be changed together.
            when (_flowStepLive.getValue()) {
                0 -> canSubmit = today.customer != null
                1 -> canSubmit = today.vehicle != null
                2, 3, 4 -> canSubmit = true
                5 -> canSubmit = _customerSigned.getValue() == true && _termsAccepted.getValue() == true
                else -> canSubmit = false
            }
            _canSubmit.setValue(canSubmit)
        }
    }

    // Gestione documenti
    fun fetchCustomerDocuments(customer: Customer, context: Context) {
        // On success, _document switches to the driver licence only when one exists, otherwise the
        // previous selection stays. On failure, the list becomes empty but _document keeps its old
        // value.
        try {
            // Recupera la lista documenti del cliente
            val documents = customer.getDocuments(context)
            _documents.setValue(documents)

            // Seleziona automaticamente la patente come documento principale se disponibile
            val driverLicense = customer.getDriverLicense(context)
            if (driverLicense != null) {
                _document.setValue(driverLicense)
            }

            Log.d(TAG, "Fetched ${documents.size} documents for customer ${customer.getFirstName()} ${customer.getLastName()}")

        } catch (e: Exception) {
            Log.e(TAG, "Error fetching customer documents", e)
            _documents.setValue(emptyList())
        }
    }

    // Gestione firme
    fun saveAgentSignature(bitmap: Bitmap, context: Context) {
        // Writes the bitmap as a PNG under a timestamped name, so repeated signatures create new
        // files instead of overwriting old ones. The SignResult keeps only the bare file name, and
        // the directory must be resolved again from PHOTOS_DIR.
        try {
            val fileName = "agent_sign_${System.currentTimeMillis()}.png"
            val dir = File(context.getDir(PHOTOS_DIR, Context.MODE_PRIVATE), fileName)

            val stream = FileOutputStream(dir)
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.close()

            // The SignResult has both boolean flags false, no damage and a null last argument, and
            // is tagged as an agent signature.
            val signResult = SignResult(
                fileName,
                false,
                false,
                Contract.Damages.NO_DAMAGE,
                SignResult.UserType.AGENT,
                SignResult.SignType.SIGNATURE,
                null
            )

            _agentSignResult.setValue(signResult)
            _agentSigned.setValue(true)
            updateSubmitState()

        } catch (e: Exception) {
            Log.e(TAG, "Error saving agent signature", e)
            _agentSigned.setValue(false)
        }
    }

    /**
     * Same steps as saveAgentSignature with a customer prefix and the CUSTOMER user type. Here the
     * signed flag matters, because step 5 requires it in updateSubmitState.
     */
    fun saveCustomerSignature(bitmap: Bitmap, context: Context) {
        try {
            val fileName = "customer_sign_${System.currentTimeMillis()}.png"
            val dir = File(context.getDir(PHOTOS_DIR, Context.MODE_PRIVATE), fileName)

            val stream = FileOutputStream(dir)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.close()

            val signResult = SignResult(
                fileName,
                false,
                false,
                Contract.Damages.NO_DAMAGE,
                SignResult.UserType.CUSTOMER,
                SignResult.SignType.SIGNATURE,
                null
            )

            _customerSignResult.setValue(signResult)
            _customerSigned.setValue(true)
            updateSubmitState()

        } catch (e: Exception) {
            Log.e(TAG, "Error saving customer signature", e)
            _customerSigned.setValue(false)
        }
    }

    fun setAgentComment(comment: String) {
        _agentComment.setValue(comment)
    }

    /**
     * Recomputes canSubmit straight away, because the terms flag is one of the two conditions for
     * step 5.
     */
    fun setTermsAccepted(accepted: Boolean) {
        _termsAccepted.setValue(accepted)
        updateSubmitState()
    }

    /**
     * The number is kept in its own LiveData even without a contract. With a contract, it also
     * replaces the number generated by initializeContract.
     */
    fun setContractNumber(number: String) {
        _contractNumber.setValue(number)
        contract?.let { con ->
            con.number = number
            _contract.setValue(con)
        }
    }

    fun setCustomerComment(comment: String) {
        _customerComment.setValue(comment)
    }

    fun setEmployeeFromRole(role: String?) {
        // Exact, case-sensitive match. Any other role, or null, leaves the flag as it was, so once
        // set it stays true for the life of this ViewModel.
        if (role == "employee") {
            this.isEmployeeFlow = true
        }
    }

    /**
     * The alternate number is stored only in its own LiveData. The contract is republished
     * unchanged, so its observers fire again.
     */
    fun setAlternateNumber(number: String) {
        _alternateNumber.setValue(number)
        contract?.let {
            _contract.setValue(it)
        }
    }

    // Pulizia firme
    fun clearAgentSignature() {
        // Clearing a signature removes only the LiveData state. The PNG already written to disk is
        // left in place.
        _agentSignResult.setValue(null)
        _agentSigned.setValue(false)
        updateSubmitState()
    }

    fun clearCustomerSignature() {
        _customerSignResult.setValue(null)
        _customerSigned.setValue(false)
        updateSubmitState()
    }

    // Navigation wizard
    fun incrementStep() {
        // No bounds are checked and canSubmit is not recomputed. A null step counts as 0, so
        // incrementing from null gives 1 and decrementing gives -1.
        _flowStepLive.setValue((_flowStepLive.getValue() ?: 0) + 1)
    }

    fun decrementStep() {
        _flowStepLive.setValue((_flowStepLive.getValue() ?: 0) - 1)
    }

    /**
     * Evaluated on demand rather than from _canSubmit. Steps 0 and 1 return false when there is no
     * contract, while steps 2 to 5 do not look at the contract at all.
     */
    fun canProceedToStep(step: Int): Boolean {
        val today = contract
        return when (step) {
            0 -> today?.customer != null
            1 -> today?.vehicle != null
            2, 3, 4 -> true
            5 -> _customerSigned.getValue() == true && _termsAccepted.getValue() == true
            else -> false
        }
    }

    // Contract loading
    fun loadContract(contract: Contract) {
        // The given Contract instance is adopted as it is, not copied, so later setters mutate the
        // caller's object.
        _contract.setValue(contract)
        // The vehicle and its id are taken over only when the contract has one. Otherwise the
        // previously selected vehicle stays in _vehicle.
        contract.vehicle?.let {
            _vehicle.setValue(it)
            _selectedVehicleId = it.id
        }

        // Initialize ratings from existing contract data
        _fuelLevel.setValue(contract.pickupKm)
        _mileage.setValue(contract.pickupGaz)
        _frontDamageRating.setValue(contract.pickupAdBlue)
        _rearDamageRating.setValue(contract.pickupTimeMeter)
        _leftDamageRating.setValue(contract.pickupKm)
        _rightDamageRating.setValue(contract.pickupGaz)
        _cleanlinessRating.setValue(contract.pickupAdBlue)
        _interiorRating.setValue(contract.pickupTimeMeter)

        // Load dates if available
        val sdf = SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault())
        // Both dates use the 12-character yyyyMMddHHmm form that setRentalDates writes. An empty
        // or unparseable value leaves the current calendar as it was.
        if (!contract.pickupDate.isNullOrBlank()) {
            try {
                sdf.parse(contract.pickupDate)?.let { date ->
                    val cal = Calendar.getInstance()
                    cal.time = date
                    _pickupCalendar.setValue(cal)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Could not parse pickupDate: ${contract.pickupDate}", e)
            }
        }

        if (!contract.expectedReturnDate.isNullOrBlank()) {
            try {
                sdf.parse(contract.expectedReturnDate)?.let { date ->
                    val cal = Calendar.getInstance()
                    cal.time = date
                    _returnCalendar.setValue(cal)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Could not parse expectedReturnDate: ${contract.expectedReturnDate}", e)
            }
        }

        if (_pickupCalendar.getValue() == null) {
            initDefaultTimes()
        }

        // Loading always resumes at step 2 with submission enabled, whatever state the contract is
        // in.
        _flowStepLive.setValue(2)
        _canSubmit.setValue(true)
    }

    /**
     * Replaces any current contract but leaves the vehicle, ratings, signatures, documents and
     * calendars as they were. The number is FC followed by the current epoch milliseconds, and the
     * expected pickup date is set to now.
     */
    fun initializeContract() {
        Log.d(TAG, "initializeContract")
        val contract = Contract()

        contract.number = "FC" + System.currentTimeMillis()

        // Set default values
        contract.expectedPickupDate = DateUtils.format(Date(), "yyyyMMddHHmm", Locale.getDefault())
        contract.setStateFromCode(Contract.STATE_PENDING)
        contract.allowance = 0f
        contract.setAllowanceAccepted(0)
        contract.setQuotation(0.0)

        _contract.value = contract
        _flowStepLive.value = 0
        _canSubmit.value = false
    }

    /**
     * Returns now minus 19 years. It is used only as the default for pickupDateOrDefault.
     */
    private fun getAdultCutoffDate(): Calendar {
        val cutoffDate: Calendar = Calendar.getInstance()
        cutoffDate.add(Calendar.YEAR, -19)
        return cutoffDate
    }

    /**
     * Returns now minus 2 years. It is used only as the default for returnDateOrDefault.
     */
    private fun getLicenseCutoffDate(): Calendar {
        val cutoffDate: Calendar = Calendar.getInstance()
        cutoffDate.add(Calendar.YEAR, -2)
        return cutoffDate
    }

    /**
     * Builds FastContractViewModel with no arguments, so every instance starts from the init
     * defaults.
     */
    class Factory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom also accepts a request for a supertype such as ViewModel itself.
            // Any other class throws IllegalArgumentException.
            if (!modelClass.isAssignableFrom(FastContractViewModel::class.java)) {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
            @Suppress("UNCHECKED_CAST")
            return FastContractViewModel() as T
        }
    }
}
