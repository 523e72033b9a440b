/*
 * Hosts the customer list as a picker and hands the chosen customer back to the caller. onCreate
 * reads an optional contract from the "bundle" extra to decide whether the list is opened for a
 * return. It then adds the list fragment when the frame holds none. The fragment reports a tap
 * through CustomerSelection, and onCustomerSelected puts that customer under "customer" with
 * RESULT_OK and closes the screen.
 */
package com.jaltenix.mc.ed.features.customer;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Customer;

public class CustomerListActivity extends AppCompatActivity implements CustomerSelection {

    public static final String EXTRA_BUNDLE = "bundle";
    public static final String EXTRA_CONTRACT = "contract";
    private static final String TAG = "CustomerListActivity";

    @Override
    public void onCustomerSelected(Customer customer) {
        Intent result = new Intent();
        result.putExtra("customer", customer);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);

        // Stays false when no bundle or no contract is passed; it becomes true only for a contract
        // whose isPickedUp() is true.
        boolean isReturn = false;
        Bundle extras = getIntent().getBundleExtra(EXTRA_BUNDLE);
        if (extras != null) {
            Contract contract = (Contract) extras.getSerializable(EXTRA_CONTRACT);
            if (contract != null) {
                isReturn = contract.isPickedUp();
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment selectionFragment = fragmentManager.findFragmentById(R.id.content_frame);

        // After a configuration change the fragment manager restores the earlier fragment, so
        // adding only when none is found keeps a single list in the frame.
        if (selectionFragment == null) {
            // The first argument marks the list as opened inside a contract, which the fragment
            // combines with isReturn to decide whether the create button shows.
            selectionFragment = CustomerListFragment.newInstance(true, isReturn);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.content_frame, selectionFragment, "customer_list_fragment");
            ft.commit();
        }
    }
}
