package com.jaltenix.mc.equipment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.jaltenix.mc.ed.views.ProgressButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Skeleton check (replaced by the start-chain tests): resources, R classes and Kotlin run under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BuildSkeletonTest {
    @Test
    public void progressButtonInflatesItsPair() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        ProgressButton button = new ProgressButton(activity);
        button.setValidateEnabled(false);
        assertEquals(View.VISIBLE, button.findViewById(R.id.progress_bar).getVisibility());
    }
}
