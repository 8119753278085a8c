/*
 * Robolectric tests of the first-run and later-start flows. They cover the language choice in
 * LanguageActivity and registration by phone number and SMS code in RegistrationActivity. They
 * also cover the splash screen's outcomes for an offered update, a session the server rejects, and
 * a read timeout. prefs is the app's own preferences file, so tests can seed the stored number and
 * session and read back what the app saved. The helpers chain: registration() goes through the
 * English choice to the registration screen, submitNumber fills and sends the number, and
 * laterStart seeds a stored session before building the splash.
 */
package com.telrilio.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.telrilio.AppDriver;
import com.telrilio.StreamBoxTestRunner;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.MenuStore;
import com.telrilio.database.PlaylistStore;
import com.telrilio.mobile.AppStartTest;
import com.telrilio.mobile.LanguageActivity;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.RegistrationActivity;
import com.telrilio.mobile.SplashScreenActivity;
import com.telrilio.stubserver.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/**
 * The first-run language choice, registration by phone and SMS code, and the later start's
 * branches after the bootstrap (optional update, unknown session, timeout).
 */
@RunWith(StreamBoxTestRunner.class)
public class RegistrationTest {
    BackendServer server;
    /**
     * The same preferences file the app uses, AppConfig.PREFS_NAME opened in private mode (0).
     */
    SharedPreferences prefs;

    @Before
    public void fresh() {
        server = BackendServer.start();
        // Reset after start so calls and forms counted here come from this test alone.
        server.reset();
        AppDriver.allowPermissions();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.PREFS_NAME, 0);
    }

    @After
    public void englishAgain() {
        // Locale.setDefault is process-wide, so without this step the Arabic choice in one test
        // would leave later tests running in Arabic.
        Locale.setDefault(Locale.US);
    }

    static Intent nextStarted() {
        // Consumes the next started activity, or returns null when nothing has started since the
        // last read.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String dialogText(Dialog dialog, int id) {
        // Reads a TextView inside a custom dialog by id; a missing view makes this throw
        // NullPointerException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void languageIsSavedAppliedAndBackMarksTheTutorialSeen() {
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        AppDriver.tap(language.findViewById(R.id.arabic));
        // Tapping Arabic is checked three ways in turn: the stored language, the JVM default
        // locale and the activity's resource configuration.
        assertEquals("ar", prefs.getString(AppConfig.LANGUAGES_KEY, ""));
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertEquals("ar", language.getResources().getConfiguration().locale.getLanguage());
        assertEquals(RegistrationActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the next start shows the choice again until the user leaves it by back
        language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // A second start with no tap starts nothing, because the choice is shown again.
        assertNull(nextStarted());
        language.onBackPressed();
        // Back stores "1" under TUTORIAL_FLAG_KEY.
        assertEquals("1", prefs.getString(AppConfig.TUTORIAL_FLAG_KEY, ""));
        // With that flag set, building LanguageActivity again moves straight to
        // RegistrationActivity without a tap.
        Robolectric.buildActivity(LanguageActivity.class).setup();
        assertEquals(RegistrationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    static RegistrationActivity registration() {
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // English is picked so the texts the tests compare with getString are in the default
        // language.
        AppDriver.tap(language.findViewById(R.id.english));
        // follow is handed the class that the tap is expected to start.
        return AppDriver.follow(RegistrationActivity.class);
    }

    static void submitNumber(RegistrationActivity registration, String msisdn) {
        ((EditText) registration.findViewById(R.id.phonenumber)).setText(msisdn);
        AppDriver.tap(registration.findViewById(R.id.register));
    }

    @Test
    public void registersWithAReferralCodeAndStoresTheCatalogue() {
        String msisdn = "963944000301";
        RegistrationActivity registration = registration();
        // The referral box is ticked before the code is typed; the code is expected in the
        // bootstrap form as referred_by.
        AppDriver.tap(registration.findViewById(R.id.referal_checkbx));
        ((EditText) registration.findViewById(R.id.refer_code)).setText("R000999");
        submitNumber(registration, msisdn);
        View code = registration.findViewById(R.id.activationcode);
        // The activation code field becoming visible marks that the bootstrap reply came back.
        AppDriver.until(() -> code.getVisibility() == View.VISIBLE);
        assertEquals("R000999", server.lastForm("aplitv_bootstrap").get("referred_by"));
        // The number field is disabled once the code is requested, so the number cannot change
        // between request and confirmation.
        assertFalse(registration.findViewById(R.id.phonenumber).isEnabled());

        // The code arrives as the SMS does, through the SMS Retriever, which fills it in and confirms.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        // The SMS Retriever broadcast is sent with SEND_PERMISSION, which is granted just above.
        // The pause lets earlier main-thread work finish before the SMS arrives.
        AppDriver.pause();
        // The message wraps the code the server issued for this number in other words, so the app
        // has to pick the code out of the text.
        registration.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your StreamBox code is " + server.issuedCode(msisdn) + " FA+9qCX9VSu"));
        // Only a correct code leads to MainActivity; the stored user, session and catalogue are
        // checked after that.
        AppDriver.follow(MainActivity.class);
        // user holds the registered number, and auth holds a non-empty session.
        assertEquals(msisdn, prefs.getString("user", ""));
        assertFalse(prefs.getString("auth", "").isEmpty());
        // Each store is opened on the registration context and closed after it is read. The counts
        // are what this test expects from the catalogue saved during registration.
        MenuStore menu = new MenuStore(registration);
        menu.open();
        assertEquals(6, menu.getMenuItems().size());
        menu.close();
        PlaylistStore playlist = new PlaylistStore(registration);
        playlist.open();
        assertEquals(2, playlist.getPlaylistItems().size()); // the free channels' streams
        playlist.close();
    }

    @Test
    public void aBadNumberIsRefusedBeforeAnyRequestAndAWrongCodeIsRefused() {
        String msisdn = "963944000302";
        RegistrationActivity registration = registration();
        // 96394400 has 8 digits, fewer than the 12 of the valid numbers used here, so it is
        // refused on the field with invalid_number.
        submitNumber(registration, "96394400");
        assertEquals(registration.getString(R.string.invalid_number),
                ((EditText) registration.findViewById(R.id.phonenumber)).getError().toString());
        // The pause gives any request time to start, so a count of 0 means none was sent, not just
        // none yet.
        AppDriver.pause();
        assertEquals(0, server.calls("aplitv_bootstrap"));

        submitNumber(registration, msisdn);
        EditText code = registration.findViewById(R.id.activationcode);
        AppDriver.until(() -> code.getVisibility() == View.VISIBLE);
        // Appending 9 to the issued code makes it wrong while keeping it non-empty.
        code.setText(server.issuedCode(msisdn) + "9");
        AppDriver.tap(registration.findViewById(R.id.confirm));
        // getLatestAlertDialog is null until an alert is shown, so the null check comes before
        // reading the title.
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && registration.getString(R.string.wrong_code)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // After a wrong code the field is cleared, nothing is started and no user is stored.
        assertEquals("", code.getText().toString());
        assertNull(nextStarted());
        assertFalse(prefs.contains("user"));
    }

    /** The splash of a later start, for a phone that registered before (or whose session is given). */
    SplashScreenActivity laterStart(String msisdn, String auth) {
        // commit writes synchronously, so the splash built on the next line reads these values.
        prefs.edit().putString("phonenumb", msisdn).putString("auth", auth).commit();
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    static Dialog shownDialog() {
        // Both checks are needed: a dialog must exist and be showing, so a dismissed earlier
        // dialog does not count.
        AppDriver.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anOptionalUpdateCanBeSkipped() {
        // The server is set to offer an update before the start; the skip button then lets the
        // start continue to MainActivity.
        server.setUpdate("2");
        // server.register gives a session for the number, so this start is for a known subscriber.
        SplashScreenActivity splash = laterStart("963944000303", server.register("963944000303"));
        Dialog dialog = shownDialog();
        assertEquals(splash.getString(R.string.update_available), dialogText(dialog, R.id.icon_type_description));
        AppDriver.tap(dialog.findViewById(R.id.skip));
        AppDriver.follow(MainActivity.class);
    }

    @Test
    public void anUnknownSessionSendsTheUserToRegistration() {
        // A session value the server does not know, so the start is expected to be refused.
        SplashScreenActivity splash = laterStart("963944000304", "no-longer-known");
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.unauthorized_access), shadowOf(dialog).getMessage().toString());
        // The default "x" tells a cleared session (empty string) apart from a removed key, which
        // would return "x".
        assertEquals("", prefs.getString("auth", "x"));
        AppDriver.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button of the unauthorized dialog leads to registration.
        assertEquals(RegistrationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aTimeoutOffersARetry() {
        // READ_TIMEOUT is a static that the app reads, so it is saved here and restored in
        // finally. Otherwise later tests would run with 500.
        int timeout = AppConfig.READ_TIMEOUT;
        AppConfig.READ_TIMEOUT = 500;
        // The bootstrap delay of 2000 is four times the 500 timeout, so the read fails and the
        // connection-failure dialog shows.
        server.delay("aplitv_bootstrap", 2000);
        try {
            SplashScreenActivity splash = laterStart("963944000305", server.register("963944000305"));
            Dialog dialog = shownDialog();
            assertEquals(splash.getString(R.string.Connection_failure_title), dialogText(dialog, R.id.icon_type_description));
            // Nothing starts while the failure dialog is up.
            assertNull(nextStarted());
            // The delay is cleared before the retry, so the second request finishes within the
            // timeout.
            server.delay("aplitv_bootstrap", 0);
            AppDriver.tap(dialog.findViewById(R.id.retry));
            AppDriver.follow(MainActivity.class);
        } finally {
            AppConfig.READ_TIMEOUT = timeout;
            // Clearing the delay again in finally covers an assert failing before the retry.
            server.delay("aplitv_bootstrap", 0);
        }
    }
}
