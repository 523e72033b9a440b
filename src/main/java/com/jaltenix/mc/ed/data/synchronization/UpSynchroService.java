/*
 * Uploads buffered records from a background IntentService, but only while the device is online.
 * It hands each SyncBuffer entry to UploadSender as a contract or a vehicle, chosen by whether its
 * tag contains "contract" or "vehicle". A run started without the start-now extra cancels the
 * pending alarm and sets a new one ten seconds later. Alarm intents carry no extra, so those runs
 * keep the service polling itself. An on-demand run leaves the alarm untouched. Content observers
 * are registered in onCreate and unregistered in onDestroy, so they live only as long as the
 * service.
 */
package com.jaltenix.mc.ed.data.synchronization;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.jaltenix.mc.equipment.MainApplication;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Background service that uploads the buffered contracts and vehicles.
 * Unless started with {@link #START_NOW_EXTRA} set to true, it schedules its own next run.
 */
public class UpSynchroService extends IntentService {

  private static final String TAG = "UpSynchroService";
  public static final String START_NOW_EXTRA = "start_now";
  public static final String CONTRACT_UPLOADED_ACTION = "com.jaltenix.mc.ed.CONTRACT_UPLOADED";
  private MainApplication application;

  /**
   * Static, and overwritten by every intent in onHandleIntent, so synchronize sees the flag of the
   * intent currently being handled.
   */
  private static Boolean startNow = false;
  /**
   * Request code 0 and an extra-free intent for this same component make every call match, so
   * cancelAlarm cancels exactly what scheduleAlarm set.
   */
  private static PendingIntent createPendingIntent(Context context) {
    Intent intent = new Intent(context, UpSynchroService.class);
    return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
  }
  private ContentObserverRegistry syncManager;

  // Broadcasts that a contract was uploaded
  private void sendUploadedBroadcast() {
    Intent requestStableIntent = new Intent(CONTRACT_UPLOADED_ACTION);
    sendBroadcast(requestStableIntent);
  }

  public UpSynchroService () {
    // IntentService uses this string as the name of its worker thread.
    super("NetworkService");

  }

  /**
   * Schedules a run of this service 10 seconds from now.
   */
  public static void scheduleAlarm(Context context) {
    PendingIntent intent = createPendingIntent(context);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device when
    // the alarm fires.
    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10000, intent);
  }
  public static void cancelAlarm(Context context) {
    PendingIntent pendingIntent = createPendingIntent(context);
    AlarmManager alarmManager =
        (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(pendingIntent);
  }
  /**
   * Start synchronization
   */
  public void synchronize () {
    application = (MainApplication)getApplicationContext();
    // When offline, nothing is uploaded; the else branch only logs what checkConnectivityAndSync
    // returns, and the alarm is still re-armed below.
    if (application.isNetworkConnected()) {

      if (!startNow ) {
        cancelAlarm(getApplicationContext());
      }

      Map<String, Object> objectMap = SyncBuffer.getBuffer();
      // The keys are copied first because a successful upload calls SyncBuffer.remove, which
      // clears and refills this same map. Iterating keySet directly would then throw
      // ConcurrentModificationException.
      List<String> tags = new ArrayList<>();
      if (objectMap != null) {
        tags.addAll(objectMap.keySet());
      }

      UploadSender uploadSender = new UploadSender(getApplicationContext());
      if (objectMap != null) {
        if (!objectMap.isEmpty()) {
          for (String key : tags) {
            // The match uses contains, not a prefix test. Tags matching neither word are left in
            // the buffer, and each value must really be of the type it is cast to.
            if (key.contains("contract")) {
              uploadSender.uploadContract((Contract) objectMap.get(key));
            } else if (key.contains("vehicle")) {
              uploadSender.uploadVehicle((Vehicle) objectMap.get(key));
            }
          }
        } else {
          Log.i(TAG, "Buffer is empty");
        }
      }
    } else {
      Log.i(TAG, "Network Connected: "+((MainApplication)getApplicationContext()).checkConnectivityAndSync(((MainApplication) getApplicationContext()).getBaseContext()));
    }
    // Reached whether or not the device was online, so an offline device is retried every ten
    // seconds.
    if (!startNow) {
      scheduleAlarm(getApplicationContext());
    }
  }

    @Override
    public void onCreate() {
      super.onCreate();
      application = (MainApplication) getApplicationContext();

      syncManager = new ContentObserverRegistry(application);
      syncManager.registerObservers();
    }

  @Override
  public void onDestroy() {
      syncManager.unregisterObservers();
      super.onDestroy();
  }

  // Reads whether this run was started on demand, then synchronizes.
  @Override
  protected void onHandleIntent(Intent intent) {
    // A missing extra reads as false, which makes this run re-arm the alarm.
    startNow = intent.getBooleanExtra(START_NOW_EXTRA, false);
      synchronize();
  }
}
