/*
 * Collects the customer's signature as one step of the fast contract flow and decides when the
 * user may move on. onViewCreated wires the sign view, the agreement checkbox and three buttons. A
 * drawn signature is handed to the shared view model, and a cleared one is removed from it.
 * validate() is re-run on every signature, checkbox or view-model change and enables skipButton,
 * which acts as the advance button. Clicking it calls onConfirm to copy the saved signature's file
 * name onto the contract, then navigates on.
 */
package com.jaltenix.mc.ed.features.fastcontract

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.data.model.Company
import com.jaltenix.mc.ed.data.model.Contract
import com.jaltenix.mc.ed.databinding.FragmentSignatureStepBinding
import com.jaltenix.mc.mrz.utils.ProgressIndicatorHelper
import com.jaltenix.mc.ed.utils.extensions.DateFormat2
import com.jaltenix.mc.ed.utils.extensions.format2
import com.jaltenix.mc.ed.utils.tools.viewBinding
import com.jaltenix.mc.ed.utils.views.SignView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Date

class SignatureStepFragment : BaseContractFragment() {
    
    /**
     * Koin's sharedViewModel scopes this to the activity, so the contract, signature result and
     * terms flag are the same instance the other step fragments use.
     */
    private val viewModel: FastContractViewModel by sharedViewModel()
    private val binding by viewBinding(FragmentSignatureStepBinding::bind)
    /**
     * Kept so validate() can ask whether anything is drawn. It is assigned in onViewCreated, so
     * validate() must not run before that or the lateinit access throws.
     */
    private lateinit var mSignView: SignView
    
    private var stepIndex = 7
    private var stepCount = 6
    
    companion object {
        private const val TAG = "SignatureStepFragment"
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_signature_step, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // System-bar padding is only applied on API 34 and above; older versions keep the layout's
        // own padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                insets
            }
        }
        
        // Setup progress indicator
        ProgressIndicatorHelper.updateProgress(binding.pagerProgressIndicator, viewModel.isEmployeeFlow, "signature")
        
        // Get contract information once
        val contract = viewModel.contractLive.value
        // Read once here only to choose visibilities; validate() reads it again on each call. A
        // null contract counts as not pickup.
        val isReturnToBase = contract?.stateCode == Contract.STATE_PICKUP
        val isEmployeeFlow = viewModel.isEmployeeFlow
        
        with(binding) {
            // Configure date display
            signView.date = Date().format2(DateFormat2.FULL)
            mSignView = signView
            
            // Hide name input
            nameLabel.visibility = View.GONE
            nameEditText.visibility = View.GONE
            
            // Hide CGU checkbox and CGU button for return state or employee flow
            if (isReturnToBase || isEmployeeFlow) {
                agreeCheckBox.visibility = View.GONE
                backButton.visibility = View.GONE
            }
            
            // Setup signature view
            signView.onSignedListener = (object : SignView.OnSignedListener {
                // Clearing disables advance directly instead of going through validate().
                override fun onCleared() {
                    Log.d(TAG, "Signature cleared")
                    viewModel.clearCustomerSignature()
                    skipButton.isEnabled = false
                }
                
                override fun onSigned() {
                    Log.d(TAG, "Signature drawn")
                    // The bitmap is captured at the moment signing is reported and passed with a
                    // context to the view model, then the button state is recomputed.
                    val signBitmap = signView.getImageBitmap()
                    viewModel.saveCustomerSignature(signBitmap, requireContext())
                    validate()
                }
            })
            
            // Setup clear button
            nextButton.setOnClickListener {
                Log.d(TAG, "Clear button clicked")
                signView.clear()
                viewModel.clearCustomerSignature()
                skipButton.isEnabled = false
            }
            
            // Observe signature changes from ViewModel
            viewModel.customerSignResultLive.observe(viewLifecycleOwner) { result ->
                Log.d(TAG, "Customer signature state changed in ViewModel")
                validate()
            }
            
            // Setup CGU checkbox
            agreeCheckBox.setOnCheckedChangeListener { _, isChecked ->
                Log.d(TAG, "CGU checkbox changed: $isChecked")
                // The flag goes to the view model, but validate() reads the checkbox itself, not
                // this flag.
                viewModel.setTermsAccepted(isChecked)
                validate()
            }
            
            // Setup CGU PDF button
            backButton.setOnClickListener {
                Log.d(TAG, "CGU PDF button clicked")
                // If either lookup returns null, the click ends silently with nothing opened.
                val company = Company.getForAgent(context) ?: return@setOnClickListener
                val cguAttachment = company.getCguAttachment(context) ?: return@setOnClickListener
                cguAttachment.open(context)
            }
            
            // Setup navigation
            skipButton.isEnabled = false
            binding.skipButton.setOnClickListener {
                Log.d(TAG, "Next button clicked - enabled: ${binding.skipButton.isEnabled}")
                // The click re-validates rather than trusting the enabled state. onConfirm runs
                // before navigate so the contract carries the file name before leaving this step.
                if (validate()) {
                    Log.d(TAG, "Step validated, saving data")
                    onConfirm()
                    findNavController().navigate(R.id.action_signatureStepFragment_to_carburantStepFragment)
                } else {
                    Log.d(TAG, "Step validation failed")
                }
            }
        }
    }
    
    /**
     * Does nothing if there is no signature result yet or no contract.
     */
    override fun onConfirm() {
        viewModel.customerSignResultLive.value?.let { result ->
            viewModel.contractLive.value?.clientSignature = result.signFileName
        }
    }
    
    /**
     * Returns the same value it writes into skipButton.isEnabled, so one check drives both the
     * button state and the click guard.
     */
    override fun validate(): Boolean {
        // Get fresh data from ViewModel
        val contract = viewModel.contractLive.value
        val isReturnToBase = contract?.stateCode == Contract.STATE_PICKUP
        val isEmployeeFlow = viewModel.isEmployeeFlow
        // Signed state comes from the drawing view, not from the view model's saved result.
        val isSigned = mSignView.isSigned()
        
        // Check if we need to show CGU acceptance
        val needsCguAcceptance = !isReturnToBase && (!isEmployeeFlow || isReturnToBase)
        val isAccepted = !needsCguAcceptance || binding.agreeCheckBox.isChecked
        
        Log.d(TAG, "Validating step - signature valid: $isSigned, CGU accepted: $isAccepted, " +
                "isEmployeeFlow: $isEmployeeFlow, isPickupState: $isReturnToBase")
        
        with(binding) {
            // For example, signed but required terms unchecked gives false, so the button stays
            // disabled.
            skipButton.isEnabled = isSigned && isAccepted
            Log.d(TAG, "Button state updated - enabled: ${skipButton.isEnabled}, " +
                    "isClickable: ${skipButton.isClickable}, isFocusable: ${skipButton.isFocusable}")
        }
        
        return isSigned && isAccepted
    }
}
