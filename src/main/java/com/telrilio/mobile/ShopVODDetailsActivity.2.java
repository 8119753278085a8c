package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.CastManager;
import com.telrilio.classes.HorizontalListView;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.mobile.home.adapters.DurationPriceAdapter;
import com.telrilio.mobile.home.adapters.EpisodeAdapter;
import com.telrilio.mobile.home.adapters.MayAlsoLikeMoviesAdapter;
import com.telrilio.mobile.home.adapters.PackageListAdapter;
import com.telrilio.servercalls.MakeServicePurchaseCall;
import com.telrilio.servercalls.ServicePurchaseTask;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.WatchVodFromPackageCall;

import model.BundleItem;
import model.PackageItem;
import model.PackageTypeModel;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

// Builds the subscription dialog: bundle gallery, service price list, package menu and the purchase calls.
public class ShopVODDetailsActivity extends AppCompatActivity implements StatusCallback, StringQuadCallback {

    String hasPackages;
    SharedPreferences preferences;
    ServiceItem selectedService;
    String displayName;
    PackageItem selectedPackage;
    private Locale locale;
    MayAlsoLikeMoviesAdapter mayAlsoLikeAdapter;
    DurationPriceAdapter episodeAdapter;
    EpisodeAdapter detailAdapter2;
    PackageListAdapter packageAdapter;
    int selectedId;
    CastManager castManager;
    AlertDialog dialog;
    ArrayList<String> idList;
    ArrayList<ServiceItem> serviceList;
    ArrayList<String> stringList;
    MenuItem menuItem;
    RelativeLayout rootLayout;

    TextView subtitleText,descriptionText,countView,durationView2;
    ImageButton backButton3;
    Bundle extras;
    ImageView posterImage,thumbnailImage;

    ArrayList<PackageItem> packages = new ArrayList<>();
    Boolean isPurchased = false;
    String serviceId = "";
    String videoId = "";
    String videoName = "";
    VideoInfo videoInfo = new VideoInfo();
    ServiceInfo subscriptionInfo = new ServiceInfo();
    boolean dataLoaded = false;
    boolean firstLoad = true;
    ArrayList<ServiceItem> bundlePackages = new ArrayList<>();
    int currentIndex = 0;
    ArrayList<PackageItem> packageItems = new ArrayList<>();
    ArrayList<PackageItem> availableVod = new ArrayList<>();
    ArrayList<PackageItem> availablePackages = new ArrayList<>();
    String pkgUserId = "";
    ArrayList<PackageTypeModel> audioTracks = new ArrayList<>();
    boolean foundInList = false;
    ArrayList<BundleItem> bundles = new ArrayList<>();
    String continueWatchingFlag = "";
    String paymentMode = "";


    /**
     * Shows the subscription dialog for serviceId, with a subscription tab (price list and bundle
     * gallery) and a package tab. gift goes to the price adapter, and increaseSpeed is sent as "1"
     * or "0" with every purchase call. packagesMode is not read here. Any exception is logged and
     * swallowed, so a failure partway can leave the dialog half built.
     */
    private void showSubscriptionDialog(final boolean gift, boolean packagesMode, final boolean increaseSpeed) {
        try {

            // Without a connection nothing is built and no dialog is shown.
            if (!AppUtils.isConnected(this)) {
                AppUtils.showNotConnected(this);
                return;
            }
            // Any "continueWatching" extra, whatever its value, resets the flag to "0". extras
            // must be non-null here, or the catch below swallows the failure before any dialog
            // appears.
            if(extras.containsKey("continueWatching")){
                continueWatchingFlag = "0";
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View mView = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
            builder.setView(mView);
            // This local dialog shadows the dialog field. Every listener below dismisses this
            // instance, not the field.
            final AlertDialog dialog = builder.create();
            dialog.show();

            VideoDatabase db = new VideoDatabase(this);
            db.open();

            ServiceDatabase serviceDatabase = new ServiceDatabase(this);
            serviceDatabase.open();
            // subscriptionInfo.contentType drives the title, the owned and for-sale package
            // queries, and the usable-package query, so it must be loaded before any of them.
            subscriptionInfo = serviceDatabase.getServiceById(serviceId);
            serviceDatabase.close();

            // VOD totals for this service, shown in the dialog title below.
            ArrayList<VideoInfo> purchasedVideo = db.getVideosByService(serviceId);
            // This count appears in the title, and in the no-bundle branch the same list also
            // fills the gallery.
            int count = purchasedVideo.size();

            VodPackageDao packageDao = new VodPackageDao(this);
            packageDao.open();
            // packageDao stays open until it is closed further down. The owned and by-type queries
            // below depend on it being open.
            ArrayList<PackageItem> allPackages = packageDao.getAllPackages();

            final Button btnSubscription =  mView.findViewById(R.id.subscription);
            final Button btnPackage = mView.findViewById(R.id.package_btn);
            final View viewSubscription = mView.findViewById(R.id.subscription_view);
            final View viewPackage = mView.findViewById(R.id.package_view);
            LinearLayout layoutButtonSubscription = mView.findViewById(R.id.subscription_btn_linearlayout);
            LinearLayout layoutButtonPackage = mView.findViewById(R.id.package_btn_linearlayout);
            final LinearLayout linearLayoutSubscription = mView.findViewById(R.id.subscription_linearlayout);
            final LinearLayout linearLayoutPackage = mView.findViewById(R.id.packages_linearlayout);
            TextView title = mView.findViewById(R.id.get_text);
            title.setText(getResources().getString(R.string.you_get));
            linearLayoutPackage.setVisibility(View.GONE);
            viewSubscription.setVisibility(View.GONE);

            btnSubscription.setTextColor(ContextCompat.getColor(this, R.color.white));
            btnPackage.setTextColor(ContextCompat.getColor(this, R.color.grey));
            viewSubscription.setVisibility(View.GONE);
            viewPackage.setVisibility(View.VISIBLE);
            viewPackage.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

            // hasPackages is compared with equals, so a null value throws and the whole dialog
            // setup is abandoned.
            if (hasPackages.equals("0")) {
                layoutButtonPackage.setVisibility(View.GONE);
                viewSubscription.setVisibility(View.GONE);
                linearLayoutPackage.setVisibility(View.GONE);
            }

            TextView dialogTitle = mView.findViewById(R.id.dialogtitle);

            // When any package exists, the title is prefixed with the "or" string to present the
            // subscription as an alternative. contentType "0" to "3" picks the unit word. Any
            // other value leaves the title unset.
            if (allPackages.size() > 0) {
                if (subscriptionInfo.contentType.equals("0")) {
                    dialogTitle.setText((getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + count + " " + getResources().getString(R.string.clips)));
                }

                if (subscriptionInfo.contentType.equals("1")) {
                    dialogTitle.setText((getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + count + " " + getResources().getString(R.string.movies)));
                }

                if (subscriptionInfo.contentType.equals("2")) {
                    dialogTitle.setText((getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + count + " " + getResources().getString(R.string.episodes)));

                }

                if (subscriptionInfo.contentType.equals("3")) {
                    dialogTitle.setText((getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + count + " " + getResources().getString(R.string.plays)));

                }

            } else {
                if (subscriptionInfo.contentType.equals("0")) {
                    dialogTitle.setText((getResources().getString(R.string.subscribe_to_access) + " " + count + " " + getResources().getString(R.string.clips)));
                }

                if (subscriptionInfo.contentType.equals("1")) {
                    dialogTitle.setText((getResources().getString(R.string.subscribe_to_access) + " " + count + " " + getResources().getString(R.string.movies)));
                }

                if (subscriptionInfo.contentType.equals("2")) {
                    dialogTitle.setText((getResources().getString(R.string.subscribe_to_access) + " " + count + " " + getResources().getString(R.string.episodes)));

                }

                if (subscriptionInfo.contentType.equals("3")) {
                    dialogTitle.setText((getResources().getString(R.string.subscribe_to_access) + " " + count + " " + getResources().getString(R.string.plays)));

                }
            }
            // db is closed only after purchasedVideo has been read. The gallery later reads the
            // list in memory, not the database.
            db.close();

            final TextView buyInbundleText =  mView.findViewById(R.id.buyinbundle);
            buyInbundleText.setVisibility(View.GONE);

            final ListView listView =  mView.findViewById(R.id.priceslist);
            TextView packageTitle = mView.findViewById(R.id.packagetitle);
            packageTitle.setText(getResources().getString(R.string.purchased_packages));

            final HorizontalListView packageListView = mView.findViewById(R.id.packagelist);

            final LinearLayout layoutPackageClicked =  mView.findViewById(R.id.package_linearlayout_clicked);
            final LinearLayout layoutPackageNotClicked =  mView.findViewById(R.id.package_linearlayout_not_clicked);
            final GridView packagesDetailList = mView.findViewById(R.id.packages_gridview);
            final TextView duration =  mView.findViewById(R.id.duration);
            final Button price =  mView.findViewById(R.id.buy);
            layoutPackageNotClicked.setVisibility(View.VISIBLE);
            layoutPackageClicked.setVisibility(View.GONE);

            ServicesPricesStore servicesPricesStore = new ServicesPricesStore(this);
            servicesPricesStore.open();
            ArrayList<ServiceItem> servicePriceList = servicesPricesStore.getPricesByService(serviceId);
            servicesPricesStore.close();

            // bundlePackages is a field shared with the price adapter and the list click handler.
            // It is cleared first so that reopening the dialog does not append duplicate prices.
            bundlePackages.clear();
            bundlePackages.addAll(servicePriceList);

            availablePackages = packageDao.getOwnedPackages(subscriptionInfo.contentType);

            final HorizontalScrollView horizontalScrollView =  mView.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.VISIBLE);
            final LinearLayout gallery =  mView.findViewById(R.id.gallery);
            gallery.removeAllViewsInLayout();


            // With no service prices, any bundle is the only way to buy. The gallery then lists
            // bundles under a different caption.
            if (bundlePackages.size() <= 0) {
                if (bundles.size() > 0) {
                    buyInbundleText.setVisibility(View.VISIBLE);
                    buyInbundleText.setText(getResources().getString(R.string.by_vod_from_bundle_rowscrol));

                } else {
                    buyInbundleText.setVisibility(View.GONE);
                }

                for (int i = 0; i < bundles.size(); i++) {

                    View item = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);

                    TextView bundleId =  item.findViewById(R.id.bundleid);
                    bundleId.setText(bundles.get(i).id);

                    TextView bundleName =  item.findViewById(R.id.bundlename);
                    bundleName.setText(bundles.get(i).name);

                    ImageView image =  item.findViewById(R.id.bundlebutton);
                    MainActivity.imageLoader.k(bundles.get(i).imageUrl, image, MainActivity.displayOptions);

                    gallery.addView(item);

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes before the bundle screen opens. The result returns
                            // with request code 2000.
                            dialog.dismiss();

                            Bundle args = new Bundle();
                            args.putString("bundleid", bundleId.getText().toString());
                            args.putString("opensubscriptiondialog", "1");
                            args.putString("service_id", serviceId);
                            Intent i = new Intent(ShopVODDetailsActivity.this, ShopBundlesDetailsActivity.class);
                            i.putExtras(args);
                            startActivityForResult(i, 2000);

                        }
                    });
                }

            }
            else if (bundlePackages.size() > 0) {
                // Prices exist. Bundles are shown as an extra option if there are any, otherwise
                // the gallery lists the service's videos.
                if (bundles.size() > 0) {
                    buyInbundleText.setVisibility(View.VISIBLE);
                    buyInbundleText.setText(getResources().getString(R.string.buyinbundle));

                    for (int i = 0; i < bundles.size(); i++) {

                        View item = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);

                        TextView bundleId =  item.findViewById(R.id.bundleid);
                        bundleId.setText(bundles.get(i).id);

                        TextView bundleName =  item.findViewById(R.id.bundlename);
                        bundleName.setText(bundles.get(i).name);

                        ImageView image =  item.findViewById(R.id.bundlebutton);
                        MainActivity.imageLoader.k(bundles.get(i).imageUrl, image, MainActivity.displayOptions);

                        gallery.addView(item);

                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                Bundle args = new Bundle();
                                args.putString("bundleid", bundleId.getText().toString());
                                args.putString("opensubscriptiondialog", "1");
                                args.putString("service_id", serviceId);
                                Intent i = new Intent(ShopVODDetailsActivity.this, ShopBundlesDetailsActivity.class);
                                i.putExtras(args);
                                startActivityForResult(i, 2000);

                            }
                        });
                    }
                } else {
                    buyInbundleText.setVisibility(View.GONE);

                    // These video tiles get no click listener and are display only.
                    for (int i = 0; i < purchasedVideo.size(); i++) {

                        View item = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);

                        TextView bundleId =  item.findViewById(R.id.bundleid);
                        bundleId.setText(purchasedVideo.get(i).id);

                        TextView bundleName =  item.findViewById(R.id.bundlename);
                        bundleName.setText(purchasedVideo.get(i).name);

                        ImageView image =  item.findViewById(R.id.bundlebutton);
                        MainActivity.imageLoader.k(purchasedVideo.get(i).imageUrl, image, MainActivity.displayOptions);

                        gallery.addView(item);

                    }
                }
            }

            // Owned packages hide the price list; otherwise packages for sale are listed.
            boolean purchasable;
            // Owning any package of this content type switches the dialog to owned mode. The price
            // list, gallery and title are hidden, and only owned packages are offered.
            if (availablePackages.size() > 0) {
                horizontalScrollView.setVisibility(View.GONE);
                packageTitle.setText(getResources().getString(R.string.owenedpackages));
                listView.setVisibility(View.GONE);
                dialogTitle.setVisibility(View.GONE);

                packageItems.clear();
                // This re-queries the same owned list so that packageItems is filled from fresh
                // data below.
                availablePackages = packageDao.getOwnedPackages(subscriptionInfo.contentType);
                purchasable = false;
            } else {

                packageTitle.setText(getResources().getString(R.string.purchased_packages));
                horizontalScrollView.setVisibility(View.VISIBLE);
                packageItems.clear();

                // Nothing is owned, so every package of this type is offered for sale.
                availablePackages = packageDao.getPackagesByType(subscriptionInfo.contentType);
                purchasable = true;
            }

            // With no packages in either mode, the package tab is removed and only subscription
            // remains.
            if (availablePackages.size() <= 0) {
                layoutButtonPackage.setVisibility(View.GONE);
                linearLayoutPackage.setVisibility(View.GONE);

                btnSubscription.setTextColor(ContextCompat.getColor(this, R.color.white));
                btnPackage.setTextColor(ContextCompat.getColor(this, R.color.grey));
                viewSubscription.setVisibility(View.VISIBLE);
                viewPackage.setVisibility(View.GONE);

                viewPackage.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

            }
            // packageDao must not be used after this point. Later lookups open their own DAO.
            packageDao.close();

            episodeAdapter = new DurationPriceAdapter(this, bundlePackages, gift);
            listView.setAdapter(episodeAdapter);

            // packageItems holds owned packages in owned mode and packages for sale otherwise. The
            // list click handler branches on each item's owned flag.
            packageItems.addAll(availablePackages);

            if (purchasable) {
                packageAdapter = new PackageListAdapter(this, packageItems, purchasable);
                packageListView.setAdapter(packageAdapter);
            } else {
                // In owned mode this dialog closes straight away. A saved entry, usable packages
                // or the plan dialog take over instead.
                dialog.dismiss();
                findSavedEntry();
                // findSavedEntry sets foundInList to report a match. It is reset here so the next
                // call starts false, and setup stops because the entry has been dealt with.
                if (foundInList) {
                    foundInList = false;
                    return;
                }

                if (packageItems.size() > 0) {
                    VodPackageDao dao = new VodPackageDao(this);
                    dao.open();
                    availableVod.clear();
                    // Owned packages may exist while none are usable. In that case
                    // showPlanDialog(true) is called instead of loading purchase options.
                    availableVod = dao.getUsablePackages(subscriptionInfo.contentType);
                    dao.close();
                    if (availableVod.size() > 0) {
                        loadPurchaseOptions();

                    } else {
                        showPlanDialog(true);
                    }

                }
            }


            // Disabled because the subscription tab is the current one; each tab button disables
            // itself while active.
            btnSubscription.setEnabled(false);

            btnSubscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnPackage.setEnabled(true);

                    btnSubscription.setEnabled(false);

                    linearLayoutSubscription.setVisibility(View.VISIBLE);
                    linearLayoutPackage.setVisibility(View.GONE);


                    btnSubscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));
                    btnPackage.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));

                    viewSubscription.setVisibility(View.GONE);
                    viewPackage.setVisibility(View.VISIBLE);
                    viewPackage.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));

                    episodeAdapter.notifyDataSetChanged();
                }
            });

            final LinearLayout finalLayoutPackageNotClicked = layoutPackageNotClicked;
            final LinearLayout finalLayoutPackageClicked = layoutPackageClicked;
            final LinearLayout finalLinearLayoutSubscription = linearLayoutSubscription;
            final TextView finalDuration = duration;
            final Button finalPrice = price;
            final GridView finalPackagesDetailList = packagesDetailList;
            btnPackage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnPackage.setEnabled(false);
                    btnSubscription.setEnabled(true);
                    // Opening the package tab always selects the first package. packageItems must
                    // be non-empty here, or get(0) throws.
                    selectedPackage = packageItems.get(0);
                    for (int i = 0; i < packageItems.size(); i++) {
                        packageItems.get(i).selected = false;
                        String id = packageItems.get(i).id;
                        if (id.equals(packageItems.get(0).id)) {
                            packageItems.get(i).selected = true;
                            // Package ids must be numeric strings, or parseInt throws and the
                            // handler aborts.
                            selectedId = Integer.parseInt(id);
                        }
                    }

                    // packages only grows, and each tab open or item click appends the whole list
                    // again.
                    packages.addAll(packageItems);
                    packageAdapter = new PackageListAdapter(ShopVODDetailsActivity.this, packageItems, purchasable);
                    packageListView.setAdapter(packageAdapter);

                    VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(ShopVODDetailsActivity.this);
                    vodPackageTypeDao.open();
                    audioTracks.clear();
                    audioTracks = vodPackageTypeDao.getTypesByPackage(selectedPackage.id);
                    vodPackageTypeDao.close();
                    detailAdapter2 = new EpisodeAdapter(ShopVODDetailsActivity.this, audioTracks);
                    finalPackagesDetailList.setAdapter(detailAdapter2);
                    finalLayoutPackageNotClicked.setVisibility(View.GONE);
                    finalLayoutPackageClicked.setVisibility(View.VISIBLE);

                    // Duration is in hours. For example 60 hours gives 2.5 days, so dy is 2 and
                    // rawY is 12, shown as "2 days 12 hours". 0 means permanent access.
                    float duration = Float.parseFloat(selectedPackage.duration) / 24;
                    int dy = (int) duration;
                    String days = String.valueOf(dy);
                    float rawY = (duration - dy) * 24;
                    // %.0f rounds, so a fraction like 11.9999 hours from float error still shows
                    // as 12.
                    String hrs = String.format("%.0f", rawY);
                    if (duration == 0) {
                        finalDuration.setText(getResources().getString(R.string.permanent_access));
                    } else if (duration < 1) {
                        String startText = getResources().getString(R.string.valid_for) + " ";
                        String endText = " " + getResources().getString(R.string.hours);
                        SpannableString ss = new SpannableString(startText + hrs + endText);
                        ss.setSpan(new RelativeSizeSpan(1.25f), startText.length(), startText.length() + hrs.length(), 0);
                        // This colour span covers indexes 0 to hrs.length, so it lands on the
                        // start of the prefix rather than the hour digits.
                        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hrs.length(), 0);
                        finalDuration.setText(ss);
                    } else if (duration >= 1) {
                        if (rawY > 0) {
                            String startText = getResources().getString(R.string.valid_for) + " ";
                            String midText = " " + getResources().getString(R.string.days) + " ";
                            String endText = " " + getResources().getString(R.string.hours);
                            SpannableString ss = new SpannableString(startText + days + midText + hrs + endText);
                            ss.setSpan(new RelativeSizeSpan(1.25f), startText.length(), startText.length() + days.length(), 0);
                            ss.setSpan(new RelativeSizeSpan(1.25f), startText.length() + days.length() + midText.length(), startText.length() + days.length() + midText.length() + hrs.length(), 0);
                            ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);
                            finalDuration.setText(ss);
                        } else {
                            String startText = getResources().getString(R.string.valid_for) + " ";
                            String endText = " " + getResources().getString(R.string.days);
                            SpannableString ss = new SpannableString(startText + days + endText);
                            ss.setSpan(new RelativeSizeSpan(1.25f), startText.length(), startText.length() + days.length(), 0);
                            ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);
                            finalDuration.setText(ss);
                        }
                    }
                    String a = getResources().getString(R.string.buy) + " \n";
                    String b = selectedPackage.price;
                    String c = " " + getResources().getString(R.string.currency);
                    SpannableString t = new SpannableString(a + b + c);
                    // The price digits are enlarged. The white span again runs from index 0 for
                    // b.length characters, so it falls on the "buy" prefix.
                    t.setSpan(new RelativeSizeSpan(1.5f), a.length(), a.length() + b.length(), 0);
                    t.setSpan(new ForegroundColorSpan(Color.WHITE), 0, b.length(), 0);
                    finalPrice.setText(t);

                    finalPrice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The selection dialog closes before any confirmation or purchase
                            // starts.
                            dialog.dismiss();
                            // When SETTING_ONE is "1", a confirmation with payment method and
                            // auto-renew choices comes first. Otherwise the purchase is sent at
                            // once without is_renew or payment_mode.
                            if (AppConfig.SETTING_ONE.equals("1")) {
                                SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.PREFS_NAME, 0);

                                AlertDialog.Builder alertTrackDialog = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                                View dialogView = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                                alertTrackDialog.setView(dialogView);
                                Button recharge;
                                final AlertDialog dialog = alertTrackDialog.create();
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();

                                final TextView message =  dialogView.findViewById(R.id.icon_type_description);
                                final TextView msg =  dialogView.findViewById(R.id.name);
                                message.setText(getResources().getString(R.string.ServiceName) + " " + selectedPackage.name+".");
                                msg.setText(R.string.Question1);

                                final TextView dialogMessage = dialogView.findViewById(R.id.titlee);
                                final TextView userName = dialogView.findViewById(R.id.titleee);
                                final TextView price = dialogView.findViewById(R.id.titleeee);
                                final TextView activitySet = dialogView.findViewById(R.id.duration);
                                final TextView costs = dialogView.findViewById(R.id.access_once);
                                costs.setText(getResources().getString(R.string.access_once));
                                final TextView balanceTV = dialogView.findViewById(R.id.balance);
                                final TextView warningTV = dialogView.findViewById(R.id.warning);
                                RelativeLayout linearLayout4 =  dialogView.findViewById(R.id.charging_option_relativelayout);
                                linearLayout4.setVisibility(View.GONE);
                                final AppCompatCheckBox airtimeCheckBox =  dialogView.findViewById(R.id.airtime_checkbox);
                                final AppCompatCheckBox mobileMoneyCheckbox =  dialogView.findViewById(R.id.mobilemoney_checkbox);

                                final String mobilemoneyKey = sharedPreferences.getString(AppConfig.MOBILE_MONEY_KEY, "");
                                airtimeCheckBox.setChecked(true);
                                mobileMoneyCheckbox.setChecked(false);
                                // Airtime ("0") is the default payment mode. The checked box is
                                // disabled so it cannot be unticked directly.
                                paymentMode = "0";
                                airtimeCheckBox.setEnabled(false);
                                mobileMoneyCheckbox.setEnabled(true);
                                if (mobilemoneyKey.equals("1")) {
                                    linearLayout4.setVisibility(View.VISIBLE);
                                    mobileMoneyCheckbox.setText(getResources().getString(R.string.frommobilemony));
                                } else {
                                    linearLayout4.setVisibility(View.GONE);
                                }


                                // The two boxes act as radio buttons. paymentMode holds the
                                // current choice, and an uncheck that would leave nothing selected
                                // is re-checked.
                                airtimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        airtimeCheckBox.setEnabled(false);
                                        mobileMoneyCheckbox.setEnabled(true);

                                        if (isChecked) {

                                            paymentMode = "0";
                                            mobileMoneyCheckbox.setChecked(false);
                                            airtimeCheckBox.setChecked(true);

                                        } else {
                                            if (paymentMode.equals("0")) {
                                                airtimeCheckBox.setChecked(true);
                                            } else {
                                                airtimeCheckBox.setEnabled(true);
                                                mobileMoneyCheckbox.setEnabled(false);
                                            }

                                        }
                                    }
                                });


                                mobileMoneyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                        airtimeCheckBox.setEnabled(true);
                                        mobileMoneyCheckbox.setEnabled(false);
                                        if (isChecked) {

                                            paymentMode = "1";
                                            airtimeCheckBox.setChecked(false);
                                            mobileMoneyCheckbox.setChecked(true);

                                        } else {

                                            if (paymentMode.equals("1")) {
                                                mobileMoneyCheckbox.setChecked(true);
                                            } else {
                                                airtimeCheckBox.setEnabled(false);
                                                mobileMoneyCheckbox.setEnabled(true);
                                            }
                                        }
                                    }
                                });

                                RelativeLayout layout =
                                        (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);

                                final TextView autoRenewLabel =  dialogView.findViewById(R.id.autorenew_label);

                                final SwitchCompat autoRenewSwitch = dialogView.findViewById(R.id.switch1);
                                layout.setVisibility(View.VISIBLE);
                                autoRenewSwitch.setChecked(true);

                                // Non-renewable packages hide the switch and force it off, so
                                // is_renew is sent as "0".
                                if (selectedPackage.nonRenewable.equals("1")) {
                                    layout.setVisibility(View.VISIBLE);
                                    autoRenewSwitch.setVisibility(View.GONE);
                                    autoRenewSwitch.setChecked(false);
                                    autoRenewLabel.setText(getResources().getString(R.string.not_renewed));
                                }

                                // STATUS_ON "1" hides the balance line.
                                if (AppConfig.STATUS_ON.equals("1")) {
                                    balanceTV.setVisibility(View.GONE);
                                } else {
                                    balanceTV.setVisibility(View.VISIBLE);
                                }

                                final Button warning_cancel_button = dialogView.findViewById(R.id.cancel);
                                final Button warning_ok_button1 = dialogView.findViewById(R.id.confirmed);
                                recharge = dialogView.findViewById(R.id.recharge);
                                recharge.setVisibility(View.GONE);
                                float rate = Float.parseFloat(selectedPackage.duration) / 24;
                                int days = (int) rate;
                                String dys = String.valueOf(days);
                                BigDecimal result = new BigDecimal(rate);
                                float rawH = (rate - days) * 24;
                                String hrs = String.format("%.0f", rawH);

                                dialogMessage.setText(getResources().getString(R.string.userbalance) + " ");
                                userName.setText(selectedPackage.price + " " + getResources().getString(R.string.currency));
                                price.setText(" " + getResources().getString(R.string.one_time_access));
                                price.setVisibility(View.GONE);
                                // A duration of 0 means one-time access: the validity line is
                                // hidden and the access-once text is shown.
                                if (rate == 0) {
                                    activitySet.setVisibility(View.GONE);
                                    costs.setVisibility(View.VISIBLE);
                                } else {
                                    if (rate < 1) {
                                        activitySet.setText(getResources().getString(R.string.validity) + " " + hrs + " " + getResources().getString(R.string.hours));
                                    } else {
                                        if (rate >= 1) {
                                            if (rawH > 0) {
                                                activitySet.setText(getResources().getString(R.string.validity) + " " + dys + " " + getResources().getString(R.string.days) + " " + hrs + " " + getResources().getString(R.string.hours));
                                            } else {
                                                activitySet.setText(getResources().getString(R.string.validity) + " " + dys + " " + getResources().getString(R.string.days));
                                            }
                                        }
                                    }
                                    costs.setVisibility(View.GONE);
                                }

                                warning_cancel_button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                warning_ok_button1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        String increasespeed = "0";
                                        if (increaseSpeed) {
                                            increasespeed = "1";
                                        }
                                        String autorenew = "0";

                                        if (autoRenewSwitch.isChecked()) {
                                            autorenew = "1";
                                        }

                                        // paymentMode is re-read from the checkbox at confirm
                                        // time, so the sent value matches what is on screen.
                                        if (mobileMoneyCheckbox.isChecked()) {
                                            paymentMode = "1";

                                        } else {
                                            paymentMode = "0";

                                        }

                                        MakeServicePurchaseCall st = new MakeServicePurchaseCall(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                                        st.execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}, new String[]{"increaseSpeed", increasespeed}, new String[]{"is_renew", autorenew}, new String[]{"payment_mode", paymentMode});

                                    }
                                });
                                // Returns so the unconfirmed purchase call below is not also made.
                                return;


                            }
                            String increasespeed = "0";
                            if (increaseSpeed) {
                                increasespeed = "1";
                            }
                            MakeServicePurchaseCall st = new MakeServicePurchaseCall(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                            st.execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}, new String[]{"increaseSpeed", increasespeed});


                        }
                    });

                    layoutPackageNotClicked.setVisibility(View.GONE);
                    layoutPackageClicked.setVisibility(View.VISIBLE);

                    finalLinearLayoutSubscription.setVisibility(View.GONE);
                    linearLayoutPackage.setVisibility(View.VISIBLE);
                    btnSubscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));
                    btnPackage.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));

                    viewPackage.setVisibility(View.GONE);
                    viewSubscription.setVisibility(View.VISIBLE);
                    viewSubscription.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));

                }
            });
            // With no service prices but some packages, the package tab opens directly. The
            // subscription tab is kept only when bundles give it content.
            if (bundlePackages.size() == 0 && packageItems.size() > 0) {

                if (bundles.size() > 0) {
                    layoutButtonSubscription.setVisibility(View.VISIBLE);
                    btnSubscription.setVisibility(View.VISIBLE);

                } else {
                    layoutButtonSubscription.setVisibility(View.GONE);
                    btnSubscription.setVisibility(View.GONE);
                }

                btnPackage.setEnabled(false);
                btnSubscription.setEnabled(true);

                // This runs the package tab handler for item 0. The lines after it then re-apply
                // the tab visuals.
                btnPackage.performClick();

                finalLayoutPackageNotClicked.setVisibility(View.GONE);
                finalLayoutPackageClicked.setVisibility(View.VISIBLE);
                finalLinearLayoutSubscription.setVisibility(View.GONE);
                linearLayoutPackage.setVisibility(View.VISIBLE);
                btnSubscription.setTextColor(ContextCompat.getColor(this, R.color.grey));
                btnPackage.setTextColor(ContextCompat.getColor(this, R.color.white));

                viewSubscription.setVisibility(View.GONE);
                viewSubscription.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                viewPackage.setVisibility(View.VISIBLE);
                viewPackage.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));
            }


            packageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes packageItems, which is the list the package adapter was
                    // built on.
                    selectedPackage = packageItems.get(position);

                    // Owned packages are watched with no payment. The call sends the user-package
                    // id together with this video and service.
                    if (selectedPackage.owned.equals("1")) {
                        pkgUserId = selectedPackage.userPackageId;
                        WatchVodFromPackageCall call = new WatchVodFromPackageCall(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                        call.execute(new String[]{"pkg_usr_id_fk", selectedPackage.userPackageId}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}, new String[]{"video_id", videoInfo.id}, new String[]{"service_id", serviceId});
                        Log.v("packageId", pkgUserId + "packageId.package_user_id " + selectedPackage.userPackageId + " " + selectedPackage.duration + " " + videoInfo.title + " " + serviceId);
                    } else {
                        // A package not owned becomes the selection. Its types and duration are
                        // shown, and the buy button is rebound to it.
                        String packageID = packageItems.get(position).id;

                        for (int i = 0; i < packageItems.size(); i++) {
                            packageItems.get(i).selected = false;
                            String id1 = packageItems.get(i).id;
                            if (id1.equals(packageID)) {
                                packageItems.get(i).selected = true;
                                selectedId = Integer.parseInt(id1);
                            }
                        }
                        packages.addAll(packageItems);
                        packageAdapter.notifyDataSetChanged();
                        VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(ShopVODDetailsActivity.this);
                        vodPackageTypeDao.open();
                        audioTracks.clear();
                        audioTracks = vodPackageTypeDao.getTypesByPackage(selectedPackage.id);
                        vodPackageTypeDao.close();
                        detailAdapter2 = new EpisodeAdapter(ShopVODDetailsActivity.this, audioTracks);
                        packagesDetailList.setAdapter(detailAdapter2);

                        finalLayoutPackageNotClicked.setVisibility(View.GONE);
                        finalLayoutPackageClicked.setVisibility(View.VISIBLE);
                        // Same hours-to-days split as the package tab. For example 36 hours shows
                        // as "1 days 12 hours".
                        float duration = Float.parseFloat(selectedPackage.duration) / 24;
                        int dy = (int) duration;
                        String days = String.valueOf(dy);
                        float rawY = (duration - dy) * 24;
                        String hrs = String.format("%.0f", rawY);
                        if (duration == 0) {
                            finalDuration.setText(getResources().getString(R.string.permanent_access));
                        } else if (duration < 1) {
                            String startText = getResources().getString(R.string.valid_for) + " ";
                            String endText = " " + getResources().getString(R.string.hours);
                            SpannableString ss = new SpannableString(startText + hrs + endText);
                            ss.setSpan(new RelativeSizeSpan(1.25f), startText.length(), startText.length() + hrs.length(), 0);
                            ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hrs.length(), 0);
                            finalDuration.setText(ss);
                        } else if (duration >= 1) {
                            if (rawY > 0) {
                                String startText = getResources().getString(R.string.valid_for) + " ";
                                String midText = " " + getResources().getString(R.string.days) + " ";
                                String endText = " " + getResources().getString(R.string.hours);
                                SpannableString ss = new SpannableString(startText + days + midText + hrs + endText);
                                ss.setSpan(new RelativeSizeSpan(1.25f), startText.length(), startText.length() + days.length(), 0);
                                ss.setSpan(new RelativeSizeSpan(1.25f), startText.length() + days.length() + midText.length(), startText.length() + days.length() + midText.length() + hrs.length(), 0);
                                ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);
                                finalDuration.setText(ss);
                            } else {
                                String startText = getResources().getString(R.string.valid_for) + " ";
                                String endText = " " + getResources().getString(R.string.days);
                                SpannableString ss = new SpannableString(startText + days + endText);
                                ss.setSpan(new RelativeSizeSpan(1.25f), startText.length(), startText.length() + days.length(), 0);
                                ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);
                                finalDuration.setText(ss);
                            }
                        }
                        String a = getResources().getString(R.string.buy) + " \n";
                        String b = selectedPackage.price;
                        String c = " " + getResources().getString(R.string.currency);
                        SpannableString t = new SpannableString(a + b + c);
                        t.setSpan(new RelativeSizeSpan(1.5f), a.length(), a.length() + b.length(), 0);
                        t.setSpan(new ForegroundColorSpan(Color.WHITE), 0, b.length(), 0);
                        finalPrice.setText(t);

                        // Replaces the listener set by the package tab, so buy always acts on the
                        // latest selected package.
                        finalPrice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                                if (AppConfig.SETTING_ONE.equals("1")) {
                                    SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.PREFS_NAME, 0);

                                    AlertDialog.Builder alertTrackDialog = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                                    View dialogView = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                                    alertTrackDialog.setView(dialogView);
                                    Button recharge;
                                    final AlertDialog dialog = alertTrackDialog.create();
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.show();

                                    final TextView message =  dialogView.findViewById(R.id.icon_type_description);
                                    final TextView msg = dialogView.findViewById(R.id.name);
                                    message.setText(getResources().getString(R.string.ServiceName) + " " + selectedPackage.name + ".");
                                    msg.setText(R.string.Question1);

                                    final TextView dialogMessage =dialogView.findViewById(R.id.titlee);
                                    final TextView userName = dialogView.findViewById(R.id.titleee);
                                    final TextView price =  dialogView.findViewById(R.id.titleeee);
                                    final TextView activitySet =  dialogView.findViewById(R.id.duration);
                                    final TextView costs = dialogView.findViewById(R.id.access_once);
                                    costs.setText(getResources().getString(R.string.access_once));
                                    final TextView balanceTV =dialogView.findViewById(R.id.balance);
                                    final TextView warningTV = dialogView.findViewById(R.id.warning);
                                    RelativeLayout linearLayout4 =  dialogView.findViewById(R.id.charging_option_relativelayout);
                                    linearLayout4.setVisibility(View.GONE);
                                    final AppCompatCheckBox airtimeCheckBox =  dialogView.findViewById(R.id.airtime_checkbox);
                                    final AppCompatCheckBox mobileMoneyCheckbox =  dialogView.findViewById(R.id.mobilemoney_checkbox);

                                    final String mobilemoneyKey = sharedPreferences.getString(AppConfig.MOBILE_MONEY_KEY, "");
                                    airtimeCheckBox.setChecked(true);
                                    mobileMoneyCheckbox.setChecked(false);
                                    paymentMode = "0";
                                    airtimeCheckBox.setEnabled(false);
                                    mobileMoneyCheckbox.setEnabled(true);
                                    if (mobilemoneyKey.equals("1")) {
                                        linearLayout4.setVisibility(View.VISIBLE);
                                        mobileMoneyCheckbox.setText(getResources().getString(R.string.frommobilemony));
                                    } else {
                                        linearLayout4.setVisibility(View.GONE);
                                    }

                                    airtimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            airtimeCheckBox.setEnabled(false);
                                            mobileMoneyCheckbox.setEnabled(true);

                                            if (isChecked) {

                                                paymentMode = "0";
                                                mobileMoneyCheckbox.setChecked(false);
                                                airtimeCheckBox.setChecked(true);

                                            } else {
                                                if (paymentMode.equals("0")) {
                                                    airtimeCheckBox.setChecked(true);
                                                } else {
                                                    airtimeCheckBox.setEnabled(true);
                                                    mobileMoneyCheckbox.setEnabled(false);
                                                }

                                            }
                                        }
                                    });

                                    mobileMoneyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                            airtimeCheckBox.setEnabled(true);
                                            mobileMoneyCheckbox.setEnabled(false);
                                            if (isChecked) {

                                                paymentMode = "1";
                                                airtimeCheckBox.setChecked(false);
                                                mobileMoneyCheckbox.setChecked(true);

                                            } else {

                                                if (paymentMode.equals("1")) {
                                                    mobileMoneyCheckbox.setChecked(true);
                                                } else {
                                                    airtimeCheckBox.setEnabled(false);
                                                    mobileMoneyCheckbox.setEnabled(true);
                                                }
                                            }
                                        }
                                    });

                                    RelativeLayout layout =
                                            (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);

                                    final TextView autoRenewLabel = dialogView.findViewById(R.id.autorenew_label);
                                    final SwitchCompat autoRenewSwitch =  dialogView.findViewById(R.id.switch1);
                                    layout.setVisibility(View.VISIBLE);
                                    autoRenewSwitch.setChecked(true);

                                    if (selectedPackage.nonRenewable.equals("1")) {
                                        layout.setVisibility(View.VISIBLE);
                                        autoRenewSwitch.setVisibility(View.GONE);
                                        autoRenewSwitch.setChecked(false);
                                        autoRenewLabel.setText(getResources().getString(R.string.not_renewed));
                                    }

                                    if (AppConfig.STATUS_ON.equals("1")) {
                                        balanceTV.setVisibility(View.GONE);
                                    } else {
                                        balanceTV.setVisibility(View.VISIBLE);
                                    }

                                    final Button warning_cancel_button = dialogView.findViewById(R.id.cancel);
                                    final Button warning_ok_button1 = dialogView.findViewById(R.id.confirmed);
                                    recharge =  dialogView.findViewById(R.id.recharge);
                                    recharge.setVisibility(View.GONE);
                                    float rate = Float.parseFloat(selectedPackage.duration) / 24;
                                    int days = (int) rate;
                                    String dys = String.valueOf(days);
                                    BigDecimal result = new BigDecimal(rate);
                                    float rawH = (rate - days) * 24;
                                    String hrs = String.format("%.0f", rawH);

                                    dialogMessage.setText(getResources().getString(R.string.userbalance) + " ");
                                    userName.setText(selectedPackage.price + " " + getResources().getString(R.string.currency));
                                    price.setText(" " + getResources().getString(R.string.one_time_access));
                                    price.setVisibility(View.GONE);
                                    if (rate == 0) {
                                        activitySet.setVisibility(View.GONE);
                                        costs.setVisibility(View.VISIBLE);
                                    } else {
                                        if (rate < 1) {
                                            activitySet.setText(getResources().getString(R.string.validity) + " " + hrs + " " + getResources().getString(R.string.hours));
                                        } else {
                                            if (rate >= 1) {
                                                if (rawH > 0) {
                                                    activitySet.setText(getResources().getString(R.string.validity) + " " + dys + " " + getResources().getString(R.string.days) + " " + hrs + " " + getResources().getString(R.string.hours));
                                                } else {
                                                    activitySet.setText(getResources().getString(R.string.validity) + " " + dys + " " + getResources().getString(R.string.days));
                                                }
                                            }
                                        }
                                        costs.setVisibility(View.GONE);
                                    }

                                    warning_cancel_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });

                                    warning_ok_button1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();

                                            String increasespeed = "0";
                                            if (increaseSpeed) {
                                                increasespeed = "1";
                                            }
                                            String autorenew = "0";

                                            if (autoRenewSwitch.isChecked()) {
                                                autorenew = "1";
                                            }

                                            if (mobileMoneyCheckbox.isChecked()) {
                                                paymentMode = "1";

                                            } else {
                                                paymentMode = "0";

                                            }

                                            MakeServicePurchaseCall st = new MakeServicePurchaseCall(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                                            st.execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}, new String[]{"increaseSpeed", increasespeed}, new String[]{"is_renew", autorenew}, new String[]{"payment_mode", paymentMode});

                                        }
                                    });
                                    return;


                                }
                                String increasespeed = "0";
                                if (increaseSpeed) {
                                    increasespeed = "1";
                                }
                                MakeServicePurchaseCall st = new MakeServicePurchaseCall(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                                st.execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}, new String[]{"increaseSpeed", increasespeed});


                            }
                        });


                    }
                }
            });

            // Service price rows lead to a service purchase, not a package purchase. position
            // indexes bundlePackages, which the price adapter was built on.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SuppressLint("InflateParams")
                public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {

                    dialog.dismiss();
                    selectedService = bundlePackages.get(position);

                    if (AppConfig.SETTING_ONE.equals("1")) {

                        SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.PREFS_NAME, 0);

                        AlertDialog.Builder alertTrackDialog = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                        View dialogView = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                        alertTrackDialog.setView(dialogView);
                        Button recharge;
                        final AlertDialog dialog = alertTrackDialog.create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();

                        final TextView message =  dialogView.findViewById(R.id.icon_type_description);
                        final TextView msg =  dialogView.findViewById(R.id.name);
                        message.setText(getResources().getString(R.string.ServiceName) + " " + subscriptionInfo.name + ".");
                        msg.setText(R.string.Question1);

                        final TextView dialogMessage =  dialogView.findViewById(R.id.titlee);
                        final TextView userName = dialogView.findViewById(R.id.titleee);
                        final TextView price = dialogView.findViewById(R.id.titleeee);
                        final TextView activitySet =  dialogView.findViewById(R.id.duration);
                        final TextView costs =  dialogView.findViewById(R.id.access_once);
                        costs.setText(getResources().getString(R.string.access_once));
                        final TextView balanceTV =  dialogView.findViewById(R.id.balance);
                        final TextView warningTV =  dialogView.findViewById(R.id.warning);
                        RelativeLayout linearLayout4 =  dialogView.findViewById(R.id.charging_option_relativelayout);
                        linearLayout4.setVisibility(View.GONE);
                        final AppCompatCheckBox airtimeCheckBox =  dialogView.findViewById(R.id.airtime_checkbox);
                        final AppCompatCheckBox mobileMoneyCheckbox =  dialogView.findViewById(R.id.mobilemoney_checkbox);

                        final String mobilemoneyKey = sharedPreferences.getString(AppConfig.MOBILE_MONEY_KEY, "");
                        airtimeCheckBox.setChecked(true);
                        mobileMoneyCheckbox.setChecked(false);
                        paymentMode = "0";
                        airtimeCheckBox.setEnabled(false);
                        mobileMoneyCheckbox.setEnabled(true);
                        if (mobilemoneyKey.equals("1")) {
                            linearLayout4.setVisibility(View.VISIBLE);
                            mobileMoneyCheckbox.setText(getResources().getString(R.string.frommobilemony));
                        } else {
                            linearLayout4.setVisibility(View.GONE);
                        }

                        airtimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                airtimeCheckBox.setEnabled(false);
                                mobileMoneyCheckbox.setEnabled(true);

                                if (isChecked) {

                                    paymentMode = "0";
                                    mobileMoneyCheckbox.setChecked(false);
                                    airtimeCheckBox.setChecked(true);

                                } else {
                                    if (paymentMode.equals("0")) {
                                        airtimeCheckBox.setChecked(true);
                                    } else {
                                        airtimeCheckBox.setEnabled(true);
                                        mobileMoneyCheckbox.setEnabled(false);
                                    }

                                }
                            }
                        });

                        mobileMoneyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                airtimeCheckBox.setEnabled(true);
                                mobileMoneyCheckbox.setEnabled(false);
                                if (isChecked) {

                                    paymentMode = "1";
                                    airtimeCheckBox.setChecked(false);
                                    mobileMoneyCheckbox.setChecked(true);

                                } else {

                                    if (paymentMode.equals("1")) {
                                        mobileMoneyCheckbox.setChecked(true);
                                    } else {
                                        airtimeCheckBox.setEnabled(false);
                                        mobileMoneyCheckbox.setEnabled(true);
                                    }
                                }
                            }
                        });

                        RelativeLayout layout =
                                (RelativeLayout)  dialogView.findViewById(R.id.autorenew_linearlayout);

                        final TextView autoRenewLabel =  dialogView.findViewById(R.id.autorenew_label);
                        final SwitchCompat autoRenewSwitch =  dialogView.findViewById(R.id.switch1);
                        layout.setVisibility(View.VISIBLE);
                        autoRenewSwitch.setChecked(true);

                        // For service prices, the nonRenewable flag comes from the selected price
                        // row.
                        if (selectedService.nonRenewable.equals("1")) {
                            layout.setVisibility(View.VISIBLE);
                            autoRenewSwitch.setVisibility(View.GONE);
                            autoRenewSwitch.setChecked(false);
                            autoRenewLabel.setText(getResources().getString(R.string.not_renewed));
                        }

                        if (AppConfig.STATUS_ON.equals("1")) {
                            balanceTV.setVisibility(View.GONE);
                        } else {
                            balanceTV.setVisibility(View.VISIBLE);
                        }

                        final Button warning_cancel_button = dialogView.findViewById(R.id.cancel);
                        final Button warning_ok_button1 = dialogView.findViewById(R.id.confirmed);
                        recharge =  dialogView.findViewById(R.id.recharge);
                        recharge.setVisibility(View.GONE);
                        float rate = Float.parseFloat(selectedService.duration) / 24;
                        int days = (int) rate;
                        String dys = String.valueOf(days);
                        BigDecimal result = new BigDecimal(rate);
                        float rawH = (rate - days) * 24;
                        String hrs = String.format("%.0f", rawH);

                        dialogMessage.setText(getResources().getString(R.string.userbalance) + " ");
                        // For a service the amount shown is selectedService.balance, not a package
                        // price.
                        userName.setText(selectedService.balance + " " + getResources().getString(R.string.currency));
                        price.setText(" " + getResources().getString(R.string.one_time_access));
                        price.setVisibility(View.GONE);
                        // Unlike the package flow, a 0 duration here never shows the access-once
                        // text.
                        if (rate == 0) {
                            activitySet.setVisibility(View.GONE);
                        } else {
                            if (rate < 1) {
                                activitySet.setText(getResources().getString(R.string.validity) + " " + hrs + " " + getResources().getString(R.string.hours));
                            } else {
                                if (rate >= 1) {
                                    if (rawH > 0) {
                                        activitySet.setText(getResources().getString(R.string.validity) + " " + dys + " " + getResources().getString(R.string.days) + " " + hrs + " " + getResources().getString(R.string.hours));
                                    } else {
                                        activitySet.setText(getResources().getString(R.string.validity) + " " + dys + " " + getResources().getString(R.string.days));
                                    }
                                }
                            }
                        }
                        costs.setVisibility(View.GONE);

                        warning_cancel_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        warning_ok_button1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String increasespeed = "0";
                                if (increaseSpeed) {
                                    increasespeed = "1";
                                }
                                String autorenew = "0";

                                if (autoRenewSwitch.isChecked()) {
                                    autorenew = "1";
                                }

                                if (mobileMoneyCheckbox.isChecked()) {
                                    paymentMode = "1";

                                } else {
                                    paymentMode = "0";

                                }
                                // Dismissed only after the switch and checkbox have been read, so
                                // their state is captured first.
                                dialog.dismiss();
                                ServicePurchaseTask st = new ServicePurchaseTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                                // disconnect_time and balance come from the chosen price row, and
                                // service_id comes from the activity.
                                st.execute(new String[]{"service_id", serviceId}, new String[]{"duration", selectedService.duration}, new String[]{"balance", selectedService.balance}, new String[]{"disconnect_time", selectedService.disconnectTime}, new String[]{"increaseSpeed", increasespeed}, new String[]{"is_renew", autorenew}, new String[]{"payment_mode", paymentMode});

                            }
                        });
                        return;

                    }
                    String increasespeed = "0";
                    if (increaseSpeed) {
                        increasespeed = "1";
                    }
                    ServicePurchaseTask st = new ServicePurchaseTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                    st.execute(new String[]{"service_id", serviceId}, new String[]{"duration", selectedService.duration}, new String[]{"balance", selectedService.balance}, new String[]{"disconnect_time", selectedService.disconnectTime}, new String[]{"increaseSpeed", increasespeed});
                }
            });
            // When SETTING_THREE is "1" and packages exist, the dialog opens on the package tab,
            // otherwise on the subscription tab. In owned mode the dialog has already been
            // dismissed by this point.
            if (AppConfig.SETTING_THREE.equals("1")) {
                if (packageItems.size() > 0) {
                    btnPackage.performClick();
                } else {
                    btnSubscription.performClick();
                }

            } else {
                btnSubscription.performClick();
            }


        } catch (Exception ex) {
            Log.v("Exception ", "" + ex.getMessage());
        }
    }

}
