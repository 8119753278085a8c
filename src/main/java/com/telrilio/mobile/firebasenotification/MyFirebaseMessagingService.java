package com.telrilio.mobile.firebasenotification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.database.NotificationDao;
import com.telrilio.mobile.DisplayVODServiceDetails;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.ShopBundlesDetailsActivity;
import com.telrilio.mobile.ShopServicesDetailsActivity;
import com.telrilio.mobile.ShopVODDetailsActivity;
import com.telrilio.mobile.ActivityLifecycleTracker;

import model.NotificationItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import badge.BadgeUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * These fields live on the service instance and are reused across messages. Several are only
     * overwritten when their key is present; objectId, serviceId, serviceType, type and
     * insertValue are reset at the start of each message.
     */
    String message="",title="";
    String objectId="",serviceId="",serviceType="",type="",imageUrl,logoUrl,insertValue="0",
            receivedTime="",isPopup="",isTrial="",defaultValue="0",notificationId="";
    Uri soundUri;
    NotificationChannel notificationChannel;
    String CHANNEL_ID="";
    SharedPreferences preferences;
    /**
     * Persists a received push and bumps the unread counter, but only when insertValue is "1". The
     * row is keyed by id, so a second message with an id already in the table adds no row and
     * leaves the count and badge unchanged.
     */
    private void saveNotification(String id, String notType, String title, String msg, String objectId,
                                  String image, String type, String serviceId, String serviceType,
                                  String insertValue, String receivedTime, String isRead, String isPopup) {
        try {
            if (insertValue.equals("1")) {
                NotificationItem modNot = new NotificationItem();
                if (id != null) {
                    modNot.id = id;
                }
                if (msg != null) {
                    modNot.message = msg;
                }
                if (title != null) {
                    modNot.title = title;
                }
                if (image != null) {
                    modNot.logo = image;
                }

                if (objectId != null) {
                    modNot.object = objectId;
                }

                if (type != null) {
                    modNot.type = type;
                }
                if (serviceId != null) {
                    modNot.serviceId = serviceId;
                }
                if (serviceType != null) {
                    modNot.serviceType = serviceType;
                }
                if (receivedTime != null) {
                    modNot.time = receivedTime;
                }
                if (isRead != null) {
                    modNot.isRead = isRead;
                }
                if (isPopup != null) {
                    modNot.isPopup = isPopup;
                }

                // This reads the isTrial field, not a parameter, so it always stores the trial
                // flag from the latest message.
                if (isTrial != null) {
                    modNot.isTrial = isTrial;
                }


                NotificationDao daoNot = new NotificationDao(MyFirebaseMessagingService.this);
                daoNot.open();

                // The existing row is looked up before inserting. Only a first-time id increments
                // the counter, so a repeated push is not counted twice.
                NotificationItem mod = daoNot.getNotification(id);
                if (mod == null) {
                    daoNot.insertNotification(modNot);

                    // The counter is stored as a string. An empty value means nothing has been
                    // counted yet, so "" becomes 0, and a stored "4" becomes 5 after the
                    // increment.
                    String q = preferences.getString(AppConfig.NOTIFICATION_COUNT_KEY, "");
                    int totalCount;
                    if (q.equals("")) {
                        totalCount = 0;
                    } else {
                        totalCount = Integer.parseInt(preferences.getString(AppConfig.NOTIFICATION_COUNT_KEY, ""));
                    }

                    // increment total count
                    totalCount = totalCount + 1;

                    // Store total count in shared pref
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(AppConfig.NOTIFICATION_COUNT_KEY, String.valueOf(totalCount));
                    // apply() updates the in-memory preferences at once, so the re-read below
                    // already sees the new count even though the disk write happens later.
                    editor.apply();
                    sendNotificationCountBroadcast(id);
                    String notifCount = preferences.getString(AppConfig.NOTIFICATION_COUNT_KEY, "");
                    // The badge is cleared before the new count is applied, so the launcher shows
                    // the stored total rather than adding to the old badge.
                    BadgeUtil.removeCount(MyFirebaseMessagingService.this);
                    BadgeUtil.applyCount(MyFirebaseMessagingService.this, Integer.parseInt(notifCount));
                }

                daoNot.close();
            }

        } catch (Exception e) {
            // Any failure, including a non-numeric counter or a database error, is only logged, so
            // receiving a push never crashes the service.
            Log.v("InsertNotification EX", "" + e.getMessage());

        }
    }

    /**
     * Tells listeners registered for "ActionNotificationCount" that a new notification id was
     * counted, so they can refresh their unread display.
     */
    private void sendNotificationCountBroadcast(String notificationId) {
        Intent intent = new Intent("ActionNotificationCount");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("id", notificationId);
        getApplicationContext().sendBroadcast(intent);
    }


    /**
     * Returns null when the connection or read throws IOException. A stream that is not a
     * decodable image also yields null from BitmapFactory.
     */
    public static Bitmap downloadBitmap(String url) {
        HttpsURLConnection client;
        try {

            // The cast means only https URLs are accepted. A plain http URL throws
            // ClassCastException, which this catch does not handle.
            client = (HttpsURLConnection) new URL(url).openConnection();
            // Open Connection
            client.setDoInput(true);

            client.connect();

            // Retrieve the result from server
            InputStream inputStream = client.getInputStream();
            return BitmapFactory.decodeStream(inputStream);
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // Scans the running services and matches them by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (serviceClass.getName().equals(service.service.getClassName())) {

                return true;

            }

        }

        return false;

    }

    /**
     * Builds and posts one notification. A missing or failed image or logo does not stop it; the
     * notification is still shown with text only.
     */
    private void showNotification(String title, String message, PendingIntent intent, String logoUrl, String imageUrl) {
        try {
            //notification header background color
            @ColorInt int color = ContextCompat.getColor(this, R.color.colorPrimary);
            Bitmap notificationImage = null;
            Bitmap notificationIcon = null;
            try {
                // An empty string means no image was sent, because onMessageReceived turns a
                // missing "Image" or "logo" key into "".
                if (!imageUrl.equals("")) {
                    // Spaces are encoded as %20 because a URL with raw spaces would fail to fetch.
                    // For example, "a b.png" becomes "a%20b.png".
                    notificationImage = BitmapFactory.decodeStream((InputStream) new URL(imageUrl.replace(" ", "%20")).getContent());
                }
                if (!logoUrl.equals("")) {
                    notificationIcon = BitmapFactory.decodeStream((InputStream) new URL(logoUrl.replace(" ", "%20")).getContent());
                }
            } catch (IOException ie) {
                ie.printStackTrace();
                Log.v("notificationimage Ex", "" + ie.getMessage());

            } catch (Exception ex) {
                Log.v("notLayout Ex", "" + ex.getMessage());
            }
            // remoteview content
            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.notification_layout);
            remoteViews.setTextViewText(R.id.titleeeee, title);
            remoteViews.setTextViewText(R.id.messageee, message);
            // The large image view is hidden when no image was loaded, so an empty slot is not
            // left in the expanded layout.
            remoteViews.setImageViewBitmap(R.id.remoteview_notification_icon, notificationImage);
            if (notificationIcon != null)
                remoteViews.setImageViewBitmap(R.id.image_notification, notificationIcon);
            if (notificationImage != null)
                remoteViews.setViewVisibility(R.id.remoteview_notification_icon, View.VISIBLE);
            else remoteViews.setViewVisibility(R.id.remoteview_notification_icon, View.GONE);

            // This must run before the builder so CHANNEL_ID is set. Below API 26 it stays "",
            // which the compat builder ignores there.
            createNotificationChannel(this);

            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mNotificationBuilder =
                    new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.notificationo)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setColor(color)
                            .setContentIntent(intent)
                            // set remote view
                            .setCustomBigContentView(remoteViews);

            // set style
            if (android.os.Build.VERSION.SDK_INT >= 31) {
                mNotificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            } else
                mNotificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

            Notification notification = mNotificationBuilder.build();
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id comes from the current time, so each push gets its own entry instead of
            // replacing the previous one. Two posts in the same millisecond would share an id.
            notificationManager.notify((int) System.currentTimeMillis(), notification);

        } catch (Exception ex) {
            Log.v("Notification Ex", "" + ex.getMessage());
        }
    }

    /**
     * Sends a generic "Action" broadcast with a fixed marker extra and no payload.
     */
    private void sendActionBroadcast() {
        Intent intent = new Intent("Action");
        intent.addCategory("android.intent.category.DEFAULT");
        Bundle bb = new Bundle();
        bb.putString("Service_broadcast", "action");
        intent.putExtras(bb);
        getApplicationContext().sendBroadcast(intent);

    }

    private void sendBundleNotification(String notificationId, String title
            , String message, String id, String imageUrl, String logoUrl) {
        Log.v("sendBundleNotification", "" + id);
        Log.v("message", "" + message);
        Bundle bb = new Bundle();
        bb.putString("bundleid", id);
        bb.putString("notify_id", notificationId);
        // The background flag tells the opened screen whether the app was in the background when
        // the push arrived, which affects how it navigates on open.
        if (ActivityLifecycleTracker.getInstance().isBackground()) {
            bb.putString("bundle_notificationbackground", "1");
        } else {
            bb.putString("bundle_notificationbackground", "0");
        }

        Intent intent = new Intent(this, ShopBundlesDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Keeping only the low 28 bits gives a non-negative request code that changes every
        // millisecond. This keeps PendingIntents for different pushes from colliding and reusing
        // each other's extras.
        int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent contentIntent;
        // API 31 requires every PendingIntent to declare mutability, so FLAG_IMMUTABLE is used
        // there. Older versions use FLAG_ONE_SHOT so the intent fires only once.
        if (Build.VERSION.SDK_INT >= 31) {
            contentIntent = PendingIntent.getActivity(this, requestCode,
                    intent.putExtras(bb), PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(this, requestCode,
                    intent.putExtras(bb), PendingIntent.FLAG_ONE_SHOT);
        }

        showNotification(title, message, contentIntent, logoUrl, imageUrl);


    }

    /**
     * Used when a "Notification_type" is present: the bundle action is delivered to a running
     * screen as a broadcast instead of as a system notification.
     */
    private void sendBundleWatchBroadcast(String id, String type, String
            notificationType) {
        Intent intent = new Intent("Action");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("bundleid", id);
        intent.putExtra("type", type);
        intent.putExtra("Notification_type", notificationType);
        intent.putExtras(intent);
        getApplicationContext().sendBroadcast(intent);
        Log.v("BundleNotWatchNow", "2");
    }

    private void sendGeneralNotification(String notificationId, String title,
                                         String message, String imageUrl, String logoUrl) {
        Log.v("message", "" + message);
        Bundle bb = new Bundle();
        // In test mode the message text is also broadcast as a code, before the notification is
        // built, so a listening screen receives it directly.
        if (preferences.getString(AppConfig.IS_TEST_KEY, "").equals("1")) {
            Intent mIntent = new Intent("com.apli.tv.notifycode");
            mIntent.addCategory("android.intent.category.DEFAULT");

            bb.putString("code", message);
            mIntent.putExtras(bb);
            sendBroadcast(mIntent);
        }
        bb.putString("notify_id", notificationId);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent contentIntent;

        if (Build.VERSION.SDK_INT >= 31) {
            contentIntent = PendingIntent.getActivity(this, requestCode,
                    intent.putExtras(bb), PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(this, requestCode,
                    intent.putExtras(bb), PendingIntent.FLAG_ONE_SHOT);
        }

        showNotification(title, message, contentIntent, logoUrl, imageUrl);
    }

    private void sendServiceNotification(String notificationId, String title,
                                         String message, String id,
                                         String type, String imageUrl, String logoUrl) {
        Log.v("Notification serviceid", id + " " + type);
        Log.v("message", "" + message);
        Bundle bb = new Bundle();
        bb.putString("serviceid", id);


        if (ActivityLifecycleTracker.getInstance().isBackground()) {
            bb.putString("services_notificationbackground", "1");

        } else {
            bb.putString("services_notificationbackground", "0");
        }

        // Only "live" and "vod" map to a screen. Any other type leaves intent null, the next call
        // throws, and the caller's catch falls back to a general notification.
        Intent intent = null;
        if (type.equals("live")) {
            intent = new Intent(this, ShopServicesDetailsActivity.class);
        } else if (type.equals("vod")) {
            intent = new Intent(this, DisplayVODServiceDetails.class);
        }

        bb.putString("notify_id", notificationId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= 31) {
            contentIntent = PendingIntent.getActivity(this, requestCode,
                    intent.putExtras(bb), PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(this, requestCode,
                    intent.putExtras(bb), PendingIntent.FLAG_ONE_SHOT);
        }
        showNotification(title, message, contentIntent, logoUrl, imageUrl);


    }

    /**
     * Carries the service id, the service type ("Service_Type") and the message type ("type")
     * separately, because receivers read them under different keys.
     */
    private void sendServiceBroadcast(String id, String type, String type1, String
            notificationType) {
        Intent intent = new Intent("Action");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("serviceid", id);
        intent.putExtra("Service_Type", type);
        intent.putExtra("type", type1);
        intent.putExtra("Notification_type", notificationType);
        getApplicationContext().sendBroadcast(intent);

    }

    /**
     * Here objectId is the video and serviceId is its parent service, and both are passed to the
     * VOD details screen.
     */
    private void sendVideoNotification(String notificationId, String title,
                                       String message, String serviceId,
                                       String videoId, String imageUrl, String logoUrl) {
        Log.v("sendVideosNotification", serviceId + " " + videoId);
        Bundle bb = new Bundle();
        bb.putString("serviceid", serviceId);
        bb.putString("videoname", videoId);
        bb.putString("notify_id", notificationId);
        if (ActivityLifecycleTracker.getInstance().isBackground()) {
            bb.putString("videos_notificationbackground", "1");
        } else {
            bb.putString("videos_notificationbackground", "0");
        }

        Intent intent = new Intent(this, ShopVODDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= 31) {
            contentIntent = PendingIntent.getActivity(this, requestCode,
                    intent.putExtras(bb), PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(this, requestCode,
                    intent.putExtras(bb), PendingIntent.FLAG_ONE_SHOT);
        }
        showNotification(title, message, contentIntent, logoUrl, imageUrl);

    }

    /**
     * Creating a channel that already exists is a no-op apart from name and description updates,
     * so calling this for every notification is harmless.
     */
    public void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        CHANNEL_ID = "default";
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notificationChannel = new NotificationChannel(CHANNEL_ID, getResources().getString(R.string.Channel_Name_Notify), NotificationManager.IMPORTANCE_DEFAULT);


        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(
                AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationChannel.setSound(soundUri,audioAttributes);
        notificationChannel.setDescription(getResources().getString(R.string.Channel_Description_Notify));


        // Register the channel with the system
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Routing: when a "Notification_type" is present, a bundle or service push becomes an in-app
     * broadcast for types "0" or "1". When it is absent, a system notification is shown, but only
     * if the notification preference is "1".
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        objectId = ""; serviceId = ""; serviceType = ""; type = ""; insertValue = "0";

        // A missing "Message" or "Title" key leaves the field null, and a null text is shown
        // blank.
        message = remoteMessage.getData().get("Message");
        title = remoteMessage.getData().get("Title");

        Log.v("Message", "" + message);
        Log.v("title", "" + title);
        if (remoteMessage.getData().get("Image") == null) {
            imageUrl = "";
        } else {
            imageUrl = remoteMessage.getData().get("Image");
        }

        if (remoteMessage.getData().get("logo") == null) {
            logoUrl = "";
        } else {
            logoUrl = remoteMessage.getData().get("logo");
        }
        if (remoteMessage.getData().get("is_popup") != null) {
            isPopup = remoteMessage.getData().get("is_popup");
        }
        if (remoteMessage.getData().get("is_trial") != null) {
            isTrial = remoteMessage.getData().get("is_trial");
        }


        if (remoteMessage.getData().get("id") != null) {
            notificationId = remoteMessage.getData().get("id");
        }
        preferences = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
        String notificationPreference = preferences.getString(AppConfig.NOTIFICATION_PREF_KEY, "");
        Log.v("MSISDN", preferences.getString("msisdn", ""));

        // If no preference is stored yet, notifications are treated as enabled and "1" is saved.
        if (notificationPreference.equals("")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(AppConfig.NOTIFICATION_PREF_KEY, "1");
            editor.apply();
            notificationPreference = preferences.getString(AppConfig.NOTIFICATION_PREF_KEY, "");

        }
        receivedTime = String.valueOf(System.currentTimeMillis());
        //Notification_type =1 for watch now

        String notificationType = remoteMessage.getData().get("Notification_type");
        // The "insert" value is updated only when the key is present. An empty value means do not
        // save; otherwise whatever was sent is used, and only "1" saves.
        if (remoteMessage.getData().containsKey("insert")) {
            if (remoteMessage.getData().get("insert").equals("")) {
                insertValue = "0";
            } else {
                insertValue = remoteMessage.getData().get("insert");
            }
        }
        // A message counts as content-linked if it has either key. The other key may be missing
        // and stays null.
        if (remoteMessage.getData().containsKey("Object") || remoteMessage.getData().containsKey("Service")) {
            objectId = remoteMessage.getData().get("Object");
            serviceId = remoteMessage.getData().get("Service");
            Log.v("Service serviceid", "" + serviceId);
            serviceType = remoteMessage.getData().get("Service_type");
            Log.v("obj", "" + objectId);

            if (isTrial.equals("1")) {
                AppUtils.logFreeTrialEvent(this, objectId, getResources().getString(R.string.currency), preferences.getString("msisdn", ""));

            }
            type = remoteMessage.getData().get("Type");
            // "Type" must be present on content messages. If it is absent, equals throws here,
            // outside the per-type catch blocks.
            if (type.equals("Bundle")) {
                try {
                    String bundleid = objectId;
                    Log.v("object bundleid", bundleid + "");
                    if (notificationType == null && notificationPreference.equals("1")) {
                        Log.v("Not_type bundle", notificationType + "");
                        sendBundleNotification(notificationId, title, message, bundleid, imageUrl, logoUrl);

                    } else {
                        Log.v("Not_type bundle", notificationType + "");
                        if (notificationType != null) {
                            if (notificationType.equals("0") || notificationType.equals("1")) {
                                sendBundleWatchBroadcast(bundleid, type, notificationType);
                            }
                        }
                    }

                } catch (Exception ex) {
                    Log.v("Bundle Push ex", "" + ex.getMessage());
                    sendGeneralNotification(notificationId, title, message, imageUrl, logoUrl);


                }
            } else if (type.equals("Service")) {
                try {
                    String serviceid = objectId;
                    Log.v("object serviceid", serviceid + "");

                    if (notificationType == null && notificationPreference.equals("1")) {
                        Log.v("Not_type Service", notificationType + "");
                        sendServiceNotification(notificationId, title, message, serviceid, serviceType, imageUrl, logoUrl);
                    } else {
                        Log.v("Not_type Service", notificationType + "");
                        if (notificationType != null) {
                            if (notificationType.equals("0") || notificationType.equals("1")) {
                                sendServiceBroadcast(serviceid, serviceType, type, notificationType);
                            }
                        }

                    }

                } catch (Exception ex) {
                    Log.v("Service Push ex", "" + ex.getMessage());
                    sendGeneralNotification(notificationId, title, message, imageUrl, logoUrl);


                }

            } else if (type.equals("Video")) {
                try {

                    // Video pushes have no broadcast path. When a Notification_type is present
                    // they are only saved, not shown.
                    if (notificationType == null) {
                        if (notificationPreference.equals("1")) {
                            String videoid = objectId;
                            String videoserviceid = serviceId;
                            sendVideoNotification(notificationId, title, message, videoserviceid, videoid, imageUrl, logoUrl);
                            Log.v("object videoid", videoid + "");
                            Log.v("object serviceid", videoserviceid + "");
                        }

                    }
                } catch (Exception ex) {
                    Log.v("Video Push ex", "" + ex.getMessage());
                    sendGeneralNotification(notificationId, title, message, imageUrl, logoUrl);


                }

            }
            Log.v("dataaaa", remoteMessage.getData().toString());

        } else if (notificationType == null) {
            try {
                if (notificationPreference.equals("1")) {
                    sendGeneralNotification(notificationId, title, message, imageUrl, logoUrl);
                }

            } catch (Exception ex) {
                Log.v("Tarifff", "" + ex.getMessage());
            }

        }
        //save notification in DB
        saveNotification(notificationId, notificationType, title, message, objectId, imageUrl, type, serviceId, serviceType, insertValue, receivedTime, defaultValue, isPopup);

    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // the token itself is not written to the log
        Log.v("NEW_TOKEN", "received");
        preferences = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
        // apply() makes the value readable at once, so the re-read below returns s unless s itself
        // is empty.
        preferences.edit().putString(AppConfig.FIREBASE_TOKEN_KEY, s).apply();
        String token = preferences.getString(AppConfig.FIREBASE_TOKEN_KEY, "");
        // As a fallback, if no token was stored, one is requested through the instance id API and
        // saved once it arrives. A failed request is only logged.
        if (token.equals("")) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.v("msg", "getInstanceId failed", task.getException());
                                return;
                            }
                            String token = task.getResult().getToken();
                            preferences.edit().putString(AppConfig.FIREBASE_TOKEN_KEY, token).apply();

                        }
                    });
        }
    }
}
