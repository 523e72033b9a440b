/*
 * Lists customers from a cursor: each row becomes a Customer through Customer.fromCursor and is
 * bound to a CustomerViewHolder. The adapter passes itself to every holder as the click callback
 * and forwards the clicked customer to the CustomerSelection listener.
 */
package com.jaltenix.mc.ed.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Customer;
import com.jaltenix.mc.ed.features.customer.CustomerSelection;
import com.jaltenix.mc.mrz.utils.ValueCallback;

public class CustomerCursorAdapter extends CursorRecyclerAdapter<CustomerViewHolder> implements ValueCallback<Customer> {

    private Context context;
    private CustomerSelection selectionListener;

    public CustomerCursorAdapter(Context context, Cursor cursor, CustomerSelection listener) {
        super(cursor);
        this.context = context;
        this.selectionListener = listener;
    }

    @Override
    public void bindViewHolder(CustomerViewHolder holder, Cursor cursor) {
        // The cursor is already at the right row, moved there by onBindViewHolder; a new Customer
        // is built on every bind.
        Customer item = Customer.fromCursor(cursor);
        holder.bind(item);
    }

    @Override
    public void onValue(Customer item) {
        selectionListener.onCustomerSelected(item);
    }

    @NonNull
    @Override
    public CustomerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_customer, parent, false);
        return new CustomerViewHolder(v, this);
    }
}
