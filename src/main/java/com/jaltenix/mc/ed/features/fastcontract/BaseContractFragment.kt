/*
 * Carries a Contract between navigation screens: onViewCreated reads it from the "contract"
 * argument and navigateWithContract forwards it under the same key, so subclasses share one
 * object.
 */
package com.jaltenix.mc.ed.features.fastcontract

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.jaltenix.mc.ed.data.model.Contract

abstract class BaseContractFragment : Fragment() {

    protected var contract: Contract? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument or a value of another type leaves contract null.
        contract = arguments?.getSerializable("contract") as? Contract
    }

    abstract fun onConfirm()

    abstract fun validate(): Boolean

    protected fun navigateWithContract(destinationId: Int) {
        val bundle = Bundle().apply {
            putSerializable("contract", contract)
        }
        findNavController().navigate(destinationId, bundle)
    }
}
