/*
 * Main screen that hosts the app's tab fragments and switches between them when navigation drawer
 * items are picked. It also runs the toolbar menu: watch-now, search, referral, the notification
 * badge and, when Google Play services are available, a cast button. Unread pop-up notifications
 * stored in NotificationDao are shown as dialogs: on resume, and whenever the
 * "ActionNotificationCount" broadcast arrives while the activity is in the foreground. Choosing
 * one starts a GetContentInfoCall, and onResult marks that notification read. The static
 * currentTab, previousTab, imageLoader, displayOptions and searchView are shared with other
 * classes, and several notification* fields carry state between dialogs, the broadcast receiver
 * and onResult.
 */
package com.telrilio.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.telrilio.classes.ActivityResultEvent;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.CastManager;
import com.telrilio.classes.EventBus2;
import com.telrilio.database.NotificationDao;
import com.telrilio.database.PlaylistStore;
import com.telrilio.mobile.drawer.FragmentDrawer;
import com.telrilio.mobile.favorites.FavoritesFragment;
import com.telrilio.mobile.feedback.FeedbackFragment;
import com.telrilio.mobile.history.HistoryFragment;
import com.telrilio.mobile.home.HomeFragment;
import com.telrilio.mobile.mycontent.MyContentFragment;
import com.telrilio.mobile.settings.SettingsFragment2;
import com.telrilio.mobile.support.SupportFragment;
import com.telrilio.servercalls.GetContentInfoCall;
import com.telrilio.servercalls.StatusCallback;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import badge.BadgeUtil;
import model.Channel;
import model.NotificationItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Receives drawer clicks through onItemClick, cast state and session events through the
 * SessionManagerListener and CastStateListener methods, and server replies through
 * StatusCallback.onResult.
 */
public class MainActivity extends AppCompatActivity implements FragmentDrawer.OnDrawerItemClickListener, SessionManagerListener<Session>, CastStateListener, StatusCallback
{

    private final static String TAG = MainActivity.class.getSimpleName();

    /**
     * Index of the tab now shown, as handled by navigateToTab: 0 home, 1 history, 2 favorites, 3
     * my content, 4 feedback, 5 settings, 6 support, 7 share or referral, 8 logout. Being static,
     * it keeps its value across activity instances.
     */
    public static int currentTab = 0;

    /**
     * Tab that was current before the last navigateToTab call; cases 7 and 8 use it to decide
     * whether home must be reloaded.
     */
    public static int previousTab = 0;

    /**
     * Action of the broadcast sent on each change to the search text, with the text in the
     * "searchquery" extra.
     */
    public static String searchFragmentTag = "com.telrilio.nextel.mobile.home.fragments.SEARCHFRAGMENT";

    /**
     * Read by onBackPressed and by tab 7 to decide whether the drawer must be closed first.
     */
    public static boolean drawerOpen = false;

    private Toolbar toolbar;
    TextView toolbarTitle;
    /**
     * Time in milliseconds of the last back press on the home tab; zero until the first press.
     */
    long lastBackPressTime;
    Toast exitToast;

    CastManager appSession;
    String language,notificationCount;
    /**
     * notificationId is shared state: the dialog click, onCreate and the broadcast receiver store
     * an id here, and onResult later marks whatever id is stored at that moment as read.
     */
    String notificationType = "",notificationId = "";
    RelativeLayout notificationContainer;
    TextView notificationBadge;
    SharedPreferences prefs;
    /**
     * All of these stay null until onCreateOptionsMenu runs, which is why updateMenuForTab checks
     * each one before use.
     */
    MenuItem watchNowMenuItem,referralMenuItem,settingsMenuItem,searchMenuItem,notificationMenuItem,castMenuItem;


    String notificationTitle = "",notificationTime = "";

    /**
     * Set from the "offlinemode" intent extra; the value "server" makes navigateToTab refuse tabs
     * 1 to 6.
     */
    String offlineMode = "";
    private FragmentDrawer navigationDrawer;

    /**
     * Initialised once in onCreate and then reused by every later instance; showNotificationDialog
     * relies on it being set.
     */
    public static ImageLoader imageLoader;
    public static DisplayImageOptions displayOptions;
    public static SearchView searchView;

    Boolean sessionFlag = false;
    /**
     * Result code of the Play services check, or -1 when the check threw. Only
     * ConnectionResult.SUCCESS enables the cast menu and the cast listener registration and
     * removal.
     */
    int playServicesStatus;

    private IntroductoryOverlay introOverlay;

    String msisdn = "";

    ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();

    /**
     * Notification dialogs created by showNotificationDialog, kept so that dismissOpenDialogs can
     * close them all at once.
     */
    private Vector<AlertDialog> openDialogs = new Vector<AlertDialog>();

    /**
     * Callback object for remote media client events; it is created here but not registered
     * anywhere in this activity.
     */
    RemoteMediaClient.Callback mediaCallback = new MediaCallback();

    private Locale locale;


    /**
     * Receives RemoteMediaClient status events; only the preload update does anything, and that is
     * a call to getRemoteMediaClient.
     */
    private class MediaCallback extends RemoteMediaClient.Callback {

        @Override
        public void onStatusUpdated() {

        }

        @Override
        public void onQueueStatusUpdated() {

        }

        @Override
        public void onPreloadStatusUpdated() {
            getRemoteMediaClient();
        }

        private void reset() {

        }
    }


    /**
     * Looks up the current cast session through the shared CastContext. Returns null, after
     * logging a warning, when there is no session or it is not connected; otherwise returns that
     * session's client.
     */
    private RemoteMediaClient getRemoteMediaClient() {
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        if (session == null || !session.isConnected()) {
            Log.w(TAG, "Trying to get a RemoteMediaClient when no CastSession is started.");
            return null;
        }
        return session.getRemoteMediaClient();
    }

    /**
     * On API levels below 23 storage permission is granted at install time, so this reports true
     * only on 23 or later when READ_EXTERNAL_STORAGE is not yet granted.
     */
    @TargetApi(23)
    private boolean needsStoragePermission() {
        return Util.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request code 10 must match the check in onRequestPermissionsResult. Returns true when the
     * system prompt was requested and false when no request was needed.
     */
    @TargetApi(23)
    private boolean requestStoragePermission() {
        if (needsStoragePermission()) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
            return true;
        }
        return false;
    }


    /**
     * Shows the one-time cast introduction overlay over the cast menu item, but only when that
     * item exists and is visible. Any overlay already built is removed first, so two are never
     * stacked.
     */
    private void showCastIntroduction() {
        if (introOverlay != null) {
            introOverlay.remove();
        }

        if (castMenuItem != null && castMenuItem.isVisible()) {
            // The overlay is built in a posted Runnable, so it is created after the current
            // main-thread work is done, once the menu item has been laid out.
            new android.os.Handler().post(new Runnable() {
                @Override
                public void run() {
                    // setSingleTime lets the overlay appear at most once for this app, even if
                    // this method runs again.
                    introOverlay = new IntroductoryOverlay.Builder(MainActivity.this, castMenuItem)
                            .setTitleText(R.string.casting)
                            .setOverlayColor(R.color.colorPrimary)
                            .setSingleTime()
                            .setOnOverlayDismissedListener(
                                    new IntroductoryOverlay.OnOverlayDismissedListener() {
                                        @Override
                                        public void onOverlayDismissed() {
                                            // Clearing the reference lets the next call skip the
                                            // remove step for an overlay that is already gone.
                                            introOverlay = null;
                                        }
                                    })
                            .build();
                    introOverlay.show();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     *
     * Tints a menu item's icon with the given color
     *
     */
    public static void tintMenuIcon(Context context, MenuItem item, @ColorRes int color){
        // Wrapping the icon gives a drawable that accepts a tint on all API levels. The wrapped
        // copy must be set back on the item, because tinting alone does not change what the item
        // shows.
        Drawable normalDrawable = item.getIcon();
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
        DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, color));

        item.setIcon(wrapDrawable);

    }
    /**
     *
     * Show WiFI disconnected dialog
     *
     */
    @SuppressLint("InflateParams")
    public static void showWifiDialog(Activity activity) {
        // Static helper, so any activity can show the "not connected" dialog with itself as the
        // host.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Create the Alert dialog
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.wifi_tabs_access_dialog, null);
        builder.setView(dialogView);
        final AlertDialog alertDialog=builder.create();

        alertDialog.show();

        TextView noticeTitle = (TextView)dialogView.findViewById(R.id.icon_type_description);
        noticeTitle.setText(R.string.not_connected);

        TextView noticeMessage = (TextView)dialogView.findViewById(R.id.name);
        noticeMessage.setText(R.string.please_go_to_settings_and_connect);


        Button viewButton = (Button)dialogView.findViewById(R.id.confirmed);
        viewButton.setText(R.string.go_to_settings);
        viewButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the system Wi-Fi settings and then finishes the calling activity; request
                // code 112 is used for that launch.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                activity.startActivityForResult(intent, 112);
                activity.finish();

            }
        });	




    }

    /**
     *
     * show notification dialog based on incoming notification        
     * @param activity
     * @param notificationType type/category of notification
     * @param notificationTitle title of notification
     * @param notificationBackground background url of notification
     * @param notificationTime time of notification
     * @param notificationId id of notification
     */
    @SuppressLint("InflateParams")
    public void showNotificationDialog(final Activity activity, final String notificationType, String notificationTitle, final String notificationBackground, String notificationTime,final String notificationId) {

        // Builds one pop-up notification dialog from the notification_dialog layout. Its "got it"
        // button loads the full record from NotificationDao and opens the matching details screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Create the Alert dialog
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.notification_dialog, null);
        builder.setView(dialogView);
        final AlertDialog alertDialog=builder.create();
        // The dialog cannot be dismissed by tapping outside it, so it only closes through the
        // button or through dismissOpenDialogs.
        alertDialog.setCanceledOnTouchOutside(false);

        // Tracked so that onPause, onResume and onDestroy can close it through dismissOpenDialogs.
        openDialogs.add(alertDialog);
        alertDialog.show();

        ImageView notificationBackgroundImage = (ImageView)dialogView.findViewById(R.id.notify_image);
        TextView  notificationDate = (TextView)dialogView.findViewById(R.id.time);

        // Loaded asynchronously by the shared loader. With displayOptions, a loading image shows
        // first, and a fallback logo replaces an empty or failing URI.
        imageLoader.displayImage(notificationBackground, notificationBackgroundImage, displayOptions);

        TextView noticeTitle = (TextView)dialogView.findViewById(R.id.icon_type_description);
        noticeTitle.setText(notificationType);

        notificationDate.setText(notificationTime);

        //Hide the date
        notificationDate.setVisibility(View.GONE);

        TextView noticeMessage = (TextView)dialogView.findViewById(R.id.name);
        noticeMessage.setText(notificationTitle);

        Button viewButton = (Button)dialogView.findViewById(R.id.confirmed);
        viewButton.setText(R.string.got_it);
        viewButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                try{
                    NotificationDao notifyDao = new NotificationDao(activity);
                    notifyDao.open();

                    // The record is read again by id, so the routing below uses the stored type,
                    // object and serviceType, not the strings passed to this method. A missing
                    // record makes the next line throw, and the catch at the end logs it.
                    NotificationItem notification = notifyDao.getNotification(notificationId);

                    notifyDao.close();

                    // A notification with an empty type closes only its own dialog; any other type
                    // closes every tracked dialog before the app moves to a details screen.
                    if(notification.type.equals("")){
                        alertDialog.dismiss();
                    }else{
                        dismissOpenDialogs();
                    }


                    // Clears every notification this app shows in the status bar, not just the one
                    // for this id.
                    NotificationManager nMgr = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    nMgr.cancelAll();

                    // Stores the id before starting the call, because onResult reads this field to
                    // know which notification to mark read.
                    MainActivity.this.notificationId = notificationId;
                    // The activity is passed as the call's StatusCallback, so its reply arrives in
                    // onResult.
                    new GetContentInfoCall(MainActivity.this, MainActivity.this).execute(new String[] { notificationId });

                    // Routes by type. "Bundle" opens bundle details with object as the bundle id;
                    // "Service" opens live or VOD service details depending on serviceType;
                    // "Video" opens VOD details.
                    if(notification.type.equals("Bundle")){
                        Intent bundleDetails = new Intent(activity,ShopBundlesDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("bundleid", notification.object);
                        bundle.putString("bundle_notificationbackground", "");
                        bundle.putString("notify_id", notificationId);
                        bundleDetails.putExtras(bundle);
                        startActivity(bundleDetails);

                    }else if(notification.type.equals("Service")){

                        // A "Service" whose serviceType is neither "live" nor "vod" opens no
                        // screen; its dialogs are still dismissed and the content-info call is
                        // still made.
                        if(notification.serviceType.equals("live")){
                            Intent serviceDetails = new Intent(activity,ShopServicesDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("serviceid", notification.object);
                            bundle.putString("services_notificationbackground", "");
                            bundle.putString("notify_id", notificationId);
                            serviceDetails.putExtras(bundle);
                            startActivity(serviceDetails);
                        }
                        else if(notification.serviceType.equals("vod")){
                            Intent serviceDetails = new Intent(activity,DisplayVODServiceDetails.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("serviceid", notification.object);
                            bundle.putString("services_notificationbackground", "");
                            bundle.putString("notify_id", notificationId);
                            serviceDetails.putExtras(bundle);
                            startActivity(serviceDetails);
                        }                        
                    }
                    else if(notification.type.equals("Video")){

                        // For videos, serviceId carries the service and object carries the video
                        // name; the background extras are sent empty.
                        Intent serviceDetails = new Intent(activity,ShopVODDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("serviceid", notification.serviceId);
                        bundle.putString("videoname", notification.object);
                        bundle.putString("videos_notificationbackground", "");
                        bundle.putString("notify_id", notificationId);
                        serviceDetails.putExtras(bundle);
                        startActivity(serviceDetails);

                    }
                    else{
                        // Any type other than Bundle, Service or Video opens no screen. It starts
                        // a second GetContentInfoCall for the same id, in addition to the one
                        // above.
                        new GetContentInfoCall(MainActivity.this, MainActivity.this).execute(new String[] { notificationId });
                    }



                }
                catch(Exception e){

                    // Any failure, such as a missing record or a null field, only logs the
                    // message. The dialog may then stay open, because the dismiss calls above come
                    // after the lookup.
                    Log.v("Exception", e.getMessage()+"");

                }

            }
        });  		



    }

    @Override
    public void onResult(String callName, int statusCode, String response) {

        // Only GetContentInfoCall replies are handled; any other callName is ignored.
        if(callName.equals(GetContentInfoCall.callName)){

            try{

                if(statusCode == 200){
                    // A 200 reply marks the notification read only when the body is non-empty and
                    // its JSON has a non-null "status" field. An empty body or a missing status
                    // leaves the record unread, and no dialog is shown.
                    if(!response.equals("")){

                        JSONObject json = new JSONObject(response);

                        if(!json.isNull("status")){

                            Log.v("Success","200");

                            NotificationDao notificationDao = new NotificationDao(this);
                            notificationDao.open();

                            NotificationItem notification = notificationDao.getNotification(notificationId);

                            // Marks the id stored in the notificationId field, so if two calls
                            // overlap, both replies act on the id that was stored last.
                            notificationDao.markReadById(notificationId);

                            NotificationItem notificationForChecking = notificationDao.getNotification(notificationId);

                            notificationDao.close();

                        }
                    }
                }else if(statusCode == 401){
                    // 401 sends the user to the registration flow with an unauthorized-access
                    // message.
                    AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));

                }else if(statusCode == 400 || statusCode == 500){
                    // Both 400 and 500 show the same server-issue dialog without finishing the
                    // activity.
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                }
                else if(statusCode == 403){
                    // 403 is shown as a no-balance purchase message.
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.no_balance));
                }

                else{
                    // Every other status code, including codes not listed above, is reported as a
                    // connectivity problem.
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }



            }catch(Exception e){
                Log.v("notificationActivity Ex", e.getMessage()+"");
            }

        }

    }

    @Override
    public void onItemClick(View view, int position)
    {
        // Selecting the tab that is already showing does nothing, so the fragment is not
        // recreated.
        if(MainActivity.currentTab != position){
            navigateToTab(position);
        }
    }

    /**
     *
     * Show log out dialog
     *
     */
    @SuppressLint("InflateParams")
    public void showLogoutDialog(final Activity activity) {

        // Confirmation dialog for logging out, built from log_out_dialog. Cancel just closes it;
        // confirm wipes the preferences and restarts registration.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Create the Alert dialog
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.log_out_dialog,null);
        builder.setView(dialogView);
        final AlertDialog alertDialog=builder.create();
        // Tapping outside does not close the dialog, so the user has to choose a button.
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();

        TextView noticeTitle = (TextView)dialogView.findViewById(R.id.icon_type_description);
        noticeTitle.setText(R.string.logout_message);

        TextView noticeMessage = (TextView)dialogView.findViewById(R.id.name);
        noticeMessage.setText(R.string.logout_message_subtitle);


        Button cancelButton = (Button)dialogView.findViewById(R.id.cancel);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                alertDialog.dismiss();

            }
        });	

        Button confirmedButton = (Button)dialogView.findViewById(R.id.confirmed);
        confirmedButton.setText(R.string.yes);
        confirmedButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                alertDialog.dismiss();


                SharedPreferences prefs = MainActivity.this.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);


                // The language must be read before clear(), because clear() removes it along with
                // every other key.
                language = prefs.getString(AppConfig.LANGUAGES_KEY, "");

                // Clear everything except the language, and mark the tutorial flag
                prefs.edit().clear().apply();
                // A second editor writes the tutorial flag and the saved language back after the
                // clear. As a result, the next screens keep the chosen language and mark the
                // tutorial as seen.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.TUTORIAL_FLAG_KEY, "1");
                editor.putString(AppConfig.LANGUAGES_KEY, language);
                editor.apply();

                Intent intent = new Intent(MainActivity.this, RegistrationActivity.class);
                startActivity(intent);
                // Finishing removes this activity, so pressing back from registration does not
                // return to the logged-out main screen.
                MainActivity.this.finish(); 				

            }
        });     
    }


    /**
     * Simple error dialog with a fail icon and one Back button, used by navigateToTab when a tab
     * is refused.
     */
    public void showErrorDialog(Context context,String title,String message,Boolean error){
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIcon(R.drawable.fail);
        dialog.setNegativeButton(R.string.back, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Back returns to home (tab 0), which navigateToTab never refuses, so the user is
                // not left on a blocked tab.
                navigateToTab(0);

                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is re-posted as an ActivityResultEvent on the shared EventBus2
        // instance, so code outside this activity that listens there also receives results
        // delivered to MainActivity.
        EventBus2.getInstance().post(new ActivityResultEvent(requestCode, resultCode, data));

    }

    @Override
    public void onBackPressed(){
        try{

            // An open drawer takes priority: back only closes it and leaves the tab unchanged.
            if(MainActivity.drawerOpen){
                navigationDrawer.closeDrawer();
            }
            else if(currentTab == 0 || currentTab == 7){
                //double click on home to exit
                if (lastBackPressTime + 1000 > System.currentTimeMillis()) {
                    // This branch runs on a second press within 1000 ms of the previous one. For
                    // example, a press at t=5000 only shows the toast; a press at t=5600 passes
                    // 5000+1000 > 5600, logs the exit and lets the default back action close the
                    // activity.
                    AppUtils.logExitAppEvent(this, prefs.getString("msisdn",""));
                    Log.v("onBackPressed","0");
                    exitToast.cancel();
                    super.onBackPressed();
                } else {
                    // Reached on the first press, or on a press more than a second after the last
                    // one; this shows the exit hint instead of leaving.
                    exitToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit_app), Toast.LENGTH_LONG);

                    // The timer cancels the long toast after one second, so the hint disappears
                    // when the double-press window closes.
                    final CountDownTimer timer = new CountDownTimer(1000, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // not used
                        }

                        @Override
                        public void onFinish() {
                            exitToast.cancel();
                        }
                    };

                    exitToast.show();
                    timer.start();
                }
                // The timestamp is updated on both branches, so each press starts a new one-second
                // window.
                lastBackPressTime = System.currentTimeMillis();
            }
            else{

                // On any tab other than 0 or 7, back returns to home instead of leaving, and the
                // menu is switched to the home set.
                navigateToTab(0);
                updateMenuForTab(currentTab);


            }
            Log.v("onbackpressed","1");

        }
        catch(Exception e){
            Log.v("Exception onbackpressed", e.getMessage()+"");

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		
		// When this instance is not the root of its task and was started by a launcher MAIN
		// intent, it finishes at once and returns, leaving the existing task on screen. Nothing
		// below runs in that case.
		if (!isTaskRoot()) {
    		Intent intent = getIntent();
    		String intentAction= intent.getAction();
    		if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction!=null && intentAction.equals(Intent.ACTION_MAIN)) {
    			finish();
    			return;
    		}
    	}


            prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);

            // The saved language is applied before setContentView, so the layout is inflated with
            // resources for that locale.
            setAppLanguage(prefs.getString(AppConfig.LANGUAGES_KEY, ""));

            language = prefs.getString(AppConfig.LANGUAGES_KEY, "");

            msisdn = prefs.getString("msisdn", "");

            // "ar" selects a separate layout for right-to-left direction; every other value uses
            // the standard layout.
            if(language.equals("ar")){
                setContentView(R.layout.activity_main_arabicdirection);
            }
            else{
                setContentView(R.layout.activity_main);
            }

            Bundle data = getIntent().getExtras();

            if(data != null){

                // The "offlinemode" and "notify_id" extras are handled as exclusive: when both are
                // present, only offline mode is read.
                if(data.containsKey("offlinemode")){
                    offlineMode = data.getString("offlinemode");
                }
                else if(data.containsKey("notify_id")){

                    notificationId = data.getString("notify_id");

                    // For a non-empty id, the content-info request starts, and onResult later
                    // marks that notification read. The stored badge count is then reset to "0"
                    // with commit(), which writes synchronously, and the launcher badge is
                    // cleared.
                    if(!notificationId.equals("")){

                        new GetContentInfoCall(this, this).execute(new String[] { notificationId });

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(AppConfig.NOTIFICATION_COUNT_KEY, "0");
                        editor.commit();

                        BadgeUtil.removeCount(this);
                    }

                 }

            }

            // The CastManager is attached to this activity, and the result of attach() is kept in
            // sessionFlag.
            appSession = new CastManager(getApplicationContext());

            sessionFlag = appSession.attach(this);


        try
        {

            // The image disk cache lives under the app files path returned by AppUtils.
            // UnlimitedDiskCache puts no size limit on it.
            File cacheDir = new File(AppUtils.getAppFilesPath(this));


            // Options are rebuilt on every create. They show a loading drawable and fall back to a
            // logo for empty or failing URIs, decode to RGB_565 to halve memory per pixel, and
            // cache in both memory and disk.
            displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.textloading).imageScaleType(ImageScaleType.EXACTLY).showImageForEmptyUri(R.drawable.aplitvlogo1).showImageOnFail(R.drawable.aplitvlogo1).resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
            WeakMemoryCache memoryCache = new WeakMemoryCache();
            UnlimitedDiskCache discCache = new UnlimitedDiskCache(cacheDir);
            // The weak memory cache lets the GC reclaim bitmaps under memory pressure. FIFO
            // ordering loads images in the order they were requested.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).memoryCache(memoryCache).diskCache(discCache).threadPriority(1).denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.FIFO).defaultDisplayImageOptions(displayOptions).build();



            // The global ImageLoader is initialised only once per process; later activity
            // instances reuse it, and their new config is not applied.
            if (MainActivity.imageLoader == null) {
                MainActivity.imageLoader = ImageLoader.getInstance();
                MainActivity.imageLoader.init(config);

            }

        }
        catch(Exception configEx){
            Log.v("Configuration Exception", configEx.getMessage()+"");
        }


        //Initializing Toolbar and setting it as the actionbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);


        // The toolbar becomes the action bar, but its built-in title is hidden; toolbar_title
        // shows text set through setToolbarTitle.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);

        //Initializing NavigationDrawer
        navigationDrawer = (FragmentDrawer)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

        //Set drawer width to 85% of the screen width
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        // The drawer is sized to 85% of the screen width, truncated to whole pixels; for example,
        // a 1080 px wide screen gives a 918 px drawer.
        ViewGroup.LayoutParams params = navigationDrawer.getView().getLayoutParams();
        params.width = (int) (width * 0.85);

        navigationDrawer.getView().setLayoutParams(params);


        navigationDrawer.setMenuVisibility(true);
        // Links the drawer fragment to the DrawerLayout and toolbar and registers this activity
        // for item clicks. This has to happen before navigateToTab, which calls refreshAdapter on
        // the drawer.
        navigationDrawer.setupDrawer(R.id.fragment_navigation_drawer, (DrawerLayout)findViewById(R.id.drawer_layout), toolbar);
        navigationDrawer.setListener(this);

        // Request storage permission if needed
        requestStoragePermission();

        // Home is always the first tab shown, whatever currentTab held from an earlier instance.
        navigateToTab(0);


        try
        {

            // Cast listeners are registered only when Play services report SUCCESS. Any exception
            // sets the status to -1, which also keeps the cast menu out of onCreateOptionsMenu.
            playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

            if (playServicesStatus == ConnectionResult.SUCCESS) {

                CastContext.getSharedInstance(this).addCastStateListener(this);
                CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(this);
            }
		}
		catch (Exception e)
		{
            playServicesStatus = -1;
            Log.v("MainActivity ex", e.getMessage()+"");

		}
		
		

    }

    /**
     *
     * Update language according to user selection
     *
     * @param language
     */
    public void setAppLanguage(String language)
    {
        // Changes the activity's resource configuration to the given language code, lower-cased
        // first; for example "AR" becomes "ar". setLocale is used on API 17 and above, and the
        // older locale field is used below that.
        android.content.res.Resources resources = getResources();
        android.util.DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        android.content.res.Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= 17)
        {
            configuration.setLocale(new Locale(language.toLowerCase()));
        }

        else
        {
            configuration.locale = new Locale(language.toLowerCase());
        }

        // Pushes the changed configuration into the resources, so strings loaded after this call
        // use the new locale.
        resources.updateConfiguration(configuration, displayMetrics);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {


        try
        {
            // The cast menu, with its media route button, is inflated only when Play services are
            // available. Any failure falls back to the menu without the cast button, so a menu is
            // still shown.
            if(playServicesStatus == ConnectionResult.SUCCESS){
                getMenuInflater().inflate(R.menu.menu_main, menu);
                castMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu,
                        R.id.media_route_menu_items);

            }
            else{
                getMenuInflater().inflate(R.menu.menu_main_no_chromecast, menu);

            }
            
        }
        catch (Exception e)
        {
            getMenuInflater().inflate(R.menu.menu_main_no_chromecast, menu);
            Log.v("MainActivity ex", e.getMessage()+"");
        }

        watchNowMenuItem =  menu.findItem(R.id.watchnow);

        // The referral item is shown only when AppConfig.DEFAULT_ONE is "1"; updateMenuForTab
        // repeats the same rule.
        referralMenuItem =  menu.findItem(R.id.referal_menu_item);
        //referral menu item
        if (AppConfig.DEFAULT_ONE.equals("1"))
        {
            referralMenuItem.setVisible(true);
        }

        else
        {
            referralMenuItem.setVisible(false);

        }


        notificationMenuItem = menu.findItem(R.id.notification);

        // The badge text comes from the stored notification count string, read fresh each time the
        // menu is created.
        notificationCount = prefs.getString(AppConfig.NOTIFICATION_COUNT_KEY, "");

        //Notification count badge
        if(notificationMenuItem != null){


            // A custom action view lets the badge be drawn over the icon. Clicks on such a view do
            // not reach onOptionsItemSelected by themselves, so a click listener is set below to
            // forward them.
            notificationMenuItem.setActionView(R.layout.customized_menu_notification);

            notificationContainer = (RelativeLayout) notificationMenuItem.getActionView();
            notificationBadge = (TextView) notificationContainer
                    .findViewById(R.id.actionbar_notifcation_textview);

            // Badge rules: an empty string or "0" gives blank text on a transparent background. A
            // count above 9, such as "12", shows "9+"; a count from 1 to 9, such as "7", shows
            // that number on the circular background.
            if(!notificationCount.equals("")){

                if(notificationCount.equals("0")){
                    notificationBadge.setText("");
                    notificationBadge.setBackgroundColor(Color.TRANSPARENT);
                }
                else{
                    if(!notificationCount.equals("0")){

                        // parseInt throws on a count string that is not a number; unlike in
                        // onPrepareOptionsMenu, there is no try block around it here.
                        if(Integer.parseInt(notificationCount) > 9){

                            notificationBadge.setText("9+");
                        }
                        else{
                            notificationBadge.setText(notificationCount);
                        }

                        //Set notification badge background
                        notificationBadge.setBackground(ContextCompat.getDrawable(this, R.drawable.notification_circular));
                    }  
                }

            }
            else{
                notificationBadge.setText("");
                notificationBadge.setBackgroundColor(Color.TRANSPARENT);
            }

            // The notification icon is tinted white by the static helper above.
            MainActivity.tintMenuIcon(this,notificationMenuItem, android.R.color.white);


            notificationMenuItem.getActionView().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Log.v("clicked","clicked");
                    // Sends action-view clicks through the same handling as a normal menu
                    // selection.
                    onOptionsItemSelected(notificationMenuItem);

                }
            });



        }


        //Update menu for the current tab
        updateMenuForTab(currentTab);

        settingsMenuItem = menu.findItem(R.id.settings);

        searchMenuItem = menu.findItem(R.id.search);

        //Hide search on tabs other than home
        if(currentTab == 2 || currentTab == 1 || currentTab == 3 || currentTab == 4 || currentTab == 5 || currentTab == 6){
            // Search is hidden on tabs 1 to 6; it stays visible on home, on tab 7 and on tab 8.
            searchMenuItem.setVisible(false);
        }


        // The search view is kept in a static field, so onOptionsItemSelected and updateMenuForTab
        // can clear or collapse it.
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false on submit leaves submit handling to the SearchView; filtering
                // happens only through the change events.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                //the open tab filters its list by the typed text
                sendBroadcast(new Intent(searchFragmentTag).putExtra("searchquery", query).setPackage(getPackageName()));
                // Returning true marks the text change as handled once the query has been
                // broadcast to this app's own package.
                return true;
            }
        });


        return true;
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        try{

            // Cast listeners are removed only when they were added, that is, when the Play
            // services check reported SUCCESS.
            if(playServicesStatus == ConnectionResult.SUCCESS){
                CastContext.getSharedInstance(this).removeCastStateListener(this);
                CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(this);
            }

            // Any notification dialogs still showing are closed as the activity is destroyed.
            dismissOpenDialogs();

        }
        catch(Exception ex){
            Log.v("MainActivity ex", ex.getMessage()+"");
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {

            // The search menu item opens SearchNewActivity. Typing into the inline search view
            // instead only sends the broadcast set up in onCreateOptionsMenu.
            if (item.getItemId() == R.id.search)
            {
                startActivity(new Intent(MainActivity.this, SearchNewActivity.class));
            }

            else if (item.getItemId() == R.id.watchnow)
            {
                Log.v("watchnow","watchnow");
                //watch now button menu

                if (AppUtils.isNetworkConnected(MainActivity.this))
                {
                    // Watch-now requires both a connection and an allowed network type. When the
                    // second check fails, the info dialog tells the user which MSISDN is affected.
                    if (AppUtils.isConnectedToAllowedNetwork(MainActivity.this))
                    {

                        //clear the searchview on menu click
                        if(searchView!=null && !searchView.getQuery().equals("")) {
                            // Submitting an empty query also fires onQueryTextChange, so an empty
                            // search broadcast is sent before the view collapses.
                            searchView.setQuery("", true);
                            searchView.setIconified(true);
                        }


                        // The saved playlist is read from PlaylistStore, and the store is closed
                        // before the result is used.
                        PlaylistStore playlistStore = new PlaylistStore(MainActivity.this);

                        playlistStore.open();

                        ArrayList<Channel> playListChannels = playlistStore.getPlaylistItems();

                        playlistStore.close();


                        // An empty playlist shows a message instead of starting the watch-now
                        // player.
                        if(playListChannels.size() > 0){

                            Intent watchNowPlaylist =  new Intent(MainActivity.this, VideoPlayerEXOWatchNow.class);
                            startActivity(watchNowPlaylist);
                        }
                        else{
                            AppUtils.showPurchaseConfirmation(MainActivity.this, getResources().getText(R.string.no_playlist_title).toString(), getResources().getText(R.string.no_playlist_message).toString());
                        }
                    }
                    else
                    {
                        AppUtils.showInfoDialog(MainActivity.this, "", getResources().getString(R.string.twoGErrorSubTitle) + " " + msisdn + ". " + getResources().getString(R.string.twoGErrorSubTitle1)); 			

                    }
                }
                else
                {

                    // Without any network connection, the Wi-Fi access dialog is shown instead.
                    AppUtils.showWifiFirstAccessDialog(MainActivity.this);

                }
            }

            else if (item.getItemId() == R.id.referal_menu_item)
            {
                //referral bottom dialog
                AppUtils.showReferralDialog(MainActivity.this);
            }
            else if (item.getItemId() == R.id.notification)
            {
                //notification button menu
                Log.v("notification","notification");

                // The notification list opens only when the device is online; otherwise the same
                // Wi-Fi dialog appears.
                if (AppUtils.isNetworkConnected(MainActivity.this))
                {

                    //clear the searchview on menu click
                    if(searchView!=null && !searchView.getQuery().equals("")) {
                        searchView.setQuery("", true);
                        searchView.setIconified(true);
                    }

                    Intent notificationsList =  new Intent(MainActivity.this, NotificationActivity.class);
                    startActivity(notificationsList);

                }
                else
                {

                    AppUtils.showWifiFirstAccessDialog(MainActivity.this);
                }
            }
        }

        catch(Exception e){
            Log.v("onOptionMenuSelected", e.getMessage()+"");
        }

        // The method returns false on every path, whether or not it acted on the item.
        return false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.v("MainActivity", "onPause");

            try{

                // Pairs with the registration in onResume. Unregistering a receiver that was never
                // registered throws IllegalArgumentException; the catch below only logs it.
                unregisterReceiver(notificationReceiver);

                //close all open dialogs
                dismissOpenDialogs();

            }
            catch(Exception ex){
                Log.v("OnPause Ex",ex.getMessage()+"");
            }


    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {


        try{

            // Rebuilds the badge each time the menu is prepared, including after the broadcast
            // receiver calls invalidateOptionsMenu. It uses the same rules as onCreateOptionsMenu,
            // with a try block around them.
            notificationMenuItem = menu.findItem(R.id.notification);

            notificationCount = prefs.getString(AppConfig.NOTIFICATION_COUNT_KEY, "");
 
            //Notification count badge
            if(notificationMenuItem != null){


                notificationMenuItem.setActionView(R.layout.customized_menu_notification);

                notificationContainer = (RelativeLayout) notificationMenuItem.getActionView();
                notificationBadge = (TextView) notificationContainer
                        .findViewById(R.id.actionbar_notifcation_textview);

                if(!notificationCount.equals("")){

                    if(notificationCount.equals("0")){
                        notificationBadge.setText("");
                        notificationBadge.setBackgroundColor(Color.TRANSPARENT);
                    }
                    else{
                        if(!notificationCount.equals("0")){

                            // Here a count that cannot be parsed is caught and only logged; the
                            // badge keeps whatever text it had before.
                            if(Integer.parseInt(notificationCount) > 9){

                                notificationBadge.setText("9+");
                            }
                            else{
                                notificationBadge.setText(notificationCount);
                            }

                            //Set notification badge background
                            notificationBadge.setBackground(ContextCompat.getDrawable(this, R.drawable.notification_circular));
                        }  
                    }

                }
                else{
                    notificationBadge.setText("");
                    notificationBadge.setBackgroundColor(Color.TRANSPARENT);
                }

                MainActivity.tintMenuIcon(this,notificationMenuItem, android.R.color.white);


                notificationMenuItem.getActionView().setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Log.v("clicked","clicked");
                        onOptionsItemSelected(notificationMenuItem);

                    }
                });



            }


        }
        catch(Exception e){
            Log.v("onReceive EX", e.getMessage()+"");
        }



        // The result of the base implementation decides whether the menu is shown.
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 10 is the storage request made in requestStoragePermission.
        if (requestCode == 10) {
            Log.i(TAG, "onRequestPermissionsResult response for Camera permission request.");
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "onRequestPermissionsResult permission has now been granted. Showing preview.");
                // After the permission is granted, home is rebuilt so that its fragment starts
                // again with storage access.
                navigateToTab(0);
            } else {
                Log.i(TAG, "onRequestPermissionsResult permission was NOT granted.");
            }
        }

    }

    @Override
    protected void onResume()
    {
        // Closes any dialogs left open, refreshes the badge and registers the notification
        // receiver. It then shows a dialog for each unread pop-up notification stored in
        // NotificationDao.
        super.onResume();

        try
        {
            //close any open notification dialogs
            dismissOpenDialogs();

            // The badge is updated here only when the menu already exists and the count read last
            // time was not empty; otherwise onPrepareOptionsMenu draws it later.
            if(notificationMenuItem!=null){

                if(notificationCount!=null && !notificationCount.equals("")){

                    notificationCount = prefs.getString(AppConfig.NOTIFICATION_COUNT_KEY, "");

                    if(notificationCount.equals("0")){
                        notificationBadge.setText("");
                        notificationBadge.setBackgroundColor(Color.TRANSPARENT);
                    }
                    else{
                        if(!notificationCount.equals("0")){

                            if(Integer.parseInt(notificationCount) > 9){

                                notificationBadge.setText("9+");
                            }
                            else{
                                notificationBadge.setText(notificationCount);
                            }

                            //Set notification badge background
                            notificationBadge.setBackground(ContextCompat.getDrawable(this, R.drawable.notification_circular));

                        }

                    }
                }
            }

                    // Listens for the "ActionNotificationCount" broadcast only while the activity
                    // is resumed; onPause removes the receiver.
                    IntentFilter notificationFilter = new IntentFilter();
                    notificationFilter.addAction("ActionNotificationCount");
                    notificationFilter.addCategory(Intent.CATEGORY_DEFAULT);
                    registerReceiver(notificationReceiver, notificationFilter);

                    notifications.clear();

                    NotificationDao notifyDao = new NotificationDao(this);
                    notifyDao.open();

                    // The list is replaced with the pop-up notifications from the store; the clear
                    // above only affects the old list object.
                    notifications = notifyDao.getPopupNotifications();

                    //show every unread popup notification
                    for(int i = 0; i < notifications.size(); i++){

                        NotificationItem currentItem = notifications.get(i);

                        // Only items with isPopup "1" and isRead "0" get a dialog, so several
                        // unread items stack several dialogs, each added to openDialogs.
                        if(currentItem.isPopup.equals("1") && currentItem.isRead.equals("0")){
                            notificationType = currentItem.type;
                            notificationTitle = currentItem.title;
                            notificationTime = currentItem.time;
                            notificationId = currentItem.id;
                            showNotificationDialog(this,notificationType,notificationTitle,notificationTime,"",notificationId);
                        }

                    }

                    // The store is closed after the loop. If any step above throws, the catch runs
                    // and this close is skipped.
                    notifyDao.close();

            Log.v("MainActivity", "onResume");

        }
        catch (Exception ex)
        {
            Log.v("onResume Ex", ex.getMessage()+"");
        }
    }

    /**
     * Dismisses every tracked dialog that is still showing. The list itself is not cleared, so
     * dialogs already dismissed remain in it and are skipped by the isShowing check.
     */
    public void dismissOpenDialogs()
    {

        for (AlertDialog m:openDialogs)
        {

            if (m.isShowing() && openDialogs != null)
            {
                m.dismiss();
            }
        }
    }

    /**
     *
     * Navigate to desired fragment and reset other tabs required
     *
     * @param position
     */
    public void navigateToTab(int position)
    {

        // Only blocked in "server" offline mode. Positions 1 to 6 are checked against the
        // requested position. Positions 0, 7 and 8 are never
        // blocked by position.
        if ((offlineMode.equals("server")) && (position == 1 || position == 2 || position == 3 || position == 4 || position == 5 || position == 6))
        {
            // Tabs 1 to 6 are refused when the server is unavailable. The current and previous
            // tabs stay as they were, and the error dialog's Back button leads home.
            showErrorDialog(this,getResources().getString(R.string.server_not_available),getResources().getString(R.string.please_try_again_later),false);

        }

        else
        {

            // The tab indexes are updated before the switch, so the cases can read previousTab and
            // overwrite currentTab.
            previousTab = currentTab;

            currentTab = position;


            // Tabs 0 to 6 each create a new fragment and re-apply the saved language before it is
            // attached. Tabs 7 and 8 create no fragment, so the screen is only replaced when they
            // lead back home.
            Fragment fragment = null;
            switch (currentTab)
            {
                case 0:
                    fragment = new HomeFragment();

                    prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                    setAppLanguage(prefs.getString(AppConfig.LANGUAGES_KEY, ""));

                    break;

                case 1:
                    fragment = new HistoryFragment();

                    prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                    setAppLanguage(prefs.getString(AppConfig.LANGUAGES_KEY, ""));
                    break;

                case 2:
                    fragment = new FavoritesFragment();

                    prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                    setAppLanguage(prefs.getString(AppConfig.LANGUAGES_KEY, ""));
                    break;

                case 3:
                    fragment = new MyContentFragment();
                    prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                    setAppLanguage(prefs.getString(AppConfig.LANGUAGES_KEY, ""));
                    break;

                case 4:
                    fragment = new FeedbackFragment();
                    prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                    setAppLanguage(prefs.getString(AppConfig.LANGUAGES_KEY, ""));
                    break;

                case 5:
                    fragment = new SettingsFragment2();
                    prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                    setAppLanguage(prefs.getString(AppConfig.LANGUAGES_KEY, ""));
                    break;

                case 6:
                    fragment = new SupportFragment();
                    prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                    setAppLanguage(prefs.getString(AppConfig.LANGUAGES_KEY, ""));
                    break;

                case 7:
                    // Tab 7 acts only while the drawer is open. When the drawer is closed,
                    // currentTab simply stays 7 and nothing else happens.
                    if(MainActivity.drawerOpen){

                        navigationDrawer.closeDrawer();


                        //Restore the previous tab and reload home
                        if(previousTab != 0){
                            // Setting currentTab back first makes the nested call record the real
                            // earlier tab as previousTab. For example, moving from favorites,
                            // previousTab 2, currentTab is set to 2, and navigateToTab(0) then
                            // stores previousTab 2 and currentTab 0 and shows home.
                            currentTab = previousTab;
                            navigateToTab(0);
                        } else {
                            currentTab = 0;
                        }

                        prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                        setAppLanguage(prefs.getString(AppConfig.LANGUAGES_KEY, ""));

                        // With DEFAULT_ONE set to "1", the referral dialog is shown; otherwise a
                        // plain-text share chooser is opened.
                        if (AppConfig.DEFAULT_ONE.equals("1"))
                        {
                            //referral dialog
                            AppUtils.showReferralDialog(MainActivity.this);
                        }

                        else
                        {
                            //share app
                            String referralCode = prefs.getString("referral_code", "");


                            // The share text joins the share message, the two referral strings
                            // around the saved referral code, and the backup download URL, each
                            // separated by a space.
                            String url = getResources().getString(R.string.share_app_text_send) + " " + getResources().getString(R.string.referal1) + " " + referralCode + " " + getResources().getString(R.string.referal2) + " " + AppConfig.APK_DOWNLOAD_URL_BACKUP;

                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(
                                    Intent.EXTRA_SUBJECT, "");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT,url);
                            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_app)));


                        }
                    }
                    break;



                // Logout resets the tab in the same way as case 7, moving home first when another
                // tab was showing, and then shows the confirmation dialog.
                case 8:


                    if(previousTab != 0){
                        currentTab = previousTab;
                        navigateToTab(0);
                    } else {
                        currentTab = 0;
                    }


                    showLogoutDialog(this);


                    break;

                default:
                    break;
            }

            if (fragment != null)
            {
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    fragmentTransaction.replace(R.id.container_body, fragment);

                    // commitAllowingStateLoss lets this run after the activity's state has been
                    // saved, for example from permission or dialog callbacks. The replacement may
                    // then be lost if the activity is restored.
                    fragmentTransaction.commitAllowingStateLoss();


                } catch (IllegalStateException e) {
                    Log.e("Main Fragment Ex", e.getMessage() + "");
                }
            }



            //Keep drawer icons on this tab updated
            navigationDrawer.refreshAdapter();

        }
    }

    /**
     *
     * Update menu according to tab selected
     *
     * @param position
     */
    public void updateMenuForTab(int position)
    {

        // The choice depends on the static currentTab. Tabs 0 and 7 get the full home set:
        // watch-now, notifications, search, and referral when enabled. Every other tab hides them
        // all.
        if (currentTab == 0 || currentTab == 7)
        {

            if (watchNowMenuItem != null)
            {
                watchNowMenuItem.setVisible(true);
            }

            if (notificationMenuItem != null)
            {
                notificationMenuItem.setVisible(true);
            }

            if (searchMenuItem != null)
            {
                searchMenuItem.setVisible(true);
            }
            if (referralMenuItem != null)
            {

                //referral menu item
                if (AppConfig.DEFAULT_ONE.equals("1"))
                {
                    referralMenuItem.setVisible(true);
                }

                else
                {
                    referralMenuItem.setVisible(false);

                }
            }

            // The cast item is hidden on both branches whenever Play services are available.
            if(playServicesStatus == ConnectionResult.SUCCESS) {
            if (castMenuItem != null)
            {
                castMenuItem.setVisible(false);
            }
            }


            // On home, an expanded search view is collapsed, so the filter field closes when the
            // user comes back home.
            if(searchView!=null){
                if(!searchView.isIconified()){
                    searchView.setIconified(true);
                    Log.v("Iconified", "icon");
                }
            }


        }
        else
        {
            if (watchNowMenuItem != null)
            {
                watchNowMenuItem.setVisible(false);
            }
            if (notificationMenuItem != null)
            {
                notificationMenuItem.setVisible(false);

            }

            if (searchMenuItem != null)
            {
                searchMenuItem.setVisible(false);

            }


            if (referralMenuItem != null)
            {

                referralMenuItem.setVisible(false);
            }

            if(playServicesStatus == ConnectionResult.SUCCESS) {
            if (castMenuItem != null)
            {
                castMenuItem.setVisible(false);

            }
            }



            if(searchView!=null){
                if(!searchView.isIconified()){
                    searchView.setIconified(false);
                    Log.v("Iconified", "icon");
                }
            }


        }

    }

    /**
     * Checks the default locale with the rule in isRtlLocale below.
     */
    public static boolean isDefaultLocaleRtl() {
        return isRtlLocale(Locale.getDefault());
    }
    /**
     *
     * Detect if language is rtl or not
     *
     * @param locale
     * @return
     */
    public static boolean isRtlLocale(Locale locale) {
        // Decides by the direction class of the first character of the locale's display name. That
        // name is written in the default display locale, so the result depends on the current
        // default language as well as on the locale passed in.
        final int directionality = Character.getDirectionality(locale.getDisplayName()
                .charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    /**
     *
     * Refresh the navigation drawer menu items
     *
     */
    public void refreshNavigationDrawer(){


        // Rebuilds the drawer's menu entries through the drawer fragment; this must not be called
        // before onCreate has found that fragment.
        navigationDrawer.refreshMenu();

    }

    /**
     * Registered in onResume and removed in onPause. Each broadcast refreshes the badge and may
     * pop up a dialog for the notification whose id it carries.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            try{

                // Invalidating the menu makes the framework call onPrepareOptionsMenu again, which
                // redraws the badge from the stored count.
                invalidateOptionsMenu();

            } catch(Exception ex){
                Log.v("onReceive EX", ex.getMessage() + "");
            }


            try{

                // The id comes from the "id" extra. A broadcast without extras, or an id with no
                // stored record, throws and is only logged.
                String receivedId = intent.getExtras().getString("id");

                notifications.clear();

                NotificationDao notifyDao = new NotificationDao(MainActivity.this);
                notifyDao.open();

                NotificationItem notification = notifyDao.getNotification(receivedId);

                notificationType = notification.type;
                notificationTitle = notification.title;
                notificationTime = notification.time;
                notificationId = notification.id;

                // A dialog appears only for an unread pop-up item. The fields above are
                // overwritten for any item found, including one that is not shown.
                if(notification.isPopup.equals("1") && notification.isRead.equals("0")){

                    showNotificationDialog(MainActivity.this,notificationType,notificationTitle,notificationTime,"",notificationId);
                }

                notifyDao.close();


            }catch(Exception e){
                Log.v("onReceive EX", e.getMessage() + "");
            }

        }

    };


    /**
     * The cast state and session callbacks below only write log entries; none of them changes the
     * activity's state.
     */
    @Override
    public void onCastStateChanged(int newState) {
        Log.e("Tuts+", "onCastStateChanged");
    }

    @Override
    public void onSessionEnded(Session session, int error) {
        Log.e("Tuts+", "onSessionEnded");
    }

    @Override
    public void onSessionEnding(Session session) {
        Log.e("Tuts+", "onSessionEnding");
    }

    @Override
    public void onSessionResumeFailed(Session session, int error) {
        Log.e("Tuts+", "onSessionResumeFailed");
    }

    @Override
    public void onSessionResumed(Session session, boolean wasSuspended) {
        Log.e("Tuts+", "onSessionResumed");
    }

    @Override
    public void onSessionResuming(Session session, String sessionId) {
        Log.e("Tuts+", "onSessionResuming");
    }

    @Override
    public void onSessionStartFailed(Session session, int error) {
        Log.e("Tuts+", "onSessionStartFailed");
    }

    @Override
    public void onSessionStarted(Session session, String sessionId) {
        Log.e("Tuts+", "onSessionStarted");
    }

    @Override
    public void onSessionStarting(Session session) {
        Log.e("Tuts+", "onSessionsStarting");
    }

    @Override
    public void onSessionSuspended(Session session, int reason) {
        Log.e("Tuts+", "onSessionSuspended");
    }

    public void setToolbarColor(int colorRes) {
        // colorRes is a color resource id; it is resolved through ContextCompat, so passing a raw
        // color value here would be wrong.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, colorRes));
    }

    public void setToolbarTitle(String title) {
        // Sets the custom title view found in onCreate, because the action bar's own title is
        // turned off there.
        toolbarTitle.setText(title);
    }

}
