package com.example.admin.pe.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.example.admin.pe.R;

/**
 * Shows the page in the extra "URL" under the title in the extra "TITLE".
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // The title and address both come from the caller's extras.
        setTitle(getIntent().getStringExtra("TITLE"));

        WebView web = (WebView) findViewById(R.id.webView);
        // Links open inside this WebView instead of handing off to a browser.
        web.setWebViewClient(new WebViewClient());
        // WebView disables JavaScript by default, so pages that rely on scripts would not work
        // without this.
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(getIntent().getStringExtra("URL"));
    }
}
