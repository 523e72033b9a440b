/*
 * Shows up to four accessory rows inside accessories_list, and hides the whole view when the
 * ACCESSORIES preference is not stored. onCreateView inflates the layout and, on recreation,
 * rebuilds rows from the saved accessories, picked-up flag and contract id. setContract then
 * records the contract and either wires the add button or hides it and loads the contract's stored
 * accessories. getAccessories gathers non-blank rows, onSaveInstanceState persists them, and
 * onRemove drops a row from both the layout and the tracking list, which must stay in step.
 */
package com.jaltenix.mc.ed.features.inspection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Accessory;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.views.AccessoryView;

import java.util.ArrayList;
import java.util.List;

public class AccessoriesFragment extends Fragment implements AccessoryView.AccessoryListener
{
    private static final String TAG = "AccessoriesFragment";

    private static final String ACCESSORY_KEY = "accessory";
    private static final String CONTRACT_STATE_KEY = "contract_state";
    private static final String CONTRACT_ID_KEY = "contract_id";
    /**
     * Enforced in addAccessoryView: once four rows exist, further add clicks and restored entries
     * are silently ignored.
     */
    private static final int MAX_ACCESSORIES = 4;
    private List<AccessoryView> accessoryViews;
    private Context context;
    private Contract contract;
    /**
     * True when the contract is picked up; it is set by setContract or read back from the bundle
     * before restoreAccessories uses it.
     */
    private Boolean contractState;
    private long contractId;
    /**
     * Marks that rows came from savedInstanceState, so loadContractAccessories does not append the
     * contract's accessories on top of them.
     */
    private Boolean restored;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_accessories, container, false);
        // Without a context the inflated view is discarded and the fragment has no view.
        if (getContext() == null)
            return null;

        restored = false;
        context = getContext();

        if (Preference.isStored(context, Preference.ACCESSORIES))
        {
            accessoryViews = new ArrayList<>();
            if (savedInstanceState != null)
            {
                // Restore order matters: contractState must be set before restoreAccessories,
                // which branches on it.
                ArrayList<Accessory> accessories = savedInstanceState.getParcelableArrayList(ACCESSORY_KEY);
                contractState = savedInstanceState.getBoolean(CONTRACT_STATE_KEY);
                contractId = savedInstanceState.getLong(CONTRACT_ID_KEY);
                restored = true;
                if (accessories != null)
                    restoreAccessories(accessories, view);
            }
        }
        else
            view.setVisibility(View.GONE);

        return view;
    }

    private void onAddAccessoryClicked(View view, View clickView)
    {
        addAccessoryView(view, null, null);
    }

    /**
     * Row kind: both arguments null gives an empty row with this listener; a value alone gives a
     * prefilled row with the listener; an Accessory gives a bound row without a listener.
     */
    private void addAccessoryView(View view, @Nullable String value, @Nullable Accessory accessory)
    {
        if (accessoryViews.size() < MAX_ACCESSORIES)
        {
            AccessoryView accessoryView;
            if (value == null && accessory == null)
                accessoryView = new AccessoryView(context, this);
            else if (value != null && accessory == null)
                accessoryView = new AccessoryView(context, value, this);
            else
                accessoryView = new AccessoryView(context, accessory);

            // Every row gets the current contractId, whichever constructor built it.
            accessoryView.setContractId(contractId);
            LinearLayout layout = view.findViewById(R.id.accessories_list);
            layout.addView(accessoryView);
            accessoryViews.add(accessoryView);
        }
    }

    private void bindAddButton(View view)
    {
        ImageButton button = view.findViewById(R.id.request_add_accessory);

        button.setOnClickListener(clickView -> onAddAccessoryClicked(view, clickView));
    }

    private void restoreAccessories(List<Accessory> accessories, View view)
    {
        // A picked-up state clears the list and rebuilds rows from full Accessory objects;
        // otherwise only value strings are replayed into editable rows.
        if (contractState)
            view.<LinearLayout>findViewById(R.id.accessories_list).removeAllViews();

        for (Accessory accessory : accessories)
        {
            if (!contractState)
                addAccessoryView(view, accessory.getValue(), null);
            else
                addAccessoryView(view, null, accessory);
        }
    }

    private void loadContractAccessories(View view)
    {
        ImageButton button = view.findViewById(R.id.request_add_accessory);
        // A picked-up contract gets no add button, so its rows come only from the contract.
        button.setVisibility(View.GONE);
        if (Preference.isStored(context, Preference.ACCESSORIES))
        {
            // Skips loading after a restore; otherwise three restored rows would be followed by
            // the contract's accessories again.
            if (!restored)
            {
                for (Accessory accessory : contract.loadAccessories(context))
                {
                    AccessoryView accessoryView = new AccessoryView(context, accessory);
                    accessoryView.setContractId(contract.getId());
                    LinearLayout layout = view.findViewById(R.id.accessories_list);
                    layout.addView(accessoryView);
                    accessoryViews.add(accessoryView);
                }
            }
        }
    }

    private void setupAccessoriesView(View view)
    {
        if (!contractState)
            bindAddButton(view);
        else
            loadContractAccessories(view);
    }

    /**
     * Override
     */

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        List<Accessory> accessories;
        accessories = getAccessories();
        if (accessories != null)
        {
            // The cast holds because getAccessories always builds an ArrayList; if it returned
            // null, only the contract id is saved.
            ArrayList<Accessory> accessoriesList = (ArrayList<Accessory>) accessories;
            outState.putParcelableArrayList(ACCESSORY_KEY, accessoriesList);
            outState.putBoolean(CONTRACT_STATE_KEY, contractState);
        }
        outState.putLong(CONTRACT_ID_KEY, contractId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Public methods
     */

    @Nullable
    public List<Accessory> getAccessories()
    {
        // Null means no view exists, which onSaveInstanceState treats as nothing to save.
        if (getView() == null)
            return null;

        List<Accessory> accessories = new ArrayList<>();
        if (Preference.isStored(context, Preference.ACCESSORIES))
        {
            for (AccessoryView view : accessoryViews)
            {
                Accessory accessory = view.getAccessory();
                // Rows without an accessory, or whose value trims to empty (e.g. "  "), are left
                // out.
                if (accessory != null)
                    if (!accessory.getValue().trim().isEmpty())
                        accessories.add(accessory);
            }
        }
        return accessories;
    }

    public void setContract(Contract contract)
    {
        this.contract = contract;
        // Id and state must be set before setupAccessoriesView reads them; getView() must be
        // non-null here.
        this.contractId = contract.getId();
        this.contractState = this.contract.isPickedUp();
        setupAccessoriesView(getView());
    }

    @Override
    public void onRemove(AccessoryView view)
    {
        View fragmentView = getView();
        // The view may already be gone, so nothing is removed.
        if (fragmentView == null)
            return;
        LinearLayout layout = fragmentView.findViewById(R.id.accessories_list);
        layout.removeView(view);
        // Removing from the list too keeps getAccessories and the four-row cap accurate, so after
        // deleting one of four rows a new one can be added.
        accessoryViews.remove(view);
    }
}
