package com.example.admin.pe;

import static com.example.admin.pe.LoginTest.prefs;
import static com.example.admin.pe.LoginTest.text;
import static com.example.admin.pe.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.admin.pe.activities.QuickEnquiryForUserActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class EnquiryTest {

    private Backend backend;
    private String user;
    private QuickEnquiryForUserActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        user = backend.accounts.addUser("Ravi Kumar", "ravi@example.com", "9123456780", "ravi1234");
        prefs().edit().putString("UserCode", user).commit();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    private void post(String name, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + name).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** Opens the screen, waits for its empty history and taps the add button until the form shows. */
    private Dialog openForm() {
        activity = Robolectric.buildActivity(QuickEnquiryForUserActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> activity.findViewById(R.id.emptyElement2).getVisibility() == View.VISIBLE);
        AppTestSupport.waitUntil(() -> {
            activity.findViewById(R.id.fab).performClick();
            return ShadowDialog.getLatestDialog().findViewById(R.id.StepSelect) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void enquiryOnAStepIsPostedAndShownInHistory() throws Exception {
        post("ApplyStudentApplicationStage1", new JSONObject().put("UserCode", user).put("InterestedCountry", "AU")
                .put("InterestedIntake", "FEB").put("AreaOfInterest", "Information Technology"));
        post("ApplyStudentApplicationStageFinal", new JSONObject().put("UserCode", user).put("CollegeCourseMappingCode", "M101,M401"));
        Dialog form = openForm();
        Spinner steps = form.findViewById(R.id.StepSelect);
        assertEquals(9, steps.getCount());
        steps.setSelection(2);
        assertEquals("Study Preferences", steps.getSelectedItem());
        type(form, R.id.input_fbMsg, "  Can I change my intake to July?  ");
        form.findViewById(R.id.fbbtn_submit).performClick();
        AppTestSupport.waitUntil(() -> "Your Enquiry submitted successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isShowing());

        JSONObject stored = backend.messages.enquiries(user).getJSONObject(0);
        assertEquals("S2", stored.getString("StepCode"));
        assertEquals("", stored.getString("StudentLogCode"));
        assertEquals("Can I change my intake to July?", stored.getString("Message"));

        ListView list = activity.findViewById(R.id.list);
        AppTestSupport.waitUntil(() -> list.getCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.emptyElement2).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Study Preferences", ((TextView) row.findViewById(R.id.notif_title)).getText().toString());
        assertEquals("Can I change my intake to July?", ((TextView) row.findViewById(R.id.notif_text)).getText().toString());
        assertEquals("Pending", ((TextView) row.findViewById(R.id.notif_status)).getText().toString());

        list.performItemClick(row, 0, 0);
        String detail = text(ShadowDialog.getLatestDialog(), R.id.txt_pager_item);
        assertTrue(detail, detail.startsWith("Enquiry ID: ENQ1001\nCategory: Study Preferences\nEnquiry Message: Can I change my intake to July?"));
    }

    @Test
    public void emptyEnquiryIsRefused() {
        Dialog form = openForm();
        assertEquals(1, ((Spinner) form.findViewById(R.id.StepSelect)).getCount());
        form.findViewById(R.id.fbbtn_submit).performClick();
        assertEquals(activity.getString(R.string.err_msg), ((TextInputLayout) form.findViewById(R.id.input_layout_fbM)).getError().toString());
        assertTrue(form.isShowing());
        assertEquals(0, backend.messages.enquiries(user).length());
    }
}
