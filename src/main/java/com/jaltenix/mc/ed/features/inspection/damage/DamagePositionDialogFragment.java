/*
 * Shows a dialog that hosts the damage position list as a child fragment. The dialog closes on its
 * cancel button, or when the list dismisses it after a pick. The list is added to the child
 * fragment manager under a tag. When the dialog's view is torn down, any fragment found at the
 * same container id in the activity's fragment manager is removed.
 */
package com.jaltenix.mc.ed.features.inspection.damage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.jaltenix.mc.equipment.R;

/**
 * A dialog fragment hosting the damage position list.
 */
public class DamagePositionDialogFragment extends AppCompatDialogFragment {

    private void onCloseClicked(View v) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The dialog already exists when onCreateView runs, so its title can be set here.
        getDialog().setTitle(R.string.damage_position_title);

        View view = inflater.inflate(R.layout.fragment_damage_position, container, false);

        // add list fragment if one does not already exist
        if (getChildFragmentManager().findFragmentByTag("damage_position_tag") == null) {
            // The tag check stops a second list from being added next to a child fragment that the
            // child manager has restored.
            DamagePositionListFragment listFragment = new DamagePositionListFragment();
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, listFragment, "damage_position_tag").commit();
        }

        Button closeButton = view.findViewById(R.id.button_cancel);

        closeButton.setOnClickListener(view1 -> {
            onCloseClicked(view1);
        });

        return view;

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        DamagePositionListFragment fragment = (DamagePositionListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (fragment != null)
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

}
