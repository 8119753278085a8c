package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.HorizontalListView;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.mobile.home.adapters.DurationPriceAdapter;
import com.telrilio.mobile.home.adapters.EpisodeAdapter;
import com.telrilio.mobile.home.adapters.PackageListAdapter;
import com.telrilio.mobile.home.adapters.PackagesVodAdapter;
import com.telrilio.servercalls.MakeServicePurchaseCall;
import com.telrilio.servercalls.ServicePurchaseTask;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.WatchVodFromPackageCall;
import com.telrilio.swipe.SwipeListener;

import model.BundleInfo;
import model.BundlePrice;
import model.PackageItem;
import model.PackageTypeModel;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;
import model.VideoItem;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Player activity for a series that also hosts the purchase dialog. It passes itself to
 * MakeServicePurchaseCall, ServicePurchaseTask and WatchVodFromPackageCall and implements their
 * callback interfaces along with the player and cast listeners.
 */
public class VideoPlayerEXOWatchSeries extends AppCompatActivity  implements
        SurfaceHolder.Callback,
        StringQuadCallback, SwipeListener, StatusCallback,
        PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, ExoPlayer.EventListener,
        AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {

    ImageView thumbnailView;
    ImageView bannerView;
    Button buyButton;
    Button secondaryButton;
    /**
     * When this is "0", the packages tab is hidden. It is compared with equals, so it must not be
     * null when the dialog is built.
     */
    String limitFlag;
    SharedPreferences preferences;
    PackageListAdapter packageListVodAdapter;
    EpisodeAdapter clipListAdapter;
    private AsyncTask backgroundTask;
    SimpleExoPlayerView playerView;
    int selectedPackageId;
    PackagesVodAdapter packagesVodAdapter;
    private TextView titleText;
    ServiceItem currentSubscription;
    private boolean paused;
    PackageItem selectedPackage;
    BundlePrice pendingItem;
    private long watchTime;
    private String currentLabel;
    String seriesId;
    LinearLayout bottomBar;
    ListView channelListView;
    TextView statusText;
    int saver;
    AnimationDrawable loadingAnimation;
    public Format videoFormat;
    SharedPreferences userPreferences;
    DurationPriceAdapter durationPriceAdapter;
    AlertDialog audioDialog;
    ArrayList<PackageItem> selectedPackages=new ArrayList<PackageItem>();
    private int retryLimit=2;
    int selectedIndex=-1;
    ArrayList<String> itemIds=new ArrayList<String>();
    boolean controlsShown=false;
    ArrayList<VideoItem> episodes=new ArrayList<VideoItem>();
    String contextId="";
    String videoId="";
    String userId="";
    long bookmarkPosition=0L;
    private Boolean flagValue =Boolean.TRUE;
    boolean autoRenew=false;
    boolean controllerHidden = false;
    /**
     * This is replaced from ServiceDatabase each time the dialog is built. Its contentType drives
     * the title and the package queries.
     */
    ServiceInfo contentInfo=new ServiceInfo();
    /**
     * Set to the user package id when a purchased package is tapped.
     */
    String packageUserId="";
    ArrayList<PackageTypeModel> clipList=new ArrayList<PackageTypeModel>();
    /**
     * Subscription prices for contextId. They back the price list, and its row positions index
     * into this list.
     */
    ArrayList<ServiceItem> bundleList=new ArrayList<ServiceItem>();
    /**
     * Packages shown in the packages tab. listView positions and selection flags refer to this
     * list.
     */
    ArrayList<PackageItem> channelList=new ArrayList<PackageItem>();
    /**
     * Packages of this content type returned by getPackagesByTypeAndMinQuantity. When it is
     * non-empty, the owned path calls purchasePackage instead of showPurchasedPlanDialog.
     */
    ArrayList<PackageItem> activePackages=new ArrayList<PackageItem>();
    ArrayList<PackageItem> packageList=new ArrayList<PackageItem>();
    /**
     * One-shot flag. When set, the owned-package path clears it and returns right after opening
     * the player.
     */
    boolean finishAfterLoad=false;
    /**
     * Bundles offered in the dialog's gallery. When it is empty, the gallery shows the service's
     * videos or nothing.
     */
    ArrayList<BundleInfo> audioTracks=new ArrayList<BundleInfo>();
    String mediaId="";
    /**
     * "0" is airtime and "1" is mobile money. It is shared by all confirmation dialogs and is set
     * again from the checkboxes on confirm.
     */
    String paymentMode="";


    /**
     * Builds the purchase dialog for the service in contextId. It has a subscription tab that
     * lists duration prices from bundleList and a packages tab that lists channelList, plus a
     * gallery of bundles or videos. autoplay is passed on to the price adapter. When owned
     * packages of this type exist, the dialog is dismissed and playback starts instead.
     */
    private void showPackagesDialog(final boolean autoplay, final boolean landscape) {

        try {
            // When offline, a Wi-Fi prompt is shown and no dialog or database is opened.
            if(!AppUtils.isNetworkConnected(VideoPlayerEXOWatchSeries.this)){

                AppUtils.showWifiFirstAccessDialog(VideoPlayerEXOWatchSeries.this);
                return;
            }
            // The dialog is shown before its content is filled, and every later step updates it
            // while it is visible. An exception partway through leaves it showing whatever was
            // done up to that point.
            AlertDialog.Builder creditDialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
            View customView = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
            creditDialogBuilder.setView(customView);
            final AlertDialog creditDialog = creditDialogBuilder.create();
            creditDialog.show();
            TextView dialogTitle;

            // videoDatabase stays open until the title is built. vodPackageDao stays open until
            // the package lists are read. serviceDatabase is opened only for the single lookup.
            VideoDatabase videoDatabase = new VideoDatabase(this);
            videoDatabase.open();


            ServiceDatabase serviceDatabase = new ServiceDatabase(this);
            serviceDatabase.open();
            // contentInfo is replaced on every call. Its contentType picks both the title wording
            // and the package queries.
            contentInfo = serviceDatabase.getServiceInfo(contextId);
            serviceDatabase.close();

            ArrayList<VideoInfo> videoInfo1 = videoDatabase.getVideosByService(contextId);
            VodPackageDao vodPackageDao = new VodPackageDao(this);
            vodPackageDao.open();
            ArrayList<PackageItem> pkgItems = vodPackageDao.getAllPackages();
            final Button subscriptionButton=(Button)customView.findViewById(R.id.subscription);

            final Button packageButton = (Button) customView.findViewById(R.id.package_btn);

            final View subscriptionView = (View)customView.findViewById(R.id.subscription_view);

            final View packagesView_= (View)customView.findViewById(R.id.package_view);

            final LinearLayout packageBtnrelativeLayout = (LinearLayout)customView.findViewById(R.id.package_btn_linearlayout);
            final LinearLayout subscriptionBtnrelativeLayout = (LinearLayout)customView.findViewById(R.id.subscription_btn_linearlayout);
            final LinearLayout subscriptionLinearlayout_=(LinearLayout) customView.findViewById(R.id.subscription_linearlayout);
            final LinearLayout packagesLinearlayout_ =(LinearLayout) customView.findViewById(R.id.packages_linearlayout);
            TextView getText = (TextView)customView.findViewById(R.id.get_text);
            getText.setText(getResources().getString(R.string.you_get));
            /**
             * check package available
             */
            packagesLinearlayout_.setVisibility(View.GONE);
            subscriptionView.setVisibility(View.GONE);
            subscriptionButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));
            packageButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,  R.color.grey));
            subscriptionView.setVisibility(View.GONE);
            packagesView_.setVisibility(View.VISIBLE);
            packagesView_.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));
            // When limitFlag is "0", the packages tab button and content are hidden. limitFlag
            // must be set before this runs, or the outer catch ends the method here.
            if(limitFlag.equals("0")){
                packageBtnrelativeLayout.setVisibility(View.GONE);
                subscriptionView.setVisibility(View.GONE);
                packagesLinearlayout_.setVisibility(View.GONE);
            }
            dialogTitle = (TextView) customView.findViewById(R.id.dialogtitle);
            // pkgItems holds every package regardless of type. When any exist, the title gets the
            // "or" prefix.
            if(pkgItems.size()>0){
                // contentType "0" means clips, "1" movies, "2" episodes and "3" plays. Any other
                // value leaves the layout's own title text.
                if(contentInfo.contentType.equals("0")){
                    dialogTitle.setText(getResources().getString(R.string.or)+" "+getResources().getString(R.string.subscribe_to_access)+" "+videoInfo1.size()+" "
                            +getResources().getString(R.string.clips));

                }
                if(contentInfo.contentType.equals("1")){
                    dialogTitle.setText(getResources().getString(R.string.or)+" "+getResources().getString(R.string.subscribe_to_access)+" "+videoInfo1.size()+" "
                            +getResources().getString(R.string.movies));

                }

                if(contentInfo.contentType.equals("2")){
                    dialogTitle.setText(getResources().getString(R.string.or)+" "+getResources().getString(R.string.subscribe_to_access)+" "+videoInfo1.size()+" "
                            +getResources().getString(R.string.episodes));

                }
                if(contentInfo.contentType.equals("3")){
                    dialogTitle.setText(getResources().getString(R.string.or)+" "+getResources().getString(R.string.subscribe_to_access)+" "+videoInfo1.size()+" "
                            +getResources().getString(R.string.plays));

                }
            }else {
                if(contentInfo.contentType.equals("0")){
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access)+" "+videoInfo1.size()+" "
                            +getResources().getString(R.string.clips));

                }
                if(contentInfo.contentType.equals("1")){
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access)+" "+videoInfo1.size()+" "
                            +getResources().getString(R.string.movies));

                }

                if(contentInfo.contentType.equals("2")){
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access)+" "+videoInfo1.size()+" "
                            +getResources().getString(R.string.episodes));

                }
                if(contentInfo.contentType.equals("3")){
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access)+" "+videoInfo1.size()+" "
                            +getResources().getString(R.string.plays));

                }
            }
            videoDatabase.close();
            final ListView mainList;
            final TextView buybundletext;

            buybundletext =(TextView)customView.findViewById(R.id.buyinbundle);
            buybundletext.setVisibility(View.GONE);
            mainList = (ListView) customView.findViewById(R.id.priceslist);

            TextView purchaseTitle = (TextView)customView.findViewById(R.id.packagetitle);
            purchaseTitle.setText(getResources().getString(R.string.purchased_packages));
            final HorizontalListView listView=(HorizontalListView)customView.findViewById(R.id.packagelist);
            final LinearLayout packageSelectedLinearlayout = (LinearLayout)customView.findViewById(R.id.package_linearlayout_clicked);
            final LinearLayout packageUnclickedLinearlayout = (LinearLayout)customView.findViewById(R.id.package_linearlayout_not_clicked);
            final GridView gridView = (GridView)customView.findViewById(R.id.packages_gridview);
            final TextView validFor = (TextView)customView.findViewById(R.id.duration);
            final Button buy = (Button)customView.findViewById(R.id.buy);
            packageUnclickedLinearlayout.setVisibility(View.VISIBLE);
            packageSelectedLinearlayout.setVisibility(View.GONE);

            ServicesPricesStore servicesPricesStore=new ServicesPricesStore(this);
            servicesPricesStore.open();

            // This is refilled in place from ServicesPricesStore for the current service.
            ArrayList<ServiceItem> serviceItemArrayList=servicesPricesStore.getBasicServicePrices(contextId);
            bundleList.clear();
            bundleList.addAll(serviceItemArrayList);
            packageList=vodPackageDao.getPackagesByType(contentInfo.contentType);

            activePackages.clear();
            // Reassigning after clear means the clear only empties the previous list instance. The
            // same holds for clipList below.
            activePackages = vodPackageDao.getPackagesByTypeAndMinQuantity(contentInfo.contentType);
            /**
             * show bundles
             */
            HorizontalScrollView horizontalScroll =(HorizontalScrollView)customView.findViewById(R.id.horizontalscrollview);
            horizontalScroll.setVisibility(View.VISIBLE);
            LinearLayout gallery =(LinearLayout) customView.findViewById(R.id.gallery);
            gallery.removeAllViewsInLayout();
            // With no subscription prices for this service, bundles are the only offer. The
            // caption invites buying from a bundle, and tapping one opens its details.
            if(bundleList.size()<=0){
                if(audioTracks.size()>0) {
                    buybundletext.setVisibility(View.VISIBLE);
                    buybundletext.setText(getResources().getString(R.string.by_vod_from_bundle_rowscrol));
                }else{
                    buybundletext.setVisibility(View.GONE);
                }
                for(int z=0;z<audioTracks.size();z++){

                    View avDataView = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                    final TextView bundleId=(TextView)avDataView.findViewById(R.id.bundleid);
                    bundleId.setText(audioTracks.get(z).id);
                    TextView bundleName = (TextView)avDataView.findViewById(R.id.bundlename);
                    bundleName.setText(audioTracks.get(z).name);
                    ImageView imageview = (ImageView)avDataView.findViewById(R.id.bundlebutton);
                    MainActivity.imageLoader.displayImage(audioTracks.get(z).imageUrl, imageview, MainActivity.displayOptions);
                    gallery.addView(avDataView);
                    avDataView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            creditDialog.dismiss();

                            Bundle parameters=new Bundle();
                            parameters.putString("bundleid",bundleId.getText().toString());
                            // bundleList is read when the row is tapped, not when it is built.
                            if(bundleList.size()<=0) {
                                parameters.putString("opensubscriptiondialog", "1");
                            }
                            parameters.putString("service_id",contextId);

                            Intent popupIntent = new Intent(VideoPlayerEXOWatchSeries.this, ShopBundlesDetailsActivity.class);
                            popupIntent.putExtras(parameters);
                            // This activity finishes right after starting the bundle details
                            // screen. Both bundle galleries use request code 4000.
                            startActivityForResult(popupIntent,4000);
                            finish();

                        }
                    });

                }
            }else if(bundleList.size()>0){

                if(audioTracks.size()>0) {
                    buybundletext.setVisibility(View.VISIBLE);
                    buybundletext.setText(getResources().getString(R.string.buyinbundle));
                    for(int z=0;z<audioTracks.size();z++){

                        View avDataView = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                        final TextView bundleId=(TextView)avDataView.findViewById(R.id.bundleid);
                        bundleId.setText(audioTracks.get(z).id);
                        TextView bundleName = (TextView)avDataView.findViewById(R.id.bundlename);
                        bundleName.setText(audioTracks.get(z).name);
                        ImageView imageview = (ImageView)avDataView.findViewById(R.id.bundlebutton);
                        MainActivity.imageLoader.displayImage(audioTracks.get(z).imageUrl, imageview, MainActivity.displayOptions);
                        gallery.addView(avDataView);
                        avDataView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                creditDialog.dismiss();

                                Bundle parameters=new Bundle();
                                parameters.putString("bundleid",bundleId.getText().toString());
                                // When subscription prices exist, the details screen is always
                                // asked to open its subscription dialog.
                                parameters.putString("opensubscriptiondialog", "1");
                                parameters.putString("service_id",contextId);

                                Intent popupIntent = new Intent(VideoPlayerEXOWatchSeries.this, ShopBundlesDetailsActivity.class);
                                popupIntent.putExtras(parameters);
                                startActivityForResult(popupIntent,4000);
                                finish();

                            }
                        });

                    }
                }
                else{
                    // With subscription prices but no bundles, the gallery lists the service's
                    // videos instead. These rows only show a title and image and have no click
                    // listener.
                    buybundletext.setVisibility(View.GONE);
                    for (int z = 0; z < videoInfo1.size(); z++) {

                        View avDataView = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);

                        TextView curr = (TextView) avDataView.findViewById(R.id.bundleid);
                        curr.setText(videoInfo1.get(z).id);
                        TextView bundleName = (TextView) avDataView.findViewById(R.id.bundlename);
                        bundleName.setText(videoInfo1.get(z).title);

                        ImageView imageview = (ImageView) avDataView.findViewById(R.id.bundlebutton);
                        MainActivity.imageLoader.displayImage(videoInfo1.get(z).imageUrl, imageview, MainActivity.displayOptions);

                        gallery.addView(avDataView);
                    }
                }
            }

            // purchasable is true only when getPackagesByType returned nothing for this content
            // type. In that case the list is refilled with unpurchased packages that are offered
            // for sale. When packages of this type exist, the bundle gallery, price list and title
            // are hidden, and both lists are read again before the dialog is dismissed further
            // down.
            final boolean purchasable;
            if(packageList.size()>0){

                horizontalScroll.setVisibility(View.GONE);
                purchaseTitle.setText(getResources().getString(R.string.owenedpackages));
                mainList.setVisibility(View.GONE);
                dialogTitle.setVisibility(View.GONE);

                channelList.clear();

                packageList = vodPackageDao.getPackagesByType(contentInfo.contentType);
                activePackages.clear();
                activePackages = vodPackageDao.getPackagesByTypeAndMinQuantity(contentInfo.contentType);
                purchasable = false;
            }else{
                purchaseTitle.setText(getResources().getString(R.string.purchased_packages));
                horizontalScroll.setVisibility(View.VISIBLE);
                channelList.clear();
                packageList =vodPackageDao.getUnpurchasedPackagesByType(contentInfo.contentType);
                activePackages.clear();
                activePackages = vodPackageDao.getPackagesByTypeAndMinQuantity(contentInfo.contentType);
                purchasable = true;
            }

            // When there is nothing to list under packages, that tab's button and content are
            // hidden and the subscription view is shown. Both packageButton.performClick calls
            // below need a non-empty channelList, so they are skipped.
            if(packageList.size()<=0){
                packageBtnrelativeLayout.setVisibility(View.GONE);
                packagesLinearlayout_.setVisibility(View.GONE);
                subscriptionButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));
                packageButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,  R.color.grey));
                subscriptionView.setVisibility(View.VISIBLE);
                packagesView_.setVisibility(View.GONE);
                packagesView_.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));
            }

            vodPackageDao.close();


            // The price list is built on bundleList, so the tap handler below can index it
            // directly.
            durationPriceAdapter=new DurationPriceAdapter(VideoPlayerEXOWatchSeries.this, bundleList, autoplay);
            mainList.setAdapter(durationPriceAdapter);

            // channelList was cleared above and now mirrors packageList. listView positions map
            // straight into it.
            channelList.addAll(packageList);

            if(purchasable) {
                packageListVodAdapter=new PackageListAdapter(VideoPlayerEXOWatchSeries.this,channelList,purchasable);
                listView.setAdapter(packageListVodAdapter);

            }
            else{
                // Packages of this content type already exist, so the dialog closes at once and
                // the player opens. finishAfterLoad is a one-shot flag: when it is set, it is
                // cleared and the method returns before any purchase flow or listener setup.
                // Otherwise purchasePackage runs when activePackages is non-empty and
                // showPurchasedPlanDialog runs when it is empty. After that, the listener setup
                // below still runs on the dismissed dialog.
                creditDialog.dismiss();
                openVideoPlayer();
                if(finishAfterLoad){

                    finishAfterLoad=false;
                    return;

                }
                if(activePackages.size()>0) {
                    purchasePackage();

                }else {
                    showPurchasedPlanDialog();
                }
            }
            // The active tab's button is kept disabled and the other one enabled. The subscription
            // tab starts as the active one.
            subscriptionButton.setEnabled(false);

            subscriptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packageButton.setEnabled(true);
                    subscriptionButton.setEnabled(false);
                    subscriptionLinearlayout_.setVisibility(View.VISIBLE);
                    packagesLinearlayout_.setVisibility(View.GONE);
                    subscriptionButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));
                    packageButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,  R.color.grey));
                    subscriptionView.setVisibility(View.GONE);
                    packagesView_.setVisibility(View.VISIBLE);
                    packagesView_.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));

                    durationPriceAdapter.notifyDataSetChanged();


                }
            });

            // A listener attached here runs after this method returns when the user taps it. The
            // outer try/catch covers it only for the performClick calls made inside this method. A
            // parse failure from a real tap is thrown on the UI thread and is not caught here.
            packageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packageButton.setEnabled(false);
                    subscriptionButton.setEnabled(true);
                    // Index 0 exists because the packages tab is hidden when channelList is empty,
                    // and code clicks it only when the list has entries. An id that is not a plain
                    // integer makes parseInt throw.
                    selectedPackage = channelList.get(0);
                    for(int i=0;i<channelList.size();i++) {
                        channelList.get(i).selected = false;
                        String id=channelList.get(i).id;
                        if(id.equals(channelList.get(0).id)){
                            channelList.get(i).selected=true;
                            selectedPackageId=Integer.parseInt(id);
                        }
                    }

                    // The whole channelList is appended on every selection, so after several taps
                    // selectedPackages holds repeated entries.
                    selectedPackages.addAll(channelList);
                    packageListVodAdapter=new PackageListAdapter(VideoPlayerEXOWatchSeries.this,channelList,purchasable);
                    listView.setAdapter(packageListVodAdapter);
                    VodPackageTypeDao packageTypeDao=new VodPackageTypeDao(VideoPlayerEXOWatchSeries.this);

                    packageTypeDao.open();
                    clipList.clear();

                    // The types are read for the selected package alone, without a user filter,
                    // and feed the grid.
                    clipList= packageTypeDao.getTypesByPackageIdWithoutUser(selectedPackage.id);
                    packageTypeDao.close();
                    clipListAdapter=new EpisodeAdapter(VideoPlayerEXOWatchSeries.this,clipList);
                    gridView.setAdapter(clipListAdapter);

                    packageUnclickedLinearlayout.setVisibility(View.GONE);
                    packageSelectedLinearlayout.setVisibility(View.VISIBLE);
                    // duration holds hours as text. Dividing by 24 gives days: the integer part is
                    // the day count, and the fraction times 24 is the remaining hours. For
                    // example, "36" gives 1.5, shown as 1 day and 12 hours. "12" gives 0.5, shown
                    // as 12 hours. "48" gives 2 days with no hours part. "0" means permanent
                    // access.
                    float mins=Float.parseFloat(selectedPackage.duration)/24;
                    int hours_=(int) mins;
                    String dayyy=String.valueOf(hours_);
                    float val2=(mins-hours_)*24;
                    // "%.0f" rounds to the nearest whole hour, which also absorbs float error, so
                    // 11.999 becomes 12. String.format without a Locale formats digits in the
                    // device's default locale.
                    String hours=String.format("%.0f",val2);

                    if(mins==0){
                        validFor.setText(getResources().getString(R.string.permanent_access));

                    }

                    else if(mins<1){

                        String str = getResources().getString(R.string.valid_for)+" ";
                        String str2 = " "+getResources().getString(R.string.hours);
                        SpannableString spannable = new SpannableString(str + hours + str2 );
                        spannable.setSpan(new RelativeSizeSpan(1.25f), str.length(), str.length() + hours.length(), 0);

                        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hours.length(), 0);
                        validFor.setText(spannable);
                    }

                    else if(mins>=1){
                        if(val2>0){
                            String strr = getResources().getString(R.string.valid_for) + " ";
                            String strr2 = " "+ getResources().getString(R.string.days) + " ";
                            String strr3 = " "+ getResources().getString(R.string.hours);
                            SpannableString spannable_ = new SpannableString(strr + dayyy + strr2 + hours + strr3);
                            spannable_.setSpan(new RelativeSizeSpan(1.25f), strr.length(), strr.length() + dayyy.length(), 0);
                            spannable_.setSpan(new RelativeSizeSpan(1.25f), strr.length() + dayyy.length() + strr2.length(), strr.length() + dayyy.length() + strr2.length() + hours.length(), 0);

                            spannable_.setSpan(new ForegroundColorSpan(Color.WHITE), 0, dayyy.length(), 0);

                            validFor.setText(spannable_);

                        }
                        else{

                            String strr_ = getResources().getString(R.string.valid_for) +" ";
                            String strrs_ = " "+getResources().getString(R.string.days);
                            SpannableString spannable2_ = new SpannableString(strr_ + dayyy + strrs_);
                            spannable2_.setSpan(new RelativeSizeSpan(1.25f), strr_.length(), strr_.length() + dayyy.length(), 0);

                            spannable2_.setSpan(new ForegroundColorSpan(Color.WHITE), 0, dayyy.length(), 0);
                            validFor.setText(spannable2_);
                        }

                    }
                    String str0 = getResources().getString(R.string.buy) + " " +"\n";
                    String amount = selectedPackage.price;
                    String currency = " " + getResources().getString(R.string.currency);
                    SpannableString spannable20 = new SpannableString(str0 + amount + currency);

                    // The size span covers exactly the price, which starts right after the "buy"
                    // line. Its end is the start plus amount.length().
                    spannable20.setSpan(new RelativeSizeSpan(1.5f), str0.length(), str0.length() + amount.length(), 0);

                    spannable20.setSpan(new ForegroundColorSpan(Color.WHITE), 0, amount.length(), 0);
                    buy.setText(spannable20);
                    buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            creditDialog.dismiss();

                            // When AppConfig.SETTING_ONE is "1", a confirmation step asks for the
                            // payment mode and renewal. Any other value buys at once with only id,
                            // price and duration, and sends no is_renew or payment_mode.
                            if (AppConfig.SETTING_ONE.equals("1")) {
                                final SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
                                // The stored language is applied before inflating, so the
                                // confirmation's strings use it.
                                setAppLocale(sharedPreferences.getString(AppConfig.LANGUAGES_KEY, ""));
                                AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                                View customView_confirm = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                                confirmationDialogBuilder.setView(customView_confirm);
                                final AlertDialog confirmationDialog = confirmationDialogBuilder.create();
                                confirmationDialog.setCanceledOnTouchOutside(true);
                                confirmationDialog.show();

                                TextView confirmationDescription = (TextView) customView_confirm.findViewById(R.id.icon_type_description);
                                TextView confirmationName = (TextView) customView_confirm.findViewById(R.id.name);
                                confirmationDescription.setText(getResources().getString(R.string.ServiceName)+" "+selectedPackage.name+".");
                                confirmationName.setText(R.string.Question1);


                                TextView currbalance = (TextView) customView_confirm.findViewById(R.id.titlee);
                                TextView currbalancetext = (TextView) customView_confirm.findViewById(R.id.titleee);
                                TextView bal = (TextView) customView_confirm.findViewById(R.id.titleeee);
                                TextView duration = (TextView) customView_confirm.findViewById(R.id.duration);
                                TextView access=(TextView) customView_confirm.findViewById(R.id.access_once);
                                access.setText(getResources().getString(R.string.access_once));
                                TextView balance = (TextView) customView_confirm.findViewById(R.id.balance);
                                TextView warning = (TextView) customView_confirm.findViewById(R.id.warning);
                                RelativeLayout paymentOptionsLayout = (RelativeLayout) customView_confirm.findViewById(R.id.charging_option_relativelayout);
                                paymentOptionsLayout.setVisibility(View.GONE);

                                final AppCompatCheckBox airtimeCheckBox = (AppCompatCheckBox) customView_confirm.findViewById(R.id.airtime_checkbox);
                                final AppCompatCheckBox mobileMoneyCheckBox = (AppCompatCheckBox) customView_confirm.findViewById(R.id.mobilemoney_checkbox);
                                final String mobileMoneyFlag = sharedPreferences.getString(AppConfig.MOBILE_MONEY_KEY, "");
                                // The default mode is airtime "0". The checked box is disabled and
                                // the other one enabled.
                                airtimeCheckBox.setChecked(true);
                                mobileMoneyCheckBox.setChecked(false);

                                paymentMode = "0";
                                airtimeCheckBox.setEnabled(false);
                                mobileMoneyCheckBox.setEnabled(true);

                                if (mobileMoneyFlag.equals("1")) {
                                    paymentOptionsLayout.setVisibility(View.VISIBLE);
                                    mobileMoneyCheckBox.setText(getResources().getString(R.string.frommobilemony));
                                } else {
                                    paymentOptionsLayout.setVisibility(View.GONE);
                                }

                                // The two boxes act as one radio pair, and the checked box is
                                // disabled so a tap cannot clear it. Calling setChecked on the
                                // other box runs that box's listener again with isChecked false.
                                // Its first two lines flip the enabled states, and its last branch
                                // flips them back when that box is not the current mode. After a
                                // switch, the newly checked box is disabled and the other one is
                                // enabled.
                                airtimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        airtimeCheckBox.setEnabled(false);
                                        mobileMoneyCheckBox.setEnabled(true);
                                        // If a box is cleared while paymentMode still names it, it
                                        // is checked again, so the pair never ends up with neither
                                        // box checked.
                                        if (isChecked) {
                                            paymentMode = "0";
                                            mobileMoneyCheckBox.setChecked(false);
                                            airtimeCheckBox.setChecked(true);
                                        } else if (paymentMode.equals("0")) {
                                            airtimeCheckBox.setChecked(true);
                                        } else {
                                            airtimeCheckBox.setEnabled(true);
                                            mobileMoneyCheckBox.setEnabled(false);
                                        }
                                    }
                                });

                                // This mirrors the airtime listener with "1" as its mode. A tap
                                // here sets paymentMode to "1" and clears airtime through the
                                // airtime listener, leaving mobile money checked and disabled.
                                mobileMoneyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        airtimeCheckBox.setEnabled(true);
                                        mobileMoneyCheckBox.setEnabled(false);
                                        if (isChecked) {
                                            paymentMode = "1";
                                            airtimeCheckBox.setChecked(false);
                                            mobileMoneyCheckBox.setChecked(true);
                                        } else if (paymentMode.equals("1")) {
                                            mobileMoneyCheckBox.setChecked(true);
                                        } else {
                                            airtimeCheckBox.setEnabled(false);
                                            mobileMoneyCheckBox.setEnabled(true);
                                        }
                                    }
                                });


                                final RelativeLayout autoRenewLayout = (RelativeLayout) customView_confirm.findViewById(R.id.autorenew_linearlayout);
                                final TextView autoRenewLabel = (TextView) customView_confirm.findViewById(R.id.autorenew_label);
                                final SwitchCompat autoRenewSwitch = (SwitchCompat) customView_confirm.findViewById(R.id.switch1);

                                autoRenewLayout.setVisibility(View.VISIBLE);
                                autoRenewSwitch.setChecked(true);

                                // For a non-renewable package the switch is hidden and forced off,
                                // so confirming sends is_renew as "0".
                                if (selectedPackage.nonRenewable.equals("1")) {
                                    autoRenewSwitch.setVisibility(View.GONE);
                                    autoRenewSwitch.setChecked(false);
                                    autoRenewLabel.setText(getResources()
                                            .getString(R.string.not_renewed));
                                }

                                if (AppConfig.STATUS_ON.equals("1")) {
                                    balance.setVisibility(View.GONE);
                                } else {
                                    balance.setVisibility(View.VISIBLE);
                                }


                                final Button cancel = (Button) customView_confirm.findViewById(R.id.cancel);
                                final Button confirmd = (Button) customView_confirm.findViewById(R.id.confirmed);

                                final Button recharge = (Button) customView_confirm.findViewById(R.id.recharge);
                                recharge.setVisibility(View.GONE);

                                float mins_ = Float.parseFloat(selectedPackage.duration) / 24;
                                int hours_2 = (int) mins_;
                                String dayy = String.valueOf(hours_2);
                                BigDecimal newValue_ = new BigDecimal(mins_);
                                float val_2 = mins_ - hours_2;
                                float val2_ = val_2 * 24;
                                String hours = String.format("%.0f", val2_);

                                currbalance.setText(getResources().getString(R.string.userbalance) + " ");
                                currbalancetext.setText(selectedPackage.price + " " + getResources().getString(R.string.currency));
                                bal.setText(" " + getResources().getString(R.string.one_time_access));
                                bal.setVisibility(View.GONE);
                                // A zero duration means access with no time limit, so the validity
                                // line is hidden and the access-once label is shown. Any other
                                // duration hides that label just below.
                                if (mins_ == 0) {
                                    duration.setVisibility(View.GONE);
                                    access.setVisibility(View.VISIBLE);
                                } else if (mins_ < 1) {

                                    duration.setText(getResources().getString(R.string.validity) + " " + hours + " " + getResources().getString(R.string.hours));


                                } else if (mins_ >= 1) {
                                    if (val2_ > 0) {
                                        duration.setText(getResources().getString(R.string.validity) + " " + dayy + " " + getResources().getString(R.string.days) + " " + hours + " " + getResources().getString(R.string.hours));
                                    } else {
                                        duration.setText(getResources().getString(R.string.validity) + " " + dayy + " " + getResources().getString(R.string.days));
                                    }
                                }
                                if(mins_!= 0){
                                    access.setVisibility(View.GONE);
                                }


                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmationDialog.dismiss();
                                    }
                                });
                                confirmd.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmationDialog.dismiss();
                                        String autoReniuval;
                                        // is_renew is "1" or "0" following the switch. A hidden
                                        // switch is always off at this point.
                                        if (autoRenewSwitch.isChecked()) {

                                            autoReniuval = "1";
                                        } else {

                                            autoReniuval = "0";
                                        }

                                        // paymentMode is a field shared by every confirmation
                                        // dialog, so it is rebuilt from the mobile money box at
                                        // confirm time. The value sent therefore matches what is
                                        // on screen.
                                        if(mobileMoneyCheckBox.isChecked()){
                                            paymentMode="1";
                                        }else  {
                                            paymentMode="0";
                                        }

                                        MakeServicePurchaseCall makeServicePurchaseCall;
                                        makeServicePurchaseCall = new MakeServicePurchaseCall(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this);
                                        // Each argument is a key/value pair of strings for the
                                        // server call. The activity is passed twice to the
                                        // constructor and implements the callback interfaces.
                                        makeServicePurchaseCall.execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}, new String[]{"is_renew", autoReniuval},new String[]{"payment_mode", paymentMode});

                                    }
                                });


                            } else {
                                MakeServicePurchaseCall makeServicePurchaseCall;
                                makeServicePurchaseCall = new MakeServicePurchaseCall(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this);
                                // This is the same call without the confirmation step, so no
                                // is_renew or payment_mode is sent.
                                makeServicePurchaseCall.execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration});
                            }
                        }
                    });


                    packageUnclickedLinearlayout.setVisibility(View.GONE);
                    packageSelectedLinearlayout.setVisibility(View.VISIBLE);

                    subscriptionLinearlayout_.setVisibility(View.GONE);
                    packagesLinearlayout_.setVisibility(View.VISIBLE);
                    subscriptionButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.grey));
                    packageButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,  R.color.white));
                    packagesView_.setVisibility(View.GONE);
                    subscriptionView.setVisibility(View.VISIBLE);

                    subscriptionView.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));

                }

            });


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    selectedPackage = channelList.get(i);
                    if(selectedPackage.purchased.equals("1")){
                        // already owned package: watch the video from it
                        packageUserId=selectedPackage.userPackageId;
                        // A package marked purchased "1" is not bought again. The video is
                        // requested against its userPackageId, together with the current videoId
                        // and contextId. packageUserId keeps that same user package id.
                        WatchVodFromPackageCall watchVodFromPackageCall;
                        watchVodFromPackageCall = new WatchVodFromPackageCall(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this);
                        watchVodFromPackageCall.execute(new String[]{"pkg_usr_id_fk", selectedPackage.userPackageId}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}, new String[]{"video_id", videoId}, new String[]{"service_id", contextId});
                    }else {
                        // Only the tapped package is marked selected, and the detail view is
                        // rebuilt the same way the packages button does it for the first package.
                        // notifyDataSetChanged needs packageListVodAdapter to be set on listView
                        // already, which the purchasable branch and the packages button both do.
                        String id = channelList.get(i).id;
                        for (int k = 0; k < channelList.size(); k++) {
                            channelList.get(k).selected = false;
                            String id_ = channelList.get(k).id;
                            if (id_.equals(id)) {
                                channelList.get(k).selected = true;
                                selectedPackageId=Integer.parseInt(id_);
                            }
                        }

                        selectedPackages.addAll(channelList);
                        packageListVodAdapter.notifyDataSetChanged();


                        VodPackageTypeDao packageTypeDao=new VodPackageTypeDao(VideoPlayerEXOWatchSeries.this);

                        packageTypeDao.open();
                        clipList.clear();
                        clipList= packageTypeDao.getTypesByPackageIdWithoutUser(selectedPackage.id);
                        packageTypeDao.close();
                        clipListAdapter=new EpisodeAdapter(VideoPlayerEXOWatchSeries.this,clipList);
                        gridView.setAdapter(clipListAdapter);



                        packageUnclickedLinearlayout.setVisibility(View.GONE);
                        packageSelectedLinearlayout.setVisibility(View.VISIBLE);
                        float mins = Float.parseFloat(selectedPackage.duration) / 24;
                        int hours_ = (int) mins;
                        String dayyy = String.valueOf(hours_);
                        float val2 = (mins - hours_) * 24;
                        String hours = String.format("%.0f", val2);
                        if (mins == 0) {
                            validFor.setText(getResources().getString(R.string.permanent_access));

                        } else if (mins < 1) {
                            String strrs = getResources().getString(R.string.valid_for) + " ";
                            String strrs2 = " " + getResources().getString(R.string.hours);
                            SpannableString spannable2 = new SpannableString(strrs + hours + strrs2);
                            spannable2.setSpan(new RelativeSizeSpan(1.25f), strrs.length(), strrs.length() + hours.length(), 0);

                            spannable2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hours.length(), 0);
                            validFor.setText(spannable2);

                        } else if (mins >= 1) {
                            if (val2 > 0) {
                                String strr = getResources().getString(R.string.valid_for) + " ";
                                String strr2 = " " + getResources().getString(R.string.days) + " ";
                                String strr3 = " " + getResources().getString(R.string.hours);
                                SpannableString spannable = new SpannableString(strr + dayyy + strr2 + hours + strr3);
                                spannable.setSpan(new RelativeSizeSpan(1.25f), strr.length(), strr.length() + dayyy.length(), 0);
                                spannable.setSpan(new RelativeSizeSpan(1.25f), strr.length() + dayyy.length() + strr2.length(), strr.length() + dayyy.length() + strr2.length() + hours.length(), 0);

                                spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, dayyy.length(), 0);
                                validFor.setText(spannable);
                            } else {
                                String strr_ = getResources().getString(R.string.valid_for) + " ";
                                String strrs_ = " " + getResources().getString(R.string.days);
                                SpannableString spannable2_ = new SpannableString(strr_ + dayyy + strrs_);
                                spannable2_.setSpan(new RelativeSizeSpan(1.25f), strr_.length(), strr_.length() + dayyy.length(), 0);

                                spannable2_.setSpan(new ForegroundColorSpan(Color.WHITE), 0, dayyy.length(), 0);
                                validFor.setText(spannable2_);
                            }

                        }
                        String str0 = getResources().getString(R.string.buy) + " " + "\n";
                        String amount = selectedPackage.price;
                        String currency = " " + getResources().getString(R.string.currency);
                        SpannableString spannable20 = new SpannableString(str0 + amount + currency);

                        spannable20.setSpan(new RelativeSizeSpan(1.5f), str0.length(), str0.length() + amount.length(), 0);
                        spannable20.setSpan(new ForegroundColorSpan(Color.WHITE), 0, amount.length(), 0);
                        buy.setText(spannable20);
                        buy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                creditDialog.dismiss();

                                if (AppConfig.SETTING_ONE.equals("1")) {
                                    final SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
                                    setAppLocale(sharedPreferences.getString(AppConfig.LANGUAGES_KEY, ""));
                                    AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                                    View customView_confirm = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                                    confirmationDialogBuilder.setView(customView_confirm);
                                    final AlertDialog confirmationDialog = confirmationDialogBuilder.create();
                                    confirmationDialog.setCanceledOnTouchOutside(true);
                                    confirmationDialog.show();

                                    TextView confirmationDescription = (TextView) customView_confirm.findViewById(R.id.icon_type_description);
                                    TextView confirmationName = (TextView) customView_confirm.findViewById(R.id.name);
                                    confirmationDescription.setText(getResources().getString(R.string.ServiceName)+" "+selectedPackage.name+".");
                                    confirmationName.setText(R.string.Question1);


                                    TextView currbalance = (TextView) customView_confirm.findViewById(R.id.titlee);
                                    TextView currbalancetext = (TextView) customView_confirm.findViewById(R.id.titleee);
                                    TextView bal = (TextView) customView_confirm.findViewById(R.id.titleeee);
                                    TextView duration = (TextView) customView_confirm.findViewById(R.id.duration);
                                    TextView access=(TextView) customView_confirm.findViewById(R.id.access_once);
                                    access.setText(getResources().getString(R.string.access_once));
                                    TextView balance = (TextView) customView_confirm.findViewById(R.id.balance);
                                    TextView warning = (TextView) customView_confirm.findViewById(R.id.warning);
                                    RelativeLayout paymentOptionsLayout = (RelativeLayout) customView_confirm.findViewById(R.id.charging_option_relativelayout);
                                    paymentOptionsLayout.setVisibility(View.GONE);
                                    final AppCompatCheckBox airtimeCheckBox = (AppCompatCheckBox) customView_confirm.findViewById(R.id.airtime_checkbox);
                                    final AppCompatCheckBox mobileMoneyCheckBox = (AppCompatCheckBox) customView_confirm.findViewById(R.id.mobilemoney_checkbox);
                                    final String mobileMoneyFlag = sharedPreferences.getString(AppConfig.MOBILE_MONEY_KEY, "");
                                    airtimeCheckBox.setChecked(true);
                                    mobileMoneyCheckBox.setChecked(false);
                                    paymentMode = "0";
                                    airtimeCheckBox.setEnabled(false);
                                    mobileMoneyCheckBox.setEnabled(true);

                                    if (mobileMoneyFlag.equals("1")) {
                                        paymentOptionsLayout.setVisibility(View.VISIBLE);
                                        mobileMoneyCheckBox.setText(getResources().getString(R.string.frommobilemony));
                                    } else {
                                        paymentOptionsLayout.setVisibility(View.GONE);
                                    }

                                    airtimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            airtimeCheckBox.setEnabled(false);
                                            mobileMoneyCheckBox.setEnabled(true);
                                            if (isChecked) {
                                                paymentMode = "0";
                                                mobileMoneyCheckBox.setChecked(false);
                                                airtimeCheckBox.setChecked(true);
                                            } else if (paymentMode.equals("0")) {
                                                airtimeCheckBox.setChecked(true);
                                            } else {
                                                airtimeCheckBox.setEnabled(true);
                                                mobileMoneyCheckBox.setEnabled(false);
                                            }
                                        }
                                    });

                                    mobileMoneyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            airtimeCheckBox.setEnabled(true);
                                            mobileMoneyCheckBox.setEnabled(false);
                                            if (isChecked) {
                                                paymentMode = "1";
                                                airtimeCheckBox.setChecked(false);
                                                mobileMoneyCheckBox.setChecked(true);
                                            } else if (paymentMode.equals("1")) {
                                                mobileMoneyCheckBox.setChecked(true);
                                            } else {
                                                airtimeCheckBox.setEnabled(false);
                                                mobileMoneyCheckBox.setEnabled(true);
                                            }
                                        }
                                    });


                                    final RelativeLayout autoRenewLayout = (RelativeLayout) customView_confirm.findViewById(R.id.autorenew_linearlayout);
                                    final TextView autoRenewLabel = (TextView) customView_confirm.findViewById(R.id.autorenew_label);
                                    final SwitchCompat autoRenewSwitch = (SwitchCompat) customView_confirm.findViewById(R.id.switch1);

                                    autoRenewLayout.setVisibility(View.VISIBLE);
                                    autoRenewSwitch.setChecked(true);
                                    if (selectedPackage.nonRenewable.equals("1")) {
                                        autoRenewSwitch.setVisibility(View.GONE);
                                        autoRenewSwitch.setChecked(false);
                                        autoRenewLabel.setText(getResources()
                                                .getString(R.string.not_renewed));
                                    }

                                    if (AppConfig.STATUS_ON.equals("1")) {
                                        balance.setVisibility(View.GONE);
                                    } else {
                                        balance.setVisibility(View.VISIBLE);
                                    }


                                    final Button cancel = (Button) customView_confirm.findViewById(R.id.cancel);
                                    final Button confirmd = (Button) customView_confirm.findViewById(R.id.confirmed);

                                    final Button recharge = (Button) customView_confirm.findViewById(R.id.recharge);
                                    recharge.setVisibility(View.GONE);

                                    float mins_ = Float.parseFloat(selectedPackage.duration) / 24;
                                    int hours_2 = (int) mins_;
                                    String dayy = String.valueOf(hours_2);
                                    BigDecimal newValue_ = new BigDecimal(mins_);
                                    float val_2 = mins_ - hours_2;
                                    float val2_ = val_2 * 24;
                                    String hours = String.format("%.0f", val2_);

                                    currbalance.setText(getResources().getString(R.string.userbalance) + " ");
                                    currbalancetext.setText(selectedPackage.price + " " + getResources().getString(R.string.currency));
                                    bal.setText(" " + getResources().getString(R.string.one_time_access));
                                    bal.setVisibility(View.GONE);
                                    if (mins_ == 0) {
                                        duration.setVisibility(View.GONE);
                                        access.setVisibility(View.VISIBLE);
                                    } else if (mins_ < 1) {

                                        duration.setText(getResources().getString(R.string.validity) + " " + hours + " " + getResources().getString(R.string.hours));


                                    } else if (mins_ >= 1) {
                                        if (val2_ > 0) {
                                            duration.setText(getResources().getString(R.string.validity) + " " + dayy + " " + getResources().getString(R.string.days) + " " + hours + " " + getResources().getString(R.string.hours));
                                        } else {
                                            duration.setText(getResources().getString(R.string.validity) + " " + dayy + " " + getResources().getString(R.string.days));
                                        }
                                    }
                                    if(mins_!= 0){
                                        access.setVisibility(View.GONE);
                                    }


                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            confirmationDialog.dismiss();
                                        }
                                    });
                                    confirmd.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            confirmationDialog.dismiss();
                                            String autoReniuval;
                                            if (autoRenewSwitch.isChecked()) {

                                                autoReniuval = "1";
                                            } else {

                                                autoReniuval = "0";
                                            }
                                            if(mobileMoneyCheckBox.isChecked()){
                                                paymentMode="1";
                                            }else  {
                                                paymentMode="0";
                                            }

                                            MakeServicePurchaseCall makeServicePurchaseCall;
                                            makeServicePurchaseCall = new MakeServicePurchaseCall(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this);
                                            makeServicePurchaseCall.execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}, new String[]{"is_renew", autoReniuval},new String[]{"payment_mode", paymentMode});

                                        }
                                    });


                                } else {
                                    MakeServicePurchaseCall makeServicePurchaseCall;
                                    makeServicePurchaseCall = new MakeServicePurchaseCall(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this);
                                    makeServicePurchaseCall.execute(new String[]{"pkg_id", selectedPackage.id}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration});
                                }
                            }
                        });

                    }

                }
            });
            // With no subscription prices but some packages, the packages tab opens directly. The
            // subscription button stays visible only when bundles exist, because without prices
            // that tab holds just the bundle gallery.
            if(bundleList.size()==0 && channelList.size()>0) {
                if (audioTracks.size() > 0) {
                    subscriptionBtnrelativeLayout.setVisibility(View.VISIBLE);
                    subscriptionButton.setVisibility(View.VISIBLE);
                } else {
                    subscriptionBtnrelativeLayout.setVisibility(View.GONE);
                    subscriptionButton.setVisibility(View.GONE);
                }

                packageButton.setEnabled(false);
                subscriptionButton.setEnabled(true);
                // performClick runs the listener even though the button was just disabled, so the
                // packages tab is filled here. The listener sets the same enabled states that were
                // set just before it.
                packageButton.performClick();
                packageUnclickedLinearlayout.setVisibility(View.GONE);
                packageSelectedLinearlayout.setVisibility(View.VISIBLE);

                subscriptionLinearlayout_.setVisibility(View.GONE);
                packagesLinearlayout_.setVisibility(View.VISIBLE);

                subscriptionButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.grey));
                packageButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,  R.color.white));
                subscriptionView.setVisibility(View.GONE);
                subscriptionView.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));

                packagesView_.setVisibility(View.VISIBLE);
                packagesView_.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));
            }

            mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressLint("InflateParams")
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    creditDialog.dismiss();

                    // Row i maps straight into bundleList because DurationPriceAdapter was built
                    // on that list.
                    currentSubscription = bundleList.get(i);
                    if (AppConfig.SETTING_ONE.equals("1")) {
                        SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
                        setAppLocale(sharedPreferences.getString(AppConfig.LANGUAGES_KEY, ""));
                        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                        View customView_ = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                        confirmationDialogBuilder.setView(customView_);
                        // The dialog is kept in the audioDialog field, unlike the package
                        // confirmations, which use a local. The cancel and confirm handlers
                        // dismiss it through that field.
                        audioDialog = confirmationDialogBuilder.create();
                        audioDialog.setCanceledOnTouchOutside(true);
                        audioDialog.show();

                        TextView confirmationDescription = (TextView) customView_.findViewById(R.id.icon_type_description);
                        TextView confirmationName = (TextView) customView_.findViewById(R.id.name);
                        confirmationDescription.setText(getResources().getString(R.string.ServiceName) +" "+ contentInfo.name+".");
                        confirmationName.setText(R.string.Question1);


                        TextView currbalance = (TextView) customView_.findViewById(R.id.titlee);
                        TextView currbalancetext = (TextView) customView_.findViewById(R.id.titleee);
                        TextView bal = (TextView) customView_.findViewById(R.id.titleeee);
                        TextView duration = (TextView) customView_.findViewById(R.id.duration);
                        TextView access=(TextView) customView_.findViewById(R.id.access_once);
                        access.setText(getResources().getString(R.string.access_once));
                        TextView balance = (TextView) customView_.findViewById(R.id.balance);
                        TextView warning = (TextView) customView_.findViewById(R.id.warning);
                        RelativeLayout paymentOptionsLayout = (RelativeLayout) customView_.findViewById(R.id.charging_option_relativelayout);
                        paymentOptionsLayout.setVisibility(View.GONE);
                        final AppCompatCheckBox airtimeCheckBox = (AppCompatCheckBox) customView_.findViewById(R.id.airtime_checkbox);
                        final AppCompatCheckBox mobileMoneyCheckBox = (AppCompatCheckBox) customView_.findViewById(R.id.mobilemoney_checkbox);
                        String mobileMoneyFlag = sharedPreferences.getString(AppConfig.MOBILE_MONEY_KEY, "");
                        airtimeCheckBox.setChecked(true);
                        mobileMoneyCheckBox.setChecked(false);
                        paymentMode = "0";
                        airtimeCheckBox.setEnabled(false);
                        mobileMoneyCheckBox.setEnabled(true);

                        if (mobileMoneyFlag.equals("1")) {
                            paymentOptionsLayout.setVisibility(View.VISIBLE);
                            mobileMoneyCheckBox.setText(getResources().getString(R.string.frommobilemony));
                        } else {
                            paymentOptionsLayout.setVisibility(View.GONE);
                        }

                        airtimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                airtimeCheckBox.setEnabled(false);
                                mobileMoneyCheckBox.setEnabled(true);
                                if (isChecked) {
                                    paymentMode = "0";
                                    mobileMoneyCheckBox.setChecked(false);
                                    airtimeCheckBox.setChecked(true);
                                } else if (paymentMode.equals("0")) {
                                    airtimeCheckBox.setChecked(true);
                                } else {
                                    airtimeCheckBox.setEnabled(true);
                                    mobileMoneyCheckBox.setEnabled(false);
                                }
                            }
                        });

                        mobileMoneyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                airtimeCheckBox.setEnabled(true);
                                mobileMoneyCheckBox.setEnabled(false);
                                if (isChecked) {
                                    paymentMode = "1";
                                    airtimeCheckBox.setChecked(false);
                                    mobileMoneyCheckBox.setChecked(true);
                                } else if (paymentMode.equals("1")) {
                                    mobileMoneyCheckBox.setChecked(true);
                                } else {
                                    airtimeCheckBox.setEnabled(false);
                                    mobileMoneyCheckBox.setEnabled(true);
                                }
                            }
                        });


                        final RelativeLayout autoRenewLayout = (RelativeLayout) customView_.findViewById(R.id.autorenew_linearlayout);
                        final TextView autoRenewLabel = (TextView) customView_.findViewById(R.id.autorenew_label);
                        final SwitchCompat autoRenewSwitch = (SwitchCompat) customView_.findViewById(R.id.switch1);

                        autoRenewLayout.setVisibility(View.VISIBLE);
                        autoRenewSwitch.setChecked(true);
                        if (currentSubscription.nonRenewable.equals("1")) {
                            autoRenewSwitch.setVisibility(View.GONE);
                            autoRenewSwitch.setChecked(false);
                            autoRenewLabel.setText(getResources()
                                    .getString(R.string.not_renewed));
                        }

                        if (AppConfig.STATUS_ON.equals("1")) {
                            balance.setVisibility(View.GONE);
                        } else {
                            balance.setVisibility(View.VISIBLE);
                        }


                        final Button cancel = (Button) customView_.findViewById(R.id.cancel);
                        final Button confirmd = (Button) customView_.findViewById(R.id.confirmed);

                        final Button recharge = (Button) customView_.findViewById(R.id.recharge);
                        recharge.setVisibility(View.GONE);

                        // This is the same hours-to-days split as for packages, applied to the
                        // selected subscription row's duration.
                        float mins_ = Float.parseFloat(currentSubscription.duration) / 24;
                        BigDecimal newValue_ = new BigDecimal(mins_);
                        String dayyy = String.format("%.0f", mins_);
                        float val_2 = mins_ - (int) mins_;
                        float val2_ = val_2 * 24;
                        String hours = String.format("%.0f", val2_);

                        currbalance.setText(getResources().getString(R.string.userbalance) + " ");
                        currbalancetext.setText(currentSubscription.price + " " + getResources().getString(R.string.currency));
                        bal.setText(" " + getResources().getString(R.string.one_time_access));
                        bal.setVisibility(View.GONE);
                        // A zero duration hides the validity line.
                        if (mins_ == 0) {
                            duration.setVisibility(View.GONE);
                        } else if (mins_ < 1) {

                            duration.setText(getResources().getString(R.string.validity) + " " + hours + " " + getResources().getString(R.string.hours));


                        } else if (mins_ >= 1) {
                            if (val2_ > 0) {
                                duration.setText(getResources().getString(R.string.validity) + " " + dayyy + " " + getResources().getString(R.string.days) + " " + hours + " " + getResources().getString(R.string.hours));
                            } else {
                                duration.setText(getResources().getString(R.string.validity) + " " + dayyy + " " + getResources().getString(R.string.days));
                            }
                        }
                        // Subscriptions never show the access-once label, whatever the duration.
                        access.setVisibility(View.GONE);

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                audioDialog.dismiss();
                            }
                        });
                        confirmd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                audioDialog.dismiss();
                                String autoReniuval;
                                if (autoRenewSwitch.isChecked()) {

                                    autoReniuval = "1";
                                } else {

                                    autoReniuval = "0";
                                }
                                if(mobileMoneyCheckBox.isChecked()){
                                    paymentMode="1";
                                }else  {
                                    paymentMode="0";
                                }
                                ServicePurchaseTask servicePurchaseTask;
                                servicePurchaseTask = new ServicePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this);
                                // A subscription goes through ServicePurchaseTask, keyed by
                                // service_id. The price is sent as balance, along with the row's
                                // disconnectTime. Packages use MakeServicePurchaseCall keyed by
                                // pkg_id instead.
                                servicePurchaseTask.execute(new String[]{"service_id", contextId}, new String[]{"duration", currentSubscription.duration}, new String[]{"balance", currentSubscription.price}, new String[]{"disconnect_time", currentSubscription.disconnectTime}, new String[]{"is_renew", autoReniuval},new String[]{"payment_mode", paymentMode});
                            }
                        });


                    } else {

                        // Without the confirmation step, no is_renew or payment_mode is sent.
                        ServicePurchaseTask servicePurchaseTask;
                        servicePurchaseTask = new ServicePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this);
                        servicePurchaseTask.execute(new String[]{"service_id", contextId}, new String[]{"duration", currentSubscription.duration}, new String[]{"balance", currentSubscription.price}, new String[]{"disconnect_time", currentSubscription.disconnectTime});
                    }

                }
            });

            // This chooses the starting tab. When AppConfig.SETTING_THREE is "1", packages open if
            // any are listed. In every other case the subscription tab opens. Both performClick
            // calls run even if the button they target is disabled.
            if (AppConfig.SETTING_THREE.equals("1")) {
                if (channelList.size() > 0) {
                    packageButton.performClick();
                } else {
                    subscriptionButton.performClick();
                }
            } else {
                subscriptionButton.performClick();

            }
        } catch (Exception e){
            // Only the message is logged. Any failure in this method, such as a parse error or a
            // null field, ends it quietly, and the dialog may be left partly filled.
            Log.v("Exception ", ""+e.getMessage());
        }



    }
}
