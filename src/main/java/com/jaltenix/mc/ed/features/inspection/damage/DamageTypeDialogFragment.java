/*
 * Shows a dialog that hosts the damage type list as a child fragment, reusing the damage position
 * dialog's layout with its own title and tag. The close button dismisses it, and so does the list
 * after a pick. When the view is torn down, any fragment found at the container id in the
 * activity's fragment manager is removed.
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
 * A dialog fragment hosting the damage type list.
 */
public class DamageTypeDialogFragment extends AppCompatDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().setTitle(R.string.damage_type_title);

        View view = inflater.inflate(R.layout.fragment_damage_position, container, false);

        // add list fragment if one does not already exist
        if (getChildFragmentManager().findFragmentByTag("damage_type_tag") == null) {
            // The tag check keeps a list restored by the child fragment manager from being joined
            // by a second one.
            DamageTypeListFragment listFragment = new DamageTypeListFragment();
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, listFragment, "damage_type_tag").commit();
        }

        Button closeButton = view.findViewById(R.id.button_cancel);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        DamageTypeListFragment fragment = (DamageTypeListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (fragment != null)
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

}
