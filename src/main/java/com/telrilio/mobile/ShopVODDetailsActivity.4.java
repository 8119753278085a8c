package com.telrilio.mobile;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.CastManager;
import com.telrilio.database.NotificationDao;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackagesVideosStore;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.mobile.Chromcast.ExpandedControlsActivity;
import com.telrilio.mobile.home.adapters.MayAlsoLikeMoviesAdapter;
import com.telrilio.mobile.home.adapters.EpisodeAdapter;
import com.telrilio.mobile.home.adapters.DurationPriceAdapter;
import com.telrilio.servercalls.FavoriteAddTask;
import com.telrilio.servercalls.MakeServiceVodPurchaseCall;
import com.telrilio.servercalls.NotificationReadTask;
import com.telrilio.servercalls.PackagePurchaseTask;
import com.telrilio.servercalls.SendServiceGiftTask;
import com.telrilio.servercalls.ServicePurchaseTask;
import com.telrilio.servercalls.ServiceVideosTask;
import com.telrilio.servercalls.WatchVodFromPackageCall;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.GetContentInfoTask;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.GetContentPreviewTask;
import com.telrilio.servercalls.RemoveUserFavoritesTask;
import com.telrilio.servercalls.RetrieveSeriesPlaylistTask;
import com.telrilio.servercalls.SendPackageGiftTask;
import com.telrilio.servercalls.SendServiceVodGiftTask;

import badge.BadgeUtil;
import model.PackageModel;
import model.VideoInfo;
import model.VideoItem;
import model.ServiceInfo;
import model.ServiceItem;
import model.PackageItem;
import model.PackageTypeModel;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Details screen for one shop video and its service. Every server call made from here reports back
 * through onResult, which dispatches on the call name and then on the HTTP-style status code.
 */
public class ShopVODDetailsActivity extends AppCompatActivity  implements  StatusCallback, StringQuadCallback {
    Bundle extras;
    ImageView thumbnailImage, posterImage, loadingImage;
    TextView titleView,subtitleText,countView,durationText, descriptionText, durationView2;
    ImageButton closeButton, backButton2,backButton3,favouriteButton;

    RelativeLayout actionLayout;
    ArrayList<PackageItem> packages = new ArrayList<PackageItem>();
    Boolean isPurchased =false;
    String serviceId = "", videoId = "", balanceKey = "";
    MayAlsoLikeMoviesAdapter mayAlsoLikeAdapter;
    VideoInfo videoInfo = new VideoInfo();

    ServiceInfo subscriptionInfo = new ServiceInfo();

    DurationPriceAdapter episodeAdapter;

    boolean hasPending = false, bought = false, changed = false;

    PackageItem selectedPackage;
    ServiceItem selectedService;
    EpisodeAdapter detailAdapter2;

    int selectedId, selectedIndex;
    SharedPreferences preferences;
    String channelId;

    CastManager castManager;
    MenuItem menuItem;

    String episodeTitle ="";

    AlertDialog dialog;
    String episodeSubtitle ="";
    ArrayList<VideoInfo> relatedVideos = new ArrayList<>();
    boolean isFirstLoad = true;
    int requestType = 0, castErrorCount;

    ArrayList<PackageItem> packageList = new ArrayList<>();
    ArrayList<PackageItem> availableVod = new ArrayList<>();

    ArrayList<ServiceItem> purchaseList;
    String pkgUserId ="";

    boolean foundInList = false;

    ArrayList<String> stringList;
    ArrayList<String> idList;
    String parentServiceId = "";

    /**
     * One callback serves every task, so each branch must match exactly one CALL_NAME constant.
     * Status 200 with an empty body, or a body with no "status" key, is silently ignored in most
     * branches.
     */
    @Override
    public void onResult(String callName, int statusCode, String result) {
        if (callName.equals(RetrieveSeriesPlaylistTask.SERIES_PLAYLIST)) {
            if (statusCode == 200) {
                try {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);

                        if (jsonResponse.isNull("status")) {

                        } else {
                            JSONArray msg = jsonResponse.getJSONArray("playlist");
                            String link = "";
                            if (msg.length() == 0) {

                                AppUtils.showNoVideosDialog(this);

                            } else {
                                // Only the URL of the last playlist entry survives the loop, so a
                                // playlist of several items casts just its final one. The
                                // VideoItem objects built here are not kept.
                                for (int i = 0; i < msg.length(); i++) {
                                    JSONObject object = msg.getJSONObject(i);
                                    VideoItem videoItem = new VideoItem();
                                    videoItem.videoId = object.getString("video_id");
                                    videoItem.videoName = object.getString("video_name");
                                    videoItem.url = object.getString("url");
                                    link = object.getString("url");
                                }

                                // Start Casting
                                if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null) {
                                    if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                        RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
                                        int remote_status = remoteMediaClient.getPlayerState();
                                        if (remoteMediaClient.getMediaInfo() != null) {

                                            if (remoteMediaClient.getMediaInfo().getMetadata() != null) {

                                                // If the receiver already holds this same URL and is
                                                // not idle, the expanded controls are reopened
                                                // instead of reloading, so playback is not restarted
                                                // from zero.
                                                if (link.equals(remoteMediaClient.getMediaInfo().getContentId())) {
                                                    if (remote_status != MediaStatus.PLAYER_STATE_IDLE) {
                                                        Intent i = new Intent(this, ExpandedControlsActivity.class);
                                                        startActivity(i);
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

                                        movieMetadata.putString(MediaMetadata.KEY_TITLE, videoInfo.videoTitle);
                                        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
                                        // The same logo is added twice, so the receiver gets an
                                        // image whichever index it reads.
                                        movieMetadata.addImage(new WebImage(Uri.parse(videoInfo.logo)));
                                        movieMetadata.addImage(new WebImage(Uri.parse(videoInfo.logo)));
                                        Log.v("serv.link URL", "" + link);

                                        MediaInfo mediaInfo = new MediaInfo.Builder(link)
                                                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                .setContentType("videos/mp4")
                                                .setMetadata(movieMetadata)
                                                .build();
                                        // A new callback is registered on every load, and each
                                        // status update from the receiver starts
                                        // ExpandedControlsActivity again.
                                        remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                            @Override
                                            public void onStatusUpdated() {
                                                super.onStatusUpdated();

                                                Intent i = new Intent(ShopVODDetailsActivity.this, ExpandedControlsActivity.class);
                                                startActivity(i);

                                            }

                                            @Override
                                            public void onQueueStatusUpdated() {
                                                super.onQueueStatusUpdated();
                                            }

                                            @Override
                                            public void onPreloadStatusUpdated() {

                                            }

                                            @Override
                                            public void onMetadataUpdated() {
                                                super.onMetadataUpdated();
                                            }

                                            @Override
                                            public void onAdBreakStatusUpdated() {

                                            }

                                            @Override
                                            public void onSendingRemoteMediaRequest() {

                                            }
                                        });
                                        // Autoplay from position 0, so casting always starts the
                                        // video at the beginning.
                                        remoteMediaClient.load(new MediaLoadRequestData.Builder()
                                                .setMediaInfo(mediaInfo)
                                                .setAutoplay(true)
                                                .setCurrentTime(0).build());
                                    }
                                }
                                // End Casting
                            }
                        }
                    }

                    // Returning inside the try keeps the 200 case from falling through to the
                    // error dialogs below.
                    return;
                } catch (Exception e) {
                    Log.v("Exception 333", "" + e.getMessage());
                }

                return;
            } else if (statusCode == 401) {
                try {
                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));

                    return;
                } catch (Exception e) {
                    Log.v("Exception 333", "" + e.getMessage());
                }
            } else if (statusCode == 203) {
                try {
                    AppUtils.handleSessionExpired(this);

                    return;
                } catch (Exception e) {
                    Log.v("Exception 333", "" + e.getMessage());
                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));
                    return;
                } catch (Exception e) {
                    Log.v("Exception 333", "" + e.getMessage());
                }
            } else {

                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.v("Exception 333", "" + e.getMessage());
                }
                return;

            }
        }
        else if (callName.equals(MakeServiceVodPurchaseCall.CALL_NAME)) {
            if (statusCode == 200) {

                try {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);
                        String status = "";

                        if (jsonResponse.isNull("status")) {

                        } else {
                            status = jsonResponse.getString("status");

							// A 200 reply can still carry status "Failed"; the server's own "msg"
							// text is shown, and nothing is unlocked.
							if (status.equals("Failed")) {
								AppUtils.showMessageDialog(this, getResources().getString(
										R.string.failed), jsonResponse
										.getString("msg"));

								return;
							}

                                // The purchase is recorded locally before playback, so the screen
                                // shows the video as unlocked even if playback fails.
                                videoInfo.status = "unlocked";
                                VideoDatabase db = new VideoDatabase(this);
                                db.open();
                                db.updateStatus(videoInfo);
                                // Local videos are keyed by video id and service id joined with
                                // "_", e.g. video "12" in service "7" is "12_7".
                                videoInfo = db.getVideoById(videoInfo.videoId +"_"+videoInfo.serviceId);
                                db.close();


                                SharedPreferences.Editor editor = getSharedPreferences(AppConfig.PREFS_NAME, 0).edit();

                                // Balance and expiry are stored only when AppConfig.STATUS_ON is
                                // not "1"; otherwise the saved values are left unchanged.
                                if (!AppConfig.STATUS_ON.equals("1")) {

                                    editor.putString("balance",jsonResponse.getString("balance"));
                                    editor.putString("expirydate",jsonResponse.getString("expires"));
                                    editor.commit();
                                }


                                fillView();
                                closeButton.requestFocus();
                                // hasPending and bought mark that the user now owns content, for
                                // code that reads these flags later.
                                hasPending = true;
                                bought = true;

                                // With a live Cast session and no earlier cast error,
                                // PaymentStatusTask takes over, and this return also skips
                                // logPurchaseEvent below. Without a session, the video plays
                                // locally on a fast connection, or the user is warned about mobile
                                // data.
                                if (castErrorCount == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null &&CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                    new PaymentStatusTask().execute(videoInfo.videoId);
                                    return;
                                } else {
									if (AppUtils.isFastConnection(this)) {

										playVideo(false);
									} else {
										AppUtils.showMobileDataDialog(this, "", getResources()
												.getString(R.string.title_2g_3g_activity_purchasing));
									}


								}

                            AppUtils.logPurchaseEvent(this, videoId, videoInfo.videoTitle, getResources().getString(R.string.currency), "", preferences.getString("msisdn", ""), videoInfo.videoPrice);

                        }
                    }
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }

                return;
            } else if (statusCode == 401) {
                try {
                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 203) {
                try {
                    AppUtils.handleSessionExpired(this);

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 409) {
                try {

                    videoInfo.status = "unlocked";
                    VideoDatabase db = new VideoDatabase(this);
                    db.open();
                    db.updateStatus(videoInfo);
                    db.close();
                    // This only creates an editor; nothing is written to preferences here.
                    getSharedPreferences(AppConfig.PREFS_NAME, 0).edit();



                    fillView();
                    closeButton.requestFocus();
                    hasPending = true;
                    bought = true;

                    AppUtils.showMessageDialog(this, getResources()
                            .getString(R.string.owened_content_title), getResources()
                            .getString(R.string.owened_content_subtitle));

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }

            else if (statusCode == 403) {

                // 403 codes: "-6" means not enough balance, "-43" and "-44" mean quota, "14020008"
                // is an account failure. Any other code falls back to the generic no-balance text.
                // A 403 body that is not JSON only gets logged.
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    if (jsonResponse.getString("code").equals("-6")) {
                        AppUtils.showMessageDialog(this, getResources().getString(
                                R.string.failed), getResources().getString(
                                R.string.not_enough_balance)
                                + " "
                                + getResources().getString(
                                R.string.not_enough_balance1));
                    } else if (jsonResponse.getString("code").equals("-43") || jsonResponse.getString("code").equals("-44")) {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.insufficient_quota1));
                    } else if (jsonResponse.getString("code").equals("14020008")) {

                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.failure_account_subtitle));

                    } else {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.no_balance));
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else {
                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
        }
        else if (callName.equals(ServicePurchaseTask.CALL_NAME)) {
            if (statusCode == 200) {

                try {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);
                        String status = "";

                        if (jsonResponse.isNull("status")) {

                        } else {
                            status = jsonResponse.getString("status");

                            if (status.equals("Failed")) {
                                AppUtils.showMessageDialog(this, getResources().getString(
                                        R.string.failed), jsonResponse
                                        .getString("msg"));

                                return;
                            }

                                // A service purchase unlocks the whole service: the service row is
                                // marked purchased, then its videos are updated by service id.
                                ServicesDao db = new ServicesDao(this);
                                db.open();
                                db.markPurchased(serviceId);
                                db.close();

                                VideoDatabase vdb = new VideoDatabase(this);
                                vdb.open();
                                // videoInfo is replaced by an object holding only status, isHotNew
                                // and serviceId, so its videoId, title and price are not set after
                                // this point.
                                videoInfo = new VideoInfo();
                                videoInfo.status = "unlocked";
                                videoInfo.isHotNew = "0";
                                videoInfo.serviceId = serviceId;
                                vdb.updateStatusAndHotNew(videoInfo);
                                vdb.close();


                                fillView();
                                bought = true;
                                if (castErrorCount == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null &&CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                    new PaymentStatusTask().execute(videoInfo.videoId);
                                } else {
                                    // The purchase is logged with the selected price row's
                                    // balance, so selectedService must be set before a service
                                    // purchase is started.
                                    AppUtils.logPurchaseEvent(this, serviceId, subscriptionInfo.serviceName, getResources().getString(R.string.currency), "", preferences.getString("msisdn", ""), selectedService.balance);
                                    if (AppUtils.isFastConnection(this)) {

                                        playVideo(false);
                                    } else {
                                        AppUtils.showMobileDataDialog(this, "", getResources()
                                                .getString(R.string.title_2g_3g_activity_purchasing));
                                    }
                                }


                        }
                    }
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }

                return;
            } else if (statusCode == 401) {
                try {
                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 203) {
                try {
                    AppUtils.handleSessionExpired(this);

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 409) {
                try {

                    ServicesDao db = new ServicesDao(this);
                    db.open();
                    db.markPurchased(serviceId);
                    db.close();

                    VideoDatabase vdb = new VideoDatabase(this);
                    vdb.open();
                    videoInfo = new VideoInfo();
                    videoInfo.status = "unlocked";
                    videoInfo.isHotNew = "0";
                    videoInfo.serviceId = serviceId;
                    vdb.updateStatusAndHotNew(videoInfo);
                    vdb.close();

                    fillView();
                    bought = true;

                    AppUtils.showMessageDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }

            else if (statusCode == 403) {

                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    if (jsonResponse.getString("code").equals("-6")) {
                        AppUtils.showMessageDialog(this, getResources().getString(
                                R.string.failed), getResources().getString(
                                R.string.not_enough_balance)
                                + " "
                                + getResources().getString(
                                R.string.not_enough_balance1));
                    } else if (jsonResponse.getString("code").equals("-43") || jsonResponse.getString("code").equals("-44")) {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.insufficient_quota1));
                    } else if (jsonResponse.getString("code").equals("14020008")) {

                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.failure_account_subtitle));

                    } else {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.no_balance));
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else {
                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
        }
        else if (callName.equals(SendPackageGiftTask.CALL_NAME)) {
            if (statusCode == 200) {

                try {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);
                        String status = "";

                        if (jsonResponse.isNull("status")) {

                        } else {
                            status = jsonResponse.getString("status");

                            if (status.equals("Failed")) {
                                AppUtils.showMessageDialog(this, getResources().getString(
                                        R.string.failed), jsonResponse
                                        .getString("msg"));

                                return;
                            }

                            // The gift is logged as a purchase of selectedPackage by the sender's
                            // msisdn. Nothing is unlocked for the sender.
                            AppUtils.logPurchaseEvent(this, selectedPackage.packageId, selectedPackage.packageName, getResources().getString(R.string.currency), "", preferences.getString("msisdn", ""), selectedPackage.price);

                            AppUtils.showMessageDialog(this, getResources()
                                    .getString(R.string.Success), getResources()
                                    .getString(R.string.gift_sent_successfully));
                        }
                    }
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }

                return;
            } else if (statusCode == 401) {
                try {
                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 203) {
                try {
                    AppUtils.handleSessionExpired(this);

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 403) {

                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    if (jsonResponse.getString("code").equals("-6")) {
                        // Gift failures use the "_gift" variants of the balance and quota
                        // messages; 406 means the recipient number does not belong to the
                        // operator.
                        AppUtils.showMessageDialog(this, getResources().getString(
                                R.string.failed), getResources().getString(
                                R.string.not_enough_balance_gift)
                                + " "
                                + getResources().getString(
                                R.string.not_enough_balance1_gift));
                    } else if (jsonResponse.getString("code").equals("-43") || jsonResponse.getString("code").equals("-44")) {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.insufficient_quota_gift));
                    } else if (jsonResponse.getString("code").equals("14020008")) {

                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.failure_account_subtitle));

                    } else {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.no_balance));
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 409) {
                try {
                    AppUtils.showMessageDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.gift_already_owened));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 406) {
                try {
                    AppUtils.showMessageDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.not_operator_number));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else {
                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
        }
        else if (callName.equals(SendServiceVodGiftTask.CALL_NAME)) {
            Log.v("MakeServiceVODPurchase", "3");
            if (statusCode == 200) {

                try {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);
                        String status = "";

                        if (jsonResponse.isNull("status")) {

                        } else {
                            status = jsonResponse.getString("status");

                            if (status.equals("Failed")) {
                                AppUtils.showMessageDialog(this, getResources().getString(
                                        R.string.failed), jsonResponse
                                        .getString("msg"));

                                return;
                            }

                            AppUtils.logPurchaseEvent(this, videoId, videoInfo.videoTitle, getResources().getString(R.string.currency), "", preferences.getString("msisdn", ""), videoInfo.videoPrice);

                            AppUtils.showMessageDialog(this, getResources()
                                    .getString(R.string.Success), getResources()
                                    .getString(R.string.gift_sent_successfully));
                        }
                    }
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }

                return;
            } else if (statusCode == 401) {
                try {
                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 203) {
                try {
                    AppUtils.handleSessionExpired(this);

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 403) {

                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    if (jsonResponse.getString("code").equals("-6")) {
                        AppUtils.showMessageDialog(this, getResources().getString(
                                R.string.failed), getResources().getString(
                                R.string.not_enough_balance_gift)
                                + " "
                                + getResources().getString(
                                R.string.not_enough_balance1_gift));
                    } else if (jsonResponse.getString("code").equals("-43") || jsonResponse.getString("code").equals("-44")) {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.insufficient_quota_gift));
                    } else if (jsonResponse.getString("code").equals("14020008")) {

                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.failure_account_subtitle));

                    } else {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.no_balance));
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 409) {
                try {
                    AppUtils.showMessageDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.gift_already_owened));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 406) {
                try {
                    AppUtils.showMessageDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.not_operator_number));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else {
                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
        }
        else if (callName.equals(SendServiceGiftTask.CALL_NAME)) {
            if (statusCode == 200) {

                try {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);
                        String status = "";

                        if (jsonResponse.isNull("status")) {

                        } else {
                            status = jsonResponse.getString("status");

                            if (status.equals("Failed")) {
                                AppUtils.showMessageDialog(this, getResources().getString(
                                        R.string.failed), jsonResponse
                                        .getString("msg"));

                                return;
                            }

                            AppUtils.logPurchaseEvent(this, serviceId, subscriptionInfo.serviceName, getResources().getString(R.string.currency), "", preferences.getString("msisdn", ""), selectedService.balance);

                            AppUtils.showMessageDialog(this, getResources()
                                    .getString(R.string.Success), getResources()
                                    .getString(R.string.gift_sent_successfully));
                        }
                    }
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }

                return;
            } else if (statusCode == 401) {
                try {
                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 203) {
                try {
                    AppUtils.handleSessionExpired(this);

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 403) {

                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    if (jsonResponse.getString("code").equals("-6")) {
                        AppUtils.showMessageDialog(this, getResources().getString(
                                R.string.failed), getResources().getString(
                                R.string.not_enough_balance_gift)
                                + " "
                                + getResources().getString(
                                R.string.not_enough_balance1_gift));
                    } else if (jsonResponse.getString("code").equals("-43") || jsonResponse.getString("code").equals("-44")) {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.insufficient_quota_gift));
                    } else if (jsonResponse.getString("code").equals("14020008")) {

                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.failure_account_subtitle));

                    } else {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.no_balance));
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 409) {
                try {
                    AppUtils.showMessageDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.gift_already_owened));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 406) {
                try {
                    AppUtils.showMessageDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.not_operator_number));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else {
                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
        }
        else if (callName.equals(GetContentInfoTask.CALL_NAME)) {
            try {
                // The loading indicator is hidden whatever the status code, before any parsing.
                loadingImage.setVisibility(View.GONE);

                if (statusCode == 200) {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);

                        if (jsonResponse.isNull("status")) {

                        } else if (jsonResponse.getString("status").equals("Failed")) {
                            AppUtils.showMessageDialog(this, getResources().getString(
                                    R.string.failed), jsonResponse
                                    .getString("msg"));
                        } else {
                            JSONObject msg = jsonResponse.getJSONObject("msg");
                            VideoDatabase db = new VideoDatabase(this);
                            ServicesDao servicesDao = new ServicesDao(this);
                            ServicesPricesStore pricesStore = new ServicesPricesStore(this);
                            pricesStore.open();
                            servicesDao.open();
                            db.open();

                            JSONObject service = msg.getJSONObject("service");
                            // A reply without a service id or video id closes the screen, since
                            // there is nothing to show.
                            if (service.isNull("service_id")) {
                                finish();
                                return;
                            }

                            ServiceInfo serviceInfo = new ServiceInfo();
                            serviceInfo.serviceId = service.getString("service_id");
                            serviceInfo.serviceName = service.getString("service_name");
                            serviceInfo.serviceDescription = service.getString("service_description");
                            serviceInfo.serviceType = service.getString("service_type");
                            serviceInfo.logo = service.getString("logo");
                            serviceInfo.isPpm = service.getString("is_ppm");
                            serviceInfo.isPpv = service.getString("is_ppv");
                            serviceInfo.isFree = service.getString("is_free");
                            serviceInfo.status = service.getString("status");
                            serviceInfo.isHotNew = service.getString("is_hotnew");
                            parentServiceId = serviceInfo.parentServiceId = service.getString("service_id_fk");
                            if (!service.isNull("is_videos_parent")) {
                                serviceInfo.isVideosParent = service.getString("is_videos_parent");
                            }
                            if (!service.isNull("is_bookmark")) {
                                serviceInfo.isBookmark = service.getString("is_bookmark");
                            }
                            serviceInfo.favId = service.getString("fav_id");
                            serviceInfo.logoBig = service.getString("logo_big");
                            serviceInfo.isFav = service.getString("is_fav");
                            if (!service.isNull("service_price")) {
                                serviceInfo.servicePrice = service.getString("service_price");
                            }
                            serviceInfo.label = "";
                            serviceInfo.isMovie = service.getString("is_movie");
                            serviceInfo.isOwnership = service.getString("is_ownership");

                            // A service or video is inserted only when it is not stored yet, and
                            // flagged fromNotification "1". Existing rows keep their stored fields
                            // here.
                            if (servicesDao.getServiceById(serviceInfo.serviceId) == null) {
                                serviceInfo.fromNotification = "1";
                                servicesDao.insertService(serviceInfo);
                            }
                            servicesDao.getServiceById(serviceInfo.serviceId);

                            JSONArray prices = service.getJSONArray("prices");
                            // Stored prices for the service are deleted and rewritten from this
                            // reply, so an empty "prices" array leaves the service with no prices.
                            pricesStore.deleteByService(serviceInfo.serviceId);
                            for (int i = 0; i < prices.length(); i++) {
                                JSONObject obj = prices.getJSONObject(i);
                                ServiceItem serviceItem = new ServiceItem();
                                serviceItem.serviceId = serviceInfo.serviceId;
                                serviceItem.balance = obj.getString("balance");
                                serviceItem.duration = obj.getString("duration");
                                serviceItem.disconnectTime = obj.getString("disconnect_time");
                                serviceItem.planModel = obj.getString("plan_model");
                                serviceItem.oldBalance = obj.getString("old_balance");
                                // "one_time" is optional. Without it, oneTime keeps the
                                // ServiceItem default.
                                if (!prices.getJSONObject(i).isNull("one_time")) {
                                    serviceItem.oneTime = prices.getJSONObject(i).getString("one_time");
                                }
                                pricesStore.insertPrice(serviceItem);
                            }

                            JSONObject video = msg.getJSONObject("video");
                            if (video.isNull("video_id")) {
                                finish();
                                return;
                            }

                            videoInfo = new VideoInfo();
                            videoInfo.videoId = video.getString("video_id");
                            videoInfo.videoName = video.getString("video_name");
                            videoInfo.videoTitle = video.getString("video_title");
                            videoInfo.videoDescription = video.getString("video_description");
                            Log.v("VideoNotification desc", "" + video.getString("video_description"));
                            videoInfo.videoDuration = video.getString("video_duration");
                            videoInfo.logo = video.getString("logo");
                            videoInfo.serviceId = service.getString("service_id");
                            videoInfo.videoPrice = video.getString("video_price");
                            videoInfo.videoTrailer = video.getString("video_trailer");
                            videoInfo.isTrailer = video.getString("is_trailer");
                            videoInfo.status = video.getString("status");
                            videoInfo.isHotNew = video.getString("is_hotnew");
                            videoInfo.oldVideoPrice = video.getString("old_video_price");
                            videoInfo.favId = video.getString("fav_id");
                            videoInfo.isFav = video.getString("is_fav");
                            videoInfo.logoBig = video.getString("logo_big");
                            videoInfo.rating = video.getString("rating");
                            videoInfo.duration = video.getString("duration");
                            if (!video.isNull("pk_id")) {
                                videoInfo.pkId = video.getString("pk_id");
                            }
                            if (!video.isNull("is_movie")) {
                                videoInfo.isMovie = video.getString("is_movie");
                            }
                            if (!video.isNull("is_bookmark")) {
                                videoInfo.isBookmark = video.getString("is_bookmark");
                            }

                            if (db.getVideoById(videoInfo.videoId + "_" + videoInfo.serviceId) == null) {
                                videoInfo.fromNotification = "1";
                                db.insertVideo(videoInfo);
                            }
                            // Favourite state always comes from the server; status is copied only
                            // when the server says "unlocked", so a stored unlock is never
                            // reverted to locked here.
                            db.updateFavorite(videoInfo);
                            if (videoInfo.status.equals("unlocked")) {
                                db.updateStatus(videoInfo);
                            }

                            videoId = videoInfo.videoId;
                            // Reread from the database so the screen shows the merged local row.
                            // The key uses the activity's serviceId field, not the service id from
                            // this reply.
                            videoInfo = db.getVideoById(videoId + "_" + serviceId);
                            String videoStatus = videoInfo.status;
                            // An unlocked video whose service has no price rows is treated as
                            // owned content, e.g. status "unlocked" with prices [] sets
                            // hasPending.
                            if (videoStatus != null && videoStatus.equals("unlocked") && prices.length() == 0) {
                                hasPending = true;
                            }

                            Log.v("Tarif", "1");
                            pricesStore.close();
                            servicesDao.close();
                            db.close();
                            fillView();
                            return;
                        }
                    }

                } else if (statusCode == 401) {
                    // On 401 the pending episode title is cleared before showing the install-app
                    // dialog.
                    episodeTitle = "";
                    AppUtils.showInstallAppDialog(this, getResources()
                            .getString(R.string.push_app_not_installed), getResources()
                            .getString(R.string.install_app_to_get_notified));

                } else if (statusCode == 400 || statusCode == 500) {

                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));

                } else {

                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception e) {
                Log.e("Exception", "Error!", e);
            }
        }
        else if (callName.equals(ServiceVideosTask.CALL_NAME)) {
            if (statusCode == 200) {

                try {
                    // Cleared before parsing, so a failed or empty reply leaves the related list
                    // empty, not stale.
                    relatedVideos.clear();

                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);
                        String status = "";

                        if (jsonResponse.isNull("status")) {

                        } else {
                            status = jsonResponse.getString("status");

                            if (status.equals("Failed")) {
                                AppUtils.showMessageDialog(this, getResources().getString(
                                        R.string.failed), jsonResponse
                                        .getString("msg"));

                                return;
                            }


                            JSONArray msg = jsonResponse.getJSONArray("msg");
                            VideoDatabase db = new VideoDatabase(this);
                            db.open();
                            // All stored videos of the service are deleted and replaced by this
                            // list. A parse error partway leaves only the rows inserted before it.
                            db.deleteByService(serviceId);

                            for (int j=0; j< msg.length(); j++) {
                                JSONObject obj = msg.getJSONObject(j);

                                VideoInfo videoInfo = new VideoInfo();
                                videoInfo.videoId = obj.getString("video_id");
                                videoInfo.videoName = obj.getString("video_name");
                                videoInfo.videoTitle = obj.getString("video_title");
                                videoInfo.videoDescription = obj.getString("video_description");
                                videoInfo.videoDuration = obj.getString("video_duration");
                                videoInfo.logo = obj.getString("logo");
                                videoInfo.videoPrice = obj.getString("video_price");
                                videoInfo.videoTrailer = obj.getString("video_trailer");
                                videoInfo.isHotNew = obj.getString("is_hotnew");
                                videoInfo.oldVideoPrice = obj.getString("old_video_price");
                                videoInfo.favId = obj.getString("fav_id");
                                videoInfo.isFav = obj.getString("is_fav");
                                videoInfo.serviceId = serviceId;
                                videoInfo.isTrailer = obj.getString("is_trailer");
                                videoInfo.status = obj.getString("status");
                                videoInfo.logoBig = obj.getString("logo_big");
                                videoInfo.rating = obj.getString("rating");
                                videoInfo.duration = obj.getString("duration");
                                if (!obj.isNull("pk_id")) {
                                    videoInfo.pkId = obj.getString("pk_id");
                                }
                                if (!obj.isNull("is_movie")) {
                                    videoInfo.isMovie = obj.getString("is_movie");
                                }
                                if (!obj.isNull("is_bookmark")) {
                                    videoInfo.isBookmark = obj.getString("is_bookmark");
                                }
                                videoInfo.fromNotification = "0";


                                relatedVideos.add(videoInfo);



                                db.insertVideo(videoInfo);
                            }
                            db.close();



                        }
                    }
                    return;
                } catch (Exception e) {
                    Log.e("Exception", "Error!", e);
                }

                return;
            } else {
                try {

                    // Errors are not shown for an empty body or when the screen was opened with
                    // the "videos_notificationbackground" extra.
                    if (result.equals("") || extras.containsKey("videos_notificationbackground")) {

                    } else {
                        AppUtils.showMessageDialog(this, getResources().getString(
                                R.string.failed), getResources().getString(
                                R.string.please_try_again_later));
                    }
                    return;
                } catch (Exception e) {
                    Log.e("Exception", "Error!", e);
                }
            }
        }
        else if (callName.equals(FavoriteAddTask.CALL_NAME)) {
            try {
                // requestType records which favourite call last answered: 1 for add, 2 for remove.
                // It is set even when the call failed.
                requestType = 1;

                if (statusCode == 200) {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);
                        String status = "";

                        if (jsonResponse.isNull("status")) {


                        } else {
                            VideoDatabase db = new VideoDatabase(this);
                            db.open();
                            // For this call "msg" carries the new favourite id, which is stored as
                            // favId; removing a favourite needs it later.
                            status = jsonResponse.getString("msg");

                            videoInfo = new VideoInfo();
                            videoInfo.favId = status;
                            videoInfo.videoId = videoId;
                            videoInfo.serviceId = serviceId;
                            videoInfo.isFav = "1";
                            db.updateFavorite(videoInfo);
                            videoInfo = db.getVideoById(videoId+"_"+serviceId);

                            db.close();
                            favouriteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.favorite_clicked));
                        }

                    }

                } else if (statusCode == 401) {

                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));



                } else if (statusCode == 400 || statusCode == 500) {

                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));

                } else if (statusCode == 105) {
                    // 105 is a status specific to these favourite calls and gets its own
                    // connection-failure dialog.
                    showServerErrorDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.Connection_failure_title), getResources().getString(R.string.Connection_failure_subtitle));

                } else {

                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception e) {
                Log.v("Exception", e.getMessage());
            }
        }
        else if (callName.equals(RemoveUserFavoritesTask.CALL_NAME)) {
            try {
                requestType = 2;

                if (statusCode == 200) {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);

                        if (jsonResponse.isNull("status")) {


                        } else {
                            VideoDatabase db = new VideoDatabase(this);
                            db.open();

                            videoInfo = new VideoInfo();
                            videoInfo.videoId = videoId;
                            videoInfo.serviceId = serviceId;
                            videoInfo.isFav = "0";
                            db.updateFavorite(videoInfo);
                            videoInfo = db.getVideoById(videoId+"_"+serviceId);
                            changed = true;

                            db.close();

                            favouriteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.favourite));
                        }

                    }

                } else if (statusCode == 401) {

                    AppUtils.showUnauthorizedDialog(this, getResources().getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));


                } else if (statusCode == 105) {
                    showServerErrorDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.Connection_failure_title), getResources().getString(R.string.Connection_failure_subtitle));

                } else if (statusCode == 400 || statusCode == 500) {

                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));

                } else {

                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception e) {
                Log.v("Exception", e.getMessage());
            }
        }
        else if (callName.equals(NotificationReadTask.CALL_NAME)) {
            if (statusCode == 200) {

                try {
                    if (result.equals("")) {

                    } else {

                        JSONObject jsonResponse = new JSONObject(result);

                        if (jsonResponse.isNull("status")) {

                        } else {

                            Log.v("Success", "200");

                            NotificationDao db = new NotificationDao(this);
                            db.open();
                            // The notification is marked read by episodeSubtitle, so that field
                            // must hold the notification id when the read call is sent.
                            db.markReadById(episodeSubtitle);
                            db.getAllNotifications();
                            db.close();


                            SharedPreferences.Editor editor = preferences.edit();

                            // The badge count is reset to "0" rather than decremented, so the icon
                            // badge is cleared completely.
                            editor.putString(AppConfig.NOTIFICATION_COUNT_KEY, "0");
                            editor.commit();

                            BadgeUtil.updateBadge(this);
                        }

                    }
                    return;
                } catch (Exception e) {
                    Log.v("notificationActivity Ex", "" + e.getMessage());
                }

                return;
            } else if (statusCode == 401) {
                try {
                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));

                    return;
                } catch (Exception e) {
                    Log.v("notificationActivity Ex", "" + e.getMessage());
                }

            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));

                    return;
                } catch (Exception e) {
                    Log.v("notificationActivity Ex", "" + e.getMessage());
                }

            } else {
                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.v("notificationActivity Ex", "" + e.getMessage());
                }

            }
        }
        else if (callName.equals(PackagePurchaseTask.CALL_NAME)) {
            if (statusCode == 200) {

                try {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);
                        String status = "";

                        if (jsonResponse.isNull("status")) {

                        } else {
                            status = jsonResponse.getString("status");

                            if (status.equals("Failed")) {
                                AppUtils.showMessageDialog(this, getResources().getString(
                                        R.string.failed), jsonResponse
                                        .getString("msg"));

                                return;
                            }

                            VodPackageDao vodPackageDao = new VodPackageDao(this);
                            VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(this);
                            vodPackageDao.open();
                            vodPackageTypeDao.open();

                            // Purchased packages and their remaining quotas are rebuilt from
                            // scratch from this reply. The package catalogue rows that are not
                            // purchased are kept.
                            vodPackageTypeDao.deleteUserTypes();
                            vodPackageDao.deletePurchased();
                            String txtOrderId = "";


                            if (!jsonResponse.isNull("orderid")) {
                                txtOrderId = jsonResponse.getString("orderid");
                            }

                            String pID = "", pPrice = "", pDuration = "";


                            if (!jsonResponse.isNull("msg")) {
                                JSONArray msg = jsonResponse.getJSONArray("msg");

                                for (int i = 0; i< msg.length(); i++) {
                                    // Each package is parsed in its own try, so one bad entry,
                                    // e.g. a package id not in the local catalogue (package2
                                    // null), is skipped without losing the rest.
                                    try {
                                        JSONObject obj = msg.getJSONObject(i);

                                        PackageItem packageInfo = new PackageItem();
                                        packageInfo.packageId = obj.getString("pkg_id_fk");
                                        packageInfo.packageUserId = obj.getString("pkg_usr_id");
                                        packageInfo.price = obj.getString("pkg_usr_price");
                                        packageInfo.orderId = obj.getString("orderid_fk");
                                        VodPackageDao vodPackageDao2 = new VodPackageDao(this);
                                        vodPackageDao2.open();
                                        // The package name is not in the purchase reply, so it is
                                        // looked up in the locally stored catalogue by package id.
                                        PackageItem package2 = vodPackageDao2.getPackageById(packageInfo.packageId);
                                        vodPackageDao2.close();

                                        packageInfo.packageName = package2.packageName;
                                        packageInfo.purchased = "1";
                                        if (!obj.isNull("pkg_usr_created")) {
                                            packageInfo.createdAt = obj.getString("pkg_usr_created");
                                        }
                                        packageInfo.duration = obj.getString("pkg_usr_duration");
                                        if (!obj.isNull("one_time")) {
                                            packageInfo.oneTime = obj.getString("one_time");
                                        } else {
                                            // A missing "one_time" is stored as "0" so later reads
                                            // never see null.
                                            packageInfo.oneTime = "0";
                                        }

                                        // Only the package whose order id matches the reply's
                                        // "orderid" is the one just bought; its user-package id,
                                        // price and duration are what the watch call below spends.
                                        if (txtOrderId.equals(packageInfo.orderId)) {
                                            pkgUserId = packageInfo.packageUserId;
                                            pID = packageInfo.packageUserId;
                                            pPrice = packageInfo.price;
                                            pDuration = packageInfo.duration;

                                        }

                                        vodPackageDao.insert(packageInfo);

                                        JSONArray types = obj.getJSONArray("types");
                                        for (int j = 0; j < types.length(); j++) {
                                            JSONObject obj2 = types.getJSONObject(j);
                                            PackageTypeModel packageTypeModel = new PackageTypeModel();
                                            packageTypeModel.packageId = packageInfo.packageId;
                                            packageTypeModel.packageUserId = packageInfo.packageUserId;
                                            packageTypeModel.videoTypeId = obj2.getString("usr_video_type_id");
                                            packageTypeModel.remaining = obj2.getString("usr_type_remaining");
                                            packageTypeModel.quantity = obj2.getString("usr_type_quantity");
                                            vodPackageTypeDao.insert(packageTypeModel);

                                        }

                                    } catch (Exception e) {
                                        Log.v("SQLITE INSERT Packages", "" + e.getMessage());
                                    }
                                }

                            }

                            vodPackageTypeDao.close();
                            vodPackageDao.close();


                            hasPending = true;
                            bought = true;

                            AppUtils.logPurchaseEvent(this, selectedPackage.packageId, selectedPackage.packageName, getResources().getString(R.string.currency), "", preferences.getString("msisdn", ""), selectedPackage.price);

                            // On a fast connection the new package is used right away to unlock
                            // this video. Otherwise only the view is refreshed and the user is
                            // warned about mobile data.
                            if (AppUtils.isFastConnection(this)) {
                                WatchVodFromPackageCall watchVodFromPackageCall = new WatchVodFromPackageCall(this, this);
                                watchVodFromPackageCall.execute(new String[][]{
                                        {"pkg_usr_id_fk", pID},
                                        {"pkg_price", pPrice},
                                        {"pkg_duration", pDuration},
                                        {"video_id", videoInfo.videoId},
                                        {"service_id", serviceId}
                                });
                            } else {
                                fillView();
                                AppUtils.showMobileDataDialog(this, "", getResources().getString(R.string.title_2g_3g_activity_purchasing));
                            }

                        }
                    }
                    return;
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }

                return;
            } else if (statusCode == 401) {
                try {
                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));

                    return;
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }

            else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));
                    return;
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }
            else if (statusCode == 409) {
                try {

                    AppUtils.showMessageDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));

                    return;
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }
            else if (statusCode == 403) {

                try {
                    AppUtils.showMessageDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.no_balance));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            } else {
                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }
        }
        else if (callName.equals(WatchVodFromPackageCall.CALL_NAME)) {
            if (statusCode == 200) {

                try {
                    if (result.equals("")) {
                        return;
                    }
                    JSONObject jsonResponse = new JSONObject(result);

                    if (jsonResponse.isNull("status")) {
                        return;
                    }

                    if (jsonResponse.getString("status").equals("Failed")) {
                        AppUtils.showMessageDialog(this, getResources().getString(
                                R.string.failed), jsonResponse
                                .getString("msg"));

                        return;
                    }

                    VodPackageDao vodPackageDao = new VodPackageDao(this);
                    VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(this);
                    VodPackagesVideosStore packagesVideosStore = new VodPackagesVideosStore(this);
                    vodPackageDao.open();
                    vodPackageTypeDao.open();
                    packagesVideosStore.open();

                    // Unlike the purchase reply, this one also lists the videos already taken from
                    // each package, so the package-video table is cleared and rebuilt too.
                    vodPackageTypeDao.deleteUserTypes();
                    vodPackageDao.deletePurchased();
                    packagesVideosStore.deleteAll();

                    if (!jsonResponse.isNull("msg")) {
                        JSONArray msg = jsonResponse.getJSONArray("msg");

                        for (int i = 0; i< msg.length(); i++) {
                            try {
                                JSONObject obj = msg.getJSONObject(i);

                                PackageItem packageInfo = new PackageItem();
                                packageInfo.packageId = obj.getString("pkg_id_fk");
                                packageInfo.packageUserId = obj.getString("pkg_usr_id");
                                packageInfo.price = obj.getString("pkg_usr_price");
                                VodPackageDao vodPackageDao2 = new VodPackageDao(this);
                                vodPackageDao2.open();
                                PackageItem package2 = vodPackageDao2.getPackageById(packageInfo.packageId);
                                vodPackageDao2.close();

                                packageInfo.packageName = package2.packageName;
                                packageInfo.purchased = "1";
                                if (!obj.isNull("pkg_usr_created")) {
                                    packageInfo.createdAt = obj.getString("pkg_usr_created");
                                }
                                packageInfo.duration = obj.getString("pkg_usr_duration");
                                if (!obj.isNull("one_time")) {
                                    packageInfo.oneTime = obj.getString("one_time");
                                } else {
                                    packageInfo.oneTime = "0";
                                }

                                vodPackageDao.insert(packageInfo);

                                JSONArray types = obj.getJSONArray("types");
                                for (int j = 0; j < types.length(); j++) {
                                    JSONObject obj2 = types.getJSONObject(j);
                                    PackageTypeModel packageTypeModel = new PackageTypeModel();
                                    packageTypeModel.packageId = packageInfo.packageId;
                                    packageTypeModel.packageUserId = packageInfo.packageUserId;
                                    packageTypeModel.videoTypeId = obj2.getString("usr_video_type_id");
                                    packageTypeModel.remaining = obj2.getString("usr_type_remaining");
                                    packageTypeModel.quantity = obj2.getString("usr_type_quantity");
                                    vodPackageTypeDao.insert(packageTypeModel);
                                }

                                // "VOD" is optional per package; packages without it have no video
                                // rows stored.
                                if (obj.has("VOD")) {
                                    JSONArray vods = obj.getJSONArray("VOD");
                                    for (int j = 0; j < vods.length(); j++) {
                                        JSONObject obj2 = vods.getJSONObject(j);
                                        PackageModel packageModel = new PackageModel();
                                        packageModel.packageUserId = packageInfo.packageUserId;
                                        packageModel.videoId = obj2.getString("video_id_fk");
                                        packagesVideosStore.insertPackageVideo(packageModel);
                                    }
                                }

                            } catch (Exception e) {
                                Log.v("SQLITE INSERT Packages", "" + e.getMessage());
                            }
                        }
                    }

                    vodPackageTypeDao.close();
                    vodPackageDao.close();
                    packagesVideosStore.close();

                    hasPending = true;
                    bought = true;

                    // A cast attempt needs Cast available, a fast connection and no earlier cast
                    // error. Any exception sets castErrorCount to -1, which fails the == 0 checks
                    // from then on for this activity, so later purchases play locally.
                    if (AppUtils.isCastAvailable(this) && AppUtils.isFastConnection(this)) {
                        try {
                            if (castErrorCount == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null &&CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                fillView();
                                new PaymentStatusTask().execute(videoInfo.videoId);
                                return;
                            }
                        } catch (Exception e) {
                            castErrorCount = -1;
                        }
                    }

                    // Reached when casting is skipped or failed; playback always follows a
                    // successful package watch call.
                    playVideo(true);
                    return;
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }

                return;
            } else if (statusCode == 401) {
                try {
                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));

                    return;
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }

            else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));
                    return;
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }
            else if (statusCode == 409) {
                try {

                    AppUtils.showMessageDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));

                    return;
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }
            else if (statusCode == 403) {

                try {
                    AppUtils.showMessageDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.no_balance));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            } else {
                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }
        }
        else if (callName.equals(GetContentPreviewTask.CALL_NAME)) {
            if (statusCode == 200) {

                try {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);

                        if (jsonResponse.isNull("status")) {

                        } else {
                            String previewUrl = jsonResponse.getString("msg");
                            // "can_preview" only counts when "duration" is neither "0" nor empty.
                            String canPreviewValue = jsonResponse.getString("can_preview");
                            String previewDuration = jsonResponse.getString("duration");
                            String canPreview = "0";
                            // a preview is only offered when the server gives it a duration
                            if (!previewDuration.equals("0") && !previewDuration.equals("")) {
                                canPreview = canPreviewValue;
                            }

                            if (canPreview.equals("1")) {
                                // Result code 1 tells the caller a preview was started. The player
                                // is chosen by isPpv: single-video player for "1", series player
                                // otherwise.
                                setResult(1, getIntent());
                                Intent intent;
                                if (subscriptionInfo.isPpv.equals("1")) {
                                    intent = new Intent(this, VideoPlayerEXOActivity.class);
                                } else {
                                    intent = new Intent(this, VideoPlayerEXOWatchSeries.class);
                                }
                                intent.putExtra("preview_url", previewUrl);
                                intent.putExtra("preview_duration", previewDuration);
                                intent.putExtra("videoname", videoInfo.videoName);
                                intent.putExtra("serviceid", subscriptionInfo.serviceId);
                                intent.putExtra("videoid", videoId);
                                intent.putExtra("ParentServiceID", parentServiceId);
                                startActivityForResult(intent, 2000);
                                return;
                            }

                            VodPackageDao vodPackageDao = new VodPackageDao(this);
                            vodPackageDao.open();
                            // Both lists are reloaded by the service's isMovie type, so only
                            // packages matching this kind of content are offered.
                            packageList.clear();
                            availableVod.clear();
                            packageList = vodPackageDao.getPackagesByType(subscriptionInfo.isMovie);
                            availableVod = vodPackageDao.getUserPackagesByType(subscriptionInfo.isMovie);
                            vodPackageDao.close();

                            // Pay-per-view and subscription services follow the same order: owned
                            // packages with this type are offered first, then buying a package if
                            // any exist, and only when none exist a direct purchase of the video
                            // or service.
                            if (subscriptionInfo.isPpv.equals("1")) {
                                resetPurchaseViews();
                                // foundInList is consumed here: when set, the options are reset
                                // but nothing is shown, and the flag is cleared for the next
                                // preview reply.
                                if (foundInList) {
                                    foundInList = false;
                                    return;
                                }
                                if (packageList.size() > 0) {
                                    if (availableVod.size() > 0) {
                                        showPackageOptions();
                                        return;
                                    }
                                    showPackagePurchase(true);
                                    return;
                                }
                                showVideoPurchaseOptions(true, true);
                                return;
                            }

                            resetPurchaseViews();
                            if (foundInList) {
                                foundInList = false;
                                return;
                            }
                            if (packageList.size() > 0) {
                                if (availableVod.size() > 0) {
                                    showPackageOptions();
                                    return;
                                }
                                showPackagePurchase(true);
                                return;
                            }
                            showServicePurchaseOptions(false, true, true);
                            return;
                        }
                    }
                    return;
                } catch (Exception e) {
                    Log.e("Exception", "Error!", e);
                }

                return;
            } else if (statusCode == 401) {
                try {
                    // 401 on preview shows the install-app dialog, not the unauthorized one used
                    // by the purchase calls.
                    AppUtils.showInstallAppDialog(this, getResources()
                            .getString(R.string.push_app_not_installed), getResources()
                            .getString(R.string.install_app_to_get_notified));

                    return;
                } catch (Exception e) {
                    Log.e("Exception", "Error!", e);
                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));
                    return;
                } catch (Exception e) {
                    Log.e("Exception", "Error!", e);
                }
            } else {
                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.e("Exception", "Error!", e);
                }
            }
        }
    }

}
