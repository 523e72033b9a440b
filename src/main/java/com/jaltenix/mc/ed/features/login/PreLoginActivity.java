/*
 * Sits between the splash screen and login. In onCreate it settles pending photos by status, fades
 * out the splash overlay over one second, and then opens LoginActivity with a shared-element
 * transition of the logo and title. The transitionStarted flag lets onStop finish this activity
 * only after that launch. proceedToLogin offers a plain fade launch that finishes this activity
 * immediately.
 */
package com.jaltenix.mc.ed.features.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Photo;

import java.util.List;

public class PreLoginActivity extends AppCompatActivity {
    private static final long DELAY_MS = 1_000;
    private boolean transitionStarted = false;

    /**
     * A static entry point for callers that hold the activity instance.
     */
    public static void proceedToLogin(PreLoginActivity activity) {
        activity.navigateToLogin();
    }

    private void launchLoginWithTransition() {
        ImageView logo = findViewById(R.id.logo);
        ImageView title = findViewById(R.id.title);

        Intent intent = new Intent(this, LoginActivity.class);

        Pair<View, String> logoPair = Pair.create(logo, ViewCompat.getTransitionName(logo));
        Pair<View, String> titlePair = Pair.create(title, ViewCompat.getTransitionName(title));
        // Each pair uses the view's own transition name, which LoginActivity's layout must match
        // for the animation to link the views.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, logoPair, titlePair);

        startActivity(intent, options.toBundle());
        transitionStarted = true;
    }

    private void navigateToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_login);

        List<Photo> photos = Photo.getPendingPhotos(getBaseContext());
        for (Photo photo : photos) {
            // Photos flagged for deletion are marked valid again, and photos flagged as new are
            // deleted by name.
            if (photo.getStatus() == Photo.Status.TO_DEL) {
                photo.markAsValid(getBaseContext());
            }
            if (photo.getStatus() == Photo.Status.TO_NEW) {
                photo.deleteByName(getBaseContext());
            }
        }

        ImageView splashOverlay = findViewById(R.id.splashOverlay);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(DELAY_MS);
        fadeOut.setFillAfter(true);
        splashOverlay.startAnimation(fadeOut);

        // The delay equals the fade duration, so login opens just as the overlay finishes fading.
        new Handler().postDelayed(this::launchLoginWithTransition, DELAY_MS);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Finishing here rather than right after startActivity keeps this activity's views alive
        // while the shared-element transition runs.
        if (transitionStarted) {
            finish();
        }
    }
}
