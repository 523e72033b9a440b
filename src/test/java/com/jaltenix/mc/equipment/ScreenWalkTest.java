package com.jaltenix.mc.equipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaltenix.mc.ed.data.synchronization.SmartSynchroService;
import com.jaltenix.mc.ed.features.choice.ChoiceActivity;
import com.jaltenix.mc.ed.features.create.CreateContractActivity;
import com.jaltenix.mc.ed.features.inspection.MainActivity;
import com.jaltenix.mc.ed.features.login.LoginActivity;
import com.jaltenix.mc.ed.features.settings.ConfigActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import backend.BackendStub;

/**
 * The screens within a few touches of the start, laid out with real fonts on a 360 x 740 dp phone:
 * every control or text of the app's own that a screen shows has a size and lies on the screen
 * (or in a part that scrolls), and each touch opens what it leads to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    private BackendStub stub;

    @After
    public void tearDown() throws Exception {
        TestBackend.stop(stub);
    }

    @Test
    public void eachScreenFromTheStartShowsItsControlsOnAPhone() throws Exception {
        List<Activity> reached = AppHost.start(LoginActivity.class, this::assertLaidOut);
        Activity login = reached.get(reached.size() - 1);
        login.findViewById(R.id.buttonUsers).performClick();
        assertLaidOut(AppHost.topWindow(login));

        Context context = RuntimeEnvironment.getApplication();
        stub = TestBackend.start(context);
        TestBackend.loginAs(context, "alice");
        ChoiceActivity home = Robolectric.buildActivity(ChoiceActivity.class, new Intent(context, ChoiceActivity.class))
                .setup().get();
        AppHost.loaded(home);
        AppHost.fireAlarm(context, SmartSynchroService.class);
        AppHost.loaded(home);
        tabs(home);

        touch(home.findViewById(R.id.menu_iv));
        ListView entries = AppHost.find(AppHost.topWindow(home), ListView.class);
        int settings = entries.getCount() - 1;
        assertLaidOut(entries.getChildAt(settings));
        assertTrue(entries.performItemClick(entries.getChildAt(settings), settings, entries.getItemIdAtPosition(settings)));
        AppHost.settle();
        assertLaidOut(opened(home, ConfigActivity.class));

        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(0).view.performClick();
        ViewPager pager = home.findViewById(R.id.pager);
        RecyclerView pending = pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.contract_list);
        touch(pending.getChildAt(0));
        tabs(opened(home, MainActivity.class));

        touch(home.findViewById(R.id.fab_main));
        assertLaidOut(opened(home, CreateContractActivity.class));
    }

    /** Touches each tab of the screen's tab strip and checks the page that it shows. */
    private void tabs(Activity activity) throws Exception {
        TabLayout tabs = AppHost.find(activity.getWindow().getDecorView(), TabLayout.class);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).view.performClick();
            AppHost.settle();
            assertEquals(i, tabs.getSelectedTabPosition());
            assertLaidOut(activity);
        }
    }

    /** A touch: the view is on the screen and takes the click. */
    private void touch(View view) throws Exception {
        assertLaidOut(view);
        assertTrue(view.performClick());
        AppHost.settle();
    }

    /** The screen that the last touch started, built as the host would. */
    private Activity opened(Activity from, Class<? extends Activity> screen) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened, " + screen.getSimpleName() + " expected", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, next).setup().get();
        AppHost.settle();
        return opened;
    }

    private void assertLaidOut(Activity activity) {
        assertLaidOut(activity.getWindow().getDecorView());
    }

    /**
     * Each shown view with an id of the app's that is a control or shows a word or a picture: not
     * 0 px, and within its window, or within the part of a scrolling parent that holds it.
     */
    private static void assertLaidOut(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean own = view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f;
        boolean shows = view.isClickable() || view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (own && shows && view.isShown()) {
            String name = view.getResources().getResourceEntryName(view.getId());
            assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            boolean scrolled = scrolls(view);
            assertTrue(name + " is off the screen", view.getGlobalVisibleRect(new Rect()) || scrolled);
            if (!scrolled) {
                View root = view.getRootView();
                int[] at = new int[2];
                view.getLocationInWindow(at);
                assertTrue(name + " leaves the screen", at[0] >= 0 && at[1] >= 0
                        && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
            }
        }
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    assertLaidOut(pager.getChildAt(i));
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertLaidOut(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Whether a parent scrolls the view into sight. */
    private static boolean scrolls(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof ScrollView || parent instanceof HorizontalScrollView || parent instanceof NestedScrollView
                    || parent instanceof AbsListView || parent instanceof RecyclerView) {
                return true;
            }
        }
        return false;
    }
}
