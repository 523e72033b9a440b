package com.jaltenix.mc.equipment;

import com.jaltenix.mc.ed.data.model.Office;

/**
 * Callback receiving a selected office.
 */
interface OfficeCallback {
    /**
     * @param office - the office that was selected
     */
    void onOfficeSelected(Office office);
}
