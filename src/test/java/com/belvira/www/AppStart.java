/*
 * Starts whatever activity the launch intent names, as a launcher would, and draws its window into
 * target/start.png. It then prints which activity is shown and which one it started next; it
 * asserts nothing.
 */
package com.belvira.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here, as the launcher would; not one of the unit
 * tests: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent only names the class, so the class is loaded and checked to be an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View window = activity.getWindow().getDecorView();
        // Sized to the decor view as setup laid it out.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // A path relative to the working directory, so the run must start where target exists.
        FileOutputStream png = new FileOutputStream("target/start.png");
        screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();

        // The next activity started, or null when there is none.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("Shown: " + activity.getClass().getName() + " (target/start.png)");
        System.out.println("Started: " + (started == null ? "nothing" : started.getComponent().getClassName()));
    }
}
