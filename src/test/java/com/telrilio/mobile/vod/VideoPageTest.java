/*
 * Drives the VOD details page through Robolectric against the local backend. Each test resets the
 * server, runs the first start with start and opens the page with open. It then taps buttons and
 * reads dialogs through tapForDialog, clickRow and message. tapForDialog compares the latest
 * AlertDialog with the one shown before the tap, so each tap must open a new dialog. Server
 * records (credit, grant, owns, favorites, calls) show what buying, gifting and favouriting did,
 * and VodPlayerTest reuses the static helpers.
 */
package com.telrilio.mobile.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrilio.AppDriver;
import com.telrilio.StreamBoxTestRunner;
import com.telrilio.mobile.AppStartTest;
import com.telrilio.mobile.R;
import com.telrilio.mobile.ShopVODDetailsActivity;
import com.telrilio.mobile.VideoPlayerEXOActivity;
import com.telrilio.mobile.VideoPlayerEXOWatchSeries;
import com.telrilio.stubserver.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** The video page: the video and its service, buying, packages, gifts, trailer and preview. */
@RunWith(StreamBoxTestRunner.class)
public class VideoPageTest {
    /**
     * Reassigned for every test in fresh.
     */
    BackendServer server;

    @Before
    public void fresh() {
        server = BackendServer.start();
        // Resetting before each test keeps credits, grants and call counts of earlier tests out of
        // assertions that count calls exactly.
        server.reset();
        AppDriver.allowPermissions();
    }

    /**
     * Marks the shadow ConnectivityManager's active network as connected Wi-Fi; static so
     * VodPlayerTest can call it after its own first run.
     */
    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: CONNECTED detailed state, TYPE_WIFI, subtype 0, available true, state
        // CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** First run on Wi-Fi; with the VOD preview module off, Buy goes straight to the offer. */
    void start(String msisdn, boolean preview) {
        // Set before firstRun, so the module value is in place when the first start runs.
        server.setModule("Preview_Vod", preview ? "1" : "0");
        AppStartTest.firstRun(server, msisdn);
        onWifi();
    }

    /** The video page as a video tile of a VOD service page opens it, once its details have come. */
    static ShopVODDetailsActivity open(String serviceId, String videoId) {
        // The two extras select the service and the video, e.g. "302" and "3022" give the page
        // titled "Episode 2".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopVODDetailsActivity.class)
                .putExtra("serviceid", serviceId).putExtra("videoid", videoId);
        // setup() takes the activity through create, start and resume; the details arrive later.
        ShopVODDetailsActivity page = Robolectric.buildActivity(ShopVODDetailsActivity.class, intent).setup().get();
        TextView title = page.findViewById(R.id.name);
        // A non-empty title is the sign the details have come, so callers can read price and
        // buttons right away.
        AppDriver.until(() -> title.getText().length() > 0);
        return page;
    }

    /** Taps a button of the page and returns the dialog it opens. */
    static AlertDialog tapForDialog(View button) {
        // Kept so the wait below cannot be met by an older dialog that is still the latest one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        AppDriver.tap(button);
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Builds the row view from the adapter and passes the row as both position and id, so the
     * item-click listener runs without the list being laid out.
     */
    static void clickRow(AdapterView<?> list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** The message of the app's last message dialog, once one is shown. */
    static String message() {
        // Unlike tapForDialog this does not compare with an earlier dialog, so a message that is
        // already showing satisfies it at once.
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Buy, the single title, confirm. */
    static void buyTitle(ShopVODDetailsActivity page) {
        // With the preview module on, buy_btn starts the preview player instead, so this helper
        // only fits tests started with preview false.
        AlertDialog offer = tapForDialog(page.findViewById(R.id.buy_btn));
        // parent_linear_layout is the single-title row of the offer; it opens a confirmation whose
        // confirmed button completes the purchase.
        AppDriver.tap(tapForDialog(offer.findViewById(R.id.parent_linear_layout)).findViewById(R.id.confirmed));
    }

    @Test
    public void theVideoPageShowsItsVideoTrailerPlansAndEpisodes() {
        String msisdn = "963977000101";
        start(msisdn, false);
        // Service 302, video 3022 is an episode, so the page also shows its service's plans.
        ShopVODDetailsActivity page = open("302", "3022");
        assertEquals("Episode 2", ((TextView) page.findViewById(R.id.name)).getText().toString());
        assertEquals("25", ((TextView) page.findViewById(R.id.price)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.watchtrailer).getVisibility());

        AppDriver.tap(page.findViewById(R.id.favimg));
        // The server records the favourite as "video:" followed by service id and video id.
        AppDriver.until(() -> server.favorites(msisdn).contains("video:302/3022"));
        AppDriver.tap(page.findViewById(R.id.share_button));
        // Sharing starts a chooser whose EXTRA_INTENT holds the actual share intent, and that
        // intent's text carries the link.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("share/video/302/3022"));

        // The service's plans, and its episodes beside them.
        AlertDialog plans = tapForDialog(page.findViewById(R.id.buy_btn_service));
        // One plan row, and two entries beside it in the gallery.
        assertEquals(1, ((ListView) plans.findViewById(R.id.priceslist)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) plans.findViewById(R.id.gallery)).getChildCount());
    }

    @Test
    public void buyingAVideoIsRefusedUnpaidAndPlaysOnceCredited() {
        String msisdn = "963977000201";
        start(msisdn, false);
        ShopVODDetailsActivity page = open("101", "1001");
        buyTitle(page);
        // startsWith, since the refusal text may be followed by more.
        assertTrue(message().startsWith(page.getString(R.string.not_enough_balance)));
        // A refused purchase must leave no ownership on the server.
        assertFalse(server.owns(msisdn, "video", "101", "1001"));

        server.credit(msisdn, 100);
        // The same page runs the same dialogs again; with 100 credited the purchase now goes
        // through.
        buyTitle(page);
        VideoPlayerEXOActivity player = AppDriver.follow(VideoPlayerEXOActivity.class);
        assertTrue(server.owns(msisdn, "video", "101", "1001"));
        // playing waits until the stream path contains "/stream/101/1001/".
        VodPlayerTest.playing(player, "101/1001");
    }

    /** The service's first plan, confirmed. */
    static void buyPlan(ShopVODDetailsActivity page) {
        clickRow(tapForDialog(page.findViewById(R.id.buy_btn_service)).findViewById(R.id.priceslist), 0);
        // Reads the latest dialog straight after the row click, so the confirmation must already
        // be showing by then.
        AppDriver.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmed));
    }

    @Test
    public void buyingTheServiceOfAnEpisodePlaysTheSeries() {
        String msisdn = "963977000202";
        start(msisdn, false);
        server.credit(msisdn, 200);
        ShopVODDetailsActivity page = open("302", "3022");
        clickRow(tapForDialog(page.findViewById(R.id.buy_btn_service)).findViewById(R.id.priceslist), 0);
        AppDriver.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmed));
        // Buying an episode's service opens the series player, not the movie player.
        VideoPlayerEXOWatchSeries series = AppDriver.follow(VideoPlayerEXOWatchSeries.class);
        // Service ownership carries no video id, hence null.
        assertTrue(server.owns(msisdn, "service", "302", null));
        VodPlayerTest.playing(series, "302/3022");
    }

    @Test
    public void aPackageWithTitlesLeftIsOfferedUntilItRunsOut() {
        String msisdn = "963977000301";
        // Granted before start, so the package already exists when the app first runs.
        server.grant(msisdn, "package", "1", null);
        start(msisdn, false);
        // Three films over two services, each using one title of the package.
        for (String[] film : new String[][]{{"101", "1001"}, {"101", "1002"}, {"102", "1003"}}) {
            ShopVODDetailsActivity page = open(film[0], film[1]);
            ListView owned = tapForDialog(page.findViewById(R.id.watchmovie)).findViewById(R.id.packagelist);
            // buttonView is a button inside the row, so it is clicked directly rather than through
            // an item click.
            owned.getAdapter().getView(0, null, owned).findViewById(R.id.buttonView).performClick();
            VideoPlayerEXOActivity player = AppDriver.follow(VideoPlayerEXOActivity.class);
            VodPlayerTest.playing(player, film[0] + "/" + film[1]);
        }
        // Exactly one package call per film.
        assertEquals(3, server.calls("aplitv_watchVodFromPackage"));
        // None left: the fourth film offers Buy, no longer Watch.
        ShopVODDetailsActivity fourth = open("103", "1005");
        assertEquals(View.GONE, fourth.findViewById(R.id.watchmovie).getVisibility());
        assertEquals(View.VISIBLE, fourth.findViewById(R.id.buy_btn).getVisibility());
    }

    /** The contacts of the device: the one person the picker hands back. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            // The page turns this formatted number into the twelve-digit form that pickAndSend
            // asserts.
            cursor.addRow(new Object[]{"0977-000 499", "Rami"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The user picks the contact in the picker the page opened, and sends the gift to the number filled in. */
    static void pickAndSend(Activity page) {
        // The page must have started a pick activity for a result; this takes that request off the
        // queue.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Delivers RESULT_OK with a phone uri to the page, which then reads the number through
        // Contacts.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        // Read straight after the result, so the send dialog must be shown while the result is
        // handled; the comparison proves it is new.
        AlertDialog send = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(send != before);
        assertEquals("963977000499", ((TextView) send.findViewById(R.id.phonenumber)).getText().toString());
        // The outcome arrives later and is read through message().
        AppDriver.tap(send.findViewById(R.id.send));
    }

    @Test
    public void giftsGoToThePickedContactOnceCredited() {
        // friend matches the number the Contacts row turns into.
        String msisdn = "963977000401", friend = "963977000499";
        start(msisdn, false);
        // Registered before the page opens, so the page's contact lookup reaches this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ShopVODDetailsActivity film = open("101", "1001");
        // The single-title row of the gift offer starts the contact picker.
        AppDriver.tap(tapForDialog(film.findViewById(R.id.send_as_gift)).findViewById(R.id.parent_linear_layout));
        pickAndSend(film);
        // Gifts have their own refusal text, not the one buying uses.
        assertTrue(message().startsWith(film.getString(R.string.not_enough_balance_gift)));

        // 1000 is enough for the film, the package and the service gifts that follow.
        server.credit(msisdn, 1000);
        AppDriver.tap(tapForDialog(film.findViewById(R.id.send_as_gift)).findViewById(R.id.parent_linear_layout));
        pickAndSend(film);
        // Each gift waits for the page's word that it was sent, so that no late message is taken for the next dialog.
        assertEquals(film.getString(R.string.gift_sent_successfully), message());
        assertTrue(server.owns(friend, "video", "101", "1001"));
        // The gift goes to the friend only, not to the sender.
        assertFalse(server.owns(msisdn, "video", "101", "1001"));

        // A package, from the package row of the same offer.
        AlertDialog offer = tapForDialog(film.findViewById(R.id.send_as_gift));
        // clickRow opens no new dialog, so the same offer object still holds the buy button.
        clickRow(offer.findViewById(R.id.packagelist), 0);
        AppDriver.tap(offer.findViewById(R.id.buy));
        pickAndSend(film);
        assertEquals(film.getString(R.string.gift_sent_successfully), message());
        assertTrue(server.owns(friend, "package", "1", null));

        // The VOD service of a series episode, from its plans.
        ShopVODDetailsActivity episode = open("302", "3022");
        // Choosing a plan here leads straight to the picker, with no confirmation step.
        clickRow(tapForDialog(episode.findViewById(R.id.send_as_gift_subscription)).findViewById(R.id.priceslist), 0);
        pickAndSend(episode);
        // No message is awaited here; only the server's record is polled.
        AppDriver.until(() -> server.owns(friend, "service", "302", null));
    }

    @Test
    public void theTrailerAndThePreviewPlayAndThePreviewOffersThePurchase() {
        // Preview module on, so Buy plays the preview.
        start("963977000501", true);
        ShopVODDetailsActivity page = open("101", "1001");
        AppDriver.tap(page.findViewById(R.id.watchtrailer));
        VideoPlayerEXOActivity trailer = AppDriver.follow(VideoPlayerEXOActivity.class);
        // Trailer streams have "trailer-" before the video id in their path.
        VodPlayerTest.playing(trailer, "101/trailer-1001");

        // With the preview module on, Buy opens the preview player instead of the offer.
        AppDriver.tap(page.findViewById(R.id.buy_btn));
        VideoPlayerEXOActivity preview = AppDriver.follow(VideoPlayerEXOActivity.class);
        VodPlayerTest.playing(preview, "preview/101/1001");
        TextView countdown = preview.findViewById(R.id.duration_preview_channel_text);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_framelayout).getVisibility());
        assertEquals("1:1", countdown.getText().toString()); // minutes:seconds left of the 60 s preview (+1 s)
        // Advances the paused main looper's clock; the countdown ticks on it, so 61 s less 10 s
        // shows "51", plain seconds once under a minute.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("51", countdown.getText().toString());
        // 52 more seconds runs past zero, so the preview ends and the purchase offer with its
        // single-title row appears.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(52));
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.parent_linear_layout) != null);
    }
}
