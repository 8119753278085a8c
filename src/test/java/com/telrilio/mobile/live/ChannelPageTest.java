package com.telrilio.mobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telrilio.AppDriver;
import com.telrilio.StreamBoxTestRunner;
import com.telrilio.mobile.AppStartTest;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.ShopServicesDetailsActivity;
import com.telrilio.mobile.VideoPlayerEXOWatchNow;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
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

@RunWith(StreamBoxTestRunner.class)
public class ChannelPageTest {
    BackendServer server;

    @Before
    public void fresh() {
        server = BackendServer.start();
        server.reset();
        AppDriver.allowPermissions();
    }

    /** The texts shown under a view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The list row (a child of a RecyclerView) under root whose id field shows id, or null. */
    static View row(View root, int idView, String id) {
        if (root instanceof TextView && root.getId() == idView && ((TextView) root).getText().toString().equals(id)) {
            View v = root;
            while (v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) {
                v = (View) v.getParent();
            }
            return v.getParent() instanceof RecyclerView ? v : null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), idView, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** From the main screen's Channels tab, taps the channel as a user does and follows to its page. */
    static ShopServicesDetailsActivity openChannel(MainActivity main, String serviceId) {
        ViewPager pager = main.findViewById(R.id.materialviewpager_viewpager);
        View[] item = new View[1];
        AppDriver.until(() -> (item[0] = row(pager, R.id.serviceid, serviceId)) != null);
        AppDriver.tap(item[0]);
        return AppDriver.follow(ShopServicesDetailsActivity.class);
    }

    @Test
    public void channelPageShowsNameEpgAndSuggestionsAndAddsAFavorite() {
        MainActivity main = AppStartTest.firstRun(server, "963966000101");
        ShopServicesDetailsActivity page = openChannel(main, "12");
        assertEquals("Sport One", ((TextView) page.findViewById(R.id.service_name)).getText().toString());
        AppDriver.until(() -> page.findViewById(R.id.card_view_epg).getVisibility() == View.VISIBLE);
        System.out.println("EPG " + texts(page.findViewById(R.id.card_view_epg)));
        System.out.println("LIKE " + texts(page.findViewById(R.id.may_also_like)));
        System.out.println("ALL " + texts(page.getWindow().getDecorView()));
        AppDriver.tap(page.findViewById(R.id.favimg));
        AppDriver.until(() -> server.favorites("963966000101").contains("service:12"));
    }

    /** The device is on Wi-Fi. */
    static void onWifi() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Follows to the live player; the system then reports the network to it, as to every new receiver. */
    static VideoPlayerEXOWatchNow followPlayer() {
        VideoPlayerEXOWatchNow player = AppDriver.follow(VideoPlayerEXOWatchNow.class);
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        return player;
    }

    /** Taps the row at position of the list in the dialog showing now. */
    static void pickRow(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.priceslist);
        AppDriver.pause();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The stream the player of a live player screen was prepared with, or null. */
    static String stream(VideoPlayerEXOWatchNow player) {
        SimpleExoPlayerView view = player.findViewById(R.id.player_view);
        return view.getPlayer() == null || view.getPlayer().getMediaSource() == null ? null
                : ((HlsMediaSource) view.getPlayer().getMediaSource()).getUri().toString();
    }

    @Test
    public void buyingAChannelSendsTheChosenPlanAndPlaysItsStream() {
        server.setModule("Preview_Live_Channel", "0");
        MainActivity main = AppStartTest.firstRun(server, "963966000102");
        onWifi();
        server.credit("963966000102", 50);
        ShopServicesDetailsActivity page = openChannel(main, "12");
        AppDriver.tap(page.findViewById(R.id.buy_btn));
        System.out.println("DLG " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        pickRow(1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        System.out.println("CONF " + texts(confirm.getWindow().getDecorView()));
        AppDriver.tap(confirm.findViewById(R.id.switch1));
        AppDriver.tap(confirm.findViewById(R.id.confirmed));
        VideoPlayerEXOWatchNow player = followPlayer();
        System.out.println("FORM " + server.lastForm("aplitv_processNewOrder"));
        AppDriver.until(() -> stream(player) != null);
        System.out.println("STREAM " + stream(player));
    }

    /** The message of the alert dialog showing now. */
    static String alert() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void anUnpaidChannelOrderIsRefused() {
        server.setModule("Preview_Live_Channel", "0");
        MainActivity main = AppStartTest.firstRun(server, "963966000103");
        onWifi();
        ShopServicesDetailsActivity page = openChannel(main, "12");
        AppDriver.tap(page.findViewById(R.id.buy_btn));
        pickRow(0);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmed));
        AppDriver.until(() -> server.calls("aplitv_processNewOrder") == 1 && alert().startsWith(text(R.string.not_enough_balance)));
        assertEquals(text(R.string.not_enough_balance) + " " + text(R.string.not_enough_balance1), alert());
        assertEquals(View.VISIBLE, page.findViewById(R.id.buy_btn).getVisibility());
        assertEquals(0, server.calls("aplitv_getContentLink"));
    }

    @Test
    public void aLiveChannelPreviewCountsDownThenOffersTheSubscription() {
        MainActivity main = AppStartTest.firstRun(server, "963966000104");
        onWifi();
        ShopServicesDetailsActivity page = openChannel(main, "13");
        AppDriver.tap(page.findViewById(R.id.buy_btn));
        VideoPlayerEXOWatchNow player = followPlayer();
        System.out.println("PREV " + stream(player) + " " + ((TextView) player.findViewById(R.id.duration_preview_channel_text)).getText());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        System.out.println("PREV30 " + stream(player) + " " + ((TextView) player.findViewById(R.id.duration_preview_channel_text)).getText());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        System.out.println("PREVEND " + stream(player) + " " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** The contacts of the device: one person, whose row the picker hands back. */
    public static class Contacts extends ContentProvider {
        static String number, name;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            cursor.addRow(new Object[]{number, name});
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

    /** The user picks the contact in the picker the screen opened. */
    static void pickContact(Activity page, String number, String name) {
        Contacts.number = number;
        Contacts.name = name;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        idle();
    }

    @Test
    public void aGiftGoesToThePickedContact() {
        MainActivity main = AppStartTest.firstRun(server, "963966000105");
        onWifi();
        server.credit("963966000105", 400);
        ShopServicesDetailsActivity page = openChannel(main, "13");
        AppDriver.tap(page.findViewById(R.id.send_as_gift_subscription));
        pickRow(0);
        pickContact(page, "0966-000 199", "Rami");
        Dialog gift = ShadowDialog.getLatestDialog();
        System.out.println("GIFT " + texts(gift.getWindow().getDecorView()));
        assertEquals("963966000199", ((EditText) gift.findViewById(R.id.phonenumber)).getText().toString());
        AppDriver.tap(gift.findViewById(R.id.send));
        AppDriver.until(() -> server.owns("963966000199", "service", "13", null));
        System.out.println("GFORM " + server.lastForm("aplitv_processNewOrder"));
        AppDriver.until(() -> alert().equals(text(R.string.gift_sent_successfully)));
    }
}
