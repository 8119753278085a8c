package com.telrilio.mobile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrilio.AppDriver;
import com.telrilio.StreamBoxTestRunner;
import com.telrilio.stubserver.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The start command (see README), not one of the tests: surefire runs it only when it is named
 * (-Dtest=StartApp). It runs the launcher in Robolectric against the backend stand-in as a first
 * run (language, registration with the code the stand-in issued, delivered as the SMS would be),
 * then starts again where the app restarts (splash, bootstrap), and prints what the main screen
 * shows each time.
 */
@RunWith(StreamBoxTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        BackendServer server = BackendServer.start();
        AppDriver.allowPermissions();
        System.out.println("backend stand-in: " + server.baseUrl());
        MainActivity main = AppStartTest.firstRun(server, "963900000001");
        print("first run", main);
        // The first main screen is finished, so the next start is one where the app restarts.
        main.finish();
        print("later start", AppStartTest.laterStart());
    }

    static void print(String run, MainActivity main) {
        System.out.println("== main screen after the " + run + ": " + AppStartTest.homeTabs(main) + " home tabs");
        // Pending work runs first, so the texts read are those of the loaded screen.
        AppDriver.pause();
        // Insertion order keeps the order of the view tree, and a text that repeats is printed
        // once.
        Set<String> texts = new LinkedHashSet<>();
        collect(main.getWindow().getDecorView(), texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }

    static void collect(View view, Set<String> texts) {
        // A view that is not visible is skipped together with its whole subtree. Empty texts are
        // skipped below as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
