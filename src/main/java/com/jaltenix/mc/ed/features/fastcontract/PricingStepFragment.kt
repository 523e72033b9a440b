/*
 * Holds the pricing step of the fast-contract flow, backed by a view model shared with the other
 * steps. onViewCreated fills the fields from the view model's dates and the contract's quotation.
 * The next button calls validate; if it passes, onConfirm writes the parsed dates and price back
 * to the view model before navigating to the vehicle step.
 */
package com.jaltenix.mc.ed.features.fastcontract

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.mrz.utils.ProgressIndicatorHelper
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Pricing step: the expected departure and return of the rental and its price (the contract's
 * quotation), then the vehicle step.
 */
class PricingStepFragment : BaseContractFragment() {

    /**
     * sharedViewModel gives the activity's instance, so values set here are read by the other
     * steps.
     */
    private val viewModel: FastContractViewModel by sharedViewModel()
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
    private lateinit var pickupInput: EditText
    private lateinit var returnInput: EditText
    private lateinit var priceInput: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_pricing_step, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ProgressIndicatorHelper.updateProgress(view.findViewById(R.id.pagerProgressIndicator), viewModel.isEmployeeFlow, "price")
        pickupInput = view.findViewById(R.id.pickupDateInput)
        returnInput = view.findViewById(R.id.returnDateInput)
        priceInput = view.findViewById(R.id.priceInput)
        // A missing calendar leaves its field empty.
        viewModel.pickupCalendarLive.value?.let { pickupInput.setText(dateFormat.format(it.time)) }
        viewModel.returnCalendarLive.value?.let { returnInput.setText(dateFormat.format(it.time)) }
        // A quotation of 0 or less leaves the price field empty.
        viewModel.contract?.quotation?.takeIf { it > 0 }?.let { priceInput.setText(it.toString()) }
        view.findViewById<View>(R.id.btn_next).setOnClickListener {
            if (validate()) {
                onConfirm()
                navigateWithContract(R.id.action_pricingFragment_to_vehicleStepFragment)
            }
        }
    }

    /**
     * Any parse failure, or a null result, becomes null, which validate turns into an error.
     */
    private fun parse(input: EditText): Calendar? = try {
        dateFormat.parse(input.text.toString().trim())?.let { date -> Calendar.getInstance().apply { time = date } }
    } catch (e: Exception) {
        null
    }

    override fun onConfirm() {
        // The next button runs validate first, so both calendars are non-null on that path.
        viewModel.setRentalDates(parse(pickupInput), parse(returnInput))
        // A blank price reads as 0.0, matching validate's rule that a blank price is allowed.
        viewModel.setRentalRate(priceInput.text.toString().toDoubleOrNull() ?: 0.0)
    }

    /**
     * Both dates must read as dd/MM/yyyy HH:mm, the return after the departure; an empty price
     * counts as 0.
     */
    override fun validate(): Boolean {
        val pickup = parse(pickupInput)
        val returnDate = parse(returnInput)
        val price = priceInput.text.toString()
        pickupInput.error = if (pickup == null) getString(R.string.error_invalid_date) else null
        // after is strict, so a return equal to the pickup is refused too.
        returnInput.error = if (returnDate == null || (pickup != null && !returnDate.after(pickup)))
            getString(R.string.error_invalid_date) else null
        priceInput.error = if (price.isNotBlank() && price.toDoubleOrNull() == null) getString(R.string.price_invalid) else null
        return pickupInput.error == null && returnInput.error == null && priceInput.error == null
    }
}
