package com.jaltenix.mc.ed.features.inspection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;

import com.jaltenix.mc.ed.data.model.Agent;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Option;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.data.synchronization.SmartSynchroService;
import com.jaltenix.mc.equipment.TestBackend;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Method;
import java.util.ArrayList;

import backend.BackendStub;

/**
 * Test fixture for the inspection: the stand-in's data synced as after alice's login, and the
 * intent that the home screen's contract row builds for MainActivity.
 */
public final class Inspections {

    private Inspections() {
    }

    /** Starts the stand-in, stores alice's login and runs one down-sync pass into the providers. */
    public static BackendStub syncAsAlice(Context context) throws Exception {
        BackendStub stub = TestBackend.start(context);
        TestBackend.loginAs(context, "alice");
        SmartSynchroService service = Robolectric.buildIntentService(SmartSynchroService.class).create().get();
        Method handle = SmartSynchroService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, new Intent());
        return stub;
    }

    /**
     * The intent of ChoiceActivity.startInspection (pending contract) or startContractFlow
     * (picked-up contract, classic mode) for the contract of the given number in office 11.
     */
    public static Intent openIntent(Context context, String number) {
        Agent agent = Agent.getCurrent(context);
        Contract contract = find(context, Contract.createPendingPickupLoader(context, 11, null).loadInBackground(), number, false);
        if (contract != null) {
            contract.setPickupAgent(agent);
            contract.setIdPickupAgent(agent.getId());
            contract.setStatus(0);
            contract.setOptions(Option.loadByContractAndState(context, contract.getId(), 0));
        } else {
            contract = find(context, Contract.createPickedUpReturnLoader(context, 11, null).loadInBackground(), number, true);
            contract.setReturnAgent(agent);
            contract.setIdReturnAgent(agent.getId());
            contract.setStateFromCode(contract.getStateCode());
            Vehicle vehicle = contract.getVehicle();
            ArrayList<Photo> photos = Photo.getPhotosByVehicle(context, vehicle.getId());
            for (Photo p : photos) {
                if (p.getStatus() != 0) {
                    p.status = 1;
                }
            }
            vehicle.setPhotos(photos);
            contract.setStatus(0);
        }
        return new Intent(context, MainActivity.class).putExtra("contract", contract);
    }

    /** MainActivity as the contract row opens it, shown on the given page. */
    public static MainActivity open(Context context, String number, int page) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, openIntent(context, number)).setup().get();
        ((ViewPager) main.findViewById(com.jaltenix.mc.equipment.R.id.pager)).setCurrentItem(page);
        idle();
        return main;
    }

    /** A finger swiping the pager one page on, as the user turns the pages. */
    public static void swipe(ViewPager pager) {
        long t = android.os.SystemClock.uptimeMillis();
        float w = pager.getWidth();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.08f), y, 0));
        }
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the Android host: starts the activity that the app started last, checking its type. */
    public static <T extends Activity> ActivityController<T> follow(Intent started, Class<T> type) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup();
    }

    /** Hands the finished child's result back to the activity that started it. */
    public static void answer(Activity caller, Intent started, Activity child) {
        shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Another app on the device that answers the action (camera, dialer, browser, maps...). */
    public static void installAppFor(Context context, String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    private static Contract find(Context context, Cursor cursor, String number, boolean pickedUp) {
        try {
            while (cursor.moveToNext()) {
                Contract contract = pickedUp ? Contract.fromCursorWithVehicleMeters(context, cursor)
                        : Contract.fromCursorWithVehicle(context, cursor);
                if (number.equals(contract.getNumber())) {
                    // as the row's ContractHolder does once bound
                    contract.setVehicle(Vehicle.findById(context, contract.getVehicle().getId()));
                    return contract;
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
