/*
 * Binds pending contracts from a cursor into ContractHolder rows and forwards a selected contract
 * to the ContractSelectionListener. Each bind reads the current row and, when section headers are
 * enabled, the previous row too. It flags a header on the first row, or wherever the formatted
 * expected pickup date changes.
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
import com.jaltenix.mc.ed.features.choice.ContractSelectionListener;
import com.jaltenix.mc.mrz.utils.DateUtils;
import com.jaltenix.mc.mrz.utils.ValueCallback;

import java.util.Locale;

/**
 * Pending contract cursor adapter.
 *
 * @see ContractHolder paired to this adapter
 */
public class PendingContractAdapter extends CursorRecyclerAdapter<ContractHolder> implements ValueCallback<Contract> {

    private static final String TAG = "PendingContractAdapter";

    private Context context;
    private ContractSelectionListener choiceHandler;
    /**
     * Off until setSectionHeaders(true); while it is off, no row is flagged for a header.
     */
    private boolean sectionHeaders;

    public PendingContractAdapter(Context context, Cursor c, ContractSelectionListener choiceHandler) {
        super(c);
        this.context = context;
        this.choiceHandler = choiceHandler;
    }

    private boolean sameText(String text1, String text2) {
        // Callers check both texts for null before calling.
        return text1.equals(text2);
    }

    /**
     * Bind data.
     *
     * @param holder the folded view into the list item
     * @param cursor current cursor position
     */
    @Override
    public void bindViewHolder(ContractHolder holder, Cursor cursor) {

        // Get the pending contract data model object from cursor
        Contract pendingContract = Contract.fromCursorWithVehicle(context, cursor);

        // Show a section header on the first row or when the expected pickup date changes
        boolean isOnThisWeek = false;
        // With headers on and rows dated A, A, B: row 0 is flagged by isFirst, row 1 matches row
        // 0, and row 2 differs and is flagged.
        if(cursor.isFirst()) {
            isOnThisWeek = sectionHeaders;
        }
        // moveToPrevious shifts the cursor; on the first row it returns false and the comparison
        // is skipped. Both dates must be non-null, so a missing date never starts a section.
        if(cursor.moveToPrevious() && sectionHeaders) {
            Locale locale = DateUtils.getLocale(context);
            Contract previousPendingContract = Contract.fromCursorWithVehicle(context, cursor);
            String current = pendingContract.getFormattedExpectedPickupDate(locale);
            String previous = previousPendingContract.getFormattedExpectedPickupDate(locale);
            if(current != null && previous != null && !sameText(current, previous)) {
                isOnThisWeek = true;
            }
        }

        // Invoices are loaded or created only when the invoice preference is stored.
        if(Preference.isStored(context, Preference.INVOICE)) {
            pendingContract.getOrCreateInvoices(context);
        }

        holder.bind(pendingContract, sectionHeaders, isOnThisWeek);
    }

    @Override
    public void onValue(Contract contract) {
        choiceHandler.onContractSelected(contract);
    }

    @NonNull
    @Override
    public ContractHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_contract_pending, parent, false);
        // Passes the adapter as the holder's value callback, which leads to onValue.
        return new ContractHolder(context, view, this);
    }

    public void setSectionHeaders(boolean sectionHeaders) {
        this.sectionHeaders = sectionHeaders;
    }

}
