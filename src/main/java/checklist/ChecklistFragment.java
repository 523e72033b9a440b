/*
 * Keeps a list of checked options as the page's state: it is restored from the saved bundle, or
 * else copied from MainActivity's contract (or loaded from storage), with unchecked entries
 * removed. The loader streams the office's option types into OptionAdapter, which shows each type
 * as checked when the list has an option for it. Toggling a row rewrites the list and refreshes
 * those states. buildContract copies the list and the free-text field into a new Contract, so the
 * host must be MainActivity and must hold a contract.
 */
package checklist;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.adapter.OptionAdapter;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Option;
import com.jaltenix.mc.ed.data.model.OptionType;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.features.inspection.MainActivity;
import com.jaltenix.mc.ed.features.inspection.option.OptionState;

import java.util.ArrayList;
import java.util.List;

/**
 * Inspection page of the contract's check list: the office's option types (OptionAdapter, as in
 * the fast flow's ChecklistStepFragment), one checked option a type, and the other equipment.
 * buildContract hands the checked options back to MainActivity.
 */
public class ChecklistFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        OptionAdapter.OptionChangeListener {

    /**
     * Bundle key for the checked-options list across recreation.
     */
    private static final String OPTIONS_KEY = "options";

    private Contract contract;
    private ArrayList<Option> options;
    private OptionAdapter adapter;
    private EditText otherEquipmentInput;

    /**
     * getSerializable returns an untyped object, so the cast to ArrayList<Option> is unchecked.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checklist, container, false);
        // The cast fails unless the hosting activity is MainActivity.
        contract = ((MainActivity) requireActivity()).getContract();
        // A restored list wins over the contract, so checks made before a rotation are kept.
        if (savedInstanceState != null) {
            options = (ArrayList<Option>) savedInstanceState.getSerializable(OPTIONS_KEY);
        } else {
            // As in the fast flow, a picked-up contract without options in memory reads its stored ones.
            options = new ArrayList<>(contract.getOptions());
            if (options.isEmpty() && contract.getStateCode() != Contract.STATE_PENDING) {
                options = Option.loadForContract(requireContext(), contract.getId(), contract.getStateCode());
            }
            options.removeIf(option -> !option.isChecked());
        }

        // There is no cursor until onLoadFinished swaps one in.
        adapter = new OptionAdapter(requireContext(), R.layout.item_option, null, new String[0], new int[0],
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, contract, this);
        // States come only from the list, so option types without an option get no state entry.
        adapter.setOptionStates(optionStates());
        ListView list = view.findViewById(R.id.checklist_list);
        list.setAdapter(adapter);

        otherEquipmentInput = view.findViewById(R.id.other_equipment);
        otherEquipmentInput.setText(contract.getOtherEquipment());

        LoaderManager.getInstance(this).initLoader(0, null, this);
        return view;
    }

    /**
     * Builds one STATE_CHECKED entry per option in the list, keyed by the option's type id.
     */
    private List<OptionState> optionStates() {
        List<OptionState> states = new ArrayList<>();
        for (Option option : options) {
            states.add(new OptionState(option.getIdOptionType(), OptionAdapter.OptionStates.STATE_CHECKED));
        }
        return states;
    }

    @Override
    public void onOptionChanged(OptionType optionType, int position, boolean checked) {
        // Every option of this type is removed first, so checking a type twice leaves one option
        // and unchecking removes it.
        options.removeIf(option -> option.getIdOptionType() == optionType.getId());
        if (checked) {
            Option option = new Option(contract.getId(), optionType.getId(), optionType.getIdSectionType(),
                    contract.getStateCode(), 1, 1);
            option.setChecked(true);
            options.add(option);
        }
        // The states are rebuilt from the list and the list view is redrawn so the rows show them.
        adapter.setOptionStates(optionStates());
        adapter.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // When there is no current office, office id 0 is queried.
        Office office = Office.getCurrent(requireContext());
        return OptionType.getAllOfficeOptionTypes(requireContext(), office != null ? office.getId() : 0,
                Preference.isStored(requireContext(), Preference.EXCESS_ACCEPTED));
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the old cursor open, because the loader manages its cursors.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // The adapter drops its cursor so that it never reads a cursor the loader is about to
        // release.
        adapter.swapCursor(null);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The options list goes into the bundle as a Serializable.
        outState.putSerializable(OPTIONS_KEY, options);
    }

    /**
     * The contract's checked options and other equipment; null before the page was shown.
     */
    @Nullable
    public Contract buildContract() {
        // The input is set only in onCreateView, so null means this page was never created.
        if (otherEquipmentInput == null) {
            return null;
        }
        Contract checklist = new Contract();
        // A copy, so later toggles on this page do not change a contract that has already been
        // returned.
        checklist.replaceOptions(new ArrayList<>(options));
        checklist.setOtherEquipment(otherEquipmentInput.getText().toString());
        return checklist;
    }
}
