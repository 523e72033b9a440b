package com.jaltenix.mc.mrz.utils;

import android.content.Context;

import com.jaltenix.mc.ed.data.model.AttachmentCompany;
import com.jaltenix.mc.ed.data.model.Company;

/**
 * App-level helpers of the home screen.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Opens the company's practical sheet, the app's guide for its agents, when the company has one.
     */
    public static void openTutorial(Context context) {
        Company company = Company.getForAgent(context);
        AttachmentCompany sheet = company == null ? null : company.getPracticalSheetAttachment(context);
        if (sheet != null) {
            sheet.open(context);
        }
    }
}
