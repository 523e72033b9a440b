/*
 * Callback through which the host receives the contract a user picked.
 */
package com.jaltenix.mc.ed.features.choice;

import com.jaltenix.mc.ed.data.model.Contract;

public interface ContractSelectionListener
{
	public void onContractSelected (Contract contract);
}
