/*
 * Starts the app the way the launcher does, beginning with the splash activity. It then polls
 * until the splash has started another activity, builds that activity from the recorded intent,
 * prints its simple name and renders its window to target/launch.png. writePicture is shared with
 * the screen tests, which save their screenshots through it.
 */
package ru.pelraro.money.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import ru.pelraro.money.wallet.activities.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as the OS does it: the application from the manifest, then the launcher activity. Follows the
 * activity the splash starts, prints its name and writes its picture to target/launch.png.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // At most 200 rounds of 50 ms, about ten seconds. If nothing has been started by then,
        // next stays null and the lookup below throws.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            // The sleep lets real-time and background work advance, and idling then runs whatever
            // they posted to the main looper.
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The activity is built with the same intent, so it gets the extras the splash gave it.
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        System.out.println("Shown: " + shown.getClass().getSimpleName());
        writePicture(shown.getWindow().getDecorView(), "target/launch.png");
    }

    public static void writePicture(View view, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // EXACTLY specs force the view to the 480x800 bitmap size; without measure and layout, an
        // unattached view would have no size to draw at.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
