package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.CastManager;
import com.telrilio.classes.HorizontalListView;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.mobile.home.adapters.DurationPriceAdapter;
import com.telrilio.mobile.home.adapters.MayAlsoLikeMoviesAdapter;
import com.telrilio.mobile.home.adapters.PackageListAdapter;
import com.telrilio.mobile.home.adapters.ServicePricesAdapter2;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.WatchVodFromPackageCall;
import model.BundleInfo;
import model.PackageItem;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;
import java.util.ArrayList;
import java.util.Locale;

public class ShopVODDetailsActivity extends AppCompatActivity implements com.telrilio.servercalls.StatusCallback, com.telrilio.servercalls.StringQuadCallback {

    CastManager castManager;

    TextView durationText;

    ImageView posterImage;
    ImageView posterView;

    TextView titleTextview;
    TextView infoTextview;
    TextView countTextview;

    AlertDialog dialog;
    MenuItem menuItem;
    private Locale locale;
    String channelId;

    ArrayList<String> stringList;
    ArrayList<PackageItem> packages = new ArrayList<>();

    MayAlsoLikeMoviesAdapter mayAlsoLikeMoviesAdapter;

    Boolean isPurchased = false;

    String serviceId = "";
    String videoId = "";
    String balanceKey = "";

    VideoInfo videoInfo = new VideoInfo();
    ServiceInfo serviceInfo = new ServiceInfo();

    SharedPreferences prefs;

    int selectedIndex;

    boolean changed = false;

    ArrayList<ServiceItem> basicPackages = new ArrayList<>();

    ServicePricesAdapter2 basicPricesAdapter;


    DurationPriceAdapter movieAdapter;
    PackageListAdapter packageListAdapter;
    ArrayList<PackageItem> packageListItems = new ArrayList<>();

    boolean isRefreshing = false;

    String genre;
    int selectedId;
    String hasPackages;
    Bundle extras;
    ImageView backdrop;
    ImageButton favoriteButton;

    int pageIndex = 0;

    ArrayList<ServiceItem> serviceItems;

    ArrayList<PackageItem> availableVod = new ArrayList<>();

    String pkgUserId = "";

    ArrayList<BundleInfo> bundles = new ArrayList<>();

    String parentServiceId = "";


    /* shows the dialog for buying access to this service by subscription, package or bundle */

    private void showSubscriptionDialog() {
        try {

            if (!(AppUtils.isNetworkConnected(this))) {
                AppUtils.showWifiFirstAccessDialog(this);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                @SuppressLint("InflateParams") View dialogLayout = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);

                builder.setView(dialogLayout);

                final AlertDialog dialog = builder.create();

                dialog.show();

                VideoDatabase videoDatabase = new VideoDatabase(this);
                videoDatabase.open();


                ServiceDatabase serviceDatabase = new ServiceDatabase(this);

                serviceDatabase.open();

                // serviceInfo is read again from the database each time the dialog opens. The
                // contentType and flags used here and in playVideo come from this lookup. If the
                // lookup returns null, the contentType reads below throw.
                this.serviceInfo = serviceDatabase.getServiceById(this.serviceId);

                serviceDatabase.close();

                // videoDatabase stays open until its close call further down. Only serviceDatabase
                // is closed straight away.
                final ArrayList<VideoInfo> movieList = videoDatabase.getVideosByService(serviceId);


                VodPackageDao vodPackageDao = new VodPackageDao(this);

                vodPackageDao.open();

                ArrayList<PackageItem> packs = vodPackageDao.getAllPackages();

                final Button subscription = dialogLayout.findViewById(R.id.subscription);

                final Button packageBtn = dialogLayout.findViewById(R.id.package_btn);

                final View viewSubscription = dialogLayout.findViewById(R.id.subscription_view);

                final View viewPackage = dialogLayout.findViewById(R.id.package_view);

                final LinearLayout subscriptionBtnLinearLayout = dialogLayout.findViewById(R.id.subscription_btn_linearlayout);

                final LinearLayout packageBtnLinearLayout = dialogLayout.findViewById(R.id.package_btn_linearlayout);

                final LinearLayout subscriptionLinearlayout = dialogLayout.findViewById(R.id.subscription_linearlayout);

                final LinearLayout packageLinearlayout = dialogLayout.findViewById(R.id.packages_linearlayout);

                TextView getText = dialogLayout.findViewById(R.id.get_text);

                getText.setText(getResources().getString(R.string.they_get));

                packageLinearlayout.setVisibility(View.GONE);

                viewSubscription.setVisibility(View.GONE);

                subscription.setTextColor(ContextCompat.getColor(this, R.color.white));

                packageBtn.setTextColor(ContextCompat.getColor(this, R.color.grey));

                viewSubscription.setVisibility(View.GONE);

                viewPackage.setVisibility(View.VISIBLE);

                viewPackage.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

                // hasPackages is an extra that the shown code never sets. If it is null, equals
                // throws here, and the catch at the end of the method logs the exception and
                // leaves the dialog half configured.
                if (hasPackages.equals("0")) {

                    packageBtnLinearLayout.setVisibility(View.GONE);

                    viewSubscription.setVisibility(View.GONE);

                    packageLinearlayout.setVisibility(View.GONE);

                }

                isRefreshing = false;

                TextView dialogtitle = dialogLayout.findViewById(R.id.dialogtitle);

                // The leading "or" wording is used only when the package table holds at least one
                // package. Content types other than "0"–"3" leave the title text from the layout
                // unchanged.
                if (packs.size() > 0) {

                    if (serviceInfo.contentType.equals("0")) {
                        dialogtitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + movieList.size() + " " + getResources().getString(R.string.clips));
                    }
                    if (serviceInfo.contentType.equals("1")) {
                        dialogtitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + movieList.size() + " " + getResources().getString(R.string.movies));
                    }

                    if (serviceInfo.contentType.equals("2")) {
                        dialogtitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + movieList.size() + " " + getResources().getString(R.string.episodes));
                    }

                    if (serviceInfo.contentType.equals("3")) {
                        dialogtitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + movieList.size() + " " + getResources().getString(R.string.plays));
                    }
                } else {

                    if (serviceInfo.contentType.equals("0")) {
                        dialogtitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + movieList.size() + " " + getResources().getString(R.string.clips));
                    }
                    if (serviceInfo.contentType.equals("1")) {
                        dialogtitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + movieList.size() + " " + getResources().getString(R.string.movies));
                    }
                    if (serviceInfo.contentType.equals("2")) {
                        dialogtitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + movieList.size() + " " + getResources().getString(R.string.episodes));
                    }
                    if (serviceInfo.contentType.equals("3")) {
                        dialogtitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + movieList.size() + " " + getResources().getString(R.string.plays));
                    }

                }


                videoDatabase.close();

                final TextView buyinbundle = dialogLayout.findViewById(R.id.buyinbundle);

                buyinbundle.setVisibility(View.GONE);

                final ListView priceListView = dialogLayout.findViewById(R.id.priceslist);

                TextView packagetitle = dialogLayout.findViewById(R.id.packagetitle);

                packagetitle.setText(getResources().getString(R.string.purchased_packages));

                final HorizontalListView packageList = dialogLayout.findViewById(R.id.packagelist);

                final LinearLayout packageLayoutClicked = dialogLayout.findViewById(R.id.package_linearlayout_clicked);

                final LinearLayout packageLayoutNotClicked = dialogLayout.findViewById(R.id.package_linearlayout_not_clicked);

                final GridView packagesgridview = dialogLayout.findViewById(R.id.packages_gridview);

                final TextView priceTextview = dialogLayout.findViewById(R.id.duration);

                final Button buy = dialogLayout.findViewById(R.id.buy);

                packageLayoutNotClicked.setVisibility(View.VISIBLE);

                packageLayoutClicked.setVisibility(View.GONE);

                ServicesPricesStore servicesPricesStore = new ServicesPricesStore(this);

                servicesPricesStore.open();

                ArrayList<ServiceItem> servicePrices = servicesPricesStore.getBasicServicePrices(serviceId);

                basicPackages.clear();

                basicPackages.addAll(servicePrices);

                ArrayList<PackageItem> packageItems2 = vodPackageDao.getUnpurchasedPackagesByType(serviceInfo.contentType);

                packageListItems.clear();

                packageListItems.addAll(packageItems2);


                final HorizontalScrollView horizontalScrollView = dialogLayout.findViewById(R.id.horizontalscrollview);
                horizontalScrollView.setVisibility(View.VISIBLE);
                LinearLayout gallery = dialogLayout.findViewById(R.id.gallery);
                gallery.removeAllViewsInLayout();


                // The inner check repeats this condition. When basic prices exist, the gallery
                // shows bundles if there are any and the service's videos otherwise. Video tiles
                // get no click listener, so only bundle tiles open ShopBundlesDetailsActivity.
                if (basicPackages.size() > 0) {


                    if (basicPackages.size() > 0) {

                        if (bundles.size() > 0) {

                            buyinbundle.setVisibility(View.VISIBLE);

                            buyinbundle.setText(getResources().getString(R.string.buyinbundle));

                            int len = bundles.size();

                            for (int i = 0; i < len; i++) {

                                @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);

                                final TextView bundleId = view.findViewById(R.id.bundleid);

                                final TextView bundleName = view.findViewById(R.id.bundlename);

                                final ImageView bundleButton = view.findViewById(R.id.bundlebutton);

                                bundleId.setText(bundles.get(i).id);

                                bundleName.setText(bundles.get(i).name);

                                MainActivity.imageLoader.k(bundles.get(i).imageUrl, bundleButton, MainActivity.displayOptions);

                                gallery.addView(view);

                                // dialog here is the final local dialog, not the field with the
                                // same name. The bundle id is read back from the hidden TextView
                                // instead of from the loop index, so the listener does not capture
                                // i.
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        dialog.dismiss();
                                        Bundle params = new Bundle();
                                        params.putString("bundleid", bundleId.getText().toString());
                                        params.putString("opengiftdialog", "1");
                                        Intent intent = new Intent(ShopVODDetailsActivity.this, ShopBundlesDetailsActivity.class);
                                        intent.putExtras(params);
                                        startActivity(intent);
                                    }
                                });
                            }

                        } else {

                            buyinbundle.setVisibility(View.GONE);


                            int len = movieList.size();

                            for (int i = 0; i < len; i++) {

                                @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);

                                final TextView bundleId = view.findViewById(R.id.bundleid);

                                final TextView bundleName = view.findViewById(R.id.bundlename);

                                final ImageView bundleButton = view.findViewById(R.id.bundlebutton);

                                bundleId.setText(movieList.get(i).id);

                                bundleName.setText(movieList.get(i).title);

                                MainActivity.imageLoader.k(movieList.get(i).imageUrl, bundleButton, MainActivity.displayOptions);

                                gallery.addView(view);
                            }

                        }
                    }


                } else {

                    // With no basic prices the bundles are always listed, but the heading uses a
                    // different string, the gift-from-bundle text.
                    if (bundles.size() > 0) {

                        buyinbundle.setVisibility(View.VISIBLE);

                        buyinbundle.setText(getResources().getString(R.string.by_vod_from_bundle_rowscrol_gift));

                    } else {

                        buyinbundle.setVisibility(View.GONE);

                    }

                    int len = bundles.size();

                    for (int i = 0; i < len; i++) {

                        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);

                        final TextView bundleId = view.findViewById(R.id.bundleid);

                        final TextView bundleName = view.findViewById(R.id.bundlename);

                        final ImageView bundleButton = view.findViewById(R.id.bundlebutton);

                        bundleId.setText(bundles.get(i).id);

                        bundleName.setText(bundles.get(i).name);

                        MainActivity.imageLoader.k(bundles.get(i).imageUrl, bundleButton, MainActivity.displayOptions);

                        gallery.addView(view);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                dialog.dismiss();
                                Bundle params = new Bundle();
                                params.putString("bundleid", bundleId.getText().toString());
                                params.putString("opengiftdialog", "1");
                                Intent intent = new Intent(ShopVODDetailsActivity.this, ShopBundlesDetailsActivity.class);
                                intent.putExtras(params);
                                startActivity(intent);
                            }
                        });
                    }

                }


                // With no unpurchased packages of this content type, the package tab is hidden and
                // the subscription tab is styled as active.
                if (packageItems2.size() <= 0) {

                    packageBtnLinearLayout.setVisibility(View.GONE);

                    packageLinearlayout.setVisibility(View.GONE);

                    subscription.setTextColor(ContextCompat.getColor(this, R.color.white));

                    packageBtn.setTextColor(ContextCompat.getColor(this, R.color.grey));

                    viewSubscription.setVisibility(View.VISIBLE);

                    viewPackage.setVisibility(View.GONE);

                    viewPackage.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

                }

                servicesPricesStore.close();

                vodPackageDao.close();

                movieAdapter = new DurationPriceAdapter(this, basicPackages, true);

                priceListView.setAdapter(movieAdapter);

                packageListAdapter = new PackageListAdapter(this, packageListItems, true);
                packageList.setAdapter(packageListAdapter);


                // The subscription button starts disabled because it is the active tab by default.
                // Each tab's click handler disables itself and enables the other one.
                subscription.setEnabled(false);
                subscription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        isRefreshing = false;

                        packageBtn.setEnabled(true);

                        subscription.setEnabled(false);

                        subscriptionLinearlayout.setVisibility(View.VISIBLE);
                        packageLinearlayout.setVisibility(View.GONE);

                        subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));

                        packageBtn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));

                        viewSubscription.setVisibility(View.GONE);

                        viewPackage.setVisibility(View.VISIBLE);

                        viewPackage.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));

                        movieAdapter.notifyDataSetChanged();
                    }
                });


                // PlanButtonClickListener gets the same views and the dialog so it can switch the
                // layout to the package tab.
                packageBtn.setOnClickListener(new PlanButtonClickListener(this, packageBtn, subscription, packageList, packagesgridview, packageLayoutNotClicked, packageLayoutClicked, priceTextview, buy, dialog, subscriptionLinearlayout, packageLinearlayout, viewPackage, viewSubscription));

                // With no subscription prices but some packages, the package tab is forced. The
                // subscription tab stays visible only if bundles exist, so the gallery can still
                // be reached.
                if (basicPackages.size() == 0) {

                    if (packageListItems.size() > 0) {


                        if (bundles.size() > 0) {

                            subscriptionBtnLinearLayout.setVisibility(View.VISIBLE);

                            subscription.setVisibility(View.VISIBLE);

                        } else {

                            subscriptionBtnLinearLayout.setVisibility(View.GONE);

                            subscription.setVisibility(View.GONE);

                        }


                        packageBtn.setEnabled(false);

                        subscription.setEnabled(true);

                        // performClick runs the listener right away. The visibility and color
                        // calls after it then override whatever state the listener set.
                        packageBtn.performClick();

                        packageLayoutNotClicked.setVisibility(View.GONE);
                        packageLayoutClicked.setVisibility(View.VISIBLE);

                        subscriptionLinearlayout.setVisibility(View.GONE);
                        packageLinearlayout.setVisibility(View.VISIBLE);

                        subscription.setTextColor(ContextCompat.getColor(this, R.color.grey));

                        packageBtn.setTextColor(ContextCompat.getColor(this, R.color.white));

                        viewSubscription.setVisibility(View.GONE);

                        viewSubscription.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

                        viewPackage.setVisibility(View.VISIBLE);

                        viewPackage.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

                    }

                }

                packageList.setOnItemClickListener(new PlanItemClickListener(ShopVODDetailsActivity.this, packagesgridview, packageLayoutNotClicked, packageLayoutClicked, priceTextview, buy, dialog));

                priceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @SuppressLint("InflateParams")
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                        // The purchase dialog closes before play or contact pick. selectedIndex
                        // keeps the tapped price row so the result of the next step can use it.
                        dialog.dismiss();

                        isRefreshing = false;

                        selectedIndex = arg2;


                        if (ShopVODDetailsActivity.isPlayable(ShopVODDetailsActivity.this)) {

                            ShopVODDetailsActivity.canPlay(ShopVODDetailsActivity.this);

                        } else {
                            // When the content is not playable, the phone contact picker is
                            // launched with request code 22. Its result comes back in
                            // onActivityResult under that code.
                            Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

                            startActivityForResult(pickContactIntent, 22);
                        }

                    }
                });

                // The tab opened first depends on this flag: the package tab when it is "1" and
                // packages exist, otherwise the subscription tab. A click here also overrides the
                // forced state set above.
                if (AppConfig.SETTING_THREE.equals("1")) {

                    if (packageListItems.size() > 0) {

                        packageBtn.performClick();

                    } else {

                        subscription.performClick();
                    }
                } else {

                    subscription.performClick();
                }

            }

        } catch (Exception e) {
            // Any failure while building the dialog is only logged, so a dialog already on screen
            // can be left partly filled.
            Log.v("Exception ", "" + e.getMessage());
        }


    }

    public void setAppLocale(String appLanguage) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // setLocale exists only from API 17. Older versions fall back to assigning the locale
            // field directly.
            config.setLocale(new Locale(appLanguage.toLowerCase()));
        } else {
            config.locale = new Locale(appLanguage.toLowerCase());
        }
        resources.updateConfiguration(config, dm);
    }


    @SuppressLint("InflateParams")
    public void showNetworkErrorDialog(final Activity activity, String message, final String action) {


        // The stored language is reapplied before the dialog is inflated so its strings use the
        // app language. If no language is stored, "" is passed on as the language code.
        setAppLocale(prefs.getString(AppConfig.LANGUAGES_KEY, ""));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View v = activity.getLayoutInflater().inflate(R.layout.showalertdialog_2g_3g_activities, null);

        builder.setView(v);

        TextView title = v.findViewById(R.id.name);

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();


        Button confirmButton = v.findViewById(R.id.confirmed);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Action "1" refreshes the controls and action "2" reopens the purchase dialog.
                // Any other value only dismisses the dialog.
                if (action.equals("1")) {
                    ShopVODDetailsActivity.refreshControls(ShopVODDetailsActivity.this, false, true, false);


                } else if (action.equals("2")) {

                    showPurchaseDialog(true, false);
                }
            }
        });
        Button retryButton = v.findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                AppUtils.showInfoDialog(ShopVODDetailsActivity.this, "", ShopVODDetailsActivity.this.getResources().getString(R.string.cancel_2g));
            }
        });

        title.setText("" + message);

    }





    void openUserProfile() {
        Intent intent = new Intent(this, UserProfile.class);
        Bundle params = new Bundle();
        params.putString("fromshop", "shopbundle");
        intent.putExtras(params);
        startActivity(intent);
    }

    void playVideo(boolean showFree) {

        // The free path adds "pkg_usr_id_fk" and uses request code 3000. The paid paths use 2000,
        // so onActivityResult can tell the two apart.
        if (showFree) {

            Intent intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOActivity.class);

            intent.putExtra("serviceid", serviceId);

            intent.putExtra("videoname", videoInfo.name);

            intent.putExtra("pkg_usr_id_fk", pkgUserId);

            intent.putExtra("videoid", videoInfo.id);

            intent.putExtra("ParentServiceID", parentServiceId);

            startActivityForResult(intent, 3000);


        } else {
            // The series player is used when all three flags are "0" or when episodeFlag is "1".
            // Every other combination uses the single-video player. A null flag throws here.
            if ((this.serviceInfo.seriesFlag.equals("0") && this.serviceInfo.episodeFlag.equals("0") && this.serviceInfo.movieFlag.equals("0")) || (this.serviceInfo.episodeFlag.equals("1"))) {

                Intent intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOWatchSeries.class);

                Bundle params = new Bundle();

                params.putString("serviceid", serviceId);

                params.putString("videoid", videoInfo.id);

                intent.putExtra("videoname", videoInfo.name);

                intent.putExtra("ParentServiceID", parentServiceId);

                intent.putExtras(params);

                startActivityForResult(intent, 2000);


            } else {

                Intent intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOActivity.class);

                intent.putExtra("serviceid", serviceId);

                intent.putExtra("videoname", videoInfo.name);

                intent.putExtra("videoid", videoInfo.id);

                intent.putExtra("ParentServiceID", parentServiceId);

                startActivityForResult(intent, 2000);
            }

        }
    }

    public void loadPurchaseOptions() {

        VodPackageDao vodPackageDao = new VodPackageDao(this);

        vodPackageDao.open();

        this.availableVod.clear();

        // The list is replaced rather than refilled, so the clear call above only empties the old
        // list object.
        this.availableVod = vodPackageDao.getPackagesByTypeAndMinQuantity(serviceInfo.contentType);

        vodPackageDao.close();

        String userId = "", price = "", duration = "";

        // Every pass reads index 0, never index i, so the loop only sets the fields from the first
        // package, and it does so once for each entry in the list. With an empty list nothing is
        // assigned: userId, price and duration stay "" and selectedId keeps its old value.
        for (int i = 0; i < availableVod.size(); i++) {

            this.availableVod.get(0).selected = false;

            String packageId = this.availableVod.get(0).packageId;

            userId = this.availableVod.get(0).userId;

            price = this.availableVod.get(0).price;

            duration = this.availableVod.get(0).duration;

            this.availableVod.get(0).selected = true;

            // Integer.parseInt throws NumberFormatException when packageId is not a plain integer.
            // This method has no try/catch, so the exception goes straight to the caller.
            selectedId = Integer.parseInt(packageId);
        }

        // Stored before the call because playVideo(true) later sends pkgUserId as "pkg_usr_id_fk".
        // If this line moves after the call, that field can be stale when the player starts.
        pkgUserId = userId;

        // The activity is passed as both the context and the callback, so the result arrives
        // through one of the StatusCallback or StringQuadCallback methods. The five name/value
        // pairs are sent in this order.
        new WatchVodFromPackageCall(this, this).execute

                (

                        new String[]{"pkg_usr_id_fk", userId},

                        new String[]{"pkg_price", price},

                        new String[]{"pkg_duration", duration},

                        new String[]{"video_id", videoInfo.id},

                        new String[]{"service_id", serviceId}

                );

    }

    @Override
    public void onResult(String status, String userId, String price, String duration) {

        // This dismisses the field dialog, not the local dialogs built in showSubscriptionDialog
        // and showNetworkErrorDialog. If the field was never assigned it is null and this throws
        // before the call below is made.
        dialog.dismiss();

        pkgUserId = userId;

        // This sends the same request as loadPurchaseOptions, but the package values come from the
        // callback arguments instead of the local package list.
        new WatchVodFromPackageCall(this, this).execute

                (

                        new String[]{"pkg_usr_id_fk", userId},

                        new String[]{"pkg_price", price},

                        new String[]{"pkg_duration", duration},

                        new String[]{"video_id", videoInfo.id},

                        new String[]{"service_id", serviceId}

                );
    }

}
