/*
 * Tests the home-tab lists that MainActivity shows after firstRun: channels, bundles and four VOD
 * lists told apart by their is_movie argument. list finds a tab's RecyclerView. row scrolls to one
 * position and waits until its view is drawn, and scrollThrough and shown call row for every
 * position, so scrolling to the end triggers the app's paging requests. Grants, bookmarks and
 * package takes are set on BackendServer under the same phone number passed to firstRun.
 * Assertions check item ids, unlocked marks, the intents that taps start, and the server's call
 * counts.
 */
package com.telrilio.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telrilio.AppDriver;
import com.telrilio.StreamBoxTestRunner;
import com.telrilio.classes.AppConfig;
import com.telrilio.mobile.AppStartTest;
import com.telrilio.mobile.DisplayVODServiceDetails;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.ShopBundlesDetailsActivity;
import com.telrilio.mobile.ShopServicesDetailsActivity;
import com.telrilio.mobile.ShopVODDetailsActivity;
import com.telrilio.mobile.VideoPlayerEXOActivity;
import com.telrilio.mobile.VideoPlayerEXOWatchSeries;
import com.telrilio.mobile.home.fragments.BundleListFragment;
import com.telrilio.mobile.home.fragments.ServiceListFragment;
import com.telrilio.mobile.home.fragments.VodListFragment;
import com.telrilio.stubserver.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home tabs' lists: live channels, bundles and the VOD lists; and continue watching from a VOD list. */
@RunWith(StreamBoxTestRunner.class)
public class ListsTest {
    BackendServer server;

    @Before
    public void fresh() {
        // Reset before each test because every test class shares this one server.
        server = BackendServer.start();
        server.reset();
        AppDriver.allowPermissions();
    }

    /** The home tab showing channels, bundles, or the VOD list of the given is_movie value. */
    public static RecyclerView list(MainActivity main, Class<? extends Fragment> kind, String isMovie) {
        // Searches the child fragments of the fragment in container_body. A null isMovie accepts
        // any fragment of the class, and "2" picks the VodListFragment whose is_movie argument is
        // "2". With no match it throws AssertionError.
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.container_body).getChildFragmentManager().getFragments()) {
            if (kind.isInstance(f) && (isMovie == null || isMovie.equals(f.getArguments().getString("is_movie")))) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no tab " + kind.getSimpleName() + " " + isMovie);
    }

    static View row(RecyclerView list, int position) {
        // A RecyclerView only creates views near what is shown, so the test scrolls first and
        // waits until a view exists at that position.
        list.scrollToPosition(position);
        AppDriver.untilDrawn(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The user scrolls through the whole list (which asks for more at its end); the ids of its items. */
    static List<String> scrollThrough(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        // The item count is read again on each pass, so items appended by paging during the scroll
        // are visited too. Rows with no serviceid view add no id.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView id = row(list, i).findViewById(R.id.serviceid);
            if (id != null) {
                ids.add(id.getText().toString());
            }
        }
        return ids;
    }

    /**
     * The row of an item, by its id; null when a scan of the list does not meet it. Each row drawn
     * lets the app run, so a list that reloads meanwhile can move the item past the scan: a wait
     * scans again.
     */
    static View shown(RecyclerView list, String id) {
        // As in scrollThrough, the bound is re-read while scanning, and each row call lets the app
        // run.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView shown = row.findViewById(R.id.serviceid);
            if (shown != null && shown.getText().toString().equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** The row of an item, by its id. */
    public static View item(RecyclerView list, String id) {
        View row = shown(list, id);
        if (row == null) {
            throw new AssertionError("no item " + id);
        }
        return row;
    }

    /** Whether a scan of the list meets the item with its unlocked mark showing. */
    static boolean unlocked(RecyclerView list, String id) {
        View row = shown(list, id);
        // An item the scan misses counts as not unlocked.
        return row != null && row.findViewById(R.id.unlockedimage).getVisibility() == View.VISIBLE;
    }

    static Intent started() {
        // getNextStartedActivity removes the intent it returns. When nothing was started, an empty
        // Intent is returned instead of null.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? new Intent() : next;
    }

    @Test
    public void eachListShowsItsKindAndPagesUntilTheEnd() {
        MainActivity main = AppStartTest.firstRun(server, "963944000501");
        List<RecyclerView> lists = Arrays.asList(list(main, ServiceListFragment.class, null),
                list(main, BundleListFragment.class, null), list(main, VodListFragment.class, "1"),
                list(main, VodListFragment.class, "0"), list(main, VodListFragment.class, "2"),
                list(main, VodListFragment.class, "3"));
        // The expected ids in order, one list for each entry of lists. The is_movie "1" list
        // starts with AppConfig.PLACEHOLDER_CODE before 101 to 105.
        List<List<String>> kinds = Arrays.asList(Arrays.asList("11", "12", "13", "14", "15", "16"),
                Arrays.asList("1", "2", "3", "4", "5"), Arrays.asList(AppConfig.PLACEHOLDER_CODE, "101", "102", "103", "104", "105"),
                Arrays.asList("201", "202"), Arrays.asList("301", "302"), Arrays.asList("401", "402"));
        for (int i = 0; i < lists.size(); i++) {
            RecyclerView list = lists.get(i);
            List<String> expected = kinds.get(i);
            // Later pages arrive asynchronously, so the scroll is repeated until the ids match.
            AppDriver.until(() -> scrollThrough(list).equals(expected));
        }
        // every list got its 204 at the end: scrolling again asks for nothing more
        AppDriver.pause();
        // Pages requested so far. Each list is then scrolled from its top again, and an unchanged
        // total shows that no further page was asked for.
        int pages = server.calls("apliTV_loadMoreServices") + server.calls("aplitv_loadMoreBundles");
        for (RecyclerView list : lists) {
            row(list, 0);
            scrollThrough(list);
        }
        AppDriver.pause();
        assertEquals(pages, server.calls("apliTV_loadMoreServices") + server.calls("aplitv_loadMoreBundles"));
    }

    @Test
    public void pullToRefreshReloadsEachList() {
        String msisdn = "963944000502";
        MainActivity main = AppStartTest.firstRun(server, msisdn);
        RecyclerView channels = list(main, ServiceListFragment.class, null);
        RecyclerView bundles = list(main, BundleListFragment.class, null);
        RecyclerView series = list(main, VodListFragment.class, "2");
        // Channel "12" starts without its unlocked mark. Grants then cover channel "12", bundle
        // "2" and "302" in the is_movie "2" list.
        assertEquals(View.GONE, item(channels, "12").findViewById(R.id.unlockedimage).getVisibility());
        server.grant(msisdn, "service", "12", null);
        server.grant(msisdn, "bundle", "2", null);
        server.grant(msisdn, "service", "302", null);
        for (RecyclerView list : Arrays.asList(channels, bundles, series)) {
            row(list, 0);
            AppDriver.pullToRefresh((SwipeRefreshLayout) list.getParent());
        }
        // Refreshes finish asynchronously, so the test waits until a scan of each list shows all
        // three marks.
        AppDriver.until(() -> unlocked(channels, "12") && unlocked(bundles, "2") && unlocked(series, "302"));
    }

    @Test
    public void aTapOpensTheItemsPage() {
        MainActivity main = AppStartTest.firstRun(server, "963944000503");
        // Each tap queues one started intent. Channels and VOD services pass their id as
        // "serviceid", and bundles pass theirs as "bundleid".
        AppDriver.tap(item(list(main, ServiceListFragment.class, null), "13"));
        Intent page = started();
        assertEquals(ShopServicesDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("13", page.getStringExtra("serviceid"));
        AppDriver.tap(item(list(main, BundleListFragment.class, null), "3"));
        page = started();
        assertEquals(ShopBundlesDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("3", page.getStringExtra("bundleid"));
        AppDriver.tap(item(list(main, VodListFragment.class, "2"), "301"));
        page = started();
        assertEquals(DisplayVODServiceDetails.class.getName(), page.getComponent().getClassName());
        assertEquals("301", page.getStringExtra("serviceid"));
    }

    @Test
    public void continueWatchingPlaysWhatMayBeWatchedElseOpensTheVideoPage() {
        String msisdn = "963944000504";
        server.saveBookmark(msisdn, "201", "2002", 60000);  // a free clip
        server.grant(msisdn, "package", "2", null);           // a plays pass, one title taken by a play
        server.takeFromPackage(msisdn, "2", "402", "4021");
        server.saveBookmark(msisdn, "402", "4021", 30000);
        server.saveBookmark(msisdn, "302", "3021", 1000);   // a series not bought
        // Bookmarks and the package grant are set up before the first run, so the app sees them
        // from its first load.
        MainActivity main = AppStartTest.firstRun(server, msisdn);

        RecyclerView clips = list(main, VodListFragment.class, "0");
        // "202" has no bookmark, so its play button is not shown.
        assertFalse(item(clips, "202").findViewById(R.id.play).isShown()); // nothing to continue there
        AppDriver.tap(item(clips, "201").findViewById(R.id.play));
        // Playing the free clip makes one continue_watching request, and the player then opens
        // with the bookmarked video "2002".
        AppDriver.until(() -> server.calls("continue_watching") == 1);
        Intent player = AppDriver.nextStarted();
        assertEquals(VideoPlayerEXOWatchSeries.class.getName(), player.getComponent().getClassName());
        assertEquals("2002", player.getStringExtra("videoid"));

        // Title "402" was taken from package "2" as video "4021". It plays in
        // VideoPlayerEXOActivity, and the intent carries a non-empty pkg_usr_id_fk.
        AppDriver.tap(item(list(main, VodListFragment.class, "3"), "402").findViewById(R.id.play));
        player = AppDriver.nextStarted();
        assertEquals(VideoPlayerEXOActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("4021", player.getStringExtra("videoid"));
        assertTrue(!player.getStringExtra("pkg_usr_id_fk").isEmpty());

        // "302" was never bought, so its play button opens the video page instead of a player.
        // That page gets continueWatching "1" and the bookmarked video "3021".
        AppDriver.tap(item(list(main, VodListFragment.class, "2"), "302").findViewById(R.id.play));
        Intent page = AppDriver.nextStarted();
        assertEquals(ShopVODDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("continueWatching"));
        assertEquals("3021", page.getStringExtra("videoid"));
    }
}
