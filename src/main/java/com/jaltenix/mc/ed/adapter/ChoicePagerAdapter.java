/*
 * Supplies a four-page fragment pager with pending, picked-up, vehicle-selection and
 * closed-contract pages. Each call to getCount or getItem builds a fresh list of the four
 * fragments, and getPageTitle picks each title from stored preferences. getItemPosition returns
 * POSITION_NONE, so the notifyDataSetChanged call in onOfficeSelected makes the pager drop and
 * recreate every page.
 */
package com.jaltenix.mc.ed.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.features.choice.ClosedContractsFragment;
import com.jaltenix.mc.ed.features.choice.PendingContractsFragment;
import com.jaltenix.mc.ed.features.choice.PickedUpContractsFragment;
import com.jaltenix.mc.ed.features.vehicle.VehicleListSelectionFragment;

import java.util.ArrayList;
import java.util.List;

public class ChoicePagerAdapter extends FragmentStatePagerAdapter {

    private Context context;

    public ChoicePagerAdapter(Context context, FragmentManager fm) {
        // The second argument, 1, is the FragmentStatePagerAdapter behaviour flag that lets only
        // the current fragment reach the resumed state.
        super(fm, 1);
        this.context = context;
    }

    /**
     * List order fixes the page indices 0 to 3, which must match the cases in getPageTitle.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(PendingContractsFragment.newInstance());
        fragments.add(PickedUpContractsFragment.newInstance());

        fragments.add(VehicleListSelectionFragment.VehicleListSelectionFragmentFactory.newInstance(false, 1));

        fragments.add(ClosedContractsFragment.newInstance());

        return fragments;
    }

    @Override
    public int getCount() {
        // Builds all four fragments only to count them, so the count is 4 as long as
        // createFragments adds four entries.
        return createFragments().size();
    }

    @Override
    public int getItemPosition(@androidx.annotation.NonNull Object object) {
        return -2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each title picks one of two strings by whether a preference flag is stored; a position
        // outside 0 to 3 falls through to an empty title.
        switch (position) {
            case 0 :
                return Preference.isStored(context, Preference.MODE_PARKING) ? context.getResources().getString(R.string.contract_loading_delivery) : context.getResources().getString(R.string.contract_loading);
            case 1 :
                return Preference.isStored(context, Preference.MODE_PARKING) ? context.getResources().getString(R.string.contract_loading_return) : context.getResources().getString(R.string.contract_loading_unloading);
            case 2 :
                return Preference.isStored(context, Preference.TAB_MATERIAL) ? context.getResources().getString(R.string.material_plural) : context.getResources().getString(R.string.inventory_title);
            case 3 :
                return context.getString(R.string.application_archives);
        }
        return "";
    }

    @androidx.annotation.NonNull
    @Override
    public Fragment getItem(int position) {
        // Every request creates a new fragment; a position outside 0 to 3 makes get throw
        // IndexOutOfBoundsException.
        List<Fragment> fragments = createFragments();
        return fragments.get(position);
    }

    public void onOfficeSelected(Office office) {
        // Rebuilds every page, because getItemPosition reports every existing item as gone.
        notifyDataSetChanged();
    }
}
