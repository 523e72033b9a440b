package com.jaltenix.mc.equipment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.jaltenix.mc.ed.features.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app (README: "Start the app"): the host runs the manifest's launcher and the screens
 * the app opens by itself; each screen reached is written to target/screens/ and named on stdout.
 * -Dserver=URL first writes the server-address settings (as a user would); -Dlogin.user (with
 * -Dlogin.license, -Dlogin.password) then types a login on the login screen and shows its answer.
 * Its name keeps it out of `mvn test`; run it with -Dtest=AppLaunch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppLaunch {

    @Test
    public void start() throws Exception {
        String server = System.getProperty("server");
        if (server != null) {
            TestBackend.pointAt(RuntimeEnvironment.getApplication(), server);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        int[] count = {0};
        List<Activity> reached = AppHost.start(LoginActivity.class, activity -> {
            count[0]++;
            String name = activity.getClass().getName();
            File png = new File(dir, count[0] + "-" + activity.getClass().getSimpleName() + ".png");
            write(activity, png);
            System.out.println("screen " + count[0] + ": " + name + " -> " + png.getPath());
        });
        String user = System.getProperty("login.user");
        if (user != null) {
            Activity login = reached.get(reached.size() - 1);
            ((TextView) login.findViewById(R.id.serverUrlInput)).setText(System.getProperty("login.license", ""));
            ((TextView) login.findViewById(R.id.usernameInput)).setText(user);
            ((TextView) login.findViewById(R.id.passwordInput)).setText(System.getProperty("login.password", ""));
            login.findViewById(R.id.negative_button).performClick();
            String answer = AppHost.awaitSnackbar(login);
            File png = new File(dir, (count[0] + 1) + "-" + login.getClass().getSimpleName() + "-login.png");
            write(login, png);
            System.out.println("login answer: " + answer + " -> " + png.getPath());
        }
    }

    private static void write(Activity activity, File png) throws java.io.IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
