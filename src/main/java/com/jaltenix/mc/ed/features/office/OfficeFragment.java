/*
 * A dialog fragment that titles its dialog and inflates its layout. The first time, it places an
 * OfficeListFragment in the R.id.fragment container under the tag "office_tag". The child list
 * closes this dialog after a pick, and the add button closes it as well.
 */
package com.jaltenix.mc.ed.features.office;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.jaltenix.mc.equipment.R;

/**
 * Dialog that hosts the office list. OfficeListFragment casts getParentFragment() to this class and calls dismiss() on
 * it after a selection.
 */
public class OfficeFragment extends AppCompatDialogFragment
{
    public OfficeFragment() {
        super() ;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // requireDialog() works only while the fragment is shown as a dialog; adding it as a plain
        // embedded fragment would throw here.
        requireDialog().setTitle(getResources().getString(R.string.offices_button)) ;
        View view = inflater.inflate(R.layout.fragment_office, container, false) ;

        // The tag lookup stops a recreated dialog from adding a second list on top of the one the
        // child fragment manager restores.
        if(getChildFragmentManager().findFragmentByTag("office_tag") == null) {
            OfficeListFragment listFragment = new OfficeListFragment() ;
            getChildFragmentManager().beginTransaction().add(R.id.fragment, listFragment, "office_tag").commit() ;
        }

        view.findViewById(R.id.add).setOnClickListener(this::onAddClick) ;

        return view ;
    }

    public static OfficeFragment newInstance() {
        return new OfficeFragment() ;
    }

    /**
     * The add button only closes the dialog.
     */
    private void onAddClick(View view) {
        dismiss() ;
    }

}
