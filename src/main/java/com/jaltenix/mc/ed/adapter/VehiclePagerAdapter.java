/*
 * Supplies the tabs of a vehicle's pager: a damage tab built from the vehicle, preceded by a photo
 * capture tab when the GENERAL_PHOTOS preference was stored at construction. Fragment and title
 * lists are rebuilt in the same order on each call, so a position indexes the same tab in both.
 */
package com.jaltenix.mc.ed.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.photos.PhotoCaptureFragment;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.features.inspection.damage.VehiclePhotoFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VehiclePagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private Vehicle vehicle;
    private boolean showPhotos;

    public VehiclePagerAdapter(@NonNull FragmentManager fm, Context context, Vehicle vehicle) {
        // 1 is the value of FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only
        // the visible tab is resumed.
        super(fm, 1);
        this.vehicle = vehicle;
        this.context = context;
        // Read once here, so a later change to the preference does not change the tabs of this
        // adapter.
        this.showPhotos = Preference.isStored(context, Preference.GENERAL_PHOTOS);
    }

    @Override
    public int getCount() {
        // Builds new fragment instances just to count them; the count is 1 or 2.
        return buildFragments().size();
    }

    private List<Fragment> buildFragments() {
        List<Fragment> tabFragments = new ArrayList<>(Collections.singletonList(VehiclePhotoFragment.newInstance(vehicle)));

        if (showPhotos) {
            // Index 0 puts photos first: position 0 is photos and 1 is damages.
            tabFragments.add(0, PhotoCaptureFragment.newInstance());
        }

        return tabFragments;
    }

    private List<Integer> buildTitleIds() {
        List<Integer> titleIds = new ArrayList<>(Collections.singletonList(R.string.mc_equipment_tab_damages_title));
        if (showPhotos) {
            titleIds.add(0, R.string.mc_equipment_tab_photos_title);
        }
        return titleIds;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        List<Integer> titleIds = buildTitleIds();
        // A position outside 0 to count minus 1 throws IndexOutOfBoundsException.
        return context.getString(titleIds.get(position));
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        List<Fragment> fragments = buildFragments();
        return fragments.get(position);
    }
}
