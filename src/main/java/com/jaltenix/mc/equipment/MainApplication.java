/*
 * Holds process-wide state. On creation it publishes itself as a static instance, opens the
 * app_preferences store, captures the startup locale, runs AppInitializer and registers a receiver
 * for connectivity-change broadcasts. Other code reads these through the static getters, which
 * return null before onCreate has run. It also keeps in-memory flags for the sync services and the
 * network state. checkConnectivityAndSync updates the network flag and, when a connection is up,
 * schedules both sync services.
 */
package com.jaltenix.mc.equipment;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import startup.AppInitializer;

import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.data.synchronization.SmartSynchroService;
import com.jaltenix.mc.ed.data.synchronization.UpSynchroService;
import com.jaltenix.mc.ed.network.ConnectivityReceiver;

import java.io.File;
import java.util.Locale;

public class MainApplication extends Application {

    public static final String TENANT_NAME = "Multitenants";

    /**
     * Assigned in onCreate; getAppContext throws a NullPointerException if called before then.
     */
    private static MainApplication sInstance;

    private static SharedPreferences sSharedPreferences;

    private static final int SYNC_INTERVAL_MS = 300_000; // 5 min *60 *1000

    /**
     * Read once at startup and not refreshed anywhere in this class.
     */
    private static Locale sLocale;

    /**
     * The application's current vehicle.
     */
    private Vehicle mCurrentVehicle;
    /**
     * User photos directory name.
     */
    private static final String ROOT_PHOTO_FOLDER_NAME = "photos";

    /**
     * Plain fields with no locking, changed only through the setters and resetSyncFlags.
     */
    private boolean mUpSyncing, mSmartSyncing, mDownSyncing;

    private boolean mConnected;

    public static Context getAppContext() {
        return MainApplication.sInstance.getApplicationContext();
    }

    private Locale resolveLocale (Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        return configuration.locale;
    }

    public static MainApplication getInstance() {
        return sInstance;
    }

    public static Locale getLocale() {
        return MainApplication.sLocale;
    }

    public static SharedPreferences getPreferences () { return MainApplication.sSharedPreferences; }

    public Vehicle getCurrentVehicle() {
        return mCurrentVehicle;
    }

    /**
     * Returns the photos directory.
     *
     * @return - the absolute path to the photo directory
     */
    public String getPhotosDir() {
        // getDir creates the private directory when it is missing, so the returned path can be
        // written to right away.
        File path = this.getDir(ROOT_PHOTO_FOLDER_NAME, MODE_PRIVATE);
        return path.getAbsolutePath();
    }

    /**
     * Returns the application version extracted from the android manifest
     *
     * @return - The version name
     */
    public String getAppVersionName() {
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(),
                    0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void resetSyncFlags() {
        mUpSyncing = mSmartSyncing = mDownSyncing = false;
    }

    /**
     * Checks if there's a network connexion and schedules the synchronizations when there is one.
     *
     * @param context application context
     * @return true if there's a network connexion. false otherwise.
     */
    public boolean checkConnectivityAndSync(Context context) {

        // A missing connectivity service returns false at once and leaves mConnected unchanged.
        // Any exception while querying counts as offline.
        boolean connected = false;
        try {
            ConnectivityManager connectivityManager;
            if ((connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)) == null)
                return false;
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Only the CONNECTED state counts; null network info or any other state is treated as
            // offline.
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                connected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On success, smart sync is scheduled with the caller's context and the up-sync alarm with
        // the application context.
        if (connected) {
            setNetworkConnected(true);
            SmartSynchroService.scheduleSync(context);
            UpSynchroService.scheduleAlarm(getApplicationContext());
        } else {
            setNetworkConnected(false);
        }
        return connected;
    }

    public boolean isSmartSyncing() {
        return mSmartSyncing;
    }

    public boolean isNetworkConnected() {
        return mConnected;
    }

    public boolean isUpSyncing() {
        return mUpSyncing;
    }

    /**
     * Sets application's current vehicle related to vehicle's details information.
     *
     * @param vehicle vehicle
     */
    public void setCurrentVehicle(Vehicle vehicle) {
        mCurrentVehicle = vehicle;
    }

    public void setSmartSyncing(boolean syncing) {
        mSmartSyncing = syncing;
    }

    @Override
    public void onCreate () {
        super.onCreate ();
        // The instance and preferences are set before AppInitializer runs, so initialization code
        // can already use the static getters.
        sInstance = this;
        sSharedPreferences = getSharedPreferences ("app_preferences", MODE_PRIVATE);

        sLocale = resolveLocale (this);

        AppInitializer.initialize (this);

        ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver ();
        // The receiver is registered on the application object, so connectivity broadcasts reach
        // it while the process runs.
        registerReceiver(connectivityReceiver, new IntentFilter(CONNECTIVITY_ACTION));
    }

    public void setNetworkConnected(boolean connected) {
        mConnected = connected;
    }

    public void setUpSyncing(boolean syncing) {
        mUpSyncing = syncing;
    }

    private static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
}
