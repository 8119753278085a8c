/*
 * Drives the personal-area screens against a stub backend. Each test registers a subscriber
 * through the app's first run, then seeds purchases, favorites, credit or prepaid cards on the
 * server. It then opens a screen from the main drawer, or builds the profile directly, and checks
 * both what the lists, switches and dialogs show and what the server recorded. The helpers find
 * row views by subtracting the list's first visible position from an adapter position, scroll rows
 * into view first, and read the next started activity. Every test uses its own subscriber number,
 * and the after-test hook undoes the billing flag that openProfile changes.
 */
package com.telrilio.mobile.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telrilio.AppDriver;
import com.telrilio.StreamBoxTestRunner;
import com.telrilio.classes.AppConfig;
import com.telrilio.mobile.AppStartTest;
import com.telrilio.mobile.LogHistoryActivity;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.NumPadActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.ShopServicesDetailsActivity;
import com.telrilio.mobile.ShopVODDetailsActivity;
import com.telrilio.mobile.UserProfile;
import com.telrilio.mobile.VideoPlayerEXOWatchNow;
import com.telrilio.mobile.browse.AccountScreensTest;
import com.telrilio.stubserver.BackendServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The personal area from the main screen's drawer: purchase history, favorites, my content, and the
 * profile with its recharge and transaction log.
 */
@RunWith(StreamBoxTestRunner.class)
public class PersonalAreaTest {
    /**
     * Stub backend that the helpers and tests share; fresh assigns and resets it before each test.
     */
    BackendServer server;

    @Before
    public void fresh() {
        server = BackendServer.start();
        // Resetting right after start means counts asserted below, such as four history rows or
        // three favorites, depend only on what the current test grants.
        server.reset();
        AppDriver.allowPermissions();
    }

    /**
     * openProfile sets the static STATUS_ON to "0", and it stays set for the process, so restoring
     * "1" here keeps later tests on the default billing build.
     */
    @After
    public void shippedBilling() {
        AppConfig.STATUS_ON = "1";
    }

    /**
     * Rows are addressed by adapter position, but getChildAt indexes only the views currently laid
     * out, so the first visible position is subtracted. For example, position 5 with rows 2 to 5
     * on screen is child 3. Callers scroll the row into view first with showRow or scrollToEnd.
     */
    static void tapRow(ListView list, int position) {
        AppDriver.pause();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** The user scrolls the list down to its last row. */
    static void scrollToEnd(ListView list) {
        AppDriver.pause();
        // The history test shows that reaching the end is what loads the next page: four rows
        // become five once the last one is shown.
        int last = list.getCount() - 1;
        list.setSelection(last);
        // The wait is on what is drawn, not just on the selection, so callers can read the last
        // row's view right after.
        AppDriver.untilDrawn(() -> list.getLastVisiblePosition() >= last);
    }

    /** The user scrolls the list until the row at position shows. */
    static void showRow(ListView list, int position) {
        list.setSelection(position);
        // Both bounds are inclusive, so once this holds, getChildAt(position - first visible)
        // returns that row's view.
        AppDriver.untilDrawn(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
    }

    /** The screen the app starts next, as the intent it sent. */
    static Intent started(Class<?> screen) {
        // One-element array, so the lambda can hand the polled intent out; a lambda may capture
        // only effectively final locals.
        Intent[] next = new Intent[1];
        // Polling consumes queued starts one at a time, so an earlier unread start would be
        // returned here and fail the class check.
        AppDriver.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Opens a channel or video page as the lists open it and taps its favorite button once the page has filled in. */
    void addFavorite(String msisdn, Class<? extends Activity> page, String serviceId, String videoId) {
        // serviceid is always set, and videoid only for a video page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra("serviceid", serviceId);
        if (videoId != null) {
            intent.putExtra("videoid", videoId);
        }
        Activity shown = Robolectric.buildActivity(page, intent).setup().get();
        View favorite = shown.findViewById(R.id.favimg);
        // The button is tapped only once a click listener is attached, which shows that the page
        // has bound its data.
        AppDriver.untilDrawn(() -> shadowOf(favorite).getOnClickListener() != null);
        AppDriver.idleFor(2100);
        // Counting first and then waiting for exactly one more entry shows that the tap added a
        // favorite. The order of the addFavorite calls is the list order asserted later.
        int before = server.favorites(msisdn).size();
        AppDriver.tap(favorite);
        AppDriver.until(() -> server.favorites(msisdn).size() == before + 1);
        // Finishing the page leaves the main activity as the screen the test drives next.
        shown.finish();
    }

    /** The row of an owned item, scrolled into view (groups: live channels, then videos). */
    static View ownedRow(ExpandableListView list, int group, int child) {
        // The list's flat positions count group headers as well as children, so the packed child
        // position is mapped to a flat one. With both groups expanded and one child in group 0,
        // group 1's first child is flat row 3: header 0, child 1, header 2, child 3.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        showRow(list, flat);
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    static String text(View row, int viewId) {
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    /**
     * Same position-to-child mapping as tapRow, so the row must already be on screen.
     */
    static String rowText(ListView list, int position, int viewId) {
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(viewId)).getText().toString();
    }

    @Test
    public void historyListsTheTransactionsPageByPageAndOpensTheItem() {
        String msisdn = "963988000101";
        MainActivity main = AppStartTest.firstRun(server, msisdn);
        server.grant(msisdn, "service", "12", null);
        server.grant(msisdn, "service", "16", null);
        server.grant(msisdn, "video", "101", "1001");
        server.grant(msisdn, "bundle", "1", null);
        server.grant(msisdn, "service", "14", null);
        AppDriver.tapDrawerItem(main, 1);
        ListView list = main.findViewById(R.id.history_listview);
        // Five items are granted, but the first page holds four; scrolling to the end brings in
        // the fifth.
        AppDriver.untilDrawn(() -> list.getCount() == 4);
        scrollToEnd(list);
        AppDriver.untilDrawn(() -> list.getCount() == 5);
        scrollToEnd(list);
        // Service 12 was granted first and shows as the last row, so rows run newest first.
        assertEquals("12", rowText(list, 4, R.id.serviceid));

        server.grant(msisdn, "service", "13", null);
        // Selecting row 0 puts the list at its top, where the pull gesture is taken.
        list.setSelection(0);
        AppDriver.pullToRefresh((SwipeRefreshLayout) list.getParent());
        // A grant made after loading appears only once the pull-to-refresh reloads the first page
        // of four, with the new service 13 on top.
        AppDriver.untilDrawn(() -> list.getCount() == 4 && rowText(list, 0, R.id.serviceid).equals("13"));
        scrollToEnd(list);
        // Six items now, so another page comes in at the end, and row 5 is the oldest item,
        // service 12.
        AppDriver.untilDrawn(() -> list.getCount() == 6);
        scrollToEnd(list);
        tapRow(list, 5);
        ShopServicesDetailsActivity page = AppDriver.follow(ShopServicesDetailsActivity.class);
        assertEquals("12", page.getIntent().getStringExtra("serviceid"));

        // The page comes back with code 200: the history is loaded again from its first page.
        shadowOf(main).receiveResult(page.getIntent(), 200, null);
        AppDriver.untilDrawn(() -> list.getCount() == 4 && rowText(list, 0, R.id.serviceid).equals("13"));
    }

    @Test
    public void favoritesAddedOnThePagesAreListedOpenedAndRemoved() {
        String msisdn = "963988000102";
        MainActivity main = AppStartTest.firstRun(server, msisdn);
        addFavorite(msisdn, ShopServicesDetailsActivity.class, "12", null);
        addFavorite(msisdn, ShopServicesDetailsActivity.class, "11", null);
        addFavorite(msisdn, ShopVODDetailsActivity.class, "101", "1001");
        // The server lists favorites in the order they were added, as kind:service or
        // kind:service/video.
        assertEquals(Arrays.asList("service:12", "service:11", "video:101/1001"), server.favorites(msisdn));

        AppDriver.tapDrawerItem(main, 2);
        ListView list = main.findViewById(R.id.favorite_listview);
        AppDriver.untilDrawn(() -> list.getCount() == 3);
        showRow(list, 0);
        tapRow(list, 0);
        assertEquals("12", started(ShopServicesDetailsActivity.class).getStringExtra("serviceid"));
        showRow(list, 1);
        tapRow(list, 1);
        // Rows 0 and 1 are both services, yet they open different screens: the details page for 12
        // and the live player for 11.
        assertEquals("11", started(VideoPlayerEXOWatchNow.class).getStringExtra("serviceid"));
        showRow(list, 2);
        tapRow(list, 2);
        assertEquals("1001", started(ShopVODDetailsActivity.class).getStringExtra("videoid"));

        showRow(list, 1);
        // The remove button inside the row, not the row itself, is what deletes the favorite, both
        // from the list and on the server.
        AppDriver.tap(list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.remove));
        AppDriver.untilDrawn(() -> list.getCount() == 2);
        assertEquals(Arrays.asList("service:12", "video:101/1001"), server.favorites(msisdn));
    }

    @Test
    public void myContentShowsTimeLeftOrExpiryAgainstTheServersClockAndTogglesAutoRenew() {
        String msisdn = "963988000103";
        MainActivity main = AppStartTest.firstRun(server, msisdn);
        server.grant(msisdn, "service", "12", null);
        server.grant(msisdn, "video", "101", "1001");
        // Time left is reckoned against the server's clock, so moving it here sets the duration
        // text asserted below.
        server.advanceClock(3.4);
        AppDriver.tapDrawerItem(main, 3);
        ExpandableListView list = main.findViewById(R.id.expandableListView1);
        // Videos sit in group 1, so the wait covers its expansion as well as both groups being
        // present.
        AppDriver.untilDrawn(() -> list.getExpandableListAdapter().getGroupCount() == 2 && list.isGroupExpanded(1));

        View channel = ownedRow(list, 0, 0);
        assertEquals("12", text(channel, R.id.service_id));
        assertEquals("Expires within 26 days 14 hours", text(channel, R.id.duration));
        View video = ownedRow(list, 1, 0);
        assertEquals("desert_run", text(video, R.id.service_name));
        // The video row shows an expiry date in red instead of a time left.
        assertTrue(text(video, R.id.duration).startsWith("Expires on "));
        assertEquals(ContextCompat.getColor(main, R.color.red), ((TextView) video.findViewById(R.id.duration)).getCurrentTextColor());

        // The row is looked up again rather than reusing channel, since scrolling to the video may
        // have recycled the row views.
        SwitchCompat renew = ownedRow(list, 0, 0).findViewById(R.id.switch1);
        assertFalse(renew.isChecked());
        AppDriver.tap(renew);
        // The toggle is checked first on the server's renew flag for service 12, then on the row
        // as redrawn after the list reloads.
        AppDriver.until(() -> "1".equals(server.renew(msisdn, "service", "12", null)));
        AppDriver.untilDrawn(() -> ((SwitchCompat) ownedRow(list, 0, 0).findViewById(R.id.switch1)).isChecked());
    }

    /** The profile as the player opens it when the balance is short, in the on-demand billing build. */
    static ActivityController<UserProfile> openProfile() {
        // STATUS_ON is static, so the change reaches every screen opened later in the same test.
        AppConfig.STATUS_ON = "0";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfile.class).putExtra("fromshop", "shopbundle");
        return Robolectric.buildActivity(UserProfile.class, intent).setup();
    }

    /**
     * Returns null when no dialog has appeared yet or the latest one was dismissed, so polling it
     * waits for a visible dialog.
     */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void profileShowsTheBalanceRechargesByPrepaidCardAndOpensTheTransactionLog() {
        String msisdn = "963988000104";
        AppStartTest.firstRun(server, msisdn);
        server.credit(msisdn, 150);
        server.grant(msisdn, "service", "12", null);
        ActivityController<UserProfile> shown = openProfile();
        UserProfile profile = shown.get();
        TextView balance = profile.findViewById(R.id.userbalance);
        // The balance text is the 150 credited on the server just before.
        AppDriver.until(() -> balance.getText().toString().equals("Balance: 150"));
        assertTrue(((TextView) profile.findViewById(R.id.userexpirydate)).getText().toString().startsWith("Expiry date: 20"));

        // the camera and then the crop get a content URI for the picture: a file URI is refused since Android 7
        AppDriver.tap(profile.findViewById(R.id.profile_image));
        AccountScreensTest.pickSheetItem("Camera");
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // Returning RESULT_OK for the camera makes the profile start the crop on the same content
        // URI, with read permission granted so the crop activity can open it.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        AppDriver.tap(profile.findViewById(R.id.rechargebutton));
        NumPadActivity numPad = AppDriver.follow(NumPadActivity.class);
        // The profile is paused and stopped while the number pad covers it, and restarting it
        // below is what shows the new balance.
        shown.pause().stop();
        ((EditText) numPad.findViewById(R.id.rechargenumber)).setText("111122223333");
        AppDriver.tap(numPad.findViewById(R.id.confirmedd));
        // An unknown card number leaves the pad open with an error dialog, which is dismissed
        // before the retry.
        AppDriver.until(() -> "Invalid card number".equals(dialogMessage()));
        assertFalse(numPad.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A card worth 500 on top of the 150 credit gives the 650 checked on the server and then
        // on the profile.
        server.issuePrepaidCard("444455556666", 500);
        ((EditText) numPad.findViewById(R.id.rechargenumber)).setText("444455556666");
        AppDriver.tap(numPad.findViewById(R.id.confirmedd));
        AppDriver.until(numPad::isFinishing);
        assertEquals(650, server.balance(msisdn), 0);
        shown.restart().resume();
        AppDriver.until(() -> balance.getText().toString().equals("Balance: 650"));

        AppDriver.tap(profile.findViewById(R.id.loghistory));
        LogHistoryActivity log = AppDriver.follow(LogHistoryActivity.class);
        ListView list = log.findViewById(R.id.history_listview);
        // Both the adapter count and the drawn child count are awaited, because rowText reads a
        // laid-out child; the one logged item is the only purchase, service 12.
        AppDriver.untilDrawn(() -> list.getCount() == 1 && list.getChildCount() == 1);
        assertEquals("12", rowText(list, 0, R.id.serviceid));
    }

    /** The names on the owned-item rows the profile's list shows, scrolled to its end. */
    static List<String> ownedNames(ExpandableListView list) {
        // Only rows currently laid out are read, after scrolling to the last flat row. Rows
        // without a service_name view are skipped.
        showRow(list, list.getCount() - 1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.service_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void theProfilesSearchListsTheOwnedChannelItMatches() {
        String msisdn = "963988000106";
        AppStartTest.firstRun(server, msisdn);
        server.grant(msisdn, "service", "12", null);
        server.grant(msisdn, "service", "16", null);
        UserProfile profile = openProfile().get();
        ExpandableListView list = profile.findViewById(R.id.expandableListView1);
        AppDriver.untilDrawn(() -> list.getCount() == 2);
        // Group 0 is expanded so both owned channels are drawn before the filter is applied.
        list.expandGroup(0);
        AppDriver.untilDrawn(() -> ownedNames(list).size() == 2);
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("docs", false);
        AppDriver.pause();
        assertEquals(Arrays.asList("Docs World"), ownedNames(list));
    }

    @Test
    public void theProfilesRenewSwitchTogglesAllOwnedContentAndKeepsTheChoice() throws Exception {
        String msisdn = "963988000105";
        AppStartTest.firstRun(server, msisdn);
        server.grant(msisdn, "service", "12", null);
        server.grant(msisdn, "bundle", "1", null);
        Switch renewAll = openProfile().get().findViewById(R.id.switch2);
        AppDriver.untilDrawn(renewAll::isShown);
        // The profile-wide renew switch starts on.
        assertTrue(renewAll.isChecked());
        AppDriver.tap(renewAll);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.PREFS_NAME, 0);
        // Turning it off is kept as "0" under the renew key, and that value is what the reopened
        // profile shows.
        AppDriver.until(() -> "0".equals(prefs.getString(AppConfig.IS_RENEW_KEY, "")));
        // One toggle request carries both owned items, service 12 and bundle 1, in its orders
        // array.
        assertEquals(2, new JSONArray(server.lastForm("aplitv_toggleOrderRenew").get("orders")).length());

        Switch reopened = openProfile().get().findViewById(R.id.switch2);
        AppDriver.untilDrawn(reopened::isShown);
        assertFalse(reopened.isChecked());
        AppDriver.tap(reopened);
        // Turning the switch back on sets the server's renew flag to "1" for both the service and
        // the bundle.
        AppDriver.until(() -> "1".equals(server.renew(msisdn, "service", "12", null)));
        assertEquals("1", server.renew(msisdn, "bundle", "1", null));
    }
}
