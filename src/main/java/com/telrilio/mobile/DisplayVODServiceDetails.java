/*
 * Shows one VOD service's header from the local service store and a two-column grid of its videos,
 * fetched from the server one page at a time. onCreate reads the extras, fills the header, wires
 * the grid and pull-to-refresh, and asks for the first page. loadVideos and the refresh both
 * answer through onResult, which parses each video, stores it in VideoDatabase and fills the
 * videos list the adapter was built on. isLoadingMore stops onScroll from sending a second request
 * while one runs. A tapped video opens with request 4000, and a 200 result reloads the grid and
 * makes finish pass 200 back.
 */
package com.telrilio.mobile;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.database.NotificationDao;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.VideoDatabase;
import com.telrilio.mobile.home.adapters.ServiceAdapter;
import com.telrilio.servercalls.GetContentInfoCall;
import com.telrilio.servercalls.GetVideosOfServiceTask;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.VideosPullToRefreshCall;

import badge.BadgeUtil;

import model.NotificationItem;
import model.ServiceInfo;
import model.VideoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Page of one VOD service: its name, description and picture, and a grid of its videos, paged from
 * the server (GetVideosOfServiceTask) and reloaded by pull-to-refresh (VideosPullToRefreshCall).
 * Each video is stored locally and a tap opens its video page. Opened from a notification, the
 * notification is marked read, and leaving the screen returns to the app as the other
 * notification targets do.
 */
public class DisplayVODServiceDetails extends AppCompatActivity implements StatusCallback, AbsListView.OnScrollListener {

    /**
     * The service whose header and videos are shown, or "" when the extras lack it. It is sent in
     * every video request and copied onto each parsed video.
     */
    String serviceId = "";
    String notifyId = "";
    /**
     * Non-empty only when the screen was opened from a notification. onDestroy reads it to choose
     * the screen to start next.
     */
    String notificationBackground = "";
    SharedPreferences prefs;
    ServiceInfo serviceInfo;
    /**
     * Grid rows, in server order. onResult and onActivityResult change this list and then notify
     * videosAdapter, which was built on it.
     */
    ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
    ServiceAdapter videosAdapter;
    GridView videosGrid;
    SwipeRefreshLayout swipeRefresh;
    ImageView serviceImage, executingImage;
    TextView titleView, nameView, descriptionView;
    /**
     * While true, reaching the end of the grid requests no further page. A 204 reply leaves it
     * set, so paging stops at the last page.
     */
    boolean isLoadingMore = false;
    /**
     * Set once a video page returns 200. finish then returns 200 with the starting intent.
     */
    boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
        setContentView(R.layout.screen_vod_service_details);

        // The notification extras are read before any view is set up, so notifyId is already
        // filled when markNotificationOpened runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            serviceId = extras.getString("serviceid", "");
            // Only the presence of this key marks a launch from a notification. If notify_id is
            // then missing, notifyId stays "" and markNotificationOpened skips the server call.
            if (extras.containsKey("services_notificationbackground")) {
                notificationBackground = extras.getString("services_notificationbackground", "");
                notifyId = extras.getString("notify_id", "");
                markNotificationOpened();
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        serviceImage = (ImageView) findViewById(R.id.vod_service_image);
        nameView = (TextView) findViewById(R.id.vod_service_name);
        descriptionView = (TextView) findViewById(R.id.vod_service_description);
        executingImage = (ImageView) findViewById(R.id.executing);
        videosGrid = (GridView) findViewById(R.id.vod_videos_grid);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // The header comes from local storage and needs no network, so it shows even when
        // loadVideos below finds no connection.
        showService();

        // Two cells a row; a cell is as high as it is wide.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // On a screen 1080 pixels wide, each cell gets 540 pixels.
        videosAdapter = new ServiceAdapter(this, videos, "1", metrics.widthPixels / 2);
        videosGrid.setAdapter(videosAdapter);
        videosGrid.setOnScrollListener(this);
        videosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Connectivity is checked when the cell is tapped; offline, the video page is not
                // opened.
                if (AppUtils.isNetworkConnected(DisplayVODServiceDetails.this)) {
                    VideoInfo video = videos.get(position);
                    Intent intent = new Intent(DisplayVODServiceDetails.this, ShopVODDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("serviceid", video.serviceId);
                    bundle.putString("videoid", video.videoId);
                    intent.putExtras(bundle);
                    // onActivityResult matches this request code, 4000.
                    startActivityForResult(intent, 4000);
                } else {
                    AppUtils.showWifiFirstAccessDialog(DisplayVODServiceDetails.this);
                }
            }
        });

        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (AppUtils.isNetworkAvailable(DisplayVODServiceDetails.this)) {
                    // Blocks paging from onScroll while the refresh runs; onResult clears it once
                    // videos arrive.
                    isLoadingMore = true;
                    // Index "0" reloads from the start, and onResult replaces the list for this
                    // call name.
                    new VideosPullToRefreshCall(DisplayVODServiceDetails.this, DisplayVODServiceDetails.this).execute(serviceId, "0");
                } else {
                    // Offline, no onResult will come, so the spinner the gesture started is
                    // stopped here.
                    swipeRefresh.setRefreshing(false);
                    AppUtils.showNoConnectionDialog(DisplayVODServiceDetails.this);
                }
            }
        });

        // Index 0 with an empty list, so onResult replaces the list rather than appending to it.
        loadVideos(0);
    }

    /**
     * Header from the locally stored service; a service that is not stored leaves it empty.
     */
    void showService() {
        // The store is opened and closed around the one lookup. For an unknown id serviceInfo
        // stays null, and readVideo then has no is_movie fallback.
        ServicesDao servicesDao = new ServicesDao(this);
        servicesDao.open();
        serviceInfo = servicesDao.getServiceById(serviceId);
        servicesDao.close();
        if (serviceInfo != null) {
            titleView.setText(serviceInfo.name);
            nameView.setText(serviceInfo.name);
            descriptionView.setText(serviceInfo.description);
            MainActivity.imageLoader.displayImage(serviceInfo.logoBig, serviceImage, MainActivity.displayOptions);
        }
    }

    /**
     * index is the number of videos already held, and loadVideos(0) asks from the start. Offline
     * it only shows a dialog and leaves isLoadingMore and the list unchanged.
     */
    void loadVideos(int index) {
        if (AppUtils.isNetworkAvailable(this)) {
            // Set before sending, so onScroll sends no second request until onResult clears it.
            isLoadingMore = true;
            executingImage.setVisibility(View.VISIBLE);
            AppUtils.startLoadingAnimation(this, executingImage);
            new GetVideosOfServiceTask(this, this).execute(serviceId, String.valueOf(index));
        } else {
            AppUtils.showNoConnectionDialog(this);
        }
    }

    /**
     * Tells the server the notification was opened if it is still unread, and clears the
     * notifications shown by the system.
     */
    void markNotificationOpened() {
        NotificationDao notificationDao = new NotificationDao(this);
        notificationDao.open();
        NotificationItem notificationItem = notificationDao.getNotification(notifyId);
        notificationDao.close();
        // The server is told only for a stored notification that is unread ("0") and has an id.
        // cancelAll below runs in every case and clears all of the app's shown notifications, not
        // just this one.
        if (notificationItem != null && notificationItem.isRead.equals("0") && !notifyId.equals("")) {
            new GetContentInfoCall(this, this).execute(notifyId);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    public void onResult(String name, int statusCode, String response) {
        // The paging task and the refresh both answer here and share the parsing below.
        if (name.equals(GetVideosOfServiceTask.apiName) || name.equals(VideosPullToRefreshCall.callName)) {
            // The loader and the refresh spinner are hidden first, whatever the status.
            executingImage.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            // A refresh replaces the list; a page is added to it, and the first page replaces it.
            boolean replace = name.equals(VideosPullToRefreshCall.callName) || videos.size() == 0;
            try {
                if (statusCode == 200) {
                    JSONObject reply = new JSONObject(response);
                    if (!reply.isNull("status")) {
                        // A "Failed" reply clears the grid only when the list would have been
                        // replaced, so a failed later page keeps the videos already shown.
                        if (reply.getString("status").equals("Failed")) {
                            if (replace) {
                                videos.clear();
                                videosAdapter.notifyDataSetChanged();
                            }
                            AppUtils.showMessageDialog(this, getResources().getString(R.string.failed), reply.getString("msg"));
                        } else {
                            if (replace) {
                                videos.clear();
                            }
                            // On success "msg" holds the video array; on "Failed" it holds the
                            // text that is shown.
                            JSONArray list = reply.getJSONArray("msg");
                            VideoDatabase videoDatabase = new VideoDatabase(this);
                            videoDatabase.open();
                            for (int i = 0; i < list.length(); i++) {
                                // Errors are caught per item: a video missing a required key is
                                // logged and skipped, and the rest of the page still loads. For
                                // example, a page of 10 with one bad item adds 9.
                                try {
                                    VideoInfo video = readVideo(list.getJSONObject(i));
                                    videoDatabase.insertVideo(video);
                                    videos.add(video);
                                } catch (Exception e) {
                                    Log.v("GetVideosOfService item", "" + e.getMessage());
                                }
                            }
                            videoDatabase.close();
                            // Cleared only after a successful parse, which lets onScroll page
                            // again.
                            isLoadingMore = false;
                            videosAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (statusCode == 204) {
                    // No more videos: paging stays off.
                    isLoadingMore = true;
                } else if (statusCode == 401) {
                    AppUtils.showUnauthorizedDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (statusCode == 400 || statusCode == 500) {
                    AppUtils.showMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    AppUtils.showMessageDialog(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception e) {
                // A reply that is not JSON, or a success reply without "msg", ends here and is
                // only logged.
                Log.v("GetVideosOfService Ex", "" + e.getMessage());
            }
        } else if (name.equals(GetContentInfoCall.callName)) {
            // Only a 200 marks the notification read locally. The stored count is then set to "0"
            // outright and the launcher badge is removed.
            if (statusCode == 200) {
                NotificationDao notificationDao = new NotificationDao(this);
                notificationDao.open();
                notificationDao.markReadById(notifyId);
                notificationDao.close();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.NOTIFICATION_COUNT_KEY, "0");
                editor.commit();
                BadgeUtil.removeCount(this);
            }
        }
    }

    /**
     * A video of the reply; optional keys missing from it keep the model's empty values.
     */
    VideoInfo readVideo(JSONObject item) throws Exception {
        VideoInfo video = new VideoInfo();
        // Each getString call here throws JSONException when its key is missing, and onResult
        // catches that per item.
        video.videoId = item.getString("video_id");
        video.videoName = item.getString("video_name");
        video.videoTitle = item.getString("video_title");
        video.videoDescription = item.getString("video_description");
        video.videoDuration = item.getString("video_duration");
        video.logo = item.getString("logo");
        video.videoPrice = item.getString("video_price");
        // serviceId is taken from this screen, not from the reply, so a tapped video opens under
        // this service.
        video.serviceId = serviceId;
        video.status = item.getString("status");
        video.videoTrailer = item.getString("video_trailer");
        video.isTrailer = item.getString("is_trailer");
        video.isHotnew = item.getString("is_hotnew");
        video.oldVideoPrice = item.getString("old_video_price");
        video.logoBig = item.getString("logo_big");
        video.rating = item.getString("rating");
        video.duration = item.getString("duration");
        if (!item.isNull("pk_id"))
            video.pkId = item.getString("pk_id");
        if (!item.isNull("is_bookmark"))
            video.isBookmark = item.getString("is_bookmark");
        if (!item.isNull("fav_id"))
            video.favId = item.getString("fav_id");
        if (!item.isNull("is_fav"))
            video.isFav = item.getString("is_fav");
        // When is_movie is missing, the stored service's value is used; for example, a service
        // with isMovie "1" marks each such video "1". With no stored service, the model's value
        // stays.
        if (!item.isNull("is_movie"))
            video.isMovie = item.getString("is_movie");
        else if (serviceInfo != null)
            video.isMovie = serviceInfo.isMovie;
        return video;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A video page that reports 200 changed something (bought, favorite): reload the videos
        // and tell the screen that opened this one.
        if (requestCode == 4000 && resultCode == 200) {
            changed = true;
            // The list is cleared and redrawn before reloading so that index 0 counts as a first
            // page and replaces it.
            videos.clear();
            videosAdapter.notifyDataSetChanged();
            loadVideos(0);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires while the last cell is visible and nothing is loading. The next index is the count
        // already held: with 20 videos loaded it asks from 20. totalItemCount > 0 stops an empty
        // grid from paging before the first page arrives.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && !isLoadingMore) {
            loadVideos(videos.size());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void finish() {
        // Without a change no result is set, so the caller gets the default RESULT_CANCELED.
        if (changed) {
            setResult(200, getIntent());
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Opened from a system notification while the app was in the background ("1"), the app
        // starts again from the splash screen; from a notification otherwise, at the main screen.
        // A turn of the device rebuilds the screen and leaves it open, so it starts neither.
        if (!isChangingConfigurations() && !notificationBackground.equals("")) {
            if (notificationBackground.equals("1")) {
                startActivity(new Intent(this, SplashScreenActivity.class));
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
        }
    }
}
