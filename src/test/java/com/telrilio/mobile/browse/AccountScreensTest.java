/*
 * Drives the app through whole screens under Robolectric against a local backend server, which is
 * started and reset before each test, with permissions granted up front. Each test registers its
 * own number through firstRun. It then works the drawer, dialogs, share sheets and started
 * activities through AppDriver, and checks what the app keeps in its preferences, sends to the
 * server and shows. The sharedText and pickSheetItem helpers read the latest started intent or
 * dialog, so each must run right after the action that produces it.
 */
package com.telrilio.mobile.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telrilio.AppDriver;
import com.telrilio.StreamBoxTestRunner;
import com.telrilio.classes.AppConfig;
import com.telrilio.mobile.AppStartTest;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.RegistrationActivity;
import com.telrilio.mobile.ShopServicesDetailsActivity;
import com.telrilio.mobile.SplashScreenActivity;
import com.telrilio.mobile.SupportActivity;
import com.telrilio.mobile.home.fragments.ServiceListFragment;
import com.telrilio.mobile.support.SupportFragment;
import com.telrilio.stubserver.BackendServer;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;

/** Log out, support, share and referral, the loyalty streak row and the profile picture. */
@RunWith(StreamBoxTestRunner.class)
public class AccountScreensTest {
    BackendServer server;

    @Before
    public void fresh() {
        server = BackendServer.start();
        server.reset();
        AppDriver.allowPermissions();
    }

    /**
     * Opens the app's preferences file by AppConfig.PREFS_NAME in private mode (0).
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.PREFS_NAME, 0);
    }

    @Test
    public void logOutKeepsOnlyTheLanguageAndOpensRegistrationWithItsSupportPage() {
        // Each test uses a different number, so server-side state such as the referral code or the
        // uploaded picture belongs to that test alone.
        MainActivity main = AppStartTest.firstRun(server, "963955000901");
        // Drawer item 8 opens the log-out confirmation, whose confirmed button does the log-out.
        AppDriver.tapDrawerItem(main, 8);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AppDriver.tap(dialog.findViewById(R.id.confirmed));
        RegistrationActivity registration = AppDriver.follow(RegistrationActivity.class);
        assertTrue(main.isFinishing());
        // A TreeMap sorts the keys, so the string form has a fixed order whatever order getAll
        // returns; only the tutorial flag and the language may remain.
        Map<String, Object> left = new TreeMap<>(prefs().getAll());
        assertEquals("{" + AppConfig.TUTORIAL_FLAG_KEY + "=1, " + AppConfig.LANGUAGES_KEY + "=en}", left.toString());
        AppDriver.tap(registration.findViewById(R.id.support_button));
        SupportActivity support = AppDriver.follow(SupportActivity.class);
        assertEquals(support.getString(R.string.support),
                ((TextView) support.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(support.getString(R.string.screens_support_message),
                ((TextView) support.findViewById(R.id.support_message)).getText().toString());
    }

    /** The text of the share sheet the app opened last. */
    static String sharedText() {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call reads
        // the next activity started after the previous call.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the text sits on that inner
        // intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void referralAndSharedItemsCarryTheirCodeAndLinkBackToTheItem() {
        MainActivity main = AppStartTest.firstRun(server, "963955001001");
        // the share row acts only once the drawer is fully open
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        AppDriver.until(() -> MainActivity.drawerOpen);
        // Drawer item 7 opens the referral dialog, whose positive button opens the share sheet.
        AppDriver.tapDrawerItem(main, 7);
        // the stand-in gives each number the referral code "R" + its last six digits
        AlertDialog referral = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the referal1 string, a space, and the code for this number.
        assertEquals(main.getString(R.string.referal1) + " R001001",
                shadowOf(referral).getMessage().toString());
        AppDriver.tap(referral.getButton(AlertDialog.BUTTON_POSITIVE));
        // The code must appear with a space on each side inside the shared text.
        assertTrue(sharedText().contains(" R001001 "));

        RecyclerView channels = null;
        // The channel list sits in a ServiceListFragment nested in the child fragments of whatever
        // fragment fills container_body; if several match, the last one wins.
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.container_body).getChildFragmentManager().getFragments()) {
            if (f instanceof ServiceListFragment) {
                channels = f.getView().findViewById(R.id.recyclerView);
            }
        }
        // channels is reassigned in the loop, so it is copied to an effectively final local that
        // the lambdas can capture.
        RecyclerView list = channels;
        AppDriver.until(() -> SearchAndVodTest.named(list, "Sport One") != null);
        AppDriver.tap(SearchAndVodTest.named(list, "Sport One"));
        ShopServicesDetailsActivity channel = AppDriver.follow(ShopServicesDetailsActivity.class);
        View share = channel.findViewById(R.id.share_button);
        // The share button only becomes visible after the details screen has loaded, so the tap
        // waits for it.
        AppDriver.until(() -> share.isShown());
        AppDriver.tap(share);
        String text = sharedText();
        // The shared text is the channel name, one space, and a link made of the server's base
        // URL, "share/service/" and the id 12.
        assertEquals("Sport One " + server.baseUrl() + "share/service/12", text);

        // the splash hands the link on and finishes in onCreate, so the system goes no further with it
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.lastIndexOf(' ') + 1)))).create().get();
        assertTrue(splash.isFinishing());
        ShopServicesDetailsActivity opened = AppDriver.follow(ShopServicesDetailsActivity.class);
        // The id from the link's path reaches the details screen as its "serviceid" extra.
        assertEquals("12", opened.getIntent().getStringExtra("serviceid"));

        // a link of another form: the splash starts the app as usual
        Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "share/bundle/1"))).setup();
        AppDriver.follow(MainActivity.class);
    }

    @Test
    public void theDrawerShowsTheLoyaltyStreakAndTheSupportPage() {
        MainActivity main = AppStartTest.firstRun(server, "963955001101");
        // the stand-in counts the registration as the first login and has the Login_Streak module on
        assertEquals(View.VISIBLE, main.findViewById(R.id.loyality_streak_linearlayout).getVisibility());
        assertEquals(main.getString(R.string.loyality_streak_text_one),
                ((TextView) main.findViewById(R.id.rate_description)).getText().toString());
        // The delta of 0 makes the rating match exactly 1.
        assertEquals(1f, ((RatingBar) main.findViewById(R.id.rating_indicater)).getRating(), 0f);
        AppDriver.tap(main.findViewById(R.id.loyality_streak_gift));
        assertEquals(main.getString(R.string.loyality_streak_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Drawer item 6 puts a SupportFragment into container_body of the same activity, whereas
        // the registration screen's button starts SupportActivity.
        AppDriver.tapDrawerItem(main, 6);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof SupportFragment);
        assertEquals(main.getString(R.string.support), ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(main.findViewById(R.id.support_message).isShown());
    }

    /** Picks a row of the bottom sheet on screen by its text. */
    public static void pickSheetItem(String text) {
        // The sheet is the first AbsListView found depth-first under the latest dialog's decor
        // view.
        AbsListView sheet = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class);
        for (int i = 0; i < sheet.getChildCount(); i++) {
            // Only the first TextView of each row is compared, so the text must match that label
            // exactly.
            TextView label = find(sheet.getChildAt(i), TextView.class);
            if (label.getText().toString().equals(text)) {
                AppDriver.pause();
                // performItemClick wants an adapter position, so the child index is offset by the
                // first visible position; for example, child 2 with first visible position 3
                // clicks position 5.
                sheet.performItemClick(sheet.getChildAt(i), sheet.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        // Reached only when no visible row carries the text, which fails the test with the text
        // named.
        throw new AssertionError("no " + text + " in the sheet");
    }

    /**
     * Depth-first search: returns the view itself if it is of the type, otherwise the first match
     * among its children in order, and null if there is none. The loop condition ends at once for
     * a view that is not a ViewGroup.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    @Config(shadows = FdImageDecoderShadow.class)
    public void aPickedPictureIsCroppedUploadedAndShownInTheDrawer() throws Exception {
        String msisdn = "963955001201";
        MainActivity main = AppStartTest.firstRun(server, msisdn);
        // a wide picture: the crop makes it square, at most 300 pixels a side
        Bitmap wide = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        // The picture is written to the app's cache directory so it can be handed back as a file
        // URI.
        File picked = new File(main.getCacheDir(), "holiday.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        AppDriver.tap(main.findViewById(R.id.profile_camera));
        pickSheetItem("Gallery");
        // Running the main looper until idle lets the start of the gallery chooser be recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // Sends the file URI back as if the user had picked it in the gallery, which should make
        // the app start the crop screen.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent cropRequest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), cropRequest.getComponent().getClassName());
        // setup runs the crop screen on the app's request; the result code and intent it records
        // are passed back to main as the crop's result.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropRequest).setup().get();
        shadowOf(main).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // The upload happens after the crop result arrives, so the test waits until the server
        // holds a picture for this number.
        AppDriver.until(() -> server.profilePicture(msisdn) != null);
        Bitmap uploaded = BitmapFactory.decodeByteArray(server.profilePicture(msisdn), 0, server.profilePicture(msisdn).length);
        assertEquals("300x300", uploaded.getWidth() + "x" + uploaded.getHeight());
        // The drawer's profile image must show a bitmap of the same 300 by 300 size as the upload.
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.profile_image)).getDrawable()).getBitmap();
        assertEquals("300x300", shown.getWidth() + "x" + shown.getHeight());
    }
}
