/*
 * Uploads one buffered contract or vehicle through UploadManager, and only when the active network
 * is both connected and available. On success it removes the matching SyncBuffer tag, moves the
 * record to its next state and status in the database, and sends a local ACTION_REFRESH broadcast.
 * A contract must first pass a check against its company's license and credit. A contract that
 * fails it is given status 5, and an "Out of credit" local broadcast is sent once, when that
 * status is first set.
 */
package com.jaltenix.mc.ed.data.synchronization;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltenix.mc.equipment.MainApplication;
import com.jaltenix.mc.ed.data.model.Agent;
import com.jaltenix.mc.ed.data.model.Company;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.network.UploadManager;

import java.util.Locale;

class UploadSender {

  private Context context;
  private MainApplication application;

  UploadSender(Context context) {
    this.context = context;
    // The context must be the MainApplication instance, as UpSynchroService passes
    // getApplicationContext(); any other context makes this cast throw.
    application = (MainApplication) context;
  }

    public static String TAG = "d";

    void uploadContract(Contract contract) {
    Company company = Company.getForAgent(context);
    // Without a company the contract is skipped and stays buffered.
    if (company != null) {
      int creditRemaining = company.getCredit();
      String license = company.getLicenseType();
      int stateCode = contract.getStateCode();

      // Any one condition is enough; for example, state code 0, a license other than "MONTHLY" and
      // credit 0 fall to the out-of-credit branch. When the state code is 0, the license type must
      // be non-null, or equals throws.
      if ((stateCode != 0) || (license.equals("MONTHLY")) || (creditRemaining > 0)) {
        boolean uploadSuccessful = false;
        ConnectivityManager connectivityManager
            = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returning here leaves the contract in SyncBuffer for the next run.
        if (connectivityManager == null) {
          return;
        }

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean connected = activeNetwork != null &&
            activeNetwork.isConnected();
        boolean available = activeNetwork != null && activeNetwork.isAvailable();

        if (connected && available) {

          int pairCode = contract.getStateCode();
          // The return test uses the state from before the upload. A contract at STATE_PICKUP
          // becomes STATE_RETURN with STATUS_UPLOADED; any other becomes STATE_PICKUP with
          // STATUS_REMOTE_NEW.
          boolean vehicleWasReturned = (pairCode == Contract.STATE_PICKUP);

          UploadManager uploadManager = new UploadManager(context);

          uploadSuccessful = uploadManager.uploadContractAndPhotos(contract,
              Locale.getDefault().toString(), application.getPhotosDir());

          if (uploadSuccessful) {
            // The tag must match the one the contract was buffered under, or the entry stays and
            // is uploaded again on the next run.
            SyncBuffer.remove("contract/" + contract.getNumber());
            if (vehicleWasReturned) {

              contract.setStateFromCode(Contract.STATE_RETURN);
              contract.setStatus(Contract.STATUS_UPLOADED);
              contract.updateInDatabase(context);

              // Sent only through LocalBroadcastManager, so just receivers in this process
              // registered for "ACTION_RETURNED" see it.
              Intent intent = new Intent("ACTION_RETURNED");
              LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
              contract.setStateFromCode(Contract.STATE_PICKUP);
              contract.setStatus(Contract.STATUS_REMOTE_NEW);
              contract.updateInDatabase(context);

            }
            Intent intent = new Intent("ACTION_REFRESH");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
          }
        }
      } else if (contract.getStatus() != 5) {
        // Reached only when the credit check fails. Testing for status 5 first stops the database
        // write and broadcast repeating on every polling run. The contract is not removed from
        // SyncBuffer.
        contract.setStatus(5);
        contract.updateInDatabase(context);

        // "Out of credit" is used as the intent action, so receivers must register for that exact
        // string.
        Intent intent = new Intent("Out of credit");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
      }
    }
  }

  /**
   * Uses the same network checks as uploadContract. With no current agent nothing is sent, and the
   * vehicle stays buffered.
   */
  void uploadVehicle(Vehicle vehicle) {

    ConnectivityManager connectivityManager
        = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    if (connectivityManager == null) {
      return;
    }

    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    boolean connected = activeNetwork != null &&
        activeNetwork.isConnected();
    boolean available = activeNetwork != null && activeNetwork.isAvailable();

    if (connected && available) {
    Agent agent = Agent.getCurrent(context);
    boolean uploadSuccessful = false;
    if (agent != null) {
      UploadManager uploadManager = new UploadManager(context);

      uploadSuccessful = uploadManager.uploadVehicleAndPhotos(application,
          vehicle, Locale.getDefault().toString(), agent);
    }

    if (uploadSuccessful) {
      // The vehicle's id forms the tag, matching the "vehicle/" key it was buffered under.
      SyncBuffer.remove("vehicle/" + vehicle.getId());
      vehicle.setStatus(Vehicle.Status.REMOTE_AVAILABLE);
        vehicle.update(context);

        Intent intent = new Intent("ACTION_REFRESH");
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        Log.d(TAG, "Vehicle uploaded " + vehicle.getPlateNumber());
      }
    }
  }
}
