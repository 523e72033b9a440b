/*
 * Shows contracts from a cursor as PDF rows in a RecyclerView. onCreateViewHolder inflates the row
 * layout into a ContractPdfHolder, and bindViewHolder builds a Contract from the cursor's current
 * row and passes it to the holder's bind.
 */
package com.jaltenix.mc.ed.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Preference;

public class ClosedContractAdapter extends CursorRecyclerAdapter<ContractPdfHolder> {

    private static final String TAG = "ClosedContractAdapter";

    private Context context;

    public ClosedContractAdapter(Context context, Cursor c) {
        super(c);
        this.context = context;
    }

    @Override
    public void bindViewHolder(ContractPdfHolder viewHolder, Cursor cursor) {
        Contract contract = Contract.fromCursor(context, cursor);
        // Invoices are fetched or created for the contract only when the INVOICE preference is
        // stored, and this happens before the holder is bound.
        if (Preference.isStored(context, Preference.INVOICE)) {
            contract.getOrCreateInvoices(context);
        }
        viewHolder.bind(contract);
    }

    @NonNull
    @Override
    public ContractPdfHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.equipment_fragment_left_menu_contract_list_row_job_pdf, viewGroup, false);
        return new ContractPdfHolder(context, itemView);
    }
}
