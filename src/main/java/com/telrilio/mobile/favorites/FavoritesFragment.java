/*
 * Shows the user's favorite services and videos as a paged list fetched from the server, and lets
 * the user open or remove entries. Each fetch runs UserFavoritesTask with the current offset. The
 * reply arrives in onResult(String,int,String), which parses each favorite, stores any service,
 * video and price rows the local stores lack, appends the favorite to mFavorites and refreshes the
 * adapter that shares that list. Scrolling to the bottom asks for the next page only while
 * mloading is false; mloading is set when a request starts and cleared only after a parsed 200
 * reply. Removal goes through onResult(String) and RemoveUserFavoritesTask, whose reply clears the
 * favorite flag locally and reloads from offset 0.
 */
package com.telrilio.mobile.favorites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telrilio.classes.AppUtils;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.ShopServicesDetailsActivity;
import com.telrilio.mobile.ShopVODDetailsActivity;
import com.telrilio.mobile.VideoPlayerEXOWatchSeries;
import com.telrilio.mobile.home.adapters.FavoritesAdapter;
import com.telrilio.servercalls.StringCallback;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.RemoveUserFavoritesTask;
import com.telrilio.servercalls.UserFavoritesTask;

import model.FavoriteItem;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the callback for both server tasks: StatusCallback receives each reply with its
 * request name, and StringCallback receives a favorite id to remove. The adapter is also given
 * this fragment as an argument.
 */
public class FavoritesFragment extends Fragment implements StatusCallback, StringCallback {

    ListView mFavoritelistview;
    FavoritesAdapter mAdapter;
    /**
     * The adapter is built over this same list object, so every add or clear here must be followed
     * by notifyDataSetChanged for the rows to match.
     */
    ArrayList<FavoriteItem> mFavorites=new ArrayList<FavoriteItem>();
    /**
     * Offset sent with each list request. It grows by the page size on each scroll-triggered
     * request, so with a page size of 20 it goes 0, 20, 40. Every full reload resets it to 0.
     */
    int mOffset=0;
    /**
     * Records which request last replied: 1 for the list and 2 for a removal. The retry dialog
     * reads it to repeat that kind of request; while it is still 0, Retry only dismisses the
     * dialog.
     */
    int mRequestType=0;
    ImageView mloadingicon;
    /**
     * Guard for scroll paging. While it is true, reaching the bottom of the list sends no request.
     * A 204 reply sets it, so paging stops after the last page.
     */
    boolean mloading=false;
    LinearLayout mnocontentlayout;
    /**
     * Page size is kept as the raw preference string and parsed on every scroll trigger rather
     * than once.
     */
    String mpagesize;
    SharedPreferences mSettings;
    /**
     * Receives the videoId of the most recently parsed video favorite.
     */
    String mLastVideoID="";
    /**
     * Set to the tapped row's favorite before the click is dispatched by content type.
     */
    FavoriteItem selectedItem=new FavoriteItem();
    /**
     * Holds the value passed to onResult(String). It is compared with each FavoriteItem.id when
     * the removal reply arrives, and it is sent again if the user retries the removal.
     */
    public String mRemoveServiceId;

    /**
     * Both details screens are started with request code 2210. A result code of 200 from either
     * one means the list is rebuilt from offset 0, because favorite or lock state may have changed
     * there. Any other result leaves the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2210){
            if(resultCode==200){
                mFavorites.clear();
                mAdapter.notifyDataSetChanged();
                mOffset=0;
                mloading=true;
                new UserFavoritesTask(getActivity(), this).
                        execute(String.valueOf(mOffset));
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResult(String favoriteId) {
        mRemoveServiceId=favoriteId;
        new RemoveUserFavoritesTask(getActivity(), this)
                .execute(mRemoveServiceId);
    }

    /**
     * Dispatches server replies by request name: the list request and the removal request each
     * have their own branch, and any other name is ignored. The status codes handled are 200, 401,
     * 204 and 105, 400 and 500 together, and anything else. Each one leads to parsing, a
     * registration prompt, an end-of-list state, a retry dialog or a confirmation dialog.
     */
    @Override
    public void onResult(String requestName, int statusCode, String response)
    {
        if (requestName.equals(UserFavoritesTask.FAVORITES))
            try
            {
                // The spinner is hidden and the request type is recorded before the status is
                // checked, so every outcome, including an exception, leaves the spinner hidden and
                // lets Retry reload the list.
                mloadingicon.setVisibility(View.GONE);
                mRequestType=1;
                if (statusCode == 200 )
                {
                    // An empty 200 body is skipped. mloading stays true, so scrolling sends no
                    // further page requests until a reload.
                    if(!response.equals("")){
                        JSONObject localJSONObject = new JSONObject(response);
                        // Only a body with a non-null "status" is parsed, and only that path
                        // clears mloading. Any parse error jumps to the catch below, which
                        // refreshes the rows and offers a retry of the list from offset 0.
                        if (!localJSONObject.isNull("status"))
                        {
                            // The favorites are read from the "msg" array. Each element becomes
                            // one FavoriteItem, but only when its nested info has the ids checked
                            // below; otherwise the element is dropped without notice.
                            JSONArray localJSONArray = localJSONObject.getJSONArray("msg");
                            for (int i = 0; i < localJSONArray.length(); i++)
                            {
                                FavoriteItem localFavorite = new FavoriteItem();
                                JSONObject localJSONObject1 = localJSONArray.getJSONObject(i);
                                localFavorite.id = localJSONObject1.getString("id");
                                localFavorite.username = localJSONObject1.getString("username");
                                localFavorite.contentId = localJSONObject1.getString("content_id");
                                // service_id is optional at this level and stays at its default
                                // when null. The video lookup on tap later combines it with the
                                // row text.
                                if (!localJSONObject1.isNull("service_id"))
                                    localFavorite.serviceId = localJSONObject1.getString("service_id");
                                localFavorite.contentType = localJSONObject1.getString("content_type");
                                localFavorite.created = localJSONObject1.getString("created");
                                localFavorite.contentType = localJSONObject1.getString("content_type");
                                JSONObject localJSONObject5 = localJSONObject1.getJSONObject("info");
                                // All three stores are opened for each element and closed at the
                                // end of that element. If a JSON error occurs partway through,
                                // control jumps to the catch and these close calls are skipped.
                                ServicesDao localServicesDao = new ServicesDao(getActivity());
                                ServicesPricesStore servicesPricesStore = new ServicesPricesStore(getActivity());
                                VideoDatabase videoDatabase = new VideoDatabase(getActivity());
                                localServicesDao.open();
                                videoDatabase.open();
                                servicesPricesStore.open();
                                // The content_type decides how "info" is read. For "service" the
                                // service fields sit directly in info; for "video" they sit in
                                // info.service, and the video fields sit in info.video. Any other
                                // type reads nothing further and adds nothing.
                                if (localFavorite.contentType.equals("service"))
                                {
                                    // A service favorite is kept only if info carries a non-null
                                    // service_id. The flag fields are copied as strings, exactly
                                    // as the server sends them.
                                    if (!localJSONObject5.isNull("service_id"))
                                    {
                                        localFavorite.service.id = localJSONObject5.getString("service_id");
                                        localFavorite.service.name = localJSONObject5.getString("service_name");
                                        localFavorite.service.description = localJSONObject5.getString("service_description");
                                        localFavorite.service.type = localJSONObject5.getString("service_type");
                                        localFavorite.service.logo = localJSONObject5.getString("logo");
                                        localFavorite.service.isPpm = localJSONObject5.getString("is_ppm");
                                        localFavorite.service.isPpv = localJSONObject5.getString("is_ppv");
                                        localFavorite.service.isFree = localJSONObject5.getString("is_free");
                                        localFavorite.service.isOwnership = localJSONObject5.getString("is_ownership");
                                        localFavorite.service.status = localJSONObject5.getString("status");
                                        localFavorite.service.isMovie = localJSONObject5.getString("is_movie");
                                        localFavorite.service.isHotnew = localJSONObject5.getString("is_hotnew");
                                        localFavorite.service.serviceCategorie = localJSONObject5.getString("service_categorie");
                                        localFavorite.service.isVideosParent = localJSONObject5.getString("is_videos_parent");
                                        localFavorite.service.favId = localJSONObject5.getString("fav_id");
                                        localFavorite.service.isFav = localJSONObject5.getString("is_fav");
                                        localFavorite.service.logoBig = localJSONObject5.getString("logo_big");
                                        // service_price and is_bookmark may be null in the reply
                                        // and are then left at their defaults rather than set to
                                        // the text "null".
                                        if (!localJSONObject5.isNull("service_price"))
                                            localFavorite.service.price = localJSONObject5.getString("service_price");
                                        if (!localJSONObject5.isNull("is_bookmark"))
                                            localFavorite.service.isBookmark = localJSONObject5.getString("is_bookmark");

                                        // The service row is written only when the local store has
                                        // no row for this id, and it is then marked fromSearch
                                        // "1". A service already present keeps its stored fields,
                                        // so fresher values from this reply do not overwrite it.
                                        if (localServicesDao.getServiceById(""+localFavorite.service.id) == null)
                                        {
                                            localFavorite.service.fromSearch = "1";
                                            localServicesDao.replaceService(localFavorite.service);
                                        }
                                        // The prices are cleared for this service and then
                                        // rewritten from this reply's "prices" array, row by row.
                                        // For example, a reply with two tariffs leaves those two
                                        // rows for the service, whatever was stored before.
                                        // one_time is copied only when it is non-null.
                                        JSONArray locallJSONArray = localJSONObject5.getJSONArray("prices");
                                        servicesPricesStore.deleteServicePricesByService(localFavorite.service.id);
                                        for (int tarrifcount = 0; tarrifcount < locallJSONArray.length(); tarrifcount++)
                                        {
                                            JSONObject localJSONObject6 = locallJSONArray.getJSONObject(tarrifcount);
                                            ServiceItem localServiceItem = new ServiceItem();
                                            localServiceItem.serviceId = localFavorite.service.id;
                                            localServiceItem.balance = localJSONObject6.getString("balance");
                                            localServiceItem.oldBalance = localJSONObject6.getString("old_balance");
                                            localServiceItem.duration = localJSONObject6.getString("duration");
                                            localServiceItem.disconnectTime = localJSONObject6.getString("disconnect_time");
                                            localServiceItem.planModel = localJSONObject6.getString("plan_model");
                                            if (!locallJSONArray.getJSONObject(tarrifcount).isNull("one_time"))
                                                localServiceItem.oneTime = locallJSONArray.getJSONObject(tarrifcount).getString("one_time");
                                            servicesPricesStore.replaceServicePrice(localServiceItem);
                                        }
                                        // The favorite is added only after its service and prices
                                        // are stored. A tap on the row later reads the service
                                        // back from that store.
                                        mFavorites.add(localFavorite);
                                    }
                                }
                                else if(localFavorite.contentType.equals("video")){
                                    // A video favorite needs both info.service.service_id and
                                    // info.video.video_id to be non-null. If either one is null,
                                    // the element is skipped after any service and price writes
                                    // already done.
                                    JSONObject localJSONObject2 = localJSONObject5.getJSONObject("service");
                                    if (!localJSONObject2.isNull("service_id"))
                                    {
                                        localFavorite.service.id = localJSONObject2.getString("service_id");
                                        localFavorite.service.name = localJSONObject2.getString("service_name");
                                        localFavorite.service.description = localJSONObject2.getString("service_description");
                                        localFavorite.service.type = localJSONObject2.getString("service_type");
                                        localFavorite.service.logo = localJSONObject2.getString("logo");
                                        localFavorite.service.isPpm = localJSONObject2.getString("is_ppm");
                                        localFavorite.service.isPpv = localJSONObject2.getString("is_ppv");
                                        localFavorite.service.isFree = localJSONObject2.getString("is_free");
                                        localFavorite.service.status = localJSONObject2.getString("status");
                                        localFavorite.service.favId = localJSONObject2.getString("fav_id");
                                        localFavorite.service.isFav = localJSONObject2.getString("is_fav");
                                        localFavorite.service.logoBig = localJSONObject2.getString("logo_big");
                                        if (!localJSONObject2.isNull("service_price"))
                                            localFavorite.service.price = localJSONObject2.getString("service_price");
                                        if (!localJSONObject2.isNull("is_bookmark"))
                                            localFavorite.service.isBookmark = localJSONObject2.getString("is_bookmark");

                                        // The link is set to an empty string for services reached
                                        // through a video favorite, and the same store-if-absent
                                        // rule follows.
                                        localFavorite.service.link = "";
                                        localFavorite.service.isMovie = localJSONObject2.getString("is_movie");
                                        localFavorite.service.isOwnership = localJSONObject2.getString("is_ownership");
                                        localFavorite.service.isHotnew = localJSONObject2.getString("is_hotnew");
                                        localFavorite.service.isVideosParent = localJSONObject2.getString("is_videos_parent");
                                        localFavorite.service.serviceCategorie = localJSONObject2.getString("service_categorie");
                                        if (localServicesDao.getServiceById(""+localFavorite.service.id) == null)
                                        {
                                            localFavorite.service.fromSearch = "1";
                                            localServicesDao.replaceService(localFavorite.service);
                                        }
                                        // Prices for the video's parent service are replaced the
                                        // same way as for service favorites, so the tap handler
                                        // and details screens see current tariffs.
                                        JSONArray locallJSONArray1 = localJSONObject2.getJSONArray("prices");
                                        servicesPricesStore.deleteServicePricesByService(localFavorite.service.id);
                                        for (int x = 0; x < locallJSONArray1.length(); x++)
                                        {
                                            JSONObject localJSONObject22 = locallJSONArray1.getJSONObject(x);
                                            ServiceItem localServiceItem = new ServiceItem();
                                            localServiceItem.serviceId = localFavorite.service.id;
                                            localServiceItem.balance = localJSONObject22.getString("balance");
                                            localServiceItem.oldBalance = localJSONObject22.getString("old_balance");
                                            localServiceItem.duration = localJSONObject22.getString("duration");
                                            localServiceItem.disconnectTime = localJSONObject22.getString("disconnect_time");
                                            localServiceItem.planModel = localJSONObject22.getString("plan_model");
                                            if (!locallJSONArray1.getJSONObject(x).isNull("one_time"))
                                                localServiceItem.oneTime = locallJSONArray1.getJSONObject(x).getString("one_time");
                                            servicesPricesStore.replaceServicePrice(localServiceItem);
                                        }
                                        JSONObject locallJSONObject7 = localJSONObject5.getJSONObject("video");
                                        // video.serviceId is taken from the parent service object,
                                        // not from the video object. This keeps the store key
                                        // videoId_serviceId consistent with the service just
                                        // saved.
                                        if (!locallJSONObject7.isNull("video_id"))
                                        {
                                            localFavorite.video.videoId = locallJSONObject7.getString("video_id");
                                            // Overwritten for each video favorite, so after a page
                                            // it holds the last one parsed.
                                            mLastVideoID = localFavorite.video.videoId;
                                            localFavorite.video.videoName = locallJSONObject7.getString("video_name");
                                            localFavorite.video.videoTitle = locallJSONObject7.getString("video_title");
                                            localFavorite.video.videoDescription = locallJSONObject7.getString("video_description");
                                            localFavorite.video.videoDuration = locallJSONObject7.getString("video_duration");
                                            localFavorite.video.logo = locallJSONObject7.getString("logo");
                                            localFavorite.video.serviceId = localJSONObject2.getString("service_id");
                                            localFavorite.video.videoPrice = locallJSONObject7.getString("video_price");
                                            localFavorite.video.videoTrailer = locallJSONObject7.getString("video_trailer");
                                            localFavorite.video.isTrailer = locallJSONObject7.getString("is_trailer");
                                            localFavorite.video.status = locallJSONObject7.getString("status");
                                            localFavorite.video.isHotnew = locallJSONObject7.getString("is_hotnew");
                                            localFavorite.video.oldVideoPrice = locallJSONObject7.getString("old_video_price");
                                            localFavorite.video.favId = locallJSONObject7.getString("fav_id");
                                            localFavorite.video.isFav = locallJSONObject7.getString("is_fav");
                                            localFavorite.video.logoBig = locallJSONObject7.getString("logo_big");
                                            localFavorite.video.rating = locallJSONObject7.getString("rating");
                                            localFavorite.video.duration = locallJSONObject7.getString("duration");
                                            if (!locallJSONObject7.isNull("pk_id"))
                                                localFavorite.video.pkId = locallJSONObject7.getString("pk_id");
                                            if (!locallJSONObject7.isNull("is_bookmark"))
                                                localFavorite.video.isBookmark = locallJSONObject7.getString("is_bookmark");
                                            if (!locallJSONObject7.isNull("is_movie"))
                                                localFavorite.video.isMovie = locallJSONObject7.getString("is_movie");
                                            // Local videos are keyed as videoId plus '_' plus a
                                            // service id. With video 15 and service 7, the lookup
                                            // key is "15_7". The row is inserted only when no row
                                            // has that key, and it is marked fromSearch "1".
                                            if (videoDatabase.getVideoById(localFavorite.video.videoId + '_' + localFavorite.serviceId) == null)
                                            {
                                                localFavorite.video.fromSearch = "1";
                                                videoDatabase.insertVideo(localFavorite.video);
                                            }
                                            // The optional "videos" array carries other videos.
                                            // Each one is stored locally if absent, but only the
                                            // favorite itself is added to the list.
                                            if (!localJSONObject5.isNull("videos"))
                                            {
                                                JSONArray locallJSONArray3 = localJSONObject5.getJSONArray("videos");
                                                for (int j = 0; j < locallJSONArray3.length(); j++)
                                                {
                                                    JSONObject localJSONObject8 = locallJSONArray3.getJSONObject(j);
                                                    VideoInfo localVideo = new VideoInfo();
                                                    localVideo.videoId = localJSONObject8.getString("video_id");
                                                    localVideo.videoName = localJSONObject8.getString("video_name");
                                                    localVideo.videoTitle = localJSONObject8.getString("video_title");
                                                    localVideo.videoDescription = localJSONObject8.getString("video_description");
                                                    localVideo.videoDuration = localJSONObject8.getString("video_duration");
                                                    localVideo.logo = localJSONObject8.getString("logo");
                                                    localVideo.videoPrice = localJSONObject8.getString("video_price");
                                                    localVideo.status = localJSONObject8.getString("status");
                                                    localVideo.videoTrailer = localJSONObject8.getString("video_trailer");
                                                    localVideo.isTrailer = localJSONObject8.getString("is_trailer");
                                                    localVideo.isHotnew = localJSONObject8.getString("is_hotnew");
                                                    localVideo.oldVideoPrice = localJSONObject8.getString("old_video_price");
                                                    localVideo.favId = localJSONObject8.getString("fav_id");
                                                    localVideo.isFav = localJSONObject8.getString("is_fav");
                                                    localVideo.logoBig = localJSONObject8.getString("logo_big");
                                                    localVideo.rating = localJSONObject8.getString("rating");
                                                    localVideo.duration = localJSONObject8.getString("duration");
                                                    if (!locallJSONObject7.isNull("pk_id"))
                                                        localVideo.pkId = locallJSONObject7.getString("pk_id");
                                                    if (!locallJSONObject7.isNull("is_movie"))
                                                        localVideo.isMovie = locallJSONObject7.getString("is_movie");
                                                    if (!locallJSONObject7.isNull("is_bookmark"))
                                                        localVideo.isBookmark = locallJSONObject7.getString("is_bookmark");
                                                    localVideo.serviceId = localJSONObject2.getString("service_id");
                                                    if (videoDatabase.getVideoById("" + localVideo.videoId + '_' + localVideo.serviceId) == null)
                                                    {
                                                        localVideo.fromSearch = "1";
                                                        videoDatabase.insertVideo(localVideo);
                                                    }
                                                }
                                            }
                                            // A video favorite reaches the list only when both its
                                            // service and its video objects were present.
                                            mFavorites.add(localFavorite);
                                        }
                                    }
                                }
                                // The stores are closed here for every element that parsed without
                                // error, including elements that were skipped.
                                servicesPricesStore.close();
                                localServicesDao.close();
                                videoDatabase.close();
                            }

                            mloading=false;
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                else if(statusCode == 401)
                {
                    // A 401 on the list request shows the registration redirect dialog. mloading
                    // stays true, so scrolling does not retry on its own.
                    AppUtils.showRegistrationRedirectDialog(getActivity(),getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if(statusCode == 204 )
                {
                   // A 204 marks the end of the list: mloading stays set so no further pages are
                   // requested. The empty-state layout replaces the list only when nothing was
                   // loaded before. For example, if page one returned 20 rows and page two returns
                   // 204, the 20 rows stay visible.
                   mloading=true;
                    if(mFavorites.size()==0){
                        mFavorites.clear();
                        mFavoritelistview.setVisibility(View.GONE);
                        mnocontentlayout.setVisibility(View.VISIBLE);
                    }
                    Log.v("No Content", "");
                } else {

                    // Only status 105 offers Retry here. 400 and 500 show a server-issue message,
                    // and every other code shows the not-connected message. None of these dialogs
                    // requests again by itself.
                    if(statusCode == 105){
                        showRetryDialog(getActivity(), getResources().getString(R.string.Connection_failure_title),
                                getResources().getString(R.string.Connection_failure_subtitle));
                    }
                    else if(statusCode == 400 || statusCode == 500)
                    {
                        AppUtils.showConfirmationDialogNoFinish(getActivity(),getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    }
                    else
                    {
                        AppUtils.showConfirmationDialogNoFinish(getActivity(),getResources().getString(R.string.not_connected),
                                getResources().getString(R.string.please_go_to_settings_and_connect));
                    }


                }
            }
            catch (Exception e)
            {
                // A parse failure refreshes the adapter so any favorites added before the failing
                // element are shown, and then offers Retry, which reloads from offset 0.
                Log.v("Exception", "" + e);
                mAdapter.notifyDataSetChanged();
                // getActivity returns null once the fragment is detached. In that case the dialog
                // is skipped, because it needs an activity to build.
                if (getActivity() != null)
                    showRetryDialog(getActivity(), getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
            }



        else if (requestName.equals(RemoveUserFavoritesTask.apiName)) {
            try {
                // Marks the last request as a removal, so Retry in the dialog sends the same
                // favorite id again.
                mRequestType=2;
                if (statusCode == 200 ) {
                    ServicesDao localServicesDao = new ServicesDao(getActivity());
                    VideoDatabase videoDatabase = new VideoDatabase(getActivity());
                    localServicesDao.open();
                    videoDatabase.open();
                    ServiceInfo localSInfo= new ServiceInfo();
                    VideoInfo localVideo=new VideoInfo();
                    Log.v("Tarrif" , "1");
                    // Every entry whose id equals the removed id is updated locally. The favorite
                    // flag is set to "0" in the service store or the video store, depending on the
                    // content type.
                    for(int a=0;a<mFavorites.size();a++){
                        if(mFavorites.get(a).id.equals(mRemoveServiceId)){
                            if(mFavorites.get(a).contentType.equals("service")){
                                // For service favorites the content_id is used as the service id
                                // when the flag is cleared in the local service store.
                                localSInfo.id=mFavorites.get(a).contentId;
                                Log.v("Fav2",""+localSInfo.id);
                                localSInfo.isFav="0";
                                localServicesDao.updateFavorite(localSInfo);
                                localServicesDao.getServiceById(mFavorites.get(a).serviceId);
                                Log.v("Fav 1",""+localSInfo.isFav);
                            }else if(mFavorites.get(a).contentType.equals("video")){
                                // For video favorites the video and parent service ids from the
                                // parsed video are used, so the update targets the same
                                // videoId_serviceId row that the parse stored.
                                localVideo.videoId=mFavorites.get(a).video.videoId;
                                localVideo.serviceId=mFavorites.get(a).video.serviceId;
                                localVideo.isFav="0";
                                videoDatabase.updateFavorite(localVideo);
                                // localVideo is replaced by the stored row read back after the
                                // update, and the logged value is the flag from that row.
                                localVideo = videoDatabase.getVideoById(localVideo.videoId+'_'+localVideo.serviceId);
                                Log.v("Fav",""+localVideo.isFav);

                            }

                        }
                    }


                    // After a removal the whole list is fetched again from offset 0, not edited in
                    // place. mloading is set here, so a scroll during this reload cannot start a
                    // second page request.
                    mFavorites.clear();
                    mAdapter.notifyDataSetChanged();
                    mOffset = 0;
                    mloading = true;
                    new UserFavoritesTask(getActivity(), this).
                            execute(String.valueOf(mOffset));
                    // The stores are closed after the reload task is started. The task's reply
                    // comes back later through onResult, so the close does not wait for it.
                    localServicesDao.close();
                    videoDatabase.close();
                } else
                {
                    if (statusCode == 401) {
                        AppUtils.showRegistrationRedirectDialog(getActivity(),getResources().getString(R.string.failed),
                                getResources().getString(R.string.unauthorized_access));
                    }
                    else if(statusCode == 105){
                        showRetryDialog(getActivity(), getResources().getString(R.string.Connection_failure_title),
                                getResources().getString(R.string.Connection_failure_subtitle));
                    }
                    else if(statusCode == 400 || statusCode == 500)
                    {
                        AppUtils.showConfirmationDialogNoFinish(getActivity(),getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else {
                        AppUtils.showConfirmationDialogNoFinish(getActivity(),getResources().getString(R.string.not_connected),
                                getResources().getString(R.string.please_go_to_settings_and_connect));
                    }
                }
            } catch (Exception localException2) {
                // A failure while handling the removal reply is only logged: no dialog is shown
                // and the list is not reloaded.
                Log.v("Exception",localException2.getMessage());
            }
        }
    }
    /**
     * Builds a dialog from the server_issue_retry layout with two buttons. Confirmed only
     * dismisses it. Retry dismisses it and repeats the last request kind recorded in mRequestType.
     * The two strings go into the icon_type_description and name text views.
     */
    @SuppressLint("InflateParams")
    public void showRetryDialog(Activity activity, String str, String str2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View inflate = inflater.inflate(R.layout.server_issue_retry, null);
        builder.setView(inflate);
        final AlertDialog  alertDialog = builder.create();
        alertDialog.show();
        // Back can cancel the dialog, but a touch outside it cannot, so it closes only through a
        // button or Back.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        TextView textView = (TextView) inflate.findViewById(R.id.icon_type_description);
        TextView textView2 = (TextView) inflate.findViewById(R.id.name);
        ((Button) inflate.findViewById(R.id.confirmed)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        ((Button) inflate.findViewById(R.id.retry)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                alertDialog.dismiss();
                // Retrying a list request always restarts from offset 0 and empties the list
                // first, even when the failure happened on a later page. This avoids a duplicate
                // or missing page.
                if (mRequestType == 1) {
                    mFavorites.clear();
                    mAdapter.notifyDataSetChanged();
                    mOffset = 0;
                    mloading = true;
                    new UserFavoritesTask(getActivity(), FavoritesFragment.this).
                            execute(String.valueOf(mOffset));
                } else if (mRequestType == 2) {
                    // Retrying a removal sends the same saved id. Its reply goes through the
                    // removal branch, which reloads the list on success.
                    new RemoveUserFavoritesTask(getActivity(), FavoritesFragment.this)
                            .execute(mRemoveServiceId);
                }
            }
        });
        textView.setText("" + str);
        textView2.setText("" + str2);
    }
    /**
     * Sets up the toolbar, the list, the adapter and the listeners, and sends the first list
     * request. The casts to MainActivity mean this fragment works only when hosted by that
     * activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View localView = inflater.inflate(R.layout.fragment_favorites, container, false);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((MainActivity)FavoritesFragment.this.getActivity()).setToolbarTitle(getResources().getString(R.string.favorites));
        ((MainActivity)FavoritesFragment.this.getActivity()).setToolbarColor(R.color.ToolbarcolorPrimary);
        // The page size is read once per view creation. If it is missing it stays "", and then
        // every scroll trigger fails to parse it and no next page is requested.
        mSettings = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, 0);
        mpagesize = mSettings.getString(AppConfig.ITEMS_INTERVAL_KEY, "");
        mnocontentlayout = localView.findViewById(R.id.no_content_linear_layout);
        mFavoritelistview = localView.findViewById(R.id.favorite_listview);
        // The adapter receives the fragment's own list and the fragment as its callback, which is
        // how onResult(String) can receive remove requests.
        mAdapter = new FavoritesAdapter(getActivity(), this.mFavorites, this);
        mFavoritelistview.setAdapter(mAdapter);

        mloadingicon = localView.findViewById(R.id.executing);
        // The loading animation starts before the first request. The reply handler hides the icon
        // whatever the status.
        AppUtils.startLoadingAnimation(getActivity(), mloadingicon);
        // The first request uses the current mOffset, which is 0 for a new instance. mloading is
        // set first so the scroll listener cannot request a page before this reply arrives.
        this.mFavorites.clear();
        this.mloading=true;
        new UserFavoritesTask(getActivity(), this).
                execute(String.valueOf(mOffset));

        // Taps are dispatched by the favorite's content_type. For a service, only "live" services
        // are handled; for a video, the row must resolve to a stored video. Any other case does
        // nothing.
        mFavoritelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem=mFavorites.get(position);
                if(selectedItem.contentType.equals("service")){
                    Log.v("ServiceType live",""+selectedItem.contentType);
                    // The service id is read from the row view's serviceid text, not from the list
                    // item, and that id is looked up in the local store filled during parsing.
                    TextView sid= view.findViewById(R.id.serviceid);
                    String serviceid=sid.getText().toString();
                    ServicesDao servicesDao=new ServicesDao(getActivity());
                    servicesDao.open();
                    ServiceInfo serviceInfo=servicesDao.getServiceById(serviceid);
                    if(serviceInfo!=null){
                        if(serviceInfo.type.equals("live")){
                            // A locked live service opens its purchase details, started for result
                            // 2210 so a 200 result reloads the list. An unlocked one goes straight
                            // to the live player.
                            if(serviceInfo.status.equals("locked")){
                                Intent intent = new Intent(getActivity(),
                                        ShopServicesDetailsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("serviceid", serviceid);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 2210);
                            }else{
                                Log.v("serviceid",serviceid);
                                AppUtils.openVideoPlayerWatchNow(getActivity(),
                                        serviceid, true);
                            }

                        }
                    }
                    servicesDao.close();

                }else if(selectedItem.contentType.equals("video")){
                    // The text of the row's serviceid view becomes the first part of the lookup
                    // key, and the favorite's serviceId becomes the second. For the lookup to hit,
                    // the key must match the videoId_serviceId form used when videos were stored.
                    TextView videoDetails= view.findViewById(R.id.serviceid);
                    String serviceid = videoDetails.getText().toString();
                    VideoDatabase videoDB = new VideoDatabase(FavoritesFragment.this.getActivity());
                    videoDB.open();
                    VideoInfo localofflinevideo = videoDB.getVideoById(""+serviceid+"_"+selectedItem.serviceId);
                    videoDB.close();
                    // If no stored video matches, the tap is ignored before any service lookup or
                    // navigation.
                    if (localofflinevideo == null)
                        return;
                    ServicesDao servicesDao = new ServicesDao(getActivity());
                    servicesDao.open();
                    // This relies on the video having been stored while the list was parsed. If
                    // the lookup returns null, the tap is ignored above.
                    ServiceInfo serviceInfo1 = servicesDao.getServiceById(localofflinevideo.serviceId);
                    servicesDao.close();
                    // Locked videos open the VOD details screen for result 2210. Otherwise the
                    // parent service's is_movie chooses the player: "0" or "2" open the series
                    // player, and "1" opens the VOD player. Any other value does nothing.
                    if (localofflinevideo.status.equals("locked")) {
                        Intent intent = new Intent(getActivity(),
                                ShopVODDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("serviceid",localofflinevideo.serviceId);
                        bundle.putString("videoid", localofflinevideo.videoId);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2210);
                    }else if(serviceInfo1.isMovie.equals("0") || serviceInfo1.isMovie.equals("2")) {
                        // The series player receives only the two ids and loads the rest itself,
                        // while the VOD player receives the whole stored video.
                        Intent intent = new Intent(getActivity(), VideoPlayerEXOWatchSeries.class);
                        intent.putExtra("serviceid", localofflinevideo.serviceId);
                        intent.putExtra("videoid", localofflinevideo.videoId);
                        startActivity(intent);
                    }
                    else if(serviceInfo1.isMovie.equals("1")) {
                        AppUtils.openVodPlayer(getActivity(),localofflinevideo.serviceId,localofflinevideo);
                    }
                }
            }
        });

        // Implements paging: a new page is requested once the last row is on screen and no request
        // is pending.
        mFavoritelistview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The condition also holds when the list is empty, since 0 + 0 == 0. The mloading
                // check is then the only thing stopping repeated requests.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if(mloading!=true){
                        try {
                            // If parsing fails, the exception is thrown before the offset or
                            // mloading change, so the state stays as it was and a later scroll
                            // tries again. For example, with a page size of "20" and mOffset at
                            // 20, the request is for offset 40.
                            mOffset += Integer.parseInt(mpagesize);
                            mloading=true;
                            new UserFavoritesTask(getActivity(), FavoritesFragment.this).
                                    execute(String.valueOf(mOffset));
                        } catch (NumberFormatException err) {
                            // A missing or non-numeric page size lands here on every trigger, so
                            // the list never grows past the first page.
                            Log.v("NumberFormatException",""+err);
                        }
                    }
                }
            }
        });
        return localView;
    }
}
