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
 * Picked-up contract cursor adapter.
 *
 * @see ContractHolder paired to this adapter
 */
public class PickedUpContractAdapter extends CursorRecyclerAdapter<ContractHolder> implements ValueCallback<Contract> {

    private static final String TAG = "PickedUpContractAdapter";

    private Context context;
    private ContractSelectionListener choiceHandler;
    private boolean sectionHeaders;

    public PickedUpContractAdapter(Context context, Cursor c, ContractSelectionListener choiceHandler) {
        super(c);
        this.context = context;
        this.choiceHandler = choiceHandler;
    }

    private boolean sameText(String text1, String text2) {
        return text1.equals(text2);
    }

    @Override
    public void bindViewHolder(ContractHolder holder, Cursor curser) {

        // Get the picked-up contract data model object from cursor
        Contract contract = Contract.fromCursorWithVehicleMeters(context, curser);

        // Show a section header on the first row or when the expected return date changes
        boolean isOnThisWeek = false;
        // The first row opens a section whenever section headers are on.
        if(curser.isFirst()) {
            isOnThisWeek = sectionHeaders;
        }
        // moveToPrevious fails on the first row, so only later rows compare. Sections split where
        // the formatted expected return date text changes. A null date on either side shows no
        // header.
        if(curser.moveToPrevious() && sectionHeaders) {
            Locale locale = DateUtils.getLocale(context);
            Contract previous = Contract.fromCursorWithVehicleMeters(context, curser);
            String current = contract.getFormattedExpectedReturnDate(locale);
            String before = previous.getFormattedExpectedReturnDate(locale);
            if(current != null && before != null && !sameText(current, before))  {
                isOnThisWeek = true;
            }
        }

        // Invoices are loaded or created before binding, and only when the INVOICE preference is
        // stored.
        if(Preference.isStored(context, Preference.INVOICE)) {
            contract.getOrCreateInvoices(context);
        }

        holder.bind(contract, sectionHeaders, isOnThisWeek);
    }

    /**
     * Forward the contract selected by a click on the adapter list.
     *
     * @param contract the contract selected by a click on the adapter list
     */
    @Override
    public void onValue(Contract contract) {
        choiceHandler.onContractSelected(contract);
    }

    @NonNull
    @Override
    public ContractHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same row layout and holder as the pending contract list.
        View view = LayoutInflater.from(context).inflate(R.layout.item_contract_pending, parent, false);
        return new ContractHolder(context, view, this);
    }

    /**
     * Must be set before binding. While false, no row gets a section header.
     */
    public void setSectionHeaders(boolean sectionHeaders) {
        this.sectionHeaders = sectionHeaders;
    }

}
