package com.example.admin.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.admin.pe.activities.SearchCollegeActivity;
import com.example.admin.pe.activities.WebViewActivity;
import com.example.admin.pe.models.RadioButtonModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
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

    @Test
    public void searchShowsTheMatchingCollegesToView() {
        activity = Robolectric.buildActivity(SearchCollegeActivity.class).setup().get();
        tap("Canada");
        tap("September");
        tap("Business");
        AppTestSupport.waitUntil(() -> {
            idle(20);
            return shown("3 College(s)/Uni. Found For You").size() == 1;
        });
        assertEquals("College List", ((TextView) screen().findViewById(R.id.title_id4)).getText().toString());
        ViewGroup cards = screen().findViewById(R.id.id_layout);
        assertEquals(3, cards.getChildCount());
        assertEquals(1, shown("Maple Valley College").size());
        assertEquals(1, shown("BU301-Master of Business Administration").size());
        assertTrue(shown("Add to Shortlist").isEmpty());
        assertEquals(View.INVISIBLE, screen().findViewById(R.id.ratio).getVisibility());
        assertEquals(View.GONE, screen().findViewById(R.id.proceedLayout).getVisibility());

        ArrayList<View> web = new ArrayList<>();
        cards.getChildAt(0).findViewsWithText(web, "Website", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        web.get(0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Maple Valley College", page.getStringExtra("TITLE"));
        assertEquals("https://maple-valley.example", page.getStringExtra("URL"));
    }

    /** Taps the option with this label on the current step once it is listed. */
    private void tap(String label) {
        AppTestSupport.waitUntil(() -> {
            idle(20);
            return row(label) != null;
        });
        View row = row(label);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        idle(600);
    }

    private View row(String label) {
        ListView list = first(screen(), ListView.class);
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((RadioButtonModel) list.getAdapter().getItem(i)).getValue().equals(label)) {
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                if (row == null) {
                    list.setSelection(i);
                }
                return row;
            }
        }
        return null;
    }

    private View screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private ArrayList<View> shown(String text) {
        ArrayList<View> found = new ArrayList<>();
        screen().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
