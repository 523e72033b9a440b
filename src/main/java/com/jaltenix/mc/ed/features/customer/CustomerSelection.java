package com.jaltenix.mc.ed.features.customer;

import com.jaltenix.mc.ed.data.model.Customer;

/**
 *
 * Receives the customer picked from the customer list.
 *
 */
public interface CustomerSelection {

    /**
     * Called with the customer the user chose in the list.
     */
    void onCustomerSelected(Customer customer);

}
