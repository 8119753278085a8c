/*
 * Shows services from the local database in a three-column grid and extends it page by page from
 * the server. A scroll to the end, or a reload that leaves the end in view, sets nextOffset from
 * the stored offset plus the page size and calls loadNextPage. onResult then writes the returned
 * live services and their prices to the database, appends them to the list and saves nextOffset as
 * the stored offset. A pull-to-refresh runs RefreshTask2, and its result reloads the list from the
 * database. The search receiver, registered from onResume to onPause, swaps the list contents for
 * local matches.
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
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.home.adapters.ServiceListAdapter;
import com.telrilio.servercalls.LoadMoreServicesTask;
import com.telrilio.servercalls.RefreshTask2;
import com.telrilio.servercalls.StatusCallback;
import com.squareup.otto.Subscribe;

import model.ServiceInfo;
import model.ServiceItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceListFragment extends Fragment implements StatusCallback {

    /**
     * Set while the list shows search results from the local database and cleared by refreshList;
     * the scroll listener reads it to skip server paging while searching, and a page that arrives
     * meanwhile is stored but not shown.
     */
    boolean isSearching=false;
    /**
     * Set in onResume and cleared in onPause; refreshList does nothing while it is false, so
     * results that arrive after a pause don't reload the list.
     */
    boolean isResumed=true;
    /**
     * Cleared just before each page request and checked by both paging paths, so a new page is not
     * asked for while one is pending. Only a successful page or any refresh result sets it again;
     * a 204 leaves it false, which stops paging until the next refresh result.
     */
    private boolean canLoadMore=true;
    private RecyclerView recyclerView;

    private RecyclerView.Adapter adapter;
    GridLayoutManager layoutManager;
    SwipeRefreshLayout swipeRefreshLayout;

    SharedPreferences prefs;

    /**
     * token and pageSize are read from preferences in onCreateView. lastOffset mirrors the string
     * stored under CHANNELS_STATUS_KEY, which holds the offset of the last page that loaded and is
     * empty when none has.
     */
    String token,pageSize,lastOffset="0";
    /**
     * Layout snapshot taken before each end-of-list check. nextOffset is sent with the next page
     * request and becomes the stored offset once that page succeeds.
     */
    int visibleCount, firstVisibleItem, totalCount, nextOffset = 0;
    /**
     * Built once in onViewCreated and after that only cleared and refilled in place, so the
     * adapter keeps working on this same list.
     */
    ArrayList<ServiceInfo> services;
    /**
     * Last task started by loadNextPage; a successful refresh cancels it before reloading the
     * list.
     */
    AsyncTask currentTask;

    /**
     * An empty query ends the search and reloads the full list. Any other query replaces the
     * contents with database matches by name. Intents whose extras lack searchquery are ignored.
     */
    BroadcastReceiver searchReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                Bundle data=intent.getExtras();

                if(data.containsKey("searchquery")){
                    String query=data.getString("searchquery");
                    if(query.equals("")){
                        isSearching=false;
                        refreshList();
                        MaterialViewPagerHelper.registerRecyclerView(getActivity(),recyclerView,null);
                    }else{
                        isSearching=true;
                        // Cleared in place because the wrapped adapter holds this list object.
                        services.clear();

                        ServicesDao database=new ServicesDao(getActivity());
                        database.open();
                        ArrayList<ServiceInfo> searchedServices=database.searchLiveServicesByName(query);
                        for(int i=0;i<searchedServices.size();i++)
                            services.add(searchedServices.get(i));
                        database.close();
                        adapter.notifyDataSetChanged();
                        MaterialViewPagerHelper.registerRecyclerView(getActivity(),recyclerView,null);
                    }
                }
        }
    };

    public static ServiceListFragment newInstance(){
        ServiceListFragment fragment=new ServiceListFragment();
        return fragment;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Builds the grid from database rows, then wires up pull-to-refresh and end-of-list paging.
     * prefs is already set at this point, because onCreateView runs first.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    if(AppUtils.isNetworkAvailable(getActivity())) {
                        // Resets the page offset before the full refresh. The refresh result then
                        // calls refreshList, which can start paging again.
                        nextOffset = 0;
                        new RefreshTask2(getActivity(),ServiceListFragment.this).execute(new String[]{token});
                    }else{
                        swipeRefreshLayout.setRefreshing(false);
                        AppUtils.showNoConnectionMessage(getActivity());
                    }
                }catch(Exception ex){
                    // Any exception from starting the refresh is only logged, and the spinner
                    // keeps its state.
                    Log.e("setOnUpdateTask",""+ex.getMessage());
                }
            }
        });


        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        ServicesDao database=new ServicesDao(getActivity());
        database.open();
        services=database.getLiveServices("","");
        database.close();

        // ServiceListAdapter gets services itself, so later changes to that list show once
        // notifyDataSetChanged is called on this wrapper.
        adapter = new RecyclerViewMaterialAdapter(new ServiceListAdapter(services, getActivity()),3);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(AppUtils.isNetworkAvailable(getActivity())) {
                    visibleCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Re-read on every scroll, because onResult stores a new offset after each
                    // page.
                    lastOffset = prefs.getString(AppConfig.CHANNELS_STATUS_KEY, "");

                    if (canLoadMore && !isSearching) {
                        // The end is reached when the first visible position plus the visible
                        // child count covers every item. For example, first visible 27 with 9
                        // children and 36 items gives 36 >= 36, and a page loads.
                        if ((visibleCount + firstVisibleItem) >= totalCount) {
                            try {
                                // Stored offset plus page size, for example "40" and "20" give 60.
                                // An empty offset or page size throws NumberFormatException here,
                                // which is logged; then no page is requested and canLoadMore is
                                // not changed.
                                nextOffset = Integer.parseInt(lastOffset) + Integer.parseInt(pageSize);
                                // Cleared before the request so that further scroll events don't
                                // start another page.
                                canLoadMore = false;
                                loadNextPage();
                            } catch (NumberFormatException exc) {
                                Log.v("NumberFormatException", "" + exc);
                            }
                        }
                    }
                }
            }
        });

        MaterialViewPagerHelper.registerRecyclerView(getActivity(),recyclerView,null);
    }

    /**
     * Reloads the whole list from the database, but only while the fragment is resumed. If the
     * list is still short enough to show its end, it also starts the next page load, at the stored
     * offset (zero when none is stored) plus the page size.
     */
    public void refreshList() {
        if(isResumed) {
            try {
                // Leaving search here also turns scroll paging back on.
                isSearching=false;
                services.clear();
                ServicesDao database = new ServicesDao(getActivity());
                database.open();
                // addAll into the existing list keeps the adapter's reference valid.
                services.addAll(database.getLiveServices("", ""));
                database.close();
                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (canLoadMore && (visibleCount + firstVisibleItem) >= totalCount) {
                    // Unlike the scroll path, this one re-reads pageSize from preferences. For
                    // example, page size "20" and an empty stored offset give nextOffset 20. An
                    // empty page size throws here; the exception is logged, and canLoadMore is
                    // left as it was.
                    nextOffset = Integer.parseInt(pageSize = prefs.getString(AppConfig.ITEMS_INTERVAL_KEY, ""));
                    lastOffset = prefs.getString(AppConfig.CHANNELS_STATUS_KEY, "");
                    if (!lastOffset.equals(""))
                        nextOffset += Integer.parseInt(lastOffset);
                    canLoadMore = false;
                    loadNextPage();
                }
            } catch (Exception e) {
                Log.v("Exception RefreshList", "" + e.getMessage());
            }
        }
    }

    /**
     * Sorts callbacks by task tag. A refresh result always re-enables paging and stops the
     * spinner, and on 200 it also cancels the pending page and reloads the list. A page result
     * with 200 stores each live service with its prices and saves the new offset; 204 stops
     * paging. Other codes show a dialog: 401 an authorization error, 400 or 500 a server issue,
     * and any other code a not-connected message.
     */
    @Override
    public void onResult(String methodName, int statusCode, String results) {
        if(methodName.equals(RefreshTask2.TAG)) {
            canLoadMore=true;
            try {
                if (statusCode == 200) {
                    if (currentTask != null)
                        currentTask.cancel(true);
                    refreshList();
                    swipeRefreshLayout.setRefreshing(false);
                    // Resets the header scroll after the reload, but only when the activity has an
                    // animator.
                    if(MaterialViewPagerHelper.getAnimator(getActivity())!=null)
                        MaterialViewPagerHelper.getAnimator(getActivity()).onMaterialScrolled(null,0f);
                } else if (statusCode == 401) {
                    swipeRefreshLayout.setRefreshing(false);
                    AppUtils.showAuthErrorDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (statusCode == 400 || statusCode == 500) {
                    swipeRefreshLayout.setRefreshing(false);
                    AppUtils.showInfoDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    AppUtils.showInfoDialog(getActivity(), getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            }catch(Exception ex){
                Log.e("Exception onTaskCompleted",""+ex.getMessage());
            }
            // Placed after the catch, so the spinner stops even when a dialog call throws.
            swipeRefreshLayout.setRefreshing(false);


        }else if (methodName.equals(LoadMoreServicesTask.label)) {

            try {

                if (statusCode == 200) {

                    // An empty body, or a missing or null status, ends handling before canLoadMore
                    // is set again. Paging then stays off until a refresh result.
                    if (results.equals(""))
                        return;

                    JSONObject task = new JSONObject(results);
                    if (task.isNull("status"))
                        return;

                    ServicesDao database = new ServicesDao(getActivity());
                    ServicesPricesStore store = new ServicesPricesStore(getActivity());
                    store.open();
                    database.open();
                    JSONArray servicesArray = task.getJSONArray("services");


                    for (int i = 0; i < servicesArray.length(); i++) {

                        // Each item has its own try. A bad item is logged and skipped, and the
                        // items after it are still stored.
                        try {

                            JSONObject currentItem = servicesArray.getJSONObject(i);

                            // Only items of type live are stored or shown; all others are skipped.
                            if (currentItem.getString("service_type").equals("live")) {
                                ServiceInfo service = new ServiceInfo();
                                service.id = currentItem.getString("service_id");
                                service.name = currentItem.getString("service_name");
                                service.description = currentItem.getString("service_description");
                                service.type = currentItem.getString("service_type");
                                service.logo = currentItem.getString("logo");
                                service.isPpm = currentItem.getString("is_ppm");
                                service.isPpv = currentItem.getString("is_ppv");
                                service.isFree = currentItem.getString("is_free");
                                service.status = currentItem.getString("status");
                                service.favId = currentItem.getString("fav_id");
                                service.isFav = currentItem.getString("is_fav");
                                service.logoBig = currentItem.getString("logo_big");

                                // price and bookmark are optional and keep the ServiceInfo
                                // defaults when null or absent. The other fields are read with
                                // getString, which throws when a key is missing.
                                if (!currentItem.isNull("service_price"))
                                    service.price = currentItem.getString("service_price");

                                if (!currentItem.isNull("is_bookmark"))
                                    service.isBookmark = currentItem.getString("is_bookmark");

                                service.link = "";
                                service.isMovie = currentItem.getString("is_movie");
                                service.isOwnership = currentItem.getString("is_ownership");
                                service.isHotnew = currentItem.getString("is_hotnew");
                                service.isVideosParent = currentItem.getString("is_videos_parent");
                                service.serviceCategorie = currentItem.getString("service_categorie");
                                service.fromSearch = "0";
                                // Written to the database even during a search, so the row shows
                                // once the search ends and refreshList reloads from the database.
                                database.replaceService(service);
                                if (!isSearching)
                                    services.add(service);

                                JSONArray prices=currentItem.getJSONArray("prices");
                                // The service's old prices are deleted first, so this set replaces
                                // them instead of being added to them.
                                store.deleteServicePricesByService(service.id);
                                for(int j=0;j<prices.length();j++){
                                    JSONObject currentObject=prices.getJSONObject(j);
                                    ServiceItem item=new ServiceItem();
                                    item.serviceId=service.id;
                                    item.balance=currentObject.getString("balance");
                                    item.duration=currentObject.getString("duration");
                                    item.disconnectTime=currentObject.getString("disconnect_time");
                                    item.planModel=currentObject.getString("plan_model");
                                    item.oldBalance=currentObject.getString("old_balance");

                                    // one_time is optional; when it is null or absent, the
                                    // ServiceItem default is kept.
                                    if(!prices.getJSONObject(j).isNull("one_time"))
                                        item.oneTime=prices.getJSONObject(j).getString("one_time");
                                    store.replaceServicePrice(item);
                                }

                            }
                        } catch (Exception ex) {
                            Log.e("SQLITE INSERT SERVICES", "" + ex.getMessage());
                        }
                    }

                    store.close();
                    database.close();
                    // Success turns paging back on and saves nextOffset as the stored offset, so
                    // the next end-of-list check asks for the page after it. commit writes at
                    // once, before the value is read back.
                    canLoadMore=true;
                    adapter.notifyDataSetChanged();
                    lastOffset=String.valueOf(nextOffset);
                    SharedPreferences.Editor editor=prefs.edit();
                    editor.putString(AppConfig.CHANNELS_STATUS_KEY,lastOffset);
                    editor.commit();
                    lastOffset = prefs.getString(AppConfig.CHANNELS_STATUS_KEY,"");

                } else if (statusCode == 204) {
                    // 204 turns paging off. Only a refresh result turns it back on.
                    canLoadMore=false;
                    adapter.notifyDataSetChanged();
                    Log.e("Error","204");
                } else if (statusCode == 401) {
                    AppUtils.showAuthErrorDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (statusCode == 400 || statusCode == 500) {
                    AppUtils.showInfoDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    AppUtils.showInfoDialog(getActivity(), getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }

            } catch (Exception ex) {
                Log.e("Exception", "" + ex.getMessage());
            }
        }
    }

    /**
     * Starts LoadMoreServicesTask at nextOffset and keeps it in currentTask. With no network it
     * only shows a message, and canLoadMore, which both callers clear first, stays false until a
     * refresh result.
     */
    public void loadNextPage(){
        if(AppUtils.isNetworkAvailable(getActivity())) {
            currentTask = new LoadMoreServicesTask(getActivity(),ServiceListFragment.this).execute(new String[]{String.valueOf(nextOffset)});
        }else{
            AppUtils.showNoConnectionMessage(getActivity());
        }
    }

    /**
     * Reloads the list when request 8000 comes back with result 200. This method is reached
     * directly and through the bus listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==8000 && resultCode==200){
            refreshList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.service_fragment_recyclerview, container, false);
        // Preferences are read here, before onViewCreated and the scroll listener use prefs and
        // pageSize.
        prefs=getActivity().getSharedPreferences(AppConfig.PREFS_NAME,0);
        token=prefs.getString(AppConfig.LANGUAGES_KEY,"");
        pageSize=prefs.getString(AppConfig.ITEMS_INTERVAL_KEY,"");
        lastOffset=prefs.getString(AppConfig.CHANNELS_STATUS_KEY,"");
        return view;
    }

    @Override
    public void onPause(){
        // Matches the registration in onResume. After this, refreshList is a no-op until the next
        // resume.
        getActivity().unregisterReceiver(searchReceiver);
        isResumed=false;
        super.onPause();
    }

    @Override
    public void onResume(){
        // Listens for the activity's search action in the default category. isResumed must be set
        // before refreshList, which otherwise does nothing.
        IntentFilter filter=new IntentFilter();
        filter.addAction(MainActivity.searchFragmentTag);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(searchReceiver,filter);
        isResumed=true;
        refreshList();
        super.onResume();
    }

    @Override
    public void onStart(){
        super.onStart();
        // The bus listener receives activity results only between onStart and onStop.
        EventBus2.getInstance().register(busListener);
    }

    @Override
    public void onStop(){
        super.onStop();
        EventBus2.getInstance().unregister(busListener);
    }

    // Forwards activity results posted on the event bus
    private Object busListener=new Object(){
        @Subscribe
        public void onActivityResultEvent(ActivityResultEvent event){
            int requestCode=event.getRequestCode();
            int resultCode=event.getResultCode();
            Intent data=event.getData();
            ServiceListFragment.this.onActivityResult(requestCode,resultCode,data);
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reset the header scroll when the list is short
        if (services != null && services.size() < 14 && isVisibleToUser) {
            MaterialViewPagerHelper.getAnimator(getActivity()).onMaterialScrolled(null, 0f);
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
