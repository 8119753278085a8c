/*
 * Feeds Firebase data messages straight into the app's messaging service and checks what follows.
 * This covers stored notifications and badge counts, the system notification a message raises and
 * the screen its tap opens, limit messages that stop a playing stream and offer a purchase, an
 * activation code carried in a message, and the push token sent at bootstrap. deliver builds the
 * service and calls onMessageReceived with a key/value map. tapOf compares posted notifications
 * before and after a delivery and returns the intent that the new notification's PendingIntent
 * holds. The player tests set Wi-Fi and send a connectivity broadcast before waiting for a media
 * source.
 */
package com.telrilio.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.firebase.messaging.RemoteMessage;
import com.telrilio.AppDriver;
import com.telrilio.StreamBoxTestRunner;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.NotificationDao;
import com.telrilio.mobile.AppStartTest;
import com.telrilio.mobile.DisplayVODServiceDetails;
import com.telrilio.mobile.LanguageActivity;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.RadioPlayerActivityNew;
import com.telrilio.mobile.RegistrationActivity;
import com.telrilio.mobile.ShopBundlesDetailsActivity;
import com.telrilio.mobile.ShopServicesDetailsActivity;
import com.telrilio.mobile.ShopVODDetailsActivity;
import com.telrilio.mobile.SplashScreenActivity;
import com.telrilio.mobile.VideoPlayerEXOWatchNow;
import com.telrilio.mobile.VideoPlayerEXOWatchSeries;
import com.telrilio.mobile.firebasenotification.MyFirebaseMessagingService;
import com.telrilio.stubserver.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push messages, handed to the app's messaging service as Firebase hands them. */
@RunWith(StreamBoxTestRunner.class)
public class PushMessageTest {
    /**
     * Stub backend, assigned and reset before each test.
     */
    BackendServer server;

    @Before
    public void fresh() {
        server = BackendServer.start();
        server.reset();
        AppDriver.allowPermissions();
    }

    /** Firebase's call: the service is created and handed a data message. */
    static void deliver(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("x@fcm").setData(data).build());
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(AppConfig.PREFS_NAME, 0);
    }

    /** The device is on Wi-Fi (the players play only on Wi-Fi or fast mobile networks). */
    static void onWifi() {
        // Marks the active network as connected Wi-Fi, which the players check before they start a
        // stream.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    /** The system notifications posted so far. */
    static List<Notification> posted() {
        // Includes notifications from earlier deliveries in the same test, which is why tapOf
        // compares against a snapshot.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Delivers a message; returns what a tap on the system notification it raised opens, or null. */
    static Intent tapOf(String... keysAndValues) {
        // The snapshot taken before delivery lets the loop pick out the first notification this
        // message added; null means it posted nothing new.
        List<Notification> before = posted();
        deliver(keysAndValues);
        for (Notification notification : posted()) {
            if (!before.contains(notification)) {
                // getSavedIntent returns the intent the notification's PendingIntent was built
                // with, which is what a tap would start.
                return shadowOf(notification.contentIntent).getSavedIntent();
            }
        }
        return null;
    }

    /** The last broadcast the app sent with this action, or null. */
    static Intent lastBroadcast(String action) {
        Intent last = null;
        // Keeps the last match rather than the first, so repeated broadcasts report the newest
        // extras.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    /** The player of a player screen once it has been handed a stream. */
    static SimpleExoPlayerView playing(Activity screen) {
        SimpleExoPlayerView view = screen.findViewById(R.id.player_view);
        // The player can exist before a stream is set, so the wait covers the media source as
        // well.
        AppDriver.until(() -> view.getPlayer() != null && view.getPlayer().getMediaSource() != null);
        return view;
    }

    @Test
    public void aStoredMessageRaisesTheBadgesAndShowsItsPopup() {
        MainActivity main = AppStartTest.firstRun(server, "963999000101");
        // insert "1" stores the message, and is_popup "1" also shows it in a dialog.
        deliver("id", "5", "Title", "Welcome", "Message", "Thank you for joining", "insert", "1", "is_popup", "1");
        // The action-bar badge shows the count the service stored under the notification count
        // key, also checked below along with the badge broadcast.
        AppDriver.until(() -> "1".equals(((TextView) main.findViewById(R.id.actionbar_notifcation_textview)).getText().toString()));

        NotificationDao dao = new NotificationDao(app());
        dao.open();
        assertEquals("Thank you for joining", dao.getNotification("5").message);
        dao.close();
        assertEquals("1", prefs().getString(AppConfig.NOTIFICATION_COUNT_KEY, ""));
        assertEquals(1, lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE").getIntExtra("badge_count", -1));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertEquals("Welcome", ((TextView) popup.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void onlyANewMessageMarkedForInsertIsStoredAndCounted() {
        // The same id delivered twice is stored and counted once, and a message without insert is
        // not stored at all. No first run happens here, so neither storing nor counting needs a
        // registered subscriber.
        deliver("id", "1", "Title", "New channel", "Message", "Docs World is live", "insert", "1");
        deliver("id", "1", "Title", "New channel", "Message", "Docs World is live", "insert", "1");
        deliver("id", "2", "Title", "Bundle offer", "Message", "All Live at a new price");
        NotificationDao dao = new NotificationDao(app());
        dao.open();
        assertEquals(1, dao.getAllNotifications().size());
        assertNull(dao.getNotification("2"));
        dao.close();
        assertEquals("1", prefs().getString(AppConfig.NOTIFICATION_COUNT_KEY, ""));
    }

    @Test
    public void aVideoMessageRaisesANotificationThatOpensTheVideoPage() {
        AppStartTest.firstRun(server, "963999000102");
        Intent tap = tapOf("id", "3", "Title", "New movie", "Message", "Desert Run is out", "Type", "Video",
                "Object", "1001", "Service", "101", "insert", "1");
        assertEquals(ShopVODDetailsActivity.class.getName(), tap.getComponent().getClassName());
        // The message id travels to the page as notify_id.
        assertEquals("3", tap.getStringExtra("notify_id"));
        // The page is built from the very intent the notification holds and shows the title
        // fetched for video 1001.
        ShopVODDetailsActivity page = Robolectric.buildActivity(ShopVODDetailsActivity.class, tap).setup().get();
        TextView title = page.findViewById(R.id.name);
        AppDriver.until(() -> title.getText().length() > 0);
        assertEquals("Desert Run", title.getText().toString());
    }

    @Test
    public void pagesOpenedFromANotificationTurnInPlaceAndReturnToTheAppWhenLeft() throws Exception {
        AppStartTest.firstRun(server, "963999000104");
        // All four tap intents are gathered first; each page is then built from its own intent in
        // turn.
        Intent[] taps = {
                tapOf("id", "6", "Type", "Service", "Object", "101", "Service_type", "vod", "Title", "Movies", "Message", "Action Movies"),
                tapOf("id", "1", "Type", "Service", "Object", "16", "Service_type", "live", "Title", "New channel", "Message", "Docs World is live"),
                tapOf("id", "2", "Type", "Bundle", "Object", "3", "Title", "Bundle offer", "Message", "All Live at a new price"),
                tapOf("id", "3", "Type", "Video", "Object", "1001", "Service", "101", "Title", "New movie", "Message", "Desert Run is out")};
        for (Intent tap : taps) {
            ActivityController<? extends Activity> page = Robolectric.buildActivity(
                    Class.forName(tap.getComponent().getClassName()).asSubclass(Activity.class), tap).setup();
            // Queued starts are cleared so the check after turning sees only activities started by
            // the configuration change.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            Configuration turned = new Configuration(page.get().getResources().getConfiguration());
            // Flips whichever orientation the page has now; a page that restarted itself or opened
            // another screen on turning would show up in the queue.
            turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
            page.configurationChange(turned);
            assertNull(tap.getComponent().getClassName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            // leaving goes back to the app, through the splash screen if the message came while it was in the background
            String flag = tap.getExtras().keySet().stream().filter(key -> key.endsWith("_notificationbackground")).findFirst().get();
            Class<?> back = "1".equals(tap.getStringExtra(flag)) ? SplashScreenActivity.class : MainActivity.class;
            page.get().finish();
            page.pause().stop().destroy();
            // Finishing and destroying the page must start exactly the screen picked above.
            assertEquals(back.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void eachKindOfMessageOpensItsOwnPageWhileNotificationsAreOn() {
        Intent tap = tapOf("id", "2", "Type", "Bundle", "Object", "3", "Title", "Bundle offer", "Message", "All Live at a new price");
        assertEquals(ShopBundlesDetailsActivity.class.getName(), tap.getComponent().getClassName());
        // A bundle message puts its Object value on the page as bundleid.
        assertEquals("3", tap.getStringExtra("bundleid"));
        assertEquals("2", tap.getStringExtra("notify_id"));
        tap = tapOf("id", "1", "Type", "Service", "Object", "16", "Service_type", "live", "Title", "New channel", "Message", "Docs World is live");
        assertEquals(ShopServicesDetailsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("16", tap.getStringExtra("serviceid"));
        tap = tapOf("id", "6", "Type", "Service", "Object", "101", "Service_type", "vod", "Title", "Movies", "Message", "Action Movies");
        // Service_type "vod" opens the VOD service details page, while "live" opens the shop
        // service details page.
        assertEquals(DisplayVODServiceDetails.class.getName(), tap.getComponent().getClassName());
        // a plain message, and a service of no known type, open the main screen
        tap = tapOf("id", "5", "Title", "Welcome", "Message", "Thank you for joining");
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("5", tap.getStringExtra("notify_id"));
        tap = tapOf("id", "7", "Type", "Service", "Object", "16", "Service_type", "radio", "Title", "Docs", "Message", "Docs World");
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The radio-typed service sends no broadcast with this action.
        assertNull(lastBroadcast("com.apli.tv.notifycode"));
        // a limit message and, with notifications off in settings, any message raise none
        assertNull(tapOf("id", "8", "Type", "Service", "Object", "15", "Service_type", "live", "Notification_type", "0"));
        // commit writes synchronously, so the next delivery already reads notifications as off.
        prefs().edit().putString(AppConfig.NOTIFICATION_PREF_KEY, "0").commit();
        assertNull(tapOf("id", "3", "Type", "Video", "Object", "1001", "Service", "101", "Title", "New movie", "Message", "Desert Run is out"));
        assertNull(tapOf("id", "5", "Title", "Welcome", "Message", "Thank you for joining"));
    }

    @Test
    public void aLimitMessageStopsTheLivePlayerAndOffersTheBuy() {
        MainActivity main = AppStartTest.firstRun(server, "963999000103");
        onWifi();
        // The watch-now menu item opens the live player, and follow picks up that start.
        shadowOf(main).clickMenuItem(R.id.watchnow);
        VideoPlayerEXOWatchNow player = AppDriver.follow(VideoPlayerEXOWatchNow.class);
        // The connectivity broadcast prompts the player to read the network set by onWifi and
        // start the stream.
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SimpleExoPlayerView view = playing(player);
        // The stream path shows that service 15 is the channel playing.
        assertTrue(((HlsMediaSource) view.getPlayer().getMediaSource()).getUri().getPath().startsWith("/stream/15/"));

        // A limit message for the playing service 15 clears the media source and shows the
        // daily-limit offer.
        deliver("id", "8", "Type", "Service", "Object", "15", "Service_type", "live", "Notification_type", "0");
        AppDriver.until(() -> view.getPlayer().getMediaSource() == null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals(player.getString(R.string.daily_limit_reached), shadowOf(offer).getTitle().toString());
    }

    @Test
    public void aBundleLimitStopsTheSeriesPlayerOfThatBundle() {
        String msisdn = "963999000106";
        // The bundle is granted before the first run, so the subscriber owns it from the start and
        // the series can play.
        server.grant(msisdn, "bundle", "4", null);
        AppStartTest.firstRun(server, msisdn);
        onWifi();
        Intent tile = new Intent(app(), ShopVODDetailsActivity.class).putExtra("serviceid", "301").putExtra("videoid", "3012");
        ShopVODDetailsActivity page = Robolectric.buildActivity(ShopVODDetailsActivity.class, tile).setup().get();
        AppDriver.until(() -> ((TextView) page.findViewById(R.id.name)).getText().length() > 0);
        AppDriver.tap(page.findViewById(R.id.watchmovie));
        VideoPlayerEXOWatchSeries series = AppDriver.follow(VideoPlayerEXOWatchSeries.class);
        SimpleExoPlayerView view = playing(series);

        // A limit for bundle 4, which holds the playing series, stops that player too.
        deliver("id", "8", "Type", "Bundle", "Object", "4", "Notification_type", "0");
        AppDriver.until(() -> view.getPlayer().getMediaSource() == null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals(series.getString(R.string.daily_limit_reached), shadowOf(offer).getTitle().toString());
    }

    @Test
    public void aLimitReachesOnlyThePlayerOfThatChannel() {
        MainActivity main = AppStartTest.firstRun(server, "963999000107");
        onWifi();
        shadowOf(main).clickMenuItem(R.id.watchnow);
        ActivityController<VideoPlayerEXOWatchNow> live =
                Robolectric.buildActivity(VideoPlayerEXOWatchNow.class, AppDriver.nextStarted()).setup();
        live.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SimpleExoPlayerView view = playing(live.get());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A limit for channel 11 while channel 15 plays leaves the stream running and shows no new
        // dialog; the latest dialog is still the same object.
        deliver("id", "9", "Type", "Service", "Object", "11", "Service_type", "live", "Notification_type", "1");
        AppDriver.pause();
        assertTrue(view.getPlayer().getMediaSource() != null);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // the radio of that channel offers the plan (the live player closes as the radio opens)
        AppDriver.tap(live.get().findViewById(R.id.radio));
        live.pause().stop().destroy();
        RadioPlayerActivityNew radio = AppDriver.follow(RadioPlayerActivityNew.class);
        radio.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.pause();
        // On the radio screen, a limit for its own channel 15 shows an offer titled with
        // limit_reached rather than daily_limit_reached.
        deliver("id", "10", "Type", "Service", "Object", "15", "Service_type", "live", "Notification_type", "1");
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals(radio.getString(R.string.limit_reached), shadowOf(offer).getTitle().toString());
    }

    @Test
    public void inTestModeTheMessageBodyIsTheActivationCode() {
        String msisdn = "963999000104";
        // Walks the registration from language choice up to the point where the confirm field
        // shows, which is where the code is awaited.
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        AppDriver.tap(language.findViewById(R.id.english));
        RegistrationActivity registration = AppDriver.follow(RegistrationActivity.class);
        ((EditText) registration.findViewById(R.id.phonenumber)).setText(msisdn);
        AppDriver.tap(registration.findViewById(R.id.register));
        AppDriver.until(() -> registration.findViewById(R.id.confirm).getVisibility() == View.VISIBLE);
        // The registration stores is_test "0" as it asks for the code; a test device holds "1" there.
        prefs().edit().putString(AppConfig.IS_TEST_KEY, "1").commit();
        AppDriver.pause();
        // The message body is the code the server issued for this number. With is_test set to "1",
        // delivering it completes activation, so the app moves to the main screen and stores the
        // msisdn.
        deliver("Title", "Activation", "Message", server.issuedCode(msisdn));
        AppDriver.follow(MainActivity.class);
        assertEquals(msisdn, prefs().getString("msisdn", ""));
    }

    @Test
    public void aNewTokenIsWhatTheBootstrapSends() {
        AppStartTest.firstRun(server, "963999000105");
        // The token is handed to onNewToken before the splash screen runs, and the bootstrap
        // request the splash sends must carry it as device_pushtoken.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-105");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AppDriver.follow(MainActivity.class);
        assertEquals("token-105", server.lastForm("aplitv_bootstrap").get("device_pushtoken"));
    }
}
