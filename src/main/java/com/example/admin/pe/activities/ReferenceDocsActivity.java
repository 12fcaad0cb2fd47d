/*
 * Shows reference documents, fetched from the GetRefDocList endpoint, in a two-column card grid.
 * onCreate reads the base address from "MyPrefs", ties a CardAdapter to a list this activity owns,
 * starts the fetch and, on Android 6.0 and later, asks for storage permission. The response parses
 * every item first, then swaps the contents of that shared list, switches between the grid and an
 * empty-state view, and notifies the adapter. onResume and onPause register and unregister the
 * adapter's broadcast receiver in pairs.
 */
package com.example.admin.pe.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.AppController;
import com.example.admin.pe.Utilities.GridSpacingItemDecoration;
import com.example.admin.pe.adapters.CardAdapter;
import com.example.admin.pe.models.DocModel;
import com.example.admin.pe.services.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferenceDocsActivity extends AppCompatActivity {
    private CardAdapter adapter;
    private List<DocModel> cardDocList;
    private RecyclerView recyclerView;
    String URL;
    ProgressDialog pDialog;
    /**
     * Request code 0, passed with the permission request.
     */
    private int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reference_docs);
        getApplicationContext();
        SharedPreferences sp = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        URL = sp.getString("URL","NA");

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        cardDocList = new ArrayList<>();
        adapter = new CardAdapter(this, cardDocList);

        // Two columns. The first argument of the spacing decoration below repeats this count.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        GetReferenceDocList();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        }

    }

    /**
     * Converts density-independent pixels to pixels for this screen, rounded to the nearest pixel.
     * For example 10 dp at density 2.0 gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver is only active while the
        // screen is in the foreground.
        if(adapter!=null){
            adapter.setBroadcastReceiver();

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if(adapter!=null){
            adapter.unregisterReceiver();
        }
    }



    /**
     * Asks only while the permission is not granted, so every onCreate repeats the request until
     * it is granted.
     */
    private void checkPermission() {
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }
    }


    /**
     * When offline, shows a toast and returns before any dialog is shown, leaving the grid as it
     * was.
     */
    public void GetReferenceDocList(){


        if (!ConnectivityReceiver.isConnected()) {
            Toast.makeText(getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences sp = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        String url=URL+"GetRefDocList";

        // One dialog is created lazily and reused by later calls.
        if (pDialog == null) {
            pDialog = new ProgressDialog(ReferenceDocsActivity.this);
        }
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();

        try {


            // A plain GET with no body. The reply must be a JSON array of document objects.
            JsonArrayRequest request_json = new JsonArrayRequest(com.android.volley.Request.Method.GET, url
                    , null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {

                    if (cardDocList == null) {
                        cardDocList = new ArrayList<DocModel>();
                    }
                    // The list the adapter holds is cleared and refilled in place, so the adapter
                    // sees the new items without being replaced. That happens only once every
                    // item has been read, so a broken reply leaves the grid as it was.
                    List<DocModel> docs = new ArrayList<>();

                    try {
                        int len = response.length();
                        JSONObject obj;
                        for (int i = 0; i < len; i++) {
                            obj = response.getJSONObject(i);

                            String DocumentID = obj.getString("DocumentID");
                            String DocumentName = obj.getString("DocumentName");
                            String EntryDate = obj.getString("EntryDate");
                            String FilePath = obj.getString("FilePath");
                            String DocType = obj.getString("DocType");

                            // Every document gets the same PDF drawable, whatever its DocType.
                            int resourceId =  R.drawable.file_pdf;


                            DocModel docModel = new DocModel(DocumentID,DocumentName, EntryDate, FilePath, DocType,resourceId,true);
                            docs.add(docModel);

                        }
                        cardDocList.clear();
                        cardDocList.addAll(docs);
                        TextView emptyElement2 = (TextView)findViewById(R.id.emptyElement2);
                        // An empty reply hides the grid and shows the emptyElement2 view instead.
                        if (cardDocList.size() == 0){
                            recyclerView.setVisibility(View.GONE);
                            emptyElement2.setVisibility(View.VISIBLE);

                        }
                        else{

                            emptyElement2.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }

                        adapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    //Dismiss Dialog
                    if (isFinishing()) {
                        return;
                    }
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged and the dialog is dismissed, so the user sees no
                    // message and the grid keeps its earlier items.
                    VolleyLog.d("oo", "Error: " + error.getMessage());
                    //Dismiss Dialog
                    if (isFinishing()) {
                        return;
                    }
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }


                }
            });

            // Each attempt may wait 50 000 ms, with Volley's default retries and backoff.
            request_json.setRetryPolicy(new DefaultRetryPolicy(
                    50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(request_json, "GetRefDocList");


        } catch (Exception ex) {

            // Only logs the exception. No listener runs for a request that was not queued.
            Log.e("VolleyError", ex.getMessage());

        }

    }

}
