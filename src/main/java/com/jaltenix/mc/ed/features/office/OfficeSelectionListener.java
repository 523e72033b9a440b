/*
 * A callback that the host activity implements to receive the office chosen in OfficeListFragment.
 */
package com.jaltenix.mc.ed.features.office;

import com.jaltenix.mc.ed.data.model.Office;

public interface OfficeSelectionListener
{
    void onOfficeSelected(Office office) ;
}
