package com.telrilio.mobile;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.ProgressWheel;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.BundleDao;
import com.telrilio.database.PlaylistDataBase;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.database.VideoDatabase;
import com.telrilio.mobile.home.adapters.BundleListAdapter;
import com.telrilio.mobile.home.adapters.ChannelListAdapter;
import com.telrilio.servercalls.ApiAccess;
import com.telrilio.servercalls.ServicePurchaseTask;
import com.telrilio.servercalls.MakeServicePurchaseLinkCall;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.RetrieveEpgTask;
import com.telrilio.swipe.SwipeListener;

import model.BundleInfo;
import model.BundlePrice;
import model.Channel;
import model.EpgItem;
import model.ServiceInfo;
import model.ServicePrice;
import model.VideoInfo;
import model.VodItem;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener,
        StatusCallback, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
        AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener,
        SessionManagerListener<Session>, PlayerForwardPreviousInterface {

    public static com.nostra13.universalimageloader.core.d_2 config;
    long elapsedSeconds;
    CountDownTimer timer2;
    Boolean autoPlay;
    TextView titleText;
    TextView bufferingText;
    ServicePrice servicePrice;
    BundlePrice bundlePrice;
    CountDownTimer bufferingTimer;
    LinearLayout linear1;
    ImageView videoAlert;
    SimpleExoPlayer exo;
    SharedPreferences sp;
    private Locale locale;
    public Format exoFormat;
    ImageView backIcon;
    ArrayList<Channel> channelArray;
    Toast toast;
    ImageView fullscreenButtonNew;
    Toast toast2;
    ImageView videoAlert2;
    LinearLayout loadingLayout;
    RelativeLayout overlayLayout;
    int castState;
    ListView episodeList;
    BundleListAdapter episodeAdapter;
    ImageButton imageButton;
    ProgressWheel progressWheel;
    LinearLayout timerLayout;
    CountDownTimer bufferingTimer2;
    LinearLayout linear2s;
    LinearLayout linear2;
    ListView channelList;
    ListView channelList2;
    TextView durationView;
    FrameLayout playerview2;
    ProgressBar progressBar2;
    ChannelListAdapter channelAdapter;
    int currentChannel = 0;
    String selectedChannel = "";
    int selectedPosition = 0;
    boolean isStatic = false;
    // arraylist to list the epg data
    ArrayList<EpgItem> epgInfoList = new ArrayList<>();
    int bufferingTimeCount = 0;
    String channels = "";
    ArrayList<VodItem> chatList = new ArrayList<>();
    String serviceId = "";
    String packageId = "";
    String alternateUrl = "";
    boolean isLoaded = false;
    boolean channelSwitched = false;

    @Override
    public void onResult(String responseCode, int responseDuration, String responseVideo) {

        // Service purchase result. A 200 response with a non-null "status" unlocks playback of the
        // current channel, or hands it to the cast device.
        if (responseCode.equals(ServicePurchaseTask.REQUEST_NAME)) {

            // Any JSON or database exception is logged and the rest of the handler is skipped. A
            // missing key therefore leaves the screen in whatever state it had reached.
            try {

                if (responseDuration == 200) {

                    if (!responseVideo.equals("")) {

                        JSONObject obj = new JSONObject(responseVideo);

                        if (!obj.isNull("status")) {


                            // Casting takes over only when castState is 0 and a cast session with
                            // a remote media client exists. The early return also skips the
                            // purchase event below, so no event is logged for purchases that go
                            // straight to casting.
                            if ((castState == 0) && (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null) && (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)) {

                                loadCastMedia();
                                return;

                            } else {

                                // reading the purchased service
                                ServiceDatabase serviceDatabase = new ServiceDatabase(this);
                                serviceDatabase.open();

                                ServiceInfo serviceInfo2 = serviceDatabase.getService(serviceId);

                                serviceDatabase.close();

                                // issuing purchase event
                                String currency = getResources().getString(R.string.currency);
                                // Needs servicePrice to be set before the purchase started, and
                                // the service row to exist locally. Either one being null throws,
                                // and the catch below absorbs it.
                                AppUtils.logPurchaseEvent(this, serviceId, serviceInfo2.name, currency, "", sp.getString("msisdn", ""), servicePrice.amount);

                                // The old player is released before the new one starts, so two
                                // players never hold the surface at once.
                                releasePlayer();
                                startPlayback(channelArray.get(currentChannel).url, false);

                            }

                        }

                    }

                } else {

                    // Error statuses map to dialogs. 400 and 500 both show the server issue
                    // message, 401 redirects to registration, 403 means no balance, and 409 means
                    // the content is already owned. Any other status is treated as a connectivity
                    // problem.
                    if (responseDuration == 400) {

                        AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));

                    } else if (responseDuration == 401) {

                        AppUtils.showRegistrationRedirectDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));

                    } else if (responseDuration == 500) {


                        AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));

                    } else if (responseDuration == 403) {

                        String buyError = getResources().getString(R.string.failed);

                        String insufficientBalance = getResources().getString(R.string.no_balance);
                        AppUtils.showPurchaseDialogSimple(VideoPlayerEXOWatchNow.this, buyError, insufficientBalance);
                    } else if (responseDuration == 409) {

                        // 409 means the service is already purchased, so playback goes ahead
                        // instead of showing an error.
                        hideDialogsAndPlay();

                    } else {

                        AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));

                    }

                }
            } catch (Exception e) {

                Log.v("Exception", "" + e.getMessage());

            }

        } else if (responseCode.equals(ApiAccess.REQUEST_NAME)) {

            // Bundle purchase result. An empty alternateUrl means a plain channel purchase, and a
            // non-empty one means a bundle whose services must replace the local copies.
            try {

                if (responseDuration == 200) {

                    if (!responseVideo.equals("")) {

                        JSONObject obj = new JSONObject(responseVideo);

                        if (!obj.isNull("status")) {




                            // alternateUrl is cleared further down once the bundle has been
                            // stored. This branch is therefore the path taken after that, or when
                            // no bundle was involved.
                            if (alternateUrl.equals("")) {


                                if (castState == 0 && (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null) && (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)) {


                                    loadCastMedia();
                                    return;


                                } else {

                                    releasePlayer();
                                    startPlayback(channelArray.get(currentChannel).url, true);
                                }

                            } else {

                                /**removing all the bundle services from database
                                 *
                                 * and adding the new services from the bundle loaded
                                 *
                                 */

                                BundleDao bundleDao = new BundleDao(this);
                                // The bundle is marked loaded first, so later screens treat its
                                // package as owned even if the later steps throw.
                                bundleDao.open();


                                //setting the bundle package as loaded
                                bundleDao.setBundleLoaded(packageId);
                                bundleDao.close();

                                //delete all services that has bundle id
                                ServiceDatabase serviceDatabase = new ServiceDatabase(VideoPlayerEXOWatchNow.this);
                                serviceDatabase.open();

                                VideoDatabase videoDatabase = new VideoDatabase(this);
                                videoDatabase.open();

                                VideoInfo videoInfo1 = new VideoInfo();

                                // Existing services tied to this bundle are deleted before the
                                // bundle's vod videos are looked up. The loop below therefore runs
                                // over what remains for packageId after the delete.
                                serviceDatabase.deleteServicesByBundle(packageId);

                                try {

                                    ArrayList<ServiceInfo> serviceInfoArray = serviceDatabase.getServicesByBundle(packageId);

                                    for (int i = 0; i < serviceInfoArray.size(); i++) {

                                        ServiceInfo pdServiceInfo = serviceInfoArray.get(i);
                                        // Only services of type "vod" have videos to unlock. Other
                                        // types are left unchanged.
                                        if (pdServiceInfo.type.equals("vod")) {

                                            pdServiceInfo = serviceInfoArray.get(i);

                                            ArrayList<VideoInfo> videoArray = serviceDatabase.getVideosByService(pdServiceInfo.id);

                                            for (int jj = 0; jj < videoArray.size(); jj++) {

                                                videoInfo1 = videoArray.get(jj);
                                                videoInfo1.status = "unlocked";
                                            }

                                            videoDatabase.updateVideo(videoInfo1);

                                        }

                                    }

                                } catch (Exception e) {

                                    Log.v("Exc", "" + e.getMessage());

                                }

                                videoDatabase.close();
                                serviceDatabase.close();


                                // The "msg" array in the response is the full channel list for the
                                // bundle. The playlist is wiped and rebuilt from it, so channels
                                // not in the response disappear.
                                JSONArray msgArray = obj.getJSONArray("msg");

                                PlaylistDataBase playlistDataBase = new PlaylistDataBase(VideoPlayerEXOWatchNow.this);
                                playlistDataBase.open();
                                //clearing current items
                                playlistDataBase.clearAll();

                                //adding new items
                                for (int jj = 0; jj < msgArray.length(); jj++) {
                                    JSONObject msgObj = msgArray.getJSONObject(jj);
                                    Channel chnls = new Channel();
                                    chnls.id = msgObj.getString("service_id");
                                    chnls.name = msgObj.getString("service_name");
                                    chnls.url = msgObj.getString("url");
                                    chnls.logo = msgObj.getString("logo");
                                    // Channels added from a bundle all go into group 0.
                                    chnls.group = 0;


                                    playlistDataBase.addChannel(chnls);


                                }

                                playlistDataBase.close();

                                SharedPreferences.Editor ed = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE).edit();

                                // The balance is stored only when AppConfig.STATUS_ON is not "1".
                                // The expiry date is always overwritten from "expires".
                                if (!AppConfig.STATUS_ON.equals("1")) {
                                    ed.putString("balance", obj.getString("balance"));
                                }

                                ed.putString("expirydate", obj.getString("expires"));
                                // commit() writes synchronously, so the new expiry is on disk
                                // before the channels are reloaded.
                                ed.commit();

                                //Updating urls
                                alternateUrl = "";

                                //loading the channels
                                loadChannels();

                                // Portrait shows the episode list and hides the back and
                                // fullscreen controls. Landscape hides both side panels. Either
                                // way chatList is not reused.
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                                    // Screen is in portrait mode.

                                    linear2s.setVisibility(View.GONE);
                                    episodeList.setVisibility(View.VISIBLE);
                                    linear2.setVisibility(View.GONE);
                                    backIcon.setVisibility(View.GONE);
                                    fullscreenButtonNew.setVisibility(View.GONE);

                                    chatList.clear();
                                    episodeAdapter.notifyDataSetChanged();

                                } else {

                                    linear2s.setVisibility(View.GONE);
                                    episodeList.setVisibility(View.GONE);
                                    linear2.setVisibility(View.GONE);

                                }


                                // The last channel is saved before playback or casting starts, so
                                // it is stored even if starting playback fails.
                                saveLastChannel();


                                if ((castState == 0) && (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null) && (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)) {


                                    // When a cast session is active, the new channel goes to the
                                    // cast device instead of the local player. isLoaded is still
                                    // set, so finish() reports success.
                                    handleCastingChange();

                                    chatList.clear();
                                    episodeAdapter.notifyDataSetChanged();

                                    isLoaded = true;
                                    return;

                                } else {


                                    loadingLayout.setVisibility(View.GONE);
                                    if (exo == null) {

                                        releasePlayer();
                                        // Playback starts the same way whether or not storage
                                        // permission is granted.
                                        if (!ensureStoragePermission()) {

                                            startPlayback(channelArray.get(currentChannel).url, false);
                                        } else {

                                            startPlayback(channelArray.get(currentChannel).url, false);
                                        }
                                    } else {

                                        startPlayback(channelArray.get(currentChannel).url, false);
                                    }
                                    // Track selection is restored only after startPlayback has
                                    // created the player.
                                    restoreTrackSelection();

                                    overlayLayout.setVisibility(View.GONE);

                                    channelList.setVisibility(View.VISIBLE);
                                    channelList2.setVisibility(View.VISIBLE);


                                    // isLoaded makes finish() return result code 200 to the
                                    // caller.
                                    isLoaded = true;

                                }

                            }

                            // issuing the bundle purchase event
                            BundleDao bundleDao = new BundleDao(this);
                            bundleDao.open();
                            BundleInfo bundleInfo = bundleDao.getBundle(packageId);
                            bundleDao.close();

                            String currency = getResources().getString(R.string.currency);
                            AppUtils.logPurchaseEvent(this, packageId, bundleInfo.name, currency, "", sp.getString("msisdn", ""), bundlePrice.amount);
                        }

                    }

                } else {

                    if (responseDuration == 400) {

                        AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));

                    } else if (responseDuration == 401) {

                        AppUtils.showRegistrationRedirectDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));

                    } else if (responseDuration == 500) {


                        AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));

                    } else if (responseDuration == 403) {

                        String buyError = getResources().getString(R.string.failed);

                        String insufficientBalance = getResources().getString(R.string.no_balance);

                        AppUtils.showPurchaseDialogSimple(VideoPlayerEXOWatchNow.this, buyError, insufficientBalance);

                    } else if (responseDuration == 409) {

                       hideDialogsAndPlay();

                    } else {

                        AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));

                    }

                }
            } catch (Exception e) {


                Log.v("Exception", "" + e.getMessage());
            }


        } else if (responseCode.equals(RetrieveEpgTask.REQUEST_NAME)) {

            // EPG result. The stored language is applied first, so the strings read below come out
            // in the user's chosen locale.
            try {

                setLocale(getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE).getString(AppConfig.LANGUAGE_KEY, ""));

                if (responseDuration == 200) {

                    if (!responseVideo.equals("")) {

                        JSONObject obj = new JSONObject(responseVideo);

                        if (!obj.isNull("status")) {

                            String status = obj.getString("status");

                            // The server signals logical failure with status "Failed" even when
                            // the HTTP status is 200. Its "msg" is shown as is.
                            if (status.equals("Failed")) {

                                String message = getResources().getString(R.string.failed);

                                AppUtils.showPurchaseDialogSimple(VideoPlayerEXOWatchNow.this, message, obj.getString("msg"));

                            } else {

                                JSONArray msgArray = obj.getJSONArray("msg");

                                // The list is cleared before it is refilled, so a repeated request
                                // replaces the programme entries instead of appending to them.
                                epgInfoList.clear();

                                for (int i = 0; i < msgArray.length(); i++) {

                                    JSONObject msgObj = msgArray.getJSONObject(i);
                                    EpgItem epg = new EpgItem();
                                    epg.name = msgObj.getString("title");
                                    epg.starttime = msgObj.getString("start");
                                    epg.endtime = msgObj.getString("stop");
                                    epg.url = msgObj.getString("link");

                                    epgInfoList.add(epg);
                                    Log.v("EPG", "" + epg.url.toString());

                                }

                                // listing the content
                                String availableRec = getResources().getString(R.string.available_rec);

                                titleText.setText(availableRec);

                                // channelList shows the EPG entries here. The adapter is notified
                                // after the list is filled, and the view scrolls back to the top.
                                channelList.smoothScrollToPosition(0);
                                channelAdapter.notifyDataSetChanged();

                                progressBar2.setVisibility(View.GONE);
                                channelList.setVisibility(View.VISIBLE);
                                channelList.requestFocus();
                                titleText.setVisibility(View.VISIBLE);



                                bufferingText.setVisibility(View.GONE);

                            }

                        }

                    }


                } else {

                    // Non-200 EPG responses are acted on only when the body is non-empty. An empty
                    // error body leaves the screen unchanged.
                    if (!responseVideo.equals("")) {

                        JSONObject obj = new JSONObject(responseVideo);

                        // 400 means EPG is inactive for this channel. This is shown inline in
                        // bufferingText instead of as a dialog, and the list and title are hidden.
                        if (responseDuration == 400) {
                            bufferingText.setVisibility(View.VISIBLE);
                            bufferingText.setText(getResources().getString(R.string.inactive_epg_alert));
                            progressBar2.setVisibility(View.GONE);
                            channelList.setVisibility(View.GONE);
                            titleText.setVisibility(View.GONE);
                        } else if (responseDuration == 401) {

                            AppUtils.showRegistrationRedirectDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));

                        } else if (responseDuration == 500) {


                            AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));

                        } else {

                            AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));

                        }
                    }

                }

            } catch (Exception e) {

                Log.v("Exception", "" + e.getMessage());

            }

        }

        // A separate if rather than else-if. The request names are compared independently, and
        // only one is expected to match.
        if (responseCode.equals(MakeServicePurchaseLinkCall.REQUEST_NAME)) {

            try {

                if (responseDuration == 200) {

                    if (!responseVideo.equals("")) {

                        JSONObject obj = new JSONObject(responseVideo);

                        if (!obj.isNull("status")) {

                            String status = obj.getString("status");

                            // The "Failed" title here is a literal string, not a localized
                            // resource.
                            if (status.equals("Failed")) {


                                AppUtils.showPurchaseDialogSimple(VideoPlayerEXOWatchNow.this, "Failed", obj.getString("msg"));

                            } else {

                                /**Saving the link to the database**/

                                ServiceDatabase serviceDatabase = new ServiceDatabase(this);
                                serviceDatabase.open();

                                // The purchased link from "msg" is stored as the service's url.
                                // The row is then read back so the playlist entry gets the stored
                                // name and logo.
                                ServiceInfo serviceInfo = new ServiceInfo();
                                serviceInfo.id = serviceId;
                                serviceInfo.url = obj.getString("msg");
                                serviceDatabase.updateService(serviceInfo);

                                ServiceInfo serviceInfo2 = serviceDatabase.getService(serviceId);
                                serviceDatabase.close();

                                //playlist database

                                PlaylistDataBase playlistDataBase = new PlaylistDataBase(VideoPlayerEXOWatchNow.this);
                                playlistDataBase.open();

                                Channel chnls = new Channel();
                                chnls.id = serviceId;
                                chnls.name = serviceInfo2.name;
                                chnls.url = serviceInfo2.url;
                                chnls.logo = serviceInfo2.logo;



                                // The purchased service is added to the existing playlist without
                                // clearing it.
                                playlistDataBase.addChannel(chnls);


                                playlistDataBase.close();


                                //Updating urls
                                alternateUrl = "";

                                //loading the playlist
                                loadChannels();

                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                                    // Screen is in portrait mode.
                                    linear2s.setVisibility(View.GONE);
                                    episodeList.setVisibility(View.VISIBLE);
                                    linear2.setVisibility(View.GONE);
                                    backIcon.setVisibility(View.GONE);
                                    fullscreenButtonNew.setVisibility(View.GONE);

                                    chatList.clear();
                                    episodeAdapter.notifyDataSetChanged();

                                } else {

                                    linear2s.setVisibility(View.GONE);
                                    episodeList.setVisibility(View.GONE);
                                    linear2.setVisibility(View.GONE);

                                }


                                // saving last watched channel
                                saveLastChannel();


                            }

                            // Placed after the status check, so this block also runs when status
                            // is "Failed". When not casting, playback starts from channelArray at
                            // currentChannel.
                            if ((castState == 0) && (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null) && (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)) {

                                handleCastingChange();

                                chatList.clear();
                                episodeAdapter.notifyDataSetChanged();

                                isLoaded = true;

                            } else {

                                loadingLayout.setVisibility(View.GONE);
                                if (exo == null) {

                                    releasePlayer();
                                    if (!ensureStoragePermission()) {

                                        startPlayback(channelArray.get(currentChannel).url, false);
                                    } else {

                                        startPlayback(channelArray.get(currentChannel).url, false);
                                    }

                                } else {

                                    startPlayback(channelArray.get(currentChannel).url, false);
                                }

                                restoreTrackSelection();

                                overlayLayout.setVisibility(View.GONE);

                                channelList2.setVisibility(View.VISIBLE);
                                channelList.setVisibility(View.VISIBLE);


                                isLoaded = true;

                                // The service row is read again after playback starts, to get the
                                // name for the purchase event. servicePrice must already be set.
                                ServiceDatabase serviceDatabase = new ServiceDatabase(this);
                                serviceDatabase.open();
                                ServiceInfo serviceInfo = serviceDatabase.getService(serviceId);
                                serviceDatabase.close();

                                // issuing purchase event
                                String currency = getResources().getString(R.string.currency);
                                AppUtils.logPurchaseEvent(this, serviceId, serviceInfo.name, currency, "", sp.getString("msisdn", ""), servicePrice.amount);

                            }

                        }

                    }

                } else {

                    if (responseDuration == 400) {

                        AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));

                    } else if (responseDuration == 401) {

                        AppUtils.showRegistrationRedirectDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));

                    } else if (responseDuration == 500) {


                        AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));

                    } else if (responseDuration == 403) {

                        String buyError = getResources().getString(R.string.failed);

                        String insufficientBalance = getResources().getString(R.string.no_balance);

                        AppUtils.showPurchaseDialogSimple(VideoPlayerEXOWatchNow.this, buyError, insufficientBalance);

                    } else if (responseDuration == 409) {


                        // For 409 the body still carries the link. It is saved to the service and
                        // playlist before the "already owned" dialog, so the channel becomes
                        // playable from the playlist.
                        if (!responseVideo.equals("")) {

                            JSONObject obj = new JSONObject(responseVideo);

                            ServiceDatabase serviceDatabase = new ServiceDatabase(this);
                            serviceDatabase.open();

                            ServiceInfo serviceInfo = new ServiceInfo();
                            serviceInfo.id = serviceId;
                            serviceInfo.url = obj.getString("msg");
                            serviceDatabase.updateService(serviceInfo);

                            ServiceInfo serviceInfo2 = serviceDatabase.getService(serviceId);
                            serviceDatabase.close();
                            //Saving the channel to database
                            PlaylistDataBase playlistDataBase = new PlaylistDataBase(VideoPlayerEXOWatchNow.this);
                            playlistDataBase.open();

                            Channel chnls = new Channel();
                            chnls.id = serviceId;
                            chnls.name = serviceInfo2.name;
                            chnls.url = serviceInfo2.url;
                            chnls.logo = serviceInfo2.logo;



                            playlistDataBase.addChannel(chnls);


                            playlistDataBase.close();

                        }



                        String ownedTitle = getResources().getString(R.string.owened_content_title);
                        String ownedsubTitle = getResources().getString(R.string.owened_content_subtitle);
                        AppUtils.showPurchaseDialogSimple(VideoPlayerEXOWatchNow.this, ownedTitle, ownedsubTitle);


                    } else {

                        AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));

                    }

                }

            } catch (Exception E) {


                Log.v("Exception", "" + E.getMessage());
            }


        }

    }

    /**
     * Counts down a preview of finishTIme seconds. The extra second makes the first tick show the
     * full value, since onTick receives the remaining milliseconds. For example, finishTIme 90
     * gives 91000 ms in 1000 ms steps.
     */
    void startCountdown(long finishTIme)
    {
        timer2 = new CountDownTimer((finishTIme+1)*1000,1000) {
            @Override
            public void onTick(long millis) {

                // Integer division drops the partial second. For example, 125400 ms gives 125
                // seconds, which is 2 minutes.
                long seconds = millis/1000;
                elapsedSeconds = seconds;
                long minutes = seconds/60;

                if (minutes>0) {

                    if(seconds>0)
                    {

                        // Seconds are not zero-padded, so 125 seconds shows as "2:5".
                        durationView.setText(minutes + ":" + (seconds%60));

                    }else if (seconds==0)
                    {

                        durationView.setText("" + (minutes));

                    }
                }
                else if (minutes<=0) {

                    // Under a minute, only the bare seconds are shown.
                    durationView.setText(""+(seconds));

                    Log.v("DurationSec",""+(seconds));

                }


            }

            @Override
            public void onFinish() {

                try {

                    // When the preview ends, the player is stopped and the buffering timer is
                    // cancelled, so it cannot fire after the player is gone.
                    VideoPlayerEXOWatchNow.stopPlayer(VideoPlayerEXOWatchNow.this);
                    if (bufferingTimer2 != null) {

                        bufferingTimer2.cancel();
                        bufferingTimer2 = null;
                    }

                    timerLayout.setVisibility(View.GONE);
                    playerview2.setVisibility(View.GONE);

                    // If the user switched channel during the preview, no subscription prompt is
                    // shown.
                    if (channelSwitched) return;
                    // An empty channels value prompts for a single service, and "from_bundle"
                    // prompts for the bundle. Any other value shows no dialog.
                    if (channels.equals("")) {

                        showSubscriptionDialog();

                    } else if (channels.equals("from_bundle")) {


                        showSubscriptionDialog2();

                    }

                } catch (Exception e) {

                    Log.v("Exception", "" + e.getMessage());

                }




            }
        };
        timer2.start();

    }

    @Override
    public void finish() {
        // Result code 200 tells the calling screen that content was loaded or unlocked here.
        // Otherwise the default result is left as it is.
        if (isLoaded == true) {
            Intent dropIn = getIntent();
            this.setResult(200, dropIn);
        }
        super.finish();
    }

}
