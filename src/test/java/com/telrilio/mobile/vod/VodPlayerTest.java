/*
 * Drives the movie and series players. Tests reach a player through VideoPageTest.open and the
 * watch button, then wait with playing until the player's media source points at the expected
 * stream path. The server's bookmarks, call counts and ownership show what the player sent, and
 * VideoDatabase shows what it stored locally. Preview time is advanced with AppDriver.idleFor, and
 * track builds formats that are fed in as a stream's track groups so the chosen tracks can be
 * checked.
 */
package com.telrilio.mobile.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.telrilio.AppDriver;
import com.telrilio.StreamBoxTestRunner;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.VideoDatabase;
import com.telrilio.mobile.AppStartTest;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.ShopVODDetailsActivity;
import com.telrilio.mobile.SplashScreenActivity;
import com.telrilio.mobile.VideoPlayerEXOActivity;
import com.telrilio.mobile.VideoPlayerEXOWatchSeries;
import com.telrilio.mobile.account.ListsTest;
import com.telrilio.mobile.home.fragments.VodListFragment;
import com.telrilio.stubserver.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import model.VideoInfo;

/** The movie and series players: the stream link, bookmarks, suggestions, episodes and track choices. */
@RunWith(StreamBoxTestRunner.class)
public class VodPlayerTest {
    BackendServer server;

    @Before
    public void fresh() {
        server = BackendServer.start();
        server.reset();
        AppDriver.allowPermissions();
    }

    /** The stand-in player of a player screen, once it has been prepared with a stream whose path has the given part. */
    static SimpleExoPlayer playing(Activity screen, String part) {
        // Both player screens use the view id player_view.
        SimpleExoPlayerView view = screen.findViewById(R.id.player_view);
        // The trailing slash keeps "301/3012" from also matching a longer id that begins with it.
        AppDriver.until(() -> view.getPlayer() != null && view.getPlayer().getMediaSource() != null
                && ((HlsMediaSource) view.getPlayer().getMediaSource()).getUri().getPath().contains("/stream/" + part + "/"));
        return view.getPlayer();
    }

    static Format track(String mimeType, int bitrate, String language) {
        // Only mime type, bitrate and language are set; every other field is NO_VALUE.
        return new Format(null, mimeType, bitrate, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, language);
    }

    @Test
    public void aMoviePlaysItsLinkSavesItsPlaceAndResumesThere() {
        String msisdn = "963977000601";
        AppStartTest.firstRun(server, msisdn);
        VideoPageTest.onWifi();
        ShopVODDetailsActivity page = VideoPageTest.open("102", "1004");
        // Watch opens the player directly, with no dialog in between.
        AppDriver.tap(page.findViewById(R.id.watchmovie));
        VideoPlayerEXOActivity player = AppDriver.follow(VideoPlayerEXOActivity.class);
        SimpleExoPlayer exo = playing(player, "102/1004");
        // One minute, in milliseconds.
        exo.seekTo(60000);
        player.onBackPressed();
        // Long.valueOf(...).equals avoids unboxing a null before any bookmark exists.
        AppDriver.until(() -> Long.valueOf(60000).equals(server.bookmark(msisdn, "102", "1004")));
        AppDriver.until(player::isFinishing);
        // Back on the Movies tab, after a later start's bootstrap too, the film waits in the continue-watching row.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        MainActivity main = AppDriver.follow(MainActivity.class);
        // The Movies tab list, and within it the row whose item code is PLACEHOLDER_CODE.
        View watched = ListsTest.item(ListsTest.list(main, VodListFragment.class, "1"), AppConfig.PLACEHOLDER_CODE);
        RecyclerView films = watched.findViewById(R.id.listview1);
        // Only the one film watched so far.
        assertEquals(1, films.getAdapter().getItemCount());

        // The earlier details page is still alive, so its watch button is reused.
        AppDriver.tap(page.findViewById(R.id.watchmovie));
        VideoPlayerEXOActivity again = AppDriver.follow(VideoPlayerEXOActivity.class);
        SimpleExoPlayer resumed = playing(again, "102/1004");
        // Playback resumes exactly at the saved 60000 ms.
        AppDriver.until(() -> resumed.getCurrentPosition() == 60000);

        // At the end of the film the other films of its service are suggested.
        again.onPlayerStateChanged(true, ExoPlayer.STATE_ENDED);
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.vodsuggestiongrid) != null);
        GridView suggestions = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.vodsuggestiongrid);
        // One fetch of the service's videos, giving two suggested films.
        assertEquals(1, server.calls("aplitv_getVideosOfService"));
        assertEquals(2, suggestions.getAdapter().getCount());
    }

    @Test
    public void aRefusedLinkLocksTheVideoAgain() {
        AppStartTest.firstRun(server, "963977000602");
        VideoPageTest.onWifi();
        // A rental that has run out: the local copy still says unlocked.
        VideoDatabase videos = new VideoDatabase(RuntimeEnvironment.getApplication());
        videos.open();
        // Video rows are keyed by video id, an underscore and service id.
        VideoInfo video = videos.getVideoById("1001_101");
        video.status = "unlocked";
        // The local copy now claims unlocked even though the server will refuse a link.
        videos.updateStatus(video);
        videos.close();
        ShopVODDetailsActivity page = VideoPageTest.open("101", "1001");
        AppDriver.tap(page.findViewById(R.id.watchmovie));
        AppDriver.follow(VideoPlayerEXOActivity.class);
        // The player's refusal is on the screen (another dialog may be showing before it comes).
        String refused = RuntimeEnvironment.getApplication().getString(R.string.no_active_token_error);
        // Re-read on every poll, because another dialog may be the latest before the refusal
        // comes.
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.name) != null
                && refused.equals(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.name)).getText().toString()));
        // Exactly one link request, so the player makes no second attempt.
        assertEquals(1, server.calls("aplitv_getContentLink"));
        videos.open();
        // The refusal set the local copy back to locked.
        assertEquals("locked", videos.getVideoById("1001_101").status);
        videos.close();
    }

    @Test
    public void aSeriesPlaysItsPlaylistAndSwitchesEpisodes() {
        String msisdn = "963977000701";
        // Granted before the first run, so the series is owned from the start.
        server.grant(msisdn, "service", "301", null);
        AppStartTest.firstRun(server, msisdn);
        VideoPageTest.onWifi();
        // Low bitrate and English subtitles are saved before the player opens; commit writes them
        // synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.PREFS_NAME, 0).edit()
                .putString(AppConfig.BITRATE_PREF_KEY, "low").putString(AppConfig.SUBTITLE_PREF_KEY, "english").commit();
        ShopVODDetailsActivity page = VideoPageTest.open("301", "3012");
        AppDriver.tap(page.findViewById(R.id.watchmovie));
        VideoPlayerEXOWatchSeries series = AppDriver.follow(VideoPlayerEXOWatchSeries.class);
        SimpleExoPlayer exo = playing(series, "301/3012");
        // The stream's tracks: three video bitrates, Arabic and English subtitles.
        exo.setSourceTrackGroups(new TrackGroupArray(new TrackGroup(track("video/avc", 800000, null),
                track("video/avc", 400000, null), track("video/avc", 1500000, null)),
                new TrackGroup(track("text/vtt", 0, "ara")), new TrackGroup(track("text/vtt", 0, "eng"))));
        MappingTrackSelector selector = exo.getTrackSelector();
        MappingTrackSelector.MappedTrackInfo mapped = selector.getCurrentMappedTrackInfo();
        // The second argument is the renderer index; waiting lets the player apply its preferences
        // first.
        AppDriver.until(() -> selector.getSelectionOverride(0, mapped.getTrackGroups(0)) != null);
        // "low" picks track 1 of the video group, the 400000 bitrate, the lowest of the three.
        assertTrue(selector.getSelectionOverride(0, mapped.getTrackGroups(0)).containsTrack(1));
        // Of the text renderer's two groups, Arabic is index 0 and English index 1, which the
        // "english" preference picks.
        assertEquals(1, selector.getSelectionOverride(2, mapped.getTrackGroups(2)).groupIndex);
        // The media keys step to the next episode, 3013, and back to 3012.
        series.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        playing(series, "301/3013");
        series.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        playing(series, "301/3012");
    }

    /** Watch on a locked episode: the series player plays the preview, counts down and at its end stops and offers the plans. */
    static VideoPlayerEXOWatchSeries previewToItsEnd(String serviceId, String videoId) {
        ShopVODDetailsActivity page = VideoPageTest.open(serviceId, videoId);
        AppDriver.tap(page.findViewById(R.id.watchmovie));
        VideoPlayerEXOWatchSeries preview = AppDriver.follow(VideoPlayerEXOWatchSeries.class);
        SimpleExoPlayer exo = playing(preview, "preview/" + serviceId + "/" + videoId);
        TextView countdown = preview.findViewById(R.id.duration_preview_channel_text);
        // The 60 s preview starts at about 61 s.
        assertTrue(countdown.getText().toString().startsWith("1:")); // a minute and some seconds left of the 60 s preview
        // 61 less 10 is about 51; the assertion allows one tick either way.
        AppDriver.idleFor(10000);
        int left = Integer.parseInt(countdown.getText().toString());
        assertTrue("about 50 s left: " + left, left >= 49 && left <= 51);
        // Runs past the end; the preview stops by clearing its media source, and its plans dialog
        // is left as the latest for the caller.
        AppDriver.idleFor(52000);
        assertNull(exo.getMediaSource());
        return preview;
    }

    @Test
    public void aSeriesPreviewEndsInThePlansWhoseBuyIsRefusedUnpaidAndPlaysOnceCredited() {
        String msisdn = "963977000702";
        AppStartTest.firstRun(server, msisdn); // the stand-in's modules: Preview_Vod on
        VideoPageTest.onWifi();
        previewToItsEnd("301", "3012");
        // Beside the plans, the bundle that holds the series.
        ViewGroup gallery = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gallery);
        assertEquals("4", ((TextView) gallery.getChildAt(0).findViewById(R.id.bundleid)).getText().toString());
        VideoPageTest.clickRow(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.priceslist), 0);
        AppDriver.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmed));
        // Exact match on this screen's refusal text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_balance), VideoPageTest.message());
        assertFalse(server.owns(msisdn, "service", "301", null));

        server.credit(msisdn, 500);
        // Credited, a new preview of another episode again ends in the plans.
        VideoPlayerEXOWatchSeries series = previewToItsEnd("301", "3013");
        VideoPageTest.clickRow(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.priceslist), 0);
        AppDriver.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmed));
        AppDriver.until(() -> server.owns(msisdn, "service", "301", null));
        // After the purchase the same series screen switches from the preview to the full stream.
        playing(series, "301/3013");
    }
}
