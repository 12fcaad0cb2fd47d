package com.example.admin.pe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Starts the backend stand-in for a test and waits on the main looper for the app's answers. */
public final class AppTestSupport {

    private static Backend backend;

    private AppTestSupport() {
    }

    /** Starts the stand-in on a free port and points the app's "URL" setting at it. */
    public static Backend startBackend() throws Exception {
        backend = new Backend().start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .edit().putString("URL", backend.baseUrl()).commit();
        return backend;
    }

    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** Lets Volley's answers reach the main looper until the condition holds; fails after 15 seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("the screen did not show the answer in time");
    }
}
