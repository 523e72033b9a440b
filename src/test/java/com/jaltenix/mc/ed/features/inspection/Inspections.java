/*
 * Helpers for Robolectric tests of the inspection screens. syncAsAlice starts the backend stub,
 * stores a login and runs one synchronisation pass, and openIntent and open then read a contract
 * from the synced local data and show it in MainActivity. The gesture helpers (swipe, draw,
 * takePicture) feed touch events or a camera result into the views. follow and answer start a
 * child activity and hand its result back to its caller. Nearly every step ends with idle, so that
 * work posted to the main looper has run before the test checks anything.
 */
package com.jaltenix.mc.ed.features.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenix.mc.ed.data.model.Agent;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Option;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.data.synchronization.SmartSynchroService;
import com.jaltenix.mc.ed.features.inspection.sign.SignActivity;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.equipment.TestBackend;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * Test fixture for the inspection: the stand-in's data synced as after alice's login, and the
 * intent that the home screen's contract row builds for MainActivity.
 */
public final class Inspections {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private Inspections() {
    }

    /** Starts the stand-in, stores alice's login and runs one down-sync pass into the providers. */
    public static BackendStub syncAsAlice(Context context) throws Exception {
        BackendStub stub = TestBackend.start(context);
        TestBackend.loginAs(context, "alice");
        // The service is only built and created by Robolectric, not started, so no worker thread
        // runs the pass.
        SmartSynchroService service = Robolectric.buildIntentService(SmartSynchroService.class).create().get();
        // onHandleIntent is protected in IntentService, so it is reached by reflection and the
        // sync pass runs synchronously on the test thread before the stub is returned.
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
        // Looks first among office 11's pending pickups; find returns null when the number is not
        // there.
        Contract contract = find(context, Contract.createPendingPickupLoader(context, 11, null).loadInBackground(), number, false);
        if (contract != null) {
            // A pending contract gets the current agent as pickup agent, status 0 and the options
            // stored for state 0.
            contract.setPickupAgent(agent);
            contract.setIdPickupAgent(agent.getId());
            contract.setStatus(0);
            contract.setOptions(Option.loadByContractAndState(context, contract.getId(), 0));
        } else {
            // Otherwise the contract is read from the picked-up list with its meter readings; a
            // number in neither list leaves contract null, and the next line throws a
            // NullPointerException.
            contract = find(context, Contract.createPickedUpReturnLoader(context, 11, null).loadInBackground(), number, true);
            contract.setReturnAgent(agent);
            contract.setIdReturnAgent(agent.getId());
            // The state is set again from the contract's own state code.
            contract.setStateFromCode(contract.getStateCode());
            Vehicle vehicle = contract.getVehicle();
            ArrayList<Photo> photos = Photo.getPhotosByVehicle(context, vehicle.getId());
            // Each photo with a non-zero status is set to status 1, and photos with status 0 keep
            // it; for example statuses 0, 2, 1 become 0, 1, 1.
            for (Photo p : photos) {
                if (p.getStatus() != 0) {
                    p.status = 1;
                }
            }
            vehicle.setPhotos(photos);
            contract.setStatus(0);
        }
        // MainActivity receives the whole contract object under the extra "contract".
        return new Intent(context, MainActivity.class).putExtra("contract", contract);
    }

    /** MainActivity as the contract row opens it, shown on the given page. */
    public static MainActivity open(Context context, String number, int page) {
        // setup() drives the activity through create, start and resume before the pager is turned
        // to the requested page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, openIntent(context, number)).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page);
        idle();
        return main;
    }

    /** A finger swiping the pager one page on, as the user turns the pages. */
    public static void swipe(ViewPager pager) {
        // Touch events share one down time t; each later event is stamped relative to it.
        long t = android.os.SystemClock.uptimeMillis();
        float w = pager.getWidth();
        float y = pager.getHeight() / 2f;
        // Down at 90% of the width, then ten moves of 8% each, ending at 10%: for a width of 1000
        // the moves run x = 820, 740, … 100.
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.08f), y, 0));
        }
        // The finger lifts at t + 120 ms after a leftward drag of 80% of the width, which makes
        // the pager settle on the next page.
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        idle();
    }

    /** Plays the camera app: answers the capture intent with a picture written to the uri it was given. */
    public static void takePicture(Activity caller) throws java.io.IOException {
        // Defaults to a 640 by 480 picture.
        takePicture(caller, 640, 480);
    }

    public static void takePicture(Activity caller, int width, int height) throws java.io.IOException {
        // Reads the next activity the caller started and fails unless it is an image capture.
        Intent camera = shadowOf(caller).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app expects the picture at the uri it passed in EXTRA_OUTPUT.
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.BLUE);
        // The try block closes the stream before the result is delivered, so the whole JPEG
        // (quality 90) is written when the app reads it.
        try (java.io.OutputStream out = caller.getContentResolver().openOutputStream(output)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries RESULT_OK and no data intent, so the app can only find the picture
        // through the uri.
        shadowOf(caller).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    /** A finger drawing a stroke across the view. */
    public static void draw(android.view.View view) {
        long t = android.os.SystemClock.uptimeMillis();
        // Down at (40, 40), move to (120, 90), up at (200, 60), 10 ms apart.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 40, 40, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 120, 90, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 200, 60, 0));
    }

    public static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the Android host: starts the activity that the app started last, checking its type. */
    public static <T extends Activity> ActivityController<T> follow(Intent started, Class<T> type) {
        // Fails when the started intent names another class; an intent without a component ends in
        // a NullPointerException here.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup();
    }

    /** Hands the finished child's result back to the activity that started it, as the host closes the child. */
    public static void answer(Activity caller, Intent started, ActivityController<?> child) {
        // The result code and data come from whatever the child passed to setResult, so the child
        // has to finish its work before this call.
        shadowOf(caller).receiveResult(started, shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
        // The child is then taken through pause, stop and destroy.
        child.pause().stop().destroy();
        idle();
    }

    /** Another app on the device that answers the action (camera, dialer, browser, maps...). */
    public static void installAppFor(Context context, String action) {
        // A package manager query for an intent with just this action resolves to this entry from
        // then on.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    /**
     * Builds a Contract from each row in turn until one has the wanted number.
     */
    private static Contract find(Context context, Cursor cursor, String number, boolean pickedUp) {
        try {
            while (cursor.moveToNext()) {
                // Picked-up rows are read together with their vehicle meters; pending rows only
                // with their vehicle.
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
            // The cursor is closed on every path: a match, no match, or an exception.
            cursor.close();
        }
    }

    /**
     * Fills SignActivity's fields before the signature stroke is drawn; it may throw.
     */
    public interface Signing {
        void fill(SignActivity sign) throws Exception;
    }

    public static String text(android.app.Activity activity, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart (about 5 seconds), idling the main looper after
        // each wait so results posted from background threads are delivered.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Fails if the condition is still false after the last try.
        assertTrue(done.getAsBoolean());
    }

    public static View row(RecyclerView list, String content) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        View[] found = new View[1];
        waitFor(() -> {
            // Measuring and laying out at 1080 by 1920 makes the RecyclerView create children for
            // the rows that fit in that area; rows beyond it are never checked.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // The loop does not stop at the first hit, so the last matching child is returned.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (contains(list.getChildAt(i), content)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static boolean contains(View view, String content) {
        // Depth-first search for a TextView whose text contains the string as a substring.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(content)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), content)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void pick(AppCompatActivity activity, String dialogTag, String item) throws Exception {
        // Idles first so the dialog's fragment transaction has run before the tag lookup.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        // Assumes the dialog's first child fragment is a ListFragment.
        ListFragment list = (ListFragment) dialog.getChildFragmentManager().getFragments().get(0);
        // Waits until the list has an adapter with at least one item.
        waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);
        ListView view = list.getListView();
        for (int i = 0; i < view.getCount(); i++) {
            // Each row is built through getView with no view to reuse and is searched for the
            // item's text.
            if (contains(view.getAdapter().getView(i, null, view), item)) {
                // The click passes no row view; position and id are both i.
                view.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Fails when no row contains the item.
        throw new AssertionError(item + " not listed");
    }

    public static boolean endEnabled(MainActivity main) {
        idle();
        // Reports whether the toolbar menu's end-inspection item is enabled.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_end_inspection).isEnabled();
    }

    /** Taps a signature on the sign page, plays SignActivity (what fill enters, then a stroke) and returns its result. */
    public static void sign(MainActivity main, int button, Signing fill) throws Exception {
        // Order matters: the click starts SignActivity, its intent is captured, the fields are
        // filled, a stroke is drawn and validation is tapped, and only then is the result handed
        // back.
        main.findViewById(button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<SignActivity> sign = follow(started, SignActivity.class);
        fill.fill(sign.get());
        draw(sign.get().findViewById(R.id.sign_const_signature));
        sign.get().findViewById(R.id.sign_b_valid).performClick();
        answer(main, started, sign);
    }

    public static CheckBox option(MainActivity main, String label) throws Exception {
        // Waits for the checklist to have rows, then builds each row through the adapter and
        // compares its checkbox text exactly, not as a substring.
        ListView list = main.findViewById(R.id.checklist_list);
        waitFor(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            CheckBox box = row.findViewById(R.id.controlCheckBox);
            if (label.equals(box.getText().toString())) {
                return box;
            }
        }
        // Fails when no checkbox label matches.
        throw new AssertionError(label + " not listed");
    }
}
