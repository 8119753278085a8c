/*
 * Shows the child services of one parent service in a scrolling grid under a header that describes
 * the parent, and lets the user open any child. onCreate reads the parent id from the "serviceid"
 * extra, fills the header from the local ServicesDao cache, then starts GetServiceOfParentTask.
 * Results come back through onResult, which keeps only "vod" entries, writes them and their prices
 * to the local stores, and appends them to the list behind ServicesAdapter. Further pages are
 * requested from onScroll as the last item comes into view; pull-to-refresh reloads from offset
 * zero through a separate task, and a child screen finishing with 200 also reloads. The fields
 * pageOffset, isLoadingMore and services are the state shared by these paths.
 */
package com.telrilio.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telrilio.classes.GridViewWithHeaderAndFooter;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.mobile.home.adapters.ServicesAdapter;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.GetServiceOfParentTask;
import com.telrilio.servercalls.GetServiceOfParentPullToRefreshTask;

import model.ServiceInfo;
import model.ServiceItem;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements StatusCallback so both list tasks report back to onResult, and OnScrollListener so
 * the grid's scroll events drive both the header parallax and paging in onScroll.
 */
public class DisplayServicesCategories extends AppCompatActivity implements StatusCallback,AbsListView.OnScrollListener {

    private boolean canLoad = true;
    /**
     * Top of the grid's local visible rectangle as seen by the previous onScroll call; the grid is
     * only moved when this value changes.
     */
    private int lastScrollY = 0;

    /**
     * Static, so the instance set by the most recently created options menu is the one every
     * instance sees. When it is expanded, the toolbar back button only collapses it and does not
     * navigate back.
     */
    public static SearchView searchView;
    /**
     * Page size as stored in preferences, kept as text and parsed on every page request in
     * onScroll; a value that is not an integer makes that request do nothing.
     */
    String pageSizeText;
    String language;
    SharedPreferences pref;
    ImageView headerImage, hotNewImage;
    ImageView executingImage;
    LinearLayoutManager layoutManager;
    TextView descriptionView, titleView,
            nameView;
    /**
     * Id of the parent service whose children are listed; it is the first argument of every list
     * request and the key for the header lookup.
     */
    String serviceId = "";
    /**
     * Backing list for the grid. The same list object is handed to ServicesAdapter in onCreate,
     * and changes made here are followed by notifyDataSetChanged.
     */
    ArrayList<ServiceInfo> services = new ArrayList<ServiceInfo>();


    /**
     * Description line count measured after layout; more than three lines turns on the read more
     * control.
     */
    int lineCount = 0;
    /**
     * Gate for paging in onScroll: set while a list request is outstanding and after the server
     * answers 204, cleared once a page with a status has been stored. A request is sent at the end
     * of the grid only while it is false.
     */
    boolean isLoadingMore = false;

    TextView showMoreView;
    LinearLayout readMoreLayout;
    ImageView readMoreArrow;
    LinearLayout detailsLayout;

    /**
     * Id read from the tapped grid item, used to look the child up in the cache and passed to the
     * next screen.
     */
    String  selectedServiceId="";
    /**
     * Offset sent with the most recent list request. Zero makes onResult treat the answer as a
     * first page; onScroll advances it by the page size, e.g. 0, 20, 40 for a stored size of "20".
     */
    int pageOffset = 0;
    GridViewWithHeaderAndFooter servicesGrid;
    ServicesAdapter servicesAdapter;
    /**
     * Holds the parent after onCreate and updateHeader, but an item tap overwrites it with the
     * tapped child.
     */
    ServiceInfo selectedService;

    /**
     * Item image width given to ServicesAdapter: half the screen width divided by 1.2, e.g. a 1080
     * px screen gives 540 and then 450.
     */
    int imageWidth;
    int halfScreenWidth;
    Bundle intentExtras;
    boolean initialized = false;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Receives the api name, status code and body from either list task. Both branches parse the
     * same JSON shape; they differ in when the list and the cached children are cleared and in
     * which loading indicator they stop.
     */
    @Override
    public void onResult(String taskName, int resultCode, String result) {
        // Each task name selects its own branch; a result from any other task is ignored.
        if (taskName.equals(GetServiceOfParentTask.apiName)) {
            //Hide loading animation
            try {
                executingImage.setVisibility(View.GONE);
                if (resultCode == 200) {


                    // A 200 with an empty body changes neither the list nor isLoadingMore.
                    if (!result.equals("")) {
                        JSONObject wholeResult = new JSONObject(result);

                        // Only the presence of a non-null "status" key is checked, not its value.
                        if (!wholeResult.isNull("status")) {

                                // For a first page the list is emptied and the cached entries for
                                // this parent are removed through deleteByServiceIdFk before the
                                // new ones are written; later pages are appended to what is
                                // already listed.
                                if (pageOffset == 0) {
                                    services.clear();
                                    ServicesDao db = new ServicesDao(DisplayServicesCategories.this);
                                    db.open();
                                    db.deleteByServiceIdFk(serviceId);
                                    db.close();
                                }

                                Log.v("GetServiceOfParent", resultCode + " " + result);
                                ServicesDao serviceDatabase = new ServicesDao(DisplayServicesCategories.this);
                                ServicesPricesStore serviceItemsStore = new ServicesPricesStore(DisplayServicesCategories.this);
                                serviceItemsStore.open();
                                serviceDatabase.open();
                                JSONArray dataset = wholeResult.getJSONArray("services");
                                // Each entry has its own try, so a missing required key (getString
                                // throws JSONException) skips only that entry; entries already
                                // handled stay cached and listed.
                                for (int i = 0; i < dataset.length(); i++) {

                                    try {
                                        JSONObject theapp = dataset.getJSONObject(i);
                                        // Entries of any other service_type are neither cached nor
                                        // shown.
                                        if (theapp.getString("service_type").equals("vod")) {

                                            ServiceInfo newService = new ServiceInfo();
                                            newService.id = theapp.getString("service_id");
                                            newService.name = theapp.getString("service_name");
                                            newService.description = theapp.getString("service_description");
                                            newService.type = theapp.getString("service_type");
                                            newService.logo = theapp.getString("logo");
                                            newService.isPpm = theapp.getString("is_ppm");
                                            newService.isPpv = theapp.getString("is_ppv");
                                            newService.isFree = theapp.getString("is_free");
                                            newService.status = theapp.getString("status");
                                            newService.favId = theapp.getString("fav_id");
                                            newService.isFav = theapp.getString("is_fav");
                                            newService.logoBig = theapp.getString("logo_big");
                                            // service_price and is_bookmark are optional; when
                                            // they are absent or null, the fields keep the
                                            // ServiceInfo defaults.
                                            if (!theapp.isNull("service_price"))
                                                newService.price = theapp.getString("service_price");

                                            if (!theapp.isNull("is_bookmark"))
                                                newService.isBookmark = theapp.getString("is_bookmark");

                                            newService.link = "";

                                            newService.isMovie = theapp.getString("is_movie");
                                            newService.isOwnership = theapp.getString("is_ownership");
                                            newService.isHotnew = theapp.getString("is_hotnew");
                                            newService.serviceCategorie = theapp.getString("service_categorie");

                                            newService.isVideosParent = theapp.getString("is_videos_parent");
                                            newService.serviceIdFk = theapp.getString("service_id_fk");
                                            newService.fromSearch = "1";
                                            // The service is written and listed before its prices
                                            // are read, so a missing or malformed prices array
                                            // still leaves the service in the grid, and only the
                                            // price loop is cut short by the catch below.
                                            serviceDatabase.replaceService(newService);

                                            services.add(newService);

                                            // Only entries flagged as video parents carry prices.
                                            // Their stored prices are removed first, so a shorter
                                            // price list from the server leaves no extra rows
                                            // behind.
                                            if (newService.isVideosParent.equals("1")) {
                                                JSONArray servicePricesArray = theapp.getJSONArray("prices");
                                                serviceItemsStore.deleteServicePricesByService(newService.id);
                                                for (int j = 0; j < servicePricesArray.length(); j++) {
                                                    JSONObject serviceItemObj = servicePricesArray.getJSONObject(j);

                                                    ServiceItem serviceItem = new ServiceItem();
                                                    serviceItem.serviceId = newService.id;
                                                    serviceItem.balance = serviceItemObj.getString("balance");
                                                    serviceItem.duration = serviceItemObj.getString("duration");
                                                    serviceItem.disconnectTime = serviceItemObj.getString("disconnect_time");
                                                    serviceItem.planModel = serviceItemObj.getString("plan_model");
                                                    serviceItem.oldBalance = serviceItemObj.getString("old_balance");
                                                    // one_time is optional for each price entry.
                                                    if (!servicePricesArray.getJSONObject(j).isNull("one_time"))
                                                        serviceItem.oneTime = servicePricesArray.getJSONObject(j).getString("one_time");
                                                    serviceItemsStore.replaceServicePrice(serviceItem);
                                                }
                                            }
                                        }


                                    } catch (Exception exsql) {
                                        Log.v("SQLITE INSERT SERVICES", exsql.getMessage());
                                    }
                                }
                                int a = services.size();
                                Log.v("arraysize", a + "");
                                // Clearing the flag lets onScroll request the next page.
                                isLoadingMore = false;
                                servicesAdapter.notifyDataSetChanged();
                                serviceItemsStore.close();
                                serviceDatabase.close();
                        }
                    }
                } else if (resultCode == 204) {
                    // 204 marks the end of the list. The flag stays set, so onScroll stops
                    // requesting pages until a later page with a status is stored.
                    isLoadingMore = true;
                    servicesAdapter.notifyDataSetChanged();
                    Log.v("LoadMoreServices VOD", resultCode + "");
                } else if (resultCode == 401) {
                    // 401 opens the unauthorized dialog; 400 and 500 report a server problem; any
                    // other code is reported as no connection.
                    AppUtils.showUnauthorizedDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (resultCode == 400 || resultCode == 500) {
                    AppUtils.showMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    AppUtils.showMessageDialog(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception e) {
                // A malformed body or any other failure in this branch is only logged, and the
                // user sees no message.
                Log.v("Exception", e.getMessage());
            }

        } else if (taskName.equals(GetServiceOfParentPullToRefreshTask.apiName)) {
            canLoad = true;
            try {
                if (resultCode == 200) {
                    if (resultCode == 200) {

                            // A refresh replaces the list instead of appending to it. The cached
                            // entries for this parent are removed through deleteByServiceIdFk
                            // before the new ones are stored.
                            services.clear();
                            if (!result.equals("")) {
                                JSONObject wholeResult = new JSONObject(result);

                                if (!wholeResult.isNull("status")) {

                                    ServicesDao serviceDatabase = new ServicesDao(DisplayServicesCategories.this);
                                    ServicesPricesStore serviceItemsStore = new ServicesPricesStore(DisplayServicesCategories.this);
                                    serviceItemsStore.open();
                                    serviceDatabase.open();
                                    serviceDatabase.deleteByServiceIdFk(serviceId);
                                    JSONArray dataset = wholeResult.getJSONArray("services");
                                    for (int i = 0; i < dataset.length(); i++) {

                                        try {
                                            JSONObject theapp = dataset.getJSONObject(i);
                                            if (theapp.getString("service_type").equals("vod")) {

                                                ServiceInfo newService = new ServiceInfo();
                                                newService.id = theapp.getString("service_id");
                                                newService.name = theapp.getString("service_name");
                                                newService.description = theapp.getString("service_description");
                                                newService.type = theapp.getString("service_type");
                                                newService.logo = theapp.getString("logo");
                                                newService.isPpm = theapp.getString("is_ppm");
                                                newService.isPpv = theapp.getString("is_ppv");
                                                newService.isFree = theapp.getString("is_free");
                                                newService.status = theapp.getString("status");
                                                newService.favId = theapp.getString("fav_id");
                                                newService.isFav = theapp.getString("is_fav");
                                                newService.logoBig = theapp.getString("logo_big");
                                                if (!theapp.isNull("service_price"))
                                                    newService.price = theapp.getString("service_price");

                                                if (!theapp.isNull("is_bookmark"))
                                                    newService.isBookmark = theapp.getString("is_bookmark");

                                                newService.link = "";

                                                newService.isMovie = theapp.getString("is_movie");
                                                newService.isOwnership = theapp.getString("is_ownership");
                                                newService.isHotnew = theapp.getString("is_hotnew");
                                                newService.serviceCategorie = theapp.getString("service_categorie");

                                                newService.isVideosParent = theapp.getString("is_videos_parent");
                                                newService.serviceIdFk = theapp.getString("service_id_fk");
                                                newService.fromSearch = "1";
                                                serviceDatabase.replaceService(newService);

                                                services.add(newService);

                                                if (newService.isVideosParent.equals("1")) {
                                                    JSONArray servicePricesArray = theapp.getJSONArray("prices");
                                                    serviceItemsStore.deleteServicePricesByService(newService.id);
                                                    for (int j = 0; j < servicePricesArray.length(); j++) {
                                                        JSONObject serviceItemObj = servicePricesArray.getJSONObject(j);

                                                        ServiceItem serviceItem = new ServiceItem();
                                                        serviceItem.serviceId = newService.id;
                                                        serviceItem.balance = serviceItemObj.getString("balance");
                                                        serviceItem.duration = serviceItemObj.getString("duration");
                                                        serviceItem.disconnectTime = serviceItemObj.getString("disconnect_time");
                                                        serviceItem.planModel = serviceItemObj.getString("plan_model");
                                                        serviceItem.oldBalance = serviceItemObj.getString("old_balance");
                                                        if (!servicePricesArray.getJSONObject(j).isNull("one_time"))
                                                            serviceItem.oneTime = servicePricesArray.getJSONObject(j).getString("one_time");
                                                        serviceItemsStore.replaceServicePrice(serviceItem);
                                                    }
                                                }
                                            }
                                        } catch (Exception exsql) {
                                            Log.v("SQLITE INSERT SERVICES", exsql.getMessage());
                                        }
                                    }
                                    int a = services.size();
                                    // Stops the spinner and lets paging resume. onRefresh reset
                                    // pageOffset to zero, so the next scroll request asks for the
                                    // page after the first, e.g. offset 20 for a page size of
                                    // "20".
                                    swipeRefresh.setRefreshing(false);
                                    isLoadingMore = false;
                                    servicesAdapter.notifyDataSetChanged();
                                    serviceItemsStore.close();
                                    serviceDatabase.close();

                                }
                            }
                    }
                    Log.v("onTaskCompleted VOD", resultCode + "");
                } else if (resultCode == 401) {
                    AppUtils.showUnauthorizedDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (resultCode == 400 || resultCode == 500) {
                    AppUtils.showMessageDialog(this,  getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else if (resultCode == 204) {
                    // Same end-of-list handling as the paging branch, with the spinner also
                    // stopped; the list is left as it was.
                    isLoadingMore = true;
                    swipeRefresh.setRefreshing(false);
                    servicesAdapter.notifyDataSetChanged();
                    Log.v("LoadMoreServices VOD", resultCode + "");
                } else {
                    AppUtils.showMessageDialog(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception e) {
                Log.v("Exception", e.getMessage());
            }
            // Runs after every refresh result, including failures and caught exceptions, so the
            // spinner does not stay on once the task has reported.
            swipeRefresh.setRefreshing(false);
        }
    }


    /**
     * Refills the header from the cached parent row. It re-reads selectedService, so it also puts
     * the parent back after an item tap changed that field. A missing row leaves the header as it
     * was.
     */
    void updateHeader() {
        try {
            ServicesDao serviceDatabase = new ServicesDao(this);
            serviceDatabase.open();
            selectedService = serviceDatabase.getServiceById(serviceId);

            if (selectedService != null) {
                String serviceName = selectedService.name;
                String serviceDescription = selectedService.description;
                String serviceImage = selectedService.logoBig;

                nameView.setText(serviceName);
                descriptionView.setText(serviceDescription);
                // is_hotnew picks the badge: "0" hides it, and "1", "2" and "3" show the
                // newservice, hot and free drawables. Any other value leaves the badge unchanged.
                if (selectedService.isHotnew.equals("0")) {
                    hotNewImage.setVisibility(View.GONE);
                } else if (selectedService.isHotnew.equals("1")) {
                    hotNewImage.setVisibility(View.VISIBLE);
                    hotNewImage.setImageDrawable(ContextCompat.getDrawable(DisplayServicesCategories.this, R.drawable.newservice));
                } else if (selectedService.isHotnew.equals("2")) {
                    hotNewImage.setVisibility(View.VISIBLE);
                    hotNewImage.setImageDrawable(ContextCompat.getDrawable(DisplayServicesCategories.this, R.drawable.hot));
                } else if (selectedService.isHotnew.equals("3")) {
                    hotNewImage.setVisibility(View.VISIBLE);
                    hotNewImage.setImageDrawable(ContextCompat.getDrawable(DisplayServicesCategories.this, R.drawable.free));
                }
                // The big logo loads through the image loader and display options held as static
                // fields on MainActivity.
                MainActivity.imageLoader.displayImage(serviceImage, headerImage, MainActivity.displayOptions);
            }

            serviceDatabase.close();
        } catch (Exception e) {
            Log.e("Exception", "Error!", e);
        }
    }

    /**
     * Starts a list request that uses the current list size as the offset instead of pageOffset,
     * e.g. 40 when 40 services are listed; without a network it shows the no-connection dialog.
     */
    public void loadServices() {

        if (AppUtils.isNetworkAvailable(DisplayServicesCategories.this)) {
            new GetServiceOfParentTask(DisplayServicesCategories.this, DisplayServicesCategories.this).execute(new String[]{serviceId, String.valueOf(services.size())});
        } else {
            AppUtils.showNoConnectionDialog(this);
        }
    }

    /**
     * Switches the app resources to the locale named by the stored language key, lower-cased.
     * Strings fetched after the call use it, while views already inflated keep their text. API 17
     * and later use setLocale, and older releases set the public locale field.
     */
    public void applyLanguage(String language_key) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(language_key.toLowerCase())); // API 17+ only.
        } else {
            conf.locale = new Locale(language_key.toLowerCase());
        }
        resources.updateConfiguration(conf, dm);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // 4000 is the request code used when a child is opened from the grid. A child that
        // finishes with 200 causes a reload from offset zero, which takes the first-page path in
        // onResult.
        if (requestCode == 4000 && resultCode == 200) {
            if (AppUtils.isNetworkAvailable(DisplayServicesCategories.this)) {
                // The list is emptied here, but the grid is only notified when the reload's result
                // arrives.
                services.clear();
                pageOffset = 0;
                new GetServiceOfParentTask(DisplayServicesCategories.this, DisplayServicesCategories.this).execute(new String[]{serviceId, String.valueOf(pageOffset)});
            } else {
                AppUtils.showNoConnectionDialog(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Language and page size both come from the app's shared preferences.
        pref = getSharedPreferences(AppConfig.PREFS_NAME, 0);
        language = pref.getString(AppConfig.LANGUAGES_KEY, "");
        pageSizeText = pref.getString(AppConfig.ITEMS_INTERVAL_KEY, "");
        setContentView(R.layout.vod_services_categorie_layout);
        // Applied after setContentView, so only text fetched later through getResources uses the
        // stored language.
        applyLanguage(pref.getString(AppConfig.LANGUAGES_KEY, ""));

        DisplayMetrics displaymetrics = new DisplayMetrics();
        DisplayServicesCategories.this.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        halfScreenWidth = displaymetrics.widthPixels / 2;
        imageWidth = (int) (halfScreenWidth / 1.2);

        intentExtras = getIntent().getExtras();
        if (intentExtras != null ) {
            if (intentExtras.containsKey("serviceid")) {
                serviceId = intentExtras.getString("serviceid");
                Log.v("serviceid", serviceId + "");
            }
        }
        ServicesDao serviceDatabase = new ServicesDao(this);
        serviceDatabase.open();
        // The parent is read from the local cache before any network call. When the service id is
        // not cached, the header keeps its layout defaults.
        selectedService = serviceDatabase.getServiceById(serviceId);

        servicesGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.recyclerview);

        executingImage = (ImageView) findViewById(R.id.executing);

        // The animation runs until the first GetServiceOfParentTask result hides it in onResult;
        // refresh results leave it alone.
        AppUtils.startLoadingAnimation(DisplayServicesCategories.this, executingImage);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(ContextCompat.getDrawable(DisplayServicesCategories.this, R.drawable.ic_action_back));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // When the search view is expanded, the back arrow only collapses it. Otherwise it
                // navigates back.
                if (searchView != null && !searchView.isIconified()) {
                    searchView.onActionViewCollapsed();
                } else {

                    try {
                        onBackPressed();
                    } catch (Exception ex) {
                        finish();
                        Log.v("Toolbar EX", ex.getMessage() + "");
                    }
                }
            }
        });

        // The header is inflated against the grid for its layout params but not attached, then
        // added to the grid with its selectable flag set to false.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_services_categories_header, servicesGrid, false);
        headerImage = (ImageView) header.findViewById(R.id.listHeaderImage);

        descriptionView = (TextView) header.findViewById(R.id.description);

        nameView = (TextView) header.findViewById(R.id.bundle_name);
        hotNewImage = (ImageView) header.findViewById(R.id.hot_new);

        readMoreLayout = (LinearLayout) header.findViewById(R.id.readmore_linearLayout);
        detailsLayout = (LinearLayout) header.findViewById(R.id.dd);

        readMoreArrow = (ImageView) header.findViewById(R.id.readmore_arrow);

        showMoreView = (TextView) header.findViewById(R.id.txtShowmore);
        servicesGrid.addHeaderView(header, null, false);

        // The line count is only known after layout, so the check is posted to run once the
        // description has been measured. More than three lines collapses it to three and shows
        // read more with a down arrow; three or fewer shows the full text and hides the control.
        descriptionView.post(new Runnable() {
            @Override
            public void run() {

                lineCount = descriptionView.getLineCount();
                if (lineCount > 3) {
                    descriptionView.setMaxLines(3);
                    showMoreView.setText(getResources().getString(R.string.read_more));
                    readMoreLayout.setVisibility(View.VISIBLE);
                    readMoreArrow.setImageDrawable(ContextCompat.getDrawable(DisplayServicesCategories.this, R.drawable.arrow_downn));
                } else if (lineCount <= 3) {
                    descriptionView.setMaxLines(Integer.MAX_VALUE);
                    showMoreView.setVisibility(View.GONE);
                    readMoreLayout.setVisibility(View.GONE);
                    showMoreView.setText("");
                } else {
                    descriptionView.setMaxLines(Integer.MAX_VALUE);
                    showMoreView.setText(getResources().getString(R.string.read_less));
                    readMoreArrow.setImageDrawable(ContextCompat.getDrawable(DisplayServicesCategories.this, R.drawable.arrow_upp));
                    readMoreLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        readMoreArrow.setSoundEffectsEnabled(false);
        readMoreLayout.setSoundEffectsEnabled(false);
        // The click toggles by comparing the label with the localized read more and read less
        // strings, ignoring case, so the label text doubles as the expanded or collapsed state.
        // Collapsing also scrolls the grid back to the top.
        readMoreLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (showMoreView.getText().toString().equalsIgnoreCase(getResources().getString(R.string.read_more))) {
                    descriptionView.setMaxLines(Integer.MAX_VALUE);
                    showMoreView.setText(getResources().getString(R.string.read_less));
                    readMoreArrow.setImageDrawable(ContextCompat.getDrawable(DisplayServicesCategories.this, R.drawable.arrow_upp));
                } else if (showMoreView.getText().toString().equalsIgnoreCase(getResources().getString(R.string.read_less))) {
                    descriptionView.setMaxLines(3);
                    showMoreView.setText(getResources().getString(R.string.read_more));
                    servicesGrid.smoothScrollToPosition(0);
                    readMoreArrow.setImageDrawable(ContextCompat.getDrawable(DisplayServicesCategories.this, R.drawable.arrow_downn));
                }
                // Called after either toggle, and also when the label matches neither string.
                servicesAdapter.notifyDataSetChanged();
            }
        });
        readMoreArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Arrow taps go to the layout's listener, so both views toggle the same way.
                readMoreLayout.performClick();
            }
        });


        // Runs before the adapter is built, so selectedService holds the parent whose isMovie
        // value the adapter receives; with no cached parent the adapter gets an empty string.
        updateHeader();

        servicesAdapter = new ServicesAdapter(services, DisplayServicesCategories.this, selectedService != null ? selectedService.isMovie : "", imageWidth);
        servicesGrid.setAdapter(servicesAdapter);

        // isLoadingMore is set before the first request so that scroll events during the load do
        // not start a second one. Without a network it stays false and no request is sent.
        if (AppUtils.isNetworkAvailable(DisplayServicesCategories.this)) {
            isLoadingMore = true;
            new GetServiceOfParentTask(DisplayServicesCategories.this, DisplayServicesCategories.this).execute(new String[]{serviceId, String.valueOf(pageOffset)});
        } else {
            AppUtils.showNoConnectionDialog(this);
        }

        serviceDatabase.close();


        servicesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // The child id comes from a TextView with id serviceid inside the tapped item
                    // view, so the item layout ServicesAdapter uses must contain one. If the cache
                    // has no row for that id, the next dereference throws, the catch only logs it,
                    // and nothing opens.
                    TextView selectedsrv = (TextView) view.findViewById(R.id.serviceid);
                    selectedServiceId = "" + selectedsrv.getText().toString();
                    ServicesDao serviceDatabase = new ServicesDao(DisplayServicesCategories.this);
                    serviceDatabase.open();
                    selectedService = serviceDatabase.getServiceById(selectedServiceId);
                    serviceDatabase.close();


                    if (AppUtils.isNetworkAvailable(DisplayServicesCategories.this)) {
                        // A child flagged "0" opens another instance of this screen for that
                        // child, so categories nest; any other value opens the detail screen. Both
                        // use request code 4000, so a 200 result reloads this list.
                        if (selectedService.isVideosParent.equals("0")) {

                            Intent intent = new Intent(DisplayServicesCategories.this, DisplayServicesCategories.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("serviceid", selectedServiceId);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 4000);
                        } else {
                            Intent intent = new Intent(DisplayServicesCategories.this, DisplayVODServiceDetails.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("serviceid", selectedServiceId);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 4000);
                        }
                    } else {
                        AppUtils.showNoConnectionDialog(DisplayServicesCategories.this);
                    }

                } catch (Exception e) {
                    Log.v("gridview ex", e.getMessage() + "");
                }
            }
        });

        // onScroll handles both the parallax offset and the paging trigger.
        servicesGrid.setOnScrollListener(this);


        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    if (AppUtils.isNetworkAvailable(DisplayServicesCategories.this)) {
                        if (AppUtils.isNetworkAvailable(DisplayServicesCategories.this)) {
                            // Resets paging before the refresh request: offset zero and
                            // isLoadingMore set, so onScroll cannot start a page request while the
                            // refresh runs.
                            pageOffset = 0;
                            isLoadingMore = true;
                            new GetServiceOfParentPullToRefreshTask(DisplayServicesCategories.this, DisplayServicesCategories.this).execute(new String[]{serviceId, String.valueOf(pageOffset)});
                        } else {
                            AppUtils.showNoConnectionDialog(DisplayServicesCategories.this);
                        }
                    } else {
                        // With no network the spinner the gesture started is stopped here, because
                        // no result will arrive to stop it.
                        swipeRefresh.setRefreshing(false);
                        AppUtils.showNoConnectionDialog(DisplayServicesCategories.this);
                    }
                } catch (Exception e) {
                    Log.v("setOnUpdateTask", e.getMessage());
                }
            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vod_menu, menu);
        MenuItem item = menu.findItem(R.id.searchvod);
        // This static searchView is the one the toolbar back handler checks before navigating.
        searchView = (SearchView) item.getActionView();

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("onDestroy", "VOD onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {

            // Choosing search finishes this screen and then opens SearchNewActivity, so leaving
            // search does not return to this list.
            case R.id.searchvod:
                finish();
                startActivityForResult(new Intent(DisplayServicesCategories.this, SearchNewActivity.class),5000);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        Log.v("onPause", "onPause");
        super.onPause();
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
           // The grid's Y is set to half the visible rectangle's top, e.g. a top of 300 px gives
           // 150. The check below skips setY when the top has not changed since the previous call.
           Rect rect = new Rect();
           servicesGrid.getLocalVisibleRect(rect);

               // Move the grid by half of the scrolled distance
               if (lastScrollY != rect.top) {
                   lastScrollY = rect.top;
                   double a = lastScrollY /2.0;
                   servicesGrid.setY((float) a);

               }

        // Paging fires when the last item is visible, e.g. first 30 plus visible 10 equals total
        // 40, and no request is outstanding. If the stored page size is not an integer, the parse
        // throws before either field changes, so nothing is sent and the check runs again on the
        // next scroll.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !isLoadingMore) {
            try {
                pageOffset += Integer.parseInt(pageSizeText);
                isLoadingMore = true;
                new GetServiceOfParentTask(DisplayServicesCategories.this, DisplayServicesCategories.this).execute(new String[]{serviceId, String.valueOf(pageOffset)});
            } catch (NumberFormatException e) {
                Log.v("NumberFormatException", "" + e);
            }
        }
    }

    /**
     * Scroll state changes are not used; all scroll work happens in onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences pref = getSharedPreferences(AppConfig.PREFS_NAME, 0);
        // Re-applies the stored language each time the screen starts, so a language saved while it
        // was stopped applies to resources fetched afterwards.
        applyLanguage(pref.getString(AppConfig.LANGUAGES_KEY, ""));
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
