/*
 * Each handler opens its screen without finishing this one, so pressing Back on login, sign-up or
 * the enquiry form returns here.
 */
package com.example.admin.pe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.admin.pe.R;

/**
 * Signed-out home: the way in to login, sign-up and the guest Quick Enquiry.
 */
public class GuestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest);
    }

    /**
     * The clicked View parameter is not read, so each handler behaves the same whichever view
     * calls it.
     */
    public void LoginClick(View view) {
        startActivity(new Intent(GuestActivity.this, loginActivity.class));
    }

    public void SignUpClick(View view) {
        startActivity(new Intent(GuestActivity.this, AccountSignUpActivity.class));
    }

    public void QuickEnquiryClick(View view) {
        startActivity(new Intent(GuestActivity.this, QuickEnquiryActivity.class));
    }
}
