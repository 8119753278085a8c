package com.telrilio.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.telrilio.database.BundleDao;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.BundleInfo;
import model.EpgEntry;
import model.MenuItem2;
import model.VideoInfo;

/**
 * Static helpers shared by the server calls and the screens.
 */
public class AppUtils {

    /**
     * Preference key of the time (milliseconds, as a string) of the last complete catalog refresh.
     */
    static String REFRESH_TIME_KEY = "refresh_time";

    /**
     * The installed app's package info; versionName is what the server calls send as the app
     * version. Null if the package manager does not know the package.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("getPackageInfo", "" + e.getMessage());
            return null;
        }
    }

    /**
     * The hardware address of the named network interface as upper-case hex pairs joined by
     * colons, for example "02:00:00:AB:CD:EF", or "" when the interface is absent or has none.
     */
    public static String getMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (!networkInterface.getName().equalsIgnoreCase(interfaceName)) continue;
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder address = new StringBuilder();
                for (byte b : mac) {
                    if (address.length() != 0) address.append(':');
                    address.append(String.format("%02X", b));
                }
                return address.toString();
            }
        } catch (Exception e) {
            Log.v("getMacAddress", "" + e.getMessage());
        }
        return "";
    }

    /**
     * Marks the local catalog as stale before a bootstrap: the saved refresh time is removed, so
     * it stands again only after saveRefreshTime at the end of a complete refresh.
     */
    public static void refreshAppState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AppConfig.PREFS_NAME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(REFRESH_TIME_KEY);
        editor.commit();
    }

    /**
     * Saves the current time as the time of the last complete catalog refresh.
     */
    public static void saveRefreshTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AppConfig.PREFS_NAME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REFRESH_TIME_KEY, String.valueOf(System.currentTimeMillis()));
        editor.commit();
    }

    /**
     * A loading dialog (a spinner, no title) that the back key does not close. It is not shown
     * here. Null when it cannot be built for this activity.
     */
    public static Dialog createLoadingDialogSafe(Activity activity) {
        return createLoadingDialog(activity, false);
    }

    /**
     * The same loading dialog as createLoadingDialogSafe, but the back key closes it.
     */
    public static Dialog createVodLoadingDialogCancelable(Activity activity) {
        return createLoadingDialog(activity, true);
    }

    static Dialog createLoadingDialog(Activity activity, boolean cancelable) {
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(new ProgressBar(activity));
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        } catch (Exception e) {
            Log.v("createLoadingDialog", "" + e.getMessage());
            return null;
        }
    }

    /**
     * Request code of the player screens started for a result, the same as the shop pages use.
     */
    static int PLAYER_REQUEST_CODE = 2000;

    /**
     * A string of the app's resources by its name. The screens' R class is not part of every
     * build this class is in, so the resources are looked up by name.
     */
    static String text(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /**
     * Starts the app's screen of the given class name with these extras, for a result when
     * forResult is true.
     */
    static void openScreen(Activity activity, String screen, Bundle extras, boolean forResult) {
        Intent intent = new Intent().setClassName(activity, screen);
        intent.putExtras(extras);
        if (forResult) {
            activity.startActivityForResult(intent, PLAYER_REQUEST_CODE);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Starts the app anew from the splash screen (as after a 203 reply): the task is cleared and
     * this screen finishes.
     */
    public static void restartToSplash(Activity activity) {
        Intent intent = new Intent().setClassName(activity, "com.telrilio.mobile.SplashScreenActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * A session the server no longer knows (203): the app restarts from the splash screen.
     */
    public static void handleSessionExpired(Activity activity) {
        restartToSplash(activity);
    }

    /**
     * Opens the live player on the given channel.
     */
    public static void openVideoPlayerWatchNow(Activity activity, String serviceId, boolean forResult) {
        Bundle extras = new Bundle();
        extras.putString("serviceid", serviceId);
        openScreen(activity, "com.telrilio.mobile.VideoPlayerEXOWatchNow", extras, forResult);
    }

    /**
     * The same as openVideoPlayerWatchNow.
     */
    public static void openLiveService(Activity activity, String serviceId, boolean forResult) {
        openVideoPlayerWatchNow(activity, serviceId, forResult);
    }

    /**
     * Opens the radio player on the given channel.
     */
    public static void openRadioPlayer(Activity activity, String serviceId, boolean forResult) {
        Bundle extras = new Bundle();
        extras.putString("serviceid", serviceId);
        openScreen(activity, "com.telrilio.mobile.RadioPlayerActivityNew", extras, forResult);
    }

    /**
     * Opens the movie player on the given video of the service.
     */
    public static void openVodPlayer(Activity activity, String serviceId, VideoInfo video) {
        Bundle extras = new Bundle();
        extras.putString("serviceid", serviceId);
        extras.putString("videoid", video.videoId);
        extras.putString("videoname", video.videoName);
        openScreen(activity, "com.telrilio.mobile.VideoPlayerEXOActivity", extras, false);
    }

    /**
     * Opens the movie player on a trailer: the player fetches the trailer's link and records no
     * play of it.
     */
    public static void openTrailerPlayer(Activity activity, String serviceId, String trailerId, String title) {
        Bundle extras = new Bundle();
        extras.putString("serviceid", serviceId);
        extras.putString("videoid", trailerId);
        extras.putString("videoname", title);
        extras.putString("isTrailer", "1");
        openScreen(activity, "com.telrilio.mobile.VideoPlayerEXOActivity", extras, false);
    }

    /**
     * The link shareContent sends: SERVER_BASE_URL + "share/service/<service id>" or
     * "share/video/<service id>/<video id>".
     */
    static String shareLink(String kind, String serviceId, String videoId) {
        String link = AppConfig.SERVER_BASE_URL + "share/" + kind.toLowerCase() + "/" + serviceId;
        if (!videoId.equals("")) {
            link += "/" + videoId;
        }
        return link;
    }

    /**
     * Shares a channel ("Service") or a video ("Video") as its name and a link to it, which the
     * app opens again through handleDeepLink. type is the service type; only live channels have a
     * share button.
     */
    public static void shareContent(Activity activity, String kind, String serviceId, String videoId, String type, String name) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, name);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, name + " " + shareLink(kind, serviceId, videoId));
        activity.startActivity(Intent.createChooser(sharingIntent, text(activity, "share_app_button")));
    }

    /**
     * Opens the page of a shared link (the splash screen's intent data, as shareContent makes
     * it) and finishes the splash. The page fetches the item from the server, as for a
     * notification, and reopens the splash when it closes. Throws on a link of another form.
     */
    public static void handleDeepLink(Activity activity) {
        List<String> path = activity.getIntent().getData().getPathSegments();
        int at = path.indexOf("share");
        String kind = path.get(at + 1);
        Bundle extras = new Bundle();
        extras.putString("serviceid", path.get(at + 2));
        String screen;
        if (kind.equals("service")) {
            extras.putString("services_notificationbackground", "1");
            screen = "com.telrilio.mobile.ShopServicesDetailsActivity";
        } else if (kind.equals("video")) {
            extras.putString("videoid", path.get(at + 3));
            extras.putString("videoname", path.get(at + 3));
            extras.putString("videos_notificationbackground", "1");
            screen = "com.telrilio.mobile.ShopVODDetailsActivity";
        } else {
            throw new IllegalArgumentException("Not a share link: " + activity.getIntent().getData());
        }
        openScreen(activity, screen, extras, false);
        activity.finish();
    }

    /**
     * Shows the user's referral code; its share button sends the app's share text with the code
     * and the download link.
     */
    public static void showReferralDialog(final Activity activity) {
        final String referralCode = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0).getString("referral_code", "");
        new AlertDialog.Builder(activity)
                .setTitle(text(activity, "apputils_referral_title"))
                .setMessage(text(activity, "referal1") + " " + referralCode)
                .setNegativeButton(text(activity, "cancel"), null)
                .setPositiveButton(text(activity, "share_app_button"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = text(activity, "share_app_text_send") + " " + text(activity, "referal1") + " " + referralCode + " " + text(activity, "referal2") + " " + AppConfig.APK_DOWNLOAD_URL_BACKUP;
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
                        activity.startActivity(Intent.createChooser(sharingIntent, text(activity, "share_app")));
                    }
                })
                .show();
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = CastManager.getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * The same as isNetworkConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * The same as isNetworkConnected.
     */
    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * False on a 2G or 3G mobile network (by its TelephonyManager network type) and when not
     * connected; Wi-Fi and faster mobile networks are allowed for playing and buying.
     */
    public static boolean isConnectedToAllowedNetwork(Context context) {
        NetworkInfo info = CastManager.getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return false;
            default:
                return true;
        }
    }

    /**
     * The same as isConnectedToAllowedNetwork: a connection fast enough to play at once.
     */
    public static boolean isFastConnection(Context context) {
        return isConnectedToAllowedNetwork(context);
    }

    /**
     * True when a cast device is around (see CastManager.isAvailable).
     */
    public static boolean isCastAvailable(Context context) {
        return new CastManager(context.getApplicationContext()).isAvailable(context);
    }

    /**
     * True while the screen is on.
     */
    public static boolean isScreenOn(PowerManager powerManager) {
        return powerManager.isInteractive();
    }

    /**
     * The bundles that hold the service, from the local catalog.
     */
    public static ArrayList<BundleInfo> getBundlesByServiceId(Context context, String serviceId) {
        BundleDao bundleDao = new BundleDao(context);
        bundleDao.open();
        ArrayList<BundleInfo> bundles = bundleDao.getBundlesByServiceId(serviceId);
        bundleDao.close();
        return bundles;
    }

    /**
     * The channel's guide as stored on the device. The app keeps no guide locally (it comes from
     * the server through RetrieveEpgTask each time), so the list is empty.
     */
    public static ArrayList<EpgEntry> getEpgEntries(Context context, String serviceId) {
        return new ArrayList<EpgEntry>();
    }

    /**
     * The app's own folder (APP_NAME) in its files on external storage, or in its internal files
     * when there is no external storage; made if missing. The image cache and the profile picture
     * live there.
     */
    public static String getAppFilesPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir = new File(dir, AppConfig.APP_NAME);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Asks Firebase for the push token and saves it under FIREBASE_TOKEN_KEY when it arrives
     * (asynchronously).
     */
    public static void refreshPushToken(final Context context) {
        try {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String token) {
                    SharedPreferences.Editor editor = context.getSharedPreferences(AppConfig.PREFS_NAME, 0).edit();
                    editor.putString(AppConfig.FIREBASE_TOKEN_KEY, token);
                    editor.commit();
                }
            });
        } catch (Exception e) {
            Log.v("refreshPushToken", "" + e.getMessage());
        }
    }

    /**
     * A dialog with the title, the message and an OK button. With finish, OK also finishes the
     * activity and the back key does not close the dialog.
     */
    static void showAlert(final Activity activity, String title, String message, final boolean finish) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!finish)
                .setPositiveButton(text(activity, "ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finish) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Informs: title, message, OK.
     */
    public static void showMessageDialog(Activity activity, String title, String message) {
        showAlert(activity, title, message, false);
    }

    /**
     * Informs of a purchase's outcome: title, message, OK.
     */
    public static void showPurchaseConfirmation(Activity activity, String title, String message) {
        showAlert(activity, title, message, false);
    }

    /**
     * Informs of a purchase's outcome: title, message, OK.
     */
    public static void showPurchaseDialogSimple(Activity activity, String title, String message) {
        showAlert(activity, title, message, false);
    }

    /**
     * Informs; the screen stays open.
     */
    public static void showConfirmationDialogNoFinish(Activity activity, String title, String message) {
        showAlert(activity, title, message, false);
    }

    /**
     * Informs; OK closes the screen.
     */
    public static void showConfirmationDialogFinish(Activity activity, String title, String message) {
        showAlert(activity, title, message, true);
    }

    /**
     * Informs: title, message, OK.
     */
    public static void showConfirmationDialog(Activity activity, String title, String message) {
        showAlert(activity, title, message, false);
    }

    /**
     * Informs: title, message, OK.
     */
    public static void showInfoDialog(Activity activity, String title, String message) {
        showAlert(activity, title, message, false);
    }

    /**
     * Informs: title, message, OK.
     */
    public static void showErrorDialog(Activity activity, String title, String message) {
        showAlert(activity, title, message, false);
    }

    /**
     * Informs of a server or connection problem: title, message, OK.
     */
    public static void showConnectionDialog(Activity activity, String title, String message) {
        showAlert(activity, title, message, false);
    }

    /**
     * "Something went wrong".
     */
    public static void showGenericErrorDialog(Activity activity) {
        showAlert(activity, text(activity, "failed"), text(activity, "something_goes_wrong"), false);
    }

    /**
     * "Server issue, please try again later"; it only informs.
     */
    public static void showServerIssueDialog(Activity activity) {
        showAlert(activity, text(activity, "server_issue"), text(activity, "please_try_again_later"), false);
    }

    /**
     * There is no video to play.
     */
    public static void showNoVideosDialog(Activity activity) {
        showAlert(activity, text(activity, "apputils_no_videos_title"), text(activity, "apputils_no_videos_message"), false);
    }

    /**
     * "Not connected, please go to settings and connect".
     */
    public static void showNotConnected(Activity activity) {
        showAlert(activity, text(activity, "not_connected"), text(activity, "please_go_to_settings_and_connect"), false);
    }

    /**
     * The same as showNotConnected.
     */
    public static void showNotConnectedDialog(Activity activity) {
        showNotConnected(activity);
    }

    /**
     * The same as showNotConnected.
     */
    public static void showNoConnectionDialog(Activity activity) {
        showNotConnected(activity);
    }

    /**
     * "Please go to settings and connect" as a short message at the bottom of the screen.
     */
    public static void showNoConnectionMessage(Activity activity) {
        Toast.makeText(activity, text(activity, "please_go_to_settings_and_connect"), Toast.LENGTH_LONG).show();
    }

    /**
     * The session is no longer valid (401): OK clears the saved auth and opens registration in a
     * new task; the back key does not close the dialog.
     */
    public static void showRegistrationRedirectDialog(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(text(activity, "ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0).edit();
                        editor.remove("auth");
                        editor.commit();
                        Intent intent = new Intent().setClassName(activity, "com.telrilio.mobile.RegistrationActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * The same as showRegistrationRedirectDialog.
     */
    public static void showUnauthorizedDialog(Activity activity, String title, String message) {
        showRegistrationRedirectDialog(activity, title, message);
    }

    /**
     * The same as showRegistrationRedirectDialog.
     */
    public static void showAuthErrorDialog(Activity activity, String title, String message) {
        showRegistrationRedirectDialog(activity, title, message);
    }

    /**
     * The same as showRegistrationRedirectDialog.
     */
    public static void showAuthFailedDialog(Activity activity, String title, String message) {
        showRegistrationRedirectDialog(activity, title, message);
    }

    /**
     * The same as showRegistrationRedirectDialog.
     */
    public static void showFailureDialog(Activity activity, String title, String message) {
        showRegistrationRedirectDialog(activity, title, message);
    }

    /**
     * A page opened from outside (notification, shared link) whose request is refused (401):
     * OK starts the app's first run (the tutorial) in a new task and finishes the page.
     */
    public static void showTutorialDialog(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(text(activity, "ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent().setClassName(activity, "com.telrilio.mobile.Tutorial");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * The same as showTutorialDialog.
     */
    public static void showInstallAppDialog(Activity activity, String title, String message) {
        showTutorialDialog(activity, title, message);
    }

    /**
     * A dialog whose button opens the given settings (or other) screen; cancel closes it. With
     * finish, both buttons also finish the activity and the back key does not close it.
     */
    static void showSettingsDialog(final Activity activity, String title, String message, String button, final Intent target, final boolean finish) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!finish)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(target);
                        if (finish) {
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton(text(activity, "cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finish) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Not connected: offers the Wi-Fi settings.
     */
    public static void showWifiFirstAccessDialog(Activity activity) {
        showSettingsDialog(activity, text(activity, "not_connected"), text(activity, "please_go_to_settings_and_connect"),
                text(activity, "go_to_settings"), new Intent(Settings.ACTION_WIFI_SETTINGS), false);
    }

    /**
     * Not connected at a later start (with a saved session): offers the Wi-Fi settings; either
     * button closes the screen, as nothing can start offline.
     */
    public static void showWifiSecondAccessDialog(Activity activity) {
        showSettingsDialog(activity, text(activity, "not_connected"), text(activity, "please_go_to_settings_and_connect"),
                text(activity, "go_to_settings"), new Intent(Settings.ACTION_WIFI_SETTINGS), true);
    }

    /**
     * Not connected: offers the mobile network settings.
     */
    public static void showMobileDataDialog(Activity activity) {
        showMobileDataDialog(activity, text(activity, "not_connected"), text(activity, "please_go_to_settings_and_connect"));
    }

    /**
     * The given notice about the network, offering the mobile network settings.
     */
    public static void showMobileDataDialog(Activity activity, String title, String message) {
        showSettingsDialog(activity, title, message, text(activity, "go_to_settings"),
                new Intent(Settings.ACTION_WIRELESS_SETTINGS), false);
    }

    /**
     * A permission refused for good: offers the app's settings page, where it can be allowed.
     */
    static void showPermissionDialog(Activity activity, String message) {
        Intent target = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        showSettingsDialog(activity, text(activity, "apputils_permission_denied_title"), message,
                text(activity, "go_to_settings"), target, false);
    }

    /**
     * Camera or storage refused (profile picture).
     */
    public static void showPermissionDeniedDialog(Activity activity) {
        showPermissionDialog(activity, text(activity, "apputils_permission_denied_message"));
    }

    /**
     * Phone permission refused for good (registration).
     */
    public static void showPhoneStatePermissionDialog(Activity activity) {
        showPermissionDialog(activity, text(activity, "apputils_phone_state_permission_message"));
    }

    /**
     * Contacts permission refused for good (gift to a contact).
     */
    public static void showReadContactPermissionDialog(Activity activity) {
        showPermissionDialog(activity, text(activity, "apputils_read_contacts_permission_message"));
    }

    /**
     * Google Play services missing or too old: offers its store page.
     */
    public static void showUpdateGoogleServicesDialog(Activity activity) {
        showSettingsDialog(activity, text(activity, "apputils_google_services_title"), text(activity, "apputils_google_services_message"),
                text(activity, "update"), new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")), false);
    }

    /**
     * Shows and returns the loading dialog of createLoadingDialogSafe.
     */
    public static Dialog showProgressDialog(Activity activity) {
        Dialog dialog = createLoadingDialog(activity, false);
        dialog.show();
        return dialog;
    }

    /**
     * Shows the view with the app's loading animation (frames b1 to b14, 200 ms each, looping)
     * as its background. The caller hides the view when loading ends.
     */
    public static void startLoadingAnimation(Activity activity, ImageView view) {
        AnimationDrawable animation = new AnimationDrawable();
        for (int i = 1; i <= 14; i++) {
            int id = activity.getResources().getIdentifier("b" + i, "drawable", activity.getPackageName());
            animation.addFrame(activity.getDrawable(id), 200);
        }
        animation.setOneShot(false);
        view.setBackground(animation);
        view.setVisibility(View.VISIBLE);
        animation.start();
    }

    /**
     * Records an analytics event when analytics is on (SETTING_TWO "1"); a failure is only
     * logged.
     */
    static void logEvent(Context context, String name, Bundle params) {
        if (!AppConfig.SETTING_TWO.equals("1")) {
            return;
        }
        try {
            FirebaseAnalytics.getInstance(context).logEvent(name, params);
        } catch (Exception e) {
            Log.v("logEvent", "" + e.getMessage());
        }
    }

    /**
     * A purchase (or gift) of a channel, bundle, video or package.
     */
    public static void logPurchaseEvent(Context context, String itemId, String itemName, String currency, String coupon, String msisdn, String price) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        params.putString(FirebaseAnalytics.Param.COUPON, coupon);
        params.putString("msisdn", msisdn);
        params.putString(FirebaseAnalytics.Param.PRICE, price);
        logEvent(context, FirebaseAnalytics.Event.PURCHASE, params);
    }

    static Bundle contentParams(String name, String type, String currency, String msisdn) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        params.putString("msisdn", msisdn);
        return params;
    }

    /**
     * A channel or video watched long enough to count as viewed.
     */
    public static void logViewerShipEvent(Context context, String name, String type, String currency, String msisdn) {
        logEvent(context, "viewership", contentParams(name, type, currency, msisdn));
    }

    /**
     * A radio channel played.
     */
    public static void logRadioEvent(Context context, String name, String type, String currency, String msisdn) {
        logEvent(context, "radio_play", contentParams(name, type, currency, msisdn));
    }

    /**
     * A completed registration.
     */
    public static void logRegistrationEvent(Context context, String time, String phoneNumber) {
        Bundle params = new Bundle();
        params.putString("time", time);
        params.putString("msisdn", phoneNumber);
        logEvent(context, FirebaseAnalytics.Event.SIGN_UP, params);
    }

    /**
     * The user left the app from the home screen.
     */
    public static void logExitAppEvent(Context context, String msisdn) {
        Bundle params = new Bundle();
        params.putString("msisdn", msisdn);
        logEvent(context, "exit_app", params);
    }

    /**
     * A tap on the home screen's header for the menu tab at the given position.
     */
    public static void logMenuItemClick(Context context, ArrayList<MenuItem2> items, int position) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, items.get(position).id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, items.get(position).name);
        logEvent(context, "menu_item_click", params);
    }

    /**
     * A free trial granted by the server (push message with is_trial "1").
     */
    public static void logFreeTrialEvent(Context context, String itemId, String currency, String msisdn) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        params.putString("msisdn", msisdn);
        logEvent(context, "free_trial", params);
    }
}
