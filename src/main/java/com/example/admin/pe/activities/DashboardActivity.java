/*
 * Runs the signed-in home screen: a grid of seven menu tiles, a navigation drawer, a logout option
 * and a help list, each of which starts another activity. onCreate reads the base URL, user code
 * and profile fields from the "MyPrefs" preferences, builds the grid and sends two Volley GET
 * requests. GetTodayMessageCount rebuilds the grid adapter with badge counts. GetUserCurrentStatus
 * checks the account state and the installed version, and can open a blocking dialog.
 * Swipe-to-refresh repeats only the count request. onRestart reloads the profile picture and
 * repeats the status check, while isAlertShown and IsBackPressed control dialogs and exit across
 * these callbacks.
 */
package com.example.admin.pe.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.AppController;
import com.example.admin.pe.Utilities.Utility;
import com.example.admin.pe.adapters.GridAdapter;
import com.example.admin.pe.customviews.CircleImageView;
import com.example.admin.pe.services.ConnectivityReceiver;
import com.google.android.material.navigation.NavigationView;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Name of the preferences file; the methods below open the same file by passing the literal
     * "MyPrefs" instead of this constant.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedpreferences;
    GridView gv;
    GridAdapter mGridAdapter;
    private Menu optionsMenu;
    TextView StudentName, RegisteredSince;
    ImageLoader imageLoader;
    CircleImageView ProfilePic;
    /**
     * A tile's grid position is its index here, and onItemClick and menuImages both depend on this
     * order, so reordering means updating both; the two arrays must stay the same length (seven).
     */
    public static String[] menuList = {"LIVE COUNSELLING", "SEARCH COLLEGE", "APPLY NOW", "DOCUMENTS", "MESSAGE", "TRACK APPLICATION", "APPLICATION ENQUIRY"};
    public static int[] menuImages = {R.drawable.chat_support, R.drawable.search_college, R.drawable.foursquare_icon, R.drawable.document_icon, R.drawable.msg_bubble, R.drawable.application_icon,
            R.drawable.enquiry_icon};
    Context context;
    private SwipeRefreshLayout swipeRefreshLayout;
    ProgressDialog pDialog;
    /**
     * Total device memory in MB; the default of 1024 stays when the Utility call throws, so
     * appGuide's check above 1000 then passes.
     */
    long deviceMemory = 1024;
    /**
     * Counts back presses since the last onResume; the second press with the drawer closed exits
     * the app.
     */
    int IsBackPressed = 0;
    /**
     * Base server address read from preferences ("NA" if absent); each request appends a path
     * segment and the user code to it.
     */
    String URL = "";
    /**
     * Shared by both install dialogs so that only one shows at a time; it is cleared only when
     * Install is tapped.
     */
    Boolean isAlertShown = false;
    /**
     * Third colon-separated field of the last count response, kept when the options menu did not
     * yet exist; it is passed to the adapter as the chat badge.
     */
    private String chatMsgCount = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setTitle(R.string.title_activity_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Holds the login values used on this screen: URL, Name, RegisteredSince, ProfilePic,
        // UserCode and IsDemoDone.
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        URL = sharedpreferences.getString("URL", "NA");
        gv = findViewById(R.id.gridView2);
        // Column count is the screen width in dp divided by a tile width (300 dp above 1500 px,
        // else 150 dp), truncated; e.g. 1080 px at density 2.75 gives 1080/412.5 = 2.6, so 2
        // columns, and 1600 px at density 2 gives 1600/600 = 2.67, so 2 columns.
        int COLUMN_COUNT;
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        if (screenWidth > 1500) {
            COLUMN_COUNT = (int) (screenWidth / (getResources().getDisplayMetrics().density * 300));
        } else {
            COLUMN_COUNT = (int) (screenWidth / (getResources().getDisplayMetrics().density * 150));
        }
        gv.setNumColumns(COLUMN_COUNT);
        // First adapter has null counts and a chat count of "0"; badges appear only after the
        // count response calls setAdapterChange.
        mGridAdapter = new GridAdapter(this, menuList, menuImages, null, "0");
        gv.setAdapter(mGridAdapter);
        gv.setOnItemClickListener(this);

        StudentName = findViewById(R.id.StudentName);
        RegisteredSince = findViewById(R.id.RegSince);
        StudentName.setText(sharedpreferences.getString("Name", "NA"));
        RegisteredSince.setText("Registered Since : " + sharedpreferences.getString("RegisteredSince", "NA"));
        ProfilePic = findViewById(R.id.DashboardProfilePic);

        // "NA" is the marker for no stored picture, so the bundled avatar is shown instead of a
        // network load.
        if (sharedpreferences.getString("ProfilePic", "NA").equals("NA")) {
            ProfilePic.setImageResource(R.drawable.avatar);
        } else {
            // The loader comes from the AppController singleton and is created lazily, then reused
            // here and in onRestart.
            if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();
            String profilePic = sharedpreferences.getString("ProfilePic", "NA");
            // Volley's ImageLoader can call onResponse right away with a null bitmap on a cache
            // miss and again once loaded, which is why the bitmap is null-checked.
            imageLoader.get(profilePic, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", "Image Load Error: " + error.getMessage());
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    if (response.getBitmap() != null) {
                        ProfilePic.setImageBitmap(response.getBitmap());
                    }
                }
            });
        }
        // Failure leaves deviceMemory at its default of 1024.
        try {
            deviceMemory = Utility.totalDeviceMemoryInMB(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Defaults to true, so the guide runs only when something earlier stored false; the flag
        // is written back with a synchronous commit before launching, so the guide runs once.
        boolean isDemoDone = sharedpreferences.getBoolean("IsDemoDone", true);
        if (!isDemoDone) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("IsDemoDone", true);
            editor.commit();
            appGuide();
        }
        // Both requests are queued at once and their responses can arrive in either order; neither
        // depends on the other.
        GetTodayMessageCount();
        GetUserCurrentStatus();

    }

    /**
     * Pull-to-refresh repeats only the message count; the account status is rechecked in
     * onRestart.
     */
    @Override
    public void onRefresh() {
        GetTodayMessageCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        sharedpreferences.getBoolean("chatOpened", false);
        // Resetting here means that after leaving and returning, two fresh back presses are needed
        // to exit.
        IsBackPressed = 0;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // An offline result only shows a toast; the picture reload and status request below still
        // run.
        if (!ConnectivityReceiver.isConnected()) {
            Toast.makeText(getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();
        }
        // Reloads the picture from preferences so that a value stored while another activity was
        // in front is shown.
        if (ProfilePic == null)
            ProfilePic = findViewById(R.id.DashboardProfilePic);

        SharedPreferences pref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        if (pref.getString("ProfilePic", "NA").equals("NA")) {
            ProfilePic.setImageResource(R.drawable.avatar);
        } else {
            String profilePic = pref.getString("ProfilePic", "NA");
            if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();
            imageLoader.get(profilePic, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", "Image Load Error: " + error.getMessage());
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    response.getRequestUrl();
                    if (response.getBitmap() != null) {
                        ProfilePic.setImageBitmap(response.getBitmap());
                    }
                }
            });

        }
        // Account state and version are checked again each time the user returns to this screen.
        GetUserCurrentStatus();
    }

    /**
     * Shows a non-cancelable store prompt whose only button opens the store via openApp and clears
     * isAlertShown; while that flag is set, any later call shows nothing.
     */
    public void alertDailogForVideoTutorial(String title, String msg) {

        if (!isAlertShown) {
            isAlertShown = true;
            if (isFinishing())
                return;
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
            sweetAlertDialog.setTitleText(title);
            sweetAlertDialog.setContentText(msg);
            sweetAlertDialog.setCustomImage(R.drawable.playstore);
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setCanceledOnTouchOutside(false);
            sweetAlertDialog.setConfirmText("Install");
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    DashboardActivity.this.openApp();
                    isAlertShown = false;
                    sDialog.dismissWithAnimation();
                }
            });

            sweetAlertDialog.show();
        }
    }

    /**
     * Position matches the menuList index. Chat, Message and Track Application also reset the
     * badges by rebuilding the adapter with "0:0:0" and "0".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        parent.getItemAtPosition(position).toString();
        v.setSelected(true);
        if (position == 0) {
            startActivity(new Intent(DashboardActivity.this, ChatActivity.class));
            setAdapterChange("0:0:0", "0");
        } else if (position == 1) {
            startActivity(new Intent(DashboardActivity.this, SearchCollegeActivity.class));
        } else if (position == 2) {
            startActivity(new Intent(DashboardActivity.this, Registration.class));
        } else if (position == 3) {
            startActivity(new Intent(DashboardActivity.this, DocumentActivity.class));
        } else if (position == 4) {
            Intent intent = new Intent(DashboardActivity.this, NotificationActivity.class);
            intent.putExtra("IsNotification", false);
            startActivity(intent);
            setAdapterChange("0:0:0", "0");
        } else if (position == 5) {
            startActivity(new Intent(DashboardActivity.this, TrackStudentProcessActivity.class));
            setAdapterChange("0:0:0", "0");
        } else if (position == 6) {
            startActivity(new Intent(DashboardActivity.this, QuickEnquiryForUserActivity.class));
        }
    }

    /**
     * An open drawer absorbs the press without counting it. Otherwise the first press counts to 1
     * and shows a toast, and the second reaches 2 and calls finishAffinity, which finishes this
     * activity and those below it in the task with the same affinity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            IsBackPressed++;
            if (IsBackPressed == 2) {
                finishAffinity();
            } else {
                Toast.makeText(getApplicationContext(), "Press 1 more time to exit from app", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The menu reference is kept so the count response can tell whether the menu has been created
     * yet.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Logout asks for confirmation. Yes finishes this activity and opens GuestActivity with
        // CLEAR_TOP, and no preference values are cleared here. No only closes the dialog.
        if (id == R.id.action_logout) {
            if (isFinishing())
                return true;
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("Logout?");
            sweetAlertDialog.setContentText("Are you sure you want to logout?");
            sweetAlertDialog.setConfirmText("Yes");
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    finish();
                    Intent intent = new Intent(getApplicationContext(), GuestActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    sDialog.dismissWithAnimation();
                }
            });
            sweetAlertDialog.setCancelText("No");
            sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                }
            });
            if (!isFinishing())
                sweetAlertDialog.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The public method with a single View parameter matches the layout android:onClick
     * convention.
     */
    public void GoToProfile(View v) {
        startActivity(new Intent(DashboardActivity.this, ProfileActivity.class));
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_profile) {
            startActivity(new Intent(DashboardActivity.this, ProfileActivity.class));
        } else if (id == R.id.nav_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Sends a plain-text share intent containing a store link, so the user picks the
            // receiving app.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Apply to Study abroad with Globe Campus app at: https://play.google.com/store/apps/details?id=com.globecampus.app");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(DashboardActivity.this, SettingsActivity.class));
        } else if (id == R.id.nav_contactus) {
            startActivity(new Intent(DashboardActivity.this, ContactUSActivity.class));
        } else if (id == R.id.nav_feedback) {
            startActivity(new Intent(DashboardActivity.this, FeedbackActivity.class));
        } else if (id == R.id.nav_demo) {
            appGuide();
        } else if (id == R.id.nav_video) {
            // The fixed video id is passed to watchYoutubeVideo, which chooses between the app and
            // the browser.
            watchYoutubeVideo("q_YK7g-kNdg");
        } else if (id == R.id.nav_faq) {
            appFaq();
        }
        // The drawer is closed after every item, and returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Tries the YouTube app scheme first; if no activity handles it, startActivity throws
     * ActivityNotFoundException and the same video opens as a web page.
     */
    public void watchYoutubeVideo(String id) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
        try {
            appIntent.putExtra("force_fullscreen", true);
            startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }


    /**
     * Shows the swipe spinner and a progress dialog, then requests base URL +
     * "GetTodayMessageCount/" + user code; e.g. a base ending in a slash and code 42 gives base +
     * "GetTodayMessageCount/42".
     */
    public void GetTodayMessageCount() {
        swipeRefreshLayout.setRefreshing(true);
        SharedPreferences pref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The URL is read again on each call, so a value changed in preferences after onCreate is
        // used.
        URL = pref.getString("URL", "NA");
        final String strMsg = "GetTodayMessageCount/" + pref.getString("UserCode", "NA");

        final String proRequest = URL + strMsg;
        // One ProgressDialog is reused across refreshes; onDestroy dismisses it and sets the field
        // to null.
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
        }
        pDialog.setMessage("Fetching Messages...");
        pDialog.show();

        try {
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, proRequest, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // CountValue is colon-separated, and any value containing "error" in any
                        // case is ignored. For example, "3:1:5" gives a chat count of "5" (index
                        // 2), and the whole string goes to the adapter for the other badges.
                        String value = response.getString("CountValue");
                        if (!value.toLowerCase().contains("error")) {
                            String message = response.getString("CountValue");
                            String[] msgCountArray = message.split(":");
                            if (optionsMenu != null) {
                                updateChatCount(msgCountArray[2]);
                            } else {
                                chatMsgCount = msgCountArray[2];
                            }
                            setAdapterChange(message, chatMsgCount);

                        }
                        // Every response path stops the spinner, and the progress dialog is
                        // dismissed only while the activity is not finishing.
                        swipeRefreshLayout.setRefreshing(false);
                        if (isFinishing())
                            return;
                        if (pDialog != null)
                            pDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        swipeRefreshLayout.setRefreshing(false);
                        if (isFinishing())
                            return;
                        if (pDialog != null)
                            pDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure shows a connection toast and clears both loading
                    // indicators.
                    VolleyLog.d("oo", "Error: " + error.getMessage());
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                    if (isFinishing())
                        return;
                    if (pDialog != null)
                        pDialog.dismiss();
                }
            });
            // Each attempt times out after 5000 ms, with Volley's default retry count and backoff
            // multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(request, "MyMsgCount");
        } catch (Exception e) {
            Log.e("VolleyError", e.getMessage());
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Instead of changing data in place, a new adapter is built with the new counts and set on the
     * grid, which redraws every tile; e.g. "0:0:0" and "0" clear all badges.
     */
    public void setAdapterChange(String counts, String chatMsgCount) {
        mGridAdapter.notifyDataSetChanged();
        mGridAdapter = new GridAdapter(this, menuList, menuImages, counts, chatMsgCount);
        gv.setAdapter(mGridAdapter);
    }

    private void updateChatCount(final String chatMsgCount) {}

    /**
     * Builds a dialog listing the TopFaq string array. Item positions 0 to 8 map to the actions
     * below, so the array order must match.
     */
    public void OnHelpClick(View v) {
        AlertDialog.Builder builder;
        String[] topFaqs = getResources().getStringArray(R.array.TopFaq);
        builder = new AlertDialog.Builder(this);
        builder.setTitle("Top asked questions by students");

        final ListView listView = new ListView(this);
        final ArrayAdapter<String> myAdapter = new ArrayAdapter<>(this, android.R.layout
                .simple_list_item_1, topFaqs);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The help dialog is closed before each action so it does not stay on screen under
                // the next activity or dialog.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (position == 0) {
                    appGuide();
                } else if (position == 1) {
                    alertDailogWithMsg("Track Application", "You'll receive messages/Notifications in 'Track Application' menu about your application current status moreover you'll get latest news/events/support messages/Notifications in 'Message' menu.");
                } else if (position == 2) {
                    alertDailogWithMsg("Scholarship", "Scholarship depends on College/University you select for your study abroad plan.\nYou can find out more regarding scholarship in the Frequently Asked Questions (FAQ).");
                } else if (position == 3) {
                    alertDailogWithMsg("Guidelines To Study Abroad", "You can find out regarding guidelines to study abroad in the Frequently Asked Questions (FAQ).");
                } else if (position == 4) {
                    appContact();
                } else if (position == 5) {
                    appChatLive();
                } else if (position == 6) {
                    appFeedback();
                } else if (position == 7) {
                    appInQuiry();
                } else if (position == 8) {
                    appFaq();
                }
            }
        });
        builder.setView(listView);
        // The dialog is stored in the field before it is shown, so the list listener, which runs
        // only on a later tap, can reach it.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Devices above 1000 MB open the guide; e.g. a 768 MB device gets the APPLY NOW toast instead.
     */
    public void appGuide() {
        if (deviceMemory > 1000) {
            startActivity(new Intent(DashboardActivity.this, WelcomeActivity.class));
        } else {
            Toast.makeText(getApplicationContext(), "Click on 'APPLY NOW' menu to proceed", Toast.LENGTH_LONG).show();
        }
    }

    public void appChatLive() {
        startActivity(new Intent(DashboardActivity.this, ChatActivity.class));
    }

    public void appContact() {
        startActivity(new Intent(DashboardActivity.this, ContactUSActivity.class));
    }

    public void appFeedback() {
        startActivity(new Intent(DashboardActivity.this, FeedbackActivity.class));
    }

    public void appInQuiry() {
        startActivity(new Intent(DashboardActivity.this, QuickEnquiryForUserActivity.class));
    }

    public void appFaq() {
        startActivity(new Intent(DashboardActivity.this, FAQActivity.class));
    }

    /**
     * The help dialog, held as a field so the anonymous list listener in OnHelpClick can dismiss
     * it.
     */
    AlertDialog dialog;

    /**
     * A plain information dialog with one OK button that closes it; nothing is shown while the
     * activity is finishing.
     */
    public void alertDailogWithMsg(String title, String msg) {
        if (isFinishing())
            return;
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this);
        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.setContentText(msg);
        sweetAlertDialog.setConfirmText("OK");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
            }
        });
        sweetAlertDialog.show();
    }

    /**
     * Dismissing avoids leaving a dialog attached to a destroyed window, and setting the field to
     * null makes later callbacks skip it through their null checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Requests base URL + "GetUserCurrentStatus/" + user code. No progress dialog is shown, and a
     * network error is only logged.
     */
    public void GetUserCurrentStatus() {
        SharedPreferences pref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        URL = pref.getString("URL", "NA");
        final String strMsg = "GetUserCurrentStatus/" + pref.getString("UserCode", "NA");

        final String proRequest = URL + strMsg;

        try {
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, proRequest, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // ReturnValue must have more than two colon fields, or nothing happens.
                        // For "Active:2.1:x" with installed version "2.0", the version dialog
                        // opens; any first field other than exactly "Active" opens the
                        // deactivation dialog instead.
                        String value = response.getString("ReturnValue");
                        if (value != null) {
                            String[] valueArray = value.split(":");
                            if (valueArray.length > 2) {
                                if (!valueArray[0].equals("Active")) {
                                    alertOfDeactivation();

                                } else if (!valueArray[1].equals(getVersionInfo())) {
                                    alertDailogForversionInstall("New Version Found", " Please update new version of Globe Campus app from Google Play Store to continue.");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("oo", "Error: " + error.getMessage());
                    if (isFinishing())
                        return;
                    if (pDialog != null)
                        pDialog.dismiss();
                }
            });
            // This request allows 50000 ms per attempt, much longer than the count request.
            request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(request, "GetUserCurrentStatus");
        } catch (Exception e) {
            Log.e("VolleyError", e.getMessage());
        }
    }

    /**
     * A non-cancelable error dialog whose OK button opens GuestActivity with CLEAR_TOP; this
     * activity is not finished here.
     */
    private void alertOfDeactivation() {

        if (isFinishing())
            return;
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText("Your account has been deactivated");
        sweetAlertDialog.setContentText("Please post your enquiry in Quick Enquiry");
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.setConfirmText("OK");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                Intent intent = new Intent(getApplicationContext(), GuestActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                sDialog.dismissWithAnimation();
            }
        });
        sweetAlertDialog.show();
    }

    /**
     * Returns the installed versionName, or "" if the lookup fails, and the status check compares
     * it with the server's second field by exact string match.
     */
    private String getVersionInfo() {
        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return versionName;
    }

    /**
     * Shows the store prompt only when isAlertShown is clear. Because it cannot be cancelled,
     * Install is the only exit, and it clears the flag so a later status check can show it again.
     */
    public void alertDailogForversionInstall(String title, String msg) {
        if (isFinishing())
            return;
        if (!isAlertShown) {
            isAlertShown = true;
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
            sweetAlertDialog.setTitleText(title);
            sweetAlertDialog.setContentText(msg);
            sweetAlertDialog.setCustomImage(R.drawable.playstore);
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setCanceledOnTouchOutside(false);
            sweetAlertDialog.setConfirmText("Install");
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    DashboardActivity.this.openApp();
                    isAlertShown = false;
                    sDialog.dismissWithAnimation();
                }
            });

            sweetAlertDialog.show();
        }
    }
    /**
     * Opens this package's store page through the market scheme, falling back to the web store
     * page when no app handles that scheme.
     */
    public void openApp() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Downloads an image on a background thread and sets it on the given view on the UI thread.
     */
    private class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        CircleImageView imageView;

        public DownloadImageFromInternet(CircleImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String imageUrl = params[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new java.net.URL(imageUrl).openStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The decoder rounds inSampleSize down to a power of two, so 5 acts as 4; e.g. a
                // 1000x1000 image decodes to 250x250.
                options.inSampleSize = 5;
                mIcon11 = BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                Log.e("Error Message", e.getMessage());
                e.printStackTrace();
            }
            // Returns null when the download or decode fails, and onPostExecute then sets that
            // null bitmap on the view.
            return mIcon11;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }
}
