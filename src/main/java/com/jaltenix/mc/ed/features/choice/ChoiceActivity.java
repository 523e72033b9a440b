/*
 * Runs the main selection screen: a tabbed pager of lists from which the agent picks a contract or
 * a vehicle, plus an office switcher, a popup menu and a sync status area. One receiver handles
 * the local broadcasts (sync start and end, lost connectivity, license and maintenance errors,
 * update download, refresh, exit) and the system download-complete broadcast. It is registered in
 * onResume and unregistered in onPause, so these events reach the screen only while it is in the
 * foreground. A pending contract whose vehicle is in another office is held in pendingContract
 * while a get-vehicle dialog runs, and accept() resumes its flow. The vehicleBolOpened and
 * mainScreenOpened flags block a second launch of the next screen until onResume clears them.
 */
package com.jaltenix.mc.ed.features.choice;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.jaltenix.mc.equipment.GetVehicleDialogFragment;
import com.jaltenix.mc.equipment.MainApplication;
import com.jaltenix.mc.mrz.utils.DateUtils;
import com.jaltenix.mc.mrz.utils.UpdateDialogFragment;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.equipment.VehicleCallback;
import com.jaltenix.mc.ed.adapter.ChoicePagerAdapter;
import com.jaltenix.mc.ed.data.model.Agent;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Option;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.data.synchronization.SmartSynchroService;
import com.jaltenix.mc.ed.data.synchronization.SyncBuffer;
import com.jaltenix.mc.ed.data.synchronization.UpSynchroService;
import com.jaltenix.mc.ed.features.beginningoflife.VehicleBOLActivity;
import com.jaltenix.mc.ed.features.fastcontract.FastContractCreationActivity;
import com.jaltenix.mc.ed.features.inspection.MainActivity;
import com.jaltenix.mc.ed.features.login.LoginActivity;
import com.jaltenix.mc.ed.features.office.OfficeFragment;
import com.jaltenix.mc.ed.features.office.OfficeSelectionListener;
import com.jaltenix.mc.ed.features.settings.ConfigActivity;
import com.jaltenix.mc.ed.features.user.ExitDialogFragment;
import com.jaltenix.mc.ed.features.vehicle.VehicleSelection;
import com.jaltenix.mc.ed.network.NetworkUrls;
import com.jaltenix.mc.mrz.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for vehicle, contract and office selections and as the VehicleCallback
 * answered by accept(). Its state is held in plain fields that the lifecycle methods below set and
 * reset.
 */
public class ChoiceActivity extends AppCompatActivity implements VehicleSelection, ContractSelectionListener, OfficeSelectionListener, VehicleCallback {

    private static final String TAG = "ChoiceActivity";

    /**
     * These action strings must match the senders exactly, because buildActionFilter registers
     * them verbatim and the receiver's switch compares against the same values.
     */
    public static final String PHOTO_DOWNLOAD_ACTION = "ACTION_PHOTO_TO_DOWNLOAD";
    public static final String SMART_SYNCHRO_START_ACTION = "ACTION_SMARTSYNCHRO_START";
    public static final String SMART_SYNCHRO_END_ACTION = "ACTION_SMARTSYNCHRO_END";
    public static final String CONNECTIVITY_LOST_ACTION = "ACTION_CONNECTIVITY_LOST";
    public static final String LAST_CHECK_UPDATE_KEY ="last_check_update";
    public static final String MAINTENANCE_ACTION = "ACTION_MAINTENANCE";
    /**
     * Set when VehicleBOLActivity is launched and cleared in onResume, so repeated taps before
     * returning to this screen open it once.
     */
    private boolean vehicleBolOpened;
    /**
     * The same guard for MainActivity and FastContractCreationActivity. startInspection and
     * startContractFlow share it, so the first of the two to launch blocks the other until
     * onResume.
     */
    private boolean mainScreenOpened;
    /**
     * The receiver shows one of these three views at a time: the progress bar during a sync, the
     * check icon after a sync, and the time text after connectivity is lost.
     */
    private ProgressBar syncProgressBar;
    private ImageView syncIcon;
    private TextView syncText;
    /**
     * Assigned only in onCreate when ShouldInit is true and null otherwise, which is why the
     * end-of-sync branch checks it before dismissing.
     */
    private ProgressDialog syncDialog;
    /**
     * The contract waiting for the get-vehicle dialog to report back through accept(). It is
     * written into the saved state and restored in onCreate.
     */
    private Contract pendingContract;
    private MainApplication application;
    /**
     * Created in onCreate. Office changes are forwarded to it so the pages can reload.
     */
    private ChoicePagerAdapter pagerAdapter;
    /**
     * Set by bindAgent and again by onContractSelected before the vehicle dialog opens. accept()
     * passes it into both flows.
     */
    private Agent agent;
    /**
     * Limits the license snackbars to one per activity instance. Whichever of out-of-credit,
     * invalid license or bad license type arrives first is shown, and later ones are ignored.
     */
    private boolean licenseAlertShown = false;
    /**
     * The same instance is registered with LocalBroadcastManager for the actions in
     * buildActionFilter and with the context for DOWNLOAD_COMPLETE, so one switch serves both
     * sources.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /* Local Broadcast receiver */
            View contentView = findViewById(R.id.content);
            // Switching on a null String throws a NullPointerException, so an intent without an
            // action is dropped first.
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case SMART_SYNCHRO_START_ACTION:
                    syncText.setVisibility(View.GONE);
                    syncProgressBar.setVisibility(View.VISIBLE);
                    syncIcon.setVisibility(View.INVISIBLE);
                    break;
                // At the end of a sync the first-load dialog, if it is showing, is dismissed and
                // ShouldInit is cleared, so the next onCreate does not block on it again.
                case SMART_SYNCHRO_END_ACTION:
                    syncText.setVisibility(View.GONE);
                    syncProgressBar.setVisibility(View.INVISIBLE);
                    syncIcon.setVisibility(View.VISIBLE);
                    if(syncDialog != null && syncDialog.isShowing()){
                        syncDialog.dismiss();
                        PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                                .edit().putBoolean("ShouldInit",false).apply();
                    }
                    break;
                // The text shows the clock time at which the loss was received, formatted HH:mm,
                // for example 09:42. It is not read from any stored sync record.
                case CONNECTIVITY_LOST_ACTION:
                    syncText.setVisibility(View.VISIBLE);
                    syncProgressBar.setVisibility(View.INVISIBLE);
                    syncIcon.setVisibility(View.INVISIBLE);
                    String lastSync = DateUtils.format(new Date(), "HH:mm", Locale.FRANCE);
                    syncText.setText(lastSync);
                    break;
                // The license error actions are plain message strings, and the senders must use
                // exactly these texts.
                case "Out of credit":
                    // If the content view is not found, no snackbar is shown and the flag stays
                    // false, so a later broadcast can still show one.
                    if (contentView != null && !licenseAlertShown) {
                        Snackbar snackbar = Snackbar.make(contentView, R.string.no_credit, Snackbar.LENGTH_INDEFINITE);
                        snackbar.getView().setBackgroundColor(
                                ContextCompat.getColor(getBaseContext(), R.color.colorPrimaryDark)
                        );
                        snackbar.show();
                        licenseAlertShown = true;
                    }
                    break;
                // Both license errors fall through to the same message.
                case "Invalid license":
                case "Bad license type":
                    if (contentView != null && !licenseAlertShown) {
                        Snackbar snackbar = Snackbar.make(contentView, R.string.bad_license_key, Snackbar.LENGTH_INDEFINITE);
                        snackbar.getView().setBackgroundColor(
                                ContextCompat.getColor(getBaseContext(), R.color.colorPrimaryDark)
                        );
                        snackbar.show();
                        licenseAlertShown = true;
                    }
                    break;
                // Expired license, forced disconnect and maintenance all show an
                // ExitDialogFragment under the tag "dialog" and stop both sync schedulers. The tag
                // check keeps a single dialog even if several of these broadcasts arrive.
                case "License expired":
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    if (fm.findFragmentByTag("dialog") == null) {
                        ft.addToBackStack(null);
                        DialogFragment dialogFragment = ExitDialogFragment.newInstance(true);
                        // A non-cancelable dialog can't be dismissed with back or by touching
                        // outside it.
                        dialogFragment.setCancelable(false);
                        dialogFragment.show(fm, "dialog");
                    }
                    // Sync is cancelled even when a dialog with the tag already exists.
                    SmartSynchroService.cancelSync(getBaseContext());
                    UpSynchroService.cancelAlarm(getBaseContext());

                    break;
                // Also sent by onContractSelected when no current agent or office is stored.
                case "ACTION_DISCONNECT_USER":
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    if (fragmentManager.findFragmentByTag("dialog") == null) {
                        fragmentTransaction.addToBackStack(null);
                        DialogFragment dialogFragment = ExitDialogFragment.newInstance(true);
                        dialogFragment.setCancelable(false);
                        dialogFragment.show(fragmentManager, "dialog");
                    }

                    SmartSynchroService.cancelSync(getBaseContext());
                    UpSynchroService.cancelAlarm(getBaseContext());
                    break;
                case "ACTION_MAINTENANCE":
                    FragmentManager maintenanceFM = getSupportFragmentManager();
                    FragmentTransaction maintenanceFT = maintenanceFM.beginTransaction();

                    if (maintenanceFM.findFragmentByTag("dialog") == null) {
                        maintenanceFT.addToBackStack(null);
                        // Maintenance passes false here where license expiry and disconnect pass
                        // true.
                        DialogFragment dialogFragment = ExitDialogFragment.newInstance(false);
                        dialogFragment.setCancelable(false);
                        dialogFragment.show(maintenanceFM, "dialog");
                    }
                    SmartSynchroService.cancelSync(getBaseContext());
                    UpSynchroService.cancelAlarm(getBaseContext());
                    break;
                // An appCode of 0 stands for a missing extra, and nothing is downloaded.
                case "ACTION_START_DOWNLOAD":
                    int appCode = intent.getIntExtra("next_app_update", 0);
                    if (appCode != 0) {
                        // The DOWNLOAD_COMPLETE branch reads this fixed path, so any older copy is
                        // deleted before the new download starts.
                        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/MCED-EtatDescriptif.apk";
                        // mkdirs returns false when the directory already exists, so a logged
                        // false is the usual case.
                        boolean isDirCreated = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
                        Log.d(TAG, "onReceive: isDirCreated ? " + isDirCreated);
                        File dest = new File(destination);
                        if (dest.exists()) {
                            boolean isFileDeleted = dest.delete();
                            Log.d(TAG, "onReceive: isFileDeleted ? " + isFileDeleted);
                        }
                        // The download URL needs the current office id. Without a current office,
                        // no download is queued.
                        Office currentOffice = Office.getCurrent(ChoiceActivity.this.getBaseContext());
                        if (currentOffice == null) {
                            break;
                        }
                        // For example, appCode 57 and office id 3 give the base URL followed by
                        // /getAPK?Send=Send&appCode=57&idOffice=3.
                        final Uri uri = Uri.parse(NetworkUrls.getBaseUrl(context) + "/getAPK?Send=Send&appCode=" + appCode + "&idOffice=" + currentOffice.getId());
                        Uri destUri = Uri.parse(destination);
                        new DownloadManager.Request(uri).setDestinationUri(destUri);
                        final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        // The download may run over Wi-Fi or mobile data but not while roaming.
                        // The title and description appear in the system download UI.
                        DownloadManager.Request requestStart = new DownloadManager.Request(uri)
                                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                                .setAllowedOverRoaming(false).setTitle("MCED")
                                .setDescription("Etat Descriptif")
                                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "MCED-EtatDescriptif.apk");
                        // getSystemService can return null, and in that case the request is not
                        // queued.
                        if (downloadManager != null) {
                            downloadManager.enqueue(requestStart);
                        }
                    }
                    break;
                // The id of the finished download is not read. The branch goes straight to the
                // fixed file name in Downloads.
                case "android.intent.action.DOWNLOAD_COMPLETE":
                    File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/MCED-EtatDescriptif.apk");
                    // Installation goes ahead only when the archive's package name and signatures
                    // equal those of the installed app.
                    if (!isSignedLikeThisApp(apkFile)) {
                        Log.w(TAG, "onReceive: downloaded package does not match the installed application");
                        break;
                    }
                    Intent intentInstall = new Intent(Intent.ACTION_VIEW);
                    // The installer reads the archive through the app's FileProvider: a file URI
                    // can't leave the app from API 24 on.
                    intentInstall.setDataAndType(FileProvider.getUriForFile(context, "com.jaltenix.mc.ed.fileprovider", apkFile),
                            "application/vnd.android.package-archive");
                    // GRANT_READ_URI_PERMISSION lets the installer open the FileProvider content
                    // URI.
                    intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intentInstall);
                    break;
                // Puts the current office's pending contracts and vehicles back into the upload
                // buffer.
                case "ACTION_REFRESH":
                    syncAllData();
                    break;
                // Stops both schedulers, then starts login with NEW_TASK and CLEAR_TASK, which
                // clears the existing activities of the task so back can't return here.
                case "ACTION_EXIT":
                    SmartSynchroService.cancelSync(getBaseContext());
                    UpSynchroService.cancelAlarm(getBaseContext());

                    Intent loginIntent = new Intent(ChoiceActivity.this, LoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ChoiceActivity.this.startActivity(loginIntent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns false when the file is missing or can't be parsed as a package, when its package
     * name differs, when it has no signatures, or when this package can't be looked up. Otherwise
     * it returns true only when both signature arrays are equal element by element in the same
     * order.
     */
    private boolean isSignedLikeThisApp(File apk) {
        if (!apk.isFile()) return false;
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Puts each pending contract under "contract/" plus its number and each vehicle waiting for
     * upload under "vehicle/" plus its id (vehicle 42 gives vehicle/42) into SyncBuffer. It does
     * nothing without a current office. It runs on every onResume and on ACTION_REFRESH, so the
     * same keys are put again each time.
     */
    private void syncAllData() {
        Office cOffice = Office.getCurrent(getBaseContext());
        if (cOffice == null) return;

        List<Contract> contracts = Contract.getPendingContractsForOffice(getBaseContext(), cOffice.getId());
        for (Contract contract : contracts) {
            SyncBuffer.put("contract/" + contract.getNumber(), contract);
        }
        List<Vehicle> vehicles = Vehicle.listWaitingForUpload(getBaseContext(), cOffice.getId());
        for (Vehicle vehicle : vehicles) {
            SyncBuffer.put("vehicle/" + vehicle.getId(), vehicle);
        }
    }


    /**
     * Stores the agent for later flows. It shows the username in lower case with an upper-case
     * first letter, so "JDUPONT" becomes "Jdupont". An empty username would throw
     * StringIndexOutOfBoundsException at setCharAt(0).
     */
    private void bindAgent(Agent agent) {
        this.agent = agent;

        // bindAgent runs after onCreate has enabled the office button, so this disable takes
        // effect when offices are hidden by preference or the agent's role is AGENT.
        if(Preference.isStored(getBaseContext(), Preference.HIDE_OFFICES)
            || agent.getRole() == Agent.Role.AGENT)
            ((Button) findViewById(R.id.btn_offices)).setEnabled(false);

        TextView tv_agentName = findViewById(R.id.agent_name);
        String agentName = agent.getUsername();
        StringBuilder tmpName = new StringBuilder(agentName.toLowerCase());
        tmpName.setCharAt(0, Character.toUpperCase(tmpName.charAt(0)));
        tv_agentName.setText(tmpName.toString());
    }

    /**
     * Removes any get-vehicle dialog already shown in the same transaction, so only one is open.
     * Adding the transaction to the back stack lets back close the dialog.
     */
    private void showVehicleDialog(int idVehicle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("get_vehicle_dialog");
        if (prev != null) ft.remove(prev);
        ft.addToBackStack(null);
        GetVehicleDialogFragment.newInstance(idVehicle).show(ft, "get_vehicle_dialog");
    }

    /**
     * Ignores further selections until onResume clears the flag.
     */
    @Override
    public void onVehicleSelected(Vehicle vehicle) {
        if (!vehicleBolOpened) {
            vehicleBolOpened = true;
            Intent vehicleBolIntent = new Intent(getBaseContext(), VehicleBOLActivity.class);
            vehicleBolIntent.putExtra("vehicle", vehicle);
            startActivity(vehicleBolIntent);
        }
    }

    /**
     * With no stored agent or office, it broadcasts a disconnect, which the receiver turns into
     * the exit dialog. A pending contract goes straight to inspection when its vehicle's idOffice
     * equals the current office id (for example, 3 and 3). Otherwise the contract is held and the
     * vehicle fetched. A pickup contract with a vehicle goes to the contract flow, and other
     * states do nothing.
     */
    @Override
    public void onContractSelected(Contract contract) {
        Agent agent = Agent.getCurrent(getBaseContext());
        Office office = Office.getCurrent(getBaseContext());
        if (agent == null || office == null) {
            Intent intent = new Intent("ACTION_DISCONNECT_USER");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            return;
        }

        if (contract.getStateCode() == Contract.STATE_PENDING) {
            if (isVehicleInOffice(contract.getVehicle(), office)) {
                startInspection(contract, agent);
            } else {
                pendingContract = contract;
                this.agent = agent;
                showVehicleDialog(contract.getIdVehicle());
            }
        }

        if (contract.getStateCode() == Contract.STATE_PICKUP
                && contract.getVehicle() != null) {
            startContractFlow(contract, agent);
        }
    }

    /**
     * Updates the current agent's office and company codes, stores the office id under "idOffice",
     * shows the office code on the button and lets the pager adapter reload.
     */
    @Override
    public void onOfficeSelected(Office office) {
        Agent agent = Agent.getCurrent(getBaseContext());
        if (agent != null) {
            agent.setOffice(office.getCode());
            agent.setCompanyCode(office.getCompanyCode());
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        preferences.edit().putInt("idOffice", office.getId()).apply();
        Button btn_offices = findViewById(R.id.btn_offices);
        btn_offices.setText(office.getCode());
        pagerAdapter.onOfficeSelected(office);
    }

    /**
     * Returns true for the three handled items so the popup treats the click as consumed. Any
     * other id returns false.
     */
    private boolean onPopupMenuItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.btn_didacticiel:
                AppUtils.openTutorial(getApplicationContext());
                break;

            case R.id.btn_disconnect:
                // ExitFragment uses the tag "dialog", the same tag the receiver checks, so while
                // it is open a broadcast will not stack an ExitDialogFragment on top of it.
                ExitFragment f = ExitFragment.newInstance();
                f.show(getSupportFragmentManager(), "dialog");
                break;

            case R.id.btn_params:
                Intent intent = new Intent(this, ConfigActivity.class);
                startActivity(intent);
                break;

            default:
                return false;
        }

        return true;
    }

    //**************************************************************************************************************************************************
    //*** UI

    private void showPopupMenu(View view) {
        // Attached as the menu icon's click listener in onCreate. Item clicks are routed to
        // onPopupMenuItemSelected.
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.choice_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this::onPopupMenuItemSelected);
        popup.show();
    }

    /**
     * Takes a View so it can serve as a click-listener method reference. Like showVehicleDialog,
     * it replaces any previous dialog with the same tag before showing a new one.
     */
    private void showOfficesDialog(View view) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("offices_tag");
        if (prev != null) ft.remove(prev);
        ft.addToBackStack(null);

        OfficeFragment of = OfficeFragment.newInstance();
        of.setCancelable(true);
        of.show(ft, "offices_tag");
    }

    /**
     * Returns false for a missing vehicle, so a pending contract without a vehicle goes through
     * the get-vehicle dialog.
     */
    private boolean isVehicleInOffice(@Nullable Vehicle vehicle, Office office) {
        return vehicle != null && vehicle.getIdOffice() == office.getId();
    }

    /**
     * Pads the main layout by the status-bar height at the top and the navigation-bar height at
     * the bottom, for example 24 and 48 px. The insets are returned unconsumed so child views
     * still receive them.
     */
    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        int navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;

        View contentLayout = findViewById(R.id.main_layout);
        if (contentLayout != null) {
            // Appliquer les marges dynamiquement
            contentLayout.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        }

        return insets;
    }

    //**************************************************************************************************************************************************
    //*** Activity Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int sdkVersion = Build.VERSION.SDK_INT;

        // Edge-to-edge drawing is enabled only from API 34. Below that, the system keeps fitting
        // content to the bars and no inset padding is applied.
        if (sdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }

        setContentView(R.layout.activity_choice);

        if (sdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
                return applyWindowInsets(v, insets);
            });
        }

        application = (MainApplication)getApplicationContext();

        // True while the first sync has not finished. A non-cancelable progress dialog then blocks
        // the screen until SMART_SYNCHRO_END clears the flag.
        boolean isFirstLoad = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("ShouldInit",false);

        if(isFirstLoad) {
            syncDialog = new ProgressDialog(this);
            syncDialog.setMessage(getString(R.string.sync_message));
            syncDialog.setCancelable(false);
            syncDialog.setCanceledOnTouchOutside(false);
            syncDialog.show();
        }
        // onResume repeats this check after the receiver is registered, and that is when the sync
        // indicators reflect it.
        boolean connected = application.checkConnectivityAndSync(getBaseContext());
        if(!connected){
            SmartSynchroService.cancelSync(getBaseContext());
            Intent intent = new Intent("ACTION_CONNECTIVITY_LOST");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
        }

        pagerAdapter = new ChoicePagerAdapter(getApplicationContext(), getSupportFragmentManager());

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            ViewPager viewPager = findViewById(R.id.pager);
            if (viewPager != null) {
                // Three pages on each side are kept alive, which covers the four positions (0 to
                // 3) colored below, so switching tabs does not recreate them.
                viewPager.setOffscreenPageLimit(3);
                viewPager.setAdapter(pagerAdapter);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }

                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                        // Hides the soft keyboard as soon as a swipe starts, so it does not stay
                        // open over another page.
                        View currentFocus = getCurrentFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (currentFocus != null && imm != null) {
                            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Sets the tab bar color for each of the four pages. Any other position
                        // keeps the current color.
                        switch (position) {
                            case 0:
                                tabLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.grey));
                                break;

                            case 1:
                                tabLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.mcgrey));
                                break;

                            case 2:
                                tabLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.white));
                                break;

                            case 3:
                                tabLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.mcred));
                                break;
                        }
                    }
                });
                tabLayout.setupWithViewPager(viewPager);
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            }
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Office cOffice = Office.getCurrent(getBaseContext());

        Button offices = findViewById(R.id.btn_offices);
        // The office button appears only when nbAgence is above 1 and multipleAgencies is true.
        // The defaults, 1 and false, hide it.
        if (sharedPreferences.getInt("nbAgence", 1) > 1
                && sharedPreferences.getBoolean("multipleAgencies", false)) {
            offices.setVisibility(View.VISIBLE);
            if (cOffice != null) {
                offices.setText(cOffice.getCode());
            }
            offices.setEnabled(true);
            offices.setOnClickListener(this::showOfficesDialog);
        } else offices.setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView options = findViewById(R.id.menu_iv);
        options.setOnClickListener(this::showPopupMenu);

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        syncProgressBar = findViewById(R.id.sync_pb);
        syncIcon = findViewById(R.id.sync_check_iv);
        syncText = findViewById(R.id.time_tv);
        // Without a stored agent, the name stays empty and the office button keeps the state set
        // above.
        Agent agent = Agent.getCurrent(getBaseContext());
        if (agent != null) {
            bindAgent(agent);
        }

        TextView tv = findViewById(R.id.appVersion);
        tv.setText(application.getAppVersionName());
        // A recreated screen keeps the dialog already offered: the server is asked once.
        if (savedInstanceState == null) {
            UpdateDialogFragment.offerUpdate(this);
        } else {
            // The contract whose vehicle a restored get-vehicle dialog fetches comes back for accept().
            pendingContract = (Contract) savedInstanceState.getSerializable("pending_contract");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no contract is waiting, and onCreate then restores null.
        outState.putSerializable("pending_contract", pendingContract);
    }


    //**************************************************************************************
    //****************  BROADCAST MANAGER

    private static IntentFilter buildActionFilter() {
        // A fresh filter is built on each onResume. DOWNLOAD_COMPLETE is left out because it is
        // registered separately with the context.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SMART_SYNCHRO_START_ACTION);
        intentFilter.addAction(SMART_SYNCHRO_END_ACTION);
        intentFilter.addAction(CONNECTIVITY_LOST_ACTION);
        intentFilter.addAction(PHOTO_DOWNLOAD_ACTION);
        intentFilter.addAction(MAINTENANCE_ACTION);
        intentFilter.addAction("ACTION_START_DOWNLOAD");
        intentFilter.addAction("ACTION_EXIT");
        intentFilter.addAction("Out of credit");
        intentFilter.addAction("Invalid license");
        intentFilter.addAction("Bad license type");
        intentFilter.addAction("License expired");
        intentFilter.addAction("ACTION_DISCONNECT_USER");
        intentFilter.addAction("ACTION_REFRESH");
        return intentFilter;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this activity and every activity below it in the task with the same
        // affinity, so the app closes instead of returning to an earlier screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAffinity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes both registrations made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        unregisterReceiver(actionReceiver);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered before the connectivity check below, so the lost-connectivity
        // broadcast sent there reaches it.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, buildActionFilter());
        // From API 33, a runtime receiver needs an export flag. DOWNLOAD_COMPLETE is sent by the
        // download provider app, so the receiver must be exported to get it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(actionReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        }

        // Coming back to this screen re-enables launching the next screens.
        vehicleBolOpened = false;
        mainScreenOpened = false;

        boolean connected = application.checkConnectivityAndSync(getBaseContext());
        if(!connected){
            SmartSynchroService.cancelSync(getBaseContext());
            Intent intent = new Intent("ACTION_CONNECTIVITY_LOST");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
        } else {
            // Sync and upload are scheduled only when connected.
            SmartSynchroService.scheduleSync(getApplicationContext());
            UpSynchroService.scheduleAlarm(getApplicationContext());
        }

        // Runs whether or not the device is connected.
        syncAllData();
    }

    //****************************************************************************************
    //******** DO THE FLOW

    private void startInspection(Contract contract, Agent agent) {
        // Contracts waiting for upload or credits are left as they are.
        if (contract.getStatus() == Contract.STATUS_WAITING_FOR_UPLOAD || contract.getStatus() == Contract.STATUS_WAITING_FOR_CREDITS) return;
        	Office office = Office.getCurrent(getBaseContext());
	        if (office == null) return;	

        // Callers reach this point after isVehicleInOffice has confirmed a vehicle or after
        // accept() has reloaded it.
        Vehicle vehicle = contract.getVehicle();    

	        // Stops if the vehicle is waiting for upload, is not AVAILABLE_OK, or already has a
	        // signed contract.
	        if (vehicle.getStatus() == Vehicle.Status.WAITING_FOR_UPLOAD || vehicle.getAvailable() != Vehicle.AVAILABLE_OK 
	            || vehicle.getStatus() == Vehicle.Status.WAITING_FOR_UPLOAD
	            || vehicle.hasSignedContract(getBaseContext()))
	        return;

        // Marks the contract with the pickup agent, status REMOTE_NEW and its pending-state
        // options before it is passed to MainActivity.
        contract.setPickupAgent(agent);
        contract.setIdPickupAgent(agent.getId());
        contract.setStatus(Contract.STATUS_REMOTE_NEW);
        contract.setOptions(Option.loadByContractAndState(getBaseContext(), contract.getId(), Contract.STATE_PENDING));
        
        if (!mainScreenOpened) {
            mainScreenOpened = true;
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.putExtra("contract", contract);
            startActivity(mainIntent);
        }
    }

    private void startContractFlow(Contract contract, Agent agent) {
        // Like startInspection, it leaves contracts that are waiting for upload or credits
        // untouched.
        if (contract.getStatus() == Contract.STATUS_WAITING_FOR_UPLOAD 
        	|| contract.getStatus() == Contract.STATUS_WAITING_FOR_CREDITS) return;

        contract.setReturnAgent(agent);
        contract.setIdReturnAgent(agent.getId());
        // Derives the state from the state code.
        contract.setStateFromCode(contract.getStateCode());

        Vehicle vehicle = contract.getVehicle();
        if (vehicle != null) {
            ArrayList<Photo> photos = Photo.getPhotosByVehicle(getBaseContext(), vehicle.getId());

            // Every photo that is not deleted is marked OLD, and deleted ones stay DEL. For
            // example, five photos with one DEL give four OLD and one DEL.
            for (Photo p : photos) {
                if (p.getStatus() != Photo.Status.DEL) {
                    p.status = Photo.Status.OLD;
                }
            }
            vehicle.setPhotos(photos);
        }

        contract.setStatus(Contract.STATUS_REMOTE_NEW);

        if (!mainScreenOpened) {
            mainScreenOpened = true;

            // Fast mode opens FastContractCreationActivity, and otherwise MainActivity opens.
            // Either way the contract travels as the "contract" extra.
            if (Office.isFastMode(getBaseContext())) {
                Intent homeIntent = new Intent(this, FastContractCreationActivity.class);
                homeIntent.putExtra("contract", contract);
                startActivity(homeIntent);
            }
            else {
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.putExtra("contract", contract);
                startActivity(mainIntent);
            }
        }
    }

    /**
     * Needs pendingContract from onContractSelected or from the saved state. After recreation,
     * agent comes from bindAgent in onCreate. Nothing continues while the returned vehicle is
     * still waiting for upload.
     */
    @Override
    public void accept(Vehicle vehicle) {
        pendingContract.loadVehicle(getBaseContext());
        if (vehicle.getStatus() != Vehicle.Status.WAITING_FOR_UPLOAD) {
            if (pendingContract.getStateCode() == Contract.STATE_PENDING) {
                startInspection(pendingContract, agent);
            }

            if (pendingContract.getStateCode() == Contract.STATE_PICKUP) {
                startContractFlow(pendingContract, agent);
            }
        }
    }
}
