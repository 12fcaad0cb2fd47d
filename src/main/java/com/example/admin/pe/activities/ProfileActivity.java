/*
 * Reads the name, email, contact number, registration date and picture URL from "MyPrefs" once in
 * onCreate and fills the layout, showing "NA" for any missing text key. The picture is the bundled
 * avatar when none is stored. Otherwise it comes from the shared Volley image loader, which may
 * answer from its in-memory cache.
 */
package com.example.admin.pe.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.AppController;
import com.example.admin.pe.customviews.CircleImageView;

/**
 * Shows the student details that login stored in "MyPrefs".
 */
public class ProfileActivity extends AppCompatActivity {
    /**
     * Kept as a field so the image callback, which runs after onCreate returns, can set the
     * bitmap.
     */
    CircleImageView ProfilePic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle(R.string.title_profile);

        SharedPreferences sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ((TextView) findViewById(R.id.ProfileName)).setText(sharedpreferences.getString("Name", "NA"));
        ((TextView) findViewById(R.id.ProfileEmail)).setText(sharedpreferences.getString("EmailID", "NA"));
        ((TextView) findViewById(R.id.ProfileContact)).setText(sharedpreferences.getString("ContactNo", "NA"));
        ((TextView) findViewById(R.id.ProfileRegSince)).setText(sharedpreferences.getString("RegisteredSince", "NA"));

        ProfilePic = (CircleImageView) findViewById(R.id.ProfilePic);
        // "NA" is the stored marker for no picture, as on the dashboard.
        String profilePic = sharedpreferences.getString("ProfilePic", "NA");
        if (profilePic.equals("NA")) {
            ProfilePic.setImageResource(R.drawable.avatar);
        } else {
            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            imageLoader.get(profilePic, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed load is only logged, and the view keeps whatever image the layout
                    // gave it.
                    Log.e("Error", "Image Load Error: " + error.getMessage());
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    // Volley's ImageLoader calls back at once with a null bitmap when the image is
                    // not cached and again once it has loaded, so the null case is skipped to
                    // leave the view unchanged.
                    if (response.getBitmap() != null) {
                        ProfilePic.setImageBitmap(response.getBitmap());
                    }
                }
            });
        }
    }
}
