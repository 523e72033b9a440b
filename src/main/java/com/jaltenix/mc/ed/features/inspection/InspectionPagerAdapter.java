/*
 * Supplies the pages and tab titles of the inspection pager. There are five base pages: detail,
 * vehicle info, vehicle photos, checklist and signature. When the general-photos preference is
 * stored, a photo capture page is inserted at index 2 and a title at the same index, giving six
 * pages. getPageTitle and getItem share positions, so the two lists must keep the same order.
 * findFragment lets callers reach an already created page by its class.
 */
package com.jaltenix.mc.ed.features.inspection;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.features.inspection.damage.VehiclePhotoFragment;
import com.jaltenix.mc.ed.features.inspection.sign.ContractSignFragment;
import com.jaltenix.mc.ed.features.vehicle.VehicleInfoFragment;

import checklist.ChecklistFragment;

import app.photos.PhotoCaptureFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InspectionPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final FragmentManager fragmentManager;
    private final Contract contract;
    private final boolean isReturn;
    private final boolean hasGeneralPhotos;

    /**
     * The general-photos preference is read once here, so the page count stays fixed for this
     * adapter even if the preference changes later. The behavior flag resumes only the current
     * page.
     */
    InspectionPagerAdapter(Context mContext,
                           FragmentManager fm,
                           Contract contract,
                           boolean isReturn) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        context = mContext;
        this.isReturn = isReturn;
        this.fragmentManager = fm;
        this.contract = contract;
        this.hasGeneralPhotos = Preference.isStored(context, Preference.GENERAL_PHOTOS);
    }

    /**
     * Builds title ids by position. On a return the second title is swapped. With general photos a
     * title is inserted at index 2 and the rest move down; for example, the vehicle photo title
     * moves from index 2 to 3.
     */
    private List<Integer> getTabTitleIds() {
        List<Integer> titles = new ArrayList<>(Arrays.asList(
                2132017814,
                2132017820,
                2132017815,
                2132017817,
                2132017819));
        if (isReturn) {
            titles.set(1, 2132017816);
        }
        if (hasGeneralPhotos) {
            titles.add(2, 2132017818);
        }
        return titles;
    }

    /**
     * Creates new fragment instances on every call. getCount uses only the size of the list and
     * getItem uses only the fragment at the requested position.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragments = Arrays.asList(
                new ContractDetailFragment(),
                new VehicleInfoFragment(),
                VehiclePhotoFragment.newInstance(contract),
                new ChecklistFragment(),
                new ContractSignFragment());
        List<Fragment> fragmentList = new ArrayList<>(fragments);
        if (hasGeneralPhotos) {
            fragmentList.add(2, PhotoCaptureFragment.newInstance());
        }
        return fragmentList;
    }

    @Override
    public int getCount() {
        return createFragments().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int titleId = getTabTitleIds().get(position);
        return context.getString(titleId);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return createFragments().get(position);
    }

    /**
     * Recherche parmi les fragments du FragmentManager celui d'un type donné.
     *
     * @param fragmentClass classe du fragment recherché
     * @param <T>           type du fragment
     * @return l'instance trouvée, ou null
     */
    @Nullable
    <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        // Returns the first match in the manager's current list, so with two fragments of the same
        // class the earlier one wins. Pages that have not been created yet are not found.
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f : fragments) {
            if (fragmentClass.isInstance(f)) {
                return fragmentClass.cast(f);
            }
        }
        return null;
    }
}
