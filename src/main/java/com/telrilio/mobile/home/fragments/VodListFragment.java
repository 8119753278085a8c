/*
 * Shows one category of video-on-demand services as a scrolling list read from the local stores,
 * and extends it page by page from the server. The category comes from the "is_movie" argument:
 * "1" gets a single-column list and the other values a two-column grid. A card tap starts
 * ContinueWatchingTask. Its JSON reply, like those of RefreshTask and LoadMoreServicesTask,
 * returns through the three-argument onResult, which writes the data to the stores and rereads
 * them with refreshList. Paging state (nextOffset, hasMorePages and per-category offsets kept in
 * shared preferences) is shared by refreshList, the scroll listener and the load-more reply.
 */
package com.telrilio.mobile.home.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter;
import com.telrilio.classes.ActivityResultEvent;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.EventBus2;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.database.VodPackagesVideosStore;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.ShopVODDetailsActivity;
import com.telrilio.mobile.VideoPlayerEXOActivity;
import com.telrilio.mobile.VideoPlayerEXOWatchSeries;
import com.telrilio.mobile.home.adapters.ServiceCardAdapter;
import com.telrilio.servercalls.ContinueWatchingTask;
import com.telrilio.servercalls.LoadMoreServicesTask;
import com.telrilio.servercalls.RefreshListener;
import com.telrilio.servercalls.RefreshTask;
import com.telrilio.servercalls.ServiceCallback;
import com.squareup.otto.Subscribe;

import model.PackageItem;
import model.PackageModel;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment itself is passed as the callback to ServiceCardAdapter and to all three server
 * tasks, so card taps and task replies both arrive in its onResult overloads.
 */
public class VodListFragment extends Fragment implements RefreshListener, ServiceCallback  {



    /**
     * Scroll metrics are copied from whichever layout manager is active, in refreshList and in
     * onScrolled. The end of the list counts as reached when visibleItemCount +
     * firstVisiblePosition >= totalItemCount; for example, 6 children shown from position 14 of 20
     * items gives 20 >= 20.
     */
    int totalItemCount;
    int visibleItemCount;
    int scrollPosition;
    int firstVisiblePosition;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    LinearLayoutManager linearLayoutManager;
    GridLayoutManager gridLayoutManager;
    /**
     * The list shown by the adapter. Search, refreshList and load-more clear or extend it in place
     * rather than assigning a new list, and then notify the adapter.
     */
    ArrayList<ServiceInfo> services;
    /**
     * Set by refreshList in category "1" to the video list of the placeholder service; its size
     * decides whether the scroll view is registered again.
     */
    public ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
    SwipeRefreshLayout refreshLayout;
    SharedPreferences prefs;



    /**
     * Limits the extra registration in refreshList to once; it is set back to true whenever a
     * RefreshTask reply returns 200.
     */
    boolean continueWatchingPending = true;
    /**
     * True while search results are shown. It stops the scroll listener from loading more pages,
     * and refreshList sets it back to false.
     */
    boolean searchActive = false;

    BroadcastReceiver searchReceiver;
    /**
     * The last loaded offset for categories "1", "2", "0" and "3", stored as strings. They are
     * reread from prefs in onCreateView and onScrolled and written after each successful page.
     */
    String offsetType1,offsetType2,offsetType0,offsetType3;


    /**
     * The "" default matches none of "0" to "3", so a fragment without the argument gets the grid
     * layout and uses no offset key.
     */
    String listType = "";
    /**
     * Read from prefs under AppConfig.LANGUAGES_KEY in onCreateView and sent as the second
     * argument of RefreshTask.
     */
    String accessToken;
    /**
     * The page size as a string from AppConfig.ITEMS_INTERVAL_KEY. It is parsed each time a page
     * is requested, so an empty value prevents any request.
     */
    String pageSize;

    /**
     * Gate for refreshList. It is false between onPause and onResume, so task replies that arrive
     * while paused do not reload the list.
     */
    boolean isVisible = true;

    /**
     * These four fields hold the latest card tap. selectedPlanId decides whether
     * ContinueWatchingTask gets one argument or two.
     */
    VideoInfo selectedVideo;
    ServiceInfo selectedService;
    String selectedPlanId;
    /**
     * Package user id found for a locked video. An empty string means no purchased package covers
     * the video.
     */
    String selectedPkgUsrId = "";

    /**
     * Also acts as the guard against overlapping page requests. It is set to false before
     * loadMore, back to true on a 200 page or on any RefreshTask reply, and left false by a 204,
     * an error code, an empty body or a missing connection, so paging then waits for a
     * pull-to-refresh.
     */
    private boolean hasMorePages = true;
    /**
     * Handle of the running LoadMoreServicesTask, kept so a successful refresh can cancel it.
     */
    AsyncTask loadTask;
    /**
     * Offset sent with the next LoadMoreServicesTask. It is reset to 0 by pull-to-refresh,
     * advanced in refreshList and onScrolled, and saved as the category offset after a successful
     * page.
     */
    int nextOffset = 0;

    /**
     * Service id of the tapped card. It is compared with the service in the continue-watching
     * reply to set fromSearch.
     */
    String currentServiceId = "";

    /**
     * Starts every category offset at "0" and builds the search receiver. The receiver is only
     * registered between onResume and onPause, so it only runs while the fragment is resumed.
     */
    public VodListFragment() {
        // Required empty public constructor

        offsetType1 = "0";
        offsetType2 = "0";
        offsetType0 = "0";
        offsetType3 = "0";



        searchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // get search query from bundle
                Bundle b = intent.getExtras();
                // Broadcasts without a "searchquery" extra are ignored.
                if(b.containsKey("searchquery")) {
                    String query = b.getString("searchquery");
                    // An empty query leaves search mode: refreshList reloads the normal list for
                    // the category and clears searchActive itself.
                    if(query.equals("")) {
                        searchActive = false;
                        refreshList();

                        // Registered again after the content changes, on both the empty and the
                        // non-empty path, so the pager header follows the new list.
                        MaterialViewPagerHelper.registerRecyclerView(
                                getActivity(), recyclerView, null
                        );



                    }
                    else {
                        // searchActive is set before the list changes so that the scroll listener
                        // cannot page more rows into the search results.
                        searchActive = true;
                        services.clear();
                        ServicesDao servicesDao = new ServicesDao(getActivity());
                        servicesDao.open();

                        // Results are limited to the current category through listType and copied
                        // into the existing list one by one.
                        ArrayList<ServiceInfo> filterList = servicesDao.searchVodServices(query, listType);
                        for(int i = 0 ; i < filterList.size(); i++) {
                            services.add(filterList.get(i));
                        }

                        servicesDao.close();

                        adapter.notifyDataSetChanged();
                        MaterialViewPagerHelper.registerRecyclerView(
                                getActivity(), recyclerView, null
                        );

                    }

                }
            }
        };
    }

    /**
     * The argument is stored under "is_movie" and read back as listType in both onCreateView and
     * onViewCreated; for example, "1" gives the single-column movie layout.
     */
    public static VodListFragment newInstance(String param1) {
        VodListFragment fragment = new VodListFragment();
        Bundle args = new Bundle();

        args.putString("is_movie", param1);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResult(VideoInfo videoObj, ServiceInfo serviceObj, String serviceId, String planId) {
        this.selectedVideo = videoObj;
        this.selectedService = serviceObj;
        this.currentServiceId = serviceId;
        this.selectedPlanId = planId;

        if(this.selectedPlanId.equals("")) {
            new ContinueWatchingTask(getActivity(), this).execute(
                    serviceId
            );
        }
        else {
            new ContinueWatchingTask(getActivity(), this).execute(
                    serviceId, planId
            );
        }
    }


    @Override
    public void onResult(String logTag, int responseCode, String jsonstring) {
        if(logTag.equals(ContinueWatchingTask.label)) {
            try {
                if(responseCode == 200) {

                    String tempJsonResults = jsonstring;
                    // An empty body ends handling with no message. Malformed JSON or a missing
                    // required key throws and is only logged by the catch below, so no screen is
                    // opened.
                    if(tempJsonResults.equals("")) return;
                    JSONObject jsonRootObject = new JSONObject(tempJsonResults);
                    JSONObject jsonObject = jsonRootObject.getJSONObject("msg");

                    // The three stores are opened here and closed once parsing and saving are
                    // done, before any screen is launched.
                    VideoDatabase videosDatabase = new VideoDatabase(getActivity());
                    ServicesDao servicesDao = new ServicesDao(getActivity());

                    ServicesPricesStore servicesPricesStore = null;
                    servicesPricesStore = new ServicesPricesStore(getActivity());
                    servicesPricesStore.open();
                    servicesDao.open();
                    videosDatabase.open();

                    // The "service" object is copied field by field. getString throws for a
                    // missing required key, while the isNull-guarded keys are optional and keep
                    // the ServiceInfo defaults.
                    JSONObject jSer = jsonObject.getJSONObject("service");
                    ServiceInfo tempService = new ServiceInfo();

                    tempService.id = jSer.getString("service_id");
                    tempService.name = jSer.getString("service_name");
                    tempService.description = jSer.getString("service_description");
                    tempService.type = jSer.getString("service_type");
                    tempService.logo = jSer.getString("logo");
                    tempService.isPpm = jSer.getString("is_ppm");
                    tempService.isPpv = jSer.getString("is_ppv");
                    tempService.isFree = jSer.getString("is_free");
                    tempService.status = jSer.getString("status");

                    tempService.isHotnew = jSer.getString("is_hotnew");

                    if(!jSer.isNull("is_videos_parent")) tempService.isVideosParent = jSer.getString("is_videos_parent");
                    if(!jSer.isNull("is_bookmark")) tempService.isBookmark = jSer.getString("is_bookmark");


                    tempService.favId = jSer.getString("fav_id");
                    tempService.logoBig = jSer.getString("logo_big");
                    tempService.isFav = jSer.getString("is_fav");


                    if(!jSer.isNull("service_price")) tempService.price = jSer.getString("service_price");
                    tempService.link = "";


                    tempService.isMovie = jSer.getString("is_movie");
                    tempService.isOwnership = jSer.getString("is_ownership");

                    // A returned service that differs from the tapped one is marked fromSearch "1"
                    // and saved only when the store has no row with its id, so an existing row is
                    // not overwritten.
                    if(currentServiceId.equals(tempService.id)) {
                        tempService.fromSearch = "0";
                    } else {
                        tempService.fromSearch = "1";
                        if(servicesDao.getServiceById(tempService.id) == null) servicesDao.replaceService(tempService);// service doesn't exist
                    }

                    JSONArray pricesObjArray = jSer.getJSONArray("prices");

                    // The old prices of the service are deleted before the returned ones are
                    // stored, so the store ends up holding only the server's list; an empty
                    // "prices" array leaves the service with no prices.
                    servicesPricesStore.deleteServicePricesByService(tempService.id);

                    for (int y = 0,ys = pricesObjArray.length(); y < ys; y++) {
                        JSONObject obj = pricesObjArray.getJSONObject(y);

                        ServiceItem curPrice = new ServiceItem();
                        curPrice.serviceId = tempService.id;
                        curPrice.balance = obj.getString("balance");
                        curPrice.duration = obj.getString("duration");
                        curPrice.disconnectTime = obj.getString("disconnect_time");
                        curPrice.planModel = obj.getString("plan_model");
                        curPrice.oldBalance = obj.getString("old_balance");

                        if(!pricesObjArray.getJSONObject(y).isNull("one_time")) curPrice.oneTime = pricesObjArray.getJSONObject(y).getString("one_time");
                        servicesPricesStore.replaceServicePrice(curPrice);
                    }


                    // The "video" object is parsed the same way, except that its serviceId is
                    // taken from the service object.
                    JSONObject videLib = jsonObject.getJSONObject("video");

                    VideoInfo tempVideo = new VideoInfo();

                    tempVideo.videoId = videLib.getString("video_id");
                    tempVideo.videoName = videLib.getString("video_name");
                    tempVideo.videoTitle = videLib.getString("video_title");
                    tempVideo.videoDescription = videLib.getString("video_description");
                    tempVideo.videoDuration = videLib.getString("video_duration");
                    tempVideo.logo = videLib.getString("logo");
                    tempVideo.serviceId = jSer.getString("service_id");
                    tempVideo.videoPrice = videLib.getString("video_price");
                    tempVideo.videoTrailer = videLib.getString("video_trailer");
                    tempVideo.isTrailer = videLib.getString("is_trailer");
                    tempVideo.status = videLib.getString("status");
                    tempVideo.isHotnew = videLib.getString("is_hotnew");
                    tempVideo.oldVideoPrice = videLib.getString("old_video_price");
                    tempVideo.favId = videLib.getString("fav_id");
                    tempVideo.isFav = videLib.getString("is_fav");
                    tempVideo.logoBig = videLib.getString("logo_big");
                    tempVideo.rating = videLib.getString("rating");
                    tempVideo.duration = videLib.getString("duration");

                    if(!videLib.isNull("pk_id")) tempVideo.pkId = videLib.getString("pk_id");

                    if(!videLib.isNull("is_movie")) tempVideo.isMovie = videLib.getString("is_movie");

                    if(!videLib.isNull("is_bookmark")) tempVideo.isBookmark = videLib.getString("is_bookmark");



                    // Check if video item already exists
                    VideoInfo tempVideo2 = videosDatabase.getVideoById(tempVideo.videoId + "_" + tempVideo.serviceId);

                    // Videos are looked up by videoId + "_" + serviceId, for example "15_42". A
                    // video already stored is left untouched, and a new one is inserted with
                    // fromSearch "1".
                    if(tempVideo2 == null) {
                        tempVideo.fromSearch = "1";
                        videosDatabase.insertVideo(tempVideo);
                    }

                    String selectedVideoId = tempVideo.videoId;
                    String selectedVideoName = tempVideo.videoName;

                    servicesPricesStore.close();
                    servicesDao.close();
                    videosDatabase.close();


                    // An unlocked service plays at once. The series player is used when the
                    // service is not PPV, not free and not ownership, or when it is free; every
                    // other unlocked service uses VideoPlayerEXOActivity. Both use request code
                    // 4000, which onActivityResult answers with refreshList when the result code
                    // is 200.
                    if (tempService.status.equals("unlocked")) {
                        if ((tempService.isPpv.equals("0") && tempService.isFree.equals("0") && tempService.isOwnership.equals("0"))
                                || tempService.isFree.equals("1")) {
                            Intent ex = new Intent(getActivity(), VideoPlayerEXOWatchSeries.class);
                            Bundle b = new Bundle();
                            b.putString("serviceid", tempService.id);
                            b.putString("videoid", selectedVideoId);
                            b.putString("videoname", selectedVideoName);
                            ex.putExtras(b);
                            getActivity().startActivityForResult(ex, 4000);


                        } else {

                            Intent ex = new Intent(getActivity(), VideoPlayerEXOActivity.class);
                            Bundle b = new Bundle();
                            b.putString("serviceid", tempService.id);
                            b.putString("videoid", selectedVideoId);
                            b.putString("videoname", selectedVideoName);
                            ex.putExtras(b);
                            getActivity().startActivityForResult(ex, 4000);

                        }
                    }

                    else {

                        // For a locked service, the tapped service (currentServiceId) is read back
                        // rather than the returned one, to get the isMovie value used in the
                        // package lookup. If no such row exists, the next call throws and the
                        // catch below only logs it.
                        servicesDao = new ServicesDao(getActivity());
                        servicesDao.open();
                        ServiceInfo tempService2 = servicesDao.getServiceById(currentServiceId);
                        servicesDao.close();



                        VodPackageDao vodPackageDao = new VodPackageDao(getActivity());
                        VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(getActivity());
                        ArrayList<PackageItem> packageItems;

                        vodPackageDao.open();
                        vodPackageTypeDao.open();
                        // Only the number of purchased packages of this type is used, as a gate
                        // before the per-video lookup.
                        packageItems = vodPackageDao.getPurchasedPackagesByType(tempService2.isMovie);
                        vodPackageTypeDao.close();

                        // Forget the package of a previously requested video
                        selectedPkgUsrId = "";

                        if(packageItems.size() > 0) {
                            VodPackagesVideosStore vodPackagesVideosStore = new VodPackagesVideosStore(getActivity());
                            vodPackagesVideosStore.open();
                            PackageModel videoItem;
                            ArrayList<PackageModel> videoItems;

                            videoItems = vodPackagesVideosStore.getVodPackageVideosByVideo(selectedVideoId);

                            // When several package rows match the video, the last match wins.
                            for(int y = 0; y < videoItems.size(); y ++) {
                                videoItem = videoItems.get(y);
                                if(videoItem.videoId.equals(selectedVideoId)) {
                                    selectedPkgUsrId = videoItem.packageUserId;
                                }
                            }
                            vodPackagesVideosStore.close();
                        }

                        // A package user id means a purchased package covers the video, so it
                        // plays with pkg_usr_id_fk added. Otherwise the shop details screen opens
                        // with continueWatching "1", started without a request code, so its result
                        // does not trigger a refresh.
                        if(!selectedPkgUsrId.equals("")) {
                            Intent ex = new Intent(getActivity(), VideoPlayerEXOActivity.class);
                            ex.putExtra("serviceid", tempService.id);
                            ex.putExtra("videoname", selectedVideoName);
                            ex.putExtra("pkg_usr_id_fk", selectedPkgUsrId);
                            ex.putExtra("videoid", selectedVideoId);
                            getActivity().startActivityForResult(ex,4000);
                        }
                        else {
                            Intent ex = new Intent(getActivity(), ShopVODDetailsActivity.class);
                            Bundle b = new Bundle();

                            b.putString("serviceid", tempService.id);
                            b.putString("continueWatching", "1");
                            b.putString("videoid", selectedVideoId);
                            b.putString("videoname", selectedVideoName);

                            ex.putExtras(b);
                            getActivity().startActivity(ex);
                        }



                    }

                } else {
                    if (responseCode == 401) {
                        //Unauthorized Access
                        AppUtils.showAuthFailedDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    } else {
                        if (responseCode == 400 || responseCode == 500) {
                            //Server Issue
                            AppUtils.showMessageDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                        } else { //No Connection or Unknown Error
                            AppUtils.showMessageDialog(getActivity(), getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                        }
                    }

                }
            }
            catch(Exception e) {
                // Any parse, database or null error in this branch ends here with only a log line
                // and no dialog.
                Log.v("Exception","Continue Watching Ex: " + e.getMessage());
            }

        }
        else if(logTag.equals(RefreshTask.logTag)) {

            // Set before the status check, so any refresh reply, success or failure, lets paging
            // run again.
            hasMorePages = true;

            try {
                if(responseCode == 200) {
                    continueWatchingPending = true;
                    // Cancels any page load still running before rereading the stores, because the
                    // pull that started this refresh reset nextOffset to 0.
                    if(loadTask!=null) loadTask.cancel(true);

                    refreshList();

                    refreshLayout.setRefreshing(false);
                    // Returns the collapsing header to its top position after the reload, but only
                    // when the pager has an animator.
                    if(
                            MaterialViewPagerHelper.getAnimator(getActivity()) != null
                            ) {
                        MaterialViewPagerHelper.getAnimator(getActivity()).onMaterialScrolled(null, 0.0f);
                    }


                }
                else {

                    if(responseCode == 401) {
                        //Unauthorized Access
                        refreshLayout.setRefreshing(false);
                        AppUtils.showAuthFailedDialog(getActivity(),getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access) );
                    } else {
                        if(responseCode == 400 || responseCode == 500) {
                            //Server Issue
                            refreshLayout.setRefreshing(false);
                            AppUtils.showMessageDialog(getActivity(),getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later) );
                        }
                        else { //No Connection or Unknown Error
                            refreshLayout.setRefreshing(false);
                            AppUtils.showMessageDialog(getActivity(),getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect) );
                        }
                    }
                }
            }
            catch(Exception e) {
                Log.v("Exception","" + e.getMessage());
            }

            // Stops the spinner on every path, including after an exception inside the try.
            refreshLayout.setRefreshing(false);

        } else if (logTag.equals(LoadMoreServicesTask.label) ) {
            try {
                if(responseCode == 200) {
                    //Success
                    String tempJsonResults = jsonstring;
                    // An empty body, or a root without "status", ends handling quietly and leaves
                    // hasMorePages false until a refresh.
                    if(tempJsonResults.equals("")) return;
                    JSONObject jsonRootObject = new JSONObject(tempJsonResults);

                    // Check if status exists
                    if(jsonRootObject.isNull("status")) return;

                    Log.v("LoadMoreServices",""+responseCode);

                    ServicesDao servicesDao = new ServicesDao(getActivity());
                    ServicesPricesStore servicesPricesStore = new ServicesPricesStore(getActivity());

                    servicesPricesStore.open();
                    servicesDao.open();

                    VideoDatabase videosDatabase = new VideoDatabase(getActivity());
                    videosDatabase.open();


                    JSONArray jsonArray = jsonRootObject.getJSONArray("services");
                    // Each entry is parsed in its own try, so a bad entry is logged and skipped
                    // while the rest are still saved. Only entries whose service_type is "vod" are
                    // kept.
                    for(int i = 0, l = jsonArray.length() ; i < l; i++) {

                        try {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String serviceType = jsonObject.getString("service_type");

                            if(serviceType.equals("vod")) {

                                ServiceInfo tempService = new ServiceInfo();

                                tempService.id = jsonObject.getString("service_id");
                                tempService.name = jsonObject.getString("service_name");
                                tempService.description = jsonObject.getString("service_description");
                                tempService.type = jsonObject.getString("service_type");
                                tempService.logo = jsonObject.getString("logo");
                                tempService.isPpm = jsonObject.getString("is_ppm");
                                tempService.isPpv = jsonObject.getString("is_ppv");
                                tempService.isFree = jsonObject.getString("is_free");
                                tempService.status = jsonObject.getString("status");
                                tempService.favId = jsonObject.getString("fav_id");
                                tempService.isFav = jsonObject.getString("is_fav");
                                tempService.logoBig = jsonObject.getString("logo_big");
                                if(!jsonObject.isNull("service_price")) tempService.price = jsonObject.getString("service_price");
                                if(!jsonObject.isNull("is_bookmark")) tempService.isBookmark = jsonObject.getString("is_bookmark");
                                tempService.link = "";
                                tempService.isMovie = jsonObject.getString("is_movie");
                                tempService.isOwnership = jsonObject.getString("is_ownership");
                                tempService.isHotnew = jsonObject.getString("is_hotnew");
                                tempService.isVideosParent = jsonObject.getString("is_videos_parent");
                                tempService.serviceCategorie = jsonObject.getString("service_categorie");
                                tempService.fromSearch = "0";

                                // Overwrites any stored row with the same id. fromSearch "0" marks
                                // it as a regular list entry, unlike services saved from a
                                // continue-watching reply.
                                servicesDao.replaceService(tempService);

                                // The "videos" array is optional. Each video is stored under the
                                // id of its parent service.
                                if(!jsonObject.isNull("videos")) {
                                    JSONArray videos = jsonObject.getJSONArray("videos");

                                    for(int j = 0 , k = videos.length(); j < k; j ++) {
                                        JSONObject videoObj = videos.getJSONObject(j);

                                        VideoInfo tempVideo = new VideoInfo();

                                        tempVideo.videoId = videoObj.getString("video_id");
                                        tempVideo.videoName = videoObj.getString("video_name");
                                        tempVideo.videoTitle = videoObj.getString("video_title");
                                        tempVideo.videoDescription = videoObj.getString("video_description");
                                        tempVideo.videoDuration = videoObj.getString("video_duration");
                                        tempVideo.logo = videoObj.getString("logo");
                                        tempVideo.videoPrice = videoObj.getString("video_price");
                                        tempVideo.status = videoObj.getString("status");
                                        tempVideo.videoTrailer = videoObj.getString("video_trailer");
                                        tempVideo.isTrailer = videoObj.getString("is_trailer");
                                        tempVideo.isHotnew = videoObj.getString("is_hotnew");
                                        tempVideo.oldVideoPrice = videoObj.getString("old_video_price");



                                        if(!videoObj.isNull("fav_id")) tempVideo.favId = videoObj.getString("fav_id");
                                        if(!videoObj.isNull("is_bookmark")) tempVideo.isBookmark = videoObj.getString("is_bookmark");
                                        if(!videoObj.isNull("is_movie")) tempVideo.isMovie = videoObj.getString("is_movie");
                                        if(!videoObj.isNull("is_fav")) tempVideo.isFav = videoObj.getString("is_fav");


                                        tempVideo.logoBig = videoObj.getString("logo_big");
                                        tempVideo.rating = videoObj.getString("rating");
                                        tempVideo.duration = videoObj.getString("duration");
                                        tempVideo.serviceId = tempService.id;
                                        tempVideo.fromSearch = "0";

                                        videosDatabase.insertVideo(tempVideo);
                                    }
                                }

                                // Also appended in memory. refreshList below rebuilds the list
                                // from the store, but while the fragment is paused refreshList
                                // does nothing, and this appended list is what stays shown.
                                services.add(tempService);

                                // A missing "prices" array throws here, after the service and its
                                // videos are saved and before the old prices are deleted, so those
                                // old price rows remain.
                                JSONArray pricesObjArray = jsonObject.getJSONArray("prices");

                                servicesPricesStore.deleteServicePricesByService(tempService.id);

                                for (int y = 0,ys = pricesObjArray.length(); y < ys; y++) {
                                    JSONObject obj = pricesObjArray.getJSONObject(y);

                                    ServiceItem curPrice = new ServiceItem();
                                    curPrice.serviceId = tempService.id;
                                    curPrice.balance = obj.getString("balance");
                                    curPrice.duration = obj.getString("duration");
                                    curPrice.disconnectTime = obj.getString("disconnect_time");
                                    curPrice.planModel = obj.getString("plan_model");
                                    curPrice.oldBalance = obj.getString("old_balance");

                                    if(!pricesObjArray.getJSONObject(y).isNull("one_time")) curPrice.oneTime = pricesObjArray.getJSONObject(y).getString("one_time");
                                    servicesPricesStore.replaceServicePrice(curPrice);
                                }
                            }



                        }
                        catch(Exception e) {
                            Log.v("SQLITE INSERT SERVICES",e.getMessage() + "");
                        }

                    }

                    servicesPricesStore.close();
                    videosDatabase.close();
                    servicesDao.close();


                    // Re-enables paging and reloads. If the end of the list is still on screen
                    // after the new rows, refreshList requests the following page at once.
                    hasMorePages = true;
                    refreshList();

                    // Saves the offset just loaded under the key of the category; for example,
                    // offset 40 in category "2" is stored as "40" under SERIES_STATUS_KEY, and the
                    // scroll listener continues from there. commit writes synchronously.
                    SharedPreferences.Editor editor = prefs.edit();
                    if(listType.equals("0")) { offsetType0 = String.valueOf(nextOffset); editor.putString(AppConfig.CLIPS_STATUS_KEY, offsetType0); }
                    if(listType.equals("1")) { offsetType1 = String.valueOf(nextOffset); editor.putString(AppConfig.MOVIE_STATUS_KEY, offsetType1); }
                    if(listType.equals("2")) { offsetType2 = String.valueOf(nextOffset); editor.putString(AppConfig.SERIES_STATUS_KEY, offsetType2); }
                    if(listType.equals("3")) { offsetType3 = String.valueOf(nextOffset); editor.putString(AppConfig.PLAYS_STATUS_KEY, offsetType3); }
                    editor.commit();

                }
                else {
                    // A 204 means there is no more content. hasMorePages stays false, so neither
                    // refreshList nor the scroll listener asks again until a RefreshTask reply
                    // resets it.
                    if(responseCode == 204) {
                        hasMorePages = false;
                        adapter.notifyDataSetChanged();
                        Log.v("LoadMoreServices VOD",""+responseCode);
                    }
                    else {
                        if (responseCode == 401) {
                            //Unauthorized Access
                            AppUtils.showAuthFailedDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                        } else {
                            if (responseCode == 400 || responseCode == 500) {
                                //Server Issue
                                AppUtils.showMessageDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                            } else { //No Connection or Unknown Error
                                AppUtils.showMessageDialog(getActivity(), getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                            }
                        }

                    }
                }
            }
            catch(Exception e) {
                Log.v("Exception","" + e.getMessage());
            }

        }
    }


    /**
     * Rebuilds the list from the store for the current category, leaves search mode, notifies the
     * adapter, and then checks whether the end is visible so it can chain a page load. It does
     * nothing while paused, and any exception is only logged.
     */
    public void refreshList() {

        if(isVisible) {
            try {
                searchActive = false;

                services.clear();

                // not search mode, reload...
                ServicesDao servicesDao = new ServicesDao(getActivity());
                servicesDao.open();

                services.addAll(servicesDao.getVodServices("","",listType));

                servicesDao.close();

                // Re-register the scroll view once the continue watching entry holds a single video
                if(listType.equals("1")) {
                    try {
                        for (int i = 0, l = services.size(); i < l; i++) {
                            if (services.get(i).id.equals(AppConfig.PLACEHOLDER_CODE)) {
                                videos = services.get(i).videos;
                                // continueWatchingPending makes this registration happen once
                                // until the next successful RefreshTask reply.
                                if (videos.size() == 1 && continueWatchingPending) {
                                    continueWatchingPending = false;
                                    MaterialViewPagerHelper.registerRecyclerView(
                                            getActivity(), recyclerView, null
                                    );


                                }
                            }
                        }
                    } catch(Exception e) {
                        Log.v("Refresh Ex","" +e.getMessage());
                    }
                }

                adapter.notifyDataSetChanged();

                // Reads whichever layout manager matches the category, since onViewCreated creates
                // only one of the two.
                if(listType.equals("1")) {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                } else {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
                }


                // If the end of the list is already visible, the next page is requested. Its
                // offset is one page size past the last offset loaded, so from offset 0 a page
                // size of "20" gives offset 20. An empty or non-numeric page size throws and
                // is only logged.
                if (hasMorePages && (visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                    // last item is visible

                    pageSize = prefs.getString(AppConfig.ITEMS_INTERVAL_KEY,"");
                    nextOffset += Integer.parseInt(pageSize);

                    // Cleared before loadMore, so further scrolls or refreshes do not request the
                    // same page again before this one answers.
                    hasMorePages = false;


                    Log.v("...", "Last Item Wow !");


                    loadMore();
                }

            }catch(Exception e) {
                Log.v("Refreshlist Ex",""+e.getMessage());
            }

        }



    }

    /**
     * Starts LoadMoreServicesTask with nextOffset and the category and keeps its handle in
     * loadTask. Without a network it only shows a dialog; hasMorePages stays false as the caller
     * set it, so paging resumes only after a refresh.
     */
    public void loadMore() {

        if(AppUtils.isNetworkAvailable(getActivity()) ) {
            loadTask = new LoadMoreServicesTask(getActivity(), this).execute(
                    Integer.toString(nextOffset), listType
            );
        }
        else {
            AppUtils.showNoConnectionDialog(getActivity());
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode ==  4000 || requestCode == 1500) && resultCode == 200) {
            refreshList();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();

        if(args != null && args.containsKey("is_movie")) {
            Log.v("ismovie","ismovie");
            listType = args.getString("is_movie");
        }

        View v = listType.equals("1") ? inflater.inflate(R.layout.vod_movie_fragment_recyclerview, container, false)
                : inflater.inflate(R.layout.vod_fragment_recyclerview, container, false);

        prefs = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
        accessToken = prefs.getString(AppConfig.LANGUAGES_KEY,"");
        pageSize = prefs.getString(AppConfig.ITEMS_INTERVAL_KEY,"");

        if(listType.equals("0")) offsetType0 = prefs.getString(AppConfig.CLIPS_STATUS_KEY,"");
        if(listType.equals("1")) offsetType1 = prefs.getString(AppConfig.MOVIE_STATUS_KEY,"");
        if(listType.equals("2")) offsetType2 = prefs.getString(AppConfig.SERIES_STATUS_KEY,"");
        if(listType.equals("3")) offsetType3 = prefs.getString(AppConfig.PLAYS_STATUS_KEY,"");

        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("onDestroy","VOD onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v("OnDetach","VOD OnDetach");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v("onOptionsItemSelected","VOD");

        return  super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(searchReceiver);
        Log.v("onPause","onPause");
        isVisible = false;
        super.onPause();
    }

    @Override
    public void onResume() {

        IntentFilter searchFilter = new IntentFilter();
        searchFilter.addAction(MainActivity.searchFragmentTag);
        searchFilter.addCategory(Intent.CATEGORY_DEFAULT);

        getActivity().registerReceiver(searchReceiver,searchFilter);
        isVisible = true;
        refreshList();

        super.onResume();
    }

    // Otto subscriber, forwards activity results to this fragment
    private Object busSubscriber = new Object() {
        @Subscribe
        public void onActivityResultEvent(ActivityResultEvent activityResult) {
            int requestCode = activityResult.getRequestCode();
            int resultCode = activityResult.getResultCode();
            Intent data = activityResult.getData();

            // Get activity result, return to fragment
            onActivityResult(requestCode, resultCode, data);
        }
    };


    @Override
    public void onStart() {
        super.onStart();

        // register with the event bus, get notified from parent Activity
        EventBus2.getInstance().register(busSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregister the event bus subscriber
        EventBus2.getInstance().unregister(busSubscriber);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW); // Colors of refresh spinner
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {

                    if (AppUtils.isNetworkAvailable(getActivity()) ) {
                        // Pull-to-refresh restarts paging from offset 0 and sends the category and
                        // the access value. The reply returns in onResult under
                        // RefreshTask.logTag, which also stops the spinner.
                        nextOffset = 0;
                        new RefreshTask(getActivity(), VodListFragment.this).execute(listType,accessToken);
                    }
                    else {
                        refreshLayout.setRefreshing(false);
                        AppUtils.showNoConnectionDialog(getActivity()); // Show no connectivity dialog
                    }


                } catch (Exception e) {
                    Log.v("setOnUpdateTask",""+e.getMessage());
                }
            }
        });

        Bundle args = getArguments();

        if(args != null && args.containsKey("is_movie")) {
            Log.v("ismovie","ismovie");
            listType = args.getString("is_movie");
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        if(listType.equals("1")) {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
        } else {
            // Two columns; the material adapter below is given the same count.
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        }



        recyclerView.setHasFixedSize(true);

        ServicesDao servicesDao = new ServicesDao(getActivity());

        servicesDao.open();

        services = servicesDao.getVodServices("","", listType);

        servicesDao.close();

        // RecyclerViewMaterialAdapter wraps the card adapter, and the grid variant also receives 2
        // to match the grid columns.
        if(listType.equals("1")) {
            adapter = new RecyclerViewMaterialAdapter(new ServiceCardAdapter(
                    services, getActivity(), listType, this
            ));
        } else {
            adapter = new RecyclerViewMaterialAdapter(new ServiceCardAdapter(
                    services, getActivity(), listType, this
            ), 2);
        }

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(listType.equals("1")) {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                } else {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
                }

                if(listType.equals("0")) offsetType0 = prefs.getString(AppConfig.CLIPS_STATUS_KEY,"");
                if(listType.equals("1")) offsetType1 = prefs.getString(AppConfig.MOVIE_STATUS_KEY,"");
                if(listType.equals("2")) offsetType2 = prefs.getString(AppConfig.SERIES_STATUS_KEY,"");
                if(listType.equals("3")) offsetType3 = prefs.getString(AppConfig.PLAYS_STATUS_KEY,"");

                // Fires when the last item is visible, no load is in progress and no search is shown.
                if (!searchActive && hasMorePages && (visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                    // last item is visible

                    try {

                        // Only the line for the current category runs. A category outside "0" to
                        // "3" leaves nextOffset unchanged but still clears hasMorePages and loads.
                        if(listType.equals("0")) nextOffset = Integer.parseInt(offsetType0) + Integer.parseInt(pageSize);
                        if(listType.equals("1")) nextOffset = Integer.parseInt(offsetType1) + Integer.parseInt(pageSize);
                        if(listType.equals("2")) nextOffset = Integer.parseInt(offsetType2) + Integer.parseInt(pageSize);
                        if(listType.equals("3")) nextOffset = Integer.parseInt(offsetType3) + Integer.parseInt(pageSize);

                        hasMorePages = false;

                        Log.v("...", "Last Item Wow !");

                        loadMore();

                    }
                    catch(NumberFormatException e) {
                        // An empty offset or page size throws before hasMorePages is cleared, so
                        // no request is sent and the next scroll tries again.
                        Log.v("NumberFormatException",""+e);
                    }

                }
            }
        });

        // Registers the list with the material pager so its scrolling drives the shared header.
        MaterialViewPagerHelper.registerRecyclerView(
                getActivity(), recyclerView, null
        );


    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        Log.v("setMenuVisibility","menuVisible:" + menuVisible);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.v("setUserVisibleHint","isVisibleToUser:" + isVisibleToUser);

        // Reset the header for short lists
        if (services != null && services.size() < 8 && isVisibleToUser) {
            MaterialViewPagerHelper.getAnimator(getActivity()).onMaterialScrolled(null, 0.0f);
        }


    }

}
