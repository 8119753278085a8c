/*
 * Shows one bundle from local storage, pages its channels from the server, and places buy or gift
 * orders for one of its stored prices. onCreate reads the extras, sets the header and buttons
 * through fillView, asks for the first channel page, and may open a price list at once. A tapped
 * price becomes selectedPrice and leads through showPricesDialog to an immediate order,
 * showPurchaseConfirmation or showGiftDialog, each ending in an ApiAccess call. giftPending, set
 * just before each call, tells onOrderResult how to read the reply. onResult routes the three
 * kinds of reply by call name, and purchasedFlag makes finish report 200.
 */
package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.database.BundleDao;
import com.telrilio.database.BundlePriceDao;
import com.telrilio.database.NotificationDao;
import com.telrilio.database.PlaylistStore;
import com.telrilio.database.ServicesDao;
import com.telrilio.mobile.home.adapters.BundlesServicesAdapter;
import com.telrilio.mobile.home.adapters.ServicesPricesListViewAdapter;
import com.telrilio.servercalls.ApiAccess;
import com.telrilio.servercalls.GetContentInfoCall;
import com.telrilio.servercalls.GetServicesOfBundleTask;
import com.telrilio.servercalls.StatusCallback;

import badge.BadgeUtil;

import model.BundleInfo;
import model.BundlePrice;
import model.Channel;
import model.NotificationItem;
import model.ServiceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Page of one bundle: its picture, name and description, its channels (GetServicesOfBundleTask,
 * paged) and its prices. Buying and gifting go through the same order call the players use for a
 * bundle (ApiAccess). A bought bundle unlocks its services, adds its channels to the playlist and
 * returns 200 to the screen that opened it. Extras: bundleid; opensubscriptiondialog or
 * opengiftdialog "1" open the buy or gift price list at once; service_id is the service the user
 * wanted, watched once the bundle is bought if it is a live channel; notify_id and
 * bundle_notificationbackground when opened from a notification.
 */
public class ShopBundlesDetailsActivity extends AppCompatActivity implements StatusCallback, AbsListView.OnScrollListener {

    /**
     * Key for the local bundle and price lookups and for every order and channel request.
     */
    String bundleId = "";
    /**
     * The service the user came for, or "" when absent. Only bundleBought reads it, starting
     * playback when it names a stored live service.
     */
    String wantedServiceId = "";
    String notifyId = "";
    String notificationBackground = "";
    SharedPreferences prefs;
    BundleInfo bundleInfo;
    /**
     * The bundle's stored prices, refilled by fillView. The price dialog lists them, and the index
     * of the tapped row picks selectedPrice.
     */
    ArrayList<BundlePrice> prices = new ArrayList<BundlePrice>();
    ArrayList<ServiceInfo> services = new ArrayList<ServiceInfo>();
    BundlesServicesAdapter servicesAdapter;
    /**
     * The price the current order uses. It is set before any order dialog and read again in
     * onOrderResult for the purchase log, so it must stay the price of the order sent last.
     */
    BundlePrice selectedPrice;
    TextView titleView, nameView, descriptionView;
    ImageView bundleImage, executingImage;
    Button buyButton, giftButton;
    ListView channelsList;
    /**
     * The payment_mode sent with confirmed and gift orders: "0" for airtime, "1" for Mobile Money.
     * The direct order without confirmation does not send it.
     */
    String paymentMode = "0";
    /**
     * True while the order sent last is a gift, whose reply only confirms the gift.
     */
    boolean giftPending = false;
    /**
     * Set only in bundleBought; finish returns 200 when it is true.
     */
    boolean purchasedFlag = false;
    /**
     * Blocks paging from onScroll while a channel page is requested. A 204 reply leaves it set, so
     * paging stops.
     */
    boolean isLoadingMore = false;
    /**
     * Shared by the buy and gift buttons: a tap on either within 1000 ms of the last accepted tap
     * on either is ignored. For example, a gift tap 400 ms after a buy tap does nothing.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
        setContentView(R.layout.screen_bundle_details);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bundleId = extras.getString("bundleid", "");
            wantedServiceId = extras.getString("service_id", "");
            // Only the presence of this key marks a launch from a notification.
            // markNotificationOpened can run before the views exist because it touches none of
            // them.
            if (extras.containsKey("bundle_notificationbackground")) {
                notificationBackground = extras.getString("bundle_notificationbackground", "");
                notifyId = extras.getString("notify_id", "");
                markNotificationOpened();
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bundleImage = (ImageView) findViewById(R.id.bundle_image);
        nameView = (TextView) findViewById(R.id.bundle_name);
        descriptionView = (TextView) findViewById(R.id.bundle_description);
        buyButton = (Button) findViewById(R.id.bundle_buy);
        giftButton = (Button) findViewById(R.id.bundle_gift);
        executingImage = (ImageView) findViewById(R.id.executing);
        channelsList = (ListView) findViewById(R.id.bundle_channels);

        servicesAdapter = new BundlesServicesAdapter(this, services);
        channelsList.setAdapter(servicesAdapter);
        channelsList.setOnScrollListener(this);
        channelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openService(services.get(position));
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // elapsedRealtime counts from boot and ignores wall-clock changes, so setting the
                // clock cannot stall or skip this guard.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                showPricesDialog(false);
            }
        });

        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                showPricesDialog(true);
            }
        });

        // fillView must run before the checks below, because they read the buy button's visibility
        // and the prices it loads.
        fillView();
        loadServices(0);

        // The buy list opens at once only when buying is offered, meaning prices exist and the
        // bundle is not unlocked; the gift list needs only prices. When both extras are "1", the
        // buy list wins if it can open.
        if (extras != null && "1".equals(extras.getString("opensubscriptiondialog")) && buyButton.getVisibility() == View.VISIBLE) {
            showPricesDialog(false);
        } else if (extras != null && "1".equals(extras.getString("opengiftdialog")) && prices.size() > 0) {
            showPricesDialog(true);
        }
    }

    /**
     * Bundle and prices from the local store. Buying is offered while the bundle has prices and
     * is not unlocked; gifting whenever it has prices.
     */
    void fillView() {
        BundleDao bundleDao = new BundleDao(this);
        bundleDao.open();
        // A bundle that is not stored becomes an empty BundleInfo holding only the id, so the code
        // below reads its fields without a null check. Its name, description and picture then keep
        // the model's defaults.
        bundleInfo = bundleDao.getBundle(bundleId);
        bundleDao.close();

        BundlePriceDao bundlePriceDao = new BundlePriceDao(this);
        bundlePriceDao.open();
        // Cleared before refilling, so repeated calls after an order do not duplicate rows.
        prices.clear();
        prices.addAll(bundlePriceDao.getPricesForBundle(bundleId));
        bundlePriceDao.close();

        if (bundleInfo == null) {
            bundleInfo = new BundleInfo();
            bundleInfo.id = bundleId;
        }
        titleView.setText(bundleInfo.name);
        nameView.setText(bundleInfo.name);
        descriptionView.setText(bundleInfo.description);
        MainActivity.imageLoader.displayImage(bundleInfo.logoBig, bundleImage, MainActivity.displayOptions);

        // fillView runs again after a purchase or a 409, so the buy button follows the bundle's
        // stored status each time.
        if (prices.size() > 0 && !bundleInfo.status.equals("unlocked")) {
            buyButton.setVisibility(View.VISIBLE);
        } else {
            buyButton.setVisibility(View.GONE);
        }
        if (prices.size() > 0) {
            giftButton.setVisibility(View.VISIBLE);
        } else {
            giftButton.setVisibility(View.GONE);
        }
    }

    /**
     * index is the number of channels already held; for example, 15 asks for what follows the
     * first 15. Offline, a dialog shows and isLoadingMore is left as it was.
     */
    void loadServices(int index) {
        if (AppUtils.isNetworkAvailable(this)) {
            isLoadingMore = true;
            executingImage.setVisibility(View.VISIBLE);
            AppUtils.startLoadingAnimation(this, executingImage);
            new GetServicesOfBundleTask(this, this).execute(bundleId, String.valueOf(index));
        } else {
            AppUtils.showNoConnectionDialog(this);
        }
    }

    /**
     * Opens a channel's page the way the lists do: live services their channel page, VOD services
     * their category or service page.
     */
    void openService(ServiceInfo service) {
        // Offline, no page is opened and the dialog shows instead.
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showWifiFirstAccessDialog(this);
            return;
        }
        Intent intent;
        // For example, type "live" opens the channel page; any other type opens the categories
        // when is_videos_parent is "0" and the VOD page otherwise.
        if (service.type.equals("live")) {
            intent = new Intent(this, ShopServicesDetailsActivity.class);
        } else if (service.isVideosParent.equals("0")) {
            intent = new Intent(this, DisplayServicesCategories.class);
        } else {
            intent = new Intent(this, DisplayVODServiceDetails.class);
        }
        Bundle bundle = new Bundle();
        bundle.putString("serviceid", service.id);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The bundle's prices in the subscription dialog the other screens use; a tapped price is
     * bought (after the confirmation when SETTING_ONE is "1") or, for a gift, sent to the number
     * asked next.
     */
    @SuppressLint("InflateParams")
    void showPricesDialog(final boolean gift) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
        builder.setView(dialogView);
        // The dialog is shown before its views are adjusted. The hidden sections belong to the
        // shared layout and are not used for a bundle.
        final AlertDialog pricesDialog = builder.create();
        pricesDialog.setCanceledOnTouchOutside(true);
        pricesDialog.show();

        dialogView.findViewById(R.id.package_btn).setVisibility(View.GONE);
        dialogView.findViewById(R.id.package_view).setVisibility(View.GONE);
        dialogView.findViewById(R.id.package_btn_linearlayout).setVisibility(View.GONE);
        dialogView.findViewById(R.id.packages_linearlayout).setVisibility(View.GONE);
        dialogView.findViewById(R.id.subscription_linearlayout).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.buyinbundle).setVisibility(View.GONE);
        dialogView.findViewById(R.id.horizontalscrollview).setVisibility(View.GONE);

        TextView getText = (TextView) dialogView.findViewById(R.id.get_text);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialogtitle);
        if (gift) {
            getText.setText(getResources().getString(R.string.they_get));
            dialogTitle.setText(getResources().getString(R.string.send_gift));
        } else {
            getText.setText(getResources().getString(R.string.you_get));
            dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + bundleInfo.name);
        }

        ListView pricesList = (ListView) dialogView.findViewById(R.id.priceslist);
        pricesList.setAdapter(new ServicesPricesListViewAdapter(this, prices, gift));
        pricesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed first, so an offline tap also closes the list.
                pricesDialog.dismiss();
                // Set before the branch because the confirmation, the gift dialog and
                // onOrderResult all read it.
                selectedPrice = prices.get(position);
                if (!AppUtils.isNetworkConnected(ShopBundlesDetailsActivity.this)) {
                    AppUtils.showWifiFirstAccessDialog(ShopBundlesDetailsActivity.this);
                } else if (gift) {
                    showGiftDialog();
                } else if (AppConfig.SETTING_ONE.equals("1")) {
                    showPurchaseConfirmation();
                } else {
                    // Cleared before every buy so that a gift sent earlier does not change how
                    // this reply is read.
                    giftPending = false;
                    new ApiAccess(ShopBundlesDetailsActivity.this, ShopBundlesDetailsActivity.this).execute(
                            new String[]{"bundle_id", bundleId},
                            new String[]{"balance", selectedPrice.balance},
                            new String[]{"duration", selectedPrice.duration},
                            new String[]{"disconnect_time", selectedPrice.disconnectTime});
                }
            }
        });
    }

    /**
     * The confirmation the other screens show before an order: price, validity, auto-renew and,
     * when Mobile Money is on, the payment choice.
     */
    @SuppressLint("InflateParams")
    void showPurchaseConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
        builder.setView(dialogView);
        final AlertDialog confirmDialog = builder.create();
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();

        ((TextView) dialogView.findViewById(R.id.icon_type_description)).setText(getResources().getString(R.string.ServiceName) + " " + bundleInfo.name + ".");
        ((TextView) dialogView.findViewById(R.id.name)).setText(R.string.Question1);
        ((TextView) dialogView.findViewById(R.id.titlee)).setText(getResources().getString(R.string.userbalance) + " ");
        ((TextView) dialogView.findViewById(R.id.titleee)).setText(selectedPrice.balance + " " + getResources().getString(R.string.currency));
        dialogView.findViewById(R.id.titleeee).setVisibility(View.GONE);
        dialogView.findViewById(R.id.access_once).setVisibility(View.GONE);
        dialogView.findViewById(R.id.recharge).setVisibility(View.GONE);
        // The same STATUS_ON flag makes bundleBought skip storing the returned balance.
        if (AppConfig.STATUS_ON.equals("1")) {
            dialogView.findViewById(R.id.balance).setVisibility(View.GONE);
        }

        TextView durationView = (TextView) dialogView.findViewById(R.id.duration);
        // A duration of "0" gives "", which hides the validity row.
        String validity = validityText(selectedPrice.duration);
        if (validity.equals("")) {
            durationView.setVisibility(View.GONE);
        } else {
            durationView.setText(validity);
        }

        RelativeLayout chargingOptionLayout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
        final AppCompatCheckBox airtimeCheckbox = (AppCompatCheckBox) dialogView.findViewById(R.id.airtime_checkbox);
        final AppCompatCheckBox mobileMoneyCheckbox = (AppCompatCheckBox) dialogView.findViewById(R.id.mobilemoney_checkbox);
        showPaymentChoice(chargingOptionLayout, airtimeCheckbox, mobileMoneyCheckbox);

        dialogView.findViewById(R.id.autorenew_linearlayout).setVisibility(View.VISIBLE);
        final SwitchCompat autoRenewSwitch = (SwitchCompat) dialogView.findViewById(R.id.switch1);
        // Auto-renew starts on, and its state is sent as is_renew; a one-time plan forces "0".
        autoRenewSwitch.setChecked(true);
        // One-time plans cannot renew.
        if (selectedPrice.oneTime.equals("1")) {
            autoRenewSwitch.setChecked(false);
            autoRenewSwitch.setVisibility(View.GONE);
            ((TextView) dialogView.findViewById(R.id.autorenew_label)).setText(getResources().getString(R.string.not_renewed));
        }

        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.confirmed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // Read when the user confirms. While the payment choice is hidden, airtime stays
                // checked and "0" is sent.
                paymentMode = mobileMoneyCheckbox.isChecked() ? "1" : "0";
                giftPending = false;
                new ApiAccess(ShopBundlesDetailsActivity.this, ShopBundlesDetailsActivity.this).execute(
                        new String[]{"bundle_id", bundleId},
                        new String[]{"balance", selectedPrice.balance},
                        new String[]{"duration", selectedPrice.duration},
                        new String[]{"disconnect_time", selectedPrice.disconnectTime},
                        new String[]{"is_renew", autoRenewSwitch.isChecked() ? "1" : "0"},
                        new String[]{"payment_mode", paymentMode});
            }
        });
    }

    /**
     * Asks for the number the bundle is given to; only an operator number (PHONE_PATTERN) is
     * sent.
     */
    @SuppressLint("InflateParams")
    void showGiftDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.send_gift_layout, null);
        builder.setView(dialogView);
        final AlertDialog giftDialog = builder.create();
        giftDialog.setCanceledOnTouchOutside(true);
        giftDialog.show();

        dialogView.findViewById(R.id.pick_contact).setVisibility(View.GONE);
        ((TextView) dialogView.findViewById(R.id.textview1)).setText(getResources().getString(R.string.enter_phonenumber_gift) + " " + bundleInfo.name);
        final EditText phoneField = (EditText) dialogView.findViewById(R.id.phonenumber);
        // The field starts with the country code for the user to complete.
        phoneField.setText(AppConfig.COUNTRY_CODE);

        RelativeLayout chargingOptionLayout = (RelativeLayout) dialogView.findViewById(R.id.charging_option_relativelayout);
        final AppCompatCheckBox airtimeCheckbox = (AppCompatCheckBox) dialogView.findViewById(R.id.airtime_checkbox);
        final AppCompatCheckBox mobileMoneyCheckbox = (AppCompatCheckBox) dialogView.findViewById(R.id.mobilemoney_checkbox);
        showPaymentChoice(chargingOptionLayout, airtimeCheckbox, mobileMoneyCheckbox);

        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before validation, so a rejected number means starting again
                // from the gift button.
                giftDialog.dismiss();
                String phoneNumber = phoneField.getText().toString();
                // String.matches needs the whole input to fit PHONE_PATTERN, not just a part of
                // it.
                if (!phoneNumber.matches(AppConfig.PHONE_PATTERN)) {
                    AppUtils.showPurchaseConfirmation(ShopBundlesDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.not_operator_number));
                    return;
                }
                paymentMode = mobileMoneyCheckbox.isChecked() ? "1" : "0";
                // Set just before the call so onOrderResult reads this reply as a gift.
                giftPending = true;
                new ApiAccess(ShopBundlesDetailsActivity.this, ShopBundlesDetailsActivity.this).execute(
                        new String[]{"bundle_id", bundleId},
                        new String[]{"balance", selectedPrice.balance},
                        new String[]{"duration", selectedPrice.duration},
                        new String[]{"disconnect_time", selectedPrice.disconnectTime},
                        new String[]{"gift_to", phoneNumber},
                        new String[]{"payment_mode", paymentMode});
            }
        });
    }

    /**
     * Airtime ("0") is the default payment; Mobile Money ("1") is offered only when
     * MOBILE_MONEY_KEY is "1". The two boxes exclude each other.
     */
    void showPaymentChoice(RelativeLayout chargingOptionLayout, final AppCompatCheckBox airtimeCheckbox, final AppCompatCheckBox mobileMoneyCheckbox) {
        // The starting states are set before the listeners are attached, so they trigger no
        // cross-update.
        airtimeCheckbox.setChecked(true);
        mobileMoneyCheckbox.setChecked(false);
        if (prefs.getString(AppConfig.MOBILE_MONEY_KEY, "").equals("1")) {
            chargingOptionLayout.setVisibility(View.VISIBLE);
            mobileMoneyCheckbox.setText(getResources().getString(R.string.frommobilemony));
        } else {
            chargingOptionLayout.setVisibility(View.GONE);
        }
        // Each box sets the other to its opposite, so exactly one stays checked: unchecking
        // airtime checks Mobile Money, and the reverse. setChecked with an unchanged value fires
        // no listener, so the pair does not loop.
        airtimeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mobileMoneyCheckbox.setChecked(!isChecked);
            }
        });
        mobileMoneyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                airtimeCheckbox.setChecked(!isChecked);
            }
        });
    }

    /**
     * The validity of a plan whose duration is in hours, e.g. 30 hours as "1 days 6 hours"; ""
     * for a duration of 0.
     */
    String validityText(String durationHours) {
        // A non-numeric duration throws NumberFormatException from parseFloat.
        float hours = Float.parseFloat(durationHours);
        if (hours == 0) {
            return "";
        }
        // Whole days are cut off and the remainder is rounded. For example, 36.5 hours gives 1 day
        // and Math.round(12.5) = 13 hours; 48 gives 2 days with no hours part; 0.4 gives only the
        // validity label, since both parts are 0.
        int days = (int) (hours / 24);
        int restHours = Math.round(hours - days * 24);
        String text = getResources().getString(R.string.validity);
        if (days > 0) {
            text += " " + days + " " + getResources().getString(R.string.days);
        }
        if (restHours > 0) {
            text += " " + restHours + " " + getResources().getString(R.string.hours);
        }
        return text;
    }

    /**
     * Tells the server the notification was opened if it is still unread, and clears the
     * notifications shown by the system.
     */
    void markNotificationOpened() {
        NotificationDao notificationDao = new NotificationDao(this);
        notificationDao.open();
        NotificationItem notificationItem = notificationDao.getNotification(notifyId);
        notificationDao.close();
        // The server is told only for a stored notification that is unread ("0") and has an id.
        // cancelAll runs in every case and clears all of the app's shown notifications.
        if (notificationItem != null && notificationItem.isRead.equals("0") && !notifyId.equals("")) {
            new GetContentInfoCall(this, this).execute(notifyId);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    public void onResult(String name, int statusCode, String response) {
        // Replies are routed by call name: orders and channel pages have their own handlers, and
        // the notification reply is handled inline.
        if (name.equals(ApiAccess.REQUEST_NAME)) {
            onOrderResult(statusCode, response);
        } else if (name.equals(GetServicesOfBundleTask.apiName)) {
            onServicesResult(statusCode, response);
        } else if (name.equals(GetContentInfoCall.callName)) {
            // Only a 200 marks the notification read locally, sets the stored count to "0" and
            // removes the launcher badge.
            if (statusCode == 200) {
                NotificationDao notificationDao = new NotificationDao(this);
                notificationDao.open();
                notificationDao.markReadById(notifyId);
                notificationDao.close();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.NOTIFICATION_COUNT_KEY, "0");
                editor.commit();
                BadgeUtil.removeCount(this);
            }
        }
    }

    void onOrderResult(int statusCode, String response) {
        try {
            if (statusCode == 200) {
                JSONObject reply = new JSONObject(response);
                // A 200 reply without a status is dropped with no message.
                if (reply.isNull("status")) {
                    return;
                }
                if (reply.getString("status").equals("Failed")) {
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), reply.getString("msg"));
                } else if (giftPending) {
                    AppUtils.logPurchaseEvent(this, bundleId, bundleInfo.name, selectedPrice.balance + " " + getResources().getString(R.string.currency), "", prefs.getString("msisdn", ""), selectedPrice.balance);
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.Success), getResources().getString(R.string.gift_sent_successfully));
                } else {
                    bundleBought(reply);
                }
            } else if (statusCode == 401) {
                AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
            } else if (statusCode == 203) {
                AppUtils.restartToSplash(this);
            } else if (statusCode == 400 || statusCode == 500) {
                AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
            } else if (statusCode == 409) {
                // For a buy, 409 unlocks the bundle locally and refreshes the view, so the buy
                // button follows the stored status before the owned-content message shows.
                if (giftPending) {
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.gift_already_owened));
                } else {
                    BundleDao bundleDao = new BundleDao(this);
                    bundleDao.open();
                    bundleDao.unlock(bundleId);
                    bundleDao.close();
                    fillView();
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                }
            } else if (statusCode == 406) {
                AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.not_operator_number));
            } else if (statusCode == 403) {
                // The "code" in the 403 body picks the message: "-6" gives a balance text for a
                // gift or a buy, "-43" and "-44" a quota text, "14020008" an account text, and any
                // other code the generic no-balance text. A body without "code" throws
                // JSONException, which the catch below logs.
                String code = new JSONObject(response).getString("code");
                if (code.equals("-6")) {
                    if (giftPending)
                        AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.not_enough_balance_gift) + " " + getResources().getString(R.string.not_enough_balance1_gift));
                    else
                        AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.not_enough_balance) + " " + getResources().getString(R.string.not_enough_balance1));
                } else if (code.equals("-43") || code.equals("-44")) {
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(giftPending ? R.string.insufficient_quota_gift : R.string.insufficient_quota1));
                } else if (code.equals("14020008")) {
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.failure_account_subtitle));
                } else {
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.no_balance));
                }
            } else {
                AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
            }
        } catch (Exception e) {
            // Any exception while reading the reply, including one thrown partway through
            // bundleBought, is only logged, and no dialog is shown.
            Log.v("Bundle order Ex", "" + e.getMessage());
        }
    }

    /**
     * The bundle and its services are unlocked, its channels ("msg") join the playlist, and the
     * account's balance and expiry are kept as the other purchases keep them.
     */
    void bundleBought(JSONObject reply) throws Exception {
        // Unlocking comes first, so the local state is already set even if a later read of the
        // reply throws.
        BundleDao bundleDao = new BundleDao(this);
        bundleDao.open();
        bundleDao.unlock(bundleId);
        bundleDao.close();

        ServicesDao servicesDao = new ServicesDao(this);
        servicesDao.open();
        servicesDao.unlockServicesOfBundle(bundleId);
        // Looked up after the services are unlocked, within the same open session.
        ServiceInfo wantedService = servicesDao.getServiceById(wantedServiceId);
        servicesDao.close();

        if (!reply.isNull("msg")) {
            JSONArray channels = reply.getJSONArray("msg");
            PlaylistStore playlistStore = new PlaylistStore(this);
            playlistStore.open();
            for (int i = 0; i < channels.length(); i++) {
                // Each channel needs all four keys. A missing key throws JSONException, which ends
                // the loop and the rest of this method, and the channels written before it stay
                // stored.
                JSONObject item = channels.getJSONObject(i);
                Channel channel = new Channel();
                channel.serviceId = item.getString("service_id");
                channel.serviceName = item.getString("service_name");
                channel.url = item.getString("url");
                channel.logo = item.getString("logo");
                playlistStore.replacePlaylistItem(channel);
            }
            playlistStore.close();
        }

        SharedPreferences.Editor editor = prefs.edit();
        // With STATUS_ON "1" the balance is not kept, which matches the balance row hidden in the
        // confirmation.
        if (!AppConfig.STATUS_ON.equals("1")) {
            editor.putString("balance", reply.getString("balance"));
        }
        if (!reply.isNull("expires")) {
            editor.putString("expirydate", reply.getString("expires"));
        }
        editor.commit();

        AppUtils.logPurchaseEvent(this, bundleId, bundleInfo.name, selectedPrice.balance + " " + getResources().getString(R.string.currency), "", prefs.getString("msisdn", ""), selectedPrice.balance);
        // Set before finish below can run, so a watch-now exit still returns 200.
        purchasedFlag = true;
        // Redraws from the stored bundle status.
        fillView();

        // Bought for a live channel the user wanted: watch it now.
        if (wantedService != null && wantedService.type.equals("live")) {
            AppUtils.openVideoPlayerWatchNow(this, wantedServiceId, false);
            finish();
        } else {
            AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.Success), getResources().getString(R.string.screens_bundle_bought));
        }
    }

    void onServicesResult(int statusCode, String response) {
        // The loader is hidden for every status.
        executingImage.setVisibility(View.GONE);
        try {
            if (statusCode == 200) {
                JSONObject reply = new JSONObject(response);
                if (!reply.isNull("status")) {
                    // Each page is appended, and the list is never cleared here, so pages add up
                    // in server order.
                    JSONArray list = reply.getJSONArray("services");
                    for (int i = 0; i < list.length(); i++) {
                        try {
                            services.add(readService(list.getJSONObject(i)));
                        } catch (Exception e) {
                            Log.v("GetServicesOfbundle item", "" + e.getMessage());
                        }
                    }
                    // Paging is enabled again only after a page has been parsed.
                    isLoadingMore = false;
                    servicesAdapter.notifyDataSetChanged();
                }
            } else if (statusCode == 204) {
                // No more channels: paging stays off.
                isLoadingMore = true;
            } else if (statusCode == 401) {
                AppUtils.showUnauthorizedDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
            } else if (statusCode == 400 || statusCode == 500) {
                AppUtils.showMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
            } else {
                AppUtils.showMessageDialog(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
            }
        } catch (Exception e) {
            Log.v("GetServicesOfbundle Ex", "" + e.getMessage());
        }
    }

    ServiceInfo readService(JSONObject item) throws Exception {
        ServiceInfo service = new ServiceInfo();
        // Keys read with getString are required: a missing one throws, and onServicesResult's
        // per-item catch skips that channel. service_price and is_bookmark are optional and keep
        // the model's values when missing or null.
        service.id = item.getString("service_id");
        service.name = item.getString("service_name");
        service.description = item.getString("service_description");
        service.type = item.getString("service_type");
        service.logo = item.getString("logo");
        service.isPpm = item.getString("is_ppm");
        service.isPpv = item.getString("is_ppv");
        service.isFree = item.getString("is_free");
        service.status = item.getString("status");
        service.favId = item.getString("fav_id");
        service.isFav = item.getString("is_fav");
        service.logoBig = item.getString("logo_big");
        service.isMovie = item.getString("is_movie");
        service.isOwnership = item.getString("is_ownership");
        service.isHotnew = item.getString("is_hotnew");
        service.serviceCategorie = item.getString("service_categorie");
        service.isVideosParent = item.getString("is_videos_parent");
        if (!item.isNull("service_price"))
            service.price = item.getString("service_price");
        if (!item.isNull("is_bookmark"))
            service.isBookmark = item.getString("is_bookmark");
        return service;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Asks for the next page while the last row is visible and nothing is loading. The offset
        // is the number of channels held; totalItemCount > 0 stops an empty list from paging
        // before the first page arrives.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && !isLoadingMore) {
            loadServices(services.size());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void finish() {
        // 200 tells the opening screen the bundle was bought, so it reloads what it shows.
        if (purchasedFlag) {
            setResult(200, getIntent());
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Opened from a system notification while the app was in the background ("1"), the app
        // starts again from the splash screen; from a notification otherwise, at the main screen.
        // A turn of the device rebuilds the screen and leaves it open, so it starts neither.
        if (!isChangingConfigurations() && !notificationBackground.equals("")) {
            if (notificationBackground.equals("1")) {
                startActivity(new Intent(this, SplashScreenActivity.class));
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
        }
    }
}
