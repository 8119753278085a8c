package com.telrilio.mobile;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import com.telrilio.classes.HorizontalListView;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.CastManager;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.mobile.home.adapters.MayAlsoLikeMoviesAdapter;
import com.telrilio.mobile.home.adapters.EpisodeAdapter;
import com.telrilio.mobile.home.adapters.PackageListAdapter;
import com.telrilio.servercalls.MakeServicePurchaseCall;
import com.telrilio.servercalls.MakeServiceVodPurchaseCall;
import com.telrilio.servercalls.WatchVodFromPackageCall;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.StatusCallback;

import model.VideoInfo;
import model.ServiceInfo;
import model.ServiceItem;
import model.PackageItem;
import model.PackageTypeModel;
import java.math.BigDecimal;
import java.util.ArrayList;

public class ShopVODDetailsActivity extends AppCompatActivity implements StatusCallback, StringQuadCallback {

    int selectedId;
    String hasPackages;

    TextView subtitleText;
    TextView descriptionText;
    TextView durationText;

    RelativeLayout rootLayout;
    ImageView posterImage;
    ImageView thumbnailImage;
    TextView durationView2;

    ArrayList<PackageItem> packages = new ArrayList<>();
    PackageListAdapter packageAdapter;
    CastManager castManager;

    EpisodeAdapter detailAdapter2;
    TextView countView;

    MayAlsoLikeMoviesAdapter mayAlsoLikeAdapter;
    MenuItem menuItem;
    ImageButton toolbarButton;
    ImageButton actionButton;

    String channelId;
    Boolean isPurchased = false;
    AlertDialog dialog;
    String serviceId = "";
    String videoId = "";
    String balanceKey = "";
    VideoInfo videoInfo = new VideoInfo();
    ServiceInfo subscriptionInfo = new ServiceInfo();

    ArrayList<ServiceItem> purchaseList;
    ArrayList<String> stringList;

    boolean isFirstLoad = true;
    int pageIndex = 0;

    ArrayList<PackageItem> packageList = new ArrayList<>();
    ArrayList<PackageItem> availableVod = new ArrayList<>();
    PackageItem selectedPackage;
    ArrayList<PackageItem> availablePackages = new ArrayList<>();
    String pkgUserId = "";

    ArrayList<PackageTypeModel> audioTracks = new ArrayList<PackageTypeModel>();

    boolean foundInList = false;

    Bundle extras;

    String continueWatchingFlag = "";

    String paymentMode="";

    /**
     * Builds and shows the purchase dialog for the current video. It has two tabs: a single-title
     * purchase and a package purchase. Callers must set extras, hasPackages, videoInfo.price,
     * videoInfo.strikePrice and videoInfo.durationHours first. Float.parseFloat throws
     * NumberFormatException on a null or non-numeric price, and nothing here catches it.
     */
    void showPurchaseDialog(boolean isForDeeplink, boolean increaseSpeed){
        if(videoInfo!=null) {
            // Having a "continueWatching" key in the extras sets the flag to "0". If extras is
            // null this line throws before any dialog is built.
            if (extras.containsKey("continueWatching"))
                continueWatchingFlag = "0";

            VodPackageDao vodPackageDao = new VodPackageDao(this);
            vodPackageDao.open();

            vodPackageDao.getAllPackages();

            SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.tab_layout_new_ppv, null);
            dialogBuilder.setView(dialogView);

            // The dialog is shown before its views are filled in. Every later view change
            // therefore happens on a dialog that is already visible.
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

            Button subscriptionBtn = (Button) dialogView.findViewById(R.id.subscription);
            Button packageBtn = (Button) dialogView.findViewById(R.id.package_btn);
            final View subscriptionView = (View) dialogView.findViewById(R.id.subscription_view);
            final View packageView = (View) dialogView.findViewById(R.id.package_view);
            final LinearLayout packageBtnLinearLayout = (LinearLayout) dialogView.findViewById(R.id.package_btn_linearlayout);
            final LinearLayout subscriptionBtnLinearLayout = (LinearLayout) dialogView.findViewById(R.id.subscription_btn_linearlayout);
            final LinearLayout packagesLinearlayout = (LinearLayout) dialogView.findViewById(R.id.packages_linearlayout);


            TextView you_get_text = (TextView) dialogView.findViewById(R.id.get_text);

            you_get_text.setText(getResources().getString(R.string.you_get));

            // This is the starting tab state: the single-title tab is active (white text) and the
            // package list is hidden. Line 797 restores the same state when the user switches back
            // to this tab.
            packagesLinearlayout.setVisibility(View.GONE);
            subscriptionView.setVisibility(View.GONE);
            subscriptionBtn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));
            packageBtn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));
            subscriptionView.setVisibility(View.GONE);
            packageView.setVisibility(View.VISIBLE);
            packageView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));

            // When hasPackages is "0" the package tab button and package area are hidden. The user
            // then only gets the single-title purchase.
            if (hasPackages.equals("0")) {
                packageBtnLinearLayout.setVisibility(View.GONE);
                subscriptionView.setVisibility(View.GONE);
                packagesLinearlayout.setVisibility(View.GONE);
            }

            final TextView buyTextView = (TextView) dialogView.findViewById(R.id.buy_text);
            final TextView durationTextView = (TextView) dialogView.findViewById(R.id.duration);
            final TextView balanceTextView = (TextView) dialogView.findViewById(R.id.balance);
            final TextView discountTextView = (TextView) dialogView.findViewById(R.id.discount_percentage);

            float price = Float.parseFloat(videoInfo.price);
            float strike_price = Float.parseFloat(videoInfo.strikePrice);
            final int discount_percentage;

            // A discount is shown only when the strike price is strictly above the price.
            // Otherwise the label is hidden and the value is 0. The value is final so the click
            // listener at line 811 can reuse it.
            if ((strike_price - price) > 0) {
                // Worked example: price 75 and strike 100 give 100 - 7500/100 = 25. That is
                // formatted with no decimals as "25" and parsed back to 25. A price of 66.6
                // against 100 gives 33.4, which is shown as 33.
                discount_percentage = Integer.parseInt(String.format("%.0f", 100 - (price * 100) / strike_price));

                discountTextView.setText(" " + discount_percentage + "%");
            } else {
                discountTextView.setVisibility(View.GONE);
                discount_percentage = 0;
            }

            final LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.parent_linear_layout);

            // The balance comes from the shared preferences. It falls back to "0" when none has
            // been stored.
            balanceTextView.setText(getResources().getString(R.string.balance) + " " + settings.getString("balance", "0"));
            balanceTextView.setVisibility(View.GONE);// hidden
            // STATUS_ON "1" hides the balance line, and any other value shows it. This replaces
            // the GONE set on the line above.
            if (AppConfig.STATUS_ON.equals("1")) {
                balanceTextView.setVisibility(View.GONE);
            } else {
                balanceTextView.setVisibility(View.VISIBLE);
            }
            // Integer.valueOf is used here, so a price such as "2.5" or an empty balance throws
            // NumberFormatException. That exception is caught and only logged, and the label keeps
            // its previous text.
            if (!(AppConfig.STATUS_ON.equals("1"))) {
                try {
                    if (Integer.valueOf(videoInfo.price) <= Integer.valueOf(settings.getString("balance", "0"))) {
                        buyTextView.setText(R.string.gift);
                    }
                } catch (Exception ex) {
                    Log.v("Parse", ex.getMessage());
                }
            }
            buyTextView.setText(R.string.buy);

            // A permanentAccess of "1" replaces the validity text with the permanent-access label.
            // In that case no duration is parsed at all.
            if (subscriptionInfo != null) {
                if(subscriptionInfo.permanentAccess.equals("1")){
                    durationTextView.setText(getResources().getString(R.string.permanent_access));
                    balanceTextView.setText(videoInfo.price + " " + getResources().getString(R.string.currency));

                }
                else{
                    // durationHours is turned into days. Worked examples: 30 hours gives 1.25
                    // days, which splits into 1 day and 6 extra hours. 48 hours gives exactly 2
                    // days with 0 extra hours. 12 hours gives 0.5 days, which uses the hours-only
                    // branch showing 12. 0 hours hides the duration line.
                    float duration = Float.parseFloat(videoInfo.durationHours) / 24;

                    BigDecimal bd = new BigDecimal(duration);
                    int days = (int) duration;
                    String des_days = String.valueOf(days);
                    float extraHours = (float) (duration - days) * 24;
                    // Casting to int truncates toward zero, so any fraction of an hour is dropped.
                    // This differs from the package paths, which round with "%.0f".
                    int hours = (int) extraHours;

                    String des_hours = String.valueOf(hours);
                    balanceTextView.setText(videoInfo.price + " " + getResources().getString(R.string.currency));

                    if (duration == 0) {

                        durationTextView.setVisibility(View.GONE);

                    } else if (duration < 1) {

                        String valid_for = getResources().getString(R.string.valid_for) + " ";
                        String hrs_text = " " + getResources().getString(R.string.hours);
                        SpannableString ss1 = new SpannableString(valid_for + des_hours + hrs_text);
                        // Span indices are measured on the joined string. The number starts right
                        // after the "valid for " prefix, so its start index is valid_for.length().
                        // The 1.25 relative size enlarges only the digits.
                        ss1.setSpan(new RelativeSizeSpan(1.25f), valid_for.length(), valid_for.length() + des_hours.length(), 0); // set size
                        ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, des_hours.length(), 0);
                        durationTextView.setText(ss1);

                    } else if (duration >= 1) {
                        if (extraHours > 0) {
                            String valid_for = getResources().getString(R.string.valid_for) + " ";
                            String d_text = " " + getResources().getString(R.string.days) + " ";
                            String hrs_text = " " + getResources().getString(R.string.hours);
                            SpannableString ss1 = new SpannableString(valid_for + des_days + d_text + des_hours + hrs_text);
                            ss1.setSpan(new RelativeSizeSpan(1.25f), valid_for.length(), valid_for.length() + des_days.length(), 0); // set size
                            // The second size span covers the hour digits. It starts after the
                            // prefix, the day digits and the " days " separator. For prefix length
                            // 10, days "1" and separator length 6, the hour digits start at index
                            // 17.
                            ss1.setSpan(new RelativeSizeSpan(1.25f), valid_for.length() + des_days.length() + d_text.length(), valid_for.length() + des_days.length() + d_text.length() + des_hours.length(), 0); // set size
                            ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, des_days.length(), 0);
                            durationTextView.setText(ss1);

                        } else {

                            String valid_for = getResources().getString(R.string.valid_for) + " ";
                            String d_text = " " + getResources().getString(R.string.days);
                            SpannableString ss1 = new SpannableString(valid_for + des_days + d_text);
                            ss1.setSpan(new RelativeSizeSpan(1.25f), valid_for.length(), valid_for.length() + des_days.length(), 0); // set size
                            ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, des_days.length(), 0);
                            durationTextView.setText(ss1);
                        }
                    }
                    // The price line is forced visible only in the timed branch. This happens
                    // regardless of the STATUS_ON rule applied above.
                    balanceTextView.setVisibility(View.VISIBLE);
                }
            }

            final TextView package_title_text = (TextView) dialogView.findViewById(R.id.packagetitle);
            package_title_text.setText(getResources().getString(R.string.purchased_packages));

            final HorizontalListView packageHorizontalList = (HorizontalListView) dialogView.findViewById(R.id.packagelist);

            final LinearLayout packge_linear_layout_clicked = (LinearLayout) dialogView.findViewById(R.id.package_linearlayout_clicked);
            final LinearLayout package_linearlayout_not_clicked = (LinearLayout) dialogView.findViewById(R.id.package_linearlayout_not_clicked);
            final GridView packagesGridView = (GridView) dialogView.findViewById(R.id.packages_gridview);
            final TextView packageDurationText = (TextView) dialogView.findViewById(R.id.package_duration);

            final Button buyPackage = (Button) dialogView.findViewById(R.id.buy);

            package_linearlayout_not_clicked.setVisibility(View.VISIBLE);
            packge_linear_layout_clicked.setVisibility(View.GONE);


            // Owned packages for this service are looked up first. If any exist, the dialog
            // switches to the "owned" title and is_availablePkg is false. That sends the flow to
            // line 301 instead of a purchasable list.
            availablePackages = vodPackageDao.getOwnedPackages(subscriptionInfo.id);
            boolean is_availablePkg = false;

            if (availablePackages.size() > 0) {
                package_title_text.setText(getResources().getString(R.string.owenedpackages));
                packageList.clear();

                ArrayList<PackageItem> newavailable_list = vodPackageDao.getOwnedPackages(subscriptionInfo.id);
                availablePackages = newavailable_list;
                is_availablePkg = false;
            } else {
                package_title_text.setText(getResources().getString(R.string.purchased_packages));
                packageList.clear();

                ArrayList<PackageItem> newavailable_list = vodPackageDao.getPackages(subscriptionInfo.id);
                availablePackages = newavailable_list;
                is_availablePkg = true;
            }

            // When neither query returns anything, the package tab and its list are hidden. The
            // tab styling flips to the subscription indicator, which leaves only the single-title
            // purchase.
            if (availablePackages.size() <= 0) {
                packageBtnLinearLayout.setVisibility(View.GONE);
                packagesLinearlayout.setVisibility(View.GONE);

                subscriptionBtn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));
                packageBtn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));
                subscriptionView.setVisibility(View.VISIBLE);
                packageView.setVisibility(View.GONE);
                packageView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));

            }
            // The DAO is closed before the returned list is copied. The list is a plain ArrayList
            // that is already in memory, so addAll still works.
            vodPackageDao.close();
            packageList.addAll(availablePackages);

            // The adapter is attached only in the purchasable case. In the owned case the dialog
            // is dismissed, and nothing in it needs the list.
            if (is_availablePkg) {
                packageAdapter = new PackageListAdapter(ShopVODDetailsActivity.this, packageList, is_availablePkg);
                packageHorizontalList.setAdapter(packageAdapter);
            } else {
                // In the owned path the selection dialog closes right away. Playback or a further
                // choice comes from findSavedEntry, loadPurchaseOptions or showPlanDialog instead.
                alertDialog.dismiss();
                findSavedEntry();
                // foundInList is set by findSavedEntry. It is reset before returning so the next
                // call starts from false. The return also skips wiring all listeners below.
                if (foundInList) {
                    foundInList = false;
                    return;
                }
                // Only when owned packages exist are the VOD packages for the service queried. Any
                // VOD packages lead to loadPurchaseOptions. An empty result opens
                // showPlanDialog(true).
                if (packageList.size() > 0) {
                    VodPackageDao vodPackageDao1 = new VodPackageDao(ShopVODDetailsActivity.this);
                    vodPackageDao1.open();
                    availableVod.clear();
                    ArrayList<PackageItem> item = vodPackageDao1.getVodPackages(subscriptionInfo.id);
                    availableVod = item;

                    vodPackageDao1.close();
                    if (availableVod.size() > 0) {
                        loadPurchaseOptions();
                    } else {
                        showPlanDialog(true);
                    }
                }
            }

            // The subscription tab starts disabled because it is the active tab. The package tab
            // click re-enables it, and its own click disables it again.
            subscriptionBtn.setEnabled(false);
            packageHorizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Clicking an owned package ("1") starts playback through the package using
                    // its packageUserId. It does not purchase anything. Clicking any other package
                    // marks it selected and opens its purchase details.
                    selectedPackage = packageList.get(position);

                    if (selectedPackage.owned.equals("1")) {
                        pkgUserId = selectedPackage.packageUserId;
                        AsyncTask task = new WatchVodFromPackageCall(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this)
                                .execute(new String[]{"pkg_usr_id_fk", selectedPackage.packageUserId}, new String[]{"pkg_price", selectedPackage.price}
                                        , new String[]{"pkg_duration", selectedPackage.duration}, new String[]{"video_id", videoInfo.id}
                                        , new String[]{"service_id", serviceId});
                        Log.v("packageId", selectedPackage.packageUserId + "packageId.package_user_id " + selectedPackage.packageUserId+" "+selectedPackage.duration+" "+videoInfo.objectName+" "+serviceId);
                    }else {
                        String packageId = packageList.get(position).id;
                        // Exactly one item ends up selected. Every item is cleared and then the
                        // one with a matching id is set. selectedId uses Integer.parseInt, so a
                        // non-numeric package id throws here.
                        for (int i = 0; i < packageList.size(); i++) {
                            PackageItem packageItem = packageList.get(i);
                            packageItem.selected = false;
                            String strPackageItemId = packageItem.id;
                            if (strPackageItemId.equals(packageId)) {
                                packageList.get(i).selected = true;
                                selectedId = Integer.parseInt(packageId);
                            }
                        }
                        packages.addAll(packageList);
                        packageAdapter.notifyDataSetChanged();

                        VodPackageTypeDao typeDao = new VodPackageTypeDao(ShopVODDetailsActivity.this);
                        typeDao.open();
                        // audioTracks is cleared and then replaced by a new list from the DAO. The
                        // grid below receives that new list through a fresh adapter.
                        audioTracks.clear();
                        audioTracks = typeDao.getPackageTypes(selectedPackage.id);
                        typeDao.close();

                        detailAdapter2 = new EpisodeAdapter(ShopVODDetailsActivity.this, audioTracks);
                        packagesGridView.setAdapter(detailAdapter2);


                        // The hint view is hidden and the detail view shown, so the package
                        // details replace the "choose a package" state.
                        package_linearlayout_not_clicked.setVisibility(View.GONE);
                        packge_linear_layout_clicked.setVisibility(View.VISIBLE);


                        // Package durations are also hours divided by 24. Here the hours are
                        // rounded with "%.0f", so 0.6 leftover hours show as 1. A duration of 0
                        // means permanent access on this path, not a hidden line.
                        float duration = Float.parseFloat(selectedPackage.duration) / 24;

                        int days = (int) duration;
                        String des_days = String.valueOf(days);
                        float extraHours = (float) (duration - days) * 24;
                        String des_hours = String.format("%.0f", extraHours);

                        if (duration == 0) {
                            packageDurationText.setText(getResources().getString(R.string.permanent_access));
                        } else if (duration < 1) {

                            String valid_for = getResources().getString(R.string.valid_for) + " ";
                            String hrs_text = " " + getResources().getString(R.string.hours);
                            SpannableString ss1 = new SpannableString(valid_for + des_hours + hrs_text);
                            ss1.setSpan(new RelativeSizeSpan(1.25f), valid_for.length(), valid_for.length() + des_hours.length(), 0); // set size
                            ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, des_hours.length(), 0);
                            packageDurationText.setText(ss1);

                        } else if (duration >= 1) {
                            if (extraHours > 0) {
                                String valid_for = getResources().getString(R.string.valid_for) + " ";
                                String d_text = " " + getResources().getString(R.string.days) + " ";
                                String hrs_text = " " + getResources().getString(R.string.hours);
                                SpannableString ss1 = new SpannableString(valid_for + des_days + d_text + des_hours + hrs_text);
                                ss1.setSpan(new RelativeSizeSpan(1.25f), valid_for.length(), valid_for.length() + des_days.length(), 0); // set size
                                ss1.setSpan(new RelativeSizeSpan(1.25f), valid_for.length() + des_days.length() + d_text.length(), valid_for.length() + des_days.length() + d_text.length() + des_hours.length(), 0); // set size
                                ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, des_days.length(), 0);
                                packageDurationText.setText(ss1);

                            } else {

                                String valid_for = getResources().getString(R.string.valid_for) + " ";
                                String d_text = " " + getResources().getString(R.string.days);
                                SpannableString ss1 = new SpannableString(valid_for + des_days + d_text);
                                ss1.setSpan(new RelativeSizeSpan(1.25f), valid_for.length(), valid_for.length() + des_days.length(), 0); // set size
                                ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, des_days.length(), 0);
                                packageDurationText.setText(ss1);
                            }
                        }
                        // The newline puts the price on a second line under "buy". The 1.5 size
                        // span starts at buy.length() so it enlarges only the price digits. For
                        // example, "Buy \n" followed by "500" enlarges characters 5 to 7.
                        String buy = getResources().getString(R.string.buy) + " \n";
                        String priceValue = selectedPackage.price;
                        String currency = " " + getResources().getString(R.string.currency);
                        SpannableString ss1 = new SpannableString(buy + priceValue + currency);
                        ss1.setSpan(new RelativeSizeSpan(1.5f), buy.length(), buy.length() + priceValue.length(), 0); // set size
                        ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, priceValue.length(), 0);
                        buyPackage.setText(ss1);


                        // The listener is replaced on every item click. It reads selectedPackage
                        // only when pressed, so it always buys the last clicked package.
                        buyPackage.setOnClickListener (new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The selection dialog is closed before the confirmation opens, so
                                // only one dialog is on screen at a time.
                                alertDialog.dismiss();
                                // SHOW_PURCHASE_CONFIRMATION "1" asks first, with payment-mode and
                                // auto-renew choices. Any other value buys immediately. That
                                // direct call sends neither payment_mode nor is_renew.
                                if(AppConfig.SHOW_PURCHASE_CONFIRMATION.equals("1")){
                                    final SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                                    LayoutInflater inflater = getLayoutInflater();
                                    View dialogView = inflater.inflate(R.layout.purchase_confirmation, null);
                                    dialogBuilder.setView(dialogView);

                                    // This local dialog shadows the outer alertDialog. The cancel
                                    // and confirm handlers below dismiss this confirmation, not
                                    // the selection dialog.
                                    final AlertDialog alertDialog = dialogBuilder.create();
                                    alertDialog.setCanceledOnTouchOutside(true);
                                    alertDialog.show();

                                    TextView icon_type_description = (TextView) dialogView.findViewById(R.id.icon_type_description);
                                    TextView name_type_description = (TextView) dialogView.findViewById(R.id.name);
                                    icon_type_description.setText(getResources()
                                            .getString(R.string.ServiceName) + " " +selectedPackage.name+".");
                                    name_type_description.setText(R.string.Question1);
                                    TextView titlee = (TextView) dialogView.findViewById(R.id.titlee);
                                    TextView titleee = (TextView) dialogView.findViewById(R.id.titleee);
                                    TextView titleeee = (TextView) dialogView.findViewById(R.id.titleeee);
                                    TextView durationView = (TextView) dialogView.findViewById(R.id.duration);
                                    TextView access_once = (TextView) dialogView.findViewById(R.id.access_once);
                                    access_once.setText(getResources().getString(R.string.access_once));
                                    TextView balance = (TextView) dialogView.findViewById(R.id.balance);
                                    TextView warning = (TextView) dialogView.findViewById(R.id.warning);

                                    RelativeLayout charging_option_layout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
                                    charging_option_layout.setVisibility(View.GONE);
                                    AppCompatCheckBox airtimeCheckBox = (AppCompatCheckBox) dialogView.findViewById(R.id.airtime_checkbox);
                                    AppCompatCheckBox mobilemoneyCheckBox = (AppCompatCheckBox) dialogView.findViewById(R.id.mobilemoney_checkbox);

                                    // The charging options appear only when the stored
                                    // mobile-money preference is "1". Without it, airtime stays
                                    // the only and default mode.
                                    String value = settings.getString(AppConfig.MOBILE_MONEY_KEY, "");
                                    // Airtime starts checked and paymentMode starts at "0". The
                                    // checked box is disabled so the user cannot untick it.
                                    // Exactly one of the two modes is therefore always selected.
                                    airtimeCheckBox.setChecked(true);
                                    mobilemoneyCheckBox.setChecked(false);
                                    paymentMode="0";
                                    airtimeCheckBox.setEnabled(false);
                                    mobilemoneyCheckBox.setEnabled(true);

                                    if (value.equals("1")) {
                                        charging_option_layout.setVisibility(View.VISIBLE);
                                        mobilemoneyCheckBox.setText(getResources().getString(R.string.frommobilemony));
                                    } else {
                                        charging_option_layout.setVisibility(View.GONE);
                                    }

                                    // Calling setChecked from inside these listeners fires the
                                    // other box's listener. The paymentMode check keeps a box from
                                    // being left unticked. It re-ticks the box whose mode is still
                                    // current instead of clearing both.
                                    airtimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            airtimeCheckBox.setEnabled(false);
                                            mobilemoneyCheckBox.setEnabled(true);
                                            if (isChecked) {
                                                paymentMode="0";
                                                mobilemoneyCheckBox.setChecked(false);
                                                airtimeCheckBox.setChecked(true);
                                            } else {
                                                if(paymentMode.equals("0")){
                                                    airtimeCheckBox.setChecked(true);
                                                }else{
                                                    airtimeCheckBox.setEnabled(true);
                                                    mobilemoneyCheckBox.setEnabled(false);
                                                }
                                            }
                                        }
                                    });

                                    // This mirrors the airtime listener. Ticking mobile money sets
                                    // paymentMode to "1", unticks airtime, and locks mobile money
                                    // so it cannot be unticked directly.
                                    mobilemoneyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            airtimeCheckBox.setEnabled(true);
                                            mobilemoneyCheckBox.setEnabled(false);
                                            if (isChecked) {
                                                paymentMode="1";
                                                airtimeCheckBox.setChecked(false);
                                                mobilemoneyCheckBox.setChecked(true);
                                            } else {
                                                if(paymentMode.equals("1")){
                                                    mobilemoneyCheckBox.setChecked(true);
                                                }else{
                                                    airtimeCheckBox.setEnabled(false);
                                                    mobilemoneyCheckBox.setEnabled(true);
                                                }
                                            }
                                        }
                                    });

                                    RelativeLayout auto_renew_relativeLayout = (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);
                                    TextView auto_renew_text = (TextView) dialogView.findViewById(R.id.autorenew_label);
                                    final SwitchCompat auto_renew_switch_checkbox = (SwitchCompat) dialogView.findViewById(R.id.switch1);

                                    auto_renew_relativeLayout.setVisibility(View.VISIBLE);
                                    auto_renew_switch_checkbox.setChecked(true);
                                    // Packages with noRenew "1" keep the row but hide the switch
                                    // and force it off. The label says the package is not renewed,
                                    // and is_renew is sent as 0.
                                    if (selectedPackage.noRenew.equals("1")){
                                        auto_renew_relativeLayout.setVisibility(View.VISIBLE);
                                        auto_renew_switch_checkbox.setVisibility(View.GONE);
                                        auto_renew_switch_checkbox.setChecked(false);
                                        auto_renew_text.setText(getResources().getString(R.string.not_renewed));
                                    }

                                    if (AppConfig.STATUS_ON.equals("1")) {
                                        balance.setVisibility(View.GONE);
                                    } else {
                                        balance.setVisibility(View.VISIBLE);
                                    }

                                    Button cancel_button = (Button) dialogView.findViewById(R.id.cancel);
                                    Button confirmed_button = (Button) dialogView.findViewById(R.id.confirmed);
                                    Button confirmed_recharge = (Button) dialogView.findViewById(R.id.recharge);

                                    confirmed_recharge.setVisibility(View.GONE);

                                    // The same hours-to-days split as above is used, with rounded
                                    // hours. For example, 36 hours gives "1 days 12 hours".
                                    float duration = Float.parseFloat(selectedPackage.duration) / 24;

                                    int days = (int) duration;
                                    String des_days = String.valueOf(days);
                                    BigDecimal bd = new BigDecimal(duration);
                                    float extraHours = (float) (duration - days) * 24;
                                    String des_hours = String.format("%.0f", extraHours);

                                    titlee.setText(getResources().getString(R.string.userbalance)+ " ");
                                    titleee.setText(selectedPackage.price + " " + getResources().getString(R.string.currency));

                                    titleeee.setText(" " + getResources().getString(R.string.one_time_access));
                                    titleeee.setVisibility(View.GONE);

                                    // A zero duration hides the validity line and shows the
                                    // access-once text instead.
                                    if(duration == 0){
                                        durationView.setVisibility(View.GONE);
                                        access_once.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        if (duration < 1) {
                                            durationView.setText(getResources().getString(R.string.validity) + " " + des_hours + " " + getResources().getString(R.string.hours));
                                        } else if (duration >= 1) {
                                            if (extraHours > 0) {
                                                durationView.setText(getResources().getString(R.string.validity) + " " + des_days + " " + getResources().getString(R.string.days) + " " + des_hours + " " + getResources().getString(R.string.hours));
                                            } else {
                                                durationView.setText(getResources().getString(R.string.validity) + " " + des_days + " " + getResources().getString(R.string.days));
                                            }
                                        }
                                        access_once.setVisibility(View.GONE);
                                    }

                                    cancel_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();

                                        }
                                    });

                                    confirmed_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            alertDialog.dismiss();

                                            int auto_renew;
                                            if (auto_renew_switch_checkbox.isChecked()) {
                                                auto_renew = 1;
                                            } else {
                                                auto_renew = 0;
                                            }

                                            int isIncreaseSpeed;
                                            // On this path a false increaseSpeed argument is sent
                                            // as 1 and true as 0.
                                            if (!increaseSpeed) {
                                                isIncreaseSpeed = 1;
                                            } else {
                                                isIncreaseSpeed = 0;
                                            }

                                            // paymentMode is read again from the checkbox at
                                            // confirm time, so the value sent matches what is
                                            // ticked on screen.
                                            if(mobilemoneyCheckBox.isChecked()){
                                                paymentMode="1";
                                            }else{
                                                paymentMode="0";
                                            }
                                            AsyncTask task = new MakeServicePurchaseCall(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this)
                                                    .execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}
                                                            , new String[]{"increaseSpeed", String.valueOf(isIncreaseSpeed)}, new String[]{"is_renew", String.valueOf(auto_renew)}, new String[]{"payment_mode", paymentMode});
                                        }
                                    });
                                }else{
                                    int isIncreaseSpeed;
                                    if (!increaseSpeed) {
                                        isIncreaseSpeed = 1;
                                    } else {
                                        isIncreaseSpeed = 0;
                                    }
                                    AsyncTask task = new MakeServicePurchaseCall(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this)
                                            .execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}
                                                    , new String[]{"increaseSpeed", String.valueOf(isIncreaseSpeed)});
                                }
                            }
                        });
                    }


                }
            });

            // Tapping the single-title area buys just this video through
            // MakeServiceVodPurchaseCall. The video price is passed under the "balance" key and
            // the hours under "duration".
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    alertDialog.dismiss();
                    if (AppConfig.SHOW_PURCHASE_CONFIRMATION.equals("1")) {
                        final SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.purchase_confirmation, null);
                        dialogBuilder.setView(dialogView);

                        final AlertDialog alertDialog = dialogBuilder.create();
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();

                        TextView icon_type_description = (TextView) dialogView.findViewById(R.id.icon_type_description);
                        TextView name_type_description = (TextView) dialogView.findViewById(R.id.name);
                        icon_type_description.setText(getResources()
                                .getString(R.string.ServiceName) + " " + videoInfo.name + ".");
                        name_type_description.setText(R.string.Question1);
                        TextView titlee = (TextView) dialogView.findViewById(R.id.titlee);
                        TextView titleee = (TextView) dialogView.findViewById(R.id.titleee);
                        TextView titleeee = (TextView) dialogView.findViewById(R.id.titleeee);
                        TextView durationView = (TextView) dialogView.findViewById(R.id.duration);
                        TextView access_once = (TextView) dialogView.findViewById(R.id.access_once);
                        access_once.setText(getResources().getString(R.string.access_once));
                        TextView balance = (TextView) dialogView.findViewById(R.id.balance);
                        TextView warning = (TextView) dialogView.findViewById(R.id.warning);

                        RelativeLayout charging_option_layout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
                        charging_option_layout.setVisibility(View.GONE);
                        AppCompatCheckBox airtimeCheckBox = (AppCompatCheckBox) dialogView.findViewById(R.id.airtime_checkbox);
                        AppCompatCheckBox mobilemoneyCheckBox = (AppCompatCheckBox) dialogView.findViewById(R.id.mobilemoney_checkbox);

                        String value = settings.getString(AppConfig.MOBILE_MONEY_KEY, "");
                        airtimeCheckBox.setChecked(true);
                        mobilemoneyCheckBox.setChecked(false);
                        paymentMode="0";
                        airtimeCheckBox.setEnabled(false);
                        mobilemoneyCheckBox.setEnabled(true);

                        if (value.equals("1")) {
                            charging_option_layout.setVisibility(View.VISIBLE);
                            mobilemoneyCheckBox.setText(getResources().getString(R.string.frommobilemony));
                        } else {
                            charging_option_layout.setVisibility(View.GONE);
                        }

                        airtimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                airtimeCheckBox.setEnabled(false);
                                mobilemoneyCheckBox.setEnabled(true);
                                if (isChecked) {
                                    paymentMode="0";
                                    mobilemoneyCheckBox.setChecked(false);
                                    airtimeCheckBox.setChecked(true);
                                } else {
                                    if(paymentMode.equals("0")){
                                        airtimeCheckBox.setChecked(true);
                                    }else{
                                        airtimeCheckBox.setEnabled(true);
                                        mobilemoneyCheckBox.setEnabled(false);
                                    }
                                }
                            }
                        });

                        mobilemoneyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                airtimeCheckBox.setEnabled(true);
                                mobilemoneyCheckBox.setEnabled(false);
                                if (isChecked) {
                                    paymentMode="1";
                                    airtimeCheckBox.setChecked(false);
                                    mobilemoneyCheckBox.setChecked(true);
                                } else {
                                    if(paymentMode.equals("1")){
                                        mobilemoneyCheckBox.setChecked(true);
                                    }else{
                                        airtimeCheckBox.setEnabled(false);
                                        mobilemoneyCheckBox.setEnabled(true);
                                    }
                                }
                            }
                        });

                        RelativeLayout auto_renew_relativeLayout = (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);
                        TextView auto_renew_text = (TextView) dialogView.findViewById(R.id.autorenew_label);
                        final SwitchCompat auto_renew_switch_checkbox = (SwitchCompat) dialogView.findViewById(R.id.switch1);

                        // Auto-renew does not apply to a single-title purchase. The row is hidden,
                        // the switch is off, and no is_renew value is sent.
                        auto_renew_relativeLayout.setVisibility(View.GONE);
                        auto_renew_switch_checkbox.setChecked(false);

                        if (AppConfig.STATUS_ON.equals("1")) {
                            balance.setVisibility(View.GONE);
                        } else {
                            balance.setVisibility(View.VISIBLE);
                        }

                        Button cancel_button = (Button) dialogView.findViewById(R.id.cancel);
                        Button confirmed_button = (Button) dialogView.findViewById(R.id.confirmed);
                        Button confirmed_recharge = (Button) dialogView.findViewById(R.id.recharge);

                        confirmed_recharge.setVisibility(View.GONE);

                        float duration = Float.parseFloat(videoInfo.durationHours) / 24;

                        int days = (int) duration;
                        String des_days = String.valueOf(days);
                        BigDecimal bd = new BigDecimal(duration);
                        float extraHours = (float) (duration - days) * 24;
                        String des_hours = String.format("%.0f", extraHours);

                        titlee.setText(getResources().getString(R.string.userbalance)+ " ");
                        titleee.setText(videoInfo.price + " " + getResources().getString(R.string.currency));

                        titleeee.setText(" " + getResources().getString(R.string.one_time_access));
                        titleeee.setVisibility(View.GONE);

                        // For a single title a zero duration only hides the line. The access-once
                        // text stays hidden, unlike the package path.
                        if (duration == 0) {
                            durationView.setVisibility(View.GONE);
                        } else {
                            if (duration < 1) {
                                durationView.setText(getResources().getString(R.string.validity) + " " + des_hours + " " + getResources().getString(R.string.hours));
                            } else if (duration >= 1) {
                                if (extraHours > 0) {
                                    durationView.setText(getResources().getString(R.string.validity) + " " + des_days + " " + getResources().getString(R.string.days) + " " + des_hours + " " + getResources().getString(R.string.hours));
                                } else {
                                    durationView.setText(getResources().getString(R.string.validity) + " " + des_days + " " + getResources().getString(R.string.days));
                                }
                            }
                        }
                        access_once.setVisibility(View.GONE);

                        cancel_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();

                            }
                        });

                        confirmed_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                alertDialog.dismiss();

                                int isIncreaseSpeed;
                                if (!increaseSpeed) {
                                    isIncreaseSpeed = 1;
                                } else {
                                    isIncreaseSpeed = 0;
                                }

                                if(mobilemoneyCheckBox.isChecked()){
                                    paymentMode="1";
                                }else{
                                    paymentMode="0";
                                }
                                AsyncTask task = new MakeServiceVodPurchaseCall(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this)
                                        .execute(new String[]{"service_id", serviceId}, new String[]{"duration", videoInfo.durationHours}, new String[]{"balance", videoInfo.price}
                                                , new String[]{"object_name", videoInfo.objectName}, new String[]{"increaseSpeed", String.valueOf(isIncreaseSpeed)}, new String[]{"payment_mode", paymentMode});
                            }
                        });
                    } else {
                        int isIncreaseSpeed;
                        if (!increaseSpeed) {
                            isIncreaseSpeed = 1;
                        } else {
                            isIncreaseSpeed = 0;
                        }
                        AsyncTask task = new MakeServiceVodPurchaseCall(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this)
                                .execute(new String[]{"service_id", serviceId}, new String[]{"duration", videoInfo.durationHours}, new String[]{"balance", videoInfo.price}
                                        , new String[]{"object_name", videoInfo.objectName}, new String[]{"increaseSpeed", String.valueOf(isIncreaseSpeed)});
                    }
                }
            });

            // Switching to the subscription tab re-applies the starting layout. It also recomputes
            // the price, discount and validity, because the package tab may have changed shared
            // views.
            subscriptionBtn.setOnClickListener (new View.OnClickListener (){
                @Override
                public void onClick(View v) {
                    packageBtn.setEnabled(true);
                    subscriptionBtn.setEnabled(false);
                    linearLayout.setVisibility(View.VISIBLE);
                    packagesLinearlayout.setVisibility(View.GONE);

                    subscriptionBtn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));
                    packageBtn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));
                    subscriptionView.setVisibility(View.GONE);
                    packageView.setVisibility(View.VISIBLE);
                    packageView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));

                    // Prices are compared as strings here, so "5" and "5.0" count as different.
                    // discount_percentage stays the value computed when the dialog opened.
                    if (!videoInfo.price.equals(videoInfo.strikePrice)) {
                        discountTextView.setText(" " + discount_percentage + "%");
                    } else {
                        discountTextView.setVisibility(View.GONE);
                    }
                    balanceTextView.setVisibility(View.GONE);
                    if (AppConfig.STATUS_ON.equals("1")) {
                        balanceTextView.setVisibility(View.GONE);
                    } else {
                        balanceTextView.setVisibility(View.VISIBLE);
                    }
                    if (!(AppConfig.STATUS_ON.equals("1"))) {
                        try {
                            if (Integer.valueOf(videoInfo.price) <= Integer.valueOf(settings.getString("balance", "0"))) {
                                buyTextView.setText(R.string.gift);
                            }
                        } catch (Exception ex) {
                            Log.v("Parse", ex.getMessage());
                        }
                    }
                    buyTextView.setText(R.string.buy);

                    if (!(subscriptionInfo == null)) {
                        if(subscriptionInfo.permanentAccess.equals("1")){
                            durationTextView.setText(getResources().getString(R.string.permanent_access));
                            balanceTextView.setText(videoInfo.price + " " + getResources().getString(R.string.currency));

                        }
                        else{
                            float duration = Float.parseFloat(videoInfo.durationHours) / 24;

                            BigDecimal bd = new BigDecimal(duration);
                            int days = (int) duration;
                            String des_days = String.valueOf(days);
                            float extraHours = (float)(duration-days) * 24 ;
                            int hours = (int)extraHours;

                            String des_hours = String.valueOf(hours);
                            balanceTextView.setText(videoInfo.price + " " + getResources().getString(R.string.currency));

                            if(duration == 0){

                                durationTextView.setVisibility(View.GONE);

                            }
                            else if (duration < 1) {

                                String valid_for = getResources().getString(R.string.valid_for)+ " ";
                                String hrs_text = " "+ getResources().getString(R.string.hours);
                                SpannableString ss1=  new SpannableString(valid_for + des_hours + hrs_text);
                                ss1.setSpan(new RelativeSizeSpan(1.25f), valid_for.length(), valid_for.length()+des_hours.length(), 0); // set size
                                ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, des_hours.length(), 0);
                                durationTextView.setText(ss1);

                            }
                            else if (duration >= 1) {
                                if (extraHours > 0) {
                                    String valid_for = getResources().getString(R.string.valid_for)+ " ";
                                    String d_text =  " "+getResources().getString(R.string.days) + " ";
                                    String hrs_text =  " "+getResources().getString(R.string.hours);
                                    SpannableString ss1=  new SpannableString(valid_for + des_days + d_text + des_hours + hrs_text);
                                    ss1.setSpan(new RelativeSizeSpan(1.25f), valid_for.length(), valid_for.length()+des_days.length(), 0); // set size
                                    ss1.setSpan(new RelativeSizeSpan(1.25f), valid_for.length()+des_days.length()+d_text.length(), valid_for.length()+des_days.length()+d_text.length()+des_hours.length(), 0); // set size
                                    ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, des_days.length(), 0);
                                    durationTextView.setText(ss1);

                                } else {

                                    String valid_for = getResources().getString(R.string.valid_for)+ " ";
                                    String d_text =  " "+getResources().getString(R.string.days);
                                    SpannableString ss1=  new SpannableString(valid_for + des_days + d_text);
                                    ss1.setSpan(new RelativeSizeSpan(1.25f), valid_for.length(), valid_for.length()+des_days.length(), 0); // set size
                                    ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, des_days.length(), 0);
                                    durationTextView.setText(ss1);
                                }
                            }
                            balanceTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // These final copies let the anonymous listeners below capture the dialog, the flag
            // and the preferences.
            final AlertDialog finalAlertDialog = alertDialog;
            final boolean var_is_availablePkg = is_availablePkg;
            final SharedPreferences finalSettings = settings;
            packageBtn.setOnClickListener (new View.OnClickListener (){
                @Override
                public void onClick(View v) {
                    packageBtn.setEnabled(false);
                    subscriptionBtn.setEnabled(true);

                    // Opening the package tab always preselects the first package. It needs a
                    // non-empty packageList, otherwise get(0) throws. Line 1194 only triggers this
                    // click when the list has items.
                    selectedPackage = packageList.get(0);

                    String packageId = packageList.get(0).id;

                    for (int i = 0; i < packageList.size(); i++) {
                        PackageItem packageItem = packageList.get(i);
                        packageItem.selected = false;
                        String strPackageItemId = packageItem.id;
                        if (strPackageItemId.equals(packageId)) {
                            packageList.get(i).selected = true;
                            selectedId = Integer.parseInt(packageId);
                        }
                    }
                    packages.addAll(packageList);
                    // A new adapter is built on each tab switch and passed the flag captured at
                    // dialog creation. That flag tells it whether the list is owned or
                    // purchasable.
                    packageAdapter = new PackageListAdapter(ShopVODDetailsActivity.this, packageList, var_is_availablePkg);
                    packageHorizontalList.setAdapter(packageAdapter);


                    VodPackageTypeDao typeDao = new VodPackageTypeDao(ShopVODDetailsActivity.this);
                    typeDao.open();
                    audioTracks.clear();
                    audioTracks = typeDao.getPackageTypes(selectedPackage.id);
                    typeDao.close();

                    detailAdapter2 = new EpisodeAdapter(ShopVODDetailsActivity.this, audioTracks);
                    packagesGridView.setAdapter(detailAdapter2);


                    // The single-title area is hidden while the package tab is active, so only one
                    // buy action is visible.
                    linearLayout.setVisibility(View.GONE);
                    package_linearlayout_not_clicked.setVisibility(View.GONE);
                    packge_linear_layout_clicked.setVisibility(View.VISIBLE);


                    float duration = Float.parseFloat(selectedPackage.duration) / 24;

                    int days = (int) duration;
                    String des_days = String.valueOf(days);
                    float extraHours = (float) (duration - days) * 24;
                    String des_hours = String.format("%.0f", extraHours);

                    if (duration == 0) {
                        packageDurationText.setText(getResources().getString(R.string.permanent_access));
                    } else if (duration < 1) {

                        String valid_for = getResources().getString(R.string.valid_for) + " ";
                        String hrs_text = " " + getResources().getString(R.string.hours);
                        SpannableString ss1 = new SpannableString(valid_for + des_hours + hrs_text);
                        ss1.setSpan(new RelativeSizeSpan(1.25f), valid_for.length(), valid_for.length() + des_hours.length(), 0); // set size
                        ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, des_hours.length(), 0);
                        packageDurationText.setText(ss1);

                    } else if (duration >= 1) {
                        if (extraHours > 0) {
                            String valid_for = getResources().getString(R.string.valid_for) + " ";
                            String d_text = " " + getResources().getString(R.string.days) + " ";
                            String hrs_text = " " + getResources().getString(R.string.hours);
                            SpannableString ss1 = new SpannableString(valid_for + des_days + d_text + des_hours + hrs_text);
                            ss1.setSpan(new RelativeSizeSpan(1.25f), valid_for.length(), valid_for.length() + des_days.length(), 0); // set size
                            ss1.setSpan(new RelativeSizeSpan(1.25f), valid_for.length() + des_days.length() + d_text.length(), valid_for.length() + des_days.length() + d_text.length() + des_hours.length(), 0); // set size
                            ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, des_days.length(), 0);
                            packageDurationText.setText(ss1);

                        } else {

                            String valid_for = getResources().getString(R.string.valid_for) + " ";
                            String d_text = " " + getResources().getString(R.string.days);
                            SpannableString ss1 = new SpannableString(valid_for + des_days + d_text);
                            ss1.setSpan(new RelativeSizeSpan(1.25f), valid_for.length(), valid_for.length() + des_days.length(), 0); // set size
                            ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, des_days.length(), 0);
                            packageDurationText.setText(ss1);
                        }
                    }
                    String buy = getResources().getString(R.string.buy) + " \n";
                    String priceValue = selectedPackage.price;
                    String currency = " " + getResources().getString(R.string.currency);
                    SpannableString ss1 = new SpannableString(buy + priceValue + currency);
                    ss1.setSpan(new RelativeSizeSpan(1.5f), buy.length(), buy.length() + priceValue.length(), 0); // set size
                    ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, priceValue.length(), 0);
                    buyPackage.setText(ss1);


                    buyPackage.setOnClickListener (new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            finalAlertDialog.dismiss();

                            if(AppConfig.SHOW_PURCHASE_CONFIRMATION.equals("1")) {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.purchase_confirmation, null);
                                dialogBuilder.setView(dialogView);

                                final AlertDialog alertDialog = dialogBuilder.create();
                                alertDialog.setCanceledOnTouchOutside(true);
                                alertDialog.show();

                                TextView icon_type_description = (TextView) dialogView.findViewById(R.id.icon_type_description);
                                TextView name_type_description = (TextView) dialogView.findViewById(R.id.name);
                                icon_type_description.setText(getResources()
                                        .getString(R.string.ServiceName) + " " +selectedPackage.name+".");
                                name_type_description.setText(R.string.Question1);
                                TextView titlee = (TextView) dialogView.findViewById(R.id.titlee);
                                TextView titleee = (TextView) dialogView.findViewById(R.id.titleee);
                                TextView titleeee = (TextView) dialogView.findViewById(R.id.titleeee);
                                TextView durationView = (TextView) dialogView.findViewById(R.id.duration);
                                TextView access_once = (TextView) dialogView.findViewById(R.id.access_once);
                                access_once.setText(getResources().getString(R.string.access_once));
                                TextView balance = (TextView) dialogView.findViewById(R.id.balance);
                                TextView warning = (TextView) dialogView.findViewById(R.id.warning);

                                RelativeLayout charging_option_layout= (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);

                                charging_option_layout.setVisibility(View.GONE);
                                AppCompatCheckBox airtimeCheckBox = (AppCompatCheckBox) dialogView.findViewById(R.id.airtime_checkbox);
                                AppCompatCheckBox mobilemoneyCheckBox = (AppCompatCheckBox) dialogView.findViewById(R.id.mobilemoney_checkbox);

                                String value = finalSettings.getString(AppConfig.MOBILE_MONEY_KEY, "");
                                airtimeCheckBox.setChecked(true);
                                mobilemoneyCheckBox.setChecked(false);
                                paymentMode="0";
                                airtimeCheckBox.setEnabled(false);
                                mobilemoneyCheckBox.setEnabled(true);

                                if (value.equals("1")){
                                    charging_option_layout.setVisibility(View.VISIBLE);
                                    mobilemoneyCheckBox.setText(getResources().getString(R.string.frommobilemony));
                                }else{
                                    charging_option_layout.setVisibility(View.GONE);
                                }

                                airtimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        airtimeCheckBox.setEnabled(false);
                                        mobilemoneyCheckBox.setEnabled(true);
                                        if (isChecked) {
                                            paymentMode="0";
                                            mobilemoneyCheckBox.setChecked(false);
                                            airtimeCheckBox.setChecked(true);
                                        } else {
                                            if(paymentMode.equals("0")){
                                                airtimeCheckBox.setChecked(true);
                                            }else{
                                                airtimeCheckBox.setEnabled(true);
                                                mobilemoneyCheckBox.setEnabled(false);
                                            }
                                        }
                                    }
                                });

                                mobilemoneyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        airtimeCheckBox.setEnabled(true);
                                        mobilemoneyCheckBox.setEnabled(false);
                                        if (isChecked) {
                                            paymentMode="1";
                                            airtimeCheckBox.setChecked(false);
                                            mobilemoneyCheckBox.setChecked(true);
                                        } else {
                                            if(paymentMode.equals("1")){
                                                mobilemoneyCheckBox.setChecked(true);
                                            }else{
                                                airtimeCheckBox.setEnabled(false);
                                                mobilemoneyCheckBox.setEnabled(true);
                                            }
                                        }
                                    }
                                });

                                RelativeLayout auto_renew_relativeLayout= (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);
                                TextView auto_renew_text= (TextView) dialogView.findViewById(R.id.autorenew_label);
                                final SwitchCompat auto_renew_switch_checkbox = (SwitchCompat)dialogView.findViewById(R.id.switch1);

                                auto_renew_relativeLayout.setVisibility(View.VISIBLE);
                                auto_renew_switch_checkbox.setChecked(true);
                                if (selectedPackage.noRenew.equals("1")){
                                    auto_renew_relativeLayout.setVisibility(View.VISIBLE);
                                    auto_renew_switch_checkbox.setVisibility(View.GONE);
                                    auto_renew_switch_checkbox.setChecked(false);
                                    auto_renew_text.setText(getResources().getString(R.string.not_renewed));
                                }

                                if (AppConfig.STATUS_ON.equals("1")) {
                                    balance.setVisibility(View.GONE);
                                } else {
                                    balance.setVisibility(View.VISIBLE);
                                }

                                Button cancel_button = (Button) dialogView.findViewById(R.id.cancel);
                                Button confirmed_button = (Button) dialogView.findViewById(R.id.confirmed);
                                Button confirmed_recharge = (Button) dialogView.findViewById(R.id.recharge);

                                confirmed_recharge.setVisibility(View.GONE);

                                float duration = Float.parseFloat(selectedPackage.duration) / 24;

                                int days = (int) duration;
                                String des_days = String.valueOf(days);
                                BigDecimal bd = new BigDecimal(duration);
                                float extraHours = (float) (duration - days) * 24;
                                String des_hours = String.format("%.0f", extraHours);

                                titlee.setText(getResources().getString(R.string.userbalance)+ " ");
                                titleee.setText(selectedPackage.price + " " + getResources().getString(R.string.currency));

                                titleeee.setText(" " + getResources().getString(R.string.one_time_access));
                                titleeee.setVisibility(View.GONE);

                                if(duration == 0){
                                    durationView.setVisibility(View.GONE);
                                    access_once.setVisibility(View.VISIBLE);
                                }
                                else{
                                    if (duration < 1) {
                                        durationView.setText(getResources().getString(R.string.validity) + " " + des_hours + " " + getResources().getString(R.string.hours));
                                    } else if (duration >= 1) {
                                        if (extraHours > 0) {
                                            durationView.setText(getResources().getString(R.string.validity) + " " + des_days + " " + getResources().getString(R.string.days) + " " + des_hours + " " + getResources().getString(R.string.hours));
                                        } else {
                                            durationView.setText(getResources().getString(R.string.validity) + " " + des_days + " " + getResources().getString(R.string.days));
                                        }
                                    }
                                    access_once.setVisibility(View.GONE);
                                }

                                cancel_button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();

                                    }
                                });

                                confirmed_button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        alertDialog.dismiss();

                                        int auto_renew;
                                        if (auto_renew_switch_checkbox.isChecked()){
                                            auto_renew = 1;
                                        }else {
                                            auto_renew = 0;
                                        }

                                        int isIncreaseSpeed;
                                        // On this path a true increaseSpeed argument is sent as 1
                                        // and false as 0.
                                        if (increaseSpeed){
                                            isIncreaseSpeed = 1;
                                        }else {
                                            isIncreaseSpeed = 0;
                                        }

                                        if(mobilemoneyCheckBox.isChecked()){
                                            paymentMode="1";
                                        }else{
                                            paymentMode="0";
                                        }

                                        // Package purchase with confirmation sends the package id,
                                        // price, duration, speed flag, renew flag and payment
                                        // mode.
                                        AsyncTask task = new MakeServicePurchaseCall(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this)
                                                .execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}
                                                        ,new String[]{"increaseSpeed",String.valueOf(isIncreaseSpeed)}, new String[]{"is_renew", String.valueOf(auto_renew)}, new String[]{"payment_mode",paymentMode});
                                    }
                                });
                            }else{
                                int isIncreaseSpeed;
                                if (increaseSpeed) {
                                    isIncreaseSpeed = 1;
                                } else {
                                    isIncreaseSpeed = 0;
                                }
                                AsyncTask task = new MakeServicePurchaseCall(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this)
                                        .execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}
                                                , new String[]{"increaseSpeed", String.valueOf(isIncreaseSpeed)});
                            }
                        }
                    });

                    // Tab styling for the package tab: package text white, subscription text grey,
                    // and the indicator moves to the subscription-side view.
                    package_linearlayout_not_clicked.setVisibility(View.GONE);
                    packge_linear_layout_clicked.setVisibility(View.VISIBLE);
                    packagesLinearlayout.setVisibility(View.VISIBLE);
                    subscriptionBtn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));
                    packageBtn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));
                    packageView.setVisibility(View.GONE);
                    subscriptionView.setVisibility(View.VISIBLE);
                    subscriptionView.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));

                }
            });
            // SETTING_THREE "1" opens the package tab first when packages exist. In every other
            // case the subscription tab is opened. performClick runs the same listener as a user
            // tap.
            if (AppConfig.SETTING_THREE.equals("1")) {
                if (packageList.size() > 0) {
                    packageBtn.performClick();
                } else {
                    subscriptionBtn.performClick();
                }
            } else {
                subscriptionBtn.performClick();
            }
        }
    }

}
