/*
 * Gives the pager adapter the guide drawables in display order, together with the screen width in
 * pixels read from the default display.
 */
package com.example.admin.pe.activities;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.example.admin.pe.R;
import com.example.admin.pe.adapters.ViewPagerAdapter;

/**
 * App guide: swipes through the guide images.
 */
public class WelcomeActivity extends AppCompatActivity {
    /**
     * Four guide drawables, in the order they are handed to the pager.
     */
    int[] guideImages = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setTitle(R.string.title_welcome);

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new ViewPagerAdapter(this, guideImages, point.x));
    }

    /**
     * Closes the guide and returns to whichever screen started it.
     */
    public void CloseClick(View view) {
        finish();
    }
}
