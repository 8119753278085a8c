/*
 * Drives the account screens under Robolectric against a stub backend: the notification list and
 * its toolbar badge, the feedback form, settings for push, language, bitrate and subtitles, and
 * linking or releasing devices. Each test resets the backend and runs the first start for its own
 * number. It then taps views and waits with AppDriver until the backend or the shared preferences
 * show the expected state. shownDialogText, deviceRow and release are helpers used by more than
 * one test, and release needs the server to issue an SMS code for the number before it can
 * confirm.
 */
package com.telrilio.mobile.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.telrilio.AppDriver;
import com.telrilio.StreamBoxTestRunner;
import com.telrilio.classes.AppConfig;
import com.telrilio.mobile.AppStartTest;
import com.telrilio.mobile.BitrateSelectionActivity;
import com.telrilio.mobile.DeviceManagmentActivity;
import com.telrilio.mobile.LinkDeviceActivity;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.NotificationActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.ShopServicesDetailsActivity;
import com.telrilio.mobile.SplashScreenActivity;
import com.telrilio.mobile.SubtitleSelectionActivity;
import com.telrilio.mobile.Tutorial;
import com.telrilio.mobile.UserProfileReleaseDevice;
import com.telrilio.mobile.UserProfileShowDevices;
import com.telrilio.mobile.firebasenotification.MyFirebaseMessagingService;
import com.telrilio.stubserver.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

/** Notifications, feedback, settings and linked devices, from the main screen's toolbar and drawer. */
@RunWith(StreamBoxTestRunner.class)
public class AccountSettingsTest {
    /**
     * The stub backend, fetched and reset before each test so server state and call counts start
     * empty.
     */
    BackendServer server;

    @Before
    public void fresh() {
        server = BackendServer.start();
        server.reset();
        AppDriver.allowPermissions();
    }

    /**
     * The badge text reads "" when nothing is counted.
     */
    static String badge(MainActivity main) {
        return ((TextView) main.findViewById(R.id.actionbar_notifcation_textview)).getText().toString();
    }

    @Test
    public void notificationsPageOpenClearAndTheBadgeFollows() {
        String msisdn = "963988000201";
        MainActivity main = AppStartTest.firstRun(server, msisdn);
        // Firebase hands the app a message to store: the badge counts it
        Map<String, String> push = new HashMap<>();
        // Keys the messaging service reads from the data payload.
        push.put("id", "5");
        push.put("Title", "Welcome");
        push.put("Message", "Thank you for joining");
        push.put("insert", "1");
        // The service is built directly and its handler called as Firebase would call it on a
        // push.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x@fcm").setData(push).build());
        AppDriver.until(() -> badge(main).equals("1"));

        // The badge's parent is the clickable toolbar item.
        AppDriver.tap((View) main.findViewById(R.id.actionbar_notifcation_textview).getParent());
        NotificationActivity screen = AppDriver.follow(NotificationActivity.class);
        // Pausing the main screen here lets the later resume refresh its badge.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main); // the main screen goes behind
        ListView list = screen.findViewById(R.id.notification_listview);
        // The count holds one row that is not a notification. Four notifications show first, and
        // scrolling to the end loads a fifth.
        AppDriver.untilDrawn(() -> list.getCount() == 1 + 4);
        PersonalAreaTest.scrollToEnd(list);
        AppDriver.untilDrawn(() -> list.getCount() == 1 + 5);

        PersonalAreaTest.showRow(list, 1);
        // Tapping the first notification opens the channel page for service 16 and marks
        // notification 1 read on the server.
        PersonalAreaTest.tapRow(list, 1);
        assertEquals("16", PersonalAreaTest.started(ShopServicesDetailsActivity.class).getStringExtra("serviceid"));
        assertEquals("read", server.notificationState(msisdn, "1"));

        PersonalAreaTest.showRow(list, 2);
        // Swiping row 2 away clears notification 2 on the server. The list drops back to 1 + 4
        // while notification 3 stays unread.
        AppDriver.swipeAway(list, 2);
        AppDriver.until(() -> server.notificationState(msisdn, "2").equals("cleared"));
        assertEquals(1 + 4, list.getCount());
        assertEquals("unread", server.notificationState(msisdn, "3"));

        shadowOf(screen).clickMenuItem(R.id.clear_notifications);
        AppDriver.idleFor(1100);
        AppDriver.until(() -> server.notificationState(msisdn, "3").equals("cleared"));
        // Clearing all leaves only the extra row.
        assertEquals(1, list.getCount());

        screen.onBackPressed();
        // Resuming the main screen refreshes the badge to empty.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals("", badge(main));
    }

    /** The text of the app's own dialog layout that is showing, or null. */
    static String shownDialogText() {
        // With the app's own layout the text sits in R.id.name; otherwise the platform message is
        // used, and String.valueOf turns a null message into "null".
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView name = dialog.findViewById(R.id.name);
        // null is returned when no alert dialog exists or the latest one is not showing.
        return name != null ? name.getText().toString() : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void feedbackSendsTitleAndRatingAndRefusesAnEmptyForm() {
        String msisdn = "963988000202";
        MainActivity main = AppStartTest.firstRun(server, msisdn);
        // Drawer item 4 loads the feedback form into the main screen.
        AppDriver.tapDrawerItem(main, 4);
        AppDriver.untilDrawn(() -> main.findViewById(R.id.submit) != null);

        AppDriver.tap(main.findViewById(R.id.submit));
        // The empty form is refused locally, so no save call reaches the server.
        assertEquals("Please fill in all the fields.", shownDialogText());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(0, server.calls("aplitv_saveUserFeedback"));

        ((EditText) main.findViewById(R.id.feedback_title)).setText("Great channels");
        // The "awsome" button rates 3 and "dislike" rates 1, as the saved ratings show.
        AppDriver.tap(main.findViewById(R.id.awsome));
        AppDriver.tap(main.findViewById(R.id.submit));
        AppDriver.until(() -> "Thank you for your feedback.".equals(shownDialogText()));
        assertEquals("3", server.feedback().get(0).get("rating"));
        assertEquals("Great channels", server.feedback().get(0).get("title"));

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        AppDriver.tap(main.findViewById(R.id.dislike));
        AppDriver.tap(main.findViewById(R.id.submit));
        AppDriver.until(() -> server.feedback().size() == 2);
        assertEquals("1", server.feedback().get(1).get("rating"));
        // The second send's empty title shows the form was cleared after the first, yet a rating
        // alone is accepted.
        assertEquals("", server.feedback().get(1).get("title"));
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.PREFS_NAME, 0);
    }

    @Test
    public void settingsSendAndKeepPushRestartInTheLanguageAndSaveBitrateAndSubtitles() {
        String msisdn = "963988000203";
        MainActivity main = AppStartTest.firstRun(server, msisdn);
        AppDriver.tapDrawerItem(main, 5);
        AppDriver.untilDrawn(() -> main.findViewById(R.id.notification_switch) != null);
        SwitchCompat push = main.findViewById(R.id.notification_switch);
        // Push starts on, once the settings have loaded.
        AppDriver.until(() -> push.isChecked());
        AppDriver.tap(push);
        // Turning it off sends flag "0" to the server and stores "0" in the preferences.
        AppDriver.until(() -> "0".equals(server.settings(msisdn).get("notification_flag")));
        AppDriver.until(() -> "0".equals(prefs().getString(AppConfig.NOTIFICATION_PREF_KEY, "")));

        // Choosing French saves the language and restarts the main screen with an extra that turns
        // off the continue-watching dialog.
        AppDriver.tap(main.findViewById(R.id.french));
        MainActivity restarted = AppDriver.follow(MainActivity.class);
        assertEquals("disableContinueWatchingDialog", restarted.getIntent().getStringExtra("disableContinueWatchingDialog"));
        assertTrue(main.isFinishing());
        assertEquals("fr", server.settings(msisdn).get("language"));
        assertEquals("fr", prefs().getString(AppConfig.LANGUAGES_KEY, ""));
        assertEquals("fr", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        AppDriver.tapDrawerItem(restarted, 5);
        AppDriver.untilDrawn(() -> restarted.findViewById(R.id.notification_switch) != null);
        // Waits for the restarted page's settings request before reading the switch, which stays
        // off as saved.
        AppDriver.until(() -> server.calls("aplitv_getSetUserSettings") == 4);
        assertFalse(((SwitchCompat) restarted.findViewById(R.id.notification_switch)).isChecked());

        // The bitrate and subtitle pages are opened directly. Each stores its choice and finishes.
        BitrateSelectionActivity bitrate = Robolectric.buildActivity(BitrateSelectionActivity.class).setup().get();
        AppDriver.tap(bitrate.findViewById(R.id.low_button));
        assertTrue(bitrate.isFinishing());
        assertEquals("low", prefs().getString(AppConfig.BITRATE_PREF_KEY, ""));
        SubtitleSelectionActivity subtitles = Robolectric.buildActivity(SubtitleSelectionActivity.class).setup().get();
        AppDriver.tap(subtitles.findViewById(R.id.arabic_subtitle_button));
        assertTrue(subtitles.isFinishing());
        assertEquals("arabic", prefs().getString(AppConfig.SUBTITLE_PREF_KEY, ""));
    }

    @Test
    public void linkingThisDeviceWithAnotherAccountsCodeRestartsTheApp() {
        String owner = "963988000204";
        // The owner is registered as a separate account with its own link code.
        server.register(owner);
        String msisdn = "963988000205";
        MainActivity main = AppStartTest.firstRun(server, msisdn);
        AppDriver.tapDrawerItem(main, 5);
        AppDriver.untilDrawn(() -> main.findViewById(R.id.mydevices) != null);
        AppDriver.tap(main.findViewById(R.id.mydevices));
        DeviceManagmentActivity devices = AppDriver.follow(DeviceManagmentActivity.class);
        AppDriver.tap(devices.findViewById(R.id.linkadevice));
        LinkDeviceActivity link = AppDriver.follow(LinkDeviceActivity.class);
        EditText code = link.findViewById(R.id.code);

        // Picks a code sure to differ from the owner's: "000001" if the owner's is "000000", else
        // "000000".
        code.setText("000000".equals(server.linkCode(owner)) ? "000001" : "000000");
        AppDriver.tap(link.findViewById(R.id.confirm));
        // A wrong code empties the field and adds no device to the owner.
        AppDriver.until(() -> code.getText().length() == 0);
        assertEquals(1, server.devices(owner).size());

        // The right code links this device to the owner: two devices there, none left on this
        // number, and the app restarts at the splash screen.
        code.setText(server.linkCode(owner));
        AppDriver.tap(link.findViewById(R.id.confirm));
        PersonalAreaTest.started(SplashScreenActivity.class);
        assertEquals(2, server.devices(owner).size());
        assertTrue(server.devices(msisdn).isEmpty());
    }

    /** The row of the device list whose name reads so (the current device reads "Current device"). */
    static int deviceRow(ListView list, boolean current) {
        // Only the list's current child views are searched, not rows scrolled out of view.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (PersonalAreaTest.rowText(list, i, R.id.device_id).equals("Current device") == current) {
                return i;
            }
        }
        // Fails the test when no row matches.
        throw new AssertionError("no such device row");
    }

    /** Releases the device of a row with the code the stand-in sent by SMS; returns the release screen. */
    UserProfileReleaseDevice release(ListView list, int row, String msisdn) {
        // The release screen asks the server to send a code, waits until one is issued for the
        // number, types it in and confirms.
        PersonalAreaTest.tapRow(list, row);
        UserProfileReleaseDevice screen = AppDriver.follow(UserProfileReleaseDevice.class);
        AppDriver.tap(screen.findViewById(R.id.release_button));
        AppDriver.until(() -> server.issuedCode(msisdn) != null);
        ((EditText) screen.findViewById(R.id.code)).setText(server.issuedCode(msisdn));
        AppDriver.tap(screen.findViewById(R.id.confirmation_button));
        AppDriver.until(() -> "The device was released.".equals(shownDialogText()));
        AppDriver.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmed));
        return screen;
    }

    @Test
    public void devicesAreListedAndReleasedWithTheSmsCodeAndReleasingThisOneEndsTheSession() {
        String msisdn = "963988000206";
        MainActivity main = AppStartTest.firstRun(server, msisdn);
        // Registering this number again puts a second device in its list.
        server.register(msisdn);
        AppDriver.tap(main.findViewById(R.id.my_devices));
        UserProfileShowDevices shown = AppDriver.follow(UserProfileShowDevices.class);
        ListView list = shown.findViewById(R.id.list_devices);
        AppDriver.untilDrawn(() -> list.getChildCount() == 2);

        UserProfileReleaseDevice other = release(list, deviceRow(list, false), msisdn);
        assertTrue(other.isFinishing());
        assertEquals(1, server.devices(msisdn).size());
        // The release screen's result, code 200, is fed back to the list screen, which reloads to
        // one row.
        shadowOf(shown).receiveResult(shadowOf(shown).getNextStartedActivityForResult().intent, 200, other.getIntent());
        AppDriver.untilDrawn(() -> list.getChildCount() == 1);

        // Releasing the current device ends the session: the tutorial starts, the "auth"
        // preference is gone and the tutorial flag reads "1".
        release(list, deviceRow(list, true), msisdn);
        PersonalAreaTest.started(Tutorial.class);
        assertTrue(server.devices(msisdn).isEmpty());
        assertFalse(prefs().contains("auth"));
        assertEquals("1", prefs().getString(AppConfig.TUTORIAL_FLAG_KEY, ""));
    }
}
