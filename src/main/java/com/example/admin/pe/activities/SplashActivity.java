package com.example.admin.pe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.example.admin.pe.R;

public class SplashActivity extends AppCompatActivity {

    /**
     * Static, so it survives across instances for the life of the process.
     */
    private static boolean activityStarted;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A relaunch that only brings the task to the front finishes at once instead of starting a
        // second timer.
        if (activityStarted && getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            finish();
            return;
        }
        activityStarted = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // A background thread waits so the main thread stays free; the finally block still starts
        // the next screen if the sleep is interrupted, unless the splash was left (and so
        // finished) meanwhile.
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Splash screen pause time
                    while (waited < 3000) {
                        sleep(3000);
                        waited += 3000;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (!isFinishing()) {
                        Intent i = new Intent(SplashActivity.this, GuestActivity.class);
                        startActivity(i);
                    }
                }

            }
        };
        splashThread.start();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause removes the splash from the back stack once the next screen covers
        // it.
        finish();
    }
}
