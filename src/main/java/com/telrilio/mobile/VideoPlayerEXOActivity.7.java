package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.mobile.home.adapters.PackagesVodAdapter;
import com.telrilio.mobile.home.adapters.SuggestionAdapter;
import com.telrilio.mobile.home.adapters.CommentAdapter;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.swipe.SwipeListener;
import model.VideoInfo;
import model.ServiceInfo;
import model.PackageItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerEXOActivity extends AppCompatActivity implements SurfaceHolder.Callback, StringQuadCallback,
        SwipeListener, StatusCallback, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
        ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, SessionManagerListener, CastStateListener,
        PlayerForwardPreviousInterface
{
    /**
     * Static, so the flag is shared by every instance of this activity. It is cleared when the
     * player reports a position discontinuity.
     */
    public static boolean isSeeking;
    SuggestionAdapter suggestionAdapter;
    LinearLayout linearLayout;
    AlertDialog dialog;
    PackagesVodAdapter packagesVodAdapter;
    Button actionButton;
    SharedPreferences settings;
    String languageCode;
    Locale locale;
    SimpleExoPlayerView playerView;
    private boolean shouldAutoPlay;
    private int resumeWindow;
    private long resumePosition;
    SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private DataSource.Factory mediaDataSourceFactory;
    LinearLayout bottomBar;
    private TrackSelectionHelper trackSelectionHelper;
    Uri videoUri;
    CountDownTimer countDownTimer;
    String mediaUrl;
    ServiceInfo userInfo;
    CommentAdapter commentAdapter;
    SharedPreferences prefs;
    ImageView iconView;
    private boolean needRetrySource;
    ImageView bufferingView;
    ArrayList<VideoInfo> videoList;
    GridView gridView;
    Bundle extras;
    ArrayList<PackageItem> packageList = new ArrayList<>();
    int mode = 2;
    String serverMessage = "";
    String serviceId = "";
    String userId = "";
    String language = "";
    String videoId = "";
    boolean isPaused = false;
    boolean isCompleted = false;
    String fallbackTitle = "";
    int currentIndex = 0;
    /**
     * Defaults to 0, so a fresh load starts from the beginning unless a position was saved.
     */
    Long seekPosition = Long.valueOf("0");
    boolean isAutoPlaying = false;
    ArrayList<PackageItem> linkList = new ArrayList<>();
    ArrayList<PackageItem> linkListFiltered = new ArrayList<>();
    VideoInfo currentVideo = new VideoInfo();
    String videoTitle = "";
    String videoRating = "";

    /**
     * Re-applies the track overrides held in TrackSelectionHelper's static fields, for example
     * after the player is rebuilt. Each override is applied only when its renderer index matches
     * the slot checked here: text 2, audio 1, video 0.
     */
    public void restoreTrackSelection()
    {
        try
        {
            if(TrackSelectionHelper.trackSelector!=null)
            {
                if (TrackSelectionHelper.textRendererIndex == 2)
                {
                    TrackSelectionHelper.textSelectionOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionHelper.adaptiveTrackSelectionFactory, TrackSelectionHelper.textGroupIndex, TrackSelectionHelper.textTrackIndex);
                    TrackSelectionHelper.trackSelector.setSelectionOverride(TrackSelectionHelper.textRendererIndex, TrackSelectionHelper.textTrackGroups, TrackSelectionHelper.textSelectionOverride);
                }

                if (TrackSelectionHelper.audioRendererIndex == 1)
                {
                    TrackSelectionHelper.audioSelectionOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionHelper.adaptiveTrackSelectionFactory, TrackSelectionHelper.audioGroupIndex, TrackSelectionHelper.audioTrackIndex);
                    TrackSelectionHelper.trackSelector.setSelectionOverride(TrackSelectionHelper.audioRendererIndex,  TrackSelectionHelper.audioTrackGroups,  TrackSelectionHelper.audioSelectionOverride);
                }

                if (TrackSelectionHelper.videoRendererIndex == 0)
                {
                    TrackSelectionHelper.videoSelectionOverride  = new MappingTrackSelector.SelectionOverride(TrackSelectionHelper.adaptiveTrackSelectionFactory, TrackSelectionHelper.videoGroupIndex, TrackSelectionHelper.videoTrackIndex);
                    TrackSelectionHelper.trackSelector.setSelectionOverride(TrackSelectionHelper.videoRendererIndex,TrackSelectionHelper.videoTrackGroups, TrackSelectionHelper.videoSelectionOverride);
                }
            }
        }
        catch (Exception e)
        {
            Log.v("RestoringPlayerSelection Ex", ""+e.getMessage());
        }
    }

    /**
     * The dialog is shown before its contents are filled, and tapping outside it does not dismiss
     * it. userInfo is reloaded from the database each time, and serviceId must exist there or
     * serviceType access fails.
     */
    void showOwnedPackages()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
        final View dialogView = getLayoutInflater().inflate(R.layout.package_purchased_plan_new_row, null);
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        ServiceDatabase serviceDatabase=new ServiceDatabase(VideoPlayerEXOActivity.this);
        serviceDatabase.open();
        userInfo=serviceDatabase.getServiceInfo(serviceId);
        serviceDatabase.close();

        TextView packagestext=(TextView) dialogView.findViewById(R.id.packagetext);

        ImageView movie_image = (ImageView) dialogView.findViewById(R.id.movie_image);
        TextView textView = (TextView) dialogView.findViewById(R.id.movie_text);
        TextView textView1 = (TextView) dialogView.findViewById(R.id.movie_desc);
        ListView listView=(ListView) dialogView.findViewById(R.id.packagelist);
        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);

        // A serviceType other than "0" to "3" leaves vService empty, so the header reads just "1".
        String vService = "";
        if (userInfo.serviceType.equals("0")) {
            vService += " " + getResources().getString(R.string.clips);
        }
        if (userInfo.serviceType.equals("1")) {
            vService += " " + getResources().getString(R.string.movies);
        }
        if (userInfo.serviceType.equals("2")) {
            vService += " " + getResources().getString(R.string.episodes);
        }
        if (userInfo.serviceType.equals("3")) {
            vService += " " + getResources().getString(R.string.plays);
        }

        // Only the leading "1" (span 0 to 1) is enlarged to 1.5x and coloured white. For example,
        // with serviceType "1" the text is "1" followed by a space and the movies label.
        SpannableString ss1 = new SpannableString("1"+vService);
        ss1.setSpan(new RelativeSizeSpan(1.5f), 0, 1, 0); // set size
        ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1, 0);// set color
        textView.setText(ss1);

        textView1.setText(getResources().getString(R.string.deducted_from));
        packagestext.setText(getResources().getString(R.string.owenedpackages));
        MainActivity.imageLoader.k(currentVideo.thumbnail, movie_image, MainActivity.displayOptions);
        VodPackageDao vodPackageDao = new VodPackageDao(VideoPlayerEXOActivity.this);
        vodPackageDao.open();

        // linkList is cleared and refilled rather than replaced, because it is the list instance
        // handed to the adapter. linkListFiltered is replaced by the DAO result.
        linkList.clear();
        linkListFiltered = vodPackageDao.getPurchasedPackagesByType(userInfo.serviceType);
        linkList.addAll(linkListFiltered);

        vodPackageDao.close();

        packagesVodAdapter = new PackagesVodAdapter(VideoPlayerEXOActivity.this, linkList, VideoPlayerEXOActivity.this,userInfo.serviceType);
        listView.setAdapter(packagesVodAdapter);
    }

    private void showControls()
    {
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a {@link Toast} message.
     *
     * @param messageId A string resource id.
     */
    private void showToastResource(int messageId)
    {
        showToast(getString(messageId));
    }

    /**
     * Shows a {@link Toast} message.
     *
     * @param message The message text.
     */
    private void showToast(String message)
    {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Requires a non-null player. The stored value is later used by seekTo() when the link is
     * reloaded.
     */
    void saveCurrentPosition()
    {
        seekPosition=player.getCurrentPosition();
    }

    @Override
    public void bottom2top(View view) {}

    @Override
    public void left2right(View view) {}

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {}

    @Override
    public void onAudioDisabled(DecoderCounters counters) {}

    @Override
    public void onAudioEnabled(DecoderCounters counters) {}

    @Override
    public void onAudioInputFormatChanged(Format format) {}

    @Override
    public void onAudioSessionId(int audioSessionId) {}

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {}

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {}

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {}

    @Override
    public void onCastStateChanged(int newState)
    {
        Log.v("Tuts+", "onCastStateChanged");
    }

    @Override
    public void onDecoderInitializationError(MediaCodecRenderer.DecoderInitializationException e) {}

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason,
            Object trackSelectionData, long mediaTimeMs) {}

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {}

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
            int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
            long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {}

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
            int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
            long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {}

    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
            int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
            long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {}

    @Override
    public void onLoadError(IOException error) {}

    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
            int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
            long elapsedRealtimeMs) {}

    @Override
    public void onLoadingChanged(boolean isLoading) {}

    @Override
    public void onMetadata(Metadata metadata) {}

    /**
     * A seek has landed, so the seeking flag is cleared.
     */
    @Override
    public void onPositionDiscontinuity()
    {
        isSeeking = false;
    }

    @Override
    public void onRenderedFirstFrame() {}

    @Override
    public void onRenderedFirstFrame(Surface surface) {}

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSessionEnded(Session session, int error)
    {
        Log.e("Tuts+", "onSessionEnded");
    }

    @Override
    public void onSessionResumeFailed(Session session, int error)
    {
        Log.e("Tuts+", "onSessionResumeFailed");
    }

    @Override
    public void onSessionResuming(Session session, String sessionId)
    {
        Log.e("Tuts+", "onSessionResuming");
    }

    @Override
    public void onSessionStartFailed(Session session, int error)
    {
        Log.v("Tuts+", "onSessionStartFailed");
    }

    @Override
    public void onSessionStarted(Session session, String sessionId)
    {
        onSessionStarted2();
    }

    @Override
    public void onSessionSuspended(Session session, int reason)
    {
        Log.e("Tuts+", "onSessionSuspended");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {}

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {}

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {}

    @Override
    public void onVideoDisabled(DecoderCounters counters) {}

    @Override
    public void onVideoEnabled(DecoderCounters counters) {}

    @Override
    public void onVideoInputFormatChanged(Format format) {}

    /**
     * Keeps the custom bottom bar in step with the playback controller's visibility.
     */
    @Override
    public void onVisibilityChange(int visibility)
    {
        bottomBar.setVisibility(visibility);
    }

    @Override
    public void right2left(View view) {}

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}

    @Override
    public void top2bottom(View view) {}

    /**
     * Fetches the playable link for serviceId and then starts or restarts the player. The fields
     * are initialized when the task is constructed, so it must be created on the UI thread.
     * onPostExecute touches views and the player on that thread.
     */
    class MediaLinkTask extends AsyncTask<String, Void, Void>
    {
        android.app.Activity context;
        int responseCode=0;
        String responseString="";
        SharedPreferences prefs = getSharedPreferences(AppConfig.PREFS_NAME, android.app.Activity.MODE_PRIVATE);
        Dialog loadingDialog = AppUtils.createVodLoadingDialogCancelable(VideoPlayerEXOActivity.this);

        public MediaLinkTask()
        {
            super();
        }

        @Override
        protected Void doInBackground(String... params)
        {
            try
            {
                // With no stored auth no request is made. responseCode stays 0, so onPostExecute
                // only dismisses the dialog and shows the buffering view.
                String auth=prefs.getString("auth","");
                if(!auth.equals(""))
                {
                    String URL = AppConfig.CONTENT_LINK_URL;

                    java.net.URL url = new URL(URL);
                    // LinkedHashMap keeps insertion order, so the body always starts with auth and
                    // then service_id, followed by whichever optional fields were added.
                    Map<String,Object> params2 = new LinkedHashMap<>();
                    params2.put("auth", auth);

                    params2.put("service_id", serviceId);
                    Log.v("service_id",""+serviceId);

                    // Each optional field is sent only when it is non-empty. An empty string is
                    // treated the same as absent.
                    if(!language.equals(""))
                    {
                        params2.put("object_name", language);
                        Log.v("videoname",""+language);
                    }
                    if(!fallbackTitle.equals(""))
                    {
                        params2.put("from_bundle", fallbackTitle);
                        Log.v("from_bundle",""+fallbackTitle);
                    }
                    if(!videoId.equals(""))
                    {
                        params2.put("video_id", videoId);
                        Log.v("videoid",""+videoId);
                    }
                    if(!userId.equals(""))
                    {
                        params2.put("pkg_usr_id_fk", userId);
                        Log.v("pkg_usr_id_fk",""+userId);
                    }

                    // Builds an application/x-www-form-urlencoded body. For example, auth "a b"
                    // and service_id "7" give "auth=a+b&service_id=7".
                    StringBuilder postData = new StringBuilder();
                    for (Map.Entry<String, Object> param : params2.entrySet())
                    {
                        if (postData.length() != 0) postData.append('&');
                        postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                        postData.append('=');
                        postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                    }

                    String urlParameters = postData.toString();
                    byte[] postDataBytes = urlParameters.getBytes("UTF-8");

                    HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // Getting the output stream already opens the connection and sends the body,
                    // so the later connect() call does nothing more. The body must be written
                    // before getResponseCode() is read.
                    conn.getOutputStream().write(postDataBytes);

                    conn.connect();

                    responseCode = conn.getResponseCode();//status code
                    StringBuffer sb = new StringBuffer();
                    InputStream is = null;
                    // For any non-200 status the error stream is read instead, so the JSON body of
                    // a 400 or 401 still reaches onPostExecute.
                    if (responseCode == HttpsURLConnection.HTTP_OK)
                    {
                        // fetch the message from server
                        is = new BufferedInputStream(conn.getInputStream());
                    } else {
                        // error from server
                        is = new BufferedInputStream(conn.getErrorStream());

                    }

                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String inputLine = "";
                    // readLine() drops line terminators, so a multi-line body is joined with no
                    // separators. This is harmless for JSON but changes any text that depends on
                    // line breaks.
                    while ((inputLine = br.readLine()) != null) {
                        sb.append(inputLine);
                    }
                    responseString =sb.toString();
                    Log.v("getcontentlink",""+ responseString);
                }
            }
            catch (Exception ex)
            {
                Log.v("MainActivity Async", "" + ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The loading dialog is dismissed first, so it closes even if parsing or playback
                // setup below throws.
                loadingDialog.dismiss();
                bufferingView.setVisibility(View.VISIBLE);

                // Playback starts only when the code is 200, the status is "Success" and msg is
                // present. Any other 200 body is silently ignored.
                if(responseCode==200)
                {
                    if (!responseString.equals(""))
                    {
                        JSONObject obj = new JSONObject(responseString);
                        if ((!obj.isNull("status")))
                        {
                            if (((obj.getString("status")).equals("Success")))
                            {
                                if ((!obj.isNull("msg")))
                                {
                                    ServiceDatabase serviceDatabase = new ServiceDatabase(VideoPlayerEXOActivity.this);
                                    serviceDatabase.open();
                                    // The returned link is stored as a new service record only
                                    // when no object name was requested. userInfo is reloaded
                                    // either way.
                                    if (language.equals("")) {
                                        ServiceInfo au = new ServiceInfo();
                                        au.serviceId = serviceId;
                                        au.link = obj.getString("msg");
                                        serviceDatabase.insertServiceInfo(au);
                                    }
                                    userInfo = serviceDatabase.getServiceInfo(serviceId);
                                    serviceDatabase.close();
                                    serverMessage = obj.getString("msg");
                                    mediaUrl = serverMessage.toLowerCase(Locale.US).replaceAll("\\s", "");
                                    videoUri = Uri.parse(serverMessage);
                                    releasePlayer();
                                    if (player == null) {
                                        // On this path the player is initialized and seeked only
                                        // when requestStoragePermission() returns false.
                                        if (!requestStoragePermission()) {
                                            initializePlayer();
                                            player.seekTo(seekPosition);

                                        }
                                    } else {
                                        releasePlayer();
                                        initializePlayer();
                                    }
                                    fillTitleAndRate();

                                    if (!obj.isNull("bookmark"))
                                    {
                                        try
                                        {
                                            // During auto-play the saved seekPosition wins and the
                                            // server bookmark is ignored.
                                            if (isAutoPlaying)
                                            {
                                                player.seekTo(seekPosition);
                                            }
                                            else
                                            {
                                                // A non-numeric bookmark throws here and is only
                                                // logged. Playback then continues from wherever
                                                // initialization left it, and focus is still
                                                // requested.
                                                Long position = Long.parseLong(obj.getString("bookmark"));
                                                // The bookmark seek and the currentVideo reload
                                                // happen only when a video id was sent.
                                                if (!videoId.equals(""))
                                                {
                                                    VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOActivity.this);
                                                    videoDatabase.open();
                                                    currentVideo = videoDatabase.getVideoById(videoId + "_" + serviceId);
                                                    seekPlayerTo(position);
                                                    videoDatabase.close();
                                                }
                                            }

                                        }
                                        catch (Exception ex)
                                        {
                                            Log.v("bookmark parsing",""+ex.getMessage());
                                        }
                                        playerView.requestFocus();
                                    }
                                }
                            }
                        }
                    }
                }
                else if (responseCode == 204 || responseCode == 400 || responseCode == 401)
                {
                    if (!responseString.equals(""))
                    {
                        JSONObject obj = new JSONObject(responseString);
                        if ((!obj.isNull("status")))
                        {
                            // The local video record, keyed as videoId + "_" + serviceId, is
                            // marked "locked" only when an object name was part of the request.
                            if (!language.equals(""))
                            {
                                VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOActivity.this);
                                videoDatabase.open();
                                currentVideo = videoDatabase.getVideoById(videoId + "_" + serviceId);
                                if (currentVideo != null)
                                {
                                    currentVideo.status = "locked";
                                    videoDatabase.updateStatus(currentVideo);
                                }
                                videoDatabase.close();
                            }
                            showErrorDialog(getResources().getString(R.string.failed),getResources().getString(R.string.no_active_token_error));
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                Log.v("Exceptionnnnnnnnnnnn",""+ex.getMessage());
            }
        }

    }

}
