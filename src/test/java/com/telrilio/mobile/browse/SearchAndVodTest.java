/*
 * Robolectric tests of finding and browsing content after firstRun. They cover the toolbar
 * SearchView filtering the home tabs' lists and the search screen grouping results into titled
 * sections and opening a live channel. They also cover a VOD parent service leading to its child
 * services and then to one child's video page. The helpers read what is laid out on screen rather
 * than adapter data: sections maps section titles to row names, and shown collects names from the
 * home tab fragments of one class. row, named and tapRow find rows by their servicename text, and
 * a row is looked up again right before each tap.
 */
package com.telrilio.mobile.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telrilio.AppDriver;
import com.telrilio.StreamBoxTestRunner;
import com.telrilio.mobile.AppStartTest;
import com.telrilio.mobile.DisplayServicesCategories;
import com.telrilio.mobile.DisplayVODServiceDetails;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.SearchNewActivity;
import com.telrilio.mobile.ShopServicesDetailsActivity;
import com.telrilio.mobile.ShopVODDetailsActivity;
import com.telrilio.mobile.home.fragments.BundleListFragment;
import com.telrilio.mobile.home.fragments.ServiceListFragment;
import com.telrilio.mobile.home.fragments.VodListFragment;
import com.telrilio.stubserver.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Search, the in-tab filters, VOD sub-categories and the VOD service page. */
@RunWith(StreamBoxTestRunner.class)
public class SearchAndVodTest {
    BackendServer server;

    @Before
    public void fresh() {
        server = BackendServer.start();
        // Reset after start so last forms and call counts seen here come from this test only.
        server.reset();
        AppDriver.allowPermissions();
    }

    /** Section title → the names of its rows, as the search screen shows them. */
    static Map<String, List<String>> sections(RecyclerView list) {
        // LinkedHashMap keeps sections in on-screen order, which the key-set comparison in the
        // search test relies on.
        Map<String, List<String>> out = new LinkedHashMap<>();
        // Only the children the RecyclerView has laid out are read, so sections scrolled out of
        // view are absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            View section = list.getChildAt(i);
            RecyclerView row = section.findViewById(R.id.listview1);
            // A section whose inner list is not visible is skipped, so empty categories do not
            // appear as keys.
            if (row.getVisibility() != View.VISIBLE) {
                continue;
            }
            List<String> names = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++) {
                names.add(((TextView) row.getChildAt(j).findViewById(R.id.servicename)).getText().toString());
            }
            // Keys are section titles, so two sections with the same title would keep only the
            // later one's rows.
            out.put(((TextView) section.findViewById(R.id.servicename)).getText().toString(), names);
        }
        return out;
    }

    /** The names a home tab's list shows. */
    static List<String> shown(MainActivity main, Class<? extends Fragment> tab) {
        List<String> names = new ArrayList<>();
        // Tab fragments are children of the fragment in container_body. Fragments of another
        // class, and those with no view yet, add nothing.
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.container_body).getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(R.id.recyclerView);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView name = list.getChildAt(i).findViewById(R.id.servicename);
                    // Rows without a servicename view are passed over.
                    if (name != null) {
                        names.add(name.getText().toString());
                    }
                }
            }
        }
        return names;
    }

    @Test
    public void theToolbarSearchFiltersTheOpenTabs() {
        MainActivity main = AppStartTest.firstRun(server, "963955000702");
        // Waits for more than one channel before counting, so all is taken from a loaded list.
        AppDriver.until(() -> shown(main, ServiceListFragment.class).size() > 1);
        int all = shown(main, ServiceListFragment.class).size();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView field = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // With submit false, setQuery only changes the text; the open tabs are expected to filter
        // as the text changes.
        field.setQuery("sport", false);
        // "sport" matches "Sport One" and "Sports and Movies" only if case is ignored, and it
        // leaves exactly one channel and one bundle.
        AppDriver.until(() -> shown(main, ServiceListFragment.class).equals(Arrays.asList("Sport One")));
        AppDriver.until(() -> shown(main, BundleListFragment.class).equals(Arrays.asList("Sports and Movies")));
        field.setQuery("", false);
        // An empty query is expected to bring back the full count taken before filtering.
        AppDriver.until(() -> shown(main, ServiceListFragment.class).size() == all);
    }

    /** Taps the row of a list or grid that shows name, as a user does. */
    static void tapRow(AbsListView list, String name) {
        // The row is looked up again after the pause because the list may have rebound its
        // children in between.
        AppDriver.until(() -> row(list, name) >= 0);
        AppDriver.pause();
        int i = row(list, name);
        // The adapter position is the first visible position plus the child index; for example,
        // child 2 with first visible 5 is item 7.
        list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
        // Runs what the click queued on the main looper before the caller follows to the next
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns an index among the laid-out children, not an adapter position, or -1 when no child
     * shows the name.
     */
    static int row(AbsListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.servicename);
            if (text != null && text.getText().toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aParentServiceOpensItsChildrenThenTheirVideos() {
        MainActivity main = AppStartTest.firstRun(server, "963955000801");
        RecyclerView plays = null;
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.container_body).getChildFragmentManager().getFragments()) {
            // The VodListFragment with is_movie "3" holds the list searched here; if several
            // match, the last one wins.
            if (f instanceof VodListFragment && "3".equals(f.getArguments().getString("is_movie"))) {
                plays = f.getView().findViewById(R.id.recyclerView);
            }
        }
        // Copied into a variable that is never reassigned so the lambdas below can capture it.
        RecyclerView list = plays;
        AppDriver.until(() -> named(list, "Theatre") != null);
        AppDriver.tap(named(list, "Theatre"));
        DisplayServicesCategories categories = AppDriver.follow(DisplayServicesCategories.class);
        AbsListView children = categories.findViewById(R.id.recyclerview);
        AppDriver.until(() -> row(children, "Classic Stage") >= 0 && row(children, "Modern Stage") >= 0);
        // The children request carries the parent's id: 401 for Theatre.
        assertEquals("401", server.lastForm("aplitv_getServicesOfParent").get("service_id"));
        tapRow(children, "Classic Stage");
        DisplayVODServiceDetails service = AppDriver.follow(DisplayVODServiceDetails.class);
        assertEquals("Classic Stage", ((TextView) service.findViewById(R.id.vod_service_name)).getText().toString());
        // The videos grid is an AbsListView, so tapRow clicks it by position.
        tapRow(service.findViewById(R.id.vod_videos_grid), "the_miser");
        ShopVODDetailsActivity video = AppDriver.follow(ShopVODDetailsActivity.class);
        // serviceid and videoid are joined with "/" so one assert checks both: 411 and 4111.
        assertEquals("411/4111", video.getIntent().getStringExtra("serviceid") + "/" + video.getIntent().getStringExtra("videoid"));

        // The toolbar's back arrow leaves the children's screen.
        Toolbar bar = categories.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is tapped, the back arrow among them.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                AppDriver.tap(bar.getChildAt(i));
            }
        }
        assertTrue(categories.isFinishing());
    }

    /**
     * Returns the laid-out child whose servicename equals name, or null. For a RecyclerView, the
     * child view itself takes the tap.
     */
    static View named(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.servicename);
            if (text != null && text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void searchShowsSectionsAndOpensARow() {
        MainActivity main = AppStartTest.firstRun(server, "963955000701");
        shadowOf(main).clickMenuItem(R.id.search);
        SearchNewActivity search = AppDriver.follow(SearchNewActivity.class);
        EditText input = search.findViewById(R.id.search_input);
        input.setText("or");
        // The search runs on the keyboard's search action, not on each keystroke.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.search_results);
        // Waits for the bundles section, then reads all sections at once.
        AppDriver.until(() -> sections(results).containsKey(search.getString(R.string.bundles)));
        Map<String, List<String>> shown = sections(results);
        // Sections come in the order bundles, channel, movie. "or" is found in "Sports and
        // Movies", "Sport One" and "The Wrong Door".
        assertEquals("[" + search.getString(R.string.bundles) + ", " + search.getString(R.string.channel) + ", "
                + search.getString(R.string.movie) + "]", shown.keySet().toString());
        assertEquals("[Sports and Movies]", shown.get(search.getString(R.string.bundles)).toString());
        assertEquals("Sport One", shown.get(search.getString(R.string.channel)).get(0));
        assertEquals("[The Wrong Door]", shown.get(search.getString(R.string.movie)).toString());
        // The query goes out as search_query in the bundle search form.
        assertEquals("or", server.lastForm("aplitv_searchAvailableBundles").get("search_query"));
        input.setText("zzz");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // When executing hides, the "zzz" search is done; with no matches, search_empty shows.
        AppDriver.until(() -> search.findViewById(R.id.executing).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_empty).getVisibility());
        // Searching "or" again brings the sections back, which the tap below needs.
        input.setText("or");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.until(() -> sections(results).containsKey(search.getString(R.string.bundles)));
        // Child 1 of the results is the channel section, second after bundles. Its first row opens
        // service 12.
        RecyclerView live = (RecyclerView) ((ViewGroup) results.getChildAt(1)).findViewById(R.id.listview1);
        AppDriver.tap(live.getChildAt(0));
        ShopServicesDetailsActivity page = AppDriver.follow(ShopServicesDetailsActivity.class);
        assertEquals("12", page.getIntent().getStringExtra("serviceid"));
    }
}
