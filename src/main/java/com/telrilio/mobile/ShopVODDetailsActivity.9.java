package com.telrilio.mobile;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.CastManager;
import com.telrilio.classes.HorizontalListView;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.mobile.home.adapters.DurationPriceAdapter;
import com.telrilio.mobile.home.adapters.EpisodeAdapter;
import com.telrilio.mobile.home.adapters.PackageListAdapter;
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

    ImageButton backButton3, closeButton;
    TextView countView, durationView2, subtitleText,durationText;
    MenuItem menuItem;
    ArrayList<PackageItem> packages = new ArrayList<>();
    Boolean isPurchased = false;
    ArrayList<String> idList;
    String serviceId = "";
    String videoId = "";
    String movieId = "";
    VideoInfo videoInfo = new VideoInfo();
    ServiceInfo subscriptionInfo = new ServiceInfo();
    EpisodeAdapter detailAdapter2;
    DurationPriceAdapter durationPriceAdapter;
    CastManager castManager;
    int selectedIndex;
    AlertDialog dialog;
    Bundle bundle;
    PackageListAdapter packageAdapter;
    int pageIndex = 0;
    ArrayList<PackageItem> packageList = new ArrayList<>();
    ArrayList<PackageItem> availablePackages = new ArrayList<>();
    ArrayList<PackageTypeModel> audioTracks = new ArrayList<>();
    int selectedId;
    boolean isRefreshing = false;
    boolean isFirstLoad = true;
    String hasPackages;

    /**
     * Builds and shows the gift dialog for the current video. It has two tabs: the single-item
     * offer (the "subscription" tab) and the unpurchased packages of the same type. Nothing
     * happens when videoInfo is null. The package DAO is opened here and closed before any
     * listener runs, so the listeners open their own DAOs.
     */
    void showPurchaseDialog() {
        if (videoInfo != null) {
            VodPackageDao vodPackageDao = null;

            vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
            vodPackageDao.open();

            final SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
            LayoutInflater linf = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
            linf = getLayoutInflater();
            final View dialogView = linf.inflate(R.layout.tab_layout_new_ppv, null);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            final Button subscription = (Button) dialogView.findViewById(R.id.subscription);
            final Button package_btn = (Button) dialogView.findViewById(R.id.package_btn);
            final View subscription_view = dialogView.findViewById(R.id.subscription_view);
            final View package_view = dialogView.findViewById(R.id.package_view);

            LinearLayout subscription_btn_linearlayout = (LinearLayout) dialogView.findViewById(R.id.subscription_btn_linearlayout);
            LinearLayout package_btn_linearlayout = (LinearLayout) dialogView.findViewById(R.id.package_btn_linearlayout);
            final LinearLayout packages_linearlayout = (LinearLayout) dialogView.findViewById(R.id.packages_linearlayout);
            final TextView get_text = (TextView) dialogView.findViewById(R.id.get_text);

            get_text.setText(getResources().getString(R.string.they_get));
            packages_linearlayout.setVisibility(View.GONE);
            subscription_view.setVisibility(View.GONE);

            subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));
            package_btn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));
            subscription_view.setVisibility(View.GONE);
            package_view.setVisibility(View.VISIBLE);
            package_view.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));


            // With hasPackages "0", the package tab row is hidden up front. hasPackages must be
            // set before this dialog opens, since equals is called on it directly.
            if(hasPackages.equals("0")){
                package_btn_linearlayout.setVisibility(View.GONE);
                subscription_view.setVisibility(View.GONE);
                packages_linearlayout.setVisibility(View.GONE);

            }

            isRefreshing = false;
            final TextView buyText = (TextView) dialogView.findViewById(R.id.buy_text);
            final TextView duration = (TextView) dialogView.findViewById(R.id.duration);
            final TextView balance = (TextView) dialogView.findViewById(R.id.balance);
            final TextView discount_percentage = (TextView) dialogView.findViewById(R.id.discount_percentage);
            LinearLayout parent_linear_layout = (LinearLayout) dialogView.findViewById(R.id.parent_linear_layout);
            balance.setText(getResources().getString(R.string.balance) + " " + sharedPreferences.getString("balance", "0"));

            // Prices g (item) and s (subscription) are parsed as floats. A non-numeric value
            // throws here, before the dialog has any handlers.
            float price = Float.parseFloat(videoInfo.g);
            float subscriptionPrice = Float.parseFloat(videoInfo.s);
            float discountCalculated = subscriptionPrice - price;
            int percentage;

            if (discountCalculated > 0) {
                // Discount is shown as a whole percent of the subscription price. For example,
                // price 80 and subscription 100 gives 100 - 8000/100 = 20, shown as " 20%". It is
                // only computed when the subscription is dearer, so the divisor is positive.
                float discount_percentage_float = 100 - ((price * 100) / subscriptionPrice);
                // Rounding goes through a string so the same integer is reused later by the
                // subscription tab handler, which captures percentage.
                String percentage_value = String.format("%.0f", discount_percentage_float);
                percentage = Integer.parseInt(percentage_value);
                discount_percentage.setText(" " + percentage + "%");
            } else {
                discount_percentage.setVisibility(View.GONE);
                percentage = 0;
            }

            // When STATUS_ON is not "1", the integer balance comparison runs. Integer.valueOf
            // fails on decimal prices such as "1.5", and that failure is only logged. Either way
            // the label ends up as the gift text, because of the unconditional set that follows.
            if (!AppConfig.STATUS_ON.equals("1")) {
                try {
                    if (Integer.valueOf(videoInfo.g) <= Integer.valueOf(sharedPreferences.getString("balance", "0"))) {
                        buyText.setText(R.string.gift);
                    }

                } catch (Exception e) {

                    Log.v("Parse", e.getMessage());
                }
            }
            buyText.setText(R.string.gift);

            if (subscriptionInfo != null) {

                // m equal to "1" marks permanent access, and no duration math is done. Any other
                // value treats r as a validity period in hours.
                if (subscriptionInfo.m.equals("1")) {
                    duration.setText(getResources().getString(R.string.permanent_access));
                    balance.setText(videoInfo.g + " " + getResources().getString(R.string.currency));
                } else {
                    // r is in hours and converted to days. For example, r = "10" gives days ≈
                    // 0.417, day = 0 and hours truncated to 10, using the "hours only" layout. r =
                    // "48" gives day = 2 and hours = 0, using the "days only" layout.
                    float days = Float.parseFloat(videoInfo.r) / 24;
                    BigDecimal bd = new BigDecimal(days);
                    int day = (int) days;
                    String day_valid_for = String.valueOf(day);
                    float hours = (days - day) * 24;
                    int o = (int) hours;
                    String hour_valid_for = String.valueOf(o);

                    balance.setText(videoInfo.g + " " + getResources().getString(R.string.currency));

                    // A zero duration hides the duration text in this branch, while a zero package
                    // duration is shown as permanent access.
                    if (days != 0) {
                        if (days < 1) {
                            String valid_for = getResources().getString(R.string.valid_for) + " ";
                            String hours_text = " " + getResources().getString(R.string.hours);

                            SpannableString str = new SpannableString(valid_for + hour_valid_for + hours_text);
                            // The span bounds are counted from the prefix length, so the number
                            // must be inserted right after valid_for. Changing the order of the
                            // concatenated parts requires moving these offsets too.
                            str.setSpan(new RelativeSizeSpan(1.25f), (valid_for).length(), (valid_for).length() + hour_valid_for.length(), 0);
                            str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hour_valid_for.length(), 0);
                            duration.setText(str);


                        } else if (days >= 1) {
                            if(hours>0){
                                String valid_for = getResources().getString(R.string.valid_for) + " ";
                                String days_text = " " + getResources().getString(R.string.days) + " ";
                                String hours_text = " " + getResources().getString(R.string.hours);

                                SpannableString str = new SpannableString(valid_for + day_valid_for + days_text + hour_valid_for + hours_text);
                                str.setSpan(new RelativeSizeSpan(1.25f), (valid_for).length(), (valid_for).length() + day_valid_for.length(), 0);
                                // The second enlarged span starts after the prefix, the day digits
                                // and the days label. For example, prefix length 10, "1" and
                                // days_text length 6 give hour digits starting at index 17.
                                str.setSpan(new RelativeSizeSpan(1.25f), (valid_for).length() + day_valid_for.length() + days_text.length(), (valid_for).length() + day_valid_for.length() + days_text.length() + hour_valid_for.length(), 0);
                                str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, day_valid_for.length(), 0);
                                duration.setText(str);
                            }else {
                                String valid_for = getResources().getString(R.string.valid_for) + " ";
                                String days_text = " " + getResources().getString(R.string.days);
                                SpannableString str = new SpannableString(valid_for + day_valid_for + days_text);
                                str.setSpan(new RelativeSizeSpan(1.25f), (valid_for).length(), (valid_for).length() + day_valid_for.length(), 0);
                                str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, day_valid_for.length(), 0);
                                duration.setText(str);
                            }

                        }
                    } else {
                        duration.setVisibility(View.GONE);
                    }

                }
            }
            final TextView packageTitle = (TextView) dialogView.findViewById(R.id.packagetitle);
            packageTitle.setText(getResources().getString(R.string.purchased_packages));
            final HorizontalListView packagelist = (HorizontalListView) dialogView.findViewById(R.id.packagelist);
            final LinearLayout package_linearlayout_clicked = (LinearLayout) dialogView.findViewById(R.id.package_linearlayout_clicked);
            final LinearLayout package_linearlayout_not_clicked = (LinearLayout) dialogView.findViewById(R.id.package_linearlayout_not_clicked);
            final GridView packages_gridview = (GridView) dialogView.findViewById(R.id.packages_gridview);
            final TextView duration2 = (TextView) dialogView.findViewById(R.id.package_duration);
            final Button buy = (Button) dialogView.findViewById(R.id.buy);

            package_linearlayout_not_clicked.setVisibility(View.VISIBLE);
            package_linearlayout_clicked.setVisibility(View.GONE);


            // Only packages of the item's type l that are not yet purchased are offered. An empty
            // result hides the package tab and leaves only the single-item offer.
            availablePackages = vodPackageDao.getUnpurchasedPackagesByType(subscriptionInfo.l);
            packageTitle.setText(getResources().getString(R.string.purchased_packages));
            packageList.clear();
            availablePackages = vodPackageDao.getUnpurchasedPackagesByType(subscriptionInfo.l);
            if (availablePackages.size() > 0) {

            } else {
                package_btn_linearlayout.setVisibility(View.GONE);
                packages_linearlayout.setVisibility(View.GONE);
                subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));
                package_btn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));
                subscription_view.setVisibility(View.VISIBLE);
                package_view.setVisibility(View.GONE);
                package_view.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));

            }
            vodPackageDao.close();
            // packageList is cleared before the query and refilled after the DAO is closed, so
            // reopening the dialog does not duplicate entries.
            packageList.addAll(availablePackages);
            packageAdapter = new PackageListAdapter(ShopVODDetailsActivity.this, packageList, true);
            packagelist.setAdapter(packageAdapter);
            // The active tab's button is disabled so it cannot be tapped again. Each tab handler
            // re-enables the other one.
            subscription.setEnabled(false);


            // Item tap in the package list. It repeats the package-tab flow for the tapped
            // position: select, load types, format duration and rebind buy. The only difference is
            // that it keeps the existing adapter and calls notifyDataSetChanged.
            packagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    isRefreshing = true;

                    // selectedPackage is a field shared with the package tab handler. Whichever
                    // ran last decides what the buy button and the duration text describe.
                    selectedPackage = packageList.get(position);
                    String selectedValue = packageList.get(position).a;

                    for (int i = 0; i < packageList.size(); i++) {
                        packageList.get(i).i = false;
                        String str_id = packageList.get(i).a;
                        if (str_id.equals(selectedValue)) {
                            packageList.get(i).i = true;
                            selectedId = Integer.parseInt(str_id);

                        }

                    }
                    packages.addAll(packageList);
                    packageAdapter.notifyDataSetChanged();

                    VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(ShopVODDetailsActivity.this);
                    vodPackageTypeDao.open();
                    audioTracks.clear();
                    // The type list is replaced by a new list from the DAO, so the clear() just
                    // before only empties the old instance.
                    audioTracks = vodPackageTypeDao.getTypesByPackageIdWithoutUser(selectedPackage.a);

                    vodPackageTypeDao.close();
                    detailAdapter2 = new EpisodeAdapter(ShopVODDetailsActivity.this, audioTracks);
                    packages_gridview.setAdapter(detailAdapter2);

                    package_linearlayout_not_clicked.setVisibility(View.GONE);
                    package_linearlayout_clicked.setVisibility(View.VISIBLE);

                    float days = Float.parseFloat(selectedPackage.g) / 24;
                    int day = (int) days;
                    String day_valid_for = String.valueOf(day);
                    float hours = (days - day) * 24;
                    String hour_valid_for = String.format("%.0f", hours);

                    if (days == 0) {
                        duration2.setText(getResources().getString(R.string.permanent_access));
                    } else {
                        if (days < 1) {
                            String valid_for = getResources().getString(R.string.valid_for) + " ";
                            String hours_text = " " + getResources().getString(R.string.hours);

                            SpannableString str = new SpannableString(valid_for + hour_valid_for + hours_text);
                            str.setSpan(new RelativeSizeSpan(1.25f), (valid_for).length(), (valid_for).length() + hour_valid_for.length(), 0);
                            str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hour_valid_for.length(), 0);
                            duration2.setText(str);
                        } else if (days >= 1) {
                            if(hours>0){
                                String valid_for = getResources().getString(R.string.valid_for) + " ";
                                String days_text = " " + getResources().getString(R.string.days) + " ";
                                String hours_text = " " + getResources().getString(R.string.hours);

                                SpannableString str = new SpannableString(valid_for + day_valid_for + days_text + hour_valid_for + hours_text);
                                str.setSpan(new RelativeSizeSpan(1.25f), (valid_for).length(), (valid_for).length() + day_valid_for.length(), 0);
                                str.setSpan(new RelativeSizeSpan(1.25f), (valid_for).length() + day_valid_for.length() + days_text.length(), (valid_for).length() + day_valid_for.length() + days_text.length() + hour_valid_for.length(), 0);
                                str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, day_valid_for.length(), 0);
                                duration2.setText(str);
                            }else {
                                String valid_for = getResources().getString(R.string.valid_for) + " ";
                                String days_text = " " + getResources().getString(R.string.days);
                                SpannableString str = new SpannableString(valid_for + day_valid_for + days_text);
                                str.setSpan(new RelativeSizeSpan(1.25f), (valid_for).length(), (valid_for).length() + day_valid_for.length(), 0);
                                str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, day_valid_for.length(), 0);
                                duration2.setText(str);
                            }

                        }
                    }
                    String buy_text = getResources().getString(R.string.gift) + " \n";
                    String value = selectedPackage.d;
                    String currency = " " + getResources().getString(R.string.currency);
                    SpannableString str = new SpannableString(buy_text + value + currency);
                    str.setSpan(new RelativeSizeSpan(1.5f), (buy_text).length(), (buy_text).length() + value.length(), 0);
                    str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, value.length(), 0);
                    buy.setText(str);
                    buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            isFirstLoad = false;
                            isRefreshing = true;
                            // Only this path records the tapped position in selectedIndex. The
                            // package tab's buy button leaves it at its previous value.
                            selectedIndex = position;
                            if (isPlayable(ShopVODDetailsActivity.this)) {

                                canPlay(ShopVODDetailsActivity.this);
                            } else {
                                // let the user pick the contact who receives the gift
                                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                                startActivityForResult(contactPickerIntent, 23);
                            }
                        }
                    });

                }
            });

            // Tapping the single-item offer area buys the item itself rather than a package. For
            // that reason isRefreshing is reset to false, while the package paths set it to true.
            parent_linear_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    isRefreshing = false;
                    isFirstLoad = false;
                    if (isPlayable(ShopVODDetailsActivity.this)) {

                        canPlay(ShopVODDetailsActivity.this);
                    } else {
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, 23);
                    }
                }
            });

            // Subscription tab handler. It shows the single-item offer and recomputes the same
            // discount, balance and duration text as the initial setup. The balance is hidden
            // while the text is rebuilt and shown again only in the timed-access branch.
            subscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isRefreshing = false;

                    package_btn.setEnabled(true);
                    subscription.setEnabled(false);
                    parent_linear_layout.setVisibility(View.VISIBLE);
                    packages_linearlayout.setVisibility(View.GONE);
                    subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));
                    package_btn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));
                    subscription_view.setVisibility(View.GONE);
                    package_view.setVisibility(View.VISIBLE);
                    package_view.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));
                    // The discount is hidden when the two price strings are equal. The percentage
                    // itself is the value captured at dialog creation.
                    if (!videoInfo.g.equals(videoInfo.s)) {
                        discount_percentage.setText(" " + percentage + "%");
                    } else {
                        discount_percentage.setVisibility(View.GONE);

                    }
                    balance.setVisibility(View.GONE);
                    if (!AppConfig.STATUS_ON.equals("1")) {
                        try {
                            if (Integer.valueOf(videoInfo.g) <= Integer.valueOf(sharedPreferences.getString("balance", "0"))) {
                                buyText.setText(R.string.gift);
                            }

                        } catch (Exception e) {

                            Log.v("Parse", e.getMessage());
                        }
                    }
                    buyText.setText(R.string.gift);
                    if (subscriptionInfo != null) {

                        if (subscriptionInfo.m.equals("1")) {
                            duration.setText(getResources().getString(R.string.permanent_access));
                            balance.setText(videoInfo.g + " " + getResources().getString(R.string.currency));

                        } else {
                            // Same hour-to-day conversion as the initial setup. For example, r =
                            // "30" gives 1 day and 6 hours.
                            float days = Float.parseFloat(videoInfo.r) / 24;
                            BigDecimal bd = new BigDecimal(days);
                            int day = (int) days;
                            String day_valid_for = String.valueOf(day);
                            float hours = (days - day) * 24;
                            int o = (int) hours;
                            String hour_valid_for = String.valueOf(o);

                            balance.setText(videoInfo.g + " " + getResources().getString(R.string.currency));

                            if (days != 0) {
                                if (days < 1) {
                                    String valid_for = getResources().getString(R.string.valid_for) + " ";
                                    String hours_text = " " + getResources().getString(R.string.hours);

                                    SpannableString str = new SpannableString(valid_for + hour_valid_for + hours_text);
                                    str.setSpan(new RelativeSizeSpan(1.25f), (valid_for).length(), (valid_for).length() + hour_valid_for.length(), 0);
                                    str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hour_valid_for.length(), 0);
                                    duration.setText(str);
                                } else if (days >= 1) {
                                    if(hours>0){
                                        String valid_for = getResources().getString(R.string.valid_for) + " ";
                                        String days_text = " " + getResources().getString(R.string.days) + " ";
                                        String hours_text = " " + getResources().getString(R.string.hours);

                                        SpannableString str = new SpannableString(valid_for + day_valid_for + days_text + hour_valid_for + hours_text);
                                        str.setSpan(new RelativeSizeSpan(1.25f), (valid_for).length(), (valid_for).length() + day_valid_for.length(), 0);
                                        str.setSpan(new RelativeSizeSpan(1.25f), (valid_for).length() + day_valid_for.length() + days_text.length(), (valid_for).length() + day_valid_for.length() + days_text.length() + hour_valid_for.length(), 0);
                                        str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, day_valid_for.length(), 0);
                                        duration.setText(str);
                                    }else {
                                        String valid_for = getResources().getString(R.string.valid_for) + " ";
                                        String days_text = " " + getResources().getString(R.string.days);
                                        SpannableString str = new SpannableString(valid_for + day_valid_for + days_text);
                                        str.setSpan(new RelativeSizeSpan(1.25f), (valid_for).length(), (valid_for).length() + day_valid_for.length(), 0);
                                        str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, day_valid_for.length(), 0);
                                        duration.setText(str);
                                    }

                                }
                            } else {
                                duration.setVisibility(View.GONE);
                            }
                            balance.setVisibility(View.VISIBLE);


                        }
                    }

                }
            });
            // Package tab handler. It always preselects the first package, marks it as the only
            // selected item, and loads its types into the grid. It also rebinds the buy button for
            // that package. The button row is hidden when no unpurchased packages exist, and the
            // auto-click checks the size first, so packageList is expected to be non-empty here.
            package_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isRefreshing = true;

                    package_btn.setEnabled(false);
                    subscription.setEnabled(true);
                    // The first package is the default selection. Tapping another item in the
                    // horizontal list replaces it through the item-click listener.
                    selectedPackage = packageList.get(0);
                    // Clears every flag and then sets the one whose id matches. Ids are compared
                    // as strings and parsed into selectedId, so a package id must be a decimal
                    // integer string or Integer.parseInt throws.
                    for (int i = 0; i < packageList.size(); i++) {
                        packageList.get(i).i = false;
                        String str_id = packageList.get(i).a;
                        if (str_id.equals(selectedPackage.a)) {
                            packageList.get(i).i = true;
                            selectedId = Integer.parseInt(str_id);

                        }

                    }
                    // packages is only ever appended to here and in the item-click listener, so
                    // repeated tab switches add the same items again.
                    packages.addAll(packageList);
                    // A fresh adapter is set here instead of calling notifyDataSetChanged, so the
                    // list redraws with the new selection flags.
                    packageAdapter = new PackageListAdapter(ShopVODDetailsActivity.this, packageList, true);
                    packagelist.setAdapter(packageAdapter);
                    VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(ShopVODDetailsActivity.this);
                    vodPackageTypeDao.open();
                    audioTracks.clear();

                    audioTracks = vodPackageTypeDao.getTypesByPackageIdWithoutUser(selectedPackage.a);

                    vodPackageTypeDao.close();
                    detailAdapter2 = new EpisodeAdapter(ShopVODDetailsActivity.this, audioTracks);
                    packages_gridview.setAdapter(detailAdapter2);
                    parent_linear_layout.setVisibility(View.GONE);
                    package_linearlayout_not_clicked.setVisibility(View.GONE);
                    package_linearlayout_clicked.setVisibility(View.VISIBLE);

                    // The package duration field g is in hours. For example, g = "36" gives days =
                    // 1.5, day = 1 and hours = 12.0, shown as 1 day 12 hours. g = "0" gives days
                    // == 0, which this branch shows as permanent access.
                    float days = Float.parseFloat(selectedPackage.g) / 24;
                    int day = (int) days;
                    String day_valid_for = String.valueOf(day);
                    float hours = (days - day) * 24;
                    // Hours are rounded with %.0f here, whereas the single-item branch truncates
                    // with an int cast. For example, 0.75 days gives 18 in both cases, but a float
                    // remainder like 17.9999 shows 18 here and 17 there.
                    String hour_valid_for = String.format("%.0f", hours);

                    if (days == 0) {
                        duration2.setText(getResources().getString(R.string.permanent_access));
                    } else {
                        if (days < 1) {
                            String valid_for = getResources().getString(R.string.valid_for) + " ";
                            String hours_text = " " + getResources().getString(R.string.hours);

                            SpannableString str = new SpannableString(valid_for + hour_valid_for + hours_text);
                            str.setSpan(new RelativeSizeSpan(1.25f), (valid_for).length(), (valid_for).length() + hour_valid_for.length(), 0);
                            str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hour_valid_for.length(), 0);

                            duration2.setText(str);

                        } else if (days >= 1) {
                            if(hours>0){
                                String valid_for = getResources().getString(R.string.valid_for) + " ";
                                String days_text = " " + getResources().getString(R.string.days) + " ";
                                String hours_text = " " + getResources().getString(R.string.hours);

                                SpannableString str = new SpannableString(valid_for + day_valid_for + days_text + hour_valid_for + hours_text);
                                str.setSpan(new RelativeSizeSpan(1.25f), (valid_for).length(), (valid_for).length() + day_valid_for.length(), 0);
                                str.setSpan(new RelativeSizeSpan(1.25f), (valid_for).length() + day_valid_for.length() + days_text.length(), (valid_for).length() + day_valid_for.length() + days_text.length() + hour_valid_for.length(), 0);
                                str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, day_valid_for.length(), 0);
                                duration2.setText(str);
                            }else {
                                String valid_for = getResources().getString(R.string.valid_for) + " ";
                                String days_text = " " + getResources().getString(R.string.days);
                                SpannableString str = new SpannableString(valid_for + day_valid_for + days_text);
                                str.setSpan(new RelativeSizeSpan(1.25f), (valid_for).length(), (valid_for).length() + day_valid_for.length(), 0);
                                str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, day_valid_for.length(), 0);
                                duration2.setText(str);
                            }


                        }
                    }
                    // The gift label and the price are split by a newline. The RelativeSizeSpan
                    // covers only the price digits, which start right after buy_text. For example,
                    // with buy_text length 6 and value "150", the span covers indices 6 to 9.
                    String buy_text = getResources().getString(R.string.gift) + " \n";
                    String value = selectedPackage.d;
                    String currency = " " + getResources().getString(R.string.currency);
                    SpannableString str = new SpannableString(buy_text + value + currency);

                    str.setSpan(new RelativeSizeSpan(1.5f), (buy_text).length(), (buy_text).length() + value.length(), 0);
                    str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, value.length(), 0);
                    buy.setText(str);


                    // The buy listener is replaced on every tab switch or item tap, so it always
                    // acts on the state set at that moment. It dismisses the dialog before
                    // branching. When isPlayable is false, a phone contact picker is opened with
                    // request code 23, and the result is expected back in onActivityResult under
                    // that code.
                    buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                                isFirstLoad = false;
                                isRefreshing = true;
                            if (isPlayable(ShopVODDetailsActivity.this)) {

                                canPlay(ShopVODDetailsActivity.this);
                            } else {
                                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                                startActivityForResult(contactPickerIntent, 23);

                            }
                        }
                    });

                    package_linearlayout_not_clicked.setVisibility(View.GONE);
                    package_linearlayout_clicked.setVisibility(View.VISIBLE);
                    packages_linearlayout.setVisibility(View.VISIBLE);
                    subscription.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.grey));
                    package_btn.setTextColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.white));
                    package_view.setVisibility(View.GONE);
                    subscription_view.setVisibility(View.VISIBLE);
                    subscription_view.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, R.color.background_primary));


                }
            });

            // Picks the tab shown first by firing the tab button's own click handler, so the
            // initial state comes from the same code as a user tap. The package tab is only
            // auto-selected when SETTING_THREE is "1" and at least one unpurchased package was
            // loaded. This keeps packageList.get(0) in the package handler from running on an
            // empty list at startup.
            if (AppConfig.SETTING_THREE.equals("1")) {
                if (packageList.size() > 0) {
                    package_btn.performClick();
                } else {
                    subscription.performClick();
                }

            } else {
                subscription.performClick();
            }
        }
    }

    ArrayList<ServiceItem> purchaseList;
    ArrayList<String> stringList;
    PackageItem selectedPackage;

}
