package com.jaltenix.mc.ed.features.create;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltenix.mc.ed.data.model.Customer;
import com.jaltenix.mc.ed.views.CustomerView;

/**
 * Creates a customer: a blank customer form (CustomerView) that the agent fills in.
 */
public class CreateCustomerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomerView customerView = new CustomerView(this);
        customerView.setCustomer(new Customer());
        customerView.setEditable(true);
        setContentView(customerView);
    }
}
