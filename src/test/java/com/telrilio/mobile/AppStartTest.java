/*
 * Drives the app's start in Robolectric against BackendServer. firstRun taps through language
 * choice and registration, waits for the server to issue a code, and broadcasts that code before
 * following into MainActivity. laterStart builds SplashScreenActivity again and follows to the
 * main screen. firstRun, homeTabs and laterStart are reused by the list tests and the start
 * command. Each test resets the shared server and allows permissions before starting.
 */
package com.telrilio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telrilio.AppDriver;
import com.telrilio.StreamBoxTestRunner;
import com.telrilio.classes.AppConfig;
import com.telrilio.stubserver.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: a first run from the launcher through language and registration to the main screen,
 * and a later start through the splash's bootstrap and version check.
 */
@RunWith(StreamBoxTestRunner.class)
public class AppStartTest {
    static final String MSISDN = "963944000111";
    BackendServer server;

    @Before
    public void fresh() {
        // The runner starts one server for the whole JVM and all test classes use it, so it is
        // reset before each test.
        server = BackendServer.start();
        server.reset();
        AppDriver.allowPermissions();
    }

    /** Language, phone number, the code the stand-in issued (delivered as the SMS would be), main screen. */
    public static MainActivity firstRun(BackendServer server, String msisdn) {
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        AppDriver.tap(language.findViewById(R.id.english));
        RegistrationActivity registration = AppDriver.follow(RegistrationActivity.class);
        ((EditText) registration.findViewById(R.id.phonenumber)).setText(msisdn);
        AppDriver.tap(registration.findViewById(R.id.register));
        // The code exists only once the registration request has reached the server. It is then
        // sent with the "com.apli.tv.notifycode" action, limited to the app's own package, where
        // an SMS would otherwise deliver it.
        AppDriver.until(() -> server.issuedCode(msisdn) != null);
        AppDriver.pause();
        registration.sendBroadcast(new Intent("com.apli.tv.notifycode").putExtra("code", server.issuedCode(msisdn))
                .setPackage(registration.getPackageName()));
        return AppDriver.follow(MainActivity.class);
    }

    /**
     * Waits until the pager has an adapter with at least one page, then returns the page count.
     */
    static int homeTabs(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.materialviewpager_viewpager);
        AppDriver.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return pager.getAdapter().getCount();
    }

    @Test
    public void firstRunRegistersAndReachesTheHomeTabs() {
        MainActivity main = firstRun(server, MSISDN);
        assertEquals(6, homeTabs(main));
        // A completed registration leaves an "auth" entry in the app's preferences.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.PREFS_NAME, 0).contains("auth"));
    }

    /** A later start, where the app restarts: the splash bootstraps, the main screen opens. */
    static MainActivity laterStart() {
        // Only the splash is built; follow picks up the MainActivity it starts.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        return AppDriver.follow(MainActivity.class);
    }

    @Test
    public void laterStartBootstrapsThroughTheSplash() {
        firstRun(server, MSISDN);
        // Bootstrap calls already made by the first run are counted, so the later start is checked
        // to add exactly one.
        int bootstraps = server.calls("aplitv_bootstrap");
        assertEquals(6, homeTabs(laterStart()));
        assertEquals(bootstraps + 1, server.calls("aplitv_bootstrap"));
    }

    @Test
    public void aForcedUpdateStopsTheStartAtItsDialog() {
        firstRun(server, MSISDN);
        // The server is told to answer the version check with update "1" before the splash is
        // built.
        server.setUpdate("1");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        String update = splash.getString(R.string.update);
        // Polls the shown dialogs for a visible one whose confirmed button carries the update
        // text.
        AppDriver.until(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView button = dialog.isShowing() ? dialog.findViewById(R.id.confirmed) : null;
                if (button != null && update.equals(button.getText().toString())) {
                    return true;
                }
            }
            return false;
        });
        // No started activity is left queued, so the start stopped at the dialog.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
