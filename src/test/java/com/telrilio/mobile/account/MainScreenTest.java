/*
 * Robolectric tests of the main screen reached through AppStartTest.firstRun. One test walks the
 * navigation drawer position by position and checks which fragment fills container_body or which
 * dialog opens. The other drives the toolbar's notification badge and menu items and checks the
 * activity each one starts. Before each test, fresh() resets the BackendServer, grants permissions
 * and reports a connected Wi-Fi network, so the app starts online. The helpers shownTab, started
 * and referral read state back as names and texts, which the tests compare with expected strings.
 */
package com.telrilio.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.telrilio.AppDriver;
import com.telrilio.StreamBoxTestRunner;
import com.telrilio.classes.AppConfig;
import com.telrilio.mobile.AppStartTest;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.NotificationActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.SearchNewActivity;
import com.telrilio.mobile.VideoPlayerEXOWatchNow;
import com.telrilio.stubserver.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;

/** The main screen: the drawer's items and the toolbar's items open their screens. */
@RunWith(StreamBoxTestRunner.class)
public class MainScreenTest {
    /**
     * The stub backend, started and reset before each test and passed to firstRun to sign in
     * against.
     */
    BackendServer server;

    @Before
    public void fresh() {
        server = BackendServer.start();
        // Reset after start so that server state left by an earlier test does not carry into this
        // one.
        server.reset();
        AppDriver.allowPermissions();
        // The network is marked as connected Wi-Fi before firstRun runs, so the app starts with a
        // live connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Returns the simple class name of the fragment now in container_body. When no fragment is
     * there, this throws NullPointerException instead of returning null, so it is called only
     * after a tab is shown.
     */
    static String shownTab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body).getClass().getSimpleName();
    }

    /**
     * Pops the next started activity from the shadow application, so each call consumes one start.
     * Returns null when nothing has started since the last call.
     */
    static String started() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * The user opens the drawer, scrolls its list to the item and taps it; the drawer then closes.
     * (Robolectric draws nothing, so the drawer's slide runs without its animation.)
     */
    static void tapDrawerItem(MainActivity main, int position) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so the drawer is open at once and its
        // list can be laid out.
        drawer.openDrawer(GravityCompat.START, false);
        RecyclerView list = main.findViewById(R.id.drawerList);
        // scrollToPosition only requests a scroll; the row's view exists after the next layout,
        // which untilDrawn is given as its condition, so the tap that follows finds a bound row.
        list.scrollToPosition(position);
        AppDriver.untilDrawn(() -> list.getLayoutManager().findViewByPosition(position) != null);
        AppDriver.tapDrawerItem(main, position);
        // Closed again so the next call opens a shut drawer afresh.
        drawer.closeDrawer(GravityCompat.START, false);
    }

    /** What the referral dialog says: the text and the subscriber's referral code from the start payload. */
    static String referral(MainActivity main) {
        // Reads the referral code stored in the app's preferences. The assert fails the test on an
        // empty code, so an empty code can never make the expected text match by accident.
        String code = main.getSharedPreferences(AppConfig.PREFS_NAME, 0).getString("referral_code", "");
        assertTrue(code.length() > 0);
        // The expected message is the referal1 string, one space, then the code.
        return main.getString(R.string.referal1) + " " + code;
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = AppStartTest.firstRun(server, "963944000401");
        // Drawer positions 1 to 6 open these fragments in this order. Position 0 is home, 7 opens
        // the referral dialog and 8 opens the logout dialog.
        List<String> tabs = Arrays.asList("HistoryFragment", "FavoritesFragment", "MyContentFragment",
                "FeedbackFragment", "SettingsFragment2", "SupportFragment");
        // position starts at 1, so tabs.get(position - 1) pairs position 1 with HistoryFragment
        // and position 6 with SupportFragment.
        for (int position = 1; position <= tabs.size(); position++) {
            tapDrawerItem(main, position);
            assertEquals(tabs.get(position - 1), shownTab(main));
        }
        // Home is tapped after the other tabs, so the screen is on HomeFragment before the two
        // dialogs open.
        tapDrawerItem(main, 0);
        assertEquals("HomeFragment", shownTab(main));

        tapDrawerItem(main, 7);
        assertEquals(referral(main), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Dismissed before the next tap so the referral dialog does not stay over the screen.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        tapDrawerItem(main, 8);
        // The logout confirmation is a plain Dialog, not an AlertDialog, so it is read through
        // ShadowDialog and its own icon_type_description view.
        Dialog logout = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.logout_message),
                ((TextView) logout.findViewById(R.id.icon_type_description)).getText().toString());
        // Showing the logout dialog leaves the tab unchanged: HomeFragment, set by position 0, is
        // still in place.
        assertEquals("HomeFragment", shownTab(main));
    }

    @Test
    public void toolbarItemsOpenTheirScreens() {
        MainActivity main = AppStartTest.firstRun(server, "963944000402");
        // pushes arrived: the push service stores their count and tells the main screen
        main.getSharedPreferences(AppConfig.PREFS_NAME, 0).edit().putString(AppConfig.NOTIFICATION_COUNT_KEY, "12").commit();
        // commit, unlike apply, writes the count before the broadcast is sent.
        main.sendBroadcast(new Intent("ActionNotificationCount").addCategory(Intent.CATEGORY_DEFAULT).putExtra("id", "1"));
        // 12 is more than 9, so the badge is expected to read 9+ instead of the number.
        AppDriver.until(() -> "9+".equals(((TextView) main.findViewById(R.id.actionbar_notifcation_textview)).getText().toString()));
        AppDriver.tap((View) main.findViewById(R.id.actionbar_notifcation_textview).getParent());
        assertEquals(NotificationActivity.class.getName(), started());

        // clickMenuItem invokes the activity's menu handling directly. Each started() call after
        // it consumes exactly that one start, so each check must follow its own click.
        shadowOf(main).clickMenuItem(R.id.search);
        assertEquals(SearchNewActivity.class.getName(), started());
        shadowOf(main).clickMenuItem(R.id.watchnow);
        assertEquals(VideoPlayerEXOWatchNow.class.getName(), started());
        shadowOf(main).clickMenuItem(R.id.referal_menu_item);
        // The referral menu item is expected to show the same message as drawer position 7.
        assertEquals(referral(main), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
