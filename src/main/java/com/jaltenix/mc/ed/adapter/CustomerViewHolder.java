/*
 * Shows one customer's code, name, phone and email, and on click hands the customer last bound to
 * the listener.
 */
package com.jaltenix.mc.ed.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Customer;
import com.jaltenix.mc.mrz.utils.ValueCallback;

class CustomerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView codeView;
    private TextView nameView;
    private TextView phoneView;
    private TextView emailView;

    private Customer customer;
    private ValueCallback<Customer> listener;

    CustomerViewHolder(View itemView, ValueCallback<Customer> listener) {
        super(itemView);

        this.listener = listener;

        codeView = itemView.findViewById(R.id.text_view_code);
        nameView = itemView.findViewById(R.id.text_view_customer);
        phoneView = itemView.findViewById(R.id.text_view_phone);
        emailView = itemView.findViewById(R.id.text_view_email);

        itemView.setOnClickListener(this);
    }

    /**
     * The customer is kept for onClick, and every field is overwritten so a recycled row keeps no
     * old text.
     */
    void bind(Customer customer) {

        this.customer = customer;

        codeView.setText(customer.getCode());

        nameView.setText(customer.getFullName());
        phoneView.setText(customer.getPhone());
        emailView.setText(customer.getEmail());
    }

    @Override
    public void onClick(View view) {
        // Clicks before the first bind are ignored.
        if (customer != null) listener.onValue(customer);
    }
}
