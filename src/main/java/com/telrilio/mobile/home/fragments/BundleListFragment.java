/*
 * Shows the stored bundles in a two-column grid and pages more in from the server as the user
 * nears the end of the list. The bundles list is filled from BundleDao when the view is created
 * and on each reload, and the search receiver refills it in place with local search results. Page
 * requests go through LoadMoreBundlesCall and pull-to-refresh runs BundleRefreshTask. Both report
 * back through onResult, which writes bundles and prices to the database and stores the paging
 * offset in shared preferences. hasMore is cleared before each page request and set again by a
 * result, so scrolling does not start requests back to back.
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
import com.telrilio.database.BundleDao;
import com.telrilio.database.BundlePriceDao;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.home.adapters.BundleAdapter;
import com.telrilio.servercalls.BundleRefreshTask;
import com.telrilio.servercalls.LoadMoreBundlesCall;
import com.telrilio.servercalls.StatusCallback;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import model.BundleInfo;
import model.BundlePrice;

import org.json.JSONArray;
import org.json.JSONObject;

public class BundleListFragment extends Fragment implements StatusCallback {

    private RecyclerView recyclerView;
    private RecyclerViewMaterialAdapter adapter;
    /**
     * This is the same list instance passed to BundleAdapter in onViewCreated. Reloads and
     * searches clear and refill it rather than reassigning it, then notify the adapter.
     */
    ArrayList<BundleInfo> bundles;
    SwipeRefreshLayout swipeRefresh;
    GridLayoutManager layoutManager;
    /**
     * These are grid positions read from layoutManager. The end counts as reached when
     * visibleCount plus firstVisiblePosition is at least totalCount, for example 6 + 4 >= 10.
     */
    int firstVisiblePosition, visibleCount, totalCount;
    String userId;
    AsyncTask currentTask;
    SharedPreferences prefs;
    /**
     * The page size and the stored offset are kept as strings from preferences and parsed with
     * Integer.parseInt when an offset is built.
     */
    String pageSize;
    /**
     * searching blocks paging and keeps page results out of the shown list. isResumed makes
     * reloadBundles do nothing between onPause and onResume.
     */
    boolean searching = false, isResumed = true;

    /**
     * Cleared before each page request. Set again by a 200 page result or by any refresh result. A
     * 204 page result leaves it false to mark that no pages remain.
     */
    private boolean hasMore = true;
    private int pageIndex = 0;
    /**
     * offset is sent with the next page request. After a 200 page result it is stored in
     * preferences as the saved offset, and the following offset is built from that.
     */
    int offset = 0;
    String savedOffset = "0";

    /**
     * Registered only between onResume and onPause. Broadcasts without a searchquery extra are
     * ignored.
     */
    BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            if (b.containsKey("searchquery")) {
                String searchTerm = b.getString("searchquery");
                // An empty query ends the search and reloads the full stored list, which may also
                // start a page fetch.
                if (searchTerm.equals("")) {
                    searching = false;
                    reloadBundles();
                    // The list is registered again with the pager header after its contents
                    // change, here and in the search branch.
                    MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView, null);
                } else {
                    searching = true;
                    // Search results replace the list in place. Paging stays off while searching,
                    // so scrolling does not append server pages.
                    bundles.clear();
                    BundleDao bundleDao = new BundleDao(getActivity());
                    bundleDao.open();
                    ArrayList<BundleInfo> results = bundleDao.searchBundles(searchTerm);
                    for (int i = 0; i < results.size(); i++) {
                        bundles.add(results.get(i));
                    }
                    bundleDao.close();
                    adapter.notifyDataSetChanged();
                    MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView, null);
                }
            }
        }
    };

    public static BundleListFragment newInstance() {
        return new BundleListFragment();
    }

    /**
     * This Otto subscriber is registered in onStart and removed in onStop. It forwards each posted
     * ActivityResultEvent to this fragment's onActivityResult, so results that arrive through the
     * bus are handled like direct ones.
     */
    private Object busSubscriber = new Object() {
        @Subscribe
        public void onActivityResult(ActivityResultEvent event) {
            //Handle the result here
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            BundleListFragment.this.onActivityResult(requestCode, resultCode, data);
        }
    };

    /**
     * The task name tells the two server calls apart. Status 200 is success, and 204 (page call
     * only) means no more pages. 401 shows an unauthorized dialog, 400 or 500 a server-issue
     * dialog, and any other code a not-connected dialog.
     */
    @Override
    public void onResult(String taskName, int response, String result) {
        if (taskName.equals(BundleRefreshTask.TAG)) {
            // A refresh result of any status reopens paging.
            hasMore = true;
            try {
                if (response == 200) {
                    // A page request that is still running is cancelled before the list is rebuilt
                    // from the refreshed database.
                    if (currentTask != null) {
                        currentTask.cancel(true);
                    }
                    reloadBundles();
                    swipeRefresh.setRefreshing(false);
                    // Resets the pager header to its unscrolled position when the activity has an
                    // animator.
                    if (MaterialViewPagerHelper.getAnimator(getActivity()) != null) {
                        MaterialViewPagerHelper.getAnimator(getActivity()).onMaterialScrolled(null, 0.0F);
                    }
                } else if (response == 401) {
                    swipeRefresh.setRefreshing(false);
                    AppUtils.showFailureDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (response == 400 || response == 500) {
                    swipeRefresh.setRefreshing(false);
                    AppUtils.showInfoDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    swipeRefresh.setRefreshing(false);
                    AppUtils.showInfoDialog(getActivity(), getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception ex) {
                Log.e("Exception onTaskCompleted", "" + ex.getMessage());
            }
            // This runs after the try as well, so the spinner stops even when an exception was
            // caught.
            swipeRefresh.setRefreshing(false);
        } else if (taskName.equals(LoadMoreBundlesCall.callName)) {
            try {
                if (response == 200) {
                    // An empty body, or a missing or null status, leaves the list, the saved
                    // offset and hasMore unchanged.
                    if (!result.equals("")) {
                        JSONObject resultObj = new JSONObject(result);
                        if (!resultObj.isNull("status")) {
                            JSONArray myJson = resultObj.getJSONArray("bundles");
                            BundleDao bundleDao = new BundleDao(getActivity());
                            BundlePriceDao priceDao = new BundlePriceDao(getActivity());
                            bundleDao.open();
                            priceDao.open();
                            for (int i = 0; i < myJson.length(); i++) {
                                // Each bundle has its own try, so a malformed entry is logged and
                                // the loop moves on. A bundle whose prices fail to parse has
                                // already been inserted, and shown unless searching.
                                try {
                                    BundleInfo bundle = new BundleInfo();
                                    bundle.id = (myJson.getJSONObject(i).getString("bundle_id"));
                                    bundle.name = (myJson.getJSONObject(i).getString("bundle_name"));
                                    bundle.description = (myJson.getJSONObject(i).getString("bundle_description"));
                                    bundle.logo = (myJson.getJSONObject(i).getString("logo"));
                                    bundle.status = (myJson.getJSONObject(i).getString("status"));
                                    bundle.isHotnew = (myJson.getJSONObject(i).getString("is_hotnew"));
                                    bundle.logoBig = (myJson.getJSONObject(i).getString("logo_big"));
                                    bundle.isApproved = (myJson.getJSONObject(i).getString("is_approved"));
                                    bundle.fromSearch = "0";
                                    bundleDao.insertBundle(bundle);
                                    // While search results are shown, new bundles go only to the
                                    // database.
                                    if (!searching)
                                        bundles.add(bundle);
                                    JSONArray myPriceJosn = myJson.getJSONObject(i).getJSONArray("prices");
                                    // replace the stored prices of this bundle
                                    priceDao.deleteByBundleId(bundle.id);
                                    for (int y = 0; y < myPriceJosn.length(); y++) {
                                        BundlePrice price = new BundlePrice();
                                        price.balance = (myPriceJosn.getJSONObject(y).getString("balance"));
                                        price.duration = (myPriceJosn.getJSONObject(y).getString("duration"));
                                        price.disconnectTime = (myPriceJosn.getJSONObject(y).getString("disconnect_time"));
                                        price.planModel = (myPriceJosn.getJSONObject(y).getString("plan_model"));
                                        price.oldBalance = (myPriceJosn.getJSONObject(y).getString("old_balance"));
                                        // double_play and one_time are optional. When they are
                                        // absent or null, those fields keep whatever value
                                        // BundlePrice gives them.
                                        if (!myPriceJosn.getJSONObject(y).isNull("double_play"))
                                            price.doublePlay = (myPriceJosn.getJSONObject(y).getString("double_play"));
                                        if (!myPriceJosn.getJSONObject(y).isNull("one_time"))
                                            price.oneTime = (myPriceJosn.getJSONObject(y).getString("one_time"));
                                        price.bundleId = bundle.id;
                                        priceDao.insertPrice(price);
                                    }
                                } catch (Exception ex) {
                                    Log.e("SQLITE INSERT BUNDLES", "" + ex.getMessage());
                                }
                            }
                            priceDao.close();
                            bundleDao.close();
                            adapter.notifyDataSetChanged();
                            hasMore = true;
                            // The offset of this page becomes the saved offset. For example,
                            // offset 30 is stored as "30" and the next scroll asks for 30 plus the
                            // page size. The commit is synchronous, so the re-read returns the
                            // same value.
                            savedOffset = String.valueOf(offset);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(AppConfig.BUNDLES_STATUS_KEY, savedOffset);
                            editor.commit();
                            savedOffset = prefs.getString(AppConfig.BUNDLES_STATUS_KEY, "");
                        }
                    }
                } else if (response == 204) {
                    // No page lies past this offset. hasMore stays false, so neither scrolling nor
                    // reloads ask again until a refresh result sets it.
                    hasMore = false;
                    adapter.notifyDataSetChanged();
                } else if (response == 401) {
                    // On these codes hasMore is not set again, so paging stays off until a refresh
                    // result arrives.
                    AppUtils.showFailureDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (response == 400 || response == 500) {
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
     * Rebuilds the shown list from every stored bundle and asks for the next page if the end of
     * the grid is on screen.
     */
    public void reloadBundles() {
        if (!isResumed) {
            return;
        }
        // The full list is shown again, so paging applies to it.
        searching = false;
        bundles.clear();
        BundleDao bundleDao = new BundleDao(getActivity());
        bundleDao.open();
        bundles.addAll(bundleDao.getBundles("", ""));
        bundleDao.close();
        adapter.notifyDataSetChanged();
        visibleCount = layoutManager.getChildCount();
        totalCount = layoutManager.getItemCount();
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        // After a reload, when everything fits on screen and more may exist, the next page is
        // fetched at the stored offset (zero when none is stored) plus one page size.
        if (hasMore && (visibleCount + firstVisiblePosition >= totalCount)) {
            // Example: page size "10" and saved offset "20" give offset 30. An empty saved offset
            // gives 10.
            pageSize = prefs.getString(AppConfig.ITEMS_INTERVAL_KEY, "");
            offset = Integer.parseInt(pageSize);
            savedOffset = prefs.getString(AppConfig.BUNDLES_STATUS_KEY, "");
            if (!savedOffset.equals(""))
                offset += Integer.parseInt(savedOffset);
            // Clearing hasMore before the request keeps scroll events from starting a second one.
            hasMore = false;
            requestBundles();
        }
    }

    /**
     * The running task is kept in currentTask so a successful refresh can cancel it. Without a
     * network only a message is shown, and hasMore, already cleared by the caller, stays false.
     */
    public void requestBundles() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            currentTask = new LoadMoreBundlesCall(getActivity(), this).execute(String.valueOf(offset));
        } else {
            AppUtils.showNoConnectionMessage(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle the result
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1500 with result code 200 triggers a reload. Other results go to the
        // superclass alone.
        if (requestCode == 1500 && resultCode == 200) {
            reloadBundles();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bundle_fragment_recyclerview, container, false);
        // Preferences are read here because onViewCreated and onResume, which run later, rely on
        // prefs, userId and pageSize.
        prefs = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, 0);
        // userId, which is sent with each refresh, is read from the LANGUAGES_KEY entry.
        userId = prefs.getString(AppConfig.LANGUAGES_KEY, "");
        pageSize = prefs.getString(AppConfig.ITEMS_INTERVAL_KEY, "");
        savedOffset = prefs.getString(AppConfig.BUNDLES_STATUS_KEY, "");
        return rootView;
    }

    /**
     * These lifecycle and menu overrides only call the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume. Clearing isResumed makes
        // reloads requested while paused do nothing.
        getActivity().unregisterReceiver(searchReceiver);
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MainActivity.searchFragmentTag);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is registered and isResumed set before the reload, so each resume rebuilds
        // the list from the database and may fetch the next page.
        getActivity().registerReceiver(searchReceiver, filter);
        isResumed = true;
        reloadBundles();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus2.getInstance().register(busSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus2.getInstance().unregister(busSubscriber);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        // A refresh starts paging over from zero. After a 200 result,
                        // reloadBundles builds offset again from the preferences.
                        offset = 0;
                        new BundleRefreshTask(getActivity(), BundleListFragment.this).execute(userId);
                    } else {
                        swipeRefresh.setRefreshing(false);
                        AppUtils.showNoConnectionMessage(getActivity());
                    }
                } catch (Exception ex) {
                    Log.e("setOnUpdateTask", "" + ex.getMessage());
                }
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        BundleDao bundleDao = new BundleDao(getActivity());
        bundleDao.open();
        // The list created here is the instance later reloads and searches refill.
        bundles = bundleDao.getBundles("", "");
        bundleDao.close();
        RecyclerViewMaterialAdapter materialViewPagerAdapter = new RecyclerViewMaterialAdapter(new BundleAdapter(bundles, getActivity()), 2);
        adapter = materialViewPagerAdapter;
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // The saved offset is read on every scroll event, so a value just written by
                // onResult takes effect at once.
                savedOffset = prefs.getString(AppConfig.BUNDLES_STATUS_KEY, "");
                if (!searching && hasMore && (visibleCount + firstVisiblePosition >= totalCount)) {
                    try {
                        // Example: saved "20" and page size "10" give offset 30. An empty or
                        // non-numeric value throws before hasMore is cleared, so paging stays open
                        // and the next scroll tries again.
                        offset = Integer.parseInt(savedOffset) + Integer.parseInt(pageSize);
                        hasMore = false;
                        requestBundles();
                    } catch (NumberFormatException ex) {
                        Log.v("NumberFormatException", "" + ex);
                    }
                }
            }
        });
        MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView, null);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With fewer than six bundles, for example five, the header is reset to unscrolled when
        // the tab becomes visible. The null check skips calls made before onViewCreated has filled
        // bundles.
        if (bundles != null && bundles.size() < 6 && isVisibleToUser) {
            MaterialViewPagerHelper.getAnimator(getActivity()).onMaterialScrolled(null, 0.0F);
        }
    }

}
