/*
 * Shows the user's order history as a list. It asks the server for the history, stores the
 * returned orders and the videos, services, bundles and prices they point to in local tables, then
 * rebuilds the list from the stored history. Two server tasks report back through onResult, and
 * their label tells them apart: LogHistoryTask runs from onCreate and after a detail screen
 * returns, and LogHistoryPullToRefreshTask runs from the swipe gesture. On a 200 response each
 * branch replaces the stored history and calls populateList, which reads it back, attaches a new
 * adapter and sets up the row click that opens a service, video or bundle detail screen. Other
 * status codes end in the empty view or a dialog.
 */
package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telrilio.classes.AppUtils;
import com.telrilio.database.BundleDao;
import com.telrilio.database.BundlePriceDao;
import com.telrilio.database.HistoryDao;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VideoDatabase;
import com.telrilio.mobile.home.adapters.HistoryAdapter;
import com.telrilio.servercalls.LogHistoryPullToRefreshTask;
import com.telrilio.servercalls.LogHistoryTask;
import com.telrilio.servercalls.StatusCallback;

import model.BundleInfo;
import model.BundlePrice;
import model.HistoryItem;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the StatusCallback for both history tasks, so every server result arrives in onResult
 * on this instance. The views are bound in onCreate, and the list is rebuilt only in populateList.
 */
public class LogHistoryActivity extends AppCompatActivity implements StatusCallback {

    /**
     * Rows shown in the list. populateList fills it from HistoryDao and passes it to a new
     * HistoryAdapter, and both onResult branches empty it before they parse a response.
     */
    ArrayList<HistoryItem> orders = new ArrayList<>();
    
    TextView titleView;
    /**
     * Replaced on each populateList call, so it stays null until the first successful load; the
     * null checks in onResult cover that gap.
     */
    HistoryAdapter historyAdapter;
    ListView historyListView;

    /**
     * Bound in onCreate after the first LogHistoryTask has already started; onResult uses it to
     * stop the spinner when a response arrives.
     */
    SwipeRefreshLayout refreshLayout;
    LinearLayout emptyLayout;

    String lastQuery = "";

    /**
     * Row most recently tapped, taken from orders at the clicked position. Its serviceId,
     * objectName and bundleId decide which detail screen opens.
     */
    HistoryItem selectedOrder = new HistoryItem();

    /**
     * Raised once a detail screen reports success; onBackPressed then returns result 45 so the
     * caller can refresh too.
     */
    boolean refreshNeeded = false;
    /**
     * Written by onCreate, onResult and the scroll listener, and read only by the scroll listener,
     * which sets it when the end of the list comes into view.
     */
    boolean loadingMore = false;

    /**
     * Branches on the label of the reporting task; a label that matches neither task is ignored.
     * Both branches follow the same shape: clear the shown rows, then on 200 parse the msg array,
     * save each order and its catalogue data, and rebuild the list. Other codes show the empty
     * layout or a dialog.
     */
    @Override
    public void onResult(String label, int statusCode, String result) {

        // Handles the swipe-to-refresh response. Its status-code exits also stop the refresh
        // spinner, which the LogHistoryTask branch never touches.
        if(label.equals(LogHistoryPullToRefreshTask.label)) {

            try {
                // Rows are cleared and the adapter is notified before the status is checked, so a
                // non-200 code or an exception leaves orders empty.
                orders.clear();
                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                }

                if (statusCode == 200) {
                    // An empty 200 body, or a JSON object whose status is null or missing, ends
                    // here without touching stored data; the spinner and loadingMore keep their
                    // current state.
                    if (result.equals("")) {
                        return;
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.isNull("status")) {
                            return;
                        } else {
                            // Each element of msg is one order. The stored history is wiped before
                            // the loop, so the table ends up holding only this response's orders.
                            // If any getString or getJSONObject throws partway, the orders saved
                            // so far stay stored, the catch logs the message, and populateList is
                            // not called.
                            JSONArray jsonArray = jsonObject.getJSONArray("msg");
                            HistoryDao dao = new HistoryDao(this);
                            dao.open();
                            dao.deleteAll();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject item = jsonArray.getJSONObject(i);

                                HistoryItem order = new HistoryItem();

                                // Every order field is read with getString, which throws when a
                                // key is missing. The click handler later compares serviceId,
                                // objectName and bundleId with the text null to choose a detail
                                // screen.
                                order.orderId = item.getString("orderid");
                                order.username = item.getString("username");
                                order.bundleId = item.getString("bundle_id");
                                order.serviceId = item.getString("service_id");
                                order.objectName = item.getString("object_name");
                                order.balance = item.getString("balance");
                                order.isPaid = item.getString("is_paid");
                                order.duration = item.getString("duration");
                                order.created = item.getString("created");
                                order.paidOn = item.getString("paid_on");

                                // The shape of info depends on type. Video orders nest a video
                                // object and a service object inside it, while service and bundle
                                // orders keep their fields directly in info.
                                JSONObject info = item.getJSONObject("info");

                                // All five stores are opened for each order and closed at the end
                                // of the same iteration, before the order itself is saved.
                                VideoDatabase videoDatabase = new VideoDatabase(this);
                                ServicesDao serviceDatabase = new ServicesDao(this);
                                ServicesPricesStore serviceItemDBManager = new ServicesPricesStore(this);

                                serviceItemDBManager.open();
                                serviceDatabase.open();
                                videoDatabase.open();

                                BundleDao bdDB = new BundleDao(this);
                                BundlePriceDao adptdDB = new BundlePriceDao(this);
                                bdDB.open();
                                adptdDB.open();

                                // Only the types video, service and bundle store catalogue data;
                                // any other type goes straight to saving the order on its own.
                                if (item.getString("type").equals("video")) {
                                    JSONObject video = info.getJSONObject("video");
                                    // A null or missing video_id skips the video record, but the
                                    // nested service below is still processed.
                                    if (!video.isNull("video_id")) {
                                        VideoInfo mvv = new VideoInfo();
                                        mvv.videoId = video.getString("video_id");
                                        mvv.videoName = video.getString("video_name");
                                        mvv.videoTitle = video.getString("video_title");
                                        mvv.videoDescription = video.getString("video_description");
                                        mvv.videoDuration = video.getString("video_duration");
                                        mvv.logo = video.getString("logo");
                                        mvv.videoPrice = video.getString("video_price");
                                        mvv.videoTrailer = video.getString("video_trailer");
                                        mvv.isTrailer = video.getString("is_trailer");
                                        mvv.status = video.getString("status");
                                        mvv.isHotnew = video.getString("is_hotnew");
                                        mvv.oldVideoPrice = video.getString("old_video_price");
                                        mvv.favId = video.getString("fav_id");
                                        mvv.isFav = video.getString("is_fav");
                                        mvv.logoBig = video.getString("logo_big");
                                        mvv.rating = video.getString("rating");
                                        mvv.duration = video.getString("duration");

                                        // pk_id is optional and keeps its default when null or
                                        // absent. Every other video key is required, and getString
                                        // throws if one is missing.
                                        if (!video.isNull("pk_id")){
                                            mvv.pkId = video.getString("pk_id");
                                        }

                                        // The lookup key joins the video id and the record's
                                        // serviceId with an underscore; for example, video "12"
                                        // with service "7" gives "12_7". Only a video not found
                                        // under that key is inserted, flagged with fromSearch "1".
                                        // A stored video is not updated.
                                        VideoInfo mv = videoDatabase.getVideoById(mvv.videoId + "_" + mvv.serviceId);
                                        if (mv == null) {
                                            mvv.fromSearch = "1";
                                            videoDatabase.insertVideo(mvv);
                                        }
                                    }
                                    // The service object is read without a check, so a video order
                                    // whose info lacks service throws and stops the parse of this
                                    // and every later order.
                                    JSONObject service = info.getJSONObject("service");
                                    ServiceInfo mss = new ServiceInfo();
                                    if (!service.isNull("service_id")) {
                                        mss.id = service.getString("service_id");
                                        mss.name = service.getString("service_name");
                                        mss.description = service.getString("service_description");
                                        mss.type = service.getString("service_type");
                                        mss.logo = service.getString("logo");
                                        mss.isPpm = service.getString("is_ppm");
                                        mss.isPpv = service.getString("is_ppv");
                                        mss.isFree = service.getString("is_free");
                                        mss.status = service.getString("status");
                                        mss.favId = service.getString("fav_id");
                                        mss.isFav = service.getString("is_fav");
                                        mss.logoBig = service.getString("logo_big");
                                        // service_price is optional; when it is null or absent,
                                        // price stays unset.
                                        if (!service.isNull("service_price")) {
                                            mss.price = service.getString("service_price");
                                        }
                                        mss.link = "";
                                        mss.isMovie = service.getString("is_movie");
                                        mss.isOwnership = service.getString("is_ownership");
                                        mss.isHotnew = service.getString("is_hotnew");
                                        mss.isVideosParent = service.getString("is_videos_parent");
                                        mss.serviceCategorie = service.getString("service_categorie");

                                        // As with videos, a service that is already stored is kept
                                        // unchanged; only a new one is written, with fromSearch
                                        // set to "1".
                                        ServiceInfo sid = serviceDatabase.getServiceById(mss.id);
                                        if (sid == null) {
                                            mss.fromSearch = "1";
                                            serviceDatabase.replaceService(mss);
                                        }

                                        // Each price entry is written through replaceServicePrice
                                        // under this service's id. In this branch the service's
                                        // earlier price rows are not removed first.
                                        JSONArray mssp = service.getJSONArray("prices");
                                        for (int k = 0; k < mssp.length(); k++) {
                                            JSONObject sp_object = mssp.getJSONObject(k);
                                            ServiceItem mhsp = new ServiceItem();

                                            mhsp.serviceId = mss.id;
                                            mhsp.balance = sp_object.getString("balance");
                                            mhsp.duration = sp_object.getString("duration");
                                            mhsp.disconnectTime = sp_object.getString("disconnect_time");
                                            mhsp.planModel = sp_object.getString("plan_model");
                                            mhsp.oldBalance = sp_object.getString("old_balance");
                                            serviceItemDBManager.replaceServicePrice(mhsp);
                                        }
                                    }

                                } else if (item.getString("type").equals("service")) {
                                    // Service orders carry the same service keys directly in info,
                                    // and follow the same rule: a stored service is kept and only
                                    // a new one is written.
                                    ServiceInfo service = new ServiceInfo();
                                    if (!info.isNull("service_id")) {
                                        service.id = info.getString("service_id");
                                        service.name = info.getString("service_name");
                                        service.description = info.getString("service_description");
                                        service.type = info.getString("service_type");
                                        service.logo = info.getString("logo");
                                        service.isPpm = info.getString("is_ppm");
                                        service.isPpv = info.getString("is_ppv");
                                        service.isFree = info.getString("is_free");
                                        service.status = info.getString("status");
                                        service.favId = info.getString("fav_id");
                                        service.isFav = info.getString("is_fav");
                                        service.logoBig = info.getString("logo_big");
                                        if (!info.isNull("service_price")) {
                                            service.price = info.getString("service_price");
                                        }
                                        service.link = "";
                                        service.isMovie = info.getString("is_movie");
                                        service.isOwnership = info.getString("is_ownership");
                                        service.isHotnew = info.getString("is_hotnew");
                                        service.isVideosParent = info.getString("is_videos_parent");
                                        service.serviceCategorie = info.getString("service_categorie");

                                        ServiceInfo sid = serviceDatabase.getServiceById(service.id);
                                        if (sid == null) {
                                            service.fromSearch = "1";
                                            serviceDatabase.replaceService(service);
                                        }

                                        // Prices for a service order also go through
                                        // replaceServicePrice, with no
                                        // deleteServicePricesByService call before the loop in
                                        // this branch.
                                        JSONArray jsonArray_ = info.getJSONArray("prices");
                                        for (int q = 0; q < jsonArray_.length(); q++) {
                                            JSONObject item_ = jsonArray_.getJSONObject(q);

                                            ServiceItem servicePrice = new ServiceItem();


                                            servicePrice.serviceId = service.id;
                                            servicePrice.balance = item_.getString("balance");
                                            servicePrice.duration = item_.getString("duration");
                                            servicePrice.disconnectTime = item_.getString("disconnect_time");
                                            servicePrice.planModel = item_.getString("plan_model");
                                            servicePrice.oldBalance = item_.getString("old_balance");
                                            serviceItemDBManager.replaceServicePrice(servicePrice);
                                        }
                                    }
                                } else if (item.getString("type").equals("bundle")) {
                                    // A bundle order with a null or missing bundle_id stores
                                    // nothing except the order row.
                                    if (!info.isNull("bundle_id")) {
                                        BundleInfo bundleInfo = new BundleInfo();

                                        bundleInfo.id = info.getString("bundle_id");
                                        bundleInfo.name = info.getString("bundle_name");
                                        bundleInfo.description = info.getString("bundle_description");
                                        bundleInfo.logo = info.getString("logo");
                                        bundleInfo.status = info.getString("status");
                                        bundleInfo.isHotnew = info.getString("is_hotnew");
                                        bundleInfo.logoBig = info.getString("logo_big");

                                        // A bundle that is already stored keeps its row; a new one
                                        // is inserted with fromSearch "1".
                                        BundleInfo bdt_ = bdDB.getBundle(bundleInfo.id);
                                        if (bdt_ == null) {
                                            bundleInfo.fromSearch = "1";
                                            bdDB.insertBundle(bundleInfo);
                                        }

                                        // deleteByBundleId runs for this bundle before the insert
                                        // loop. Moving it after the loop would wipe out the prices
                                        // just inserted.
                                        JSONArray prices = info.getJSONArray("prices");
                                        adptdDB.deleteByBundleId(bundleInfo.id);
                                        for (int j = 0; j < prices.length(); j++) {
                                            BundlePrice bdp = new BundlePrice();

                                            // Each field fetches prices.getJSONObject(j) again,
                                            // and all five keys are required.
                                            bdp.balance = prices.getJSONObject(j).getString("balance");
                                            bdp.duration = prices.getJSONObject(j).getString("duration");
                                            bdp.disconnectTime = prices.getJSONObject(j).getString("disconnect_time");
                                            bdp.planModel = prices.getJSONObject(j).getString("plan_model");
                                            bdp.oldBalance = prices.getJSONObject(j).getString("old_balance");
                                            bdp.bundleId = bundleInfo.id;

                                            adptdDB.insertPrice(bdp);
                                        }
                                    }
                                }

                                // The catalogue stores are closed before the order row is saved.
                                // dao stays open for the whole loop and is closed only after it.
                                videoDatabase.close();
                                serviceItemDBManager.close();
                                serviceDatabase.close();
                                bdDB.close();
                                adptdDB.close();

                                // The order row is saved after its catalogue data, with the fields
                                // read at the top of the iteration.
                                dao.save(order);
                                dao.getAll();
                            }

                            dao.close();

                            // The list shows rows read back from the history table by
                            // populateList, not the parsed JSON objects.
                            populateList();
                        }
                    }
                } else if(statusCode == 204){
                    // 204 means no history: the spinner stops and the empty layout replaces the
                    // list. Stored history is left as it was, because deleteAll runs only on 200.
                    loadingMore = false;
                    refreshLayout.setRefreshing(false);
                    historyListView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    return;
                }else if(statusCode == 401){
                    refreshLayout.setRefreshing(false);
                    AppUtils.showRegistrationRedirectDialog(LogHistoryActivity.this,getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                    return;
                }else if(statusCode == 400 || statusCode == 500){
                    refreshLayout.setRefreshing(false);
                    AppUtils.showConfirmationDialogNoFinish(LogHistoryActivity.this,getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                    return;
                }else{
                    refreshLayout.setRefreshing(false);
                    AppUtils.showConfirmationDialogNoFinish(LogHistoryActivity.this,getResources().getString(R.string.not_connected),getResources().getString(R.string.please_go_to_settings_and_connect));
                    return;
                }
                // Reached only after a 200 response with a non-null status has been parsed and the
                // list rebuilt.
                refreshLayout.setRefreshing(false);
                loadingMore = false;
            }catch (Exception e){
                refreshLayout.setRefreshing(false);
                Log.v("ExceptionRefresh Call", "" + e.getMessage());
            }

        } else if(label.equals(LogHistoryTask.label)){

            // Handles the LogHistoryTask response, started from onCreate and from
            // onActivityResult. It parses the same format as the refresh branch, but clears each
            // service's prices before rewriting them and never touches the spinner.
            try {

                // As in the refresh branch, the rows are cleared before the status is checked, so
                // a failed load leaves orders empty.
                orders.clear();
                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                }

                if (statusCode == 200) {
                    if (result.equals("")) {
                        return;
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.isNull("status")) {
                            return;
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("msg");
                            HistoryDao dao = new HistoryDao(this);
                            dao.open();
                            // Stored history is replaced wholesale by this response's orders; an
                            // exception partway through keeps only the orders saved before it.
                            dao.deleteAll();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject item = jsonArray.getJSONObject(i);

                                HistoryItem order = new HistoryItem();

                                order.orderId = item.getString("orderid");
                                order.username = item.getString("username");
                                order.bundleId = item.getString("bundle_id");
                                order.serviceId = item.getString("service_id");
                                order.objectName = item.getString("object_name");
                                order.balance = item.getString("balance");
                                order.isPaid = item.getString("is_paid");
                                order.duration = item.getString("duration");
                                order.created = item.getString("created");
                                order.paidOn = item.getString("paid_on");

                                JSONObject info = item.getJSONObject("info");

                                VideoDatabase videoDatabase = new VideoDatabase(this);
                                ServicesDao serviceDatabase = new ServicesDao(this);
                                ServicesPricesStore serviceItemDBManager = new ServicesPricesStore(this);

                                serviceItemDBManager.open();
                                serviceDatabase.open();
                                videoDatabase.open();

                                BundleDao bdDB = new BundleDao(this);
                                BundlePriceDao adptdDB = new BundlePriceDao(this);
                                bdDB.open();
                                adptdDB.open();

                                // Same type dispatch as the refresh branch: video, service,
                                // bundle, and any other type saves only the order.
                                if (item.getString("type").equals("video")) {
                                    JSONObject video = info.getJSONObject("video");
                                        if (!video.isNull("video_id")) {
                                            VideoInfo mvv = new VideoInfo();
                                            mvv.videoId = video.getString("video_id");
                                            mvv.videoName = video.getString("video_name");
                                            mvv.videoTitle = video.getString("video_title");
                                            mvv.videoDescription = video.getString("video_description");
                                            mvv.videoDuration = video.getString("video_duration");
                                            mvv.logo = video.getString("logo");
                                            mvv.videoPrice = video.getString("video_price");
                                            mvv.videoTrailer = video.getString("video_trailer");
                                            mvv.isTrailer = video.getString("is_trailer");
                                            mvv.status = video.getString("status");
                                            mvv.isHotnew = video.getString("is_hotnew");
                                            mvv.oldVideoPrice = video.getString("old_video_price");
                                            mvv.favId = video.getString("fav_id");
                                            mvv.isFav = video.getString("is_fav");
                                            mvv.logoBig = video.getString("logo_big");
                                            mvv.rating = video.getString("rating");
                                            mvv.duration = video.getString("duration");

                                            if (!video.isNull("pk_id")){
                                                mvv.pkId = video.getString("pk_id");
                                            }

                                            // Same key rule as before, video id, underscore, then
                                            // the record's serviceId; only unknown videos are
                                            // inserted.
                                            VideoInfo mv = videoDatabase.getVideoById(mvv.videoId + "_" + mvv.serviceId);
                                            if (mv == null) {
                                                mvv.fromSearch = "1";
                                                videoDatabase.insertVideo(mvv);
                                            }
                                        }
                                        // The nested service is processed even when the video part
                                        // was skipped because video_id was null.
                                        JSONObject service = info.getJSONObject("service");
                                        ServiceInfo mss = new ServiceInfo();
                                        if (!service.isNull("service_id")) {
                                            mss.id = service.getString("service_id");
                                            mss.name = service.getString("service_name");
                                            mss.description = service.getString("service_description");
                                            mss.type = service.getString("service_type");
                                            mss.logo = service.getString("logo");
                                            mss.isPpm = service.getString("is_ppm");
                                            mss.isPpv = service.getString("is_ppv");
                                            mss.isFree = service.getString("is_free");
                                            mss.status = service.getString("status");
                                            mss.favId = service.getString("fav_id");
                                            mss.isFav = service.getString("is_fav");
                                            mss.logoBig = service.getString("logo_big");
                                            if (!service.isNull("service_price")) {
                                                mss.price = service.getString("service_price");
                                            }
                                            mss.link = "";
                                            mss.isMovie = service.getString("is_movie");
                                            mss.isOwnership = service.getString("is_ownership");
                                            mss.isHotnew = service.getString("is_hotnew");
                                            mss.isVideosParent = service.getString("is_videos_parent");
                                            mss.serviceCategorie = service.getString("service_categorie");

                                            ServiceInfo sid = serviceDatabase.getServiceById(mss.id);

                                            if (sid == null) {
                                                mss.fromSearch = "1";
                                                serviceDatabase.replaceService(mss);
                                            }

                                            JSONArray mssp = service.getJSONArray("prices");

                                            // deleteServicePricesByService runs for this service
                                            // before the loop, so the rows written by
                                            // replaceServicePrice below are the ones left for it
                                            // afterwards.
                                            serviceItemDBManager.deleteServicePricesByService(mss.id);

                                            for (int k = 0; k < mssp.length(); k++) {
                                                JSONObject sp_object = mssp.getJSONObject(k);
                                                ServiceItem mhsp = new ServiceItem();

                                                mhsp.serviceId = mss.id;
                                                mhsp.balance = sp_object.getString("balance");
                                                mhsp.duration = sp_object.getString("duration");
                                                mhsp.disconnectTime = sp_object.getString("disconnect_time");
                                                mhsp.planModel = sp_object.getString("plan_model");
                                                mhsp.oldBalance = sp_object.getString("old_balance");
                                                serviceItemDBManager.replaceServicePrice(mhsp);
                                            }
                                        }

                                    } else if(item.getString("type").equals("service")) {
                                        // Here the service_id check comes before the ServiceInfo
                                        // is built; a null or missing id stores nothing but the
                                        // order row.
                                        if (!info.isNull("service_id")) {
                                            ServiceInfo service = new ServiceInfo();

                                            service.id = info.getString("service_id");
                                            service.name = info.getString("service_name");
                                            service.description = info.getString("service_description");
                                            service.type = info.getString("service_type");
                                            service.logo = info.getString("logo");
                                            service.isPpm = info.getString("is_ppm");
                                            service.isPpv = info.getString("is_ppv");
                                            service.isFree = info.getString("is_free");
                                            service.status = info.getString("status");
                                            service.favId = info.getString("fav_id");
                                            service.isFav = info.getString("is_fav");
                                            service.logoBig = info.getString("logo_big");
                                            if (!info.isNull("service_price")) {
                                                service.price = info.getString("service_price");
                                            }
                                            service.link = "";
                                            service.isMovie = info.getString("is_movie");
                                            service.isOwnership = info.getString("is_ownership");
                                            service.isHotnew = info.getString("is_hotnew");
                                            service.isVideosParent = info.getString("is_videos_parent");
                                            service.serviceCategorie = info.getString("service_categorie");

                                            ServiceInfo sid = serviceDatabase.getServiceById(service.id);
                                            if (sid == null) {
                                                service.fromSearch = "1";
                                                serviceDatabase.replaceService(service);
                                            }

                                            JSONArray jsonArray_ = info.getJSONArray("prices");

                                            // Same clear-then-write order as for the nested
                                            // service of a video order.
                                            serviceItemDBManager.deleteServicePricesByService(service.id);

                                            for (int q = 0; q < jsonArray_.length(); q++) {
                                                JSONObject item_ = jsonArray_.getJSONObject(q);
                                                ServiceItem servicePrice = new ServiceItem();
                                                servicePrice.serviceId = service.id;
                                                servicePrice.balance = item_.getString("balance");
                                                servicePrice.duration = item_.getString("duration");
                                                servicePrice.disconnectTime = item_.getString("disconnect_time");
                                                servicePrice.planModel = item_.getString("plan_model");
                                                servicePrice.oldBalance = item_.getString("old_balance");
                                                serviceItemDBManager.replaceServicePrice(servicePrice);
                                            }
                                        }
                                    } else if(item.getString("type").equals("bundle")) {
                                        // Bundle handling matches the refresh branch: a new bundle
                                        // is inserted with fromSearch "1", and a stored one is
                                        // left as it is.
                                        if (!info.isNull("bundle_id")) {
                                            BundleInfo bundleInfo = new BundleInfo();

                                            bundleInfo.id = info.getString("bundle_id");
                                            bundleInfo.name = info.getString("bundle_name");
                                            bundleInfo.description = info.getString("bundle_description");
                                            bundleInfo.logo = info.getString("logo");
                                            bundleInfo.status = info.getString("status");
                                            bundleInfo.isHotnew = info.getString("is_hotnew");
                                            bundleInfo.logoBig = info.getString("logo_big");

                                            BundleInfo bdt_ = bdDB.getBundle(bundleInfo.id);
                                            if (bdt_ == null) {
                                                bundleInfo.fromSearch = "1";
                                                bdDB.insertBundle(bundleInfo);
                                            }

                                            JSONArray prices = info.getJSONArray("prices");
                                            // deleteByBundleId has to stay before the insert loop
                                            // so the new prices survive it.
                                            adptdDB.deleteByBundleId(bundleInfo.id);
                                            for (int j = 0; j < prices.length(); j++) {
                                                BundlePrice bdp = new BundlePrice();

                                                bdp.balance = prices.getJSONObject(j).getString("balance");
                                                bdp.duration = prices.getJSONObject(j).getString("duration");
                                                bdp.disconnectTime = prices.getJSONObject(j).getString("disconnect_time");
                                                bdp.planModel = prices.getJSONObject(j).getString("plan_model");
                                                bdp.oldBalance = prices.getJSONObject(j).getString("old_balance");
                                                bdp.bundleId = bundleInfo.id;

                                                adptdDB.insertPrice(bdp);
                                            }
                                        }
                                    }

                                // Stores are closed per order, and the order row is saved
                                // afterwards.
                                videoDatabase.close();
                                serviceItemDBManager.close();
                                serviceDatabase.close();
                                bdDB.close();
                                adptdDB.close();

                                dao.save(order);

                                dao.getAll();
                            }

                            dao.close();

                            populateList();

                        }
                    }
                } else if(statusCode == 204){
                    // 204 hides the list and shows the empty layout. No spinner call is made here,
                    // since in the shown code this task is never started by the swipe gesture.
                    loadingMore = true;
                    historyListView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    return;
                }else if(statusCode == 401){
                    // The 401, 400/500 and fallback dialogs are the same as in the refresh branch.
                    AppUtils.showRegistrationRedirectDialog(LogHistoryActivity.this,getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                    return;
                }else if(statusCode == 400 || statusCode == 500){
                    AppUtils.showConfirmationDialogNoFinish(LogHistoryActivity.this,getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                    return;
                }else{
                    AppUtils.showConfirmationDialogNoFinish(LogHistoryActivity.this,getResources().getString(R.string.not_connected),getResources().getString(R.string.please_go_to_settings_and_connect));
                    return;
                }
                // Reached only when a 200 response has been parsed and populateList has run.
                loadingMore = false;
            }catch (Exception e){
                // Errors from this task are only logged; orders was already cleared above.
                Log.v("Exception", ""+e.getMessage());
            }

        }

    }

    /**
     * Reads the whole history table into orders, builds a new adapter and installs the scroll and
     * click listeners. It runs after each successful parse, so the listeners are set again every
     * time.
     */
    @SuppressLint("InflateParams")
    void populateList(){
        // Clearing first stops rows from doubling when this runs again after a reload.
        orders.clear();

        HistoryDao dao = new HistoryDao(this);
        dao.open();
        ArrayList<HistoryItem> items = dao.getAll();

        orders.addAll(items);

        // A new adapter is made on every call rather than the old one being notified.
        historyAdapter = new HistoryAdapter(this,orders);
        historyListView.setAdapter(historyAdapter);

        // The DAO is closed only after getAll's rows have been copied into orders.
        dao.close();

        historyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            // The end of the list is visible when first plus visible equals total: rows 10 to 14
            // shown out of 15 gives 10 + 5 = 15. This listener only sets loadingMore then.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                // Reached the end of the list
                if(firstVisibleItem+visibleItemCount == totalItemCount){
                    if(!loadingMore){
                        loadingMore = true;
                    }
                }
            }

        });

        // Opens a detail screen based on which ids of the tapped order are set, checked in this
        // order: service without object name, service with object name, then bundle. An order
        // matching none of these does nothing. A network connection is required, and every screen
        // starts with request code 4200 so onActivityResult can reload.
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                try{
                    if(AppUtils.isNetworkConnected(LogHistoryActivity.this)){

                        // The tapped order is looked up in orders by the clicked position.
                        selectedOrder = orders.get(pos);
                        // A service order: serviceId is set and objectName is the text null.
                        if(!selectedOrder.serviceId.equals("null")
                            &&
                            selectedOrder.objectName.equals("null")){
                            // The id passed on comes from the row's serviceid TextView rather than
                            // from selectedOrder, so it depends on what HistoryAdapter writes into
                            // that view.
                            TextView sid = view.findViewById(R.id.serviceid);

                            String serviceid = sid.getText().toString();

                            ServicesDao serviceDatabase = new ServicesDao(LogHistoryActivity.this);

                            serviceDatabase.open();

                            // Only a service already stored in ServicesDao opens a screen. A
                            // missing row, or a stored type other than live or vod, leaves the tap
                            // without effect.
                            ServiceInfo serviceInfo = serviceDatabase.getServiceById(serviceid);

                            if(serviceInfo != null) {
                                if(serviceInfo.type.equals("live")) {
                                    Intent mIntent = new Intent(LogHistoryActivity.this, ShopServicesDetailsActivity.class);
                                    Bundle mBun = new Bundle();
                                    mBun.putString("serviceid", serviceid);
                                    mIntent.putExtras(mBun);
                                    startActivityForResult(mIntent, 4200);
                                }else if(serviceInfo.type.equals("vod")) {
                                    Intent mIntent = new Intent(LogHistoryActivity.this, DisplayVODServiceDetails.class);
                                    Bundle mBun = new Bundle();
                                    mBun.putString("serviceid", serviceid);
                                    mIntent.putExtras(mBun);
                                    startActivityForResult(mIntent, 4200);
                                }
                            }
                            serviceDatabase.close();

                        }else if(!selectedOrder.serviceId.equals("null") && !selectedOrder.objectName.equals("null")){
                            TextView sid = view.findViewById(R.id.serviceid);

                            String serviceid = sid.getText().toString();

                            VideoDatabase videoDatabase = new VideoDatabase(LogHistoryActivity.this);
                            VideoInfo mvi = new VideoInfo();
                            videoDatabase.open();
                            mvi = videoDatabase.getVideoByName(selectedOrder.objectName);
                            videoDatabase.close();

                            ServicesDao serviceDatabase = new ServicesDao(LogHistoryActivity.this);

                            serviceDatabase.open();
                            ServiceInfo msi = serviceDatabase.getServiceById(selectedOrder.serviceId);
                            serviceDatabase.close();

                            // Both records must exist locally; the video id sent on comes from the
                            // stored video, not from the order.
                            if(msi != null && mvi != null) {
                                Intent mIntent = new Intent(LogHistoryActivity.this, ShopVODDetailsActivity.class);
                                mIntent.putExtra("serviceid", selectedOrder.serviceId);
                                mIntent.putExtra("videoid", mvi.videoId);
                                startActivityForResult(mIntent, 4200);
                            }
                        }else if(!selectedOrder.bundleId.equals("null")){
                            TextView sid = (TextView) view.findViewById(R.id.serviceid);

                            String serviceid = sid.getText().toString();

                            Intent mIntent = new Intent(LogHistoryActivity.this, ShopBundlesDetailsActivity.class);

                            Bundle mBun = new Bundle();
                            mBun.putString("bundleid", serviceid);

                            mIntent.putExtras(mBun);
                            startActivityForResult(mIntent, 4200);
                        }

                    }else{
                        // Without a connection the tap only shows the not-connected dialog.
                        AppUtils.showConfirmationDialogNoFinish(
                                LogHistoryActivity.this,
                                getResources().getString(R.string.not_connected),
                                getResources().getString(R.string.please_go_to_settings_and_connect));
                    }
                }catch(Exception e){
                    // Any exception in the handler, such as a null id field or a position outside
                    // orders, is logged and the tap is ignored.
                    Log.v("History Listview Ex",""+e.getMessage());
                }
            }
        });

    }

    /**
     * Detail screens opened from this list with request code 4200 report a change by returning
     * result 200. The history is then fetched again through LogHistoryTask, and refreshNeeded is
     * raised for the back press.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent Data) {

        if (requestCode == 4200 && resultCode == 200) {

            try {
                refreshNeeded = true;
                // Passes the same "0" argument that onCreate and the swipe gesture use.
                new LogHistoryTask(LogHistoryActivity.this, LogHistoryActivity.this).execute("0");
            }catch(Exception e){
                Log.v("Exception", ""+e.getMessage());
            }

        }
    }

    /**
     * Returns result 45 with the launching intent only when a detail screen reported a change
     * during this visit; otherwise the default result stands.
     */
    @Override
    public void onBackPressed() {

        if(refreshNeeded){
            setResult(45,getIntent());
        }

        super.onBackPressed();
    }


    /**
     * Binds the views and toolbar, starts the first history load when a network is available, and
     * sets up the swipe gesture that runs the refresh task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);

        historyListView = (ListView) findViewById(R.id.history_listview);

        String title = getResources().getString(R.string.title_activity_log_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);
        // The built-in title is hidden so the custom toolbar_title view shows the text instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleView.setText(title);

        toolbar.setNavigationIcon(ContextCompat.getDrawable(this,R.drawable.ic_action_back));
        // The toolbar back icon goes through onBackPressed so result 45 can still be returned; if
        // that throws, the activity just finishes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    LogHistoryActivity.this.onBackPressed();
                }catch(Exception e){
                    LogHistoryActivity.this.finish();
                    Log.v("Toolbar EX",""+e.getMessage());
                }
            }


        });

        // The first load uses LogHistoryTask, whose result goes to the second branch of onResult.
        // Offline, only the wifi dialog is shown and the list stays empty until a refresh
        // succeeds.
        if(AppUtils.isNetworkConnected(this)){
            orders.clear();
            loadingMore = true;
            new LogHistoryTask(LogHistoryActivity.this,LogHistoryActivity.this).execute("0");
        }else{
            AppUtils.showWifiFirstAccessDialog(this);
        }

        // emptyLayout and refreshLayout are bound after the first task starts; onResult reads both
        // when the response arrives.
        emptyLayout = findViewById(R.id.no_content_linear_layout);

        //Refresh Layout
        refreshLayout = findViewById(R.id.swipeRefreshLayout);

        // The refresh spinner cycles through these four colours.
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);

        // A swipe starts LogHistoryPullToRefreshTask, handled by the first branch of onResult,
        // which stops the spinner on each status code. Offline, the spinner stops at once and the
        // wifi dialog is shown.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    if(AppUtils.isNetworkConnected(LogHistoryActivity.this)){
                        new LogHistoryPullToRefreshTask(LogHistoryActivity.this,LogHistoryActivity.this).execute("0");
                    }else{
                        refreshLayout.setRefreshing(false);
                        AppUtils.showWifiFirstAccessDialog(LogHistoryActivity.this);
                    }
                } catch (Exception e) {
                    Log.v("Exception Refresh",e.getMessage());
                }
            }
        });

    }

    /**
     * onStart and onStop only call the superclass; no work here is tied to the activity becoming
     * visible or hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop(){
        super.onStop();
    }

}
