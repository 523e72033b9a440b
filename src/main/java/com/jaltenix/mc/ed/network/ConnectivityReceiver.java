/*
 * Handles connectivity broadcasts by checking whether the active network is connected. When it is
 * not, it cancels any running synchronization and rebroadcasts the received intent inside the app
 * under ACTION_CONNECTIVITY_LOST. When a connection is present, it does nothing.
 */
package com.jaltenix.mc.ed.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltenix.mc.ed.data.synchronization.SmartSynchroService;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Check network connection
     *
     * @param context Application context
     * @return True if network connection is  available
     */
    public boolean isConnected(Context context) {

        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as having no network, so callers get false
        // rather than an exception.
        if (conMgr == null) {
            return false;
        }
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that case also
        // counts as disconnected.
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(!isConnected(context))
        {
            // Sync is cancelled before listeners are told, so they never see the loss while a sync
            // is still running.
            SmartSynchroService.cancelSync(context);

            // Notify local listeners that connectivity is lost
            intent.setAction("ACTION_CONNECTIVITY_LOST");
            // The incoming intent is reused with only its action replaced, so any extras it
            // carried reach the local listeners too.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
