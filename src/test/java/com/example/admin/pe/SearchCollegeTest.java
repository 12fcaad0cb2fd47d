package com.example.admin.pe;

import static com.example.admin.pe.AppTestSupport.assertStarted;
import static com.example.admin.pe.AppTestSupport.choose;
import static com.example.admin.pe.AppTestSupport.idle;
import static com.example.admin.pe.AppTestSupport.option;
import static com.example.admin.pe.AppTestSupport.screen;
import static com.example.admin.pe.AppTestSupport.shown;
import static com.example.admin.pe.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.admin.pe.activities.SearchCollegeActivity;
import com.example.admin.pe.activities.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SearchCollegeTest {

    private SearchCollegeActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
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
        AppTestSupport.waitUntil(() -> {
            idle(20);
            return shown(activity, note).size() == 1;
        });
    }

    @Test
    public void searchShowsTheMatchingCollegesToView() {
        search("Canada", "September", "Business", "3 College(s)/Uni. Found For You");
        assertEquals("College List", text(screen(activity), R.id.title_id4));
        ViewGroup cards = screen(activity).findViewById(R.id.id_layout);
        assertEquals(3, cards.getChildCount());
        assertEquals(1, shown(activity, "Maple Valley College").size());
        assertEquals(1, shown(activity, "BU301-Master of Business Administration").size());
        assertTrue(shown(activity, "Add to Shortlist").isEmpty());
        assertEquals(View.INVISIBLE, screen(activity).findViewById(R.id.ratio).getVisibility());
        assertEquals(View.GONE, screen(activity).findViewById(R.id.proceedLayout).getVisibility());

        ArrayList<View> web = new ArrayList<>();
        cards.getChildAt(0).findViewsWithText(web, "Website", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        web.get(0).performClick();
        Intent page = assertStarted(activity, WebViewActivity.class);
        assertEquals("Maple Valley College", page.getStringExtra("TITLE"));
        assertEquals("https://maple-valley.example", page.getStringExtra("URL"));
    }

    @Test
    public void searchWithoutACourseForTheAreaAndIntakeSaysNoResultFound() {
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
        rotating.recreate();
        activity = rotating.get();
        waitFor("Intake applying for ?");
        assertEquals(1, steps());
        choose(activity, "September");
        choose(activity, "Business");
        waitFor("3 College(s)/Uni. Found For You");
    }

    @Test
    public void choiceMadeAsTheSearchPausesRestartsWithOneFirstStep() {
        ActivityController<SearchCollegeActivity> pausing = Robolectric.buildActivity(SearchCollegeActivity.class).setup();
        activity = pausing.get();
        AppTestSupport.waitUntil(() -> {
            idle(20);
            return option(activity, "Canada") != null;
        });
        View row = option(activity, "Canada");
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        pausing.pause();
        idle(600);
        pausing.resume();
        waitFor("Interested Country ?");
        assertEquals(1, steps());
    }

    private void waitFor(String note) {
        AppTestSupport.waitUntil(() -> {
            idle(20);
            return !shown(activity, note).isEmpty();
        });
    }

    /** How many steps the search's fragment container holds. */
    private int steps() {
        return ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount();
    }
}
