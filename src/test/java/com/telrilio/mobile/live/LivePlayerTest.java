/*
 * Drives the app end to end under Robolectric against a stub backend to check live TV playback,
 * channel switching and the guide, in-player purchases of locked channels and bundles, the radio
 * service, and casting to a device. Each test starts and resets the backend and runs the first
 * start for its own number. It then taps views, follows started activities and waits with
 * AppDriver helpers before asserting the HLS link the player was given, which link() builds from
 * the server's base URL, a service id and the number. The radio test runs MyService by hand
 * through runService, which keeps the service controller and a start counter in fields shared
 * between its calls. The casting tests first fake Play services with installPlayServices.
 */
package com.telrilio.mobile.live;

import static com.telrilio.mobile.live.ChannelPageTest.followPlayer;
import static com.telrilio.mobile.live.ChannelPageTest.idle;
import static com.telrilio.mobile.live.ChannelPageTest.onWifi;
import static com.telrilio.mobile.live.ChannelPageTest.stream;
import static com.telrilio.mobile.live.ChannelPageTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.telrilio.AppDriver;
import com.telrilio.RadioPlayer.MyService;
import com.telrilio.StreamBoxTestRunner;
import com.telrilio.mobile.AppStartTest;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.Chromcast.ExpandedControlsActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.RadioPlayerActivityNew;
import com.telrilio.mobile.ShopBundlesDetailsActivity;
import com.telrilio.mobile.ShopServicesDetailsActivity;
import com.telrilio.mobile.VideoPlayerEXOActivity;
import com.telrilio.mobile.VideoPlayerEXOWatchNow;
import com.telrilio.stubserver.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/** Watching live TV, the radio and casting. */
@RunWith(StreamBoxTestRunner.class)
public class LivePlayerTest {
    /**
     * The stub backend, fetched and reset before each test.
     */
    BackendServer server;

    @Before
    public void fresh() {
        server = BackendServer.start();
        // Resetting after start keeps registrations, credit, purchases and call counts from one
        // test out of the next, since assertions such as call counts depend on them.
        server.reset();
        AppDriver.allowPermissions();
    }

    /** A finger moves across the view by dx pixels. */
    static void swipe(View view, float dx) {
        // Both events share one down time, and the up event comes 200 ms later. The gesture starts
        // at (400, 300) and ends dx pixels to the side on the same row, so a positive dx swipes
        // right and a negative one swipes left.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
        // Runs what the gesture set off, such as a side list appearing, before the caller checks.
        idle();
    }

    /**
     * Gives base + "stream/11/index.m3u8?user=" + the number for service "11", the form every live
     * stream assertion compares against.
     */
    String link(String serviceId, String msisdn) {
        return server.baseUrl() + "stream/" + serviceId + "/index.m3u8?user=" + msisdn;
    }

    @Test
    public void watchingLiveTvPlaysThePlaylistSwitchesChannelsAndShowsTheGuide() {
        String msisdn = "963966000201";
        MainActivity main = AppStartTest.firstRun(server, msisdn);
        onWifi();
        // The qualifier is switched to landscape before the player opens, so the player is created
        // in that configuration.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(main).clickMenuItem(R.id.watchnow);
        VideoPlayerEXOWatchNow player = followPlayer();
        ListView channels = player.findViewById(R.id.sidemenulist1);
        // The player opens on channel 15 by default.
        assertEquals(link("15", msisdn), stream(player));

        // A 300 px swipe to the right shows the channel list on the left.
        swipe(player.findViewById(R.id.player_view), 300);
        assertEquals(View.VISIBLE, player.findViewById(R.id.epgsidemenuleft_portrait).getVisibility());
        AppDriver.pause();
        // Row 1 is the second channel, 11. A row view is built from the adapter because
        // performItemClick needs a view to pass on.
        channels.performItemClick(channels.getAdapter().getView(1, null, channels), 1, 1);
        idle();
        assertEquals(link("11", msisdn), stream(player));

        // The media-next key moves on from 11 back to 15.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        idle();
        assertEquals(link("15", msisdn), stream(player));

        // A swipe to the left brings up the guide, which fills later, hence the wait on its
        // visibility.
        swipe(player.findViewById(R.id.player_view), -300);
        ListView guide = player.findViewById(R.id.sidemenulist);
        AppDriver.until(() -> guide.getVisibility() == View.VISIBLE);
        assertEquals(3, guide.getAdapter().getCount());
        assertEquals("Top 20", texts(guide.getAdapter().getView(0, null, guide)).get(0));
    }

    @Test
    public void aLockedChannelsPreviewLeadsToTheInPlayerBuy() {
        String msisdn = "963966000202";
        MainActivity main = AppStartTest.firstRun(server, msisdn);
        onWifi();
        // Credit of 400 lets the channel's price be paid from the balance.
        server.credit(msisdn, 400);
        // Channel 13 is locked for this number, so its buy button opens the player on a preview.
        ShopServicesDetailsActivity page = ChannelPageTest.openChannel(main, "13");
        AppDriver.tap(page.findViewById(R.id.buy_btn));
        VideoPlayerEXOWatchNow player = followPlayer();
        // Skipping the preview drops the stream (null) and brings up the price choice, which is
        // confirmed on its first row.
        AppDriver.tap(player.findViewById(R.id.skip_preview_channel));
        assertNull(stream(player));
        ChannelPageTest.pickRow(0);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmed));
        // The channel plays only once the purchase goes through, so the test waits for its link.
        AppDriver.until(() -> link("13", msisdn).equals(stream(player)));
        assertTrue(server.owns(msisdn, "service", "13", null));
    }

    @Test
    public void theInPlayerSubscribeOffersTheChannelsBundlesWhosePageBuysAndPlaysIt() {
        String msisdn = "963966000206";
        MainActivity main = AppStartTest.firstRun(server, msisdn);
        onWifi();
        // No credit is given here; channel 12's buy button opens its preview.
        AppDriver.tap(ChannelPageTest.openChannel(main, "12").findViewById(R.id.buy_btn));
        VideoPlayerEXOWatchNow player = followPlayer();
        AppDriver.tap(player.findViewById(R.id.skip_preview_channel));
        // For this channel, skipping the preview shows a dialog whose gallery lists three bundles.
        ViewGroup gallery = ShadowDialog.getLatestDialog().findViewById(R.id.gallery);
        assertEquals(3, gallery.getChildCount());
        // The first entry reads the bundle id "1" and the name "Family Pack".
        assertEquals(Arrays.asList("1", "Family Pack"), texts(gallery.getChildAt(0)));
        AppDriver.tap(gallery.getChildAt(0));
        // Choosing a bundle finishes the player so the bundle's page can open.
        assertTrue(player.isFinishing());

        // The bundle's page opens on its prices: refused unpaid, bought once credited, and the channel plays.
        ShopBundlesDetailsActivity page = AppDriver.follow(ShopBundlesDetailsActivity.class);
        ChannelPageTest.pickRow(0);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmed));
        // The unpaid first attempt ends in an alert starting with the not-enough-balance text.
        AppDriver.until(() -> ChannelPageTest.alert().startsWith(ChannelPageTest.text(R.string.not_enough_balance)));
        // With 700 credited, buying again from the page's own button succeeds.
        server.credit(msisdn, 700);
        AppDriver.tap(page.findViewById(R.id.bundle_buy));
        ChannelPageTest.pickRow(0);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmed));
        // The successful buy opens a new player on channel 12, and the server records the bundle
        // as owned.
        assertEquals(link("12", msisdn), stream(followPlayer()));
        assertTrue(server.owns(msisdn, "bundle", "1", null));
    }

    /**
     * Controller of the running radio service, or null while none runs; kept between runService
     * calls in one test.
     */
    ServiceController<MyService> radio;
    /**
     * Incremented before each startCommand, so starts get the ids 1, 2, 3 and so on.
     */
    int startId;

    /** The system runs the radio service as the app asks it: stops it, starts it with each intent. */
    MyService runService() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Pending stop requests are drained first and destroy any running instance; further stops
        // with none running do nothing.
        for (Intent stop = app.getNextStoppedService(); stop != null; stop = app.getNextStoppedService()) {
            if (radio != null) {
                radio.destroy();
                radio = null;
            }
        }
        // Each pending start is then delivered in order. An instance is built with the first
        // intent if none runs, and every intent reaches startCommand.
        for (Intent start = app.getNextStartedService(); start != null; start = app.getNextStartedService()) {
            if (radio == null) {
                radio = Robolectric.buildService(MyService.class, start).create();
            }
            radio.withIntent(start).startCommand(0, ++startId);
            // A service that stopped itself during the command is destroyed at once, so a later
            // start builds a fresh instance.
            if (shadowOf(radio.get()).isStoppedBySelf()) {
                radio.destroy();
                radio = null;
            }
        }
        idle();
        // Null when the last command ended the service or nothing was started.
        return radio == null ? null : radio.get();
    }

    /** What the player built last (a player with no view: the radio's, the movie's) was prepared with. */
    static String lastStream() {
        // Null when no player was built or it has no media source. A non-null source is cast to an
        // HLS source to read its URI.
        SimpleExoPlayer player = ExoPlayerFactory.lastBuilt();
        return player == null || player.getMediaSource() == null ? null
                : ((HlsMediaSource) player.getMediaSource()).getUri().toString();
    }

    /**
     * Returns the resource id the button's image was created from, which tells the play icon from
     * the pause icon.
     */
    static int icon(View button) {
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void radioPlaysPausesAndStopsTheChannelLink() {
        String msisdn = "963966000203";
        RadioPlayerActivityNew.playingserviceid = ""; // a new app process: no radio has played in it (tests share one)
        MainActivity main = AppStartTest.firstRun(server, msisdn);
        onWifi();
        shadowOf(main).clickMenuItem(R.id.watchnow);
        // The player's radio button opens the radio screen, which asks for the service to be
        // started; runService then delivers that start.
        AppDriver.tap(followPlayer().findViewById(R.id.radio));
        RadioPlayerActivityNew screen = AppDriver.follow(RadioPlayerActivityNew.class);
        MyService service = runService();
        assertTrue(service != null);
        SimpleExoPlayer player = ExoPlayerFactory.lastBuilt();
        assertEquals(link("15", msisdn), lastStream());
        assertTrue(player.getPlayWhenReady());
        // The foreground notification is titled with the channel name.
        assertEquals("Music Hits", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // The service's state reaches the screen: playing, so the button pauses.
        assertEquals(R.drawable.pause, icon(screen.findViewById(R.id.playTrigger)));
        assertTrue(screen.findViewById(R.id.stop).isEnabled());

        // The play button now pauses. Its intent to the service is delivered by the runService
        // call that follows.
        AppDriver.tap(screen.findViewById(R.id.playTrigger));
        runService();
        assertFalse(player.getPlayWhenReady());
        assertEquals("PlaybackStatus_PAUSED", service.getPlaybackStatus());
        // A short loss of audio focus and its return leave the paused radio paused.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // The player is read again to check that the regained focus neither built a new playing
        // player nor resumed the old one.
        assertFalse(ExoPlayerFactory.lastBuilt().getPlayWhenReady());

        // Stop from the notification: the service stops and tells the screen, which stops it too.
        Notification note = shadowOf(service).getLastForegroundNotification();
        // The notification's remote view is inflated and its stop button clicked, as a user would
        // from the notification shade.
        note.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.stop).performClick();
        runService();
        // The service stopped itself in that command, so runService destroyed it, and no player
        // holds a stream any more.
        assertNull(radio);
        assertNull(lastStream());
        // A stop request still queued after runService shows that the screen, once told, also
        // asked for the service to be stopped.
        assertEquals(MyService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /** The device has Google Play services and the Play Store, signed with the key the library trusts. */
    static void installPlayServices() throws Exception {
        // Reads a static array field by reflection and takes its first element as the certificate
        // whose bytes are copied.
        Field trusted = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        trusted.setAccessible(true);
        Object certificate = ((Object[]) trusted.get(null))[0];
        // The bytes come from a method declared two superclasses above the certificate's class.
        // Its result is an IObjectWrapper, unwrapped to a byte array for the Signature.
        Method bytes = certificate.getClass().getSuperclass().getSuperclass().getDeclaredMethod("zzd");
        bytes.setAccessible(true);
        Signature signature = new Signature((byte[]) ObjectWrapper.unwrap((IObjectWrapper) bytes.invoke(certificate)));
        // The Play Store and Play services packages get the same signature, the version code the
        // client library declares, and the enabled and system flags.
        for (String name : new String[]{"com.android.vending", "com.google.android.gms"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{signature};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void castingALiveChannelHandsItsStreamAndNameToTheDevice() throws Exception {
        String msisdn = "963966000204";
        MainActivity main = AppStartTest.firstRun(server, msisdn);
        onWifi();
        // Play services must be in place before CastContext.getSharedInstance is first called.
        installPlayServices();
        shadowOf(main).clickMenuItem(R.id.watchnow);
        VideoPlayerEXOWatchNow player = followPlayer();
        assertEquals(link("15", msisdn), stream(player));
        // Connecting a device named "Living room TV" hands the session the media now playing.
        CastSession session = CastContext.getSharedInstance(player).getSessionManager().connectDevice("Living room TV");
        idle();
        MediaInfo media = session.getRemoteMediaClient().getMediaInfo();
        assertEquals(link("15", msisdn), media.getContentId());
        assertEquals("Music Hits", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // Once casting starts, the local player no longer holds a stream.
        assertNull(stream(player));
    }

    @Test
    public void castingAMovieLoadsItOnTheDeviceAndOpensTheExpandedControls() throws Exception {
        String msisdn = "963966000205";
        AppStartTest.firstRun(server, msisdn);
        onWifi();
        installPlayServices();
        // The movie player as the video page opens it on a free movie.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerEXOActivity.class)
                .putExtra("serviceid", "102").putExtra("videoid", "1004").putExtra("videoname", "old_letters");
        // Setup takes the activity through create, start and resume with the extras the video page
        // would pass.
        VideoPlayerEXOActivity movie = Robolectric.buildActivity(VideoPlayerEXOActivity.class, intent).setup().get();
        String movieLink = server.baseUrl() + "stream/102/1004/index.m3u8?user=" + msisdn;
        // The movie player has no player view, so its stream is read through lastStream, and the
        // wait covers its asynchronous start.
        AppDriver.until(() -> movieLink.equals(lastStream()));
        CastSession session = CastContext.getSharedInstance(movie).getSessionManager().connectDevice("Living room TV");
        MediaInfo media = session.getRemoteMediaClient().getMediaInfo();
        assertEquals(movieLink, media.getContentId());
        assertEquals("old_letters", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // Casting the movie opens the expanded controls and finishes the local movie player.
        AppDriver.follow(ExpandedControlsActivity.class);
        assertTrue(movie.isFinishing());
    }
}
