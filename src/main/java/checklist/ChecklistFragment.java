package checklist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Option;
import com.jaltenix.mc.ed.features.inspection.MainActivity;

import java.util.ArrayList;

/**
 * Inspection page of the contract's check list: one box per option of the contract, checked as
 * stored. buildContract hands the boxes' states back to MainActivity.
 */
public class ChecklistFragment extends Fragment {

    private Contract contract;
    private final ArrayList<CheckBox> boxes = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contract = ((MainActivity) requireActivity()).getContract();
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        boxes.clear();
        for (Option option : contract.getOptions()) {
            CheckBox box = new CheckBox(requireContext());
            box.setText(option.getDescr());
            box.setChecked(option.isChecked());
            boxes.add(box);
            list.addView(box);
        }
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.addView(list);
        return scrollView;
    }

    /**
     * The contract with each option checked as its box is; null before the page was shown.
     */
    @Nullable
    public Contract buildContract() {
        if (contract == null || boxes.size() != contract.getOptions().size()) {
            return null;
        }
        for (int i = 0; i < boxes.size(); i++) {
            contract.getOptions().get(i).setChecked(boxes.get(i).isChecked());
        }
        return contract;
    }
}
