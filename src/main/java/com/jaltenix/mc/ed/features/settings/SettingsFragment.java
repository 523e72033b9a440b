/*
 * Builds the settings screen: it fills preference summaries from the stored office, company and
 * agent records, the device and shared preferences, and wires three clickable preferences to
 * dialogs or launches. The activation dialog hands the entered code back through static helpers,
 * which reorder its six digits and compare them with a checksum of the office code and the days
 * elapsed since a fixed start date. A support entry launches or offers to install a remote-support
 * app. A delete entry wipes local files, preferences and database tables before returning to the
 * login screen.
 */
package com.jaltenix.mc.ed.features.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.jaltenix.mc.equipment.MainApplication;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.McedDatabaseHelper;
import com.jaltenix.mc.ed.data.model.Agent;
import com.jaltenix.mc.ed.data.model.Company;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.features.login.LoginActivity;
import com.jaltenix.mc.mrz.utils.DialogUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SettingsFragment extends PreferenceFragmentCompat
{
    private static final String     TAG = "j";
    private MainApplication         app;
    public static final String      APP_VERSION_CODE_KEY            = "app_version_code";
    public static final String      APP_VERSION_KEY                 = "app_version";
    public static final String      RELEASE_NOTES_KEY               = "release_notes";
    public static final String      DELETE_LOCAL_DATA_KEY           = "delete_local_data";
    public static final String      SEND_LOGS_KEY                   = "send_logs";
    public static final String      TEAM_VIEWER_SUPPORT_KEY         = "team_viewer_support";
    public static final String      MARKET_URL_PREFIX               = "market://details?id=";
    public static final String      PLAY_STORE_URL_PREFIX           = "https://play.google.com/store/apps/details?id=";
    public static final String      AGENT_CONNECTED_KEY             = "agent_connected";
    public static final String      AGENT_OFFICE_KEY                = "agent_office";
    public static final String      OFFICE_LIBELLE_KEY              = "office_libelle";
    public static final String      OFFICE_CODE_KEY                 = "office_code";
    public static final String      OFFICE_COMPANY_CODE_KEY         = "office_company_code";
    public static final String      COMPANY_KEY                     = "company";
    public static final String      COMPANY_NAME_KEY                = "company_name";
    public static final String      LICENSE_KEY                     = "license";
    public static final String      LICENSE_TYPE_KEY                = "license_type";
    public static final String      REMAINING_CREDITS_KEY           = "remaining_credits";
    public static final String      APP_GUID_KEY                    = "app_guid";
    public static final String      DEVICE_MANUFACTURER_KEY         = "device_manufacturer";
    public static final String      DEVICE_MODEL_KEY                = "device_model";
    /**
     * Package looked up to decide between launching the support app and opening its store page.
     */
    private static final String     TEAM_VIEWER_QUICKSUPPORT_PACKAGE = "com.teamviewer.quicksupport.market";
    /**
     * Parsed with DATE_FORMAT_PATTERN in the TIME_ZONE_ID zone to give the origin from which
     * isActivationCodeValid counts days.
     */
    private static final String     START_DATE_TEXT = "1/01/2016 00:00:00";
    private static final String     DATE_FORMAT_PATTERN = "d/MM/yyyy H:m:s";
    private static final String     TIME_ZONE_ID = "Europe/Paris";

    /**
     * These static bridges let CodeDialogClickListener reach the fragment's private checks; each
     * one just delegates to the given instance.
     */
    static Boolean checkActivationCode(SettingsFragment settingsFragment, String activationCode)
    {
        return settingsFragment.isActivationCodeValid(activationCode);
    }

    static Boolean checkDigitsOnly(SettingsFragment settingsFragment, String activationCode)
    {
        return settingsFragment.isDigitsOnly(activationCode);
    }

    static String logTag()
    {
        return TAG;
    }

    /**
     * Left empty because the preference XML is loaded in onCreate, after super.onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // app is kept for string lookups in the dialogs, so those dialogs depend on onCreate
        // having run.
        app = (MainApplication) getActivity().getApplicationContext();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        findPreference(APP_VERSION_KEY).setSummary(app.getAppVersionName());
//		Find the current office
        Office currentOffice = Office.getCurrent(getActivity().getBaseContext());

//		Find the current company name
        Company currentCompany = Company.getForAgent(getActivity().getBaseContext());
        // Company summaries are filled only when a company is found; otherwise those preferences
        // keep their XML defaults.
        if(currentCompany != null)
        {
            findPreference(COMPANY_NAME_KEY).setSummary(currentCompany.getLabel());

            // The license summary comes from the "license_key" preference, not from the company
            // record, and a missing value leaves the summary unchanged.
            String license = prefs.getString("license_key", null);
            if(license != null)
                findPreference(LICENSE_KEY).setSummary(license);

            String licenseType = currentCompany.getLicenseType();

            Preference licenseTypePref = findPreference(LICENSE_TYPE_KEY);
            // A license type other than PER_UNIT or MONTHLY leaves the type summary unchanged.
            if (licenseType.equals("PER_UNIT"))
            {
                licenseTypePref.setSummary(R.string.per_unit_pref_summary);
            }
            else if (licenseType.equals("MONTHLY"))
            {
                licenseTypePref.setSummary(R.string.monthly_pref_summary);
            }
            Preference remainingCreditsPref = findPreference(REMAINING_CREDITS_KEY);
            // Remaining credits are shown only for per-unit licenses; for every other type the
            // preference is removed from the company category.
            if(licenseType.equals("PER_UNIT"))
            {
                remainingCreditsPref.setSummary(Integer.toString(currentCompany.getCredit()));
            }
            else
            {
                PreferenceCategory companyPreferenceCategory = (PreferenceCategory) findPreference(COMPANY_KEY);
                companyPreferenceCategory.removePreference(remainingCreditsPref);
            }

        }

//		Find the current agent
        Agent currentAgent = Agent.getCurrent(getActivity().getBaseContext());
        // Without an agent the connected-agent summary stays unchanged, while the office summaries
        // below are always set.
        if(currentAgent != null)
            findPreference(AGENT_CONNECTED_KEY).setSummary(currentAgent.getUsername());
        // Both the agent-office and office-code entries show the office's code.
        findPreference(AGENT_OFFICE_KEY).setSummary(currentOffice.getCode());
        findPreference(OFFICE_LIBELLE_KEY).setSummary(currentOffice.getLabel());
        findPreference(OFFICE_CODE_KEY).setSummary(currentOffice.getCode());

        Preference officeCompanyCodePreference = findPreference(OFFICE_COMPANY_CODE_KEY);
        // Without a company code the preference is shown disabled rather than removed.
        if(currentOffice.getCompanyCode() != null)
            officeCompanyCodePreference.setSummary(currentOffice.getCompanyCode());
        else
            officeCompanyCodePreference.setShouldDisableView(true);

        findPreference (DEVICE_MANUFACTURER_KEY).setSummary (Build.MANUFACTURER);
        findPreference (DEVICE_MODEL_KEY).setSummary(Build.MODEL);
        // Falls back to the literal "noAppGuid" when no GUID has been stored.
        findPreference (APP_GUID_KEY).setSummary(prefs.getString("appGuid", "noAppGuid"));

        // Each handler returns false, so the preference's own click handling still runs after the
        // dialog or launch.
        findPreference(SEND_LOGS_KEY).setOnPreferenceClickListener(preference -> showCodeDialog(preference));

        findPreference(TEAM_VIEWER_SUPPORT_KEY).setOnPreferenceClickListener(preference -> onTeamViewerSupportClicked(preference));

        findPreference(DELETE_LOCAL_DATA_KEY).setOnPreferenceClickListener(preference -> onDeleteLocalDataClicked(preference));
    }

    private static void closeDialog(Dialog dialog, View view)
    {
        dialog.dismiss();
    }
    private void resetAndDismiss(Dialog dialog, View view)
    {
        resetApplication();
        dialog.dismiss();
    }
    private static void cancelDialog(Dialog dialog, View view)
    {
        dialog.dismiss();
    }
    /**
     * Launches the installed support app, or shows a confirm dialog whose OK button opens the
     * app's store page and whose cancel button only closes it.
     */
    private boolean onTeamViewerSupportClicked(Preference preference)
    {
        if( isPackageInstalled(TEAM_VIEWER_QUICKSUPPORT_PACKAGE) )
        {
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(TEAM_VIEWER_QUICKSUPPORT_PACKAGE);
            startActivity(intent);
        }
        else
        {
            final Dialog     dialog = DialogUtils.createLayoutDialog (getActivity(), R.layout.layout_confirm_dialog, R.string.dialog_teamviewer_not_installed, android.R.drawable.ic_dialog_alert);

            final TextView   tv     = (TextView) dialog.findViewById(R.id.tv_message_dialog);
            tv.setText(app.getString(R.string.dialog_message_download_teamviewer_quicksupport));
            ((Button) dialog.findViewById(R.id.button_ok))
                    .setOnClickListener(view -> openStorePage(dialog, view));

            ((Button) dialog.findViewById(R.id.button_cancel)).setOnClickListener(view -> closeDialog(dialog, view));

            dialog.setCancelable(true);
            dialog.show();
        }

        return false;
    }


    /**
     * Asks for confirmation before wiping: only OK runs resetApplication, while cancel or back
     * just closes the dialog.
     */
    private boolean onDeleteLocalDataClicked(Preference preference)
    {
        final Dialog dialog = DialogUtils.createLayoutDialog(getActivity(), R.layout.layout_confirm_dialog, R.string.dialog_erase_data_title, android.R.drawable.ic_dialog_alert);

        final TextView tv = (TextView) dialog.findViewById(R.id.tv_message_dialog);
        tv.setText(R.string.dialog_message_erase_all_data);

        ((Button) dialog.findViewById(R.id.button_ok)).setOnClickListener(view -> resetAndDismiss(dialog, view));

        ((Button) dialog.findViewById(R.id.button_cancel)).setOnClickListener(view -> cancelDialog(dialog, view));

        dialog.setCancelable(true);
        dialog.show();

        return false;
    }


    /**
     * The OK listener receives the message view, so a rejected code is reported inside this dialog
     * instead of closing it.
     */
    private boolean showCodeDialog(Preference preference)
    {
        final Dialog     dialog = DialogUtils.createLayoutDialog (getActivity(), R.layout.layout_custom_dialog,
                R.string.title_activate_contracts_dialog, android.R.drawable.ic_dialog_alert);

        final TextView   tv     = (TextView) dialog.findViewById(R.id.tv_message_dialog);
        tv.setText(app.getString(R.string.msg_dialog_to_activate_contracts));

        dialog.setCancelable(true);
        ((Button) dialog.findViewById(R.id.button_ok))
                .setOnClickListener(new CodeDialogClickListener(this, dialog, tv));

        ((Button) dialog.findViewById(R.id.button_cancel)).setOnClickListener(view -> dismissDialog(dialog, view));
        dialog.show();

        return false;
    }

    private static void dismissDialog(Dialog dialog, View view)
    {
        dialog.dismiss();
    }

    /**
     * Adds the UTF-16 values of all characters; for example, an office code "AB" gives 65 + 66 =
     * 131, and an empty string gives 0.
     */
    private int sumOfCharCodes(String stringToSum)
    {
        Log.d(TAG, "" + stringToSum);
        int sum = 0;
        for (int i=0; i<stringToSum.length(); i++)
        {
            sum+=stringToSum.charAt(i);
        }
        return sum;
    }

    /**
     * The package counts as installed when getPackageInfo succeeds; NameNotFoundException means it
     * is absent.
     */
    private boolean isPackageInstalled(String targetPackage)
    {
        PackageManager pm=getActivity().getPackageManager();
        try
        {

            pm.getPackageInfo(targetPackage,PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Compares the first three digits, read as a number, with the office-code sum. Leading zeros
     * are allowed, so "042" matches 42. A sum above 999 can never match, and the code must start
     * with three digits.
     */
    private boolean checkCodePrefix(String codeFrEntered, int codeSum)
    {
        String codeFrEnteredPrefix = codeFrEntered.substring(0,3);
        Log.d(TAG, "codeFrEntered: " + codeFrEnteredPrefix);
        return (Integer.valueOf(codeFrEnteredPrefix) == codeSum);
    }

    /**
     * Passes while the elapsed days do not exceed the last three digits; for example, a suffix
     * "400" accepts up to 400 days. The code must have six digits.
     */
    private boolean checkDaysRemaining(String codeFrEntered, int nbOfDays)
    {
        String codeFrEnteredSuffix = codeFrEntered.substring(3, 6);
        Log.d(TAG, "nbOfDays: " + codeFrEnteredSuffix);
        return (nbOfDays <= Integer.valueOf(codeFrEnteredSuffix));
    }

    // Unscrambles the entered code, then checks its first three digits against the office code
    // and its last three against the days elapsed since the start date
    private Boolean isActivationCodeValid(String currentCode)
    {
        boolean isCodeActivated = true;

        // This sets the default zone for the whole process, so this parse and every later Calendar
        // or date formatting in the app use that zone.
        TimeZone.setDefault(TimeZone.getTimeZone(TIME_ZONE_ID));
        int codeSum = sumOfCharCodes(Office.getCurrent(getActivity().getBaseContext()).getCode());
        final Calendar today = Calendar.getInstance();

        Date date = new Date();  // initialize date

        String dateInString = START_DATE_TEXT;
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.FRANCE);

        // If parsing fails, date stays at the current time, so nbOfDays becomes 0 and any suffix
        // passes the day check.
        try
        {
            date = formatter.parse(dateInString);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar startDate = Calendar.getInstance();
        startDate.setTime(date);
        int nbOfDays = daysBetween(startDate, today);

        Log.d(TAG, "" + codeSum);
        Log.d(TAG, "" + nbOfDays);

        @SuppressWarnings("Convert2Diamond")
        List<Character> list=new ArrayList<Character>();
        // The entered characters in typing order; list.get below needs at least six, which the
        // listener's length check guarantees.
        char[] chars = currentCode.toCharArray();
        for (char c : chars)
            list.add(c);

        @SuppressWarnings("Convert2Diamond")
        List<Character> order = new ArrayList<Character>();
        // Six placeholder slots, each one overwritten by the permutation below.
        String InitialValue = "z";
        char[] charz = InitialValue.toCharArray();

        for(int j=0 ; j< 6; j++)
        {
            order.add(charz[0]);
        }

        // Entered character j moves to position temp[j]. For example, "123456" becomes "364251",
        // giving prefix "364" and suffix "251".
        Integer[] temp = new Integer[]{5,3,0,2,4,1};

        int j=0;

        for (int i: temp)
        {
            order.set(i, list.get(j++));
        }

        String orderedCode = "";
        for (char c : order)
            orderedCode += c;
        Log.d(TAG, orderedCode);

        // The day check runs before the prefix check, and both must pass.
        return isCodeActivated && checkDaysRemaining(orderedCode, nbOfDays) && checkCodePrefix(orderedCode, codeSum);
    }

    /**
     * Accepts only ASCII 0 to 9 and stops at the first other character; an empty string counts as
     * digits only.
     */
    private Boolean isDigitsOnly(String activationCode)
    {
        boolean isOnlyDigits = true;

        char array[] = new char[] {'0','1','2','3','4','5','6','7','8','9'};
        String codeUnderVerification;
        codeUnderVerification = activationCode;
        for (char e : codeUnderVerification.toCharArray())
        {
            boolean isVerified = false;
            for (int i = 0; i < 10; i++)
            {
                if (e == array[i])
                {
                    isVerified = true;
                }
            }
            if (!isVerified)
            {
                isOnlyDigits = false;
                break;
            }
        }
        return isOnlyDigits;
    }

    /**
     * Tries the store app's market URI first and falls back to the web store page when no activity
     * handles it, then closes the dialog.
     */
    private void openStorePage(Dialog dialog, View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(MARKET_URL_PREFIX + TEAM_VIEWER_QUICKSUPPORT_PACKAGE)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(PLAY_STORE_URL_PREFIX + TEAM_VIEWER_QUICKSUPPORT_PACKAGE)));
        }
        dialog.dismiss();
    }

    /**
     * The where clause "1" matches every row, so the table is emptied and the returned count is
     * only logged.
     */
    private void clearTable(SQLiteDatabase db, String tableName) {
        int count = db.delete(tableName, "1", null);
        Log.d(TAG, "clearApplicationData: " + tableName + " row deleted " + count);
    }


    /**
     * Wipes everything under the app's data directory except lib, clears both preference stores
     * and empties each listed table, then restarts at the login screen. Nothing at all happens
     * when the data directory does not exist.
     */
    public void resetApplication()
    {
        // Delete the contents of the app's data directory, except lib
        File cache = getActivity().getCacheDir();
        // The cache directory's parent is the app's data directory.
        File appDir = new File(cache.getParent());

        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children)
            {
                // lib is skipped here. deleteRecursively leaves a databases directory's files in
                // place, so the tables are emptied separately below.
                if (!s.equals("lib"))
                {
                    if (deleteRecursively(new File(appDir, s)))
                        Log.i(TAG, "**************** File /data/data/com.example.android/"
                                + s + " DELETED *******************");
                }
            }

            // Clear application preferences
            PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().clear().apply();

            // Clear "synchroStatus" preferences
            getActivity().getSharedPreferences("synchroStatus", Context.MODE_PRIVATE).edit().clear().apply();

            // Clear database
            SQLiteDatabase db = McedDatabaseHelper.getInstance(getActivity()).getWritableDatabase();
            // Tables are emptied through the helper's shared writable connection, leaving the
            // database file and its schema in place.
            clearTable(db, "agents");
            clearTable(db, "offices");
            clearTable(db, "companies");
            clearTable(db, "contracts");
            clearTable(db, "vehicles");
            clearTable(db, "photos");
            clearTable(db, "options");
            clearTable(db, "option_types");
            clearTable(db, "section_types");
            clearTable(db, "categories");
            clearTable(db, "damage_positions");
            clearTable(db, "areas");
            clearTable(db, "damage_types");
            clearTable(db, "customers");
            clearTable(db, "upload_attempts");
            clearTable(db, "attachments_company");
            clearTable(db, "attachments_vehicle");
            clearTable(db, "attachments_vehicle_exception");
            clearTable(db, "equipment_profiles");

            // We launch the login activity
            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
            // CLEAR_TOP removes any activities above an existing login activity in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Deletes a file or directory tree depth first and reports whether the top entry itself was
     * deleted. A directory named databases keeps its children, so its own delete fails when it is
     * not empty. The first child that fails stops the walk, leaving later siblings in place, and
     * null yields false.
     */
    public static boolean deleteRecursively(File pathToChild)
    {
        if (pathToChild != null && pathToChild.isDirectory()) {
            String[] children = pathToChild.list();
            Log.i(TAG, pathToChild.getName());
            if (!pathToChild.getName().equals("databases"))
            {
                Log.i(TAG, pathToChild.getName());
                for (String aChildren : children)
                {
                    boolean success = deleteRecursively(new File(pathToChild, aChildren));
                    Log.i(aChildren, ""+success);
                    if (!success)
                    {
                        return false;
                    }
                }
            }
        }

        // Delete the file, or the directory once its children are gone
        return pathToChild != null && pathToChild.delete();
    }

    /**
     * Steps day1 forward one day at a time until it is no longer before day2, so partial days
     * round up; for example, day 1 00:00 to day 3 10:00 gives 3. day1 is modified in place, and
     * the result is 0 when day1 is not before day2.
     */
    public static int daysBetween(Calendar day1, Calendar day2)
    {
        int nbOfDays = 0;

        while(day1.before(day2))
        {
            day1.add(Calendar.DAY_OF_MONTH, 1);
            nbOfDays++;
        }
        return nbOfDays;
    }
}
