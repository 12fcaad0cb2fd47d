/*
 * Robolectric tests for the student document list and the sample documents screen against a
 * per-test backend. They check the status shown for each document, the Update and View actions in
 * each card's overflow popup, uploading a picked file, and how an empty, unreachable or malformed
 * sample list is handled. The popup is a separate window, so the helpers take the newest window
 * root from WindowManagerGlobal, find its ListView and click the entry whose menu id matches.
 * Tests build each activity themselves and pass it to open(), so they can also check the intents
 * that activity starts.
 */
package com.example.admin.pe;

import static com.example.admin.pe.AppTestSupport.first;
import static com.example.admin.pe.AppTestSupport.item;
import static com.example.admin.pe.AppTestSupport.previews;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.admin.pe.activities.DocumentActivity;
import com.example.admin.pe.activities.ReferenceDocsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {

    private Backend backend;
    private String user;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        user = AppTestSupport.signIn();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    /** Opens a screen and waits until its grid holds the given number of cards. */
    private RecyclerView open(Activity activity, int cards) {
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        // Waits for this exact number of cards, so a list that loads more or fewer never satisfies
        // the wait.
        AppTestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == cards);
        return rv;
    }

    private String text(RecyclerView rv, int position, int id) {
        return AppTestSupport.text(item(rv, position), id);
    }

    /** Taps a card's overflow and returns its popup's "Update" item. */
    private MenuItem updateItem(RecyclerView rv, int position) {
        item(rv, position).findViewById(R.id.overflow).performClick();
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        // The last root name is the window added most recently, the popup just opened by the
        // overflow tap.
        ListView list = first(WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == R.id.action_update) {
                list.performItemClick(null, i, i);
                // Returned after being clicked so the caller can check whether it was enabled; no
                // such entry fails the test.
                return (MenuItem) list.getItemAtPosition(i);
            }
        }
        throw new AssertionError("no update item");
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response body; try-with-resources closes the stream even if reading
            // fails.
            return in.readAllBytes();
        }
    }

    @Test
    public void listShowsEachDocumentsStatus() {
        backend.documents.approve(user, "D01");
        backend.documents.approve(user, "D02");
        // D02 is approved and then asked for again, so the later request must override the
        // approval.
        backend.documents.askUploadAgain(user, "D02");
        RecyclerView rv = open(Robolectric.buildActivity(DocumentActivity.class).setup().get(), 3);
        assertEquals("Passport", text(rv, 0, R.id.DocTitle));
        assertEquals("Approved", text(rv, 0, R.id.DocStatus));
        assertEquals("Upload Again", text(rv, 1, R.id.DocStatus));
        // The third document was never reviewed, yet it is expected to show "Upload Again" as
        // well.
        assertEquals("Upload Again", text(rv, 2, R.id.DocStatus));
    }

    @Test
    public void updateUploadsThePickedFileAndPutsItUnderReview() throws Exception {
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        RecyclerView rv = open(activity, 3);
        updateItem(rv, 1);
        // Update opens a chooser started for a result; the test answers that request itself below.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());

        // Seven bytes registered behind a content URI, so the upload can be compared byte for byte
        // with what the server stores.
        byte[] content = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Uri uri = Uri.parse("content://picker.test/transcript.png");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        AppTestSupport.waitUntil(() -> text(rv, 1, R.id.DocStatus).equals("Under Review"));

        // The stored entry is read back from the server's list at position 1, the card that was
        // updated.
        JSONArray docs = (JSONArray) AppTestSupport.call("GetStudentDocumentList/" + user, null);
        assertEquals("png", docs.getJSONObject(1).getString("DocType"));
        assertArrayEquals(content, fetch(docs.getJSONObject(1).getString("FilePath")));
    }

    @Test
    public void approvedDocumentCannotBeUpdated() {
        backend.documents.approve(user, "D01");
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        assertFalse(updateItem(open(activity, 3), 0).isEnabled());
        // The disabled entry, though clicked, starts no picker.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void sampleDocumentsLoadFromTheServer() {
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        activity.findViewById(R.id.btnSampleDocs).performClick();
        // openNext picks up the screen started by the button, which then has to show the two
        // sample documents.
        RecyclerView rv = open(AppTestSupport.openNext(activity, ReferenceDocsActivity.class), 2);
        assertEquals("Sample Statement of Purpose", text(rv, 0, R.id.DocTitle));
    }

    @Test
    public void noSampleDocumentsShowsTheEmptyView() {
        backend.documents.clearSamples();
        ReferenceDocsActivity activity = Robolectric.buildActivity(ReferenceDocsActivity.class).setup().get();
        View empty = activity.findViewById(R.id.emptyElement2);
        AppTestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        // When the empty view shows, the list itself must be hidden, not left empty on screen.
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
    }

    /** Taps a card's overflow and then "View". */
    private void view(RecyclerView rv, int position) {
        item(rv, position).findViewById(R.id.overflow).performClick();
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        ListView list = first(WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]), ListView.class);
        // Unlike updateItem, it keeps scanning after a match and returns nothing.
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == R.id.action_view) {
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void sampleImageViewedTwiceOpensTwoFullScreenPreviews() {
        RecyclerView rv = open(Robolectric.buildActivity(ReferenceDocsActivity.class).setup().get(), 2);
        // Viewing the same sample twice must open two previews, not reuse one.
        view(rv, 1);
        view(rv, 1);
        AppTestSupport.waitUntil(() -> previews().size() == 2);
        for (Dialog preview : previews()) {
            assertEquals(WindowManager.LayoutParams.MATCH_PARENT, preview.getWindow().getAttributes().width);
            assertNotNull(((ImageView) preview.findViewById(R.id.ziv)).getDrawable());
        }
    }

    @Test
    public void sampleImageThatCannotBeLoadedIsReportedNotPreviewed() {
        RecyclerView rv = open(Robolectric.buildActivity(ReferenceDocsActivity.class).setup().get(), 2);
        // Stopped after the list has loaded, so only the image request fails; tearDown stops it
        // again.
        AppTestSupport.stopBackend();
        view(rv, 1);
        AppTestSupport.waitUntil(() -> "Unable to load the image. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, previews().size());
    }

    @Test
    public void brokenSampleListIsReportedAndNotHalfShown() throws Exception {
        // One complete sample and one lacking DocumentID, so reading the second entry fails
        // partway through the list.
        backend.get("GetRefDocList", (args, body) -> new JSONArray().put(new JSONObject().put("DocumentID", "R9")
                .put("DocumentName", "Visa checklist").put("EntryDate", "01-Jan-2026").put("FilePath", backend.fileUrl("sample_sop.pdf"))
                .put("DocType", "pdf")).put(new JSONObject().put("DocumentName", "No id")));
        ReferenceDocsActivity activity = Robolectric.buildActivity(ReferenceDocsActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // org.json's message for a missing key, shown as a toast; the list must stay empty, so
        // even the valid first entry is not shown.
        assertEquals("No value for DocumentID", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
