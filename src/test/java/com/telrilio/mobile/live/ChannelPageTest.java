/*
 * Robolectric tests of the live channel page and the bundle page after firstRun. They cover the
 * guide and suggestions, adding a favorite and buying a plan through the price-list and confirm
 * dialogs. They also cover refusal for lack of credit, a preview that counts down to a subscribe
 * dialog, gifting to a picked contact, and buying a bundle once credit is added. The helpers find
 * rows by the text of their serviceid field, read the latest shown dialog, and idle the main
 * looper after taps so effects land before the next check. Contacts is registered under the
 * contacts authority so the picker's result resolves to one row with the number a test chose.
 */
package com.telrilio.mobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.telrilio.AppDriver;
import com.telrilio.StreamBoxTestRunner;
import com.telrilio.mobile.AppStartTest;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.ShopBundlesDetailsActivity;
import com.telrilio.mobile.ShopServicesDetailsActivity;
import com.telrilio.mobile.VideoPlayerEXOWatchNow;
import com.telrilio.stubserver.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Live channel and bundle pages: view, buy (behind the billing check), preview and gift. */
@RunWith(StreamBoxTestRunner.class)
public class ChannelPageTest {
    BackendServer server;

    @Before
    public void fresh() {
        server = BackendServer.start();
        // Reset after start so credit, ownership and order counts begin empty of earlier tests'
        // changes.
        server.reset();
        AppDriver.allowPermissions();
    }

    // ---- driving the screens (LivePlayerTest uses these too) ----

    static void idle() {
        // Runs the tasks queued on the main looper now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device is on Wi-Fi (the app plays and sells only on Wi-Fi or fast mobile networks). */
    static void onWifi() {
        Context app = RuntimeEnvironment.getApplication();
        // Tests that buy or play call this after firstRun; the network is reported as connected
        // TYPE_WIFI.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    /** The texts shown under a view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only visible text views count, and a view comes before its children, so texts are in
        // depth-first order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        // The loop condition also checks for ViewGroup, so a leaf view ends the recursion without
        // a separate branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The id field under root that shows id, or null. */
    static TextView idView(View root, String id) {
        // A match needs all three: a TextView, the serviceid id and exactly the given text. The
        // first match in depth-first order is returned.
        if (root instanceof TextView && root.getId() == R.id.serviceid && ((TextView) root).getText().toString().equals(id)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = idView(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row (a child of a RecyclerView or of list) that shows the item id, or null. */
    static View row(ViewGroup list, String id) {
        View v = idView(list, id);
        // Climbs from the id field until its parent is list or any RecyclerView, so the result is
        // the whole row rather than the text field.
        while (v != null && v.getParent() != list && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Taps the row that shows the item id under list, as a user taps what is on the screen at that
     * moment: a list that reloads rebinds its row views to other positions, so the row is looked
     * up right before the tap, never before the pause that goes ahead of it.
     */
    static void tapRow(ViewGroup list, String id) {
        AppDriver.pause();
        View[] item = new View[1];
        // A one-element array holds the row because a lambda can only assign through captured
        // references. The lookup is repeated on each check.
        AppDriver.until(() -> (item[0] = row(list, id)) != null);
        item[0].performClick();
        idle();
    }

    /** On the main screen's home tab at position tab, taps the item with the given id. */
    static void tapItem(MainActivity main, int tab, String id) {
        ViewPager pager = main.findViewById(R.id.materialviewpager_viewpager);
        // The pager's adapter may arrive later, so the wait also needs enough pages for the index
        // tab.
        AppDriver.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > tab);
        pager.setCurrentItem(tab);
        // row searches the whole pager, so a page kept beside the current one can also match.
        tapRow(pager, id);
    }

    static ShopServicesDetailsActivity openChannel(MainActivity main, String serviceId) {
        // Tab 0 holds the channels.
        tapItem(main, 0, serviceId);
        return AppDriver.follow(ShopServicesDetailsActivity.class);
    }

    /** Follows to the live player; the system then reports the network to it, as to every new receiver. */
    static VideoPlayerEXOWatchNow followPlayer() {
        VideoPlayerEXOWatchNow player = AppDriver.follow(VideoPlayerEXOWatchNow.class);
        // This broadcast plays the part of the sticky connectivity broadcast a newly registered
        // receiver gets on a device.
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        return player;
    }

    /** The stream the live player's player was prepared with, or null when nothing plays. */
    static String stream(VideoPlayerEXOWatchNow player) {
        SimpleExoPlayerView view = player.findViewById(R.id.player_view);
        // Returns null when the view has no player or the player has no source. Otherwise the
        // source is cast to HlsMediaSource, so another source type would throw ClassCastException.
        return view.getPlayer() == null || view.getPlayer().getMediaSource() == null ? null
                : ((HlsMediaSource) view.getPlayer().getMediaSource()).getUri().toString();
    }

    /** Taps the row at position of the price list in the dialog showing now. */
    static void pickRow(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.priceslist);
        AppDriver.pause();
        // The row view is built from the adapter because the dialog's list may not be laid out
        // yet; position is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The message of the alert showing now. */
    static String alert() {
        // Reads the standard message view of the latest AlertDialog.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // ---- channel page ----

    @Test
    public void theChannelPageShowsTheChannelItsGuideAndSuggestionsAndAddsAFavorite() {
        MainActivity main = AppStartTest.firstRun(server, "963966000101");
        ShopServicesDetailsActivity page = openChannel(main, "12");
        assertEquals("Sport One", ((TextView) page.findViewById(R.id.service_name)).getText().toString());
        RecyclerView guide = page.findViewById(R.id.epg_list_view);
        // The guide card shows once the guide has loaded, and three programmes are expected.
        AppDriver.until(() -> page.findViewById(R.id.card_view_epg).getVisibility() == View.VISIBLE);
        assertEquals(3, guide.getAdapter().getItemCount());
        assertEquals("Match Day", texts(guide).get(0));
        // A guide row is only read: a tap leaves the page as it is.
        AppDriver.tap(guide.getChildAt(0));
        assertFalse(page.isFinishing());

        AppDriver.tap(page.findViewById(R.id.favimg));
        // A favorite is recorded on the server as type and id joined by a colon: "service:12".
        AppDriver.until(() -> server.favorites("963966000101").contains("service:12"));

        // "May also like": the channels of its bundle; tapping one shows that channel in place.
        ViewGroup likes = page.findViewById(R.id.may_also_like);
        assertTrue(texts(likes).contains("Kids Land"));
        // The row with serviceid 14 is Kids Land; the page then shows that channel without a new
        // activity.
        tapRow(likes, "14");
        assertEquals("Kids Land", ((TextView) page.findViewById(R.id.service_name)).getText().toString());
    }

    @Test
    public void buyingAChannelSendsTheChosenPlanAndPlaysItsStream() {
        // The live preview module is switched off, so the buy button leads to the plan choice.
        server.setModule("Preview_Live_Channel", "0");
        MainActivity main = AppStartTest.firstRun(server, "963966000102");
        onWifi();
        // A credit of 50 matches the 50 USD plan at row 1, whose order goes out with duration 24
        // and balance 50.
        server.credit("963966000102", 50);
        ShopServicesDetailsActivity page = openChannel(main, "12");
        AppDriver.tap(page.findViewById(R.id.buy_btn));
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(R.id.priceslist)).containsAll(List.of("Valid for 30 days", " 500 USD")));
        pickRow(1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.findViewById(R.id.titleee)).contains("50 USD"));
        AppDriver.tap(confirm.findViewById(R.id.switch1));
        AppDriver.tap(confirm.findViewById(R.id.confirmed));
        VideoPlayerEXOWatchNow player = followPlayer();
        Map<String, String> order = server.lastForm("aplitv_processNewOrder");
        // Five order fields joined by "/" are checked in one assert: service 12, duration 24,
        // balance 50, is_renew 0, payment_mode 0.
        assertEquals("12/24/50/0/0", order.get("service_id") + "/" + order.get("duration") + "/" + order.get("balance")
                + "/" + order.get("is_renew") + "/" + order.get("payment_mode"));
        assertTrue(server.owns("963966000102", "service", "12", null));
        // The stream URL names both the channel and the subscriber.
        assertEquals(server.baseUrl() + "stream/12/index.m3u8?user=963966000102", stream(player));
    }

    @Test
    public void anUnpaidChannelOrderIsRefused() {
        server.setModule("Preview_Live_Channel", "0");
        MainActivity main = AppStartTest.firstRun(server, "963966000103");
        onWifi();
        ShopServicesDetailsActivity page = openChannel(main, "12");
        AppDriver.tap(page.findViewById(R.id.buy_btn));
        // Row 0 is picked with no credit added.
        pickRow(0);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmed));
        // Waits until the order was sent once and the refusal alert is up, so the refusal follows
        // the order request.
        AppDriver.until(() -> server.calls("aplitv_processNewOrder") == 1 && alert().startsWith(text(R.string.not_enough_balance)));
        // The message is not_enough_balance, a space, then not_enough_balance1.
        assertEquals(text(R.string.not_enough_balance) + " " + text(R.string.not_enough_balance1), alert());
        // After the refusal the buy button still shows, no content link is requested and nothing
        // starts.
        assertEquals(View.VISIBLE, page.findViewById(R.id.buy_btn).getVisibility());
        assertEquals(0, server.calls("aplitv_getContentLink"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aLiveChannelPreviewCountsDownThenOffersTheSubscription() {
        MainActivity main = AppStartTest.firstRun(server, "963966000104");
        onWifi();
        // Without setModule in this test, buy on channel 13 is expected to start the preview
        // player.
        ShopServicesDetailsActivity page = openChannel(main, "13");
        AppDriver.tap(page.findViewById(R.id.buy_btn));
        VideoPlayerEXOWatchNow player = followPlayer();
        assertEquals(server.baseUrl() + "stream/preview/13/index.m3u8", stream(player));
        // After 30 seconds the countdown reads 31. With 32 seconds more, 62 in all, it runs out,
        // so no stream is left and the subscribe dialog is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("31", ((TextView) player.findViewById(R.id.duration_preview_channel_text)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        assertNull(stream(player));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Subscribe to get Cinema Live"));
    }

    // ---- gifts ----

    /** The device's contacts: one person, whose row the picker hands back. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so the provider instance that Robolectric builds sees the value; giftTo sets it
         * before registering the provider.
         */
        static String number;

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, whatever its uri or selection, returns the same single row of number
            // and name.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            cursor.addRow(new Object[]{number, "Rami"});
            return cursor;
        }

        // The picker only reads.
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Gift, first price, and the user picks the contact with the given number: the send dialog. */
    static Dialog giftTo(ShopServicesDetailsActivity page, String number) {
        AppDriver.tap(page.findViewById(R.id.send_as_gift_subscription));
        // Row 0 picks the first price.
        pickRow(0);
        // number is set before setupContentProvider, so the provider answers with it.
        Contacts.number = number;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The gift asks for a contact pick; the intent is checked to be ACTION_PICK before a
        // result is handed back.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Contacts answers any uri the same way, so the appended "1" selects nothing in
        // particular.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aGiftGoesToThePickedContact() {
        MainActivity main = AppStartTest.firstRun(server, "963966000105");
        onWifi();
        server.credit("963966000105", 400);
        // The picked "0966-000 199" is expected to become 963966000199: the dash and space are
        // dropped and the leading 0 becomes 963.
        Dialog send = giftTo(openChannel(main, "13"), "0966-000 199");
        assertEquals("963966000199", ((EditText) send.findViewById(R.id.phonenumber)).getText().toString());
        AppDriver.tap(send.findViewById(R.id.send));
        // The recipient gets the channel and the buyer does not, as the next lines check.
        AppDriver.until(() -> server.owns("963966000199", "service", "13", null));
        assertEquals("963966000199", server.lastForm("aplitv_processNewOrder").get("gift_to"));
        assertFalse(server.owns("963966000105", "service", "13", null));
        AppDriver.until(() -> alert().equals(text(R.string.gift_sent_successfully)));
    }

    @Test
    public void aGiftToANumberOutsideTheOperatorIsRefused() {
        MainActivity main = AppStartTest.firstRun(server, "963966000106");
        onWifi();
        server.credit("963966000106", 400);
        // A number outside the 963 numbers is expected to be refused.
        Dialog send = giftTo(openChannel(main, "13"), "+44 20 7946 0958");
        AppDriver.tap(send.findViewById(R.id.send));
        // Checked with no wait, and no order call follows, so the refusal happens in the app
        // before any request.
        assertEquals(text(R.string.not_operator_number), alert());
        assertEquals(0, server.calls("aplitv_processNewOrder"));
    }

    // ---- bundle page ----

    @Test
    public void theBundlePageShowsItsChannelsAndPricesAndIsBoughtOnlyAfterACredit() {
        String msisdn = "963966000107";
        MainActivity main = AppStartTest.firstRun(server, msisdn);
        onWifi();
        // Tab 1 holds the bundles; bundle 1 is Family Pack.
        tapItem(main, 1, "1");
        ShopBundlesDetailsActivity page = AppDriver.follow(ShopBundlesDetailsActivity.class);
        assertEquals("Family Pack", ((TextView) page.findViewById(R.id.bundle_name)).getText().toString());
        ListView channels = page.findViewById(R.id.bundle_channels);
        AppDriver.until(() -> channels.getAdapter().getCount() == 2);
        // In a channel row, the name is the second visible text.
        assertEquals("Sport One", texts(channels.getAdapter().getView(0, null, channels)).get(1));

        AppDriver.tap(page.findViewById(R.id.bundle_buy));
        // The bundle costs 700 USD, and with no credit the order is refused.
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(R.id.priceslist)).contains(" 700 USD"));
        pickRow(0);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmed));
        AppDriver.until(() -> alert().startsWith(text(R.string.not_enough_balance)));
        assertFalse(server.owns(msisdn, "bundle", "1", null));

        // Crediting exactly 700 lets the same plan go through.
        server.credit(msisdn, 700);
        AppDriver.tap(page.findViewById(R.id.bundle_buy));
        pickRow(0);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmed));
        AppDriver.until(() -> alert().equals(text(R.string.screens_bundle_bought)));
        // Owning the bundle gives its channel 14, and the buy button is hidden afterwards.
        assertTrue(server.owns(msisdn, "service", "14", null));
        assertEquals(View.GONE, page.findViewById(R.id.bundle_buy).getVisibility());
    }
}
