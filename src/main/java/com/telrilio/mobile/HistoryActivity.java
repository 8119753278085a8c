/*
 * Shows the user's order history in a list with a header row, fetching it from the server and
 * caching it in local tables. LogHistoryTask (started on creation and again after a detail screen
 * reports a change) and LogHistoryPullToRefreshTask (started by the swipe gesture) both report
 * back through onResult. onResult checks the status code, wipes the history table, saves each
 * order and caches the video, service or bundle it refers to along with its prices, and then calls
 * setupList. setupList reloads the list from the history table rather than from the response and
 * sets up the scroll and click handlers. A click opens the detail screen for the order with
 * request code 4200; a result of 200 from that screen fetches the history again and sets
 * refreshNeeded, which makes back navigation return result 45.
 */
package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.telrilio.mobile.home.adapters.HistoryAdapter2;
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
 * Implements StatusCallback so that both history tasks can hand their label, HTTP status code and
 * response body to onResult, which picks the branch by label.
 */
public class HistoryActivity extends AppCompatActivity implements StatusCallback {

    /**
     * The list has one non-selectable header view added in onCreate, so click positions are
     * shifted by one relative to orders.
     */
    ListView historyListView;
    TextView titleView;
    LinearLayout noContentLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared by onResult, setupList and the click handler; setupList fills it from the history
     * table, and the adapter is built on this same instance, so clearing it and calling
     * notifyDataSetChanged empties the visible list.
     */
    ArrayList<HistoryItem> orders = new ArrayList<HistoryItem>();
    /**
     * Holds the order behind the last tapped row and is replaced on every click that passes the
     * network check.
     */
    HistoryItem selectedOrder = new HistoryItem();
    /**
     * Stays null until the first setupList call and is replaced by a new adapter on every later
     * call.
     */
    HistoryAdapter2 adapter;
    String message = "";
    /**
     * refreshNeeded records that a detail screen reported a change, so onBackPressed can tell the
     * caller; loading is set while a fetch is in flight and by the end-of-list check in onScroll.
     */
    boolean refreshNeeded = false, loading = false;
    /**
     * Last seen top of the list's visible rectangle, compared in onScroll so the list is moved
     * only when that value changes.
     */
    private int scrollY = 0;

    /**
     * Handles both task results the same way apart from spinner handling and price deletion: a
     * non-200 code shows a dialog or the empty layout and returns, while a 200 body is parsed,
     * written to the local tables and shown through setupList.
     */
    @Override
    public void onResult(String label, int responseCode, String response) {

            // The pull-to-refresh branch also stops the swipe spinner on every exit path except an
            // empty body or a missing status key.
            if (label.equals(LogHistoryPullToRefreshTask.label))	{

                try
                {
                    // The in-memory list is emptied before the status code is checked, so it is
                    // also empty after any non-200 response; the adapter is told at once.
                    orders.clear();
                    // On the very first response no adapter exists yet, so only the in-memory list
                    // is cleared.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    //check if requests was unauthorized, server error or communication error
                    if(responseCode == 200) {

                        //log history response is ok
                    } else if (responseCode == 204) {

                        //no content response
                        loading = false;
                        // The 204 path stops the spinner and resets loading before returning, so a
                        // later swipe can run normally.
                        swipeRefreshLayout.setRefreshing(false);
                        // An empty history hides the list and shows noContentLayout; setupList
                        // does not change these visibilities.
                        historyListView.setVisibility(View.GONE);
                        noContentLayout.setVisibility(View.VISIBLE);
                        return;

                    } else if(responseCode == 401) {

                        //request was unauthorized
                        swipeRefreshLayout.setRefreshing(false);
                        // A 401 opens the registration redirect dialog and returns without parsing
                        // or saving anything.
                        AppUtils.showRegistrationRedirectDialog(HistoryActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                        return;

                    }
                    else if(responseCode == 400 || responseCode == 500) {

                        //request had errors or server error
                        swipeRefreshLayout.setRefreshing(false);
                        // Both 400 and 500 share the server-issue dialog; the dialog variant used
                        // keeps this activity open.
                        AppUtils.showConfirmationDialogNoFinish(HistoryActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                        return;

                    } else {
                        //request timed out or could not connect
                        swipeRefreshLayout.setRefreshing(false);
                        // Every code not handled above ends here, so a timeout, a failed
                        // connection or any other code, for example 403 or 404, shows the
                        // not-connected message.
                        AppUtils.showConfirmationDialogNoFinish(HistoryActivity.this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                        return;

                    }

                    // Reached only for 200; an empty body skips parsing and setupList, so the list
                    // stays in the emptied state set above.
                    if(!response.equals("")) {

                        JSONObject jObject = new JSONObject(response);
                        // Only the presence of a non-null status key is checked, not its value;
                        // the orders themselves come from the msg array.
                        if(!jObject.isNull("status")) {

                                // msg must be an array of order objects, or getJSONArray throws
                                // and the catch below stops the spinner.
                                JSONArray jArray = jObject.getJSONArray("msg");

                                // The history table is emptied before the loop so that it ends up
                                // mirroring the msg array; if a later step throws, only the orders
                                // saved before it remain in the table.
                                HistoryDao historyDao = new HistoryDao(HistoryActivity.this);
                                historyDao.open();
                                historyDao.deleteAll();

                                // Each element is one order: its own fields go into a HistoryItem,
                                // and its info object is cached in the video, service or bundle
                                // tables depending on its type.
                                for(int i = 0; i < jArray.length(); i++) {

                                        JSONObject jObj = jArray.getJSONObject(i);

                                        HistoryItem item = new HistoryItem();
                                        // Every key read with getString here must be present, or a
                                        // JSONException ends the whole loop in the catch below; a
                                        // JSON null is read as the text "null", which the click
                                        // handler later compares against.
                                        item.orderId = jObj.getString("orderid");
                                        item.username = jObj.getString("username");
                                        item.bundleId = jObj.getString("bundle_id");
                                        item.serviceId = jObj.getString("service_id");
                                        item.objectName = jObj.getString("object_name");
                                        item.balance = jObj.getString("balance");
                                        item.isPaid = jObj.getString("is_paid");
                                        item.duration = jObj.getString("duration");
                                        item.created = jObj.getString("created");
                                        item.paidOn = jObj.getString("paid_on");

                                        // The shape of info depends on type: for a video it holds
                                        // a video object and a service object, for a service it
                                        // holds the service fields directly, and for a bundle it
                                        // holds the bundle fields directly.
                                        JSONObject jsonObject = jObj.getJSONObject("info");
                                        // All five stores are created and opened for each order
                                        // and closed at the end of that order's iteration.
                                        VideoDatabase videoDb = new VideoDatabase(HistoryActivity.this);
                                        ServicesDao serviceDb = new ServicesDao(HistoryActivity.this);
                                        ServicesPricesStore pricesStore = new ServicesPricesStore(HistoryActivity.this);

                                        // The stores are opened even for order types that use none
                                        // of them, because the type check comes after.
                                        pricesStore.open();
                                        serviceDb.open();
                                        videoDb.open();

                                        BundleDao bundleDao = new BundleDao(HistoryActivity.this);
                                        BundlePriceDao bundlePriceDao = new BundlePriceDao(HistoryActivity.this);

                                        bundleDao.open();
                                        bundlePriceDao.open();

                                        //store item details
                                        if(jObj.getString("type").equals("video")) {

                                            //store the video and its service
                                            JSONObject videoObject = jsonObject.getJSONObject("video");
                                            // A null video_id skips caching the video, but the
                                            // service under info.service is still processed.
                                            if(!videoObject.isNull("video_id")) {

                                                VideoInfo video = new VideoInfo();
                                                video.videoId = videoObject.getString("video_id");
                                                // The video's serviceId comes from the order rather
                                                // than from the video JSON, and it forms half of the
                                                // lookup key used below.
                                                video.serviceId = item.serviceId;
                                                video.videoName = videoObject.getString("video_name");
                                                video.videoTitle = videoObject.getString("video_title");
                                                video.videoDescription = videoObject.getString("video_description");
                                                video.videoDuration = videoObject.getString("video_duration");
                                                video.logo = videoObject.getString("logo");
                                                video.videoPrice = videoObject.getString("video_price");
                                                video.videoTrailer = videoObject.getString("video_trailer");
                                                video.isTrailer = videoObject.getString("is_trailer");
                                                video.status = videoObject.getString("status");
                                                video.isHotnew = videoObject.getString("is_hotnew");
                                                video.oldVideoPrice = videoObject.getString("old_video_price");
                                                video.favId = videoObject.getString("fav_id");
                                                video.isFav = videoObject.getString("is_fav");
                                                video.logoBig = videoObject.getString("logo_big");
                                                video.rating = videoObject.getString("rating");
                                                video.duration = videoObject.getString("duration");

                                                // pk_id and is_movie are optional and guarded with
                                                // isNull; every other video key is required.
                                                if(!videoObject.isNull("pk_id")) {
                                                    video.pkId = videoObject.getString("pk_id");
                                                }

                                                if(!videoObject.isNull("is_movie")) {
                                                    video.isMovie = videoObject.getString("is_movie");
                                                }

                                                //store video if not already stored
                                                if(videoDb.getVideoById(video.videoId + "_" + video.serviceId) == null) {

                                                    // The key joins the two ids with an underscore, so
                                                    // video 12 under service 7 is looked up as 12_7.
                                                    // Only a video that is not cached yet is inserted,
                                                    // marked with fromSearch "1"; an existing row is
                                                    // left as it is.
                                                    video.fromSearch = "1";
                                                    videoDb.insertVideo(video);
                                                }
                                            }

                                            // The service object must exist even when the video id
                                            // was null, or getJSONObject throws.
                                            JSONObject serviceObject = jsonObject.getJSONObject("service");
                                            ServiceInfo service = new ServiceInfo();
                                            // A null service_id skips the service and all its
                                            // prices.
                                            if(!serviceObject.isNull("service_id")) {

                                                service.id = serviceObject.getString("service_id");
                                                service.name = serviceObject.getString("service_name");
                                                service.description = serviceObject.getString("service_description");
                                                service.type = serviceObject.getString("service_type");
                                                service.logo = serviceObject.getString("logo");
                                                service.isPpm = serviceObject.getString("is_ppm");
                                                service.isPpv = serviceObject.getString("is_ppv");
                                                service.isFree = serviceObject.getString("is_free");
                                                service.status = serviceObject.getString("status");
                                                service.favId = serviceObject.getString("fav_id");
                                                service.isFav = serviceObject.getString("is_fav");
                                                service.logoBig = serviceObject.getString("logo_big");

                                                // service_price is optional; without it
                                                // service.price keeps the value it was created with.
                                                if(!serviceObject.isNull("service_price")) {

                                                    service.price = serviceObject.getString("service_price");
                                                }

                                                // The response carries no link for the service, so
                                                // it is set to the empty string before storing.
                                                service.link = "";
                                                service.isMovie = serviceObject.getString("is_movie");
                                                service.isOwnership = serviceObject.getString("is_ownership");
                                                service.isHotnew = serviceObject.getString("is_hotnew");
                                                service.isVideosParent = serviceObject.getString("is_videos_parent");
                                                service.serviceCategorie = serviceObject.getString("service_categorie");

                                                //store service if not already stored
                                                if(serviceDb.getServiceById(service.id) == null) {

                                                    // fromSearch "1" is set only on services inserted
                                                    // here; a service already in the table keeps its
                                                    // stored fields and flag.
                                                    service.fromSearch = "1";
                                                    serviceDb.replaceService(service);
                                                }

                                                // Prices are read and written even when the service
                                                // was already cached, so the price rows are updated
                                                // on every response.
                                                JSONArray jsonArray = serviceObject.getJSONArray("prices");
                                                for(int j = 0; j < jsonArray.length(); j++) {

                                                    JSONObject priceObject = jsonArray.getJSONObject(j);

                                                    ServiceItem price = new ServiceItem();
                                                    // Each price row is tied to the service id read
                                                    // above, not to any id inside the price object.
                                                    price.serviceId = service.id;
                                                    price.balance = priceObject.getString("balance");
                                                    price.duration = priceObject.getString("duration");
                                                    price.disconnectTime = priceObject.getString("disconnect_time");
                                                    price.planModel = priceObject.getString("plan_model");
                                                    price.oldBalance = priceObject.getString("old_balance");

                                                    // one_time is optional; when absent, price.oneTime
                                                    // keeps the value it was created with.
                                                    if (!jsonArray.getJSONObject(j).isNull("one_time")) {
                                                        price.oneTime = jsonArray.getJSONObject(j).getString("one_time");
                                                    }

                                                    // This branch writes each price through
                                                    // replaceServicePrice without first calling
                                                    // deleteServicePricesByService, unlike the
                                                    // LogHistoryTask branch.
                                                    pricesStore.replaceServicePrice(price);
                                                }
                                            }
                                        } else if(jObj.getString("type").equals("service")) {

                                            // For a service order the service fields sit directly
                                            // in info rather than under a nested service key, but
                                            // the keys read are the same as in the video case.
                                            if(!jsonObject.isNull("service_id")) {

                                                ServiceInfo service = new ServiceInfo();

                                                service.id = jsonObject.getString("service_id");
                                                service.name = jsonObject.getString("service_name");
                                                service.description = jsonObject.getString("service_description");
                                                service.type = jsonObject.getString("service_type");
                                                service.logo = jsonObject.getString("logo");
                                                service.isPpm = jsonObject.getString("is_ppm");
                                                service.isPpv = jsonObject.getString("is_ppv");
                                                service.isFree = jsonObject.getString("is_free");
                                                service.status = jsonObject.getString("status");
                                                service.favId = jsonObject.getString("fav_id");
                                                service.isFav = jsonObject.getString("is_fav");
                                                service.logoBig = jsonObject.getString("logo_big");


                                                if(!jsonObject.isNull("service_price")) {

                                                    service.price = jsonObject.getString("service_price");
                                                }

                                                service.link = "";
                                                service.isMovie = jsonObject.getString("is_movie");
                                                service.isOwnership = jsonObject.getString("is_ownership");
                                                service.isHotnew = jsonObject.getString("is_hotnew");
                                                service.isVideosParent = jsonObject.getString("is_videos_parent");
                                                service.serviceCategorie = jsonObject.getString("service_categorie");

                                                //store service if not already stored
                                                ServiceInfo serviceItem = serviceDb.getServiceById(service.id);
                                                // Only a service missing from the table is written,
                                                // with fromSearch set to "1".
                                                if(serviceItem == null) {

                                                    service.fromSearch = "1";
                                                    serviceDb.replaceService(service);
                                                }

                                                // A missing prices key throws here, after the
                                                // service may already have been written.
                                                JSONArray jsonArray = jsonObject.getJSONArray("prices");
                                                for(int j = 0; j < jsonArray.length(); j++) {

                                                    JSONObject priceObject = jsonArray.getJSONObject(j);

                                                    ServiceItem price = new ServiceItem();
                                                    price.serviceId = service.id;
                                                    price.balance = priceObject.getString("balance");
                                                    price.duration = priceObject.getString("duration");
                                                    price.disconnectTime = priceObject.getString("disconnect_time");
                                                    price.planModel = priceObject.getString("plan_model");
                                                    price.oldBalance = priceObject.getString("old_balance");

                                                    if (!jsonArray.getJSONObject(j).isNull("one_time")) {
                                                        price.oneTime = jsonArray.getJSONObject(j).getString("one_time");
                                                    }

                                                    pricesStore.replaceServicePrice(price);
                                                }
                                            }
                                        } else if(jObj.getString("type").equals("bundle")) {

                                            // A null bundle_id skips both the bundle and its
                                            // prices.
                                            if(!jsonObject.isNull("bundle_id")) {

                                                BundleInfo bundle = new BundleInfo();
                                                bundle.id = jsonObject.getString("bundle_id");
                                                bundle.name = jsonObject.getString("bundle_name");
                                                bundle.description = jsonObject.getString("bundle_description");
                                                bundle.logo = jsonObject.getString("logo");
                                                bundle.status = jsonObject.getString("status");
                                                bundle.isHotnew = jsonObject.getString("is_hotnew");
                                                bundle.logoBig = jsonObject.getString("logo_big");

                                                // An existing bundle is not overwritten; only a
                                                // missing one is inserted, with fromSearch "1".
                                                BundleInfo entry = bundleDao.getBundle(bundle.id);

                                                //store bundle only if it does not already exist
                                                if(entry == null) {

                                                    bundle.fromSearch = "1";
                                                    bundleDao.insertBundle(bundle);
                                                }

                                                //clear previous prices
                                                JSONArray jsonArray = jsonObject.getJSONArray("prices");
                                                // The prices array is read before the delete, so a
                                                // missing prices key throws before any stored price
                                                // is removed. After the delete, the stored prices
                                                // equal the received list: three stored and two
                                                // received leave two.
                                                bundlePriceDao.deleteByBundleId(bundle.id);
                                                for(int j = 0; j < jsonArray.length(); j++) {

                                                    BundlePrice price = new BundlePrice();
                                                    price.balance = jsonArray.getJSONObject(j).getString("balance");
                                                    price.duration = jsonArray.getJSONObject(j).getString("duration");
                                                    price.disconnectTime = jsonArray.getJSONObject(j).getString("disconnect_time");
                                                    price.planModel = jsonArray.getJSONObject(j).getString("plan_model");
                                                    price.oldBalance = jsonArray.getJSONObject(j).getString("old_balance");

                                                    if (!jsonArray.getJSONObject(j).isNull("one_time")) {
                                                        price.oneTime = jsonArray.getJSONObject(j).getString("one_time");
                                                    }

                                                    // Each price row is linked to its bundle through
                                                    // bundle.id.
                                                    price.bundleId = bundle.id;

                                                    // Prices are inserted rather than replaced, which is
                                                    // why the delete above runs first.
                                                    bundlePriceDao.insertPrice(price);
                                                }
                                            }
                                        }

                                        // Closes every store opened for this order before the next
                                        // iteration opens new ones.
                                        videoDb.close();
                                        pricesStore.close();
                                        serviceDb.close();
                                        bundleDao.close();
                                        bundlePriceDao.close();

                                        // The order is saved whatever its type, including a type
                                        // other than video, service or bundle, whose info is then
                                        // not cached.
                                        historyDao.save(item);
                                        // This in-memory append is replaced once setupList clears
                                        // orders and reloads them from the history table.
                                        orders.add(item);
                                }

                                // Closed only after every order is saved, since setupList opens
                                // its own HistoryDao to read them back.
                                historyDao.close();

                                // Rebuilds the list from the table just written and creates a new
                                // adapter, so the rows shown are what was saved.
                                setupList();



                                // The spinner is stopped and loading cleared only after the whole
                                // array has been parsed and shown.
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;
                        }
                    }
                }
                catch(Exception e)
                {
                    // Any failure in parsing or storing, such as a missing key or a body that is
                    // not JSON, stops the spinner and is only logged; no dialog is shown.
                    swipeRefreshLayout.setRefreshing(false);
                    // The empty string prefix keeps the message argument non-null when the
                    // exception has no message.
                    Log.v("ExceptionRefresh Call", ""+e.getMessage());
                }


            }
            else if (label.equals(LogHistoryTask.label))	{

                // This branch handles the first load from onCreate and the reload after a detail
                // screen reports a change; neither is started by the swipe gesture, so the spinner
                // is not touched here.
                try
                {
                    // As in the refresh branch, the in-memory list and adapter are emptied before
                    // the status code decides what happens next.
                    orders.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    //check if requests was unauthorized, server error or communication error
                    if(responseCode == 200) {

                        //log history response is ok
                    } else if (responseCode == 204) {

                        //no content response
                        loading = true;
                        // Unlike the refresh branch, this 204 path leaves loading set to true; the
                        // list is still swapped for the no-content layout.
                        historyListView.setVisibility(View.GONE);
                        noContentLayout.setVisibility(View.VISIBLE);
                        // Returns before the history table is touched, so the previously stored
                        // orders remain in it.
                        return;

                    } else if(responseCode == 401) {

                        //request was unauthorized
                        AppUtils.showRegistrationRedirectDialog(HistoryActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                        // Returns before parsing, so the history table keeps its previous
                        // contents.
                        return;

                    }
                    else if(responseCode == 400 || responseCode == 500) {

                        //request had errors or server error
                        AppUtils.showConfirmationDialogNoFinish(HistoryActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                        return;

                    } else {
                        //request timed out or could not connect
                        AppUtils.showConfirmationDialogNoFinish(HistoryActivity.this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                        return;

                    }

                    // Only a 200 response gets here; an empty body leaves the cleared list on
                    // screen.
                    if(!response.equals("")) {

                        JSONObject jObject = new JSONObject(response);
                        if(!jObject.isNull("status")) {

                                // The same msg array layout as in the refresh branch is expected.
                                JSONArray jArray = jObject.getJSONArray("msg");

                                HistoryDao historyDao = new HistoryDao(HistoryActivity.this);
                                historyDao.open();
                                // Emptied first so the table mirrors this response; an exception
                                // partway through leaves only the orders saved up to that point.
                                historyDao.deleteAll();

                                for(int i = 0; i < jArray.length(); i++) {

                                        JSONObject jObj = jArray.getJSONObject(i);

                                        HistoryItem item = new HistoryItem();
                                        item.orderId = jObj.getString("orderid");
                                        item.username = jObj.getString("username");
                                        item.bundleId = jObj.getString("bundle_id");
                                        item.serviceId = jObj.getString("service_id");
                                        item.objectName = jObj.getString("object_name");
                                        item.balance = jObj.getString("balance");
                                        item.isPaid = jObj.getString("is_paid");
                                        item.duration = jObj.getString("duration");
                                        item.created = jObj.getString("created");
                                        item.paidOn = jObj.getString("paid_on");

                                        // info is required for every order, even one whose type
                                        // matches none of the branches below.
                                        JSONObject jsonObject = jObj.getJSONObject("info");
                                        VideoDatabase videoDb = new VideoDatabase(HistoryActivity.this);
                                        ServicesDao serviceDb = new ServicesDao(HistoryActivity.this);
                                        ServicesPricesStore pricesStore = new ServicesPricesStore(HistoryActivity.this);

                                        pricesStore.open();
                                        serviceDb.open();
                                        videoDb.open();

                                        BundleDao bundleDao = new BundleDao(HistoryActivity.this);
                                        BundlePriceDao bundlePriceDao = new BundlePriceDao(HistoryActivity.this);

                                        bundleDao.open();
                                        bundlePriceDao.open();

                                        //store item details
                                        if(jObj.getString("type").equals("video")) {

                                            //store the video and its service
                                            JSONObject videoObject = jsonObject.getJSONObject("video");
                                            if(!videoObject.isNull("video_id")) {

                                                VideoInfo video = new VideoInfo();
                                                video.videoId = videoObject.getString("video_id");
                                                // The video's service id comes from the order,
                                                // giving the same videoId_serviceId lookup key as in
                                                // the refresh branch.
                                                video.serviceId = item.serviceId;
                                                video.videoName = videoObject.getString("video_name");
                                                video.videoTitle = videoObject.getString("video_title");
                                                video.videoDescription = videoObject.getString("video_description");
                                                video.videoDuration = videoObject.getString("video_duration");
                                                video.logo = videoObject.getString("logo");
                                                video.videoPrice = videoObject.getString("video_price");
                                                video.videoTrailer = videoObject.getString("video_trailer");
                                                video.isTrailer = videoObject.getString("is_trailer");
                                                video.status = videoObject.getString("status");
                                                video.isHotnew = videoObject.getString("is_hotnew");
                                                video.oldVideoPrice = videoObject.getString("old_video_price");
                                                video.favId = videoObject.getString("fav_id");
                                                video.isFav = videoObject.getString("is_fav");
                                                video.logoBig = videoObject.getString("logo_big");
                                                video.rating = videoObject.getString("rating");
                                                video.duration = videoObject.getString("duration");

                                                // Only pk_id is read as an optional key in this
                                                // branch; is_movie is not read for videos here.
                                                if(!videoObject.isNull("pk_id")) {
                                                    video.pkId = videoObject.getString("pk_id");
                                                }

                                                //store video if not already stored
                                                if(videoDb.getVideoById(video.videoId + "_" + video.serviceId) == null) {

                                                    // Only a video not yet cached under its combined key
                                                    // is inserted, marked fromSearch "1".
                                                    video.fromSearch = "1";
                                                    videoDb.insertVideo(video);
                                                }
                                            }

                                            // info.service must be present even if the video part
                                            // was skipped, or getJSONObject throws.
                                            JSONObject serviceObject = jsonObject.getJSONObject("service");
                                            ServiceInfo service = new ServiceInfo();
                                            if(!serviceObject.isNull("service_id")) {

                                                service.id = serviceObject.getString("service_id");
                                                service.name = serviceObject.getString("service_name");
                                                service.description = serviceObject.getString("service_description");
                                                service.type = serviceObject.getString("service_type");
                                                service.logo = serviceObject.getString("logo");
                                                service.isPpm = serviceObject.getString("is_ppm");
                                                service.isPpv = serviceObject.getString("is_ppv");
                                                service.isFree = serviceObject.getString("is_free");
                                                service.status = serviceObject.getString("status");
                                                service.favId = serviceObject.getString("fav_id");
                                                service.isFav = serviceObject.getString("is_fav");
                                                service.logoBig = serviceObject.getString("logo_big");

                                                if(!serviceObject.isNull("service_price")) {

                                                    service.price = serviceObject.getString("service_price");
                                                }

                                                service.link = "";
                                                service.isMovie = serviceObject.getString("is_movie");
                                                service.isOwnership = serviceObject.getString("is_ownership");
                                                service.isHotnew = serviceObject.getString("is_hotnew");
                                                service.isVideosParent = serviceObject.getString("is_videos_parent");
                                                service.serviceCategorie = serviceObject.getString("service_categorie");

                                                //store service if not already stored
                                                if(serviceDb.getServiceById(service.id) == null) {

                                                    service.fromSearch = "1";
                                                    serviceDb.replaceService(service);
                                                }

                                                JSONArray jsonArray = serviceObject.getJSONArray("prices");
                                                // The service's stored prices are deleted before the
                                                // new ones are written, so the cache holds only the
                                                // received list; the refresh branch skips this
                                                // delete.
                                                pricesStore.deleteServicePricesByService(service.id);
                                                for(int j = 0; j < jsonArray.length(); j++) {

                                                    JSONObject priceObject = jsonArray.getJSONObject(j);

                                                    ServiceItem price = new ServiceItem();
                                                    price.serviceId = service.id;
                                                    price.balance = priceObject.getString("balance");
                                                    price.duration = priceObject.getString("duration");
                                                    price.disconnectTime = priceObject.getString("disconnect_time");
                                                    price.planModel = priceObject.getString("plan_model");
                                                    price.oldBalance = priceObject.getString("old_balance");

                                                    if (!jsonArray.getJSONObject(j).isNull("one_time")) {
                                                        price.oneTime = jsonArray.getJSONObject(j).getString("one_time");
                                                    }

                                                    pricesStore.replaceServicePrice(price);
                                                }
                                            }
                                        } else if(jObj.getString("type").equals("service")) {

                                            // For a service order the fields sit directly inside
                                            // info.
                                            if(!jsonObject.isNull("service_id")) {

                                                ServiceInfo service = new ServiceInfo();

                                                service.id = jsonObject.getString("service_id");
                                                service.name = jsonObject.getString("service_name");
                                                service.description = jsonObject.getString("service_description");
                                                service.type = jsonObject.getString("service_type");
                                                service.logo = jsonObject.getString("logo");
                                                service.isPpm = jsonObject.getString("is_ppm");
                                                service.isPpv = jsonObject.getString("is_ppv");
                                                service.isFree = jsonObject.getString("is_free");
                                                service.status = jsonObject.getString("status");
                                                service.favId = jsonObject.getString("fav_id");
                                                service.isFav = jsonObject.getString("is_fav");
                                                service.logoBig = jsonObject.getString("logo_big");


                                                if(!jsonObject.isNull("service_price")) {

                                                    service.price = jsonObject.getString("service_price");
                                                }

                                                service.link = "";
                                                service.isMovie = jsonObject.getString("is_movie");
                                                service.isOwnership = jsonObject.getString("is_ownership");
                                                service.isHotnew = jsonObject.getString("is_hotnew");
                                                service.isVideosParent = jsonObject.getString("is_videos_parent");
                                                service.serviceCategorie = jsonObject.getString("service_categorie");

                                                //store service if not already stored
                                                ServiceInfo serviceItem = serviceDb.getServiceById(service.id);
                                                if(serviceItem == null) {

                                                    service.fromSearch = "1";
                                                    serviceDb.replaceService(service);
                                                }

                                                JSONArray jsonArray = jsonObject.getJSONArray("prices");
                                                // The delete comes after getJSONArray, so a missing
                                                // prices key throws before any price is removed.
                                                pricesStore.deleteServicePricesByService(service.id);
                                                for(int j = 0; j < jsonArray.length(); j++) {

                                                    JSONObject priceObject = jsonArray.getJSONObject(j);

                                                    ServiceItem price = new ServiceItem();
                                                    price.serviceId = service.id;
                                                    price.balance = priceObject.getString("balance");
                                                    price.duration = priceObject.getString("duration");
                                                    price.disconnectTime = priceObject.getString("disconnect_time");
                                                    price.planModel = priceObject.getString("plan_model");
                                                    price.oldBalance = priceObject.getString("old_balance");

                                                    if (!jsonArray.getJSONObject(j).isNull("one_time")) {
                                                        price.oneTime = jsonArray.getJSONObject(j).getString("one_time");
                                                    }

                                                    pricesStore.replaceServicePrice(price);
                                                }
                                            }
                                        } else if(jObj.getString("type").equals("bundle")) {

                                            // Bundle orders follow the same insert-if-missing rule
                                            // for the bundle and delete-then-insert rule for its
                                            // prices.
                                            if(!jsonObject.isNull("bundle_id")) {

                                                BundleInfo bundle = new BundleInfo();
                                                bundle.id = jsonObject.getString("bundle_id");
                                                bundle.name = jsonObject.getString("bundle_name");
                                                bundle.description = jsonObject.getString("bundle_description");
                                                bundle.logo = jsonObject.getString("logo");
                                                bundle.status = jsonObject.getString("status");
                                                bundle.isHotnew = jsonObject.getString("is_hotnew");
                                                bundle.logoBig = jsonObject.getString("logo_big");

                                                BundleInfo entry = bundleDao.getBundle(bundle.id);

                                                //store bundle only if it does not already exist
                                                if(entry == null) {

                                                    bundle.fromSearch = "1";
                                                    bundleDao.insertBundle(bundle);
                                                }

                                                //clear previous prices
                                                JSONArray jsonArray = jsonObject.getJSONArray("prices");
                                                // Clearing first means a bundle that now has zero
                                                // prices in the response is left with none stored.
                                                bundlePriceDao.deleteByBundleId(bundle.id);
                                                for(int j = 0; j < jsonArray.length(); j++) {

                                                    BundlePrice price = new BundlePrice();
                                                    price.balance = jsonArray.getJSONObject(j).getString("balance");
                                                    price.duration = jsonArray.getJSONObject(j).getString("duration");
                                                    price.disconnectTime = jsonArray.getJSONObject(j).getString("disconnect_time");
                                                    price.planModel = jsonArray.getJSONObject(j).getString("plan_model");
                                                    price.oldBalance = jsonArray.getJSONObject(j).getString("old_balance");

                                                    if (!jsonArray.getJSONObject(j).isNull("one_time")) {
                                                        price.oneTime = jsonArray.getJSONObject(j).getString("one_time");
                                                    }

                                                    price.bundleId = bundle.id;

                                                    bundlePriceDao.insertPrice(price);
                                                }
                                            }
                                        }

                                        // All five stores opened for this order are closed before
                                        // the next order opens its own.
                                        videoDb.close();
                                        pricesStore.close();
                                        serviceDb.close();
                                        bundleDao.close();
                                        bundlePriceDao.close();

                                        // Saved for every order type; the click handler later
                                        // tells the types apart from these saved fields.
                                        historyDao.save(item);
                                        orders.add(item);
                                }

                                // Closed before setupList, which opens its own HistoryDao to read
                                // the rows back.
                                historyDao.close();

                                // Shows the orders just stored by rebuilding the list and adapter
                                // from the table.
                                setupList();
                                // loading is cleared only after a successful parse; this branch
                                // has no spinner to stop.
                                loading = false;
                        }
                    }
                }
                catch(Exception e)
                {
                    // Failures are only logged; the list stays as cleared at the start of this
                    // branch and no dialog is shown.
                    Log.v("Exception", ""+e.getMessage());
                }

            }

    }

	/**
	 * Reloads orders from the history table, binds a new adapter to the list and sets the scroll
	 * and click listeners; it must run on the thread that owns the views, since it calls
	 * setAdapter directly.
	 */
	@SuppressLint("InflateParams")
	void setupList() {

        // Cleared first so the rows read from the table are not appended to items added during
        // parsing.
        orders.clear();

        HistoryDao historyDao = new HistoryDao(HistoryActivity.this);
        historyDao.open();
        // The table is the only source of the shown rows, so what appears is whatever onResult
        // managed to save.
        ArrayList<HistoryItem> entries = historyDao.getAll();
        orders.addAll(entries);

        // The adapter holds the same orders instance, so later changes to orders followed by
        // notifyDataSetChanged show up in the list.
        adapter = new HistoryAdapter2(HistoryActivity.this, orders);
        historyListView.setAdapter(adapter);
        // Closed after the rows are copied into orders, since the adapter uses only the in-memory
        // list.
        historyDao.close();

        //track the scroll position and the end of the listview
        historyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Left empty; all handling happens in onScroll.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Runs on every scroll callback: it moves the list by half of its hidden top edge and
            // flags when the last row becomes visible.
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // getLocalVisibleRect gives the part of the list that is on screen in its own
                // coordinates, so rect.top grows as the list's top is covered.
                Rect rect = new Rect();
                historyListView.getLocalVisibleRect(rect);

                // Comparing with the stored value keeps setY from being called again when the
                // visible top has not changed.
                if (scrollY != rect.top) {
                    scrollY = rect.top;
                    // The list is shifted by half the hidden amount, so a visible top of 40 pixels
                    // moves it to a Y of 20.
                    historyListView.setY((float) (rect.top / 2.0));
                }

                // The end is reached when the first visible index plus the visible count equals
                // the total, for example 5 plus 6 with 11 rows; the header counts in all three
                // numbers.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    //we have reached the end of listview
                    if (loading == false) {

                        // Only the flag is set here; this listener starts no request.
                        loading = true;
                    }
                }
            }
        });

        // Maps a tapped row to its order and opens the matching detail screen with request code
        // 4200, so that onActivityResult can reload the history when that screen reports a change.
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int rowPosition,
                                    long id) {

                try {

                    //the list has a header view
                    int position = rowPosition - 1;
                    // Without a network connection no detail screen is opened and the
                    // not-connected dialog is shown instead.
                    if(AppUtils.isNetworkConnected(HistoryActivity.this)) {

                        // The header takes list position 0, so position is rowPosition minus one:
                        // tapping the first order row gives rowPosition 1 and index 0.
                        selectedOrder = orders.get(position);

                        // The order kind is read from the saved text values: a service id with
                        // objectName "null" is a service order, a service id with a real
                        // objectName is a video order, and otherwise a bundle id other than "null"
                        // is a bundle order.
                        if (!selectedOrder.serviceId.equals("null") && selectedOrder.objectName.equals("null")) {

                            // The service id is taken from the row's serviceid text view rather
                            // than from selectedOrder, so it depends on what the adapter put in
                            // that view.
                            String serviceId = ((TextView) view.findViewById(R.id.serviceid)).getText().toString();

                            //show service details
                            ServicesDao serviceDb = new ServicesDao(HistoryActivity.this);
                            // Opened here and closed after the intent is started, whether or not a
                            // service was found.
                            serviceDb.open();
                            // A service missing from the local table opens nothing.
                            ServiceInfo service = serviceDb.getServiceById(serviceId);
                            if(service != null) {
                                // Only the types live and vod open a screen; a service of any
                                // other type opens nothing.
                                if(service.type.equals("live")) {

                                    Intent i = new Intent(HistoryActivity.this, ShopServicesDetailsActivity.class);
                                    Bundle b1 = new Bundle();
                                    b1.putString("serviceid", serviceId);
                                    i.putExtras(b1);
                                    // Request code 4200 is the one onActivityResult checks for
                                    // before reloading the history.
                                    startActivityForResult(i, 4200);
                                } else if(service.type.equals("vod")) {

                                    Intent i = new Intent(HistoryActivity.this, DisplayVODServiceDetails.class);
                                    Bundle b1 = new Bundle();
                                    b1.putString("serviceid", serviceId);
                                    i.putExtras(b1);
                                    startActivityForResult(i, 4200);
                                }
                            }

                            // Closed after the lookup and any intent, covering both the found and
                            // not-found paths.
                            serviceDb.close();
                        } else if (!selectedOrder.serviceId.equals("null") && !selectedOrder.objectName.equals("null")) {

                            String videoName = ((TextView) view.findViewById(R.id.serviceid)).getText().toString();

                            //show vod details
                            VideoDatabase videoDb = new VideoDatabase(HistoryActivity.this);
                            VideoInfo video = new VideoInfo();
                            videoDb.open();
                            // The video is looked up by the order's objectName, not by the text
                            // read from the row just above.
                            video = videoDb.getVideoByName(selectedOrder.objectName);
                            videoDb.close();

                            ServicesDao serviceDb = new ServicesDao(HistoryActivity.this);
                            serviceDb.open();
                            // The service is looked up by the order's own serviceId; both the
                            // video and the service must be cached for the screen to open.
                            ServiceInfo service = serviceDb.getServiceById(selectedOrder.serviceId);
                            serviceDb.close();

                            // If either lookup returns null the tap does nothing.
                            if(service != null && video != null) {
                                Intent i = new Intent(HistoryActivity.this, ShopVODDetailsActivity.class);
                                i.putExtra("serviceid", selectedOrder.serviceId);
                                // Only the ids are passed; the detail screen receives the service
                                // id from the order and the video id from the cached video.
                                i.putExtra("videoid", video.videoId);
                                startActivityForResult(i, 4200);
                            }
                        } else if (!selectedOrder.bundleId.equals("null")) {

                            // As for services, the bundle id comes from the row's serviceid text
                            // view.
                            String bundleID = ((TextView) view.findViewById(R.id.serviceid)).getText().toString();

                            //show bundle details
                            Intent i = new Intent(HistoryActivity.this, ShopBundlesDetailsActivity.class);
                            Bundle b1 = new Bundle();
                            b1.putString("bundleid", bundleID);
                            i.putExtras(b1);
                            // Uses the same request code, so a change made on the bundle screen
                            // also reloads the history.
                            startActivityForResult(i, 4200);

                        }

                    } else {

                        // Shown instead of opening any screen when the device is offline.
                        AppUtils.showConfirmationDialogNoFinish(HistoryActivity.this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                    }

                } catch (Exception ex) {

                    // Any exception while handling the tap, such as a failed lookup, is only
                    // logged and the tap has no effect.
                    Log.v("History Listview Ex", "" + ex.getMessage());
                }
            }
        });
    }

	/**
	 * Reloads the history after a detail screen started from this list returns result code 200,
	 * and records that the caller should be told on back navigation.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 4200 is the request code used by every detail screen opened from the click handler.
		if (requestCode == 4200) {
			// 200 is a custom result code set by the detail screens, not the platform's RESULT_OK.
			if (resultCode == 200) {
				try {
					// Set before the request is started, so the caller is notified even if the
					// reload fails.
					refreshNeeded = true;
					// This reload goes through the LogHistoryTask branch of onResult, which does
					// not touch the swipe spinner.
					new LogHistoryTask(HistoryActivity.this, HistoryActivity.this).execute();
				} catch (Exception ex) {
					Log.v("Exception", "" + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Returns result 45 to the caller only when a detail screen reported a change during this
	 * visit; otherwise the default result is left in place.
	 */
	@Override
	public void onBackPressed() {

        if(refreshNeeded) {
            // The intent that started this activity is passed back as the result data.
            setResult(45, getIntent());
        }
        // setResult must come before super.onBackPressed, which finishes the activity and delivers
        // the result.
        super.onBackPressed();
	}

	/**
	 * Sets up the list header, the toolbar and the swipe refresh, and starts the first history
	 * fetch when a network connection is available.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must provide the list, toolbar, no-content layout and swipe refresh views
		// looked up below.
		setContentView(R.layout.activity_history_new);

		historyListView = (ListView) findViewById(R.id.history_listview);
        // Inflated against the list with attachToRoot false, so it takes the list's layout
        // parameters without being added as a normal child.
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_notification_header, historyListView, false);
        // Added as a non-selectable header; this is the reason the click handler subtracts one
        // from every row position.
        historyListView.addHeaderView(headerView, null, false);
		
		// The title goes into a custom toolbar text view, since the built-in title is switched off
		// below.
		String title = getResources().getString(R.string.title_activity_log_history);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The custom title view is looked up inside the toolbar, which must contain a
		// toolbar_title view.
		titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		// Hides the action bar's own title so that only the custom title view shows text.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		titleView.setText(title);
		
		//we set drawable back arrow on toolbar
		toolbar.setNavigationIcon(ContextCompat.getDrawable(HistoryActivity.this,R.drawable.ic_action_back));
		// The back arrow goes through onBackPressed so the refreshNeeded result is set the same
		// way as for the system back button.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
				try {
					
					// Same path as the system back button, so result 45 is returned here too when
					// a change was reported.
					onBackPressed();
					
				} catch(Exception ex) {
					
					// If the back handling throws, the activity is closed directly and the result
					// may not be set.
					finish();
					Log.v("Toolbar EX", ""+ex.getMessage());
				}
			}
		});

        // Without a connection no fetch is started, the Wi-Fi dialog is shown and the list stays
        // empty.
        if(AppUtils.isNetworkConnected(HistoryActivity.this)) {

            // Empties the in-memory list before the first fetch.
            orders.clear();
            // Marks the first fetch as in flight; onResult clears the flag after a successful
            // parse.
            loading = true;
            // The result comes back to onResult under LogHistoryTask's label.
            new LogHistoryTask(HistoryActivity.this, HistoryActivity.this).execute();
        } else {

            // The offline case shows a dialog instead of cached rows, because setupList is only
            // called from onResult.
            AppUtils.showWifiFirstAccessDialog(HistoryActivity.this);
        }

        // onResult reads noContentLayout and swipeRefreshLayout, so both must be assigned before
        // any task result is delivered.
        noContentLayout = (LinearLayout) findViewById(R.id.no_content_linear_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // A swipe starts the pull-to-refresh task, whose onResult branch is responsible for
        // stopping the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                try {

                    //check if network is available then go
                    if (AppUtils.isNetworkConnected(HistoryActivity.this)) {

                        // Results arrive in onResult under LogHistoryPullToRefreshTask's label.
                        new LogHistoryPullToRefreshTask(HistoryActivity.this, HistoryActivity.this).execute();

                    } else {

                        // The spinner was started by the gesture, so it is stopped here, since no
                        // task will run to stop it.
                        swipeRefreshLayout.setRefreshing(false);
                        AppUtils.showWifiFirstAccessDialog(HistoryActivity.this);
                    }
                } catch (Exception ex) {

                    // Failures while starting the refresh are only logged and the spinner is not
                    // stopped on this path.
                    Log.v("Exception Refresh", ex.getMessage());
                }
            }
        });
	}

	/**
	 * Adds nothing beyond the default start handling.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Adds nothing beyond the default stop handling; tasks already started are not cancelled here.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
}
