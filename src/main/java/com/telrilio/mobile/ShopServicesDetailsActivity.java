/*
 * Shows one service, chosen by id, and lets the user favorite, share, watch, buy or gift it.
 * Normally fillServiceView draws the screen from the local ServicesDao and ServicesPricesStore
 * tables. When the screen is opened from a notification, GetContentInfoTask first fetches the
 * service from the server, and its result stores it and then calls fillServiceView. Every server
 * task reports back through onResult, which branches on the task's type string and updates the
 * database, the playlist and the buttons. Buying runs from the buy button to an optional preview,
 * then showSubscribeDialog, a price row, an optional confirmation and MakeServicePurchaseLinkCall.
 * Gifting runs from showGiftDialog to the contact picker, then onActivityResult and
 * SendServiceGiftTask, with selectedServiceId, serviceInfo, packageList and selectedPackage shared
 * across these steps.
 */
package com.telrilio.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.util.Util;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.EpgItemDecoration;
import com.telrilio.database.NotificationDao;
import com.telrilio.database.PlaylistStore;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.mobile.home.adapters.DurationPriceAdapter;
import com.telrilio.mobile.home.adapters.EpgAdapter;
import com.telrilio.mobile.home.adapters.ServicePricesAdapter2;
import com.telrilio.servercalls.FavoriteAddTask;
import com.telrilio.servercalls.GetContentInfoCall;
import com.telrilio.servercalls.GetContentInfoTask;
import com.telrilio.servercalls.GetContentPreviewTask;
import com.telrilio.servercalls.MakeServicePurchaseLinkCall;
import com.telrilio.servercalls.RemoveUserFavoritesTask;
import com.telrilio.servercalls.RetrieveEpgTask;
import com.telrilio.servercalls.SendServiceGiftTask;
import com.telrilio.servercalls.StatusCallback;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import badge.BadgeUtil;

import model.BundleInfo;
import model.Channel;
import model.EpgEntry;
import model.NotificationItem;
import model.ServiceInfo;
import model.ServiceItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopServicesDetailsActivity extends AppCompatActivity implements StatusCallback {

    /**
     * Rebuilt over packageList each time the subscribe or gift dialog opens, so its row positions
     * match packageList indices at that moment.
     */
    DurationPriceAdapter priceAdapter;
    /**
     * Id of the service on screen. It comes from the "serviceid" extra and is replaced when a
     * related service is tapped; every database lookup and server request here uses it.
     */
    String selectedServiceId="";
    String selectedServiceName="";
    /**
     * Replaced by the stored row in fillServiceView, after favorite results and after an unlock.
     * The click listeners read it at click time, so they always see the latest row.
     */
    ServiceInfo serviceInfo=new ServiceInfo();
    ImageView serviceImage,hotNewImage;
    ImageButton favoriteButton, watchButton,shareButton,sendGiftButton,buyButton;
    /**
     * Set after a successful purchase, an owned-content reply, an unlock or a 200 result from the
     * player. Either this or favoriteRemovedFlag makes finish() return result code 200 to the
     * caller.
     */
    boolean purchasedFlag=false;
    boolean favoriteRemovedFlag=false;
    /**
     * Copied from the "services_notificationbackground" extra. A non-empty value makes onDestroy
     * relaunch a screen; a 401 from GetContentInfoTask clears it.
     */
    String services_notificationbackground_value="";
    /**
     * Id of the notification that opened this screen. notificationStatus holds its stored read
     * flag and stays empty when no such notification is stored.
     */
    String notifyId="";
    String notificationStatus="";
    TextView titleView, serviceNameView, descriptionView, serviceIdView, priceView, notForSaleView, scheduleView, readMoreText, mayAlsoLikeText;
    ImageView backgroundImage, readMoreArrow;
    LinearLayout readMoreLayout, mayAlsoLikeLayout, channelsLayout;
    ScrollView scrollView;
    /**
     * Price packages of the current service, refilled from ServicesPricesStore by fillServiceView
     * and by each dialog before its list is shown. Taps in the price list index into it, and so
     * does the gift send button through selectedPackageIndex.
     */
    ArrayList<ServiceItem> packageList=new ArrayList<>();
    /**
     * 1 after an add-favorite result and 2 after a remove-favorite result; the Retry button in
     * showServerErrorDialog repeats the matching call.
     */
    int lastAction=0;
    /**
     * Basic prices loaded by fillServiceView and the watch button. Its size decides which action
     * buttons show; the dialogs use local lists of the same name instead.
     */
    ArrayList<ServiceItem> purchaseList;
    int descriptionLineCount=0;
    ArrayList<String> arrayOne, arrayTwo;
    RecyclerView epgList;
    CardView epgCard;
    EpgAdapter epgAdapter;
    RelativeLayout giftLayout,shareLayout;
    /**
     * Request code for the contact picker, matched in onActivityResult. The contacts permission
     * request uses 150 and the preview player uses 2000.
     */
    private static final int REQUEST_CODE_PICK_CONTACT = 22;
    SharedPreferences sharedPrefs;
    /**
     * Rebuilt by loadMayAlsoLike with id, name, logo, status and badge value of each related
     * service, in the same order as relatedServices.
     */
    ArrayList<String[]> menuArgs=new ArrayList<String[]>();
    MenuItem menuItem;
    ArrayList<ServiceInfo> relatedServices=new ArrayList<ServiceInfo>();
    /**
     * One timestamp shared by the favorite, gift, share, watch, buy and read-more controls. A
     * click on any of them can suppress a click on another inside its window: 1 second for most, 2
     * seconds for favorite.
     */
    private long mLastClickTime = 0;
    /**
     * Intent extras captured in onCreate. Several methods test for the
     * "services_notificationbackground" key to tell a notification launch from a normal one.
     */
    Bundle extras;
    /**
     * Bundles that contain the current service, refreshed in fillServiceView. The first bundle's
     * id selects the related services, and a non-empty list keeps buy and gift available when the
     * service has no direct prices.
     */
    ArrayList<BundleInfo> bundles = new ArrayList<BundleInfo>();
    ServicePricesAdapter2 channelAdapter;
    /**
     * "0" while the airtime box is checked and "1" while the mobile money box is checked. It is
     * sent as payment_mode with a gift or a confirmed purchase.
     */
    String paymentMode = "";
    String languagePref = "";
    String unusedText;
    String unusedTextTwo = "", unusedTextThree = "";
    /**
     * Package chosen from a price list. The purchase and gift results read its balance for the
     * purchase log, so it must be set before either request is sent.
     */
    ServiceItem selectedPackage;
    /**
     * Row tapped in the gift dialog's price list; the gift send button turns it back into a
     * package through packageList.
     */
    int selectedPackageIndex;
    EditText phoneNumberField;
    String phoneNumber;
    private Locale locale;
    /**
     * Schedule rows from the last RetrieveEpgTask result, cleared at the start of each result.
     */
    ArrayList<EpgEntry> epgEntries = new ArrayList<EpgEntry>();




    /**
     * Sets the heart icon from isFav and installs a click listener that adds or removes the
     * favorite. The listener reads serviceInfo.isFav when clicked; the favorite results replace
     * serviceInfo, so each successful call flips what the next click does.
     */
    private void setupFavoriteButton() {
        if(serviceInfo != null)
        {
            if(serviceInfo.isFav.equals("1"))
            {
                favoriteButton.setImageDrawable(ContextCompat.getDrawable(ShopServicesDetailsActivity.this, R.drawable.favorite_clicked));
            }
            else {
                favoriteButton.setImageDrawable(ContextCompat.getDrawable(ShopServicesDetailsActivity.this, R.drawable.favourite));
            }

            favoriteButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    try{

                        // Ignores a click within 2000 ms of the last recorded click on any
                        // debounced control. For example, a buy click at 9,000 ms followed by a
                        // favorite click at 10,500 ms gives 1,500 ≤ 2000, so the favorite click is
                        // dropped.
                        if(SystemClock.elapsedRealtime() - getLastClickTime() <= 2000L) {
                            return;
                        }
                        setLastClickTime(SystemClock.elapsedRealtime());

                        // A null flag sends nothing. Removal needs the server's favorite id,
                        // stored in favId by the add result; adding sends the content kind
                        // "service" and the service id.
                        if(serviceInfo.isFav != null)
                        {
                            if(serviceInfo.isFav.equals("1"))
                            {
                                new RemoveUserFavoritesTask(ShopServicesDetailsActivity.this,ShopServicesDetailsActivity.this).execute(serviceInfo.favId);
                            }else{

                                new FavoriteAddTask(ShopServicesDetailsActivity.this,ShopServicesDetailsActivity.this).execute("service",selectedServiceId);
                            }
                        }

                    }catch(Exception e){
                        Log.v("Ex itemselected",""+e.getMessage());
                    }

                }

            });
        }


    }

    private long getLastClickTime() { return mLastClickTime ; }
    private void setLastClickTime(long time) { mLastClickTime  = time; }

    /**
     * Fills the "may also like" strip with the services of the first bundle containing this
     * service, queried with an empty id when there is no bundle. Each row, when tapped, makes its
     * service the selected one and redraws the screen through fillServiceView, which calls this
     * method again for the new service.
     */
    private void loadMayAlsoLike() {

        try{

            // Cleared first so the list matches the rows built below instead of growing with each
            // redraw.
            menuArgs.clear();

            ServicesDao db = new ServicesDao(this);
            db.open();

            relatedServices = db.getServicesOfBundle(bundles.size() > 0 ? bundles.get(0).id : "");

            for(int i=0; i<relatedServices.size(); i++) {
                ServiceInfo infoService = relatedServices.get(i);
                menuArgs.add(new String[] {
                        infoService.id,
                        infoService.name,
                        infoService.logo,
                        infoService.status,
                        infoService.isHotnew
                });
            }

            db.close();

            // Removes the rows of the previous service; without this, each redraw would append a
            // second set.
            mayAlsoLikeLayout.removeAllViewsInLayout();
            final LayoutInflater inflater = getLayoutInflater();

            for(int i=0; i<relatedServices.size(); i++) {
                View convertView = (View) inflater.inflate(R.layout.may_also_like_channels, null);
                TextView serviceId = (TextView) convertView.findViewById(R.id.serviceid);
                serviceId.setText(relatedServices.get(i).id);
                TextView serviceName = (TextView) convertView.findViewById(R.id.service_name);
                serviceName.setText(relatedServices.get(i).name);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.serviceimage);
                MainActivity.imageLoader.displayImage(relatedServices.get(i).logo,
                        imageView, MainActivity.displayOptions);

                ImageView imgLockLock = (ImageView) convertView.findViewById(R.id.lockedimage);
                ImageView imgNEWLine = (ImageView) convertView.findViewById(R.id.new_service);


                View txtDisable = convertView.findViewById(R.id.view);

                // Both branches keep the lock icon hidden and the overlay transparent. A locked
                // service also has its overlay and icon brought to the front of the row.
                if (relatedServices.get(i).status.equals("locked")) {
                    imgLockLock.setVisibility(View.GONE);
                    txtDisable.bringToFront();
                    imgLockLock.bringToFront();
                    txtDisable.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                } else {
                    imgLockLock.setVisibility(View.GONE);
                    txtDisable.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                }

                // badge for new, hot or free services
                if(relatedServices.get(i).isHotnew.equals("0")) {
                    imgNEWLine.setVisibility(View.GONE);
                } else if(relatedServices.get(i).isHotnew.equals("1")) {
                    imgNEWLine.setVisibility(View.VISIBLE);
                    imgNEWLine.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.newservice));
                } else if(relatedServices.get(i).isHotnew.equals("2")) {
                    imgNEWLine.setVisibility(View.VISIBLE);
                    imgNEWLine.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.hot));
                } else if(relatedServices.get(i).isHotnew.equals("3")) {
                    imgNEWLine.setVisibility(View.VISIBLE);
                    imgNEWLine.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.free));
                }

                mayAlsoLikeLayout.addView(convertView);

                // Copy of the loop index, which the click listener needs as an effectively final
                // value.
                final int index=i;
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        // Tapping the row of the service already shown does nothing. Otherwise
                        // both branches redraw for the new id, and a notification launch also
                        // scrolls back to the top.
                        if(!serviceIdView.getText().toString().equals(relatedServices.get(index).id)){
                            selectedServiceId=relatedServices.get(index).id;
                            selectedServiceName = relatedServices.get(index).name;

                            if(!extras.containsKey("services_notificationbackground")) {

                                fillServiceView();

                            } else {

                                fillServiceView();
                                scrollView.fullScroll(View.FOCUS_UP);

                            }
                        }
                    }
                });
            }

            // Hidden first, then shown only when there is at least one related service and the
            // screen was not opened with the "fromSearchMovies" extra.
            mayAlsoLikeLayout.setVisibility(View.GONE);
            mayAlsoLikeText.setVisibility(View.GONE);

            if ((relatedServices.size() != 0) && !extras.containsKey("fromSearchMovies")) {
                mayAlsoLikeLayout.setVisibility(View.VISIBLE);
                mayAlsoLikeText.setVisibility(View.VISIBLE);
            } else {
                mayAlsoLikeLayout.setVisibility(View.GONE);
                mayAlsoLikeText.setVisibility(View.GONE);
            }

        }catch(Exception ex){
            Log.v("Exception",""+ex.getMessage());
        }

    }

    /**
     * Asks for READ_CONTACTS with request code 150 only while hasContactsPermission says a runtime
     * request is still needed. Returns true when a request was made; the answer arrives in
     * onRequestPermissionsResult.
     */
    @TargetApi(23)
    private boolean requestContactsPermission() {
        if (hasContactsPermission()) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},150);
            return true;
        }
        return false;
    }
    /**
     * True only on API 23 or later while READ_CONTACTS is not granted, that is, when a runtime
     * request must come before the contact picker. Below API 23 it returns false and the picker
     * opens directly.
     */
    @TargetApi(23)
    private boolean hasContactsPermission() {
        return (Util.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Single callback for every server task started here. type names the task, status is the reply
     * code and resp is the body. Each branch catches and logs its own exceptions, so a malformed
     * body only stops that branch's handling.
     */
    @Override
    public void onResult(String type, int status, String resp) {
        if(type.equals(MakeServicePurchaseLinkCall.callName)){

            try{

                // Success with a status other than "Failed" stores the returned link and unlocks
                // the service. It then writes the service into the playlist, opens the player when
                // the network type allows and swaps buy for watch. Finally it logs the sale using
                // selectedPackage, which the price-list tap set before the request.
                if (status==200){
                    if(!resp.equals("")){
                        JSONObject obj=new JSONObject(resp);
                        if(!obj.isNull("status")){
                            if(obj.getString("status").equals("Failed")){
                                AppUtils.showPurchaseConfirmation(this, "Failed" , obj.getString("msg"));
                            } else{
                                ServicesDao db = new ServicesDao(this);
                                db.open();
                                ServiceInfo info = new ServiceInfo();
                                info.id=selectedServiceId;
                                info.link=obj.getString("msg");
                                db.updateLinkAndUnlock(info);
                                // The row is read again so the playlist entry gets the stored
                                // name, link and logo rather than the partial object written
                                // above.
                                ServiceInfo temp = db.getServiceById(selectedServiceId);
                                db.close();
                                PlaylistStore playlistStore=new PlaylistStore(this);
                                playlistStore.open();
                                Channel service=new Channel();
                                service.serviceId=selectedServiceId;
                                service.serviceName=temp.name;
                                service.url=temp.link;
                                service.logo=temp.logo;
                                playlistStore.replacePlaylistItem(service);
                                playlistStore.close();
                                // Result 1 is set for the caller. finish() later replaces it with
                                // 200 because purchasedFlag is set a few lines below.
                                setResult(1,getIntent());
                                if (AppUtils.isConnectedToAllowedNetwork(this))
                                {
                                    openPurchaseFlow();
                                } else {
                                    AppUtils.showInfoDialog(this, "", getResources().getString(R.string.title_2g_3g_activity_purchasing));
                                }
                                watchButton.setVisibility(View.VISIBLE);
                                buyButton.setVisibility(View.GONE);
                                purchasedFlag=true;
                                // Price text is the package balance plus the currency string, for
                                // example balance "500" gives "500 " followed by the currency. The
                                // raw balance is passed separately as the amount.
                                AppUtils.logPurchaseEvent(this, selectedServiceId, serviceInfo.name, selectedPackage.balance
                                        + " " + getResources().getString(R.string.currency), "", sharedPrefs.getString("msisdn",""), selectedPackage.balance);
                            }
                        }
                    }
                }else if(status==401){
                    AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                }else if(status==203){
                    AppUtils.restartToSplash(this);
                }else if(status==400||status==500){
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                }else if(status==409){
                    if(!resp.equals("")){
                        JSONObject obj=new JSONObject(resp);
                        ServicesDao db = new ServicesDao(this);
                        db.open();
                        ServiceInfo info = new ServiceInfo();
                        info.id=selectedServiceId;
                        info.link=obj.getString("msg");
                        db.updateLinkAndUnlock(info);
                        ServiceInfo temp = db.getServiceById(selectedServiceId);
                        db.close();
                        PlaylistStore playlistStore=new PlaylistStore(this);
                        playlistStore.open();
                        Channel service=new Channel();
                        service.serviceId=selectedServiceId;
                        service.serviceName=temp.name;
                        service.url=temp.link;
                        service.logo=temp.logo;
                        playlistStore.replacePlaylistItem(service);
                        playlistStore.close();
                        setResult(1,getIntent());
                        openPurchaseFlow();
                        watchButton.setVisibility(View.VISIBLE);
                        buyButton.setVisibility(View.GONE);

                        purchasedFlag=true;

                    }
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                }else if(status==403){
                    JSONObject obj=new JSONObject(resp);
                    if(obj.getString("code").equals("-6"))
                        AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.not_enough_balance) + " " + getResources().getString(R.string.not_enough_balance1));
                    else if(obj.getString("code").equals("-43") || obj.getString("code").equals("-44"))
                        AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.insufficient_quota1));
                    else if(obj.getString("code").equals("14020008")) {
                        AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.failure_account_subtitle));
                    }
                    else
                        AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.no_balance));
                }  else {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            }
            catch(Exception e){
                Log.v("Exception",e.getMessage());
            }

        } else if (type.equals(SendServiceGiftTask.label)) {

            // Gift results mirror the purchase results but change no stored data. Success logs the
            // sale and confirms the gift; 409 means the recipient already owns the service and 406
            // rejects the number.
            Log.v("SendServiceGift service", "1");

            try{

                // The purchase log reads selectedPackage, which the gift dialog's send button set
                // from selectedPackageIndex before sending.
                if (status==200){

                    if(!resp.equals("")){

                        JSONObject obj=new JSONObject(resp);
                        if(!obj.isNull("status")){
                            if(obj.getString("status").equals("Failed")) {
                                AppUtils.showPurchaseConfirmation(this, "Failed" , obj.getString("msg"));
                            } else {

                                AppUtils.logPurchaseEvent(this, selectedServiceId, serviceInfo.name, selectedPackage.balance
                                        + " " + getResources().getString(R.string.currency), "", sharedPrefs.getString("msisdn",""), selectedPackage.balance);

                                AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.Success), getResources().getString(R.string.gift_sent_successfully));

                            }
                        }
                    }
                } else if(status==401) {
                    AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if(status==203) {
                    AppUtils.restartToSplash(this);
                } else if(status==400||status==500) {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else if(status==403){
                    JSONObject obj=new JSONObject(resp);
                    if(obj.getString("code").equals("-6"))
                        AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.not_enough_balance_gift) + " " + getResources().getString(R.string.not_enough_balance1_gift));
                    else if(obj.getString("code").equals("-43") || obj.getString("code").equals("-44"))
                        AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.not_enough_balance), getResources().getString(R.string.insufficient_quota_gift));
                    else if(obj.getString("code").equals("14020008")) {
                        AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.failure_account_subtitle));
                    }
                    else
                        AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.no_balance));
                } else if(status==409){
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.gift_already_owened));
                } else if (status==406) {
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.not_operator_number));
                } else {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }

            }
            catch(Exception e){
                Log.v("Exception",e.getMessage());
            }

        } else if(type.equals(GetContentInfoTask.label)){

            try{

                if(status==200){

                    if(!resp.equals("")){
                        JSONObject obj=new JSONObject(resp);

                        if(!obj.isNull("status")){
                            if(obj.getString("status").equals("Failed")){
                                AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), obj.getString("msg"));
                            }else{

                                JSONObject serviceObj=obj.getJSONObject("msg");

                                ServicesDao db = new ServicesDao(this);
                                ServicesPricesStore servicesPricesStore=new ServicesPricesStore(this);
                                servicesPricesStore.open();
                                db.open();
                                try{
                                    // A payload without a service id leaves nothing to show, so
                                    // the screen closes.
                                    if(serviceObj.isNull("service_id")) {
                                        this.finish();
                                        return;
                                    } else {

                                        ServiceInfo info = new ServiceInfo();

                                        // getString throws JSONException when a key is absent.
                                        // Every key here is required; the inner catch then logs
                                        // and skips the drawing below.
                                        info.id=serviceObj.getString("service_id");
                                        info.name=serviceObj.getString("service_name");
                                        info.description=serviceObj.getString("service_description");
                                        info.type=serviceObj.getString("service_type");
                                        info.logo=serviceObj.getString("logo");
                                        info.isPpm=serviceObj.getString("is_ppm");
                                        info.isPpv=serviceObj.getString("is_ppv");
                                        info.isFree=serviceObj.getString("is_free");
                                        info.status=serviceObj.getString("status");
                                        info.isHotnew=serviceObj.getString("is_hotnew");
                                        info.isVideosParent=serviceObj.getString("is_videos_parent");
                                        info.serviceCategorie=serviceObj.getString("service_categorie");
                                        info.favId=serviceObj.getString("fav_id");
                                        info.isFav=serviceObj.getString("is_fav");
                                        info.logoBig=serviceObj.getString("logo_big");

                                        // service_price and is_bookmark are optional and keep
                                        // their defaults when missing.
                                        if(!serviceObj.isNull("service_price"))
                                            info.price=serviceObj.getString("service_price");
                                        if(!serviceObj.isNull("is_bookmark")) {
                                            info.isBookmark = serviceObj.getString("is_bookmark");
                                        }
                                        info.link="";
                                        info.isMovie=serviceObj.getString("is_movie");
                                        info.isOwnership=serviceObj.getString("is_ownership");
                                        // An existing row is left as stored; only a new one is
                                        // inserted, marked with fromSearch "1".
                                        ServiceInfo temp=db.getServiceById(info.id);
                                        if(temp==null){
                                            info.fromSearch="1";
                                            db.replaceService(info);
                                        }
                                        JSONArray features=serviceObj.getJSONArray("prices");
                                        // Stored prices are deleted before the loop so the table
                                        // holds exactly what the server sent. For example, three
                                        // cached prices and a reply with two leave two rows.
                                        servicesPricesStore.deleteServicePricesByService(info.id);

                                        for(int i=0;i<features.length();i++){

                                            JSONObject priceObj=features.getJSONObject(i);

                                            ServiceItem pitem=new ServiceItem();
                                            pitem.serviceId=info.id;
                                            pitem.balance=priceObj.getString("balance");
                                            pitem.duration=priceObj.getString("duration");
                                            pitem.disconnectTime=priceObj.getString("disconnect_time");
                                            pitem.planModel=priceObj.getString("plan_model");
                                            pitem.oldBalance=priceObj.getString("old_balance");
                                            // one_time is optional per price; without it the
                                            // package keeps its default.
                                            if(!features.getJSONObject(i).isNull("one_time"))
                                                pitem.oneTime=features.getJSONObject(i).getString("one_time");

                                            servicesPricesStore.replaceServicePrice(pitem);
                                        }

                                        // The server says the user already has this paid service,
                                        // so UnlockServiceTask fetches and stores its link, and
                                        // finish() will report the change.
                                        if(info.status.equals("unlocked") && info.isFree.equals("0")) {
                                            new UnlockServiceTask().execute(info.id);
                                            purchasedFlag=true;
                                        }

                                        fillServiceView();

                                    }

                                }catch(Exception ex){
                                    Log.v("SQLITE INSERT SERVICES", ""+ex.getMessage());
                                }

                                servicesPricesStore.close();
                                db.close();
                            }
                        }

                    }

                }  else if(status==401) {
                    // Clearing the value stops onDestroy from relaunching another screen after
                    // this failure.
                    services_notificationbackground_value = "";
                    AppUtils.showTutorialDialog(this, getResources().getString(R.string.push_app_not_installed), getResources().getString(R.string.install_app_to_get_notified));
                } else if(status==203) {
                    AppUtils.restartToSplash(this);
                } else if(status==400||status==500) {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            }
            catch (Exception e) {
                Log.e("Exception","Error!",e);
            }

        }else if(type.equals(FavoriteAddTask.callName)){

            try{
                // Recorded before the status check so the Retry button of a 105 dialog knows to
                // repeat the add.
                lastAction=1;
                if (status==200){
                    if(!resp.equals("")){
                        JSONObject obj=new JSONObject(resp);
                        // Stores the favorite id returned in "msg" and sets isFav to "1", then
                        // re-reads the row so the next click on the heart removes the favorite.
                        if(!obj.isNull("status")){
                            ServicesDao db = new ServicesDao(this);
                            db.open();
                            ServiceInfo info = new ServiceInfo();
                            info.favId=obj.getString("msg");
                            info.id=selectedServiceId;
                            info.isFav="1";
                            db.updateFavorite(info);
                            serviceInfo = db.getServiceById(selectedServiceId);
                            db.close();
                            favoriteButton.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.favorite_clicked));
                        }
                    }
                }else if(status==401){
                    AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                }else if(status==203){
                    AppUtils.restartToSplash(this);
                } else if(status == 105){
                    // Status 105 offers Retry, which repeats the favorite call recorded in
                    // lastAction, or Cancel, which closes the screen.
                    showServerErrorDialog(this, getResources().getString(R.string.Connection_failure_title), getResources().getString(R.string.Connection_failure_subtitle));
                } else if(status==400||status==500){
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else{
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }

            }
            catch(Exception e){
                Log.v("Exception",e.getMessage());
            }

        } else if(type.equals(RemoveUserFavoritesTask.apiName)){

            try{
                // Recorded first so Retry repeats the removal after a 105 status.
                lastAction=2;
                if (status==200){
                    if(!resp.equals("")){
                        JSONObject obj=new JSONObject(resp);
                        if(!obj.isNull("status")){
                            ServicesDao db = new ServicesDao(this);
                            db.open();
                            ServiceInfo info = new ServiceInfo();
                            info.id=selectedServiceId;
                            info.isFav="0";
                            db.updateFavorite(info);
                            serviceInfo = db.getServiceById(selectedServiceId);
                            // Tells finish() to return 200, so the caller can refresh its
                            // favorites.
                            favoriteRemovedFlag=true;
                            db.close();
                            favoriteButton.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.favourite));
                        }
                    }
                } else if(status==401){
                    AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if(status==203){
                    AppUtils.restartToSplash(this);
                } else if(status == 105){
                    showServerErrorDialog(this, getResources().getString(R.string.Connection_failure_title), getResources().getString(R.string.Connection_failure_subtitle));
                } else if(status==400||status==500){
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                } else{
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            }
            catch(Exception e){
                Log.v("Exception",e.getMessage());
            }

        } else if(type.equals(GetContentInfoCall.callName)){

            try {

                if (status == 200) {

                    if (!resp.equals("")) {
                        JSONObject obj = new JSONObject(resp);

                        if (!obj.isNull("status")) {
                            Log.v("Success", "200");

                            NotificationDao nsd = new NotificationDao(this);
                            nsd.open();
                            nsd.markReadById(notifyId);
                            nsd.getAllNotifications();
                            nsd.close();
                            SharedPreferences.Editor e = sharedPrefs.edit();
                            e.putString(AppConfig.NOTIFICATION_COUNT_KEY, "0");
                            e.commit();
                            BadgeUtil.removeCount(this);

                        }

                    }
                } else if (status == 401) {
                    AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (status == 400 || status == 500) {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception e) {
                Log.v("notificationActivity Ex", "" + e.getMessage());

            }

        } else if(type.equals(GetContentPreviewTask.label)) {

            try{

                if(status==200){

                    if(!resp.equals("")){

                        JSONObject obj=new JSONObject(resp);

                        if(!obj.isNull("status")){

                            String previewUrl = obj.getString("msg");

                            String canPreview = obj.getString("can_preview");

                            String duration = obj.getString("duration");

                            if (canPreview.equals("1")) {

                                setResult(1,getIntent());
                                Intent intentToVideoPlayer = new Intent(this, VideoPlayerEXOWatchNow.class);
                                intentToVideoPlayer.putExtra("preview_url", previewUrl);
                                intentToVideoPlayer.putExtra("preview_duration", duration);
                                intentToVideoPlayer.putExtra("serviceid", serviceInfo.id);

                                startActivityForResult(intentToVideoPlayer, 2000);

                            } else {

                                showSubscribeDialog(true);

                            }

                        }

                    }

                }  else if(status==401) {
                    AppUtils.showTutorialDialog(this, getResources().getString(R.string.push_app_not_installed), getResources().getString(R.string.install_app_to_get_notified));
                } else if(status==400||status==500) {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                } else if(status==203) {
                    AppUtils.restartToSplash(this);
                } else {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                }

            } catch (Exception e) {

                Log.e("Exception", "Error!", e);
            }

        } else if(type.equals(RetrieveEpgTask.apiName)) {

            try{

                // Cleared before any status check, so a failed request leaves no rows from a
                // previous service.
                epgEntries.clear();

                if(status==200){

                    if(!resp.equals("")){

                        JSONObject obj=new JSONObject(resp);

                        if(!obj.isNull("status")){
                            if(obj.getString("status").equals("Failed")){
                                AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), obj.getString("msg"));
                            }else{
                                // Language is applied again before the schedule strings and rows
                                // are built.
                                setAppLanguage(sharedPrefs.getString(AppConfig.LANGUAGES_KEY, ""));

                                if(!obj.isNull("msg")){

                                    JSONArray jsonArray=obj.getJSONArray("msg");
                                    for(int i=0; i<jsonArray.length(); i++){

                                        JSONObject temp=jsonArray.getJSONObject(i);

                                        EpgEntry item=new EpgEntry();
                                        item.title=temp.getString("title");
                                        item.start=temp.getString("start");
                                        item.stop=temp.getString("stop");
                                        item.link=temp.getString("link");
                                        epgEntries.add(item);
                                        Log.v("EPG", "" + item.link.toString());

                                    }

                                    // The schedule card shows only when at least one entry
                                    // arrived; an empty "msg" array hides it.
                                    if(epgEntries.size()>0) {

                                        scheduleView.setText(getResources().getString(R.string.content_epg_service));
                                        epgCard.setVisibility(View.VISIBLE);
                                        epgAdapter = new EpgAdapter(this, epgEntries);
                                        epgList.setAdapter(epgAdapter);
                                        epgList.addItemDecoration(new EpgItemDecoration(this));

                                    } else {
                                        epgCard.setVisibility(View.GONE);
                                    }



                                }
                            }
                        }

                    }

                } else{

                    // Any non-200 status hides the card. Dialogs appear only when the body is
                    // non-empty and parses as JSON, since a parse failure jumps to the catch; 400
                    // shows nothing.
                    epgCard.setVisibility(View.GONE);

                    if(!resp.equals("")){
                        new JSONObject(resp);
                        if(status==401){
                            AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                        }else if(status==500){
                            AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                        }else if(status!=400){
                            AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                        }
                    }

                }

            } catch (Exception e) {

                Log.v("Exception", ""+e.getMessage());

            }

        }

    }

    /**
     * Reports 200 when a purchase, unlock or favorite removal happened here; otherwise the result
     * stays whatever was last set.
     */
    @Override
    public void finish(){
        Log.v("finish1","1");
        if(purchasedFlag|| favoriteRemovedFlag){
            setResult(200,getIntent());
        }
        super.finish();
    }

    //Show Dialog box when connection to API fails or dead
    @SuppressLint("InflateParams")
    public void showServerErrorDialog(final Activity activity, String title, String message) {

        AlertDialog.Builder builder=new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.server_issue_retry, null);
        builder.setView(dialogView);
        final AlertDialog dialog=builder.create();
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.icon_type_description);
        TextView nameTextView = (TextView) dialogView.findViewById(R.id.name);
        Button cancelButton=(Button) dialogView.findViewById(R.id.confirmed);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
                dialog.dismiss();
            }
        });
        Button retryButton=(Button) dialogView.findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if(lastAction==1){
                    new FavoriteAddTask(ShopServicesDetailsActivity.this,ShopServicesDetailsActivity.this).execute("service",selectedServiceId);
                }else if(lastAction==2){
                    new RemoveUserFavoritesTask(ShopServicesDetailsActivity.this,ShopServicesDetailsActivity.this).execute(serviceInfo.favId);
                }
            }
        });
        titleTextView.setText("" + title);
        nameTextView.setText("" + message);
    }

    /**
     * Handles the contact picker of the gift flow and the preview player. A picked contact opens
     * the gift dialog; player result 200 for request 2000 marks the service purchased and redraws;
     * any other result is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if(requestCode == REQUEST_CODE_PICK_CONTACT) {

                String phoneNo = null ;
                String name = null;
                try {

                    // getData() method will have the Content Uri of the selected contact
                    Uri uri = data.getData();
                    //Query the content uri
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    // The first row of the picked contact supplies its number and display name.
                    cursor.moveToFirst();
                    // column index of the phone number
                    int  phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    // column index of the contact name
                    int  nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    // Spaces, dashes and parentheses are removed, then the last nine characters
                    // are kept. For example, "(070) 123-4567" becomes "0701234567" and then
                    // "701234567". A cleaned number shorter than nine characters makes substring
                    // throw; the catch logs it, phoneNo keeps the cleaned value and name stays
                    // null.
                    phoneNo = cursor.getString(phoneIndex);
                    phoneNo = phoneNo.replace(" ","");
                    phoneNo = phoneNo.replace("-", "");
                    phoneNo = phoneNo.replace("(", "");
                    phoneNo = phoneNo.replace(")", "");
                    phoneNo = phoneNo.substring(phoneNo.length() - 9);
                    name = cursor.getString(nameIndex);
                    Log.v("phoneNo",""+phoneNo);

                } catch (Exception ex) {
                    Log.v("contact Ex",""+ex.getMessage());
                }

                // Reloads the row so the dialog text names the current service.
                ServicesDao db = new ServicesDao(this);
                db.open();
                serviceInfo = db.getServiceById(selectedServiceId);
                db.close();
                Log.v("is_favvv",""+serviceInfo.isFav);


                String serviceName = serviceInfo.name;

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.send_gift_layout, null);
                builder.setView(dialogView);

                final AlertDialog phoneDialog = builder.create();

                phoneDialog.setCanceledOnTouchOutside(true);
                phoneDialog.show();

                Button contactButton = (Button)dialogView.findViewById(R.id.pick_contact);
                final Button sendButton = (Button)dialogView.findViewById(R.id.send);
                Button cancelButton=(Button)dialogView.findViewById(R.id.cancel);
                TextView dialogTitle = (TextView) dialogView.findViewById(R.id.sendgift);

                TextView dialogText = (TextView) dialogView.findViewById(R.id.textview1);

                dialogText.setText(getResources().getString(R.string.enter_phonenumber_gift) + " " + serviceName + " " + getResources().getString(R.string.enter_phonenumber_gift1)+" " + name);

                final RelativeLayout chargingOptionLayout = (RelativeLayout)dialogView.findViewById(R.id.charging_option_relativelayout);
                chargingOptionLayout.setVisibility(View.GONE);

                final AppCompatCheckBox airtimeCheckbox = (AppCompatCheckBox)dialogView.findViewById(R.id.airtime_checkbox);

                final AppCompatCheckBox mobileMoneyCheckbox = (AppCompatCheckBox)dialogView.findViewById(R.id.mobilemoney_checkbox);

                // The charging-option section appears only when the stored mobile money setting is
                // "1"; otherwise airtime stays chosen.
                String finalMobileMoneyPref = sharedPrefs.getString(AppConfig.MOBILE_MONEY_KEY, "");

                // Airtime starts checked and disabled so it cannot be unchecked. The listeners
                // keep the checked box disabled and the other enabled, so a tap can only switch
                // the choice.
                airtimeCheckbox.setChecked(true);

                mobileMoneyCheckbox.setChecked(false);

                paymentMode = "0";

                airtimeCheckbox.setEnabled(false);

                mobileMoneyCheckbox.setEnabled(true);

                if (finalMobileMoneyPref.equals("1")) {

                    chargingOptionLayout.setVisibility(View.VISIBLE);
                    mobileMoneyCheckbox.setText(getResources().getString(R.string.frommobilemony));

                } else {

                    chargingOptionLayout.setVisibility(View.GONE);

                }

                airtimeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        airtimeCheckbox.setEnabled(false);
                        mobileMoneyCheckbox.setEnabled(true);
                        if (isChecked) {

                            paymentMode = "0";

                            mobileMoneyCheckbox.setChecked(false);

                            airtimeCheckbox.setChecked(true);

                        } else {

                            if (paymentMode.equals("0")) {

                                airtimeCheckbox.setChecked(true);

                            } else {

                                airtimeCheckbox.setEnabled(true);
                                mobileMoneyCheckbox.setEnabled(false);

                            }

                        }

                    }
                });

                // Checking mobile money sets mode "1", enables airtime and unchecks it. That fires
                // the airtime listener with false; because the mode is no longer "0" it re-enables
                // airtime and disables mobile money. The result is airtime unchecked and enabled,
                // mobile money checked and disabled.
                mobileMoneyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        airtimeCheckbox.setEnabled(true);
                        mobileMoneyCheckbox.setEnabled(false);

                        if (isChecked) {

                            paymentMode = "1";

                            airtimeCheckbox.setChecked(false);

                            mobileMoneyCheckbox.setChecked(true);

                        } else {

                            if (paymentMode.equals("1")) {

                                mobileMoneyCheckbox.setChecked(true);

                            } else {

                                airtimeCheckbox.setEnabled(false);
                                mobileMoneyCheckbox.setEnabled(true);

                            }

                        }

                    }
                });

                phoneNumberField =(EditText)dialogView.findViewById(R.id.phonenumber);
                // Leading zeros are removed while a lone "0" is kept, then the country code is
                // prefixed. For example, "0701234567" becomes "701234567" before the prefix.
                String normalizedPhone = phoneNo.replaceFirst("^0+(?!$)", "");
                String concatenatedPhoneNumber = AppConfig.COUNTRY_CODE + normalizedPhone;
                phoneNumberField.setText(concatenatedPhoneNumber);

                // Opens the picker again; its result builds a new gift dialog from the new
                // contact.
                contactButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);

                    }
                });

                // Sends the gift only when a network is connected and the edited number matches
                // PHONE_PATTERN. Payment mode comes from the checkbox state and the package from
                // the gift list's saved index; the result arrives in onResult.
                sendButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        phoneNumber = phoneNumberField.getText().toString();

                        Log.v("GiftPhoneNum", "" + phoneNumber);

                        if (AppUtils.isNetworkConnected(ShopServicesDetailsActivity.this)) {

                            if (phoneNumber.matches(AppConfig.PHONE_PATTERN)) {

                                if (mobileMoneyCheckbox.isChecked()) {
                                    paymentMode = "1";
                                } else {
                                    paymentMode = "0";
                                }

                                selectedPackage = packageList.get(selectedPackageIndex);

                                new SendServiceGiftTask(ShopServicesDetailsActivity.this, ShopServicesDetailsActivity.this).execute(new String[][] {
                                        new String[] {"service_id", selectedServiceId},
                                        new String[] {"duration", selectedPackage.duration},
                                        new String[] {"balance", selectedPackage.balance},
                                        new String[] {"disconnect_time", selectedPackage.disconnectTime},
                                        new String[] {"gift_to", phoneNumber},
                                        new String[] {"payment_mode", paymentMode}
                                });

                                phoneDialog.dismiss();

                            } else  {

                                // A number that does not match the pattern closes the dialog and
                                // shows the not-operator-number message without sending.
                                phoneDialog.dismiss();
                                AppUtils.showPurchaseConfirmation(ShopServicesDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.not_operator_number));

                            }

                        } else {

                            phoneDialog.dismiss();

                            AppUtils.showWifiFirstAccessDialog(ShopServicesDetailsActivity.this);

                        }

                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        phoneDialog.dismiss();

                    }

                });

            }
        } else if (resultCode == 200)
        {
            // Result code 200 from the player means the service is now owned, so the buttons are
            // redrawn and finish() will report it.
            if(requestCode==2000) {
                try{
                    purchasedFlag = true;
                    fillServiceView();
                }catch(Exception e)
                {
                    Log.v("Exception",e.getMessage());
                }
            }
        } else {
            // Any other result, such as a cancelled picker, is only logged.
            Log.e("MainActivity", "Failed to pick contact");
        }
    }

    /**
     * Sets the language, reads the extras and binds the views. A notification launch looks up the
     * notification's read flag, asks the server to mark it read when unread, fetches the service
     * from the server and cancels all shown notifications; drawing then waits for that fetch.
     * Otherwise the screen is drawn at once from stored data.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_services_details_new);

        // Mode 0 is Context.MODE_PRIVATE.
        sharedPrefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);

        // Applied before views read strings so they use the chosen language.
        setAppLanguage(sharedPrefs.getString(
                AppConfig.LANGUAGES_KEY, ""));
        languagePref = sharedPrefs.getString(
                AppConfig.MOBILE_MONEY_KEY, "");

        try {

            extras = getIntent().getExtras();
            if(extras != null) {
                selectedServiceId = extras.getString("serviceid");

                if(extras.containsKey("services_notificationbackground")) {

                    notifyId = extras.getString("notify_id", "");

                    NotificationDao nsd =new NotificationDao(this);
                    nsd.open();
                    NotificationItem notificationItem = nsd.getNotification(notifyId);
                    if(notificationItem != null)
                    {
                        notificationStatus = notificationItem.isRead;
                    }
                    nsd.close();

                    // An unknown notification leaves notificationStatus empty, so no read call is
                    // made.
                    if (notificationStatus.equals("0")) {
                        if(notifyId != null || notifyId.equals("")) {
                            new GetContentInfoCall(this, this).execute(notifyId);
                        }
                    }

                    services_notificationbackground_value = extras.getString("services_notificationbackground","");

                    // Fetches the service so it can be shown even if it is not stored locally; its
                    // result calls fillServiceView.
                    new GetContentInfoTask(this,this).execute("Service", selectedServiceId);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();

                }

            }

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Back goes through onBackPressed; if that throws, the screen is closed
                    // directly.
                    try
                    {
                        ShopServicesDetailsActivity.this.onBackPressed();
                    }
                    catch (Exception e){
                        ShopServicesDetailsActivity.this.finish();
                        Log.v("Toolbar EX",""+e.getMessage());
                    }

                }
            });

            serviceImage = (ImageView) findViewById(R.id.serviceimage);
            serviceImage = (ImageView) findViewById(R.id.serviceimage);
            priceView = (TextView) findViewById(R.id.price);
            serviceIdView = (TextView) findViewById(R.id.serviceid);
            serviceNameView = (TextView) findViewById(R.id.service_name);
            descriptionView = (TextView) findViewById(R.id.description);
            sendGiftButton = (ImageButton) findViewById(R.id.send_as_gift_subscription);
            giftLayout = (RelativeLayout)findViewById(R.id.send_as_gift_subscription_relativeLayout);
            shareButton = (ImageButton)findViewById(R.id.share_button);
            shareLayout = (RelativeLayout)findViewById(R.id.share_button_relativeLayout);
            watchButton = (ImageButton) findViewById(R.id.watch);
            buyButton = (ImageButton) findViewById(R.id.buy_btn);
            notForSaleView = (TextView) findViewById(R.id.notforsale);
            readMoreLayout = (LinearLayout) findViewById(R.id.readmore_linearLayout);
            readMoreArrow = (ImageView) findViewById(R.id.readmore_arrow);
            readMoreText = (TextView) findViewById(R.id.txtShowmore);
            favoriteButton = (ImageButton) findViewById(R.id.favimg);
            backgroundImage = (ImageView) findViewById(R.id.serviceimagebackground);
            mayAlsoLikeText = (TextView) findViewById(R.id.may_also_like_text);
            mayAlsoLikeLayout = (LinearLayout) findViewById(R.id.may_also_like);
            channelsLayout = (LinearLayout) findViewById(R.id.layout_channels);
            scrollView = (ScrollView) findViewById(R.id.ScrollView01);
            hotNewImage = (ImageView) findViewById(R.id.hot_new);
            hotNewImage = (ImageView)findViewById(R.id.hot_new);

            epgCard = (CardView) findViewById(R.id.card_view_epg);
            epgList = (RecyclerView) findViewById(R.id.epg_list_view);
            // The schedule list needs a layout manager before the adapter is attached in onResult.
            epgList.setLayoutManager(new LinearLayoutManager(this));
            scheduleView = (TextView) findViewById(R.id.schedule);

            // Without the notification extra the service is expected in the local tables, so it is
            // drawn now.
            if(!extras.containsKey("services_notificationbackground")) {
                fillServiceView();
            }

        } catch(Exception e) {

            Log.v("" + ShopServicesDetailsActivity.class.getName(), e.getMessage());
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // A non-empty value means the screen was entered from a notification. "1" relaunches the
        // splash screen; any other value relaunches the main screen. A turn of the device
        // rebuilds the screen and leaves it open, so it relaunches neither.
        if(!isChangingConfigurations() && !services_notificationbackground_value.equals("")) {
            if (services_notificationbackground_value.equals("1")) {
                startActivity(new Intent(this, SplashScreenActivity.class));
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
        }

    }

    /**
     * Re-applies the stored language each time the screen is paused.
     */
    @Override
    protected void onPause() {
    	sharedPrefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
        setAppLanguage(sharedPrefs.getString(
                AppConfig.LANGUAGES_KEY, ""));
        super.onPause();

    }

    /**
     * Handles the contacts request (code 150) of the gift flow. A denial that can still be
     * explained is only logged; a grant opens the contact picker; otherwise a dialog about the
     * permission is shown, which covers "never ask again".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == 150) {

            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    //denied
                    Log.e("denied", permission);
                } else {
                    if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        //allowed
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);
                        Log.e("allowed", permission);
                    } else {
                        //set to never ask again
                        Log.e("set to never ask again", permission);
                        AppUtils.showReadContactPermissionDialog(this);
                    }
                }
            }

        }

    }

    /**
     * Re-applies the stored language each time the screen becomes visible.
     */
    @Override
    protected void onStart() {

    	super.onStart();
    	sharedPrefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
        setAppLanguage(sharedPrefs.getString(
                AppConfig.LANGUAGES_KEY, ""));
        Log.v("onStartc", "");

    }
    
    /**
     * Draws the selected service from the local tables and installs every button listener. It is
     * called on launch, after a related service is tapped, after the server fetch and after a
     * purchase in the player, so each call resets the views and listeners for the current id. It
     * also starts the schedule request and rebuilds the related strip; any exception stops the
     * remaining steps and is logged.
     */
    void fillServiceView(){
    	
    	try{
    		
    		serviceIdView.setText(selectedServiceId);
    		
    		// Bundles are refreshed first because loadMayAlsoLike, the button rules and both
    		// dialogs read them.
    		bundles = AppUtils.getBundlesByServiceId(this, selectedServiceId);
    		// The schedule card stays hidden until the schedule result has rows to show.
    		epgCard.setVisibility(View.GONE);
    		ServicesDao db=new ServicesDao(this);
    		db.open();
    		
    		// The service must be stored under this id; a missing row throws on the next line and
    		// the catch ends drawing.
    		serviceInfo = db.getServiceById(selectedServiceId);     
    		Log.v("is_favvv",""+serviceInfo.isFav);
    		
    		
    		String serviceName = serviceInfo.name;
    		serviceNameView.setText(serviceName);

    		if(serviceInfo.isHotnew.equals("0")) {
    			hotNewImage.setVisibility(View.GONE);	
    		} else if(serviceInfo.isHotnew.equals("1")) {
    			hotNewImage.setVisibility(View.VISIBLE);
    			hotNewImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.newservice));
    		} else if(serviceInfo.isHotnew.equals("2")) {
    			hotNewImage.setVisibility(View.VISIBLE);
    			hotNewImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.hot));
    		} else if (serviceInfo.isHotnew.equals("3")) {
    			hotNewImage.setVisibility(View.VISIBLE);
    			hotNewImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.free));
    		}

    		
    		MainActivity.imageLoader.displayImage(serviceInfo.logo,
    	             serviceImage, MainActivity.displayOptions);

    		// The large logo is blurred into the background with radius 25 and sampling 2. If
    		// blurring throws, the channels layout gets the primary background colour instead.
    		MainActivity.imageLoader.loadImage(serviceInfo.logoBig, new SimpleImageLoadingListener() {

    			@Override
    			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    				try {

    					// An empty image URI leaves the background as it was.
    					if (!imageUri.equals("")) {

    						jp.wasabeef.blurry.Blurry.with(ShopServicesDetailsActivity.this)
    						.radius(25)
    							.sampling(2)
    							.from(loadedImage)
    							.into(backgroundImage);

    					}


    				} catch (Exception e) {

						channelsLayout.setBackgroundColor(ContextCompat.getColor(ShopServicesDetailsActivity.this, R.color.background_primary));
    					
    					Log.v("FillView Ex", "" + e.getMessage());
    				}


    			}

    		});

    			
    		// The price line is shown only for services whose isPpm flag is "1".
    		if(serviceInfo.isPpm.equals("1")) {
    			priceView.setVisibility(View.VISIBLE);
    			priceView.setText(serviceInfo.price + " " + getResources().getString(R.string.currency));
    		}
    	
    		db.close();
    		
    		// Packages are reloaded from the prices table so the button rules below and the
    		// dialogs use current prices.
    		packageList.clear();
	    	
			arrayOne = new ArrayList<String>();
			arrayTwo = new ArrayList<String>();

	    	ServicesPricesStore spstore =new ServicesPricesStore(this);
	    	spstore.open();
	    	purchaseList = spstore.getBasicServicePrices(selectedServiceId);
	    	packageList.addAll(purchaseList);
	    	spstore.close();

			sendGiftButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// A one-second debounce that records its time, so it also holds back the other
					// debounced controls.
					if(SystemClock.elapsedRealtime() - getLastClickTime() < 1000L){
						return;
					}
					setLastClickTime(SystemClock.elapsedRealtime());

					showGiftDialog();

				}

			});

			shareLayout.setVisibility(View.VISIBLE);
			shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Share checks the shared timestamp but does not update it, so it is held back
					// only by a recent click on another control.
					if(SystemClock.elapsedRealtime() - getLastClickTime() < 1000L){
						return;
					}

					AppUtils.shareContent(ShopServicesDetailsActivity.this, "Service", selectedServiceId, "", "live", serviceInfo.name);

				}
			});

			// Requests the schedule for the current id; onResult fills or hides the schedule card.
			new RetrieveEpgTask(this,this).execute(selectedServiceId);

    		loadMayAlsoLike();

			setupFavoriteButton();

			// Without a network the Wi-Fi dialog shows. On an allowed network type the player
			// opens. Otherwise a message shows, chosen by whether the service is unlocked and has
			// stored prices.
			watchButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if(SystemClock.elapsedRealtime() - getLastClickTime() < 1000L){
						return;
					}
					setLastClickTime(SystemClock.elapsedRealtime());

					if (AppUtils.isNetworkConnected(ShopServicesDetailsActivity.this)) {

						if (AppUtils.isConnectedToAllowedNetwork(ShopServicesDetailsActivity.this)) {

							openPurchaseFlow();

						} else {

							ServicesPricesStore spstore =new ServicesPricesStore(ShopServicesDetailsActivity.this);
							spstore.open();
							purchaseList = spstore.getBasicServicePrices(selectedServiceId);
							spstore.close();

							if(serviceInfo.status.equals("unlocked") && purchaseList.size()>0){

								AppUtils.showInfoDialog(ShopServicesDetailsActivity.this, "", getResources().getString(R.string.title_2g_3g_activity_purchasing));

							} else {

								AppUtils.showInfoDialog(ShopServicesDetailsActivity.this, "", getResources().getString(R.string.twoGErrorSubTitle1));


							}
						}

					} else {

						AppUtils.showWifiFirstAccessDialog(ShopServicesDetailsActivity.this);

					}
				}
			});

	    	// Button rules: prices and not free show buy and gift, with watch replacing buy once
	    	// unlocked. No prices and not free behave the same when a bundle contains the service,
	    	// and hide everything otherwise. For example, isFree "0", two prices and status
	    	// "locked" show buy and gift and hide watch.
	    	if(purchaseList.size()>0 && !(serviceInfo.isFree.equals("1"))) {
	    		buyButton.setEnabled(true);
	    		buyButton.setVisibility(View.VISIBLE);
	    		notForSaleView.setVisibility(View.GONE);
	    		giftLayout.setVisibility(View.VISIBLE);
	    		sendGiftButton.setVisibility(View.VISIBLE);

	    		if(serviceInfo.status.equals("unlocked")) {
		    		watchButton.setVisibility(View.VISIBLE);
	    			buyButton.setVisibility(View.GONE);
		    	}
		    	else {
	    			buyButton.setVisibility(View.VISIBLE);
		    		watchButton.setVisibility(View.GONE);
		    	}
	    	}
	    	else if(purchaseList.size()==0 && !(serviceInfo.isFree.equals("1"))){

	    		if (bundles != null && bundles.size() > 0) {

	    			buyButton.setEnabled(true);
		    		buyButton.setVisibility(View.VISIBLE);
		    		notForSaleView.setVisibility(View.GONE);
		    		giftLayout.setVisibility(View.VISIBLE);
		    		sendGiftButton.setVisibility(View.VISIBLE);

		    		if(serviceInfo.status.equals("unlocked")) {
			    		watchButton.setVisibility(View.VISIBLE);
		    			buyButton.setVisibility(View.GONE);
			    	}
			    	else {
		    			buyButton.setVisibility(View.VISIBLE);
			    		watchButton.setVisibility(View.GONE);
			    	}

	    		} else {

	    			buyButton.setVisibility(View.GONE);
		    		notForSaleView.setVisibility(View.GONE);
		    		giftLayout.setVisibility(View.GONE);
		    		sendGiftButton.setVisibility(View.GONE);
		    		watchButton.setVisibility(View.GONE);

	    		}
		    	
	    	}
    		else if(serviceInfo.isFree.equals("1") || serviceInfo.status.equals("unlocked")) {
    			Log.v("FillView", "clservice.status : " + serviceInfo.status );
    			watchButton.setVisibility(View.VISIBLE);
    			notForSaleView.setVisibility(View.GONE);
    			buyButton.setVisibility(View.GONE);
    			giftLayout.setVisibility(View.GONE);
    			sendGiftButton.setVisibility(View.GONE);
    		}

	    	// On an allowed network type, a stored live-preview setting of "1" asks the server for
	    	// a preview; otherwise the purchase dialog opens with subscribe true. On another
	    	// network type a warning dialog offers the purchase with subscribe false; without a
	    	// network a warning shows.
	    	buyButton.setOnClickListener(new View.OnClickListener() {
	    		@SuppressLint("InflateParams")
				public void onClick(View v) {
	    			if(SystemClock.elapsedRealtime() - getLastClickTime() < 1000L){
	    				return;
					}
	    			setLastClickTime(SystemClock.elapsedRealtime());

    				String status = serviceInfo.status;

					sharedPrefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
					String livePreview = sharedPrefs.getString(AppConfig.LIVE_PREVIEW_KEY, "");

    				if (AppUtils.isNetworkConnected(ShopServicesDetailsActivity.this)) {

						if (AppUtils.isConnectedToAllowedNetwork(ShopServicesDetailsActivity.this)) {

							if (livePreview.equals("1")) {

								new GetContentPreviewTask(ShopServicesDetailsActivity.this, ShopServicesDetailsActivity.this).execute(serviceInfo.id);

							} else {

								showSubscribeDialog(true);

							}

						} else {

							show2g3gDialog(ShopServicesDetailsActivity.this, getResources().getString(R.string.title_2g_3g_activity), "1");

						}

					} else {

						AppUtils.showPurchaseConfirmation(ShopServicesDetailsActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.not_connected));

					}
	    		}
    			
	    	});
	    	
	    	descriptionView.setText(serviceInfo.description);

    		// Posted so the line count is read after the text is laid out; before layout the count
    		// is 0. More than three lines collapse the text to three and show "read more".
    		descriptionView.post(new Runnable() { 
                @Override 
                public void run() { 

                	descriptionLineCount = descriptionView.getLineCount();

                	if(descriptionLineCount>3){

                		descriptionView.setMaxLines(3);
                		readMoreText.setText(getResources().getString(R.string.read_more));
            			readMoreText.setVisibility(View.VISIBLE);
            			readMoreLayout.setVisibility(View.VISIBLE);

                		readMoreArrow.setImageDrawable(ContextCompat.getDrawable(ShopServicesDetailsActivity.this, R.drawable.arrow_downn));

                	} else if (descriptionLineCount <= 3) {

                		descriptionView.setMaxLines(Integer.MAX_VALUE);
                		readMoreText.setVisibility(View.GONE);
            			readMoreLayout.setVisibility(View.GONE);
                		readMoreText.setText("");

                	} else{

                		descriptionView.setMaxLines(Integer.MAX_VALUE);
                		readMoreText.setText(getResources().getString(R.string.read_less));
                		readMoreLayout.setVisibility(View.VISIBLE);

                		readMoreArrow.setImageDrawable(ContextCompat.getDrawable(ShopServicesDetailsActivity.this, R.drawable.arrow_upp));

                	}
                }
            });
    		
    		readMoreArrow.setSoundEffectsEnabled(false);
    		
    		readMoreLayout.setSoundEffectsEnabled(false);

    		// The label text decides the direction: "read more" expands to all lines and "read
    		// less" collapses back to three, each swapping the arrow icon.
    		readMoreLayout.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				if(readMoreText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.read_more))){
    					descriptionView.setMaxLines(Integer.MAX_VALUE);
    					readMoreText.setText(getResources().getString(R.string.read_less));
    					readMoreArrow.setImageDrawable(ContextCompat.getDrawable(ShopServicesDetailsActivity.this, R.drawable.arrow_upp));
    				}else if(readMoreText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.read_less))){
    					descriptionView.setMaxLines(3);
    					readMoreText.setText(getResources().getString(R.string.read_more));
    					readMoreArrow.setImageDrawable(ContextCompat.getDrawable(ShopServicesDetailsActivity.this, R.drawable.arrow_downn));
    				}
    			}
    		});

    		// Debounced, then forwards to the layout's click listener so both controls share one
    		// toggle.
    		readMoreArrow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

					if (SystemClock.elapsedRealtime() - getLastClickTime() < 1000L) {
						return;
					}
					setLastClickTime(SystemClock.elapsedRealtime());

					readMoreLayout.performClick();

                }
            });
    	
    	} catch(Exception e){
    		Log.v("FillView Ex",""+e.getMessage());
    	}

    }

    /**
     * Purchase dialog for the current service. It reloads packageList, lists its prices and shows
     * a strip of bundles containing the service. A price tap either opens a confirmation dialog or
     * buys at once; subscribe true sends increaseSpeed "0" and false sends "1".
     */
    void showSubscribeDialog(final boolean subscribe) {

        final android.app.AlertDialog.Builder builder =
            new android.app.AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.tab_layout_new_subscription, null);
        builder.setView(dialogView);
        final AlertDialog subscribeDialog=builder.create();
        subscribeDialog.setCanceledOnTouchOutside(true);
        subscribeDialog.show();

        ArrayList<ServiceItem> purchasePackageList = new ArrayList<ServiceItem>();

        ArrayList<ServiceItem> purchaseList = new ArrayList<ServiceItem>();

        ServicesPricesStore spstore =new ServicesPricesStore(this);
        spstore.open();
        // The list is refreshed here so a tapped row's position matches packageList.
        purchaseList = spstore.getBasicServicePrices(selectedServiceId);

		packageList.clear();
    	packageList.addAll(purchaseList);
    	spstore.close();
    	
    	final Button subButton=(Button)dialogView.findViewById(R.id.subscription);
        final Button packageButton=(Button)dialogView.findViewById(R.id.package_btn);
        packageButton.setVisibility(View.GONE);
        final View subView=(View)dialogView.findViewById(R.id.subscription_view);
        final View packageView=(View)dialogView.findViewById(R.id.package_view);
        LinearLayout packageLayout = (LinearLayout) dialogView.findViewById(R.id.package_btn_linearlayout);
		LinearLayout subLayout = (LinearLayout) dialogView.findViewById(R.id.subscription_linearlayout);
		LinearLayout packagesLayout = (LinearLayout) dialogView.findViewById(R.id.packages_linearlayout);

		TextView youGet=(TextView)dialogView.findViewById(R.id.get_text);
		youGet.setText(getResources().getString(R.string.you_get));

		packagesLayout.setVisibility(View.GONE);

		packageLayout.setVisibility(View.GONE);

		subLayout.setVisibility(View.VISIBLE);

		subButton.setTextColor(ContextCompat.getColor(this, R.color.white));

		packageButton.setTextColor(ContextCompat.getColor(this, R.color.grey));

		subView.setVisibility(View.VISIBLE);

		packageView.setVisibility(View.GONE);

		packageView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

        final TextView titleTextView = (TextView) dialogView.findViewById(R.id.dialogtitle);

        titleTextView.setText(getResources().getString(R.string.subscribe_to_access) + " " + serviceInfo.name);
        TextView buyInBundleText=(TextView)dialogView.findViewById(R.id.buyinbundle);

        final ListView pricelist=(ListView)dialogView.findViewById(R.id.priceslist);

        priceAdapter = new DurationPriceAdapter(this, packageList, false);
        pricelist.setAdapter(priceAdapter);

        // With no direct prices, the bundle label switches to the buy-from-bundle text. Tapping a
        // bundle closes this screen and opens that bundle's details with flags that open its
        // subscription dialog for this service.
        if(bundles.size() > 0) {
	        if(packageList.size() <= 0)
	        	buyInBundleText.setText(getResources().getString(R.string.by_vod_from_bundle_rowscrol));
            buyInBundleText.setVisibility(View.VISIBLE);
			HorizontalScrollView bundlesScrollView = (HorizontalScrollView)dialogView.findViewById(R.id.horizontalscrollview);
			bundlesScrollView.setVisibility(View.VISIBLE);
			LinearLayout layout = (LinearLayout)dialogView.findViewById(R.id.gallery);
			layout.removeAllViewsInLayout();
			for (int i=0;i<bundles.size();i++)
        	{
				final LayoutInflater inflater1 = getLayoutInflater();
				View convertView = (View) inflater1.inflate(R.layout.shopservicesbundleitem, null);
				final TextView id=(TextView) convertView.findViewById(R.id.bundleid);
				id.setText(bundles.get(i).id);
				final TextView name = (TextView) convertView.findViewById(R.id.bundlename);
				name.setText(bundles.get(i).name);
				ImageView imageView=(ImageView) convertView.findViewById(R.id.bundlebutton);
				MainActivity.imageLoader.displayImage(bundles.get(i).logo,
	                    imageView, MainActivity.displayOptions);
				layout.addView(convertView);
				
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						subscribeDialog.dismiss();
						
						Bundle bundleToSend=new Bundle();
						bundleToSend.putString("bundleid",id.getText().toString());
						bundleToSend.putString("opensubscriptiondialog", "1");
						bundleToSend.putString("service_id", selectedServiceId);
				        
				        Intent intentToShopDetails = new Intent(ShopServicesDetailsActivity.this, ShopBundlesDetailsActivity.class);
				        intentToShopDetails.putExtras(bundleToSend); 
				        startActivity(intentToShopDetails);
						finish();
					}
				});
        	}
		} else {
			buyInBundleText.setVisibility(View.GONE);

		}

        pricelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        	@SuppressLint("InflateParams")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        		subscribeDialog.dismiss();

       		 	// Stored for the purchase result, which logs the sale using its balance.
       		 	selectedPackage = packageList.get(position);

                // When SETTING_ONE is "1" the user must confirm the package first; otherwise the
                // request is sent at once without is_renew or payment_mode.
                if (AppConfig.SETTING_ONE.equals("1")) {

                	SharedPreferences opPrefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);

                	AlertDialog.Builder builder =
                            new AlertDialog.Builder(ShopServicesDetailsActivity.this);

                    LayoutInflater inflater = getLayoutInflater();
                    LayoutInflater  inflater1 = inflater;
                    View dialogView2 = inflater1.inflate(R.layout.purchase_confirmation, null);
                    builder.setView(dialogView2);
                    final AlertDialog purchaseConfirmArrow=builder.create();
                    purchaseConfirmArrow.setCanceledOnTouchOutside(true);
                    purchaseConfirmArrow.show();
                    TextView confirmationType = (TextView) dialogView2.findViewById(R.id.icon_type_description);
                    TextView confirmationDescription = (TextView) dialogView2.findViewById(R.id.name);

                    confirmationType.setText(getResources().getString(R.string.ServiceName) + " " + serviceInfo.name + ".");
                    confirmationDescription.setText(R.string.Question1);

                    TextView packageTitleText = (TextView) dialogView2.findViewById(R.id.titlee);
                    TextView packageText = (TextView) dialogView2.findViewById(R.id.titleee);
                    TextView oneTimeAccessTitle = (TextView) dialogView2.findViewById(R.id.titleeee);
                    TextView packageDuration = (TextView) dialogView2.findViewById(R.id.duration);
                    TextView oneTimeAccess = (TextView) dialogView2.findViewById(R.id.access_once);
                    oneTimeAccess.setText(getResources().getString(R.string.access_once));
                    TextView balance = (TextView) dialogView2.findViewById(R.id.balance);
                    TextView warning = (TextView) dialogView2.findViewById(R.id.warning);

					final RelativeLayout chargingOptionLayout = (RelativeLayout)dialogView2.findViewById(R.id.charging_option_relativelayout);
					chargingOptionLayout.setVisibility(View.GONE);

					final AppCompatCheckBox airtimeCheckbox = (AppCompatCheckBox)dialogView2.findViewById(R.id.airtime_checkbox);
					final AppCompatCheckBox mobileMoneyCheckbox = (AppCompatCheckBox)dialogView2.findViewById(R.id.mobilemoney_checkbox);

					String finalMobileMoneyPref = opPrefs.getString(AppConfig.MOBILE_MONEY_KEY, "");

					// Same payment-mode checkbox rules as the gift dialog: airtime starts checked
					// and disabled, and each tap switches the choice and paymentMode.
					airtimeCheckbox.setChecked(true);

					mobileMoneyCheckbox.setChecked(false);

					paymentMode = "0";

					airtimeCheckbox.setEnabled(false);

					mobileMoneyCheckbox.setEnabled(true);

					if (finalMobileMoneyPref.equals("1")) {

						chargingOptionLayout.setVisibility(View.VISIBLE);
						mobileMoneyCheckbox.setText(getResources().getString(R.string.frommobilemony));

					} else {

						chargingOptionLayout.setVisibility(View.GONE);

					}

					airtimeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

							airtimeCheckbox.setEnabled(false);
							mobileMoneyCheckbox.setEnabled(true);
							if (isChecked) {

								paymentMode = "0";

								mobileMoneyCheckbox.setChecked(false);

								airtimeCheckbox.setChecked(true);

							} else {

								if (paymentMode.equals("0")) {

									airtimeCheckbox.setChecked(true);

								} else {

									airtimeCheckbox.setEnabled(true);
									mobileMoneyCheckbox.setEnabled(false);

								}

							}

						}
					});

					mobileMoneyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

							airtimeCheckbox.setEnabled(true);
							mobileMoneyCheckbox.setEnabled(false);

							if (isChecked) {

								paymentMode = "1";

								airtimeCheckbox.setChecked(false);

								mobileMoneyCheckbox.setChecked(true);

							} else {

								if (paymentMode.equals("1")) {

									mobileMoneyCheckbox.setChecked(true);

								} else {

									airtimeCheckbox.setEnabled(false);
									mobileMoneyCheckbox.setEnabled(true);

								}

							}

						}
					});

                    RelativeLayout ARLayout = (RelativeLayout) dialogView2.findViewById(R.id.autorenew_linearlayout);
                    TextView autoRenewText = (TextView) dialogView2.findViewById(R.id.autorenew_label);
                    final SwitchCompat toggle= (SwitchCompat) dialogView2
                            .findViewById(R.id.switch1);
                    ARLayout.setVisibility(View.VISIBLE);
                    toggle.setChecked(true);
                    // A one-time package cannot renew, so the switch is hidden and unchecked,
                    // which later sends is_renew "0".
                    if(selectedPackage.oneTime.equals("1")) {
                        toggle.setVisibility(View.GONE);
                        toggle.setChecked(false);
                        autoRenewText.setText(getResources().getString(R.string.not_renewed));
                    }

                    // When STATUS_ON is "1" the balance line is hidden.
                    if(AppConfig.STATUS_ON.equals("1"))
                        balance.setVisibility(View.GONE);
                    else
                        balance.setVisibility(View.VISIBLE);
                    Button no = (Button) dialogView2.findViewById(R.id.cancel);
                    Button yes = (Button) dialogView2.findViewById(R.id.confirmed);
                    Button recharge = (Button) dialogView2.findViewById(R.id.recharge);
                    recharge.setVisibility(View.GONE);

                    // Duration is in hours, turned into days with any fraction turned back into
                    // hours. For example, "24" gives 1 day and no hours; "12" gives 0.5 days, so
                    // hours is 12 and only the hours text shows. "0" hides the validity line.
                    float days = Float.parseFloat(selectedPackage.duration)/24.0f;

                    BigDecimal bd = new BigDecimal(days);

                    String daysStr=String.format("%.0f", days);
                    float hours = 0;
                    String hoursStr = "";
                    if(days%1!=0) {

                    	hours = ((days%1)*24);

                    	hoursStr = String.format("%.0f", hours);

                    }

                    packageTitleText.setText(getResources().getString(R.string.userbalance) + " ");
                    packageText.setText(selectedPackage.balance + " " + getResources().getString(R.string.currency));
                    oneTimeAccessTitle.setText(" " + getResources().getString(R.string.one_time_access));
                    oneTimeAccessTitle.setVisibility(View.GONE);

					if (days != 0) {

						if (days < 1) {

							packageDuration.setText(getResources().getString(R.string.validity) + " " + hoursStr + " " + getResources().getString(R.string.hours));

						} else if (days >= 1) {

	                		if (hours > 0) {

								packageDuration.setText(getResources().getString(R.string.validity) + " " + daysStr + " " + getResources().getString(R.string.days) + " " + hoursStr + " " + getResources().getString(R.string.hours));

	                		} else {

	                			packageDuration.setText(getResources().getString(R.string.validity) + " " + daysStr + " " + getResources().getString(R.string.days));

	                		}

	                	}

					} else {

						packageDuration.setVisibility(View.GONE);

					}

                   oneTimeAccess.setVisibility(View.GONE);

                    no.setOnClickListener(new View.OnClickListener() {
                    	
                        @Override
                        public void onClick(View v) {
                        	purchaseConfirmArrow.dismiss();
                        }
                        
                    });
                    
                    yes.setOnClickListener(new View.OnClickListener() {
                    	
                        @Override
                        public void onClick(View v) {
						purchaseConfirmArrow.dismiss();

						// is_renew follows the switch and payment_mode follows the checked box;
						// the request carries seven pairs, and its result arrives in onResult.
						String isRenewPurchase = (toggle.isChecked()) ? "1" : "0";

						String increaseSpeed = (subscribe) ? "0" : "1";

						if (mobileMoneyCheckbox.isChecked()) {

							paymentMode = "1";

						} else {

							paymentMode = "0";

						}

						new MakeServicePurchaseLinkCall (ShopServicesDetailsActivity.this, ShopServicesDetailsActivity.this, selectedServiceId).execute(new String[][]{
								new String[]{
										"service_id", selectedServiceId
								},
								new String[]{
										"duration", selectedPackage.duration
								},
								new String[]{
										"balance", selectedPackage.balance
								},
								new String[]{
										"disconnect_time", selectedPackage.disconnectTime
								},
								new String[]{
										"increaseSpeed", increaseSpeed
								},
								new String[]{
										"is_renew", isRenewPurchase
								},
								new String[] {
										"payment_mode", paymentMode
								}
						});

						Log.v("ServiceName",""+getTitle());

                        }
                        
                    });

                } else {
                    // Sends without the confirmation step, so no renewal flag or payment mode is
                    // included.
                    String increaseSpeed = (subscribe) ? "0" : "1";

                    new MakeServicePurchaseLinkCall (ShopServicesDetailsActivity.this, ShopServicesDetailsActivity.this, selectedServiceId)
                            .execute(new String[][]{
                                    new String[]{
                                            "service_id", selectedServiceId
                                    },
                                    new String[]{
                                            "duration", selectedPackage.duration
                                    },
                                    new String[]{
                                            "balance", selectedPackage.balance
                                    },
                                    new String[]{
                                            "disconnect_time", selectedPackage.disconnectTime
                                    },
                                    new String[] {
                                            "increaseSpeed", increaseSpeed
                                    }
                            });
                }

        	}

        });

    }

	/**
	 * Gift dialog: the same layout as the purchase dialog with gift wording and an adapter flag of
	 * true. A bundle tap opens that bundle's details with the gift dialog flag and closes this
	 * screen. A price tap saves the row index and moves on to choosing a contact.
	 */
	void showGiftDialog() {

		final android.app.AlertDialog.Builder builder =
				new android.app.AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.tab_layout_new_subscription, null);
		builder.setView(dialogView);

		final AlertDialog giftDialog=builder.create();
		giftDialog.setCanceledOnTouchOutside(true);
		giftDialog.show();

		ArrayList<ServiceItem> purchasePackageList = new ArrayList<ServiceItem>();

		ArrayList<ServiceItem> purchaseList = new ArrayList<ServiceItem>();

		ServicesPricesStore spstore =new ServicesPricesStore(this);
		spstore.open();
		purchaseList = spstore.getBasicServicePrices(selectedServiceId);

		// Refreshed so the saved row index still points at the right package when the send button
		// reads it.
		packageList.clear();
		packageList.addAll(purchaseList);
		spstore.close();

		final Button subButton=(Button)dialogView.findViewById(R.id.subscription);
		final Button packageButton=(Button)dialogView.findViewById(R.id.package_btn);
		packageButton.setVisibility(View.GONE);
		final View subView=(View)dialogView.findViewById(R.id.subscription_view);
		final View packageView=(View)dialogView.findViewById(R.id.package_view);
		LinearLayout packageLayout = (LinearLayout) dialogView.findViewById(R.id.package_btn_linearlayout);
		LinearLayout subLayout = (LinearLayout) dialogView.findViewById(R.id.subscription_linearlayout);
		LinearLayout packagesLayout = (LinearLayout) dialogView.findViewById(R.id.packages_linearlayout);

		TextView youGet=(TextView)dialogView.findViewById(R.id.get_text);
		youGet.setText(getResources().getString(R.string.they_get));

		packagesLayout.setVisibility(View.GONE);

		packageLayout.setVisibility(View.GONE);

		subLayout.setVisibility(View.VISIBLE);

		subButton.setTextColor(ContextCompat.getColor(this, R.color.white));

		packageButton.setTextColor(ContextCompat.getColor(this, R.color.grey));

		subView.setVisibility(View.VISIBLE);

		packageView.setVisibility(View.GONE);

		packageView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

		final TextView titleTextView = (TextView) dialogView.findViewById(R.id.dialogtitle);

		titleTextView.setText(getResources().getString(R.string.send_gift));
		TextView buyInBundleText=(TextView)dialogView.findViewById(R.id.buyinbundle);

		final ListView pricelist=(ListView)dialogView.findViewById(R.id.priceslist);

		priceAdapter = new DurationPriceAdapter(this, packageList, true);
		pricelist.setAdapter(priceAdapter);

		if(bundles.size() > 0) {
			if(packageList.size() <= 0)
				buyInBundleText.setText(getResources().getString(R.string.by_vod_from_bundle_rowscrol_gift));
			buyInBundleText.setVisibility(View.VISIBLE);
			HorizontalScrollView bundlesScrollView = (HorizontalScrollView)dialogView.findViewById(R.id.horizontalscrollview);
			bundlesScrollView.setVisibility(View.VISIBLE);
			LinearLayout layout = (LinearLayout)dialogView.findViewById(R.id.gallery);
			layout.removeAllViewsInLayout();
			for (int i=0;i<bundles.size();i++)
			{
				final LayoutInflater inflater1 = getLayoutInflater();
				View convertView = (View) inflater1.inflate(R.layout.shopservicesbundleitem, null);
				final TextView id=(TextView) convertView.findViewById(R.id.bundleid);
				id.setText(bundles.get(i).id);
				final TextView name = (TextView) convertView.findViewById(R.id.bundlename);
				name.setText(bundles.get(i).name);
				ImageView imageView=(ImageView) convertView.findViewById(R.id.bundlebutton);
				MainActivity.imageLoader.displayImage(bundles.get(i).logo,
						imageView, MainActivity.displayOptions);
				layout.addView(convertView);

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						giftDialog.dismiss();

						Bundle bundleToSend=new Bundle();
						bundleToSend.putString("bundleid",id.getText().toString());
						bundleToSend.putString("opengiftdialog", "1");

						Intent intentToShopDetails = new Intent(ShopServicesDetailsActivity.this, ShopBundlesDetailsActivity.class);
						intentToShopDetails.putExtras(bundleToSend);
						startActivity(intentToShopDetails);
						finish();
					}
				});
			}
		} else {
			buyInBundleText.setVisibility(View.GONE);

		}

		pricelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("InflateParams")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				giftDialog.dismiss();

				selectedPackageIndex = position;

				// When a runtime request is needed it is made, and a grant opens the picker in
				// onRequestPermissionsResult; otherwise the picker opens now. Its result opens the
				// phone-number dialog in onActivityResult.
				if(ShopServicesDetailsActivity.this.hasContactsPermission()) {
					ShopServicesDetailsActivity.this.requestContactsPermission();
				} else {
					Intent launchPickContactUiIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
					startActivityForResult(launchPickContactUiIntent, REQUEST_CODE_PICK_CONTACT);
				}


			}

		});

	}

    @Override
    protected void onStop() {
        super.onStop();


    }
    
    /**
     * Sets the resources' locale from the lowercased language code and pushes the change with
     * updateConfiguration, so later getString calls use that language.
     */
    public void setAppLanguage(String language) {
		 
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(language.toLowerCase())); 
        } else{
            conf.locale = new Locale(language.toLowerCase());   
        }
 
        res.updateConfiguration(conf, dm);
		        
    }


    //Show Dialog box for 2G/3G purchase error
	@SuppressLint("InflateParams")
	public void show2g3gDialog(final Activity activity, String title, final String action) {

		setAppLanguage(sharedPrefs.getString(
				AppConfig.LANGUAGES_KEY, ""));

		AlertDialog.Builder builder=new AlertDialog.Builder(activity);

		LayoutInflater inflater = activity.getLayoutInflater();

		final View svregistrationView = inflater.inflate(R.layout.showalertdialog_2g_3g_activities, null);
		builder.setView(svregistrationView);
		final AlertDialog dialog=builder.create();

		dialog.setCancelable(true);

		dialog.setCanceledOnTouchOutside(false);

		dialog.show();

		TextView titleTextView = (TextView) svregistrationView.findViewById(R.id.name);
		Button yes=(Button) svregistrationView.findViewById(R.id.confirmed);
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				if (action.equals("1")) {

					showSubscribeDialog(false);

				}

			}
		});

		Button no=(Button) svregistrationView.findViewById(R.id.retry);
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				AppUtils.showInfoDialog(ShopServicesDetailsActivity.this, "", getResources().getString(R.string.cancel_2g));
			}
		});

		titleTextView.setText("" + title);
	}


	/**
	 * Fetches the playable link of a service the server reports as unlocked but not free. The
	 * field initializers run when the task is created on the main thread, reading prefs and
	 * creating the loading dialog. The result stores the link, marks the service unlocked and
	 * updates the playlist.
	 */
	public class UnlockServiceTask extends AsyncTask<String, Void, Void> {
		
    	Activity activity;
    	int statusCode = 0;
    	String responseBody = "";
		SharedPreferences prefs = getSharedPreferences(
				AppConfig.PREFS_NAME, 0);
		
		Dialog dialog = AppUtils.createLoadingDialogSafe(ShopServicesDetailsActivity.this);
		
    	@Override
		protected Void doInBackground(String... params) {
    		
    		try {

				String authKey = prefs.getString("auth", "");
				// Without a stored auth value no request is made; statusCode stays 0 and
				// onPostExecute only dismisses the dialog.
				if (!authKey.equals("")) {

					URL apiUrl = new URL(AppConfig.CONTENT_LINK_URL);
					
					Map<String, Object> postParams = new LinkedHashMap<String, Object>();

					postParams.put("auth", authKey);

					postParams.put("service_id", selectedServiceId);

					StringBuilder postData = new StringBuilder();
					// Form-encodes the pairs in insertion order, which LinkedHashMap keeps. For
					// example, auth "k" and service id "s1" give "auth=k&service_id=s1".
					for (Map.Entry<String, Object> param : postParams.entrySet()) {
						if (postData.length() != 0) postData.append('&');
						postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
						postData.append('=');
						postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
					}
					byte[] postDataBytes = postData.toString().getBytes("UTF-8");

					HttpsURLConnection conn=(HttpsURLConnection)apiUrl.openConnection();
				    conn.setRequestMethod("POST");
				    conn.setDoOutput(true);
				    conn.getOutputStream().write(postDataBytes);
				    conn.connect();
				    
				    statusCode=conn.getResponseCode();
				    BufferedInputStream in = null; 
					StringBuffer text = new StringBuffer();

			        // Any status other than 200 reads the error stream, so an error body is still
			        // captured.
			        if(statusCode==200) in = new BufferedInputStream(conn.getInputStream());
			        else in = new BufferedInputStream(conn.getErrorStream());
			        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			        String line;
					while((line = reader.readLine()) != null) {
						text.append(line);
			        }
					responseBody = text.toString();
					Log.v("GetContentLinkResp",""+responseBody);
				
				}
			
			} catch(Exception e) {
				
				Log.v("GetcontentLink Ex",""+e.getMessage());
			
			}
			
			return null;
		
    	}

		@Override
		protected void onPostExecute(Void unused) {

			try {

				if (dialog != null && dialog.isShowing()) {

					dialog.dismiss();

				}

				// Statuses 204, 400 and 401 show the generic error dialog; other failures are
				// silent.
				if(statusCode==200){

					if(!responseBody.equals("")){

						JSONObject obj=new JSONObject(responseBody);

						if(!obj.isNull("status")){

							if(obj.getString("status").equals("Success")){

								if(!obj.isNull("msg")){

									ServicesDao db = new ServicesDao(ShopServicesDetailsActivity.this);
									db.open();
									// serviceInfo is given the new link before the update and then
									// replaced by the stored row, so name, link and logo below
									// match the database.
									serviceInfo.id=selectedServiceId;
									serviceInfo.link=obj.getString("msg");
									db.updateLinkAndStatus(serviceInfo, "unlocked");
									serviceInfo = db.getServiceById(selectedServiceId);
									db.close();
									PlaylistStore playlistStore=new PlaylistStore(ShopServicesDetailsActivity.this);
									playlistStore.open();
									Channel service=new Channel();
									service.serviceId=selectedServiceId;
									service.serviceName=serviceInfo.name;
									service.url=serviceInfo.link;
									service.logo=serviceInfo.logo;

									// The playlist entry is written only when the screen was not
									// opened from a notification.
									if(!extras.containsKey("services_notificationbackground")) {

                                        playlistStore.replacePlaylistItem(service);

                                    }

									playlistStore.close();

								}

							}

						}

					}

				} else if(statusCode==204||statusCode==400||statusCode==401){
					AppUtils.showGenericErrorDialog(ShopServicesDetailsActivity.this);
					Log.v("Shop","1");
				}

			} catch (Exception e) {
				Log.v("Catch Shop","1");
			}
		}
		
    }

	/**
	 * Opens the user profile, marked with "fromshop" = "shopbundle" so it knows where it came
	 * from.
	 */
	void openUserProfile(){

		Intent intentToUserProfile = new Intent(this, UserProfile.class);

		Bundle bundleToSend = new Bundle();

		bundleToSend.putString("fromshop", "shopbundle");

		intentToUserProfile.putExtras(bundleToSend);

		startActivity(intentToUserProfile);

	}

	/**
	 * Opens the watch-now player for the selected service, with false as the helper's third
	 * argument.
	 */
	void openPurchaseFlow() {

		AppUtils.openVideoPlayerWatchNow(ShopServicesDetailsActivity.this, selectedServiceId, false);

	}




}
