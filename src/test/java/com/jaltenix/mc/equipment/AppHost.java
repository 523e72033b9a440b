package com.jaltenix.mc.equipment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android host under Robolectric: starts the launcher activity that the manifest names,
 * then each activity that the app itself starts, letting the main looper's clock run on so the
 * app's delayed steps happen.
 */
public final class AppHost {

    private static final Duration STEP = Duration.ofMillis(500);
    private static final int MAX_STEPS = 20;

    private AppHost() {
    }

    public interface ScreenListener {
        void onScreen(Activity activity) throws Exception;
    }

    /**
     * Starts the launcher, follows the activities started until one of the given class shows and
     * starts nothing more (or the steps run out), and returns the activities reached in order.
     */
    public static List<Activity> start(Class<? extends Activity> until, ScreenListener listener) throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(context, launcher.activityInfo.name);

        List<Activity> reached = new ArrayList<>();
        Intent next = launch;
        Activity current = null;
        for (int step = 0; step < MAX_STEPS && next != null; step++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, next).setup().get();
            reached.add(current);
            next = null;
            for (int wait = 0; wait < MAX_STEPS && next == null; wait++) {
                shadowOf(Looper.getMainLooper()).idleFor(STEP);
                next = shadowOf(current).getNextStartedActivity();
                if (next == null && type == until) {
                    break;
                }
            }
            if (listener != null) {
                listener.onScreen(current);
            }
        }
        return reached;
    }

    /**
     * Lets the main looper's clock and the app's background calls run until the activity shows a
     * snackbar, and returns its text (null when none shows within 20 s). The clock runs so that a
     * snackbar an earlier test left showing (Material's SnackbarManager outlives the test) goes.
     */
    public static String awaitSnackbar(Activity activity) throws InterruptedException {
        for (int wait = 0; wait < 400; wait++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            android.widget.TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            if (text != null) {
                return text.getText().toString();
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Plays the alarm manager and the system: fires the alarm that the app set for the given
     * service, starts the service with the intent that the alarm sends, lets it work until it stops
     * itself, then delivers what it posted to the main thread (broadcasts, content observers) and
     * lets the background tasks that these start finish.
     */
    public static void fireAlarm(Context context, Class<? extends Service> service) throws Exception {
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && service.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                found = alarm;
            }
        }
        if (found == null) {
            throw new AssertionError("no alarm set for " + service.getSimpleName());
        }
        alarms.fireAlarm(found);
        Intent started = shadowOf((Application) context.getApplicationContext()).getNextStartedService();
        ServiceController<? extends Service> controller = Robolectric.buildService(service, started).create()
                .startCommand(0, 1);
        long end = System.currentTimeMillis() + 60_000;
        while (!shadowOf(controller.get()).isStoppedBySelf()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(service.getSimpleName() + " did not finish");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        settle();
        controller.destroy();
    }

    /**
     * Lets the main thread and the background work run until the condition holds (for example a
     * list loader delivering its rows), or fails after 20 s.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the lists that the activity's fragments load on start have shown their rows, as
     * the screen fills before the sync's alarm fires: a sync that wrote while a list was still
     * reading could change the rows before the list listens for changes.
     */
    public static void loaded(FragmentActivity activity) throws InterruptedException {
        until(() -> activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(fragment -> LoaderManager.getInstance(fragment).hasRunningLoaders()));
    }

    /** Runs the main thread's queue and waits for the background tasks it started, twice over. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(30, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window shown last (a dialog or menu over the activity, else the activity's own). */
    public static View topWindow(Activity activity) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        return windows.get(windows.size() - 1);
    }

    /** The first view of the type in the tree, the root included (null when none). */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
