/*
 * Checks start-up. The splash screen, after its wait, starts the guest home, and the guest home's
 * login, sign-up and quick-enquiry buttons each start their own screen. A splash paused during its
 * wait starts nothing. Both tests use real time, sleeping and then idling the main looper so the
 * splash's delayed work can run.
 */
package com.example.admin.pe;

import static com.example.admin.pe.AppTestSupport.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.admin.pe.activities.AccountSignUpActivity;
import com.example.admin.pe.activities.GuestActivity;
import com.example.admin.pe.activities.QuickEnquiryActivity;
import com.example.admin.pe.activities.SplashActivity;
import com.example.admin.pe.activities.loginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsToTheGuestHomeWhoseEntriesOpenTheirScreens() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Polls up to 100 times, 100 ms apart (about 10 seconds), idling the main looper each time
        // so the delayed start can run; the loop stops at the first started intent.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(GuestActivity.class.getName(), next.getComponent().getClassName());

        // The guest home is built from the very intent the splash started.
        GuestActivity guest = Robolectric.buildActivity(GuestActivity.class, next).setup().get();
        guest.findViewById(R.id.btnGuestLogin).performClick();
        assertStarted(guest, loginActivity.class);
        guest.findViewById(R.id.btnGuestSignUp).performClick();
        assertStarted(guest, AccountSignUpActivity.class);
        guest.findViewById(R.id.btnGuestQuickEnquiry).performClick();
        assertStarted(guest, QuickEnquiryActivity.class);
    }

    @Test
    public void leavingDuringTheSplashWaitOpensNothing() throws Exception {
        // A screen built first bears the host's first-screen cost, so the splash is up well within its wait.
        Robolectric.buildActivity(GuestActivity.class).setup();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Paused within the wait; after 3.5 seconds and an idle, no screen may have been started.
        splash.pause();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
