/*
 * Launches the app as a home-screen launcher would, under Robolectric, against a local Backend
 * listening on the port of the app's base_url resource. It follows the splash screen to whatever
 * screen it starts, prints that screen's visible texts and saves a PNG of it under target/screens.
 * The splash and the next screen are driven only by idling the main looper and reading the intents
 * Robolectric records.
 */
package com.example.admin.pe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.example.admin.pe.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import backend.Backend;

/**
 * The start: does the host's part for the app, as a phone's launcher would, under Robolectric.
 * Run with `mvn -B test -Dtest=AppLaunch`; a plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The port comes from the app's own base_url string, so requests the app sends to its
        // configured address reach this backend.
        Backend backend = new Backend().start(new URL(app.getString(R.string.base_url)).getPort());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            Intent next = null;
            // Polls at most 100 times with a 100 ms sleep, about ten seconds in all. Each pass
            // runs pending main-looper work, and the loop stops as soon as the splash has recorded
            // a started activity.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(splash).getNextStartedActivity();
            }
            if (next == null) {
                throw new AssertionError("the splash screen started nothing");
            }
            // The class is loaded by the intent's component name, so whichever screen the splash
            // chose is built with the intent and extras it was given.
            Class<?> screen = Class.forName(next.getComponent().getClassName());
            android.app.Activity activity = Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class), next).setup().get();
            System.out.println("Screen: " + screen.getSimpleName());
            printTexts(activity.getWindow().getDecorView());
            View root = activity.getWindow().getDecorView();
            // The size comes from the decor view that setup() laid out; NATIVE graphics mode makes
            // draw() fill the bitmap with real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File shot = new File("target/screens/" + screen.getSimpleName() + ".png");
            // mkdirs creates target/screens on the first run.
            shot.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + shot.getAbsolutePath());
        } finally {
            // Runs even when an assertion above fails, so the backend's port is released.
            backend.stop();
        }
    }

    /**
     * Depth-first walk that prints, indented by two spaces, the text of every shown TextView whose
     * text is not empty. Buttons and edit fields are TextView subclasses, so their labels print
     * too.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
