package com.example.admin.pe;

import static com.example.admin.pe.AppTestSupport.assertStarted;
import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsToTheGuestHomeWhoseEntriesOpenTheirScreens() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(GuestActivity.class.getName(), next.getComponent().getClassName());

        GuestActivity guest = Robolectric.buildActivity(GuestActivity.class, next).setup().get();
        guest.findViewById(R.id.btnGuestLogin).performClick();
        assertStarted(guest, loginActivity.class);
        guest.findViewById(R.id.btnGuestSignUp).performClick();
        assertStarted(guest, AccountSignUpActivity.class);
        guest.findViewById(R.id.btnGuestQuickEnquiry).performClick();
        assertStarted(guest, QuickEnquiryActivity.class);
    }
}
