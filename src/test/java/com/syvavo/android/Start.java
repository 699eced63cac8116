/*
 * Runs the Host test through JUnit from a plain main method and turns its outcome into the process
 * exit code. Host follows the chain of activities the app starts, always from the one most
 * recently shown, and stops once none has been started for ten seconds.
 */
package com.syvavo.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.syvavo.android.views.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would: the stand-in backend, then the manifest's launcher activity
 * under Robolectric. Prints each activity that comes to the front with its texts, and writes a
 * PNG of the screen it ends on to target/screen.png.
 */
public class Start {

    public static void main(String[] args) {
        // Exit code 0 only when every test in Host passed, 1 otherwise, so a calling script can
        // check the result.
        System.exit(JUnitCore.runClasses(Host.class).wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode lets View.draw render real pixels into the bitmap that is saved at the
     * end.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host extends AppTest {

        @Test
        public void run() throws Exception {
            Activity current = show(start(SplashScreenActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
            // The ten-second window restarts on each new activity, so the loop ends only after ten
            // quiet seconds; intents without a component are taken off the queue and skipped.
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                Intent intent = Shadows.shadowOf(current).getNextStartedActivity();
                if (intent != null && intent.getComponent() != null) {
                    current = show(start(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class), intent));
                    end = System.currentTimeMillis() + 10000;
                }
                idle();
            }
            View root = current.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        }

        /**
         * Idles the main thread for two seconds of wall time so the screen can load before its
         * texts are printed.
         */
        private Activity show(Activity activity) {
            long settle = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < settle) {
                idle();
            }
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity));
            return activity;
        }
    }
}
