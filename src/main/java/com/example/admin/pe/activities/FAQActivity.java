package com.example.admin.pe.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.admin.pe.R;

/**
 * Frequently asked questions; the text is all in the layout.
 */
public class FAQActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is static in the layout. Nothing is fetched, so the screen works offline.
        setContentView(R.layout.activity_faq);
        setTitle(R.string.title_faq);
    }
}
