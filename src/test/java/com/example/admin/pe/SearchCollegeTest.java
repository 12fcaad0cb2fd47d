/*
 * Exercises the college search wizard, which asks for country, intake and study area in steps held
 * in a fragment container, then lists the matching colleges as cards. The search helper builds the
 * activity, picks the three options by label and polls, idling the main looper between checks,
 * until the closing note appears exactly once. Other tests rotate or pause the activity in the
 * middle of a step, stub the package manager for the video link, and hold the country request open
 * with a latch so the screen can be left while it loads.
 */
package com.example.admin.pe;

import static com.example.admin.pe.AppTestSupport.assertStarted;
import static com.example.admin.pe.AppTestSupport.choose;
import static com.example.admin.pe.AppTestSupport.idle;
import static com.example.admin.pe.AppTestSupport.option;
import static com.example.admin.pe.AppTestSupport.screen;
import static com.example.admin.pe.AppTestSupport.shown;
import static com.example.admin.pe.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.admin.pe.activities.SearchCollegeActivity;
import com.example.admin.pe.activities.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SearchCollegeTest {

    /**
     * Reassigned by search and by the tests that rebuild the screen; waitFor and steps always read
     * the current instance.
     */
    private SearchCollegeActivity activity;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    /** Opens the search, picks its three options and waits for the note that answers. */
    private void search(String country, String intake, String area, String note) {
        activity = Robolectric.buildActivity(SearchCollegeActivity.class).setup().get();
        choose(activity, country);
        choose(activity, intake);
        choose(activity, area);
        // Each poll idles briefly so posted work can run; size() == 1 requires the note to be
        // shown once and not duplicated.
        AppTestSupport.waitUntil(() -> {
            idle(20);
            return shown(activity, note).size() == 1;
        });
    }

    @Test
    public void searchShowsTheMatchingCollegesToView() {
        search("Canada", "September", "Business", "3 College(s)/Uni. Found For You");
        // screen(activity) gives the results view, whose title is College List.
        assertEquals("College List", text(screen(activity), R.id.title_id4));
        ViewGroup cards = screen(activity).findViewById(R.id.id_layout);
        // One card per found college; the missing shortlist button, invisible ratio and hidden
        // proceed layout show that this result screen is for viewing only.
        assertEquals(3, cards.getChildCount());
        assertEquals(1, shown(activity, "Maple Valley College").size());
        assertEquals(1, shown(activity, "BU301-Master of Business Administration").size());
        assertTrue(shown(activity, "Add to Shortlist").isEmpty());
        assertEquals(View.INVISIBLE, screen(activity).findViewById(R.id.ratio).getVisibility());
        assertEquals(View.GONE, screen(activity).findViewById(R.id.proceedLayout).getVisibility());

        ArrayList<View> web = new ArrayList<>();
        // The Website button is found by its content description in the first card; tapping it
        // opens WebViewActivity with that college's name and site as extras.
        cards.getChildAt(0).findViewsWithText(web, "Website", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        web.get(0).performClick();
        Intent page = assertStarted(activity, WebViewActivity.class);
        assertEquals("Maple Valley College", page.getStringExtra("TITLE"));
        assertEquals("https://maple-valley.example", page.getStringExtra("URL"));
    }

    @Test
    public void searchWithoutACourseForTheAreaAndIntakeSaysNoResultFound() {
        // This combination matches no course, so no card is added and the nofoundcollege view is
        // shown.
        search("Australia", "July", "Engineering", "No Result Found");
        assertEquals(0, ((ViewGroup) screen(activity).findViewById(R.id.id_layout)).getChildCount());
        assertEquals(View.VISIBLE, screen(activity).findViewById(R.id.nofoundcollege).getVisibility());
    }

    @Test
    public void searchKeepsItsStepAfterRotation() {
        ActivityController<SearchCollegeActivity> rotating = Robolectric.buildActivity(SearchCollegeActivity.class).setup();
        activity = rotating.get();
        choose(activity, "Canada");
        waitFor("Intake applying for ?");
        // recreate stands for a rotation and builds a new instance, so the activity is read again
        // from the controller.
        rotating.recreate();
        activity = rotating.get();
        waitFor("Intake applying for ?");
        // Exactly one step in the container shows that the restored step fragment was not added
        // twice.
        assertEquals(1, steps());
        choose(activity, "September");
        choose(activity, "Business");
        waitFor("3 College(s)/Uni. Found For You");
    }

    @Test
    public void choiceMadeAsTheSearchPausesRestartsWithOneFirstStep() {
        ActivityController<SearchCollegeActivity> pausing = Robolectric.buildActivity(SearchCollegeActivity.class).setup();
        activity = pausing.get();
        // The Canada row only exists once the countries have loaded, so the test waits for it.
        AppTestSupport.waitUntil(() -> {
            idle(20);
            return option(activity, "Canada") != null;
        });
        View row = option(activity, "Canada");
        ListView list = (ListView) row.getParent();
        // Clicks through the ListView so its item listener fires, then pauses at once, so the
        // choice is handled while the search is paused.
        list.performItemClick(row, list.getPositionForView(row), 0);
        pausing.pause();
        idle(600);
        pausing.resume();
        // After resuming, the search is back at the country question with a single step.
        waitFor("Interested Country ?");
        assertEquals(1, steps());
    }

    /**
     * Unlike search, this accepts the note shown any number of times.
     */
    private void waitFor(String note) {
        AppTestSupport.waitUntil(() -> {
            idle(20);
            return !shown(activity, note).isEmpty();
        });
    }

    /** How many steps the search's fragment container holds. */
    private int steps() {
        // Each wizard step is one child view of this container.
        return ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount();
    }

    @Test
    public void videoLinkOpensInTheBrowserWhenNoVideoAppIsThere() {
        search("Canada", "September", "Business", "3 College(s)/Uni. Found For You");
        // The intent the video link is expected to use; only a browser is registered to resolve
        // it.
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://video.example/watch?v=c02tour"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, browser);
        // With checkActivities on, starting an intent that nothing resolves throws, so the app
        // must start one the registered browser resolves.
        shadowOf(activity.getApplication()).checkActivities(true);

        ArrayList<View> video = new ArrayList<>();
        ((ViewGroup) screen(activity).findViewById(R.id.id_layout)).getChildAt(0)
                .findViewsWithText(video, "Video", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        video.get(0).performClick();
        // The started intent carries the video link's URI.
        assertEquals(page.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void leavingTheSearchWhileCountriesLoadClosesTheLoadingDialog() throws Exception {
        CountDownLatch reply = new CountDownLatch(1);
        // The handler blocks until the latch opens (at most 10 seconds), which keeps the loading
        // dialog up while the screen is destroyed.
        backend.get("GetCountry", (args, body) -> {
            reply.await(10, TimeUnit.SECONDS);
            return new JSONArray().put(new JSONObject().put("CountryCode", "AU").put("CountryName", "Australia"));
        });
        ActivityController<SearchCollegeActivity> search = Robolectric.buildActivity(SearchCollegeActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        // The screen is destroyed while the request is still blocked; the reply is then released
        // and the looper idled so the late reply is handled.
        search.pause().stop().destroy();
        reply.countDown();
        idle(500);
        assertFalse(loading.isShowing());
    }
}
