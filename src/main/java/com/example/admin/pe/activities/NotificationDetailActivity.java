/*
 * Displays one notification passed in through the intent: its title, body, optional date, an
 * optional attachment and an optional web video, then reports the message as read to the server.
 * onCreate fills the views from the Parcelable "Record". A media type containing "pdf" shows a
 * tappable icon that opens the URL externally; any other media URL loads as a network image.
 * Videos play in a WebView whose MyWebChromeClient swaps the whole content view for a black
 * full-screen container and back. That client shares mCustomView and mContentView with
 * onBackPressed, which uses mCustomView to decide whether back should leave full screen first. Two
 * static helpers convert the screen size to dp.
 */
package com.example.admin.pe.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.AppController;
import com.example.admin.pe.models.NotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDetailActivity extends AppCompatActivity {
    TextView title;
    TextView details;
    TextView datetime;
    TextView attachmenttext;
    NetworkImageView imgPreview;
    ImageLoader imageLoader;
    ImageView attachmentImageView;
    WebView web;
    /**
     * Non-null exactly while full-screen video is showing; set in onShowCustomView and cleared in
     * onHideCustomView.
     */
    private View mCustomView;
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private MyWebChromeClient mWebChromeClient = null;
    /**
     * The original layout root, kept so onHideCustomView can put it back after full screen.
     */
    private LinearLayout mContentView;

    /**
     * Holds the PDF URL so the click listener can read it after onCreate returns.
     */
    String fileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);

        title = (TextView)findViewById(R.id.notificationTitle2);
        details = (TextView)findViewById(R.id.notificationDetail2);
        datetime = (TextView)findViewById(R.id.notificationDuration2);
        attachmenttext = (TextView)findViewById(R.id.attachmenttext);
        attachmenttext.setVisibility(View.GONE);
        web = (WebView) findViewById(R.id.youtubeWebView);
        imgPreview= (NetworkImageView)findViewById(R.id.photoPreview2);
        attachmentImageView = (ImageView)findViewById(R.id.attachment);
        attachmentImageView.setVisibility(View.GONE);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The extra is written by NotificationActivity.GotoDetail under the same "Record" key.
        NotificationMessage record = (NotificationMessage) extras.getParcelable("Record");

        title.setText(record.getTitle());
        details.setText(record.getBody());

        // The date view is hidden for a null or empty date, so no blank line is left in the
        // layout.
        if(record.getDateTime() == null || record.getDateTime().equals(""))
            datetime.setVisibility(View.GONE);
        else
            datetime.setText(record.getDateTime());

        if(!record.getMediaURL().equals("")) {
            // The check is case-insensitive, so "PDF" or "application/pdf" both count; every other
            // non-empty media URL is treated as an image.
            if(record.getMediaType().toLowerCase().contains("pdf")) {
                fileName = record.getMediaURL();
                attachmentImageView.setVisibility(View.VISIBLE);
                attachmenttext.setVisibility(View.VISIBLE);

                attachmentImageView.setImageResource(R.drawable.file_pdf);
                attachmentImageView.setClickable(true);
                attachmentImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PDFView(fileName);
                    }
                });
            }
            else
                ImagePreview(record.getMediaURL());
        }
        else
        {
            imgPreview.setVisibility(View.GONE);
        }

        if(!record.getYoutubeLink().equals(""))
            PlayYouTubeVideo(record.getYoutubeLink());
        else
            web.setVisibility(View.GONE);

        // This runs on every open, so viewing the same message again sends another read report.
        SetMessageRead(record.notificationumber);
    }

    public void PDFView(String filename) {
        // The URL is handed to whatever app resolves ACTION_VIEW for it; nothing is downloaded
        // here.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(filename)));
    }

    public void ImagePreview(String ImageURL)
    {
        // The image loader is fetched from AppController once and reused for later previews.
        if (imageLoader == null) {
            imageLoader = AppController.getInstance().getImageLoader();
        }
        // A placeholder shows while the image loads and cancel_icon replaces it if loading fails.
        imageLoader.get(ImageURL, ImageLoader.getImageListener(imgPreview, R.drawable.placeholder, R.drawable.cancel_icon));
        imgPreview.setImageUrl(ImageURL, imageLoader);
    }

    public void PlayYouTubeVideo(String youtubeLink)
    {
        mWebChromeClient = new MyWebChromeClient();
        web.setWebChromeClient(mWebChromeClient);
        web.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView, which builds the history
                // that onBackPressed walks with goBack.
                return false;
            }
        });
        // JavaScript is enabled because embedded video players need it to run.
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(youtubeLink);
    }

    @Override
    public void onBackPressed() {
        // Leave full-screen video first, then web history, then the activity
        if (mCustomView != null) {
            mWebChromeClient.onHideCustomView();
        } else if (web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        /**
         * The same match-parent parameters are applied to both the container and the video view,
         * so the video fills the screen.
         */
        FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second full-screen request while one is already showing is refused at once by
            // calling back that it was hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The root is saved before being hidden because setContentView below replaces the
            // whole view tree.
            mContentView = (LinearLayout) findViewById(R.id.activity_notification_detail);
            mContentView.setVisibility(View.GONE);

            mCustomViewContainer = new FrameLayout(NotificationDetailActivity.this);
            mCustomViewContainer.setLayoutParams(LayoutParameters);
            mCustomViewContainer.setBackgroundResource(android.R.color.black);
            view.setLayoutParams(LayoutParameters);

            mCustomViewContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;

            mCustomViewContainer.setVisibility(View.VISIBLE);
            setContentView(mCustomViewContainer);
        }

        @Override
        public void onHideCustomView() {
            if (mCustomView == null) {
                return;
            }

            // The video view is detached and mCustomView cleared before the callback fires, so a
            // repeat hide returns early at the null check.
            mCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mCustomView);
            mCustomView = null;
            mCustomViewContainer.setVisibility(View.GONE);
            mCustomViewCallback.onCustomViewHidden();
            mContentView.setVisibility(View.VISIBLE);
            setContentView(mContentView);
        }
    }


    public void SetMessageRead(String notificationnumber) {
        SharedPreferences pref = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        String URL = pref.getString("URL", "NA");
        String UserCode = pref.getString("UserCode", "NA");

        // For example, base "B/", user "U7" and number "N3" give
        // "B/UpdateStudentNotificationReadByStudent/U7/N3".
        String requestString = URL + "UpdateStudentNotificationReadByStudent/" + UserCode + "/" + notificationnumber;
        try {
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, requestString, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject responsejson) {
                    try {
                        // The value is read only to check the key exists and is then discarded; a
                        // missing key is printed and nothing else happens.
                        responsejson.getString("ReturnValue");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("oo", "Error: " + error.getMessage());
                }
            });

            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonRequest, "MessageRead");
        }
        catch (Exception ex)
        {
            Log.e("VolleyError", ex.getMessage());
        }
    }

    public static int getScreenWidthInDPs(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // The pixel width is divided by density and rounded, so 1080 px at density 3.0 gives 360
        // dp.
        return Math.round(displayMetrics.widthPixels / displayMetrics.density);
    }

    public static int getScreenHeightInDPs(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Works like the width helper with the height, so 1920 px at density 3.0 gives 640 dp.
        return Math.round(displayMetrics.heightPixels / displayMetrics.density);
    }
}
