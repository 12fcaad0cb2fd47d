/*
 * Loads the document list into a grid on create and reloads it after each successful upload. An
 * upload starts in CardAdapter, which sets SelectedDocID and SelectedFileName and calls
 * FileTypeSelector. The picked file comes back through onActivityResult to UploadDocument, which
 * reads the whole file, encodes it as base64 and posts it. One ProgressDialog is created on first
 * need and reused by both requests, and the adapter's broadcast receiver is registered only while
 * the activity is resumed.
 */
package com.example.admin.pe.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.AppController;
import com.example.admin.pe.Utilities.GridSpacingItemDecoration;
import com.example.admin.pe.adapters.CardAdapter;
import com.example.admin.pe.models.DocModel;
import com.example.admin.pe.services.ConnectivityReceiver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The student's own documents in a two-column grid, loaded from URL + "GetStudentDocumentList/" + UserCode.
 * A card's "Update" picks an image or a PDF and uploads it for SelectedDocID.
 */
public class DocumentActivity extends AppCompatActivity {
    /**
     * Request code matched in onActivityResult to tell this picker's result apart from any other.
     */
    private static final int PICK_FILE = 1;
    private CardAdapter adapter;
    /**
     * Shared with the adapter and refilled in place by GetDocumentList, never replaced.
     */
    private List<DocModel> cardDocList;
    private RecyclerView recyclerView;
    String URL, UserCode;
    /**
     * Created lazily by whichever request needs it first, then reused for both loading and
     * uploading.
     */
    ProgressDialog pDialog;
    // Set by CardAdapter before it calls FileTypeSelector.
    public String SelectedDocID = "";
    /**
     * Used as the chooser title and sent as FileName with the upload.
     */
    public String SelectedFileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        SharedPreferences sp = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        URL = sp.getString("URL", "NA");
        UserCode = sp.getString("UserCode", "NA");

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        cardDocList = new ArrayList<>();
        adapter = new CardAdapter(this, cardDocList);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Two columns to match the GridLayoutManager above, with 10dp between cards and at the
        // outer edges.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        GetDocumentList();
    }

    private int dpToPx(int dp) {
        Resources r = getResources();
        // Converts using the screen density: 10dp at a density of 2.0 gives 20px, rounded to the
        // nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Registered here and removed in onPause, so the receiver is active only while this
            // screen is in front and each register has a matching unregister.
            adapter.setBroadcastReceiver();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.unregisterReceiver();
        }
    }

    public void ShowSampleDocs(View view) {
        startActivity(new Intent(DocumentActivity.this, ReferenceDocsActivity.class));
    }

    /**
     * Opens the system picker for an image or a PDF; the result is uploaded in onActivityResult.
     */
    public void FileTypeSelector(boolean IsUpdate) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});
        // CATEGORY_OPENABLE limits the picker to files that openInputStream can read, which
        // UploadDocument relies on.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The title reads, for example, "Update Passport" when IsUpdate is true and "Upload
        // Passport" otherwise.
        startActivityForResult(Intent.createChooser(intent, (IsUpdate ? "Update " : "Upload ") + SelectedFileName), PICK_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker gives a result other than RESULT_OK or no data, and then nothing
        // is uploaded.
        if (requestCode == PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            UploadDocument(data.getData());
        }
    }

    public void GetDocumentList() {
        if (!ConnectivityReceiver.isConnected()) {
            Toast.makeText(getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pDialog == null) {
            pDialog = new ProgressDialog(DocumentActivity.this);
        }
        // The dialog cannot be dismissed by a touch outside it while the list loads, though Back
        // can still close it.
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();

        try {
            JsonArrayRequest request_json = new JsonArrayRequest(com.android.volley.Request.Method.GET,
                    URL + "GetStudentDocumentList/" + UserCode, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // Cleared inside the callback, so the old cards stay on screen until the new
                    // list arrives and a reload never duplicates them.
                    cardDocList.clear();
                    try {
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject obj = response.getJSONObject(i);
                            String DocType = obj.getString("DocType");
                            String type = DocType.toLowerCase();
                            // Chooses the card icon from DocType without regard to case: "JPG" or
                            // "png" gets the image icon, and anything else, "pdf" included, gets
                            // the PDF icon.
                            int resourceId = (type.equals("jpg") || type.equals("jpeg") || type.equals("png") || type.equals("gif"))
                                    ? R.drawable.file_image : R.drawable.file_pdf;
                            cardDocList.add(new DocModel(obj.getString("DocumentID"), obj.getString("DocumentName"),
                                    obj.getString("EntryDate"), obj.getString("FilePath"), DocType, resourceId,
                                    obj.getBoolean("IsUploadRequest"), obj.getBoolean("IsVerified"), obj.getBoolean("IsApproved")));
                        }
                    } catch (JSONException e) {
                        // A bad entry stops the loop, but the cards parsed before it are still
                        // shown.
                        e.printStackTrace();
                    }
                    TextView emptyElement = (TextView) findViewById(R.id.emptyElement);
                    // An empty list shows the emptyElement text in place of the grid, and a
                    // non-empty list does the reverse.
                    emptyElement.setVisibility(cardDocList.size() == 0 ? View.VISIBLE : View.GONE);
                    recyclerView.setVisibility(cardDocList.size() == 0 ? View.GONE : View.VISIBLE);
                    adapter.notifyDataSetChanged();

                    // Once the activity is finishing, the dialog is left alone because its window
                    // may already be gone; the list itself was updated above regardless.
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
                    // A failed load keeps the previous cards and only closes the dialog.
                    VolleyLog.d("oo", "Error: " + error.getMessage());
                    if (isFinishing()) {
                        return;
                    }
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            });
            // 50-second timeout per attempt, with Volley's default retry count and backoff.
            request_json.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(request_json, "GetStudentDocumentList");
        } catch (Exception ex) {
            Log.e("VolleyError", ex.getMessage());
        }
    }

    /**
     * Reads the picked file through the content resolver and posts it as base64 for SelectedDocID.
     */
    public void UploadDocument(Uri uri) {
        if (!ConnectivityReceiver.isConnected()) {
            Toast.makeText(getApplicationContext(), "Please check your internet Connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        try {
            // The whole file is read into memory in 8 KB chunks before encoding; the loop stops
            // when read returns -1 at the end of the stream.
            InputStream in = getContentResolver().openInputStream(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The extension comes from the file's type, or from its name when the type is unknown.
            String type = getContentResolver().getType(uri);
            String name = uri.getLastPathSegment();
            // The MIME type "image/jpeg" gives "jpeg" and "application/pdf" gives "pdf". With no
            // type, the name "scan.PNG" gives "PNG", which is lowercased below. A name with no dot
            // is used whole, because lastIndexOf returns -1.
            String DocType = type != null ? type.substring(type.indexOf('/') + 1) : name.substring(name.lastIndexOf('.') + 1);
            params.put("UserCode", UserCode);
            params.put("DocumentID", SelectedDocID);
            params.put("FileName", SelectedFileName);
            params.put("DocType", DocType.toLowerCase());
            // NO_WRAP leaves out line breaks, so the whole file is a single base64 string in the
            // JSON body.
            params.put("FileData", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } catch (Exception ex) {
            // Any failure while reading, such as a URI that cannot be opened, ends here before the
            // dialog is shown or anything is sent.
            Toast.makeText(getApplicationContext(), "The file could not be read.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (pDialog == null) {
            pDialog = new ProgressDialog(DocumentActivity.this);
        }
        // Reuses the dialog from GetDocumentList when one exists, so it keeps that call's setting
        // of not closing on outside touches.
        pDialog.setMessage("Uploading...");
        pDialog.show();
        try {
            JsonObjectRequest jr = new JsonObjectRequest(URL + "UploadStudentDocument", new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Closed before the reply is checked, so it goes away both on success
                            // and on a server-side failure.
                            if (!isFinishing() && pDialog != null) {
                                pDialog.dismiss();
                            }
                            try {
                                String data = response.getString("ReturnValue");
                                if (data.toLowerCase().equals("success")) {
                                    Toast.makeText(getApplicationContext(), "Document uploaded successfully.", Toast.LENGTH_SHORT).show();
                                    // Reloads the list so the card shows the new file; this shows
                                    // the dialog again with "Loading...".
                                    GetDocumentList();
                                } else {
                                    // Any ReturnValue other than success, compared without case,
                                    // is shown to the user as it is.
                                    Toast.makeText(getApplicationContext(), data, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("E", "Error: " + error.getMessage());
                            Toast.makeText(getApplicationContext(), "There is some connectivity Problem. Please try again", Toast.LENGTH_SHORT).show();
                            if (!isFinishing() && pDialog != null) {
                                pDialog.dismiss();
                            }
                        }
                    });
            jr.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jr, "UploadStudentDocument");
        } catch (Exception e) {
            Log.e("VolleyError", e.getMessage());
        }
    }
}
