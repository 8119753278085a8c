package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackagesVideosStore;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.mobile.home.adapters.CommentAdapter;
import com.telrilio.servercalls.MakeServicePurchaseCall;
import com.telrilio.servercalls.MakeServiceVodPurchaseCall;
import com.telrilio.servercalls.WatchVodFromPackageCall;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.VideosOfServiceTask;
import com.telrilio.servercalls.VideoBookmarkTask;
import com.telrilio.swipe.SwipeGestureDetector;
import com.telrilio.swipe.SwipeListener;

import model.PackageModel;
import model.VideoInfo;
import model.ServiceInfo;
import model.PackageTypeModel;
import model.PackageItem;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Player screen for one video that also handles buying it. Server calls report back through
 * onResult, and each response is routed by the name of the call that produced it.
 */
@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerEXOActivity extends AppCompatActivity  implements SurfaceHolder.Callback, StringQuadCallback,SwipeListener, StatusCallback, PlaybackControlView.VisibilityListener,SimpleExoPlayer.VideoListener,ExoPlayer.EventListener,AudioRendererEventListener,VideoRendererEventListener,MetadataRenderer.Output,AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,SessionManagerListener,CastStateListener,PlayerForwardPreviousInterface {
    LinearLayout controlsLayout;
    /**
     * Read when a package purchase succeeds, to log the purchase event, so it must be set before
     * that call's result arrives.
     */
    PackageItem selectedPackage;
    SharedPreferences preferences;
    SimpleExoPlayerView playerView;
    SimpleExoPlayer player;
    private Handler handler;
    SwipeGestureDetector swipeDetector;
    Uri videoUri;
    CountDownTimer countDownTimer;
    /**
     * Its active flag decides whether the episode list leads to suggestions ("1") or closes the
     * screen (any other value).
     */
    ServiceInfo userInfo;
    CommentAdapter channelAdapter;
    /**
     * Kept in the same order as episodeRows: entry i in one matches row i in the other.
     */
    ArrayList<VideoInfo> bookmarks;
    Bundle savedState;
    String serviceId = "";
    /**
     * Set from the package whose order id matches the one returned by a package purchase.
     */
    String packageUserId = "";
    String videoId = "";
    /**
     * Each row is {videoId, title, logo, status}. After a video list loads, the row for the video
     * being played sits at index 0.
     */
    ArrayList<String[]> episodeRows = new ArrayList<>();
    boolean fetching = false;
    boolean autoPlay = false;
    /**
     * While true, the result of a bookmark save releases the player, and the plain bookmark save
     * also finishes the activity.
     */
    boolean exiting = false;
    /**
     * A non-empty value means the player controls stay hidden until a purchase succeeds.
     * Successful purchases reset it to "".
     */
    String accessType = "";
    boolean isTracking = false;
    /**
     * Replaced on every video parsed from the list, so after a list loads it refers to the last
     * video in the response, not necessarily the one being played.
     */
    VideoInfo currentVideo = new VideoInfo();
    String referrer="";
    String link="";

    // Dispatches server responses by the name of the call that produced them
    @Override
    public void onResult(String callName, int statusCode, String responseString) {
        if(callName.equals(MakeServiceVodPurchaseCall.callName)){
            if(statusCode==200){
                try {
                    if(!responseString.equals("")){
                        JSONObject obj=new JSONObject(responseString);
                        if(!obj.isNull("status")){
                            String status=obj.getString("status");
                            if(status.equals("Failed")){
                                AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed),
                                        obj.getString("msg"));
                            }else{
                                // Marks the video as unlocked locally, so it plays without asking
                                // again until the local data is rebuilt.
                                currentVideo.videoId=videoId;
                                currentVideo.serviceId=serviceId;
                                currentVideo.status="unlocked";
                                VideoDatabase datab=new VideoDatabase(VideoPlayerEXOActivity.this);
                                datab.open();
                                datab.updateVideo(currentVideo);
                                // Reloads the stored row by the key videoId + "_" + serviceId, for
                                // example "42_7". The title and price logged below then come from
                                // the database, not from the response.
                                currentVideo=datab.getVideo(currentVideo.videoId+"_"+currentVideo.serviceId);
                                Log.v("fffffff",currentVideo.status+"  "+currentVideo.videoTitle);
                                datab.close();
                                // Balance and expiry are stored locally only when STATUS_ON is not
                                // "1".
                                if(!AppConfig.STATUS_ON.equals("1")){
                                    // Mode 0 is MODE_PRIVATE. commit() writes synchronously before
                                    // the purchase is logged.
                                    SharedPreferences.Editor editor = getSharedPreferences(AppConfig.PREFS_NAME, 0).edit();
                                    editor.putString("balance", obj.getString("balance"));
                                    editor.putString("expirydate", obj.getString("expires"));
                                    editor.commit();
                                }
                                isTracking=true;
                                // Brings back the controls that were hidden while access was
                                // pending.
                                if(!accessType.equals("")){
                                    accessType="";
                                    controlsLayout.setVisibility(View.VISIBLE);
                                }
                                AppUtils.logPurchaseEvent(VideoPlayerEXOActivity.this, currentVideo.videoId,
                                        currentVideo.videoTitle, getResources().getString(R.string.currency),
                                        "", preferences.getString("msisdn", ""), currentVideo.videoPrice);
                                (new MediaLinkTask()).execute(new String[]{""});

                            }
                        }
                    }
                }catch (Exception e){
                    // Any parse or database error is only logged. The user gets no dialog, and
                    // playback is not started.
                    Log.v("Exception",""+e.getMessage());
                }
            }else if (statusCode == 401) {
                try {
                    AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());

                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());

                }
            } else if (statusCode == 403) {
                try {
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.no_balance));
                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());

                }
            } else if (statusCode == 409) {
                try {
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.owened_content_title),
                            getResources().getString(R.string.owened_content_subtitle));
                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());

                }
            } else {
                try {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.not_connected),
                            getResources().getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());

                }
            }
        }else if(callName.equals(VideosOfServiceTask.VIDEOS_OF_SERVICE)){
            if (statusCode == 200) {
                try {
                    if(!responseString.equals("")){
                        JSONObject obj=new JSONObject(responseString);
                        if(!obj.isNull("status")){
                            String status=obj.getString("status");
                            if(status.equals("Failed")){
                                AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed),
                                        obj.getString("msg"));
                            }else{
                                // On success "msg" is an array of videos. On "Failed" it is a text
                                // message.
                                JSONArray arrayVideos = obj.getJSONArray("msg");
                                bookmarks = new ArrayList<>();
                                // The lists are rebuilt from scratch on every response, never
                                // appended to.
                                episodeRows.clear();
                                bookmarks.clear();
                                for(int i=0;i<arrayVideos.length();i++) {
                                    JSONObject jsonObject=arrayVideos.getJSONObject(i);
                                    currentVideo = new VideoInfo();
                                    // These keys are required. A missing one throws, which
                                    // abandons the rest of the list and skips the suggestions.
                                    currentVideo.videoId = jsonObject.getString("video_id");
                                    currentVideo.videoName = jsonObject.getString("video_name");
                                    currentVideo.videoTitle = jsonObject.getString("video_title");
                                    currentVideo.videoDescription = jsonObject.getString("video_description");
                                    currentVideo.videoDuration = jsonObject.getString("video_duration");
                                    currentVideo.logo = jsonObject.getString("logo");
                                    currentVideo.videoPrice = jsonObject.getString("video_price");
                                    currentVideo.status = jsonObject.getString("status");
                                    currentVideo.videoTrailer = jsonObject.getString("video_trailer");
                                    currentVideo.isTrailer = jsonObject.getString("is_trailer");
                                    currentVideo.isHotNew = jsonObject.getString("is_hotnew");
                                    currentVideo.oldVideoPrice = jsonObject.getString("old_video_price");
                                    currentVideo.favId = jsonObject.getString("fav_id");
                                    currentVideo.isFav = jsonObject.getString("is_fav");
                                    currentVideo.logoBig = jsonObject.getString("logo_big");
                                    currentVideo.rating = jsonObject.getString("rating");
                                    currentVideo.duration = jsonObject.getString("duration");

                                    // Optional keys. When absent, the VideoInfo keeps its default
                                    // value.
                                    if(!jsonObject.isNull("pk_id")) {
                                        currentVideo.pkId = jsonObject.getString("pk_id");
                                    }
                                    if(!jsonObject.isNull("is_movie")) {
                                        currentVideo.isMovie = jsonObject.getString("is_movie");
                                    }
                                    if(!jsonObject.isNull("is_bookmark")) {
                                        currentVideo.isBookmark=jsonObject.getString("is_bookmark");
                                    }
                                    currentVideo.serviceId = serviceId;
                                    // Trailers ("1") are never listed. Only entries with isTrailer
                                    // equal to "0" are kept.
                                    if(currentVideo.isTrailer.equals("0")){
                                        // Other videos keep the server's order. The video just
                                        // played goes to the front under the title "Replay Video",
                                        // in both lists.
                                        if(!currentVideo.videoId.equals(videoId)){
                                            episodeRows.add(new String[]{currentVideo.videoId,currentVideo.videoTitle,currentVideo.logo,currentVideo.status});
                                            bookmarks.add(currentVideo);
                                        }else{
                                            episodeRows.add(0, new String[]{currentVideo.videoId,"Replay Video",currentVideo.logo,currentVideo.status});
                                            bookmarks.add(0, currentVideo);
                                        }
                                    }
                                    fetching=false;
                                }
                                // Only active users see the suggestion list. Anyone else leaves
                                // the screen.
                                if (userInfo.active.equals("1")) {
                                    showVodSuggestion();
                                    // Cancelled so the countdown cannot fire after the suggestions
                                    // are already on screen.
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer = null;
                                    }
                                    // The suggestion list takes over the screen, so the player
                                    // controls are hidden.
                                    playerView.hideController();
                                    controlsLayout.setVisibility(View.GONE);
                                } else {
                                    finish();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.v("Exception retrieve videos",""+e.getStackTrace()+" -- "+e.getMessage());
                }
            }else{
                try {
                    if(!responseString.equals("")) {
                        JSONObject obj = new JSONObject(responseString);
                        AppUtils.showPurchaseConfirmation(this, obj.getString("result"), obj.getString("message"));
                    }
                } catch (Exception e) {
                    Log.v("Exception retrieve videos",""+e.getStackTrace()+" -- "+e.getMessage());
                }
            }
        }else if(callName.equals(VideoBookmarkTask.SAVE_BOOKMARK)){
            try {
                if(player!=null){
                    // The screen closes only if the user is leaving or the video has played to the
                    // end. Otherwise only the player is released.
                    if(exiting||player.getPlaybackState() ==ExoPlayer.STATE_ENDED){
                        releasePlayer();
                        finish();
                    }else{
                        releasePlayer();
                    }
                }
            }catch (Exception e){
                Log.v("SaveVideoBookmark call", "" + e.getMessage());
            }
        }else if(callName.equals(VideoBookmarkTask.SAVE_BOOKMARK_SUGGESTION)){
            try {
                if (player != null) {
                    if (exiting) {
                        releasePlayer();
                    }
                }
            }catch (Exception e){
                Log.v("SaveVideoBookmark FromClassAsync", "" + e.getMessage());
            }
        }else if(callName.equals(MakeServicePurchaseCall.callName)){
            if(statusCode==200){
                try {
                    if(!responseString.equals("")){
                        JSONObject obj=new JSONObject(responseString);
                        if(!obj.isNull("status")) {
                            String status=obj.getString("status");
                            if(status.equals("Failed")){
                                AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed),
                                        obj.getString("msg"));
                            } else {
                                String userId="";
                                String price="";
                                String duration="";
                                VodPackageDao packageDao = new VodPackageDao(this);
                                VodPackageTypeDao typeDao = new VodPackageTypeDao(this);
                                packageDao.open();
                                typeDao.open();
                                // Types are cleared together with packages, so no type row is left
                                // pointing at a package that is gone. If "msg" is null, both
                                // tables stay empty.
                                typeDao.deleteAll();
                                packageDao.deleteAll();
                                // Identifies which of the returned packages is the one just
                                // bought.
                                String orderId = "";
                                if(!obj.isNull("orderid")) {
                                    orderId=obj.getString("orderid");
                                }
                                if(!obj.isNull("msg")){
                                    JSONArray packagesArray = obj.getJSONArray("msg");
                                    for (int i = 0; i < packagesArray.length(); i++) {
                                        // The try sits inside the loop, so one malformed package
                                        // is skipped and the others are still stored.
                                        try {
                                            JSONObject jSONObject = packagesArray.getJSONObject(i);
                                            PackageItem packageItem = new PackageItem();
                                            packageItem.packageId = jSONObject.getString("pkg_id_fk");
                                            packageItem.userId = jSONObject.getString("pkg_usr_id");
                                            packageItem.price = jSONObject.getString("pkg_usr_price");
                                            packageItem.orderId = jSONObject.getString("orderid_fk");

                                            // The package name is not in the response. It is read
                                            // from the local package table.
                                            VodPackageDao checkDao = new VodPackageDao(this);
                                            checkDao.open();
                                            PackageItem itemExist = checkDao.getPackage(packageItem.packageId);
                                            checkDao.close();
                                            packageItem.packageName = itemExist.packageName;
                                            packageItem.purchased = "1";
                                            if (!jSONObject.isNull("pkg_usr_created")) {
                                                packageItem.created = jSONObject.getString("pkg_usr_created");
                                            }
                                            packageItem.duration = jSONObject.getString("pkg_usr_duration");
                                            // A missing one_time flag defaults to "0".
                                            if(!jSONObject.isNull("one_time")) {
                                                packageItem.oneTime = jSONObject.getString("one_time");
                                            }else{
                                                packageItem.oneTime = "0";
                                            }
                                            // Only the package whose order id matches supplies
                                            // userId, price and duration for watching the video.
                                            // If none matches, the three are sent as "".
                                            if(orderId.equals(packageItem.orderId)){
                                                packageUserId=packageItem.userId;
                                                userId=packageItem.userId;
                                                price=packageItem.price;
                                                duration=packageItem.duration;
                                            }
                                            // The package is inserted before its types, and each
                                            // type row carries the package and user ids.
                                            packageDao.insertPackage(packageItem);
                                            JSONArray typeArray = jSONObject.getJSONArray("types");
                                            for (int j = 0; j < typeArray.length(); j++) {
                                                JSONObject tObj = typeArray.getJSONObject(j);
                                                PackageTypeModel typeItem = new PackageTypeModel();
                                                typeItem.packageId = packageItem.packageId;
                                                typeItem.userId = packageItem.userId;
                                                typeItem.videoTypeId = tObj.getString("usr_video_type_id");
                                                typeItem.remaining = tObj.getString("usr_type_remaining");
                                                typeItem.quantity = tObj.getString("usr_type_quantity");
                                                typeDao.insertPackageType(typeItem);
                                            }
                                        } catch (Exception e) {
                                            Log.v("SQLITE INSERT Packages", e.getMessage());
                                        }
                                    }
                                }
                                // Closed only after the loop, since every package and type insert
                                // goes through these two open handles.
                                typeDao.close();
                                packageDao.close();
                                isTracking=true;
                                if(!accessType.equals("")){
                                    accessType="";
                                    controlsLayout.setVisibility(View.VISIBLE);
                                }
                                // Logged from selectedPackage, not from the parsed response.
                                AppUtils.logPurchaseEvent(this, selectedPackage.packageId, selectedPackage.packageName,
                                        getResources().getString(R.string.currency),"",
                                        preferences.getString("msisdn", ""), selectedPackage.price);
                                (new WatchVodFromPackageCall(this, this)).execute(
                                        new String[][]{{"pkg_usr_id_fk", userId},
                                        {"pkg_price", price}, {"pkg_duration", duration},
                                        { "video_id", videoId}, {"service_id", serviceId}});
                            }
                        }
                    }
                }catch (Exception e){
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);

                }
            }else if (statusCode == 401) {
                try {
                    AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);

                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);

                }
            } else if (statusCode == 403) {
                try {
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.no_balance));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);

                }
            } else if (statusCode == 409) {
                try {
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.owened_content_title),
                            getResources().getString(R.string.owened_content_subtitle));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);

                }
            } else {
                try {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.not_connected),
                            getResources().getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);

                }
            }
        }else if(callName.equals(WatchVodFromPackageCall.callName)){
            if(statusCode==200){
                try {
                    if(!responseString.equals("")){
                        JSONObject obj=new JSONObject(responseString);
                        if(!obj.isNull("status")){
                            String status=obj.getString("status");
                            if(status.equals("Failed")){
                                AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed),
                                        obj.getString("msg"));
                            }else{
                                VodPackageDao packageDao=new VodPackageDao(this);
                                VodPackageTypeDao typeDao=new VodPackageTypeDao(this);
                                VodPackagesVideosStore vodDao=new VodPackagesVideosStore(this);
                                packageDao.open();
                                typeDao.open();
                                vodDao.open();
                                // All three tables are cleared before re-insertion, so remaining
                                // counts and unlocked videos mirror the response exactly.
                                typeDao.deleteAll();
                                packageDao.deleteAll();
                                vodDao.deleteAll();
                                if(!obj.isNull("msg")) {
                                    JSONArray packagesArray=obj.getJSONArray("msg");
                                    for(int i=0;i<packagesArray.length();i++){
                                        try {
                                            JSONObject jSONObject=packagesArray.getJSONObject(i);
                                            PackageItem packageItem=new PackageItem();
                                            packageItem.packageId=jSONObject.getString("pkg_id_fk");
                                            packageItem.userId=jSONObject.getString("pkg_usr_id");
                                            packageItem.price=jSONObject.getString("pkg_usr_price");

                                            VodPackageDao checkDao=new VodPackageDao(this);
                                            checkDao.open();
                                            PackageItem itemExist=checkDao.getPackage(packageItem.packageId);
                                            checkDao.close();
                                            packageItem.packageName=itemExist.packageName;
                                            packageItem.purchased="1";
                                            if(!jSONObject.isNull("pkg_usr_created")){
                                                packageItem.created=jSONObject.getString("pkg_usr_created");
                                            }
                                            packageItem.duration=jSONObject.getString("pkg_usr_duration");
                                            if(!jSONObject.isNull("one_time")) {
                                                packageItem.oneTime=jSONObject.getString("one_time");
                                            }else{
                                                packageItem.oneTime="0";
                                            }
                                            packageDao.insertPackage(packageItem);
                                            JSONArray typeArray=jSONObject.getJSONArray("types");
                                            for(int j=0;j<typeArray.length();j++){
                                                JSONObject tObj=typeArray.getJSONObject(j);
                                                PackageTypeModel typeItem=new PackageTypeModel();
                                                typeItem.packageId=packageItem.packageId;
                                                typeItem.userId=packageItem.userId;
                                                typeItem.videoTypeId=tObj.getString("usr_video_type_id");
                                                typeItem.remaining=tObj.getString("usr_type_remaining");
                                                typeItem.quantity=tObj.getString("usr_type_quantity");
                                                typeDao.insertPackageType(typeItem);
                                            }
                                            // "VOD" is optional. A package without it gets no
                                            // video rows.
                                            if(jSONObject.has("VOD")) {
                                                JSONArray vodObj=jSONObject.getJSONArray("VOD");
                                                for(int k=0;k<vodObj.length();k++) {
                                                    JSONObject vObj=vodObj.getJSONObject(k);
                                                    PackageModel item = new PackageModel();
                                                    item.userId=packageItem.userId;
                                                    item.videoId = vObj.getString("video_id_fk");
                                                    // Each row links the package user id to a video it
                                                    // unlocks.
                                                    vodDao.insertPackageVideo(item);
                                                }
                                            }
                                        }catch (Exception e){
                                            Log.v("SQLITE INSERT Packages",""+e.getMessage());
                                        }
                                    }
                                }
                                typeDao.close();
                                packageDao.close();
                                vodDao.close();
                                isTracking=true;
                                // Unlike the purchase branches, this one does not change the
                                // controls' visibility.
                                accessType="";
                                (new MediaLinkTask()).execute(new String[]{""});
                            }
                        }
                    }
                }catch (Exception e){
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }else if (statusCode == 401) {
                try {
                    AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            } else if (statusCode == 403) {
                try {
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.no_balance));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            } else if (statusCode == 409) {
                try {
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.owened_content_title),
                            getResources().getString(R.string.owened_content_subtitle));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            } else {
                try {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.not_connected),
                            getResources().getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }
        }
    }
}
