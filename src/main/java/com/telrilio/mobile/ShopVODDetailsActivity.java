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
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.CastManager;
import com.telrilio.classes.HorizontalListView;
import com.telrilio.database.NotificationDao;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.database.VodPackagesVideosStore;
import com.telrilio.mobile.Chromcast.ExpandedControlsActivity;
import com.telrilio.mobile.home.adapters.CommentAdapter;
import com.telrilio.mobile.home.adapters.DurationPriceAdapter;
import com.telrilio.mobile.home.adapters.EpisodeAdapter;
import com.telrilio.mobile.home.adapters.MayAlsoLikeMoviesAdapter;
import com.telrilio.mobile.home.adapters.PackageListAdapter;
import com.telrilio.mobile.home.adapters.PackagesVodAdapter;
import com.telrilio.mobile.home.adapters.ServicePricesAdapter2;
import com.telrilio.servercalls.FavoriteAddTask;
import com.telrilio.servercalls.GetContentInfoCall;
import com.telrilio.servercalls.GetContentInfoTask;
import com.telrilio.servercalls.GetContentPreviewTask;
import com.telrilio.servercalls.MakeServicePurchaseCall;
import com.telrilio.servercalls.MakeServiceVodPurchaseCall;
import com.telrilio.servercalls.RemoveUserFavoritesTask;
import com.telrilio.servercalls.RetrieveSeriesPlaylistTask;
import com.telrilio.servercalls.SendPackageGiftTask;
import com.telrilio.servercalls.SendServiceGiftTask;
import com.telrilio.servercalls.SendServiceVodGiftTask;
import com.telrilio.servercalls.ServicePurchaseTask;
import com.telrilio.servercalls.VideosOfServiceTask;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.WatchVodFromPackageCall;

import badge.BadgeUtil;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import jp.wasabeef.blurry.Blurry;
import org.json.JSONArray;
import org.json.JSONObject;

import model.BundleInfo;
import model.NotificationItem;
import model.PackageItem;
import model.PackageModel;
import model.PackageTypeModel;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;
import model.VideoItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;

// Builds the subscription dialog: bundle gallery, service price list, package menu and the purchase calls.
// Shows a video's details and subscription state and wires up the buttons that play,
// purchase, share or reset the view.
/**
 * Details screen for one video: shows favourite state, the "may also like" strip and menu icon
 * tinting; receives task results through StatusCallback and StringQuadCallback.
 *
 * Details screen for one shop video and its service. Every server call made from here reports back
 * through onResult, which dispatches on the call name and then on the HTTP-style status code.
 *
 * Detail screen for one VOD item within a service. It loads the video, service, prices and bundles
 * from local stores, fetches content info from the server, and reports results back through
 * StatusCallback and StringQuadCallback.
 */
public class ShopVODDetailsActivity extends AppCompatActivity implements StatusCallback, StringQuadCallback
{

    private static final int REQUEST_CODE_ONE = 22;
    private static final int REQUEST_CODE_TWO = 23;
    ImageView loadingLogo;
    TextView detailsview;
    RelativeLayout durationRelative;
    RelativeLayout root_detail;
    ImageButton playImageButton;
    String serviceStatus;
    ImageButton actionBarBackButton;
    String childServiceList;
    String videoDuration;
    String comment_OF_PACKAGE;
    SharedPreferences sh_Pref;
    String userId;
    ServiceItem durationPrice2;
    PackageItem rentingPackage;
    private Locale locale;
    LinearLayout durationlinearLayout;
    ImageView lockedimg;
    LinearLayout mayAlsoLikeLayout;
    RelativeLayout durationButtonCheckout;
    ImageButton shareButton;
    ServicePricesAdapter2 servicePricesAdapter;
    int position;
    EditText postComment;
    ScrollView scrollView;
    MayAlsoLikeMoviesAdapter mayAlsoLikeMoviesAdapter;
    PackagesVodAdapter packagesVodAdapter;
    PackageListAdapter packageListAdapter;
    int count;
    TextView comments_server_response;
    CastManager castManager;
    int currentIndex;
    AlertDialog alertdialog;
    ArrayList<String> spinnerList;
    ArrayList<ServiceItem> priceOptions;
    ArrayList<String> spinnerListValue;
    ImageButton favouriteButton;
    MenuItem menuItemMore;
    MenuItem menuItemShare;
    MenuItem menuItemCast;
    TextView movieName;
    MenuItem menuItemSearch;
    MenuItem menuItemDownload;
    String casts;
    TextView duration;
    RelativeLayout reLayout;
    TextView rating;
    TextView durationTextView;
    TextView description;
    TextView duration_checkout;
    TextView launchDate;
    ImageButton fastForwardButton;
    LinearLayout lowerBottomBar;
    ImageButton rewindButton;
    ImageView packageVideoImageView;
    ImageButton muteButton;
    CommentAdapter commentAdapter;
    TextView averageRatingBar;
    DurationPriceAdapter durationPriceAdapter;
    ImageButton fullscreenButton;
    Bundle extras;
    ImageView notificationicon;
    ImageView muteimage;
    ArrayList<PackageItem> packageItems = new ArrayList<>();
    Boolean created = false;
    String serviceId = "";
    String videoId = "";
    String contentId = "";
    VideoInfo videoInfo = new VideoInfo();
    ServiceInfo subscriptionInfo = new ServiceInfo();
    boolean isDownloading = false, mute = false;
    boolean isPaused = false;
    String categoryId = "";
    String videoName = "";
    String category_id = "";
    ArrayList<String[]> cachedRows = new ArrayList<>();
    ArrayList<VideoInfo> relatedVideos = new ArrayList<>();
    boolean hideForBackground = true;
    ArrayList<ServiceItem> servicePrice = new ArrayList<>();
    int selectedPosition = 0;
    int clickCount = 0;
    ArrayList<PackageItem> rentPackages = new ArrayList<>();
    ArrayList<PackageItem> buyPackages = new ArrayList<>();
    ArrayList<PackageModel> packageModels = new ArrayList<>();
    boolean firstLoad = true;
    String stringDuration = "";
    ArrayList<PackageModel> filteredPackageModels = new ArrayList<>();
    private long mLastClickTime = 0;
    boolean isNewActivityCreated = false;
    boolean detailsLoaded = false;
    ArrayList<BundleInfo> bundles = new ArrayList<>();
    String stringCastLabel = "", stringRatingLabel = "", stringLanguageLabel = "", stringGenreLabel = "";

/**
 * Sets the favourite icon from videoInfo.favorite ("1" means favourited) and wires the toggle;
 * returns early when videoInfo is null, leaving the button without a listener.
 */
private void setupFavouriteButton() {
    if (videoInfo == null)
        return;
    // Throws if favorite is null, since the null check only happens inside the click handler.
    if (videoInfo.isFav.equals("1")) {
        favouriteButton.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.favorite_clicked));
    } else {
        favouriteButton.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.favourite));
    }
    favouriteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // ignore repeated taps within two seconds
                if (SystemClock.elapsedRealtime() - mLastClickTime > 2000) {
                    // Stamped before the task starts, so a second tap within 2000 ms is dropped
                    // even if the first request fails.
                    mLastClickTime = SystemClock.elapsedRealtime();
                    if (videoInfo.isFav != null) {
                        if (videoInfo.isFav.equals("1")) {
                            // Removal is keyed by favoriteId, while adding uses the type "video"
                            // plus the shown video id (balanceKey) and serviceId.
                            new RemoveUserFavoritesTask(ShopVODDetailsActivity.this,
                                    ShopVODDetailsActivity.this).execute(videoInfo.favId);
                        } else {
                            AsyncTask<String, Void, Void> task = new FavoriteAddTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                            task.execute("video", balanceKey, serviceId);
                        }
                    }
                }
            }catch (Exception e){
                Log.v("Ex itemselected",""+e.getMessage());

            }
        }
    });
}

    /**
     * Rebuilds the "may also like" strip from the local database: clears and refills cachedRows,
     * then inflates one row per related video.
     */
    private void populateRelatedVideos() {
        // Cleared first so rows from a previously shown video do not accumulate when fillView
        // reruns this.
        cachedRows.clear();
        VideoDatabase videoDatabase = new VideoDatabase(this);
        videoDatabase.open();
        // The second argument joins the ids with an underscore, e.g. videoId "12" and serviceId
        // "7" give "12_7".
        relatedVideos = videoDatabase.getRandomLockedVideos(serviceId, videoId+ "_" + serviceId);
        for (int i = 0; i < relatedVideos.size(); i++) {
            VideoInfo videoInfo = relatedVideos.get(i);
            // Each cached row holds, in order: id, name, image URL, lock status, badge.
            String[] data = new String[5];
            data[0] = videoInfo.videoId;
            data[1] = videoInfo.videoName;
            data[2] = videoInfo.logo;
            data[3] = videoInfo.status;
            data[4] = videoInfo.isHotnew;
            cachedRows.add(data);
        }
        videoDatabase.close();
        // Removes old rows before adding new ones, so repeat calls do not duplicate the strip.
        mayAlsoLikeLayout.removeAllViewsInLayout();
        for (int i = 0; i < relatedVideos.size(); i++) {
            final View v = getLayoutInflater().inflate(R.layout.may_also_like_movies, null);
            final TextView serviceid = v.findViewById(R.id.serviceid);
            final TextView moviename = v.findViewById(R.id.service_name);
            final ImageView serviceimage = v.findViewById(R.id.serviceimage);
            final ImageView lockedimage = v.findViewById(R.id.lockedimage);
            final ImageView newservice = v.findViewById(R.id.new_service);
            final View view = v.findViewById(R.id.view);
            serviceid.setText(relatedVideos.get(i).videoId);
            moviename.setText(relatedVideos.get(i).videoName);
            MainActivity.imageLoader.displayImage(relatedVideos.get(i).logo, serviceimage, MainActivity.displayOptions);
            // Both branches hide the lock image and clear the overlay; a locked item only differs
            // in bringing the overlay and lock image to the front.
            if (relatedVideos.get(i).status.equals("locked")) {
                lockedimage.setVisibility(View.GONE);
                view.bringToFront();
                lockedimage.bringToFront();
                view.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, android.R.color.transparent));
            } else {
                lockedimage.setVisibility(View.GONE);
                view.setBackgroundColor(ContextCompat.getColor(ShopVODDetailsActivity.this, android.R.color.transparent));
            }
            // Badge "0" hides the marker; "1", "2" and "3" pick the new, hot and free images; any
            // other value leaves the marker's visibility as inflated.
            if (relatedVideos.get(i).isHotnew.equals("0")) {
                newservice.setVisibility(View.GONE);
            } else {
                if (relatedVideos.get(i).isHotnew.equals("1")) {
                    newservice.setVisibility(View.VISIBLE);
                    newservice.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.newservice));
                } else if (relatedVideos.get(i).isHotnew.equals("2")) {
                    newservice.setVisibility(View.VISIBLE);
                    newservice.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.hot));
                } else if (relatedVideos.get(i).isHotnew.equals("3")) {
                    newservice.setVisibility(View.VISIBLE);
                    newservice.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.free));
                }
            }
            mayAlsoLikeLayout.addView(v);
            // Copies the index into a final local so the click listener can capture it.
            final int j = i;
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Tapping the video already shown does nothing; otherwise the ids are switched
                    // and the screen refilled.
                    if (!videoId.equals(relatedVideos.get(j).videoId)) {
                        videoId = relatedVideos.get(j).videoId;
                        contentId = relatedVideos.get(j).videoId;
                        // Both branches call fillView; only when the screen was opened with
                        // "videos_notificationbackground" does it also scroll back to the top.
                        if (!extras.containsKey("videos_notificationbackground")) {
                            fillView();
                        } else {
                            fillView();
                            scrollView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    }
                }
            });
        }
        // Hidden by default; shown below only when the feature flag is "1", there is at least one
        // related video, and the screen was not opened from search.
        mayAlsoLikeLayout.setVisibility(View.GONE);
        mayAlsoLikeText.setVisibility(View.GONE);
        if (subscriptionInfo.isMovie.equals("1")) {
            if (relatedVideos.size() == 0 || extras.containsKey("fromSearchMovies")) {
                mayAlsoLikeLayout.setVisibility(View.GONE);
                mayAlsoLikeText.setVisibility(View.GONE);
            } else {
                mayAlsoLikeLayout.setVisibility(View.VISIBLE);
                mayAlsoLikeText.setVisibility(View.VISIBLE);
            }
        } else {
            mayAlsoLikeLayout.setVisibility(View.GONE);
            mayAlsoLikeText.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for READ_CONTACTS with request code 150; returns true when the request was made, false
     * when no request was needed.
     */
    @TargetApi(23)
    boolean requestContactsPermission() {
        if (needsContactsPermission()) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 150);
            return true;
        }
        return false;
    }

    @TargetApi(23)
    boolean needsContactsPermission() {
        // Below API 23 permissions are granted at install, so this is false and no runtime request
        // is made.
        return Util.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Tints a menu item's icon with the given colour resource; DrawableCompat.wrap lets the tint
     * apply on older API levels. The item must have an icon.
     */
    public static void tintMenuIcon(Context context, MenuItem item, @ColorRes int color) {
        Drawable normalDrawable = item.getIcon();
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
        DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, color));
        item.setIcon(wrapDrawable);
    }

    String hasPackages;
    SharedPreferences preferences;
    ServiceItem selectedService;
    String displayName;
    PackageItem selectedPackage;
    MayAlsoLikeMoviesAdapter mayAlsoLikeAdapter;
    DurationPriceAdapter episodeAdapter;
    EpisodeAdapter detailAdapter2;
    PackageListAdapter packageAdapter;
    int selectedId;
    AlertDialog dialog;
    ArrayList<String> idList;
    ArrayList<ServiceItem> serviceList;
    ArrayList<String> stringList;
    MenuItem menuItem;
    RelativeLayout rootLayout;

    ArrayList<PackageItem> packages = new ArrayList<>();
    Boolean isPurchased = false;
    boolean dataLoaded = false;
    ArrayList<ServiceItem> bundlePackages = new ArrayList<>();
    String pkgUserId = "";
    ArrayList<PackageTypeModel> audioTracks = new ArrayList<>();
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

            ServicesDao serviceDatabase = new ServicesDao(this);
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
                if (subscriptionInfo.isMovie.equals("0")) {
                    dialogTitle.setText((getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + count + " " + getResources().getString(R.string.clips)));
                }

                if (subscriptionInfo.isMovie.equals("1")) {
                    dialogTitle.setText((getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + count + " " + getResources().getString(R.string.movies)));
                }

                if (subscriptionInfo.isMovie.equals("2")) {
                    dialogTitle.setText((getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + count + " " + getResources().getString(R.string.episodes)));

                }

                if (subscriptionInfo.isMovie.equals("3")) {
                    dialogTitle.setText((getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + count + " " + getResources().getString(R.string.plays)));

                }

            } else {
                if (subscriptionInfo.isMovie.equals("0")) {
                    dialogTitle.setText((getResources().getString(R.string.subscribe_to_access) + " " + count + " " + getResources().getString(R.string.clips)));
                }

                if (subscriptionInfo.isMovie.equals("1")) {
                    dialogTitle.setText((getResources().getString(R.string.subscribe_to_access) + " " + count + " " + getResources().getString(R.string.movies)));
                }

                if (subscriptionInfo.isMovie.equals("2")) {
                    dialogTitle.setText((getResources().getString(R.string.subscribe_to_access) + " " + count + " " + getResources().getString(R.string.episodes)));

                }

                if (subscriptionInfo.isMovie.equals("3")) {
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
            ArrayList<ServiceItem> servicePriceList = servicesPricesStore.getBasicServicePrices(serviceId);
            servicesPricesStore.close();

            // bundlePackages is a field shared with the price adapter and the list click handler.
            // It is cleared first so that reopening the dialog does not append duplicate prices.
            bundlePackages.clear();
            bundlePackages.addAll(servicePriceList);

            availablePackages = packageDao.getPurchasedPackagesByType(subscriptionInfo.isMovie);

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
                    MainActivity.imageLoader.displayImage(bundles.get(i).logo, image, MainActivity.displayOptions);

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
                        MainActivity.imageLoader.displayImage(bundles.get(i).logo, image, MainActivity.displayOptions);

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
                        bundleId.setText(purchasedVideo.get(i).videoId);

                        TextView bundleName =  item.findViewById(R.id.bundlename);
                        bundleName.setText(purchasedVideo.get(i).videoName);

                        ImageView image =  item.findViewById(R.id.bundlebutton);
                        MainActivity.imageLoader.displayImage(purchasedVideo.get(i).logo, image, MainActivity.displayOptions);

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
                availablePackages = packageDao.getPurchasedPackagesByType(subscriptionInfo.isMovie);
                purchasable = false;
            } else {

                packageTitle.setText(getResources().getString(R.string.purchased_packages));
                horizontalScrollView.setVisibility(View.VISIBLE);
                packageItems.clear();

                // Nothing is owned, so every package of this type is offered for sale.
                availablePackages = packageDao.getPackagesByType(subscriptionInfo.isMovie);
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
                    availableVod = dao.getPackagesByTypeAndMinQuantity(subscriptionInfo.isMovie);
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
                        String id = packageItems.get(i).packageId;
                        if (id.equals(packageItems.get(0).packageId)) {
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
                    audioTracks = vodPackageTypeDao.getTypesByPackageIdWithoutUser(selectedPackage.packageId);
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
                                message.setText(getResources().getString(R.string.ServiceName) + " " + selectedPackage.label+".");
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
                                if (selectedPackage.oneTime.equals("1")) {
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
                                        st.execute(new String[]{"pkg_id", selectedPackage.packageId}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}, new String[]{"increaseSpeed", increasespeed}, new String[]{"is_renew", autorenew}, new String[]{"payment_mode", paymentMode});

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
                            st.execute(new String[]{"pkg_id", selectedPackage.packageId}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}, new String[]{"increaseSpeed", increasespeed});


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
                    if (selectedPackage.isPurchased.equals("1")) {
                        pkgUserId = selectedPackage.packageUserId;
                        WatchVodFromPackageCall call = new WatchVodFromPackageCall(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                        call.execute(new String[]{"pkg_usr_id_fk", selectedPackage.packageUserId}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}, new String[]{"video_id", videoInfo.videoId}, new String[]{"service_id", serviceId});
                        Log.v("packageId", pkgUserId + "packageId.package_user_id " + selectedPackage.packageUserId + " " + selectedPackage.duration + " " + videoInfo.videoTitle + " " + serviceId);
                    } else {
                        // A package not owned becomes the selection. Its types and duration are
                        // shown, and the buy button is rebound to it.
                        String packageID = packageItems.get(position).packageId;

                        for (int i = 0; i < packageItems.size(); i++) {
                            packageItems.get(i).selected = false;
                            String id1 = packageItems.get(i).packageId;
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
                        audioTracks = vodPackageTypeDao.getTypesByPackageIdWithoutUser(selectedPackage.packageId);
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
                                    message.setText(getResources().getString(R.string.ServiceName) + " " + selectedPackage.label + ".");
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

                                    if (selectedPackage.oneTime.equals("1")) {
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
                                            st.execute(new String[]{"pkg_id", selectedPackage.packageId}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}, new String[]{"increaseSpeed", increasespeed}, new String[]{"is_renew", autorenew}, new String[]{"payment_mode", paymentMode});

                                        }
                                    });
                                    return;


                                }
                                String increasespeed = "0";
                                if (increaseSpeed) {
                                    increasespeed = "1";
                                }
                                MakeServicePurchaseCall st = new MakeServicePurchaseCall(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                                st.execute(new String[]{"pkg_id", selectedPackage.packageId}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}, new String[]{"increaseSpeed", increasespeed});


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
                        if (selectedService.oneTime.equals("1")) {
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

    TextView titleTextview;
    TextView infoTextview;
    TextView countTextview;
    String channelId;
    String balanceKey = "";
    ServiceInfo serviceInfo = new ServiceInfo();

    SharedPreferences prefs;

    int selectedIndex;

    boolean changed = false;

    ArrayList<ServiceItem> basicPackages = new ArrayList<>();

    ServicePricesAdapter2 basicPricesAdapter;


    DurationPriceAdapter movieAdapter;
    ArrayList<PackageItem> packageListItems = new ArrayList<>();

    boolean isRefreshing = false;

    String genre;
    ImageView backdrop;
    ImageButton favoriteButton;

    int pageIndex = 0;

    ArrayList<ServiceItem> serviceItems;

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


                ServicesDao serviceDatabase = new ServicesDao(this);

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

                    if (serviceInfo.isMovie.equals("0")) {
                        dialogtitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + movieList.size() + " " + getResources().getString(R.string.clips));
                    }
                    if (serviceInfo.isMovie.equals("1")) {
                        dialogtitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + movieList.size() + " " + getResources().getString(R.string.movies));
                    }

                    if (serviceInfo.isMovie.equals("2")) {
                        dialogtitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + movieList.size() + " " + getResources().getString(R.string.episodes));
                    }

                    if (serviceInfo.isMovie.equals("3")) {
                        dialogtitle.setText(getResources().getString(R.string.or) + " " + getResources().getString(R.string.subscribe_to_access) + " " + movieList.size() + " " + getResources().getString(R.string.plays));
                    }
                } else {

                    if (serviceInfo.isMovie.equals("0")) {
                        dialogtitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + movieList.size() + " " + getResources().getString(R.string.clips));
                    }
                    if (serviceInfo.isMovie.equals("1")) {
                        dialogtitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + movieList.size() + " " + getResources().getString(R.string.movies));
                    }
                    if (serviceInfo.isMovie.equals("2")) {
                        dialogtitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + movieList.size() + " " + getResources().getString(R.string.episodes));
                    }
                    if (serviceInfo.isMovie.equals("3")) {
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

                ArrayList<PackageItem> packageItems2 = vodPackageDao.getUnpurchasedPackagesByType(serviceInfo.isMovie);

                this.packageList.clear();

                this.packageList.addAll(packageItems2);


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

                                MainActivity.imageLoader.displayImage(bundles.get(i).logo, bundleButton, MainActivity.displayOptions);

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

                                bundleId.setText(movieList.get(i).videoId);

                                bundleName.setText(movieList.get(i).videoTitle);

                                MainActivity.imageLoader.displayImage(movieList.get(i).logo, bundleButton, MainActivity.displayOptions);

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

                        MainActivity.imageLoader.displayImage(bundles.get(i).logo, bundleButton, MainActivity.displayOptions);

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

                packageListAdapter = new PackageListAdapter(this, this.packageList, true);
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

                    if (this.packageList.size() > 0) {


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


                        if (needsContactsPermission()) {

                            requestContactsPermission();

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

                    if (this.packageList.size() > 0) {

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
        setAppLocale(preferences.getString(AppConfig.LANGUAGES_KEY, ""));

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
                    showSubscriptionDialog(false, true, false);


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

            intent.putExtra("videoname", videoInfo.videoName);

            intent.putExtra("pkg_usr_id_fk", pkgUserId);

            intent.putExtra("videoid", videoInfo.videoId);

            intent.putExtra("ParentServiceID", parentServiceId);

            startActivityForResult(intent, 3000);


        } else {
            // The series player is used when all three flags are "0" or when episodeFlag is "1".
            // Every other combination uses the single-video player. A null flag throws here.
            if ((this.serviceInfo.isPpv.equals("0") && this.serviceInfo.isFree.equals("0") && this.serviceInfo.isOwnership.equals("0")) || (this.serviceInfo.isFree.equals("1"))) {

                Intent intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOWatchSeries.class);

                Bundle params = new Bundle();

                params.putString("serviceid", serviceId);

                params.putString("videoid", videoInfo.videoId);

                intent.putExtra("videoname", videoInfo.videoName);

                intent.putExtra("ParentServiceID", parentServiceId);

                intent.putExtras(params);

                startActivityForResult(intent, 2000);


            } else {

                Intent intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOActivity.class);

                intent.putExtra("serviceid", serviceId);

                intent.putExtra("videoname", videoInfo.videoName);

                intent.putExtra("videoid", videoInfo.videoId);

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
        this.availableVod = vodPackageDao.getPackagesByTypeAndMinQuantity(serviceInfo.isMovie);

        vodPackageDao.close();

        String userId = "", price = "", duration = "";

        // Every pass reads index 0, never index i, so the loop only sets the fields from the first
        // package, and it does so once for each entry in the list. With an empty list nothing is
        // assigned: userId, price and duration stay "" and selectedId keeps its old value.
        for (int i = 0; i < availableVod.size(); i++) {

            this.availableVod.get(0).selected = false;

            String packageId = this.availableVod.get(0).packageId;

            userId = this.availableVod.get(0).packageUserId;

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

                        new String[]{"video_id", videoInfo.videoId},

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

                        new String[]{"video_id", videoInfo.videoId},

                        new String[]{"service_id", serviceId}

                );
    }

    ImageView thumbnailImage, posterImage, loadingImage;

    RelativeLayout actionLayout;
    boolean isFirstLoad = true;

    ArrayList<ServiceItem> purchaseList;

    /**
     * One callback serves every task, so each branch must match exactly one CALL_NAME constant.
     * Status 200 with an empty body, or a body with no "status" key, is silently ignored in most
     * branches.
     */
    @Override
    public void onResult(String callName, int statusCode, String result) {
        if (callName.equals(RetrieveSeriesPlaylistTask.SERIES_PLAYLIST)) {
            if (statusCode == 200) {
                try {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);

                        if (jsonResponse.isNull("status")) {

                        } else {
                            JSONArray msg = jsonResponse.getJSONArray("playlist");
                            String link = "";
                            if (msg.length() == 0) {

                                AppUtils.showNoVideosDialog(this);

                            } else {
                                // Only the URL of the last playlist entry survives the loop, so a
                                // playlist of several items casts just its final one. The
                                // VideoItem objects built here are not kept.
                                for (int i = 0; i < msg.length(); i++) {
                                    JSONObject object = msg.getJSONObject(i);
                                    VideoItem videoItem = new VideoItem();
                                    videoItem.videoId = object.getString("video_id");
                                    videoItem.videoName = object.getString("video_name");
                                    videoItem.url = object.getString("url");
                                    link = object.getString("url");
                                }

                                // Start Casting
                                if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null) {
                                    if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                        RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
                                        int remote_status = remoteMediaClient.getPlayerState();
                                        if (remoteMediaClient.getMediaInfo() != null) {

                                            if (remoteMediaClient.getMediaInfo().getMetadata() != null) {

                                                // If the receiver already holds this same URL and is
                                                // not idle, the expanded controls are reopened
                                                // instead of reloading, so playback is not restarted
                                                // from zero.
                                                if (link.equals(remoteMediaClient.getMediaInfo().getContentId())) {
                                                    if (remote_status != MediaStatus.PLAYER_STATE_IDLE) {
                                                        Intent i = new Intent(this, ExpandedControlsActivity.class);
                                                        startActivity(i);
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

                                        movieMetadata.putString(MediaMetadata.KEY_TITLE, videoInfo.videoTitle);
                                        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
                                        // The same logo is added twice, so the receiver gets an
                                        // image whichever index it reads.
                                        movieMetadata.addImage(new WebImage(Uri.parse(videoInfo.logo)));
                                        movieMetadata.addImage(new WebImage(Uri.parse(videoInfo.logo)));
                                        Log.v("serv.link URL", "" + link);

                                        MediaInfo mediaInfo = new MediaInfo.Builder(link)
                                                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                .setContentType("videos/mp4")
                                                .setMetadata(movieMetadata)
                                                .build();
                                        // The first status update from the receiver starts
                                        // ExpandedControlsActivity; the callback then removes
                                        // itself.
                                        remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                            @Override
                                            public void onStatusUpdated() {
                                                super.onStatusUpdated();
                                                remoteMediaClient.unregisterCallback(this);

                                                Intent i = new Intent(ShopVODDetailsActivity.this, ExpandedControlsActivity.class);
                                                startActivity(i);

                                            }

                                            @Override
                                            public void onQueueStatusUpdated() {
                                                super.onQueueStatusUpdated();
                                            }

                                            @Override
                                            public void onPreloadStatusUpdated() {

                                            }

                                            @Override
                                            public void onMetadataUpdated() {
                                                super.onMetadataUpdated();
                                            }

                                            @Override
                                            public void onAdBreakStatusUpdated() {

                                            }

                                            @Override
                                            public void onSendingRemoteMediaRequest() {

                                            }
                                        });
                                        // Autoplay from position 0, so casting always starts the
                                        // video at the beginning.
                                        remoteMediaClient.load(new MediaLoadRequestData.Builder()
                                                .setMediaInfo(mediaInfo)
                                                .setAutoplay(true)
                                                .setCurrentTime(0).build());
                                    }
                                }
                                // End Casting
                            }
                        }
                    }

                    // Returning inside the try keeps the 200 case from falling through to the
                    // error dialogs below.
                    return;
                } catch (Exception e) {
                    Log.v("Exception 333", "" + e.getMessage());
                }

                return;
            } else if (statusCode == 401) {
                try {
                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));

                    return;
                } catch (Exception e) {
                    Log.v("Exception 333", "" + e.getMessage());
                }
            } else if (statusCode == 203) {
                try {
                    AppUtils.handleSessionExpired(this);

                    return;
                } catch (Exception e) {
                    Log.v("Exception 333", "" + e.getMessage());
                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));
                    return;
                } catch (Exception e) {
                    Log.v("Exception 333", "" + e.getMessage());
                }
            } else {

                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.v("Exception 333", "" + e.getMessage());
                }
                return;

            }
        }
        else if (callName.equals(MakeServiceVodPurchaseCall.callName)) {
            if (statusCode == 200) {

                try {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);
                        String status = "";

                        if (jsonResponse.isNull("status")) {

                        } else {
                            status = jsonResponse.getString("status");

							// A 200 reply can still carry status "Failed"; the server's own "msg"
							// text is shown, and nothing is unlocked.
							if (status.equals("Failed")) {
								AppUtils.showMessageDialog(this, getResources().getString(
										R.string.failed), jsonResponse
										.getString("msg"));

								return;
							}

                                // The purchase is recorded locally before playback, so the screen
                                // shows the video as unlocked even if playback fails.
                                videoInfo.status = "unlocked";
                                VideoDatabase db = new VideoDatabase(this);
                                db.open();
                                db.updateStatus(videoInfo);
                                // Local videos are keyed by video id and service id joined with
                                // "_", e.g. video "12" in service "7" is "12_7".
                                videoInfo = db.getVideoById(videoInfo.videoId +"_"+videoInfo.serviceId);
                                db.close();


                                SharedPreferences.Editor editor = getSharedPreferences(AppConfig.PREFS_NAME, 0).edit();

                                // Balance and expiry are stored only when AppConfig.STATUS_ON is
                                // not "1"; otherwise the saved values are left unchanged.
                                if (!AppConfig.STATUS_ON.equals("1")) {

                                    editor.putString("balance",jsonResponse.getString("balance"));
                                    editor.putString("expirydate",jsonResponse.getString("expires"));
                                    editor.commit();
                                }


                                fillView();
                                closeImage.requestFocus();
                                // hasPending and bought mark that the user now owns content, for
                                // code that reads these flags later.
                                hasPending = true;
                                bought = true;

                                // With a live Cast session and no earlier cast error,
                                // PaymentStatusTask takes over, and this return also skips
                                // logPurchaseEvent below. Without a session, the video plays
                                // locally on a fast connection, or the user is warned about mobile
                                // data.
                                if (castErrorCount == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null &&CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                    new PaymentStatusTask().execute(videoInfo.videoId);
                                    return;
                                } else {
									if (AppUtils.isFastConnection(this)) {

										playVideo(false);
									} else {
										AppUtils.showMobileDataDialog(this, "", getResources()
												.getString(R.string.title_2g_3g_activity_purchasing));
									}


								}

                            AppUtils.logPurchaseEvent(this, videoId, videoInfo.videoTitle, getResources().getString(R.string.currency), "", preferences.getString("msisdn", ""), videoInfo.videoPrice);

                        }
                    }
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }

                return;
            } else if (statusCode == 401) {
                try {
                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 203) {
                try {
                    AppUtils.handleSessionExpired(this);

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 409) {
                try {

                    videoInfo.status = "unlocked";
                    VideoDatabase db = new VideoDatabase(this);
                    db.open();
                    db.updateStatus(videoInfo);
                    db.close();
                    // This only creates an editor; nothing is written to preferences here.
                    getSharedPreferences(AppConfig.PREFS_NAME, 0).edit();



                    fillView();
                    closeImage.requestFocus();
                    hasPending = true;
                    bought = true;

                    AppUtils.showMessageDialog(this, getResources()
                            .getString(R.string.owened_content_title), getResources()
                            .getString(R.string.owened_content_subtitle));

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }

            else if (statusCode == 403) {

                // 403 codes: "-6" means not enough balance, "-43" and "-44" mean quota, "14020008"
                // is an account failure. Any other code falls back to the generic no-balance text.
                // A 403 body that is not JSON only gets logged.
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    if (jsonResponse.getString("code").equals("-6")) {
                        AppUtils.showMessageDialog(this, getResources().getString(
                                R.string.failed), getResources().getString(
                                R.string.not_enough_balance)
                                + " "
                                + getResources().getString(
                                R.string.not_enough_balance1));
                    } else if (jsonResponse.getString("code").equals("-43") || jsonResponse.getString("code").equals("-44")) {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.insufficient_quota1));
                    } else if (jsonResponse.getString("code").equals("14020008")) {

                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.failure_account_subtitle));

                    } else {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.no_balance));
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else {
                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
        }
        else if (callName.equals(ServicePurchaseTask.REQUEST_NAME)) {
            if (statusCode == 200) {

                try {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);
                        String status = "";

                        if (jsonResponse.isNull("status")) {

                        } else {
                            status = jsonResponse.getString("status");

                            if (status.equals("Failed")) {
                                AppUtils.showMessageDialog(this, getResources().getString(
                                        R.string.failed), jsonResponse
                                        .getString("msg"));

                                return;
                            }

                                // A service purchase unlocks the whole service: the service row is
                                // marked purchased, then its videos are updated by service id.
                                ServicesDao db = new ServicesDao(this);
                                db.open();
                                db.unlockService(serviceId);
                                db.close();

                                VideoDatabase vdb = new VideoDatabase(this);
                                vdb.open();
                                // videoInfo is replaced by an object holding only status, isHotNew
                                // and serviceId, so its videoId, title and price are not set after
                                // this point.
                                videoInfo = new VideoInfo();
                                videoInfo.status = "unlocked";
                                videoInfo.isHotnew = "0";
                                videoInfo.serviceId = serviceId;
                                vdb.updateStatusAndHotNew(videoInfo);
                                vdb.close();


                                fillView();
                                bought = true;
                                if (castErrorCount == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null &&CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                    new PaymentStatusTask().execute(videoInfo.videoId);
                                } else {
                                    // The purchase is logged with the selected price row's
                                    // balance, so selectedService must be set before a service
                                    // purchase is started.
                                    AppUtils.logPurchaseEvent(this, serviceId, subscriptionInfo.name, getResources().getString(R.string.currency), "", preferences.getString("msisdn", ""), selectedService.balance);
                                    if (AppUtils.isFastConnection(this)) {

                                        playVideo(false);
                                    } else {
                                        AppUtils.showMobileDataDialog(this, "", getResources()
                                                .getString(R.string.title_2g_3g_activity_purchasing));
                                    }
                                }


                        }
                    }
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }

                return;
            } else if (statusCode == 401) {
                try {
                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 203) {
                try {
                    AppUtils.handleSessionExpired(this);

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 409) {
                try {

                    ServicesDao db = new ServicesDao(this);
                    db.open();
                    db.unlockService(serviceId);
                    db.close();

                    VideoDatabase vdb = new VideoDatabase(this);
                    vdb.open();
                    videoInfo = new VideoInfo();
                    videoInfo.status = "unlocked";
                    videoInfo.isHotnew = "0";
                    videoInfo.serviceId = serviceId;
                    vdb.updateStatusAndHotNew(videoInfo);
                    vdb.close();

                    fillView();
                    bought = true;

                    AppUtils.showMessageDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }

            else if (statusCode == 403) {

                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    if (jsonResponse.getString("code").equals("-6")) {
                        AppUtils.showMessageDialog(this, getResources().getString(
                                R.string.failed), getResources().getString(
                                R.string.not_enough_balance)
                                + " "
                                + getResources().getString(
                                R.string.not_enough_balance1));
                    } else if (jsonResponse.getString("code").equals("-43") || jsonResponse.getString("code").equals("-44")) {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.insufficient_quota1));
                    } else if (jsonResponse.getString("code").equals("14020008")) {

                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.failure_account_subtitle));

                    } else {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.no_balance));
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else {
                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
        }
        else if (callName.equals(SendPackageGiftTask.label)) {
            if (statusCode == 200) {

                try {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);
                        String status = "";

                        if (jsonResponse.isNull("status")) {

                        } else {
                            status = jsonResponse.getString("status");

                            if (status.equals("Failed")) {
                                AppUtils.showMessageDialog(this, getResources().getString(
                                        R.string.failed), jsonResponse
                                        .getString("msg"));

                                return;
                            }

                            // The gift is logged as a purchase of selectedPackage by the sender's
                            // msisdn. Nothing is unlocked for the sender.
                            AppUtils.logPurchaseEvent(this, selectedPackage.packageId, selectedPackage.label, getResources().getString(R.string.currency), "", preferences.getString("msisdn", ""), selectedPackage.price);

                            AppUtils.showMessageDialog(this, getResources()
                                    .getString(R.string.Success), getResources()
                                    .getString(R.string.gift_sent_successfully));
                        }
                    }
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }

                return;
            } else if (statusCode == 401) {
                try {
                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 203) {
                try {
                    AppUtils.handleSessionExpired(this);

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 403) {

                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    if (jsonResponse.getString("code").equals("-6")) {
                        // Gift failures use the "_gift" variants of the balance and quota
                        // messages; 406 means the recipient number does not belong to the
                        // operator.
                        AppUtils.showMessageDialog(this, getResources().getString(
                                R.string.failed), getResources().getString(
                                R.string.not_enough_balance_gift)
                                + " "
                                + getResources().getString(
                                R.string.not_enough_balance1_gift));
                    } else if (jsonResponse.getString("code").equals("-43") || jsonResponse.getString("code").equals("-44")) {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.insufficient_quota_gift));
                    } else if (jsonResponse.getString("code").equals("14020008")) {

                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.failure_account_subtitle));

                    } else {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.no_balance));
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 409) {
                try {
                    AppUtils.showMessageDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.gift_already_owened));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 406) {
                try {
                    AppUtils.showMessageDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.not_operator_number));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else {
                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
        }
        else if (callName.equals(SendServiceVodGiftTask.label)) {
            Log.v("MakeServiceVODPurchase", "3");
            if (statusCode == 200) {

                try {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);
                        String status = "";

                        if (jsonResponse.isNull("status")) {

                        } else {
                            status = jsonResponse.getString("status");

                            if (status.equals("Failed")) {
                                AppUtils.showMessageDialog(this, getResources().getString(
                                        R.string.failed), jsonResponse
                                        .getString("msg"));

                                return;
                            }

                            AppUtils.logPurchaseEvent(this, videoId, videoInfo.videoTitle, getResources().getString(R.string.currency), "", preferences.getString("msisdn", ""), videoInfo.videoPrice);

                            AppUtils.showMessageDialog(this, getResources()
                                    .getString(R.string.Success), getResources()
                                    .getString(R.string.gift_sent_successfully));
                        }
                    }
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }

                return;
            } else if (statusCode == 401) {
                try {
                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 203) {
                try {
                    AppUtils.handleSessionExpired(this);

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 403) {

                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    if (jsonResponse.getString("code").equals("-6")) {
                        AppUtils.showMessageDialog(this, getResources().getString(
                                R.string.failed), getResources().getString(
                                R.string.not_enough_balance_gift)
                                + " "
                                + getResources().getString(
                                R.string.not_enough_balance1_gift));
                    } else if (jsonResponse.getString("code").equals("-43") || jsonResponse.getString("code").equals("-44")) {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.insufficient_quota_gift));
                    } else if (jsonResponse.getString("code").equals("14020008")) {

                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.failure_account_subtitle));

                    } else {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.no_balance));
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 409) {
                try {
                    AppUtils.showMessageDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.gift_already_owened));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 406) {
                try {
                    AppUtils.showMessageDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.not_operator_number));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else {
                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
        }
        else if (callName.equals(SendServiceGiftTask.label)) {
            if (statusCode == 200) {

                try {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);
                        String status = "";

                        if (jsonResponse.isNull("status")) {

                        } else {
                            status = jsonResponse.getString("status");

                            if (status.equals("Failed")) {
                                AppUtils.showMessageDialog(this, getResources().getString(
                                        R.string.failed), jsonResponse
                                        .getString("msg"));

                                return;
                            }

                            AppUtils.logPurchaseEvent(this, serviceId, subscriptionInfo.name, getResources().getString(R.string.currency), "", preferences.getString("msisdn", ""), selectedService.balance);

                            AppUtils.showMessageDialog(this, getResources()
                                    .getString(R.string.Success), getResources()
                                    .getString(R.string.gift_sent_successfully));
                        }
                    }
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }

                return;
            } else if (statusCode == 401) {
                try {
                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 203) {
                try {
                    AppUtils.handleSessionExpired(this);

                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));
                    return;
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 403) {

                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    if (jsonResponse.getString("code").equals("-6")) {
                        AppUtils.showMessageDialog(this, getResources().getString(
                                R.string.failed), getResources().getString(
                                R.string.not_enough_balance_gift)
                                + " "
                                + getResources().getString(
                                R.string.not_enough_balance1_gift));
                    } else if (jsonResponse.getString("code").equals("-43") || jsonResponse.getString("code").equals("-44")) {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.insufficient_quota_gift));
                    } else if (jsonResponse.getString("code").equals("14020008")) {

                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.failure_account_subtitle));

                    } else {
                        AppUtils.showMessageDialog(this, getResources()
                                .getString(R.string.failed), getResources()
                                .getString(R.string.no_balance));
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 409) {
                try {
                    AppUtils.showMessageDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.gift_already_owened));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
            else if (statusCode == 406) {
                try {
                    AppUtils.showMessageDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.not_operator_number));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            } else {
                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage());
                }
            }
        }
        else if (callName.equals(GetContentInfoTask.label)) {
            try {
                // The loading indicator is hidden whatever the status code, before any parsing.
                channelLogo.setVisibility(View.GONE);

                if (statusCode == 200) {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);

                        if (jsonResponse.isNull("status")) {

                        } else if (jsonResponse.getString("status").equals("Failed")) {
                            AppUtils.showMessageDialog(this, getResources().getString(
                                    R.string.failed), jsonResponse
                                    .getString("msg"));
                        } else {
                            JSONObject msg = jsonResponse.getJSONObject("msg");
                            VideoDatabase db = new VideoDatabase(this);
                            ServicesDao servicesDao = new ServicesDao(this);
                            ServicesPricesStore pricesStore = new ServicesPricesStore(this);
                            pricesStore.open();
                            servicesDao.open();
                            db.open();

                            JSONObject service = msg.getJSONObject("service");
                            // A reply without a service id or video id closes the screen, since
                            // there is nothing to show.
                            if (service.isNull("service_id")) {
                                finish();
                                return;
                            }

                            ServiceInfo serviceInfo = new ServiceInfo();
                            serviceInfo.id = service.getString("service_id");
                            serviceInfo.name = service.getString("service_name");
                            serviceInfo.description = service.getString("service_description");
                            serviceInfo.type = service.getString("service_type");
                            serviceInfo.logo = service.getString("logo");
                            serviceInfo.isPpm = service.getString("is_ppm");
                            serviceInfo.isPpv = service.getString("is_ppv");
                            serviceInfo.isFree = service.getString("is_free");
                            serviceInfo.status = service.getString("status");
                            serviceInfo.isHotnew = service.getString("is_hotnew");
                            parentServiceId = serviceInfo.serviceIdFk = service.getString("service_id_fk");
                            if (!service.isNull("is_videos_parent")) {
                                serviceInfo.isVideosParent = service.getString("is_videos_parent");
                            }
                            if (!service.isNull("is_bookmark")) {
                                serviceInfo.isBookmark = service.getString("is_bookmark");
                            }
                            serviceInfo.favId = service.getString("fav_id");
                            serviceInfo.logoBig = service.getString("logo_big");
                            serviceInfo.isFav = service.getString("is_fav");
                            if (!service.isNull("service_price")) {
                                serviceInfo.price = service.getString("service_price");
                            }
                            serviceInfo.link = "";
                            serviceInfo.isMovie = service.getString("is_movie");
                            serviceInfo.isOwnership = service.getString("is_ownership");

                            // A service or video is inserted only when it is not stored yet, and
                            // flagged fromNotification "1". Existing rows keep their stored fields
                            // here.
                            if (servicesDao.getServiceById(serviceInfo.id) == null) {
                                serviceInfo.fromSearch = "1";
                                servicesDao.replaceService(serviceInfo);
                            }
                            servicesDao.getServiceById(serviceInfo.id);

                            JSONArray prices = service.getJSONArray("prices");
                            // Stored prices for the service are deleted and rewritten from this
                            // reply, so an empty "prices" array leaves the service with no prices.
                            pricesStore.deleteServicePricesByService(serviceInfo.id);
                            for (int i = 0; i < prices.length(); i++) {
                                JSONObject obj = prices.getJSONObject(i);
                                ServiceItem serviceItem = new ServiceItem();
                                serviceItem.serviceId = serviceInfo.id;
                                serviceItem.balance = obj.getString("balance");
                                serviceItem.duration = obj.getString("duration");
                                serviceItem.disconnectTime = obj.getString("disconnect_time");
                                serviceItem.planModel = obj.getString("plan_model");
                                serviceItem.oldBalance = obj.getString("old_balance");
                                // "one_time" is optional. Without it, oneTime keeps the
                                // ServiceItem default.
                                if (!prices.getJSONObject(i).isNull("one_time")) {
                                    serviceItem.oneTime = prices.getJSONObject(i).getString("one_time");
                                }
                                pricesStore.replaceServicePrice(serviceItem);
                            }

                            JSONObject video = msg.getJSONObject("video");
                            if (video.isNull("video_id")) {
                                finish();
                                return;
                            }

                            videoInfo = new VideoInfo();
                            videoInfo.videoId = video.getString("video_id");
                            videoInfo.videoName = video.getString("video_name");
                            videoInfo.videoTitle = video.getString("video_title");
                            videoInfo.videoDescription = video.getString("video_description");
                            Log.v("VideoNotification desc", "" + video.getString("video_description"));
                            videoInfo.videoDuration = video.getString("video_duration");
                            videoInfo.logo = video.getString("logo");
                            videoInfo.serviceId = service.getString("service_id");
                            videoInfo.videoPrice = video.getString("video_price");
                            videoInfo.videoTrailer = video.getString("video_trailer");
                            videoInfo.isTrailer = video.getString("is_trailer");
                            videoInfo.status = video.getString("status");
                            videoInfo.isHotnew = video.getString("is_hotnew");
                            videoInfo.oldVideoPrice = video.getString("old_video_price");
                            videoInfo.favId = video.getString("fav_id");
                            videoInfo.isFav = video.getString("is_fav");
                            videoInfo.logoBig = video.getString("logo_big");
                            videoInfo.rating = video.getString("rating");
                            videoInfo.duration = video.getString("duration");
                            if (!video.isNull("pk_id")) {
                                videoInfo.pkId = video.getString("pk_id");
                            }
                            if (!video.isNull("is_movie")) {
                                videoInfo.isMovie = video.getString("is_movie");
                            }
                            if (!video.isNull("is_bookmark")) {
                                videoInfo.isBookmark = video.getString("is_bookmark");
                            }

                            if (db.getVideoById(videoInfo.videoId + "_" + videoInfo.serviceId) == null) {
                                videoInfo.fromSearch = "1";
                                db.insertVideo(videoInfo);
                            }
                            // Favourite state always comes from the server; status is copied only
                            // when the server says "unlocked", so a stored unlock is never
                            // reverted to locked here.
                            db.updateFavorite(videoInfo);
                            if (videoInfo.status.equals("unlocked")) {
                                db.updateStatus(videoInfo);
                            }

                            videoId = videoInfo.videoId;
                            // Reread from the database so the screen shows the merged local row.
                            // The key uses the activity's serviceId field, not the service id from
                            // this reply.
                            videoInfo = db.getVideoById(videoId + "_" + serviceId);
                            String videoStatus = videoInfo.status;
                            // An unlocked video whose service has no price rows is treated as
                            // owned content, e.g. status "unlocked" with prices [] sets
                            // hasPending.
                            if (videoStatus != null && videoStatus.equals("unlocked") && prices.length() == 0) {
                                hasPending = true;
                            }

                            Log.v("Tarif", "1");
                            pricesStore.close();
                            servicesDao.close();
                            db.close();
                            fillView();
                            return;
                        }
                    }

                } else if (statusCode == 401) {
                    // On 401 the pending episode title is cleared before showing the install-app
                    // dialog.
                    episodeTitle = "";
                    AppUtils.showInstallAppDialog(this, getResources()
                            .getString(R.string.push_app_not_installed), getResources()
                            .getString(R.string.install_app_to_get_notified));

                } else if (statusCode == 400 || statusCode == 500) {

                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));

                } else {

                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception e) {
                Log.e("Exception", "Error!", e);
            }
        }
        else if (callName.equals(VideosOfServiceTask.VIDEOS_OF_SERVICE)) {
            if (statusCode == 200) {

                try {
                    // Cleared before parsing, so a failed or empty reply leaves the related list
                    // empty, not stale.
                    relatedVideos.clear();

                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);
                        String status = "";

                        if (jsonResponse.isNull("status")) {

                        } else {
                            status = jsonResponse.getString("status");

                            if (status.equals("Failed")) {
                                AppUtils.showMessageDialog(this, getResources().getString(
                                        R.string.failed), jsonResponse
                                        .getString("msg"));

                                return;
                            }


                            JSONArray msg = jsonResponse.getJSONArray("msg");
                            VideoDatabase db = new VideoDatabase(this);
                            db.open();
                            // All stored videos of the service are deleted and replaced by this
                            // list. A parse error partway leaves only the rows inserted before it.
                            db.deleteByService(serviceId);

                            for (int j=0; j< msg.length(); j++) {
                                JSONObject obj = msg.getJSONObject(j);

                                VideoInfo videoInfo = new VideoInfo();
                                videoInfo.videoId = obj.getString("video_id");
                                videoInfo.videoName = obj.getString("video_name");
                                videoInfo.videoTitle = obj.getString("video_title");
                                videoInfo.videoDescription = obj.getString("video_description");
                                videoInfo.videoDuration = obj.getString("video_duration");
                                videoInfo.logo = obj.getString("logo");
                                videoInfo.videoPrice = obj.getString("video_price");
                                videoInfo.videoTrailer = obj.getString("video_trailer");
                                videoInfo.isHotnew = obj.getString("is_hotnew");
                                videoInfo.oldVideoPrice = obj.getString("old_video_price");
                                videoInfo.favId = obj.getString("fav_id");
                                videoInfo.isFav = obj.getString("is_fav");
                                videoInfo.serviceId = serviceId;
                                videoInfo.isTrailer = obj.getString("is_trailer");
                                videoInfo.status = obj.getString("status");
                                videoInfo.logoBig = obj.getString("logo_big");
                                videoInfo.rating = obj.getString("rating");
                                videoInfo.duration = obj.getString("duration");
                                if (!obj.isNull("pk_id")) {
                                    videoInfo.pkId = obj.getString("pk_id");
                                }
                                if (!obj.isNull("is_movie")) {
                                    videoInfo.isMovie = obj.getString("is_movie");
                                }
                                if (!obj.isNull("is_bookmark")) {
                                    videoInfo.isBookmark = obj.getString("is_bookmark");
                                }
                                videoInfo.fromSearch = "0";


                                relatedVideos.add(videoInfo);



                                db.insertVideo(videoInfo);
                            }
                            db.close();



                        }
                    }
                    return;
                } catch (Exception e) {
                    Log.e("Exception", "Error!", e);
                }

                return;
            } else {
                try {

                    // Errors are not shown for an empty body or when the screen was opened with
                    // the "videos_notificationbackground" extra.
                    if (result.equals("") || extras.containsKey("videos_notificationbackground")) {

                    } else {
                        AppUtils.showMessageDialog(this, getResources().getString(
                                R.string.failed), getResources().getString(
                                R.string.please_try_again_later));
                    }
                    return;
                } catch (Exception e) {
                    Log.e("Exception", "Error!", e);
                }
            }
        }
        else if (callName.equals(FavoriteAddTask.callName)) {
            try {
                // requestType records which favourite call last answered: 1 for add, 2 for remove.
                // It is set even when the call failed.
                requestType = 1;

                if (statusCode == 200) {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);
                        String status = "";

                        if (jsonResponse.isNull("status")) {


                        } else {
                            VideoDatabase db = new VideoDatabase(this);
                            db.open();
                            // For this call "msg" carries the new favourite id, which is stored as
                            // favId; removing a favourite needs it later.
                            status = jsonResponse.getString("msg");

                            videoInfo = new VideoInfo();
                            videoInfo.favId = status;
                            videoInfo.videoId = videoId;
                            videoInfo.serviceId = serviceId;
                            videoInfo.isFav = "1";
                            db.updateFavorite(videoInfo);
                            videoInfo = db.getVideoById(videoId+"_"+serviceId);

                            db.close();
                            favouriteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.favorite_clicked));
                        }

                    }

                } else if (statusCode == 401) {

                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));



                } else if (statusCode == 400 || statusCode == 500) {

                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));

                } else if (statusCode == 105) {
                    // 105 is a status specific to these favourite calls and gets its own
                    // connection-failure dialog.
                    showServerErrorDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.Connection_failure_title), getResources().getString(R.string.Connection_failure_subtitle));

                } else {

                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception e) {
                Log.v("Exception", e.getMessage());
            }
        }
        else if (callName.equals(RemoveUserFavoritesTask.apiName)) {
            try {
                requestType = 2;

                if (statusCode == 200) {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);

                        if (jsonResponse.isNull("status")) {


                        } else {
                            VideoDatabase db = new VideoDatabase(this);
                            db.open();

                            videoInfo = new VideoInfo();
                            videoInfo.videoId = videoId;
                            videoInfo.serviceId = serviceId;
                            videoInfo.isFav = "0";
                            db.updateFavorite(videoInfo);
                            videoInfo = db.getVideoById(videoId+"_"+serviceId);
                            changed = true;

                            db.close();

                            favouriteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.favourite));
                        }

                    }

                } else if (statusCode == 401) {

                    AppUtils.showUnauthorizedDialog(this, getResources().getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));


                } else if (statusCode == 105) {
                    showServerErrorDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.Connection_failure_title), getResources().getString(R.string.Connection_failure_subtitle));

                } else if (statusCode == 400 || statusCode == 500) {

                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));

                } else {

                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception e) {
                Log.v("Exception", e.getMessage());
            }
        }
        else if (callName.equals(GetContentInfoCall.callName)) {
            if (statusCode == 200) {

                try {
                    if (result.equals("")) {

                    } else {

                        JSONObject jsonResponse = new JSONObject(result);

                        if (jsonResponse.isNull("status")) {

                        } else {

                            Log.v("Success", "200");

                            NotificationDao db = new NotificationDao(this);
                            db.open();
                            // The notification is marked read by episodeSubtitle, so that field
                            // must hold the notification id when the read call is sent.
                            db.markReadById(episodeSubtitle);
                            db.getAllNotifications();
                            db.close();


                            SharedPreferences.Editor editor = preferences.edit();

                            // The badge count is reset to "0" rather than decremented, so the icon
                            // badge is cleared completely.
                            editor.putString(AppConfig.NOTIFICATION_COUNT_KEY, "0");
                            editor.commit();

                            BadgeUtil.removeCount(this);
                        }

                    }
                    return;
                } catch (Exception e) {
                    Log.v("notificationActivity Ex", "" + e.getMessage());
                }

                return;
            } else if (statusCode == 401) {
                try {
                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));

                    return;
                } catch (Exception e) {
                    Log.v("notificationActivity Ex", "" + e.getMessage());
                }

            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));

                    return;
                } catch (Exception e) {
                    Log.v("notificationActivity Ex", "" + e.getMessage());
                }

            } else {
                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.v("notificationActivity Ex", "" + e.getMessage());
                }

            }
        }
        else if (callName.equals(MakeServicePurchaseCall.callName)) {
            if (statusCode == 200) {

                try {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);
                        String status = "";

                        if (jsonResponse.isNull("status")) {

                        } else {
                            status = jsonResponse.getString("status");

                            if (status.equals("Failed")) {
                                AppUtils.showMessageDialog(this, getResources().getString(
                                        R.string.failed), jsonResponse
                                        .getString("msg"));

                                return;
                            }

                            VodPackageDao vodPackageDao = new VodPackageDao(this);
                            VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(this);
                            vodPackageDao.open();
                            vodPackageTypeDao.open();

                            // Purchased packages and their remaining quotas are rebuilt from
                            // scratch from this reply. The package catalogue rows that are not
                            // purchased are kept.
                            vodPackageTypeDao.deleteUserTypes();
                            vodPackageDao.deletePurchased();
                            String txtOrderId = "";


                            if (!jsonResponse.isNull("orderid")) {
                                txtOrderId = jsonResponse.getString("orderid");
                            }

                            String pID = "", pPrice = "", pDuration = "";


                            if (!jsonResponse.isNull("msg")) {
                                JSONArray msg = jsonResponse.getJSONArray("msg");

                                for (int i = 0; i< msg.length(); i++) {
                                    // Each package is parsed in its own try, so one bad entry,
                                    // e.g. a package id not in the local catalogue (package2
                                    // null), is skipped without losing the rest.
                                    try {
                                        JSONObject obj = msg.getJSONObject(i);

                                        PackageItem packageInfo = new PackageItem();
                                        packageInfo.packageId = obj.getString("pkg_id_fk");
                                        packageInfo.packageUserId = obj.getString("pkg_usr_id");
                                        packageInfo.price = obj.getString("pkg_usr_price");
                                        packageInfo.orderidFk = obj.getString("orderid_fk");
                                        VodPackageDao vodPackageDao2 = new VodPackageDao(this);
                                        vodPackageDao2.open();
                                        // The package name is not in the purchase reply, so it is
                                        // looked up in the locally stored catalogue by package id.
                                        PackageItem package2 = vodPackageDao2.getPackageById(packageInfo.packageId);
                                        vodPackageDao2.close();

                                        packageInfo.label = package2.label;
                                        packageInfo.isPurchased = "1";
                                        if (!obj.isNull("pkg_usr_created")) {
                                            packageInfo.purchaseDate = obj.getString("pkg_usr_created");
                                        }
                                        packageInfo.duration = obj.getString("pkg_usr_duration");
                                        if (!obj.isNull("one_time")) {
                                            packageInfo.oneTime = obj.getString("one_time");
                                        } else {
                                            // A missing "one_time" is stored as "0" so later reads
                                            // never see null.
                                            packageInfo.oneTime = "0";
                                        }

                                        // Only the package whose order id matches the reply's
                                        // "orderid" is the one just bought; its user-package id,
                                        // price and duration are what the watch call below spends.
                                        if (txtOrderId.equals(packageInfo.orderidFk)) {
                                            pkgUserId = packageInfo.packageUserId;
                                            pID = packageInfo.packageUserId;
                                            pPrice = packageInfo.price;
                                            pDuration = packageInfo.duration;

                                        }

                                        vodPackageDao.insert(packageInfo);

                                        JSONArray types = obj.getJSONArray("types");
                                        for (int j = 0; j < types.length(); j++) {
                                            JSONObject obj2 = types.getJSONObject(j);
                                            PackageTypeModel packageTypeModel = new PackageTypeModel();
                                            packageTypeModel.packageId = packageInfo.packageId;
                                            packageTypeModel.packageUserId = packageInfo.packageUserId;
                                            packageTypeModel.type = obj2.getString("usr_video_type_id");
                                            packageTypeModel.vodRemaining = obj2.getString("usr_type_remaining");
                                            packageTypeModel.vodQuantity = obj2.getString("usr_type_quantity");
                                            vodPackageTypeDao.insert(packageTypeModel);

                                        }

                                    } catch (Exception e) {
                                        Log.v("SQLITE INSERT Packages", "" + e.getMessage());
                                    }
                                }

                            }

                            vodPackageTypeDao.close();
                            vodPackageDao.close();


                            hasPending = true;
                            bought = true;

                            AppUtils.logPurchaseEvent(this, selectedPackage.packageId, selectedPackage.label, getResources().getString(R.string.currency), "", preferences.getString("msisdn", ""), selectedPackage.price);

                            // On a fast connection the new package is used right away to unlock
                            // this video. Otherwise only the view is refreshed and the user is
                            // warned about mobile data.
                            if (AppUtils.isFastConnection(this)) {
                                WatchVodFromPackageCall watchVodFromPackageCall = new WatchVodFromPackageCall(this, this);
                                watchVodFromPackageCall.execute(new String[][]{
                                        {"pkg_usr_id_fk", pID},
                                        {"pkg_price", pPrice},
                                        {"pkg_duration", pDuration},
                                        {"video_id", videoInfo.videoId},
                                        {"service_id", serviceId}
                                });
                            } else {
                                fillView();
                                AppUtils.showMobileDataDialog(this, "", getResources().getString(R.string.title_2g_3g_activity_purchasing));
                            }

                        }
                    }
                    return;
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }

                return;
            } else if (statusCode == 401) {
                try {
                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));

                    return;
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }

            else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));
                    return;
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }
            else if (statusCode == 409) {
                try {

                    AppUtils.showMessageDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));

                    return;
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }
            else if (statusCode == 403) {

                try {
                    AppUtils.showMessageDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.no_balance));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            } else {
                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }
        }
        else if (callName.equals(WatchVodFromPackageCall.callName)) {
            if (statusCode == 200) {

                try {
                    if (result.equals("")) {
                        return;
                    }
                    JSONObject jsonResponse = new JSONObject(result);

                    if (jsonResponse.isNull("status")) {
                        return;
                    }

                    if (jsonResponse.getString("status").equals("Failed")) {
                        AppUtils.showMessageDialog(this, getResources().getString(
                                R.string.failed), jsonResponse
                                .getString("msg"));

                        return;
                    }

                    VodPackageDao vodPackageDao = new VodPackageDao(this);
                    VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(this);
                    VodPackagesVideosStore packagesVideosStore = new VodPackagesVideosStore(this);
                    vodPackageDao.open();
                    vodPackageTypeDao.open();
                    packagesVideosStore.open();

                    // Unlike the purchase reply, this one also lists the videos already taken from
                    // each package, so the package-video table is cleared and rebuilt too.
                    vodPackageTypeDao.deleteUserTypes();
                    vodPackageDao.deletePurchased();
                    packagesVideosStore.clearVodPackageVideos();

                    if (!jsonResponse.isNull("msg")) {
                        JSONArray msg = jsonResponse.getJSONArray("msg");

                        for (int i = 0; i< msg.length(); i++) {
                            try {
                                JSONObject obj = msg.getJSONObject(i);

                                PackageItem packageInfo = new PackageItem();
                                packageInfo.packageId = obj.getString("pkg_id_fk");
                                packageInfo.packageUserId = obj.getString("pkg_usr_id");
                                packageInfo.price = obj.getString("pkg_usr_price");
                                VodPackageDao vodPackageDao2 = new VodPackageDao(this);
                                vodPackageDao2.open();
                                PackageItem package2 = vodPackageDao2.getPackageById(packageInfo.packageId);
                                vodPackageDao2.close();

                                packageInfo.label = package2.label;
                                packageInfo.isPurchased = "1";
                                if (!obj.isNull("pkg_usr_created")) {
                                    packageInfo.purchaseDate = obj.getString("pkg_usr_created");
                                }
                                packageInfo.duration = obj.getString("pkg_usr_duration");
                                if (!obj.isNull("one_time")) {
                                    packageInfo.oneTime = obj.getString("one_time");
                                } else {
                                    packageInfo.oneTime = "0";
                                }

                                vodPackageDao.insert(packageInfo);

                                JSONArray types = obj.getJSONArray("types");
                                for (int j = 0; j < types.length(); j++) {
                                    JSONObject obj2 = types.getJSONObject(j);
                                    PackageTypeModel packageTypeModel = new PackageTypeModel();
                                    packageTypeModel.packageId = packageInfo.packageId;
                                    packageTypeModel.packageUserId = packageInfo.packageUserId;
                                    packageTypeModel.type = obj2.getString("usr_video_type_id");
                                    packageTypeModel.vodRemaining = obj2.getString("usr_type_remaining");
                                    packageTypeModel.vodQuantity = obj2.getString("usr_type_quantity");
                                    vodPackageTypeDao.insert(packageTypeModel);
                                }

                                // "VOD" is optional per package; packages without it have no video
                                // rows stored.
                                if (obj.has("VOD")) {
                                    JSONArray vods = obj.getJSONArray("VOD");
                                    for (int j = 0; j < vods.length(); j++) {
                                        JSONObject obj2 = vods.getJSONObject(j);
                                        PackageModel packageModel = new PackageModel();
                                        packageModel.packageUserId = packageInfo.packageUserId;
                                        packageModel.videoId = obj2.getString("video_id_fk");
                                        packagesVideosStore.replaceVodPackageVideo(packageModel);
                                    }
                                }

                            } catch (Exception e) {
                                Log.v("SQLITE INSERT Packages", "" + e.getMessage());
                            }
                        }
                    }

                    vodPackageTypeDao.close();
                    vodPackageDao.close();
                    packagesVideosStore.close();

                    hasPending = true;
                    bought = true;

                    // A cast attempt needs Cast available, a fast connection and no earlier cast
                    // error. Any exception sets castErrorCount to -1, which fails the == 0 checks
                    // from then on for this activity, so later purchases play locally.
                    if (AppUtils.isCastAvailable(this) && AppUtils.isFastConnection(this)) {
                        try {
                            if (castErrorCount == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null &&CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                fillView();
                                new PaymentStatusTask().execute(videoInfo.videoId);
                                return;
                            }
                        } catch (Exception e) {
                            castErrorCount = -1;
                        }
                    }

                    // Reached when casting is skipped or failed; playback always follows a
                    // successful package watch call.
                    playVideo(true);
                    return;
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }

                return;
            } else if (statusCode == 401) {
                try {
                    AppUtils.showUnauthorizedDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.unauthorized_access));

                    return;
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }

            else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));
                    return;
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }
            else if (statusCode == 409) {
                try {

                    AppUtils.showMessageDialog(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));

                    return;
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }
            else if (statusCode == 403) {

                try {
                    AppUtils.showMessageDialog(this, getResources()
                            .getString(R.string.failed), getResources()
                            .getString(R.string.no_balance));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            } else {
                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }
        }
        else if (callName.equals(GetContentPreviewTask.label)) {
            if (statusCode == 200) {

                try {
                    if (result.equals("")) {

                    } else {
                        JSONObject jsonResponse = new JSONObject(result);

                        if (jsonResponse.isNull("status")) {

                        } else {
                            String previewUrl = jsonResponse.getString("msg");
                            // "can_preview" only counts when "duration" is neither "0" nor empty.
                            String canPreviewValue = jsonResponse.getString("can_preview");
                            String previewDuration = jsonResponse.getString("duration");
                            String canPreview = "0";
                            // a preview is only offered when the server gives it a duration
                            if (!previewDuration.equals("0") && !previewDuration.equals("")) {
                                canPreview = canPreviewValue;
                            }

                            if (canPreview.equals("1")) {
                                // Result code 1 tells the caller a preview was started. The player
                                // is chosen by isPpv: single-video player for "1", series player
                                // otherwise.
                                setResult(1, getIntent());
                                Intent intent;
                                if (subscriptionInfo.isPpv.equals("1")) {
                                    intent = new Intent(this, VideoPlayerEXOActivity.class);
                                } else {
                                    intent = new Intent(this, VideoPlayerEXOWatchSeries.class);
                                }
                                intent.putExtra("preview_url", previewUrl);
                                intent.putExtra("preview_duration", previewDuration);
                                intent.putExtra("videoname", videoInfo.videoName);
                                intent.putExtra("serviceid", subscriptionInfo.id);
                                intent.putExtra("videoid", videoId);
                                intent.putExtra("ParentServiceID", parentServiceId);
                                startActivityForResult(intent, 2000);
                                return;
                            }

                            VodPackageDao vodPackageDao = new VodPackageDao(this);
                            vodPackageDao.open();
                            // Both lists are reloaded by the service's isMovie type, so only
                            // packages matching this kind of content are offered.
                            packageList.clear();
                            availableVod.clear();
                            packageList = vodPackageDao.getPackagesByType(subscriptionInfo.isMovie);
                            availableVod = vodPackageDao.getPurchasedPackagesByType(subscriptionInfo.isMovie);
                            vodPackageDao.close();

                            // Pay-per-view and subscription services follow the same order: owned
                            // packages with this type are offered first, then buying a package if
                            // any exist, and only when none exist a direct purchase of the video
                            // or service.
                            if (subscriptionInfo.isPpv.equals("1")) {
                                findSavedEntry();
                                // foundInList is consumed here: when set, the options are reset
                                // but nothing is shown, and the flag is cleared for the next
                                // preview reply.
                                if (foundInList) {
                                    foundInList = false;
                                    return;
                                }
                                if (packageList.size() > 0) {
                                    if (availableVod.size() > 0) {
                                        loadPurchaseOptions();
                                        return;
                                    }
                                    showPlanDialog(true);
                                    return;
                                }
                                showPurchaseDialog(true, true);
                                return;
                            }

                            findSavedEntry();
                            if (foundInList) {
                                foundInList = false;
                                return;
                            }
                            if (packageList.size() > 0) {
                                if (availableVod.size() > 0) {
                                    loadPurchaseOptions();
                                    return;
                                }
                                showPlanDialog(true);
                                return;
                            }
                            showSubscriptionDialog(false, true, true);
                            return;
                        }
                    }
                    return;
                } catch (Exception e) {
                    Log.e("Exception", "Error!", e);
                }

                return;
            } else if (statusCode == 401) {
                try {
                    // 401 on preview shows the install-app dialog, not the unauthorized one used
                    // by the purchase calls.
                    AppUtils.showInstallAppDialog(this, getResources()
                            .getString(R.string.push_app_not_installed), getResources()
                            .getString(R.string.install_app_to_get_notified));

                    return;
                } catch (Exception e) {
                    Log.e("Exception", "Error!", e);
                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConnectionDialog(this, getResources()
                            .getString(R.string.server_issue), getResources()
                            .getString(R.string.please_try_again_later));
                    return;
                } catch (Exception e) {
                    Log.e("Exception", "Error!", e);
                }
            } else {
                try {
                    AppUtils.showConnectionDialog(this, getResources().getString(R.string.not_connected), getResources()
                            .getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.e("Exception", "Error!", e);
                }
            }
        }
    }

	boolean hasPending = false;
	boolean bought = false;
	EditText phoneInput;


	@Override
	public void finish() {
		// Result 200 tells the caller to refresh after a purchase or a change; otherwise the
		// default result is left in place.
		if ((bought) || (changed)) {
			setResult(200,getIntent()); 
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("onActivityResult","1");
		Log.v("resultCode shop",""+requestCode);
		// Request 2000 is the purchase screen. A 200 result counts as bought and the view is
		// refilled. Any other result is still treated as bought, and the payment status is polled
		// only when the service asks for a payment check.
		if (requestCode == 2000) {
			if (resultCode==200) {
				bought = true;
				Log.v("Statussss", ""+videoInfo.status);
				fillView();
			} else {
				try {
					bought = true;
					// paymentCheck is compared on the field itself, so a null value throws; the
					// catch below then only logs the error.
					if ((subscriptionInfo != null) && (subscriptionInfo.isPpm.equals("1"))) {
						new PaymentStatusTask().execute(videoInfo.videoId);
					}

				} catch (Exception e) {
					Log.v("Exception",e.getMessage());
				}
			}

		}
		else if (requestCode == 23) {
			String phoneNo = null ;
			String name = null;
			if (resultCode==RESULT_OK) {
				try {
					Uri uri = data.getData();
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					cursor.moveToFirst();
					int phoneIndex =cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int nameIndex =cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					phoneNo = cursor.getString(phoneIndex);
					phoneNo = phoneNo.replace(" ", "");
					phoneNo = phoneNo.replace("-", "");
					phoneNo = phoneNo.replace("(", "");
					phoneNo = phoneNo.replace(")", "");
					// Keeps only the last 9 digits after the separators are stripped, so a leading
					// country prefix or trunk zero is dropped; a number shorter than 9 characters
					// throws here, phoneNo stays as far as it got, and the dialog below still
					// opens.
					phoneNo = phoneNo.substring(phoneNo.length()-9);
					name = cursor.getString(nameIndex);
					Log.v("phoneNo",""+phoneNo);
				}
				catch (Exception e) {
					Log.v("contact Ex",""+e.getMessage());
				}
				
				final String finalNumber = phoneNo;
				try {
					
					AlertDialog.Builder builder=new AlertDialog.Builder(ShopVODDetailsActivity.this);
                    LayoutInflater li=getLayoutInflater();
                    final View view=li.inflate(R.layout.send_gift_layout, null);
                    builder.setView(view);
                    final AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    
                    ServicesDao servicesDao = new ServicesDao(ShopVODDetailsActivity.this);
                    servicesDao.open();
                    // Service and video are reloaded from the local databases before the dialog
                    // uses them; the video key is videoId and serviceId joined by an underscore.
                    subscriptionInfo = servicesDao.getServiceById(serviceId);
                    servicesDao.close();
                    
                    VideoDatabase videoDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
                    videoDatabase.open();
                    videoInfo = videoDatabase.getVideoById(videoId+"_"+serviceId);
                    videoDatabase.close();
                    

                    PackageItem pkg = new PackageItem();
                    // The package is looked up only in refresh mode with a non-empty list, and
                    // selectedIndex must point inside packageList.
                    if ((isRefreshing) && (packageList.size() > 0)) {
                    	 VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
                         vodPackageDao.open();
                         pkg = vodPackageDao.getPackageById(packageList.get(selectedIndex).packageId);
                         vodPackageDao.close();
					}

                    Button pickButton = (Button)view.findViewById(R.id.pick_contact);
					Button sendButton = (Button)view.findViewById(R.id.send);
					Button cancelButton = (Button)view.findViewById(R.id.cancel);
					TextView sendGift = (TextView) view.findViewById(R.id.sendgift);
					TextView textMessage = (TextView) view.findViewById(R.id.textview1);
					if (!isRefreshing) {
						String title = videoInfo.videoTitle;
						// With request 23 and no refresh, the dialog title comes from the video;
						// with request 22 it comes from the service name.
						textMessage.setText(getResources().getString(R.string.enter_phonenumber_gift)+" "+title+" "+getResources().getString(R.string.enter_phonenumber_gift1)+" "+name);
					}
					else {
						String title = pkg.label;
						textMessage.setText(getResources().getString(R.string.enter_phonenumber_gift)+" "+title+" "+getResources().getString(R.string.enter_phonenumber_gift1)+" "+name);
					}
					RelativeLayout chargingOption = (RelativeLayout) view.findViewById(R.id.charging_option_relativelayout);
					chargingOption.setVisibility(View.GONE);
					final AppCompatCheckBox airtime = (AppCompatCheckBox) view.findViewById(R.id.airtime_checkbox);
                    final AppCompatCheckBox mobileMoney = (AppCompatCheckBox) view.findViewById(R.id.mobilemoney_checkbox);

                    // Mobile money is offered only when the stored flag is exactly "1". Airtime
                    // ("0") is always the starting choice and is disabled, so the user can only
                    // switch to the other box.
                    String typo = preferences.getString(AppConfig.MOBILE_MONEY_KEY,"");
                    airtime.setChecked(true);
                    mobileMoney.setChecked(false);
                    paymentMode = "0";
                    airtime.setEnabled(false);
                    mobileMoney.setEnabled(true);
                    if (typo.equals("1")) {
						chargingOption.setVisibility(View.VISIBLE);
                    	mobileMoney.setText(getResources().getString(R.string.frommobilemony));
					}
					else {
						chargingOption.setVisibility(View.GONE);
					}

                    // These two listeners make the checkboxes act like radio buttons. paymentMode
                    // tracks the active choice, unchecking the active box re-checks it, and the
                    // checked box is the disabled one. The setChecked calls inside fire this same
                    // listener again, which settles the state the same way.
                    airtime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							airtime.setEnabled(false);
							mobileMoney.setEnabled(true);
							if (isChecked) {
								paymentMode = "0";
								mobileMoney.setChecked(false);
								airtime.setChecked(true);
							}
							else {
								if (paymentMode.equals("0")) {
									airtime.setChecked(true);
								}
								else {
									airtime.setEnabled(true);
									mobileMoney.setEnabled(false);
								}
							}
						}
					});
                    mobileMoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							airtime.setEnabled(true);
							mobileMoney.setEnabled(false);
							if (isChecked) {
								paymentMode = "1";
								airtime.setChecked(false);
								mobileMoney.setChecked(true);
							}
							else {
								if (paymentMode.equals("1")) {
									mobileMoney.setChecked(true);
								}
								else {
									airtime.setEnabled(false);
									mobileMoney.setEnabled(true);
								}
							}
						}
					});
					
					phoneInput = (EditText)view.findViewById(R.id.phonenumber);
					// The regex strips leading zeros but never the last character, so "0" stays
					// "0". If the contact lookup failed, finalNumber is null, this line throws,
					// and the outer catch only logs the error while the dialog is already showing.
					phoneInput.setText(AppConfig.COUNTRY_CODE+finalNumber.replaceFirst("^0+(?!$)", ""));
					
					sendButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// paymentMode is read again from the checkbox at send time, so what is
							// sent always matches the visible choice.
							if (mobileMoney.isChecked()) {
								paymentMode = "1";
							}
							else {
								paymentMode = "0";
							}
							genre = phoneInput.getText().toString();
							Log.v("GiftPhoneNum", ""+genre);
							InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);

							if (AppUtils.isNetworkConnected(ShopVODDetailsActivity.this)) {
								// A number that does not match the operator pattern closes the
								// dialog and shows a failure. With no network, the dialog stays
								// open behind the Wi-Fi prompt.
								if (genre.matches(AppConfig.PHONE_PATTERN)) {
									if (!isRefreshing) {
										// Parameters are passed as key/value pairs. The VOD gift
										// uses duration, balance and object name from videoInfo as
										// reloaded above.
										new SendServiceVodGiftTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"service_id",serviceId},
												new String[]{"duration",videoInfo.duration},new String[]{"balance",videoInfo.videoPrice},new String[]{"object_name",videoInfo.videoName},new String[]{"gift_to",genre},
												new String[]{"payment_mode",paymentMode});
										Log.v("service_id", serviceId+" "+videoInfo.videoPrice+" "+videoInfo.videoName+" "+genre);
										dialog.dismiss();
									}
									else if (isRefreshing) {
										selectedPackage = packageList.get(selectedIndex);
										new SendPackageGiftTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"pkg_id",selectedPackage.packageId},new String[]{"pkg_price",selectedPackage.price},
												new String[]{"pkg_duration",selectedPackage.duration},new String[]{"gift_to",genre},new String[]{"payment_mode",paymentMode});
										dialog.dismiss();
									}
								}
								else{
									dialog.dismiss();
									AppUtils.showPurchaseConfirmation(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.not_operator_number));
								}
							}else {
								AppUtils.showWifiFirstAccessDialog(ShopVODDetailsActivity.this);
							}
						}
					});
					cancelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} catch (Exception e) {
					Log.v("OnActivityResult gift ex",""+e.getMessage());
				}
			}
		}
		else if (requestCode == 22) {
			if (resultCode==RESULT_OK) {
				String phoneNo = null ;
				String name = null;
				try {
					Uri uri = data.getData();
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);//here is selected number ,have not been formatted yet!
					cursor.moveToFirst();
					int phoneIndex =cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int nameIndex =cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					phoneNo = cursor.getString(phoneIndex);
					phoneNo = phoneNo.replace(" ", "");
					phoneNo = phoneNo.replace("-", "");
					phoneNo = phoneNo.replace("(", "");
					phoneNo = phoneNo.replace(")", "");
					// Same 9-digit tail rule as the gift dialog for request 23: a shorter number
					// throws and leaves phoneNo as it was before this line, possibly null.
					phoneNo = phoneNo.substring(phoneNo.length()-9);
					name = cursor.getString(nameIndex);
					Log.v("phoneNo",""+phoneNo);
				}
				catch (Exception e) {
					Log.v("contact Ex",""+e.getMessage());
				}

				final String finalNumber = phoneNo;
				try {

					AlertDialog.Builder builder=new AlertDialog.Builder(ShopVODDetailsActivity.this);
					LayoutInflater li=getLayoutInflater();
					final View view=li.inflate(R.layout.send_gift_layout, null);
					builder.setView(view);
					final AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();

					ServicesDao servicesDao = new ServicesDao(ShopVODDetailsActivity.this);
					servicesDao.open();
					subscriptionInfo = servicesDao.getServiceById(serviceId);
					servicesDao.close();

					VideoDatabase videoDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
					videoDatabase.open();
					videoInfo = videoDatabase.getVideoById(videoId+"_"+serviceId);
					videoDatabase.close();


					PackageItem pkg = new PackageItem();
					if ((isRefreshing) && (packageList.size() > 0)) {
						VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
						vodPackageDao.open();
						pkg = vodPackageDao.getPackageById(packageList.get(selectedIndex).packageId);
						vodPackageDao.close();
					}

					Button pickButton = (Button)view.findViewById(R.id.pick_contact);
					Button sendButton = (Button)view.findViewById(R.id.send);
					Button cancelButton = (Button)view.findViewById(R.id.cancel);
					TextView sendGift = (TextView) view.findViewById(R.id.sendgift);
					TextView textMessage = (TextView) view.findViewById(R.id.textview1);
					if (!isRefreshing) {
						String title = subscriptionInfo.name;
						textMessage.setText(getResources().getString(R.string.enter_phonenumber_gift)+" "+title+" "+getResources().getString(R.string.enter_phonenumber_gift1)+" "+name);
					}
					else {
						String title = pkg.label;
						textMessage.setText(getResources().getString(R.string.enter_phonenumber_gift)+" "+title+" "+getResources().getString(R.string.enter_phonenumber_gift1)+" "+name);
					}
					RelativeLayout chargingOption = (RelativeLayout) view.findViewById(R.id.charging_option_relativelayout);
					chargingOption.setVisibility(View.GONE);
					final AppCompatCheckBox airtime = (AppCompatCheckBox) view.findViewById(R.id.airtime_checkbox);
					final AppCompatCheckBox mobileMoney = (AppCompatCheckBox) view.findViewById(R.id.mobilemoney_checkbox);

					String typo = preferences.getString(AppConfig.MOBILE_MONEY_KEY,"");
					airtime.setChecked(true);
					mobileMoney.setChecked(false);
					paymentMode = "0";
					airtime.setEnabled(false);
					mobileMoney.setEnabled(true);
					if (typo.equals("1")) {
						chargingOption.setVisibility(View.VISIBLE);
						mobileMoney.setText(getResources().getString(R.string.frommobilemony));
					}
					else {
						chargingOption.setVisibility(View.GONE);
					}

					airtime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							airtime.setEnabled(false);
							mobileMoney.setEnabled(true);
							if (isChecked) {
								paymentMode = "0";
								mobileMoney.setChecked(false);
								airtime.setChecked(true);
							}
							else {
								if (paymentMode.equals("0")) {
									airtime.setChecked(true);
								}
								else {
									airtime.setEnabled(true);
									mobileMoney.setEnabled(false);
								}
							}
						}
					});
					mobileMoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							airtime.setEnabled(true);
							mobileMoney.setEnabled(false);
							if (isChecked) {
								paymentMode = "1";
								airtime.setChecked(false);
								mobileMoney.setChecked(true);
							}
							else {
								if (paymentMode.equals("1")) {
									mobileMoney.setChecked(true);
								}
								else {
									airtime.setEnabled(false);
									mobileMoney.setEnabled(true);
								}
							}
						}
					});

					phoneInput = (EditText)view.findViewById(R.id.phonenumber);
					// A null finalNumber throws here after dialog.show(), leaving a visible dialog
					// whose buttons have no listeners attached.
					phoneInput.setText(AppConfig.COUNTRY_CODE+finalNumber.replaceFirst("^0+(?!$)", ""));

					sendButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (mobileMoney.isChecked()) {
								paymentMode = "1";
							}
							else {
								paymentMode = "0";
							}
							genre = phoneInput.getText().toString();
							InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);

							if (AppUtils.isNetworkConnected(ShopVODDetailsActivity.this)) {
								if (genre.matches(AppConfig.PHONE_PATTERN)) {
									if (!isRefreshing) {
										// A service gift needs selectedIndex to be a valid index
										// into basicPackages (the gift plans), otherwise this throws inside the
										// click handler.
										selectedService = basicPackages.get(selectedIndex);
										new SendServiceGiftTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"service_id",serviceId},
												new String[]{"duration",selectedService.duration},new String[]{"balance",selectedService.balance},new String[]{"disconnect_time",selectedService.disconnectTime},new String[]{"gift_to",genre},
												new String[]{"payment_mode",paymentMode});
									}
									else if(isRefreshing){
										selectedPackage = packageList.get(selectedIndex);
										new SendPackageGiftTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[]{"pkg_id",selectedPackage.packageId},new String[]{"pkg_price",selectedPackage.price},
												new String[]{"pkg_duration",selectedPackage.duration},new String[]{"gift_to",genre},new String[]{"payment_mode",paymentMode});
									}
									// Unlike the request 23 branch, the dialog is dismissed here
									// once after either task starts.
									dialog.dismiss();
								}
								else{
									dialog.dismiss();
									AppUtils.showPurchaseConfirmation(ShopVODDetailsActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.not_operator_number));
								}
							}else {
								AppUtils.showWifiFirstAccessDialog(ShopVODDetailsActivity.this);
							}
						}
					});
					cancelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} catch (Exception e) {
					Log.v("OnActivityResult gift ex",""+e.getMessage());
				}
			}
		}
	}

	ServicePricesAdapter2 detailAdapter;

	ImageButton castButton;
	LinearLayout readMoreLayout;
	TextView subtitleText;

	LinearLayout bottomBar;
	ImageButton closeButton, backButton2, backButton3;
	ImageView channelLogo, posterView;
	TextView titleView, mayAlsoLikeText, toolbarTitle, priceView;
	String episodeTitle = "", episodeSubtitle = "", episodeDuration = "";
	String objectName;

	RelativeLayout contentLayout;
    int requestType = 0;
    String filterType = "";
    int castErrorCount = 0;

	/**
	 * Builds the screen from intent extras and local stores. Everything after setContentView sits
	 * inside one try, so any failure is only logged and the screen keeps whatever was set up
	 * before it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Reset the shared cast state before this screen starts, so a value left by an earlier
		// player screen is not carried over.
		VideoPlayerEXOWatchNow.castState2 = "0";

		GoogleApiAvailability api = GoogleApiAvailability.getInstance();
		// This holds the Play Services status code rather than a count. 0
		// (ConnectionResult.SUCCESS) means the services are available.
		castErrorCount = api.isGooglePlayServicesAvailable(this);

		preferences = getSharedPreferences(AppConfig.PREFS_NAME, 0);
		accessFlag = preferences.getString(AppConfig.VOD_PREVIEW_KEY, "");
		hasPackages = preferences.getString(AppConfig.VOD_PACKAGES_KEY, "");

		setAppLocale(preferences.getString(AppConfig.LANGUAGES_KEY, ""));

		// This is read from the language key, so it holds the same value passed to setAppLocale.
		channelId = preferences.getString(AppConfig.LANGUAGES_KEY, "");
		filterType = preferences.getString(AppConfig.MOBILE_MONEY_KEY, "");

		setContentView(R.layout.shop_vod_details_activity_new);
		
		try{

		extras = getIntent().getExtras();
		if (extras != null) {

			if (extras.containsKey("serviceid"))
				serviceId = extras.getString("serviceid");

            if (extras.containsKey("continueWatching"))
                continueWatchingFlag = extras.getString("continueWatching");

			if (extras.containsKey("videoid"))
				videoId = extras.getString("videoid");

			Log.v("ServiceId ShopVOD", serviceId + "");

			// opened from a notification
			if (extras.containsKey("videos_notificationbackground")) {

				episodeSubtitle = extras.getString("notify_id", "");

				NotificationDao notificationDao = new NotificationDao(this);
				notificationDao.open();
				NotificationItem notificationItem = notificationDao
						.getNotification(episodeSubtitle);
				if (notificationItem != null) {
					// episodeDuration stays "" when no stored notification matches, and the fetch
					// below is then skipped.
					episodeDuration = notificationItem.isRead;
				}
				notificationDao.close();

				// Content info is requested only when the stored notification status is "0" and
				// the id is non-empty.
				if (episodeDuration.equals("0") && episodeSubtitle != null
						&& !episodeSubtitle.equals("")) {

					new GetContentInfoCall(this, this).execute(episodeSubtitle);

				}

				// A non-empty episodeTitle marks a notification launch. onDestroy relies on it to
				// reopen the app.
				episodeTitle = extras.getString(
						"videos_notificationbackground", "");
				objectName = extras.getString("videoname");

				Log.v("VideoNamee", objectName + "");

				new VideosOfServiceTask(this, this)
						.execute(new String[] { serviceId });
				NotificationManager notificationManager = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// This clears every notification posted by the app, not only the one that was
				// tapped.
				notificationManager.cancelAll();

			} else {

				VideoDatabase vdb = new VideoDatabase(this);
				vdb.open();
				// The store key joins video and service ids with an underscore, e.g. videoId "42"
				// and serviceId "7" give "42_7".
				videoInfo = vdb.getVideoById(videoId + "_" + serviceId);
				vdb.close();

				// videoId is re-read after the lookup, so the lookup above uses the value already
				// set at line 149.
				videoId = extras.getString("videoid");
				objectName = videoInfo.videoName;

				Log.v("VideoId", videoId + "");

			}
		}

		// get video info
		VideoDatabase vdb = new VideoDatabase(this);
		vdb.open();
		// The lookup is repeated after both branches so that videoInfo always reflects the final
		// videoId and serviceId, including on a notification launch.
		videoInfo = vdb.getVideoById(videoId + "_" + serviceId);
		vdb.close();

		// get service info
		ServicesDao sdb = new ServicesDao(this);
		sdb.open();
		subscriptionInfo = sdb.getServiceById(serviceId);
		sdb.close();
		
		ServicesPricesStore sdb2 = new ServicesPricesStore(this);
		sdb2.open();
		purchaseList = sdb2.getBasicServicePrices(serviceId);
		sdb2.close();

        // Bundles are loaded per service. The price list and bundles together decide what can be
        // bought.
        bundles = AppUtils.getBundlesByServiceId(this, serviceId);

		// General Toolbar Setup
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The navigation icon goes through onBackPressed. If that throws, the screen is finished
        // directly.
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    onBackPressed();
                }catch (Exception ex)
                {
                    finish();
                    Log.v("Toolbar EX","" + ex.getMessage());
                }

            }
        });

		durationText = (TextView) findViewById(R.id.duration);

		subTitleText = (TextView) findViewById(R.id.rating);
		descriptionText = (TextView) findViewById(R.id.description);
		bottomBar = (LinearLayout) findViewById(R.id.buttons_layout);
		channelLogo = (ImageView) findViewById(R.id.executing);

		// The button bar stays hidden until content info arrives and the purchase state is known.
		bottomBar.setVisibility(View.GONE);

		titleText = (TextView) findViewById(R.id.name);
		scrollView = (ScrollView) findViewById(R.id.ScrollView01);

		posterImage = (ImageView) findViewById(R.id.serviceimage);
		thumbnailImage = (ImageView) findViewById(R.id.serviceimages);
		posterView = (ImageView) findViewById(R.id.serviceimagebackground);

		durationView2 = (TextView) findViewById(R.id.price);

		mayAlsoLikeText = (TextView) findViewById(R.id.may_also_like_text);
		mayAlsoLikeLayout = (LinearLayout) findViewById(R.id.may_also_like);

		playButton = (RelativeLayout) findViewById(R.id.imagebuttonrelativeLayout);
		favImage = (ImageButton) findViewById(R.id.send_as_gift);
		backButton = (ImageButton) findViewById(R.id.send_as_gift_subscription);
		shareButton = (ImageButton) findViewById(R.id.share_button);

		contentLayout = (RelativeLayout) findViewById(R.id.share_button_relativeLayout);

		closeImage = (ImageButton) findViewById(R.id.watchmovie);

		castContainer = (RelativeLayout) findViewById(R.id.watch_trailer_layout);
		castButton = (ImageButton) findViewById(R.id.watchtrailer);

		closeImage2 = (ImageButton) findViewById(R.id.buy_btn);
        countText = (TextView) findViewById(R.id.notforsale);

        backImage = (ImageButton) findViewById(R.id.buy_btn_service);
        favouriteButton = (ImageButton) findViewById(R.id.favimg);

        readMoreLayout = (LinearLayout) findViewById(R.id.readmore_linearLayout);
        arrowImage = (ImageView) findViewById(R.id.readmore_arrow);
        readMoreText = (TextView) findViewById(R.id.txtShowmore);


		Log.v("onCreate", "onCreate");

		// The loading animation runs on channelLogo until the content call reports back.
		AppUtils.startLoadingAnimation(this, channelLogo);

		// fetch content
        new GetContentInfoTask(this, this).execute("Video", objectName, serviceId);

		castManager = new CastManager(getApplicationContext());
		// isPurchased is set from the cast manager's availability check, not from purchase data.
		isPurchased = castManager.isAvailable(this);

		}catch(Exception ex)
        {
            Log.v("ShopVODDetails","" + ex.getMessage());
        } 

	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// A turn of the device rebuilds the screen and leaves it open, so it relaunches nothing.
		if(!isChangingConfigurations() && !episodeTitle.equals("")){
			if(episodeTitle.equals("1")){
				startActivity(new Intent(ShopVODDetailsActivity.this, SplashScreenActivity.class));
			}else{
				startActivity(new Intent(ShopVODDetailsActivity.this, MainActivity.class));			
			}
		}
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// 150 is the contacts permission request. A grant opens the contact picker with result
		// code 22 on first load and 23 otherwise.
		if (requestCode == 150) {
			for (String permission : permissions) {
				// Rationale is false both before the first request and after "never ask again".
				// Only the still-denied case gets the settings dialog.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
					if (ContextCompat. checkSelfPermission(this, permission)
							== PackageManager.PERMISSION_GRANTED) {
                        if (!isFirstLoad) {
                            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 23);
                        }else {
                            if(isFirstLoad) {

                                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 22);
                            }
                        }
						Log.e("allowed", permission);
					} else {
						// set to never ask again
						Log.e("set to never ask again", permission);
						AppUtils.showReadContactPermissionDialog(this);
					}
				} else {
					// permission denied
					Log.e("denied", permission);
				}
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("onResume", "onResume");

	}

	@Override
	protected void onStart() {
		super.onStart();

		// The locale is reapplied on every start, so a language changed elsewhere takes effect
		// when the user returns.
		preferences = getSharedPreferences(AppConfig.PREFS_NAME, 0);
		setAppLocale(preferences.getString(AppConfig.LANGUAGES_KEY, ""));

	}

	/**
	 * Looks up stored package entries for this video. playVideo(true) runs once for each row whose
	 * videoId matches, and pkgUserId keeps the last match.
	 */
	public void findSavedEntry() {

		VodPackagesVideosStore vodDao = new VodPackagesVideosStore(this);
		vodDao.open();

		ArrayList<PackageModel> packages = vodDao
				.getVodPackageVideosByVideo(videoId);

		// An empty result leaves foundInList and pkgUserId unchanged.
		for (int w = 0; w < packages.size(); w++) {

			PackageModel model = packages.get(w);

			if (model.videoId.equals(videoId)) {

				pkgUserId = model.packageUserId;

				foundInList = true;

				playVideo(true);

			}

		}

		vodDao.close();
	}

	@SuppressLint("InflateParams")
	public void showChromecastDialog(final Activity activity) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final View view = activity.getLayoutInflater().inflate(
				R.layout.wifi_second_access, null);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		TextView title = (TextView) view
				.findViewById(R.id.icon_type_description);
		title.setText("Chromcast Video");

		TextView message = (TextView) view.findViewById(R.id.name);
		message.setText("Do you want to chromcast this video");
		

		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

		Button confirmed = (Button) view.findViewById(R.id.confirmed);
		confirmed.setText(R.string.ok);
		confirmed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

				activity.finish();
				
				startActivity(new Intent(ShopVODDetailsActivity.this, ExpandedControlsActivity.class));

			}
		});

	}

	void finishWithResult() {

		// Result code 1 returns the original launch intent to the caller.
		setResult(1, getIntent());
		finish();
	}

	@SuppressLint("InflateParams")
	public void showServerErrorDialog(final Activity activity, String title,
			String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		final View view = activity.getLayoutInflater().inflate(
				R.layout.server_issue_retry, null);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.show();
		// These flags are set after show(). They still apply because the dialog reads them when
		// the events happen.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);

		TextView icon = (TextView) view
				.findViewById(R.id.icon_type_description);
		TextView messagee = (TextView) view.findViewById(R.id.name);

		Button confirmed = (Button) view.findViewById(R.id.confirmed);
		confirmed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
				dialog.dismiss();
			}
		});

		Button retry = (Button) view.findViewById(R.id.retry);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                dialog.dismiss();

                // retry the request that failed
                if (requestType == 1) {
                    new FavoriteAddTask(ShopVODDetailsActivity.this,
                            ShopVODDetailsActivity.this).execute("video", balanceKey, serviceId);

                } else if (requestType == 2) {
                    new RemoveUserFavoritesTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(videoInfo.favId);
                }


			}
		});

		icon.setText("" + title);
		messagee.setText("" + message);

	}

    ImageView arrowImage;
    RelativeLayout castContainer;
    Bundle bundle;
    ImageButton backImage;
    TextView subTitleText;
    TextView readMoreText;
    TextView durationView2;
    TextView countText;
    RelativeLayout playButton;
    ImageButton closeImage;
    ImageButton closeImage2;
    ImageButton backButton;
    ImageButton favImage;
    String tabType;
    String selectedTag;
    String accessFlag;
    Boolean isPreviousTabNews = Boolean.FALSE;
    ArrayList<PackageItem> nltVideosList = new ArrayList<>();
    MenuItem shareActionItem;

    ArrayList<String> url_pkg_id_List;
    ArrayList<String> url_pkg_name_List;
    boolean isRelatedAvailable = false;
    boolean isPreview = false;
    boolean isThumbnail = false;
    private Locale mLocale;

    /**
     * Rebuilds the whole screen from the local service, package and video records for serviceId
     * and videoId, then picks which action buttons show and attaches every click handler. It can
     * run more than once, so each call replaces the listeners set by the one before it.
     */
    void fillView() {

        bottomBar.setVisibility(View.VISIBLE);
        ServicesDao serviceDatabase = new ServicesDao(ShopVODDetailsActivity.this);
        serviceDatabase.open();
        serviceInfo = serviceDatabase.getServiceById(serviceId);
        serviceDatabase.close();

        VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
        vodPackageDao.open();
        availablePackages = vodPackageDao.getPurchasedPackagesByType(serviceInfo.isMovie);
        if (availablePackages.size() > 0) {

        } else {

        }
        vodPackageDao.close();

        try {
            VideoDatabase videoDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
            videoDatabase.open();
            // Video rows are looked up by the compound key videoId + "_" + serviceId, so video
            // "42" in service "7" is stored under "42_7". If the lookup throws, videoInfo keeps
            // the value it held before this call.
            videoInfo = videoDatabase.getVideoById(videoId + "_" + serviceId);
            videoDatabase.close();
        } catch (Exception e) {
            Log.v("EXception", "" + e.getMessage());
        }

        // These three start hidden on every call; only the branches below turn them back on, so a
        // state that hit an earlier branch does not leak into a refresh.
        backImage.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);

        // Nothing below runs unless both records were found, so a missing service or video leaves
        // the screen with only the bottom bar shown.
        if (serviceInfo != null && videoInfo != null) {

            // Branch order matters. The first case that matches wins, so the most specific
            // combination (no free and no paid flag on a locked video) has to be tested before the
            // plain "locked" case that would also match it.
            if (serviceInfo.isFree.equals("0") && serviceInfo.isPpv.equals("0") && videoInfo.status.equals("locked")
            ) {
                // When owned packages have titles left for this kind, closeImage is the action
                // button; without them, backImage is shown in its place.
                if (availablePackages.size() > 0) {
                    favImage.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    closeImage2.setVisibility(View.GONE);
                    closeImage.setVisibility(View.VISIBLE);
                } else {
                    closeImage2.setVisibility(View.GONE);
                    countText.setText(getResources().getString(R.string.to_watch_please_subscribe) + " \"" + serviceInfo.name + "\"");
                    // The subscribe prompt is built here even though the count view stays hidden,
                    // so the text is ready if that view is made visible later.
                    countText.setVisibility(View.GONE);
                    backImage.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                }
            } else if (videoInfo.status.equals("locked")) {
                if (availablePackages.size() > 0) {
                    closeImage2.setVisibility(View.GONE);
                    closeImage.setVisibility(View.VISIBLE);
                    if (serviceInfo.isFree.equals("0") && serviceInfo.isPpv.equals("0")) {
                        backButton.setVisibility(View.VISIBLE);
                        favImage.setVisibility(View.GONE);
                    } else {
                        backButton.setVisibility(View.GONE);
                        favImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    closeImage.setVisibility(View.GONE);
                    closeImage2.setVisibility(View.VISIBLE);
                    favImage.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                }
            } else if (serviceInfo.isFree.equals("1") && serviceInfo.isPpv.equals("0") && videoInfo.status.equals("unlocked")) {

                favImage.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                closeImage.setVisibility(View.VISIBLE);
                closeImage2.setVisibility(View.GONE);
            } else if (videoInfo.status.equals("unlocked")) {
                closeImage.setVisibility(View.VISIBLE);
                closeImage2.setVisibility(View.GONE);
                if (serviceInfo.isFree.equals("0") && serviceInfo.isPpv.equals("0")) {
                    backButton.setVisibility(View.VISIBLE);
                    favImage.setVisibility(View.GONE);
                } else {
                    backButton.setVisibility(View.GONE);
                    favImage.setVisibility(View.VISIBLE);
                }
            } else if (videoInfo.status.equals("") && serviceInfo.isFree.equals("") && serviceInfo.isPpv.equals("")) {
                closeImage.setVisibility(View.GONE);
                closeImage2.setVisibility(View.GONE);
                backImage.setVisibility(View.GONE);
                favImage.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
            } else {
                closeImage.setVisibility(View.VISIBLE);
                closeImage2.setVisibility(View.GONE);
                favImage.setVisibility(View.GONE);
            }


            // Movies use the poster view and other content uses the wide thumbnail. In both cases
            // the same image is loaded a second time so it can be blurred into posterView as a
            // backdrop.
            if (serviceInfo.isMovie.equals("1")) {
                posterImage.setVisibility(View.VISIBLE);
                thumbnailImage.setVisibility(View.GONE);
                posterView.setVisibility(View.VISIBLE);
                MainActivity.imageLoader.displayImage(videoInfo.logo, posterImage, MainActivity.displayOptions);
                MainActivity.imageLoader.loadImage(videoInfo.logo, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            // Only images that loaded from a non-empty URI get blurred. A failure
                            // inside the blur is logged so that image problems never break the
                            // details screen.
                            if (!imageUri.equals("")) {
                                Blurry.with(ShopVODDetailsActivity.this)
                                        .radius(25).sampling(2)
                                        .from(loadedImage).into(posterView);
                            }
                        } catch (Exception e) {
                            Log.v("Blurry ex", "" + e.getMessage());
                        }

                    }
                });

            } else {
                posterImage.setVisibility(View.GONE);
                thumbnailImage.setVisibility(View.VISIBLE);
                MainActivity.imageLoader.displayImage(videoInfo.logo, thumbnailImage, MainActivity.displayOptions);
                posterView.setVisibility(View.VISIBLE);
                MainActivity.imageLoader.loadImage(videoInfo.logo, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        try {
                            if (!imageUri.equals("")) {
                                Blurry.with(ShopVODDetailsActivity.this)
                                        .radius(25).sampling(2)
                                        .from(loadedImage).into(posterView);
                            }
                        } catch (Exception e) {
                            Log.v("Blurry ex", "" + e.getMessage());
                        }
                    }
                });
            }

            String pageTitle = "";
            pageTitle = videoInfo.videoTitle;
            Log.v("Tarif", "5");

            titleText.setText(pageTitle);
            durationText.setText(getResources().getString(R.string.durations) + " " + videoInfo.duration);
            // The video id is kept so the share handler, which runs later, sends the same id that
            // was shown here.
            balanceKey = videoInfo.videoId;

            // The subtitle field holds the literal text "NULL" when there is no subtitle, and in
            // that case the view keeps whatever text it had before.
            if (!videoInfo.rating.equals("NULL")) {
                subTitleText.setText(" " + videoInfo.rating);
            }

            descriptionText.setText(videoInfo.videoDescription);


            // Collapse long descriptions to three lines behind a "read more" toggle
            descriptionText.post(new Runnable() {
                @Override
                public void run() {
                    pageIndex = descriptionText.
                            getLineCount();
                    if (pageIndex > 3) {
                        descriptionText.setMaxLines(3);
                        readMoreText.setText(getResources().getString(R.string.read_more));
                        readMoreLayout.setVisibility(View.VISIBLE);
                        arrowImage.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.arrow_downn));
                    } else if (pageIndex <= 3) {
                        {
                            descriptionText.setMaxLines(Integer.MAX_VALUE);
                            readMoreText.setVisibility(View.GONE);
                            readMoreLayout.setVisibility(View.GONE);

                            readMoreText.setText("");

                        }
                    } else {
                        descriptionText.setMaxLines(Integer.MAX_VALUE);

                        readMoreText.setText(getResources().getString(R.string.read_less));
                        readMoreLayout.setVisibility(View.VISIBLE);
                        arrowImage.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.arrow_upp));
                    }

                }
            });

            arrowImage.setSoundEffectsEnabled(false);
            readMoreLayout.setSoundEffectsEnabled(false);
            readMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The toggle state is read back from the label text, so both labels must stay
                    // distinct resource strings. A label that is neither one, such as the "" set
                    // for short descriptions, makes a tap do nothing.
                    if (readMoreText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.read_more))) {
                        descriptionText.setMaxLines(Integer.MAX_VALUE);
                        readMoreText.setText(getResources().getString(R.string.read_less));
                        arrowImage.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.arrow_upp));
                    } else if (readMoreText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.read_less))) {
                        descriptionText.setMaxLines(3);
                        readMoreText.setText(getResources().getString(R.string.read_more));
                        arrowImage.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.arrow_downn));
                    }
                }
            });

            arrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the arrow goes through the layout's handler so both stay in the same
                    // state.
                    readMoreLayout.performClick();
                }
            });

            Log.v("Fillview desc", videoInfo.videoDescription + " is_movieeee: " + serviceInfo.isMovie + " vidfav " + videoInfo.isFav);

            durationView2.setText(videoInfo.videoPrice);


            // A trailerId of "0" means there is no trailer, so the cast controls are hidden.
            if (videoInfo.videoTrailer.equals("0")) {
                castContainer.setVisibility(View.GONE);
                castButton.setVisibility(View.GONE);
            } else {
                castContainer.setVisibility(View.VISIBLE);
                castButton.setVisibility(View.VISIBLE);
            }


            contentLayout.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignore taps that come within a second of the last handled one
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    AppUtils.shareContent(ShopVODDetailsActivity.this, "Video", serviceId, balanceKey, "", videoInfo.videoTitle);
                }
            });
            populateRelatedVideos();
            setupFavouriteButton();

            castButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Every button below shares one last-tap timestamp, so a tap on any of them
                    // blocks taps on all the others for 1000 ms.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    } else {
                        mLastClickTime = SystemClock.elapsedRealtime();

                    }
                    if (AppUtils.isNetworkConnected(ShopVODDetailsActivity.this)) {

                        if (AppUtils.isConnectedToAllowedNetwork(ShopVODDetailsActivity.this)) {

                            try {

                                // Send to the active cast session when there is one
                                if (castErrorCount == 0 &&
                                        CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager()
                                                .getCurrentCastSession() != null &&
                                        CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager()
                                                .getCurrentCastSession().getRemoteMediaClient() != null) {

                                    new PaymentStatusTask().execute(videoInfo.videoTrailer);
                                    return;
                                }
                            } catch (Exception e) {
                                castErrorCount = -1;
                            }
                            showPurchaseAlert(videoInfo.videoTrailer);

                        } else {
                            AppUtils.showInfoDialog(ShopVODDetailsActivity.this, "", getResources().getString(R.string.twoGErrorSubTitle)
                                    + getResources().getString(R.string.twoGErrorSubTitle1));
                        }
                    } else {
                        AppUtils.showWifiFirstAccessDialog(ShopVODDetailsActivity.this);
                    }

                }
            });

            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    } else {
                        mLastClickTime = SystemClock.elapsedRealtime();
                    }
                    // The preview setting is read again on every tap, so a change made elsewhere
                    // applies without rebuilding the view.
                    preferences = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
                    String isPreview = preferences.getString(AppConfig.VOD_PREVIEW_KEY, "");
                    if (AppUtils.isNetworkConnected(ShopVODDetailsActivity.this)) {

                        if (AppUtils.isConnectedToAllowedNetwork(ShopVODDetailsActivity.this)) {
                            // In preview mode the server is asked for a preview. Otherwise the
                            // purchase flow runs from the local package tables.
                            if (isPreview.equals("1")) {
                                new GetContentPreviewTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(serviceInfo.id, videoInfo.videoId);
                            } else {
                                VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
                                vodPackageDao.open();
                                // The lists are cleared and then replaced with fresh query
                                // results, so data left from an earlier tap does not carry over.
                                packageList.clear();
                                availableVod.clear();
                                packageList = vodPackageDao.getPurchasedPackagesByType(serviceInfo.isMovie);
                                availableVod = vodPackageDao.getPackagesByTypeAndMinQuantity(serviceInfo.isMovie);
                                vodPackageDao.close();
                                // findSavedEntry may set foundInList to true, meaning it has
                                // already handled this tap. The flag is reset here so the next tap
                                // starts clean.
                                findSavedEntry();
                                if (foundInList) {
                                    foundInList = false;
                                    return;
                                }
                                // If there are packages and some VOD items are available, the
                                // purchase options load. If there are packages but no available
                                // VOD items, the plan dialog opens. With no packages at all, the
                                // controls are refreshed instead.
                                if (packageList.size() > 0) {
                                    if (availableVod.size() > 0) {
                                        loadPurchaseOptions();
                                    } else {
                                        showPlanDialog(true);
                                    }
                                } else {
                                    showSubscriptionDialog(false,  true, true);
                                }
                            }

                        } else {
                            showNetworkErrorDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.title_2g_3g_activity), "1");
                        }
                    } else {
                        AppUtils.showWifiFirstAccessDialog(ShopVODDetailsActivity.this);
                    }
                }
            });

            closeImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    } else {
                        mLastClickTime = SystemClock.elapsedRealtime();
                    }

                    if (AppUtils.isNetworkConnected(ShopVODDetailsActivity.this)) {

                        if (AppUtils.isConnectedToAllowedNetwork(ShopVODDetailsActivity.this)) {
                            // accessFlag must be set before this button can be tapped; a null
                            // value would throw here.
                            if (accessFlag.equals("1")) {
                                new GetContentPreviewTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(serviceInfo.id, videoInfo.videoId);
                            } else {
                                VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
                                vodPackageDao.open();
                                packageList.clear();
                                availableVod.clear();
                                packageList = vodPackageDao.getPurchasedPackagesByType(serviceInfo.isMovie);
                                availableVod = vodPackageDao.getPackagesByTypeAndMinQuantity(serviceInfo.isMovie);
                                vodPackageDao.close();
                                findSavedEntry();
                                if (foundInList) {
                                    foundInList = false;
                                    return;
                                }
                                if (packageList.size() > 0) {
                                    if (availableVod.size() > 0) {
                                        loadPurchaseOptions();
                                    } else {
                                        showPlanDialog(true);
                                    }
                                } else {

                                    // Unlike the other package flows, having no packages here
                                    // opens the purchase dialog rather than refreshing the
                                    // controls.
                                    showPurchaseDialog(true, true);

                                }
                            }

                        } else {
                            showNetworkErrorDialog(ShopVODDetailsActivity.this, getResources().getString(R.string.title_2g_3g_activity), "2");
                        }
                    } else {
                        AppUtils.showWifiFirstAccessDialog(ShopVODDetailsActivity.this);
                    }
                }
            });

            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    } else {
                        mLastClickTime = SystemClock.elapsedRealtime();
                    }

                    if (AppUtils.isNetworkConnected(ShopVODDetailsActivity.this)) {

                        if (AppUtils.isConnectedToAllowedNetwork(ShopVODDetailsActivity.this)) {
                            // This button runs one of three flows. A fully locked service with no
                            // free or paid flag goes to preview or purchase. A locked video goes
                            // through the same purchase steps. Anything else is treated as
                            // playable.
                            if (serviceInfo.isFree.equals("0") && serviceInfo.isPpv.equals("0")
                                    && videoInfo.status.equals("locked")
                                    && serviceInfo.status.equals("locked")
                            ) {

                                if (accessFlag.equals("1")) {
                                    new GetContentPreviewTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(serviceInfo.id, videoInfo.videoId);
                                } else {
                                    VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
                                    vodPackageDao.open();
                                    packageList.clear();
                                    availableVod.clear();
                                    packageList = vodPackageDao.getPurchasedPackagesByType(serviceInfo.isMovie);
                                    availableVod = vodPackageDao.getPackagesByTypeAndMinQuantity(serviceInfo.isMovie);
                                    vodPackageDao.close();
                                    findSavedEntry();
                                    if (foundInList) {
                                        foundInList = false;
                                        return;
                                    }
                                    if (packageList.size() > 0) {
                                        if (availableVod.size() > 0) {
                                            loadPurchaseOptions();
                                        } else {
                                            showPlanDialog(true);
                                        }
                                    } else {

                                        showSubscriptionDialog(false, true, true);
                                    }
                                }
                            } else if (videoInfo.status.equals("locked")
                            ) {
                                if (accessFlag.equals("1")) {
                                    new GetContentPreviewTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(serviceInfo.id, videoInfo.videoId);

                                } else {
                                    VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
                                    vodPackageDao.open();
                                    packageList.clear();
                                    availableVod.clear();
                                    packageList = vodPackageDao.getPurchasedPackagesByType(serviceInfo.isMovie);
                                    availableVod = vodPackageDao.getPackagesByTypeAndMinQuantity(serviceInfo.isMovie);
                                    vodPackageDao.close();
                                    findSavedEntry();
                                    if (foundInList) {
                                        foundInList = false;
                                        return;
                                    }
                                    if (packageList.size() > 0) {
                                        if (availableVod.size() > 0) {
                                            loadPurchaseOptions();
                                        } else {
                                            showPlanDialog(true);
                                        }
                                    } else {

                                        showSubscriptionDialog(false, true, true);
                                    }
                                }
                            } else {

                                try {
                                    if (castErrorCount == 0 &&
                                            CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession() != null &&
                                            CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession()
                                                    .getRemoteMediaClient() != null) {

                                        // On a cast session, series content (contentType "3")
                                        // first fetches the series playlist. Other content checks
                                        // payment status for its stream id before casting.
                                        if (videoInfo.isMovie.equals("3")) {
                                            new RetrieveSeriesPlaylistTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(serviceId);
                                        } else {
                                            new PaymentStatusTask().execute(videoInfo.videoId);
                                        }
                                        return;
                                    }
                                } catch (Exception e) {
                                    castErrorCount = -1;
                                }
                                playVideo(false);
                            }

                        } else {

                            // On a network that is not allowed, the message depends on whether
                            // this content could be bought. The purchasing notice appears when
                            // packages exist or when the service counts as owned, and the general
                            // network notice appears otherwise.
                            if (availablePackages.size() > 0) {

                                AppUtils.showInfoDialog(ShopVODDetailsActivity.this, "", getResources().getString(R.string.title_2g_3g_activity_purchasing));
                            } else {

                                if ((serviceInfo.isPpv.equals("1") && videoInfo.status.equals("unlocked"))
                                        || (serviceInfo.status.equals("unlocked") && serviceInfo.isPpv.equals("0") && serviceInfo.isFree.equals("0") && serviceInfo.isOwnership.equals("0")
                                        && purchaseList.size()>0)


                                ) {
                                    AppUtils.showInfoDialog(ShopVODDetailsActivity.this, "", getResources().getString(R.string.title_2g_3g_activity_purchasing));
                                } else {

                                    AppUtils.showInfoDialog(ShopVODDetailsActivity.this, "", getResources().getString(R.string.twoGErrorSubTitle1));
                                }
                            }


                        }
                    } else {
                        AppUtils.showWifiFirstAccessDialog(ShopVODDetailsActivity.this);
                    }
                }
            });


            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    } else {
                        mLastClickTime = SystemClock.elapsedRealtime();
                    }
                    showSubscriptionDialog();


                }
            });

            favImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    } else {
                        mLastClickTime = SystemClock.elapsedRealtime();
                    }
                    showPurchaseDialog();
                }
            });

            // When the screen is opened to continue watching, a purchase prompt pops up right
            // away. Services with no paid, free or rent flag get the subscription dialog, and the
            // rest get the purchase dialog.
            if (continueWatchingFlag.equals("1")) {
                if (serviceInfo.isPpv.equals("0") && serviceInfo.isFree.equals("0") && serviceInfo.isOwnership.equals("0")) {
                    showSubscriptionDialog(false, true, true);
                } else {
                    showPurchaseDialog(true, true);
                }
            }
        }
    }

    /**
     * These lists are replaced with fresh database query results on every purchase tap and are
     * never changed in place.
     */
    ArrayList<PackageItem> packageList = new ArrayList<>();
    ArrayList<PackageItem> availableVod = new ArrayList<>();
    ArrayList<PackageItem> availablePackages = new ArrayList<>();
    /**
     * This is set by findSavedEntry. Each caller resets it to false as soon as it reads true.
     */
    boolean foundInList = false;
    /**
     * This holds "1" when the screen should prompt for purchase as soon as it loads; fillView
     * reads it on every call.
     */
    String continueWatchingFlag = "";

    TextView countView;
    ImageButton toolbarButton;
    ImageButton actionButton;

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

            float price = Float.parseFloat(videoInfo.videoPrice);
            float strike_price = Float.parseFloat(videoInfo.oldVideoPrice);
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
                    if (Integer.valueOf(videoInfo.videoPrice) <= Integer.valueOf(settings.getString("balance", "0"))) {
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
                if(subscriptionInfo.isOwnership.equals("1")){
                    durationTextView.setText(getResources().getString(R.string.permanent_access));
                    balanceTextView.setText(videoInfo.videoPrice + " " + getResources().getString(R.string.currency));

                }
                else{
                    // durationHours is turned into days. Worked examples: 30 hours gives 1.25
                    // days, which splits into 1 day and 6 extra hours. 48 hours gives exactly 2
                    // days with 0 extra hours. 12 hours gives 0.5 days, which uses the hours-only
                    // branch showing 12. 0 hours hides the duration line.
                    float duration = Float.parseFloat(videoInfo.duration) / 24;

                    BigDecimal bd = new BigDecimal(duration);
                    int days = (int) duration;
                    String des_days = String.valueOf(days);
                    float extraHours = (float) (duration - days) * 24;
                    // Casting to int truncates toward zero, so any fraction of an hour is dropped.
                    // This differs from the package paths, which round with "%.0f".
                    int hours = (int) extraHours;

                    String des_hours = String.valueOf(hours);
                    balanceTextView.setText(videoInfo.videoPrice + " " + getResources().getString(R.string.currency));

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
            availablePackages = vodPackageDao.getPurchasedPackagesByType(subscriptionInfo.isMovie);
            boolean is_availablePkg = false;

            if (availablePackages.size() > 0) {
                package_title_text.setText(getResources().getString(R.string.owenedpackages));
                packageList.clear();

                ArrayList<PackageItem> newavailable_list = vodPackageDao.getPurchasedPackagesByType(subscriptionInfo.isMovie);
                availablePackages = newavailable_list;
                is_availablePkg = false;
            } else {
                package_title_text.setText(getResources().getString(R.string.purchased_packages));
                packageList.clear();

                ArrayList<PackageItem> newavailable_list = vodPackageDao.getPackagesByType(subscriptionInfo.isMovie);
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
                    ArrayList<PackageItem> item = vodPackageDao1.getPackagesByTypeAndMinQuantity(subscriptionInfo.isMovie);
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

                    if (selectedPackage.isPurchased.equals("1")) {
                        pkgUserId = selectedPackage.packageUserId;
                        AsyncTask task = new WatchVodFromPackageCall(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this)
                                .execute(new String[]{"pkg_usr_id_fk", selectedPackage.packageUserId}, new String[]{"pkg_price", selectedPackage.price}
                                        , new String[]{"pkg_duration", selectedPackage.duration}, new String[]{"video_id", videoInfo.videoId}
                                        , new String[]{"service_id", serviceId});
                        Log.v("packageId", selectedPackage.packageUserId + "packageId.package_user_id " + selectedPackage.packageUserId+" "+selectedPackage.duration+" "+videoInfo.videoName+" "+serviceId);
                    }else {
                        String packageId = packageList.get(position).packageId;
                        // Exactly one item ends up selected. Every item is cleared and then the
                        // one with a matching id is set. selectedId uses Integer.parseInt, so a
                        // non-numeric package id throws here.
                        for (int i = 0; i < packageList.size(); i++) {
                            PackageItem packageItem = packageList.get(i);
                            packageItem.selected = false;
                            String strPackageItemId = packageItem.packageId;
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
                        audioTracks = typeDao.getTypesByPackageIdWithoutUser(selectedPackage.packageId);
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
                                if(AppConfig.SETTING_ONE.equals("1")){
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
                                            .getString(R.string.ServiceName) + " " +selectedPackage.label+".");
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
                                    if (selectedPackage.oneTime.equals("1")){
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
                                                    .execute(new String[]{"pkg_id", selectedPackage.packageId}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}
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
                                            .execute(new String[]{"pkg_id", selectedPackage.packageId}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}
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
                    if (AppConfig.SETTING_ONE.equals("1")) {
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
                                .getString(R.string.ServiceName) + " " + videoInfo.videoName + ".");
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

                        float duration = Float.parseFloat(videoInfo.duration) / 24;

                        int days = (int) duration;
                        String des_days = String.valueOf(days);
                        BigDecimal bd = new BigDecimal(duration);
                        float extraHours = (float) (duration - days) * 24;
                        String des_hours = String.format("%.0f", extraHours);

                        titlee.setText(getResources().getString(R.string.userbalance)+ " ");
                        titleee.setText(videoInfo.videoPrice + " " + getResources().getString(R.string.currency));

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
                                        .execute(new String[]{"service_id", serviceId}, new String[]{"duration", videoInfo.duration}, new String[]{"balance", videoInfo.videoPrice}
                                                , new String[]{"object_name", videoInfo.videoName}, new String[]{"increaseSpeed", String.valueOf(isIncreaseSpeed)}, new String[]{"payment_mode", paymentMode});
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
                                .execute(new String[]{"service_id", serviceId}, new String[]{"duration", videoInfo.duration}, new String[]{"balance", videoInfo.videoPrice}
                                        , new String[]{"object_name", videoInfo.videoName}, new String[]{"increaseSpeed", String.valueOf(isIncreaseSpeed)});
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
                    if (!videoInfo.videoPrice.equals(videoInfo.oldVideoPrice)) {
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
                            if (Integer.valueOf(videoInfo.videoPrice) <= Integer.valueOf(settings.getString("balance", "0"))) {
                                buyTextView.setText(R.string.gift);
                            }
                        } catch (Exception ex) {
                            Log.v("Parse", ex.getMessage());
                        }
                    }
                    buyTextView.setText(R.string.buy);

                    if (!(subscriptionInfo == null)) {
                        if(subscriptionInfo.isOwnership.equals("1")){
                            durationTextView.setText(getResources().getString(R.string.permanent_access));
                            balanceTextView.setText(videoInfo.videoPrice + " " + getResources().getString(R.string.currency));

                        }
                        else{
                            float duration = Float.parseFloat(videoInfo.duration) / 24;

                            BigDecimal bd = new BigDecimal(duration);
                            int days = (int) duration;
                            String des_days = String.valueOf(days);
                            float extraHours = (float)(duration-days) * 24 ;
                            int hours = (int)extraHours;

                            String des_hours = String.valueOf(hours);
                            balanceTextView.setText(videoInfo.videoPrice + " " + getResources().getString(R.string.currency));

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

                    String packageId = packageList.get(0).packageId;

                    for (int i = 0; i < packageList.size(); i++) {
                        PackageItem packageItem = packageList.get(i);
                        packageItem.selected = false;
                        String strPackageItemId = packageItem.packageId;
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
                    audioTracks = typeDao.getTypesByPackageIdWithoutUser(selectedPackage.packageId);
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

                            if(AppConfig.SETTING_ONE.equals("1")) {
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
                                        .getString(R.string.ServiceName) + " " +selectedPackage.label+".");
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
                                if (selectedPackage.oneTime.equals("1")){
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
                                                .execute(new String[]{"pkg_id", selectedPackage.packageId}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}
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
                                        .execute(new String[]{"pkg_id", selectedPackage.packageId}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}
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

    String movieId = "";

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
            float price = Float.parseFloat(videoInfo.videoPrice);
            float subscriptionPrice = Float.parseFloat(videoInfo.oldVideoPrice);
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
                    if (Integer.valueOf(videoInfo.videoPrice) <= Integer.valueOf(sharedPreferences.getString("balance", "0"))) {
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
                if (subscriptionInfo.isOwnership.equals("1")) {
                    duration.setText(getResources().getString(R.string.permanent_access));
                    balance.setText(videoInfo.videoPrice + " " + getResources().getString(R.string.currency));
                } else {
                    // r is in hours and converted to days. For example, r = "10" gives days ≈
                    // 0.417, day = 0 and hours truncated to 10, using the "hours only" layout. r =
                    // "48" gives day = 2 and hours = 0, using the "days only" layout.
                    float days = Float.parseFloat(videoInfo.duration) / 24;
                    BigDecimal bd = new BigDecimal(days);
                    int day = (int) days;
                    String day_valid_for = String.valueOf(day);
                    float hours = (days - day) * 24;
                    int o = (int) hours;
                    String hour_valid_for = String.valueOf(o);

                    balance.setText(videoInfo.videoPrice + " " + getResources().getString(R.string.currency));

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
            availablePackages = vodPackageDao.getUnpurchasedPackagesByType(subscriptionInfo.isMovie);
            packageTitle.setText(getResources().getString(R.string.purchased_packages));
            packageList.clear();
            availablePackages = vodPackageDao.getUnpurchasedPackagesByType(subscriptionInfo.isMovie);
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
                    String selectedValue = packageList.get(position).packageId;

                    for (int i = 0; i < packageList.size(); i++) {
                        packageList.get(i).selected = false;
                        String str_id = packageList.get(i).packageId;
                        if (str_id.equals(selectedValue)) {
                            packageList.get(i).selected = true;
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
                    audioTracks = vodPackageTypeDao.getTypesByPackageIdWithoutUser(selectedPackage.packageId);

                    vodPackageTypeDao.close();
                    detailAdapter2 = new EpisodeAdapter(ShopVODDetailsActivity.this, audioTracks);
                    packages_gridview.setAdapter(detailAdapter2);

                    package_linearlayout_not_clicked.setVisibility(View.GONE);
                    package_linearlayout_clicked.setVisibility(View.VISIBLE);

                    float days = Float.parseFloat(selectedPackage.duration) / 24;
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
                    String value = selectedPackage.price;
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
                            if (needsContactsPermission()) {

                                requestContactsPermission();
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
                    if (needsContactsPermission()) {

                        requestContactsPermission();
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
                    if (!videoInfo.videoPrice.equals(videoInfo.oldVideoPrice)) {
                        discount_percentage.setText(" " + percentage + "%");
                    } else {
                        discount_percentage.setVisibility(View.GONE);

                    }
                    balance.setVisibility(View.GONE);
                    if (!AppConfig.STATUS_ON.equals("1")) {
                        try {
                            if (Integer.valueOf(videoInfo.videoPrice) <= Integer.valueOf(sharedPreferences.getString("balance", "0"))) {
                                buyText.setText(R.string.gift);
                            }

                        } catch (Exception e) {

                            Log.v("Parse", e.getMessage());
                        }
                    }
                    buyText.setText(R.string.gift);
                    if (subscriptionInfo != null) {

                        if (subscriptionInfo.isOwnership.equals("1")) {
                            duration.setText(getResources().getString(R.string.permanent_access));
                            balance.setText(videoInfo.videoPrice + " " + getResources().getString(R.string.currency));

                        } else {
                            // Same hour-to-day conversion as the initial setup. For example, r =
                            // "30" gives 1 day and 6 hours.
                            float days = Float.parseFloat(videoInfo.duration) / 24;
                            BigDecimal bd = new BigDecimal(days);
                            int day = (int) days;
                            String day_valid_for = String.valueOf(day);
                            float hours = (days - day) * 24;
                            int o = (int) hours;
                            String hour_valid_for = String.valueOf(o);

                            balance.setText(videoInfo.videoPrice + " " + getResources().getString(R.string.currency));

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
                        packageList.get(i).selected = false;
                        String str_id = packageList.get(i).packageId;
                        if (str_id.equals(selectedPackage.packageId)) {
                            packageList.get(i).selected = true;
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

                    audioTracks = vodPackageTypeDao.getTypesByPackageIdWithoutUser(selectedPackage.packageId);

                    vodPackageTypeDao.close();
                    detailAdapter2 = new EpisodeAdapter(ShopVODDetailsActivity.this, audioTracks);
                    packages_gridview.setAdapter(detailAdapter2);
                    parent_linear_layout.setVisibility(View.GONE);
                    package_linearlayout_not_clicked.setVisibility(View.GONE);
                    package_linearlayout_clicked.setVisibility(View.VISIBLE);

                    // The package duration field g is in hours. For example, g = "36" gives days =
                    // 1.5, day = 1 and hours = 12.0, shown as 1 day 12 hours. g = "0" gives days
                    // == 0, which this branch shows as permanent access.
                    float days = Float.parseFloat(selectedPackage.duration) / 24;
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
                    String value = selectedPackage.price;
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
                            if (needsContactsPermission()) {

                                requestContactsPermission();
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

    TextView titleText, categoryText, durationText, descriptionText;
    PackagesVodAdapter packageAdapter2;
    ArrayList<String> labels;
    String category = "";

    private long lastClickTime = 0;


    // Requests the content link of a video, stores it and plays it on the cast device if one is connected.
    class PaymentStatusTask extends AsyncTask<String, Void, Void> {
        Activity activity;
        int responseCode = 0;
        String responseString = "";
        SharedPreferences shared;
        Dialog dialog;


        public PaymentStatusTask() {
            shared = getSharedPreferences(AppConfig.PREFS_NAME, 0);
            dialog = AppUtils.createLoadingDialogSafe(ShopVODDetailsActivity.this);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String auth = shared.getString("auth", "");
                if (!auth.equals("")) {


                    // Nothing is sent when the stored "auth" value is empty; responseCode then
                    // stays 0 and onPostExecute falls through to the generic error dialog.
                    URL url = new URL(AppConfig.CONTENT_LINK_URL);
                    // A LinkedHashMap keeps the insertion order, so the form body always lists
                    // auth, service_id, the optional object_name and pkg_usr_id_fk, then video_id.
                    Map<String, Object> postParams = new LinkedHashMap<>();
                    postParams.put("auth", auth);


                    postParams.put("service_id", serviceId);
                    Log.v("service_id", serviceId + "");


                    // objectName has no initial value, so it must be set before the task runs; a
                    // null here throws, is caught below, and no request is made.
                    if (!objectName.equals("")) {
                        postParams.put("object_name", objectName);
                        Log.v("VideoNamee", objectName + "");
                    }
                    // pkg_usr_id_fk is sent only when pkgUserId is non-empty, so an empty value
                    // leaves the field out instead of posting "pkg_usr_id_fk=".
                    if (!pkgUserId.equals(""))
                        {
                            postParams.put("pkg_usr_id_fk",pkgUserId);
                            Log.v("pkg_usr_id_fk",pkgUserId+"");
                        }

                    // params[0] must be present: the task expects to be executed with the video id
                    // as its first argument.
                    postParams.put("video_id", params[0]);
                    Log.v("video_id", params[0] + "");

                    // Each key and value is URL-encoded as UTF-8 and joined with '&', e.g.
                    // service_id=12&video_id=7; values are converted with String.valueOf before
                    // encoding.
                    StringBuilder postData = new StringBuilder();
                    for (Map.Entry<String, Object> param : postParams.entrySet()) {
                        if (postData.length() != 0) postData.append('&');
                        postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                        postData.append('=');
                        postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                    }
                    byte[] postDataBytes = postData.toString().getBytes("UTF-8");


                    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // The body is written before connect(); writing to the output stream already
                    // opens the connection, so the later connect() call has no further effect.
                    connection.getOutputStream().write(postDataBytes);

                    connection.connect();
                    responseCode = connection.getResponseCode();


                    StringBuffer buffer = new StringBuffer();
                    InputStream inputStream;

                    // The body is read from the error stream for any code other than 200, so a 400
                    // or 401 still leaves its JSON in responseString for the status branch in
                    // onPostExecute.
                    if (responseCode == HttpsURLConnection.HTTP_OK)
                        inputStream = new BufferedInputStream(connection.getInputStream());
                    else
                        inputStream = new BufferedInputStream(connection.getErrorStream());


                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

                    String inputLine = "";
                    while ((inputLine = br.readLine()) != null) {
                        buffer.append(inputLine);
                    }
                    responseString = buffer.toString();

                    Log.v("shopvodlllll", responseString + "");


                }
            } catch (Exception ex) {
                // Any failure leaves responseCode at 0, or at the value already read, and
                // onPostExecute decides what to show from that.
                Log.v("MainActivity Async", ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                if (dialog != null)
                    if (dialog.isShowing())
                        dialog.dismiss();

                // Only a 200 with status "Success" and a non-null "msg" is treated as a content
                // link; a 200 without those fields changes nothing and shows no error.
                if (responseCode == 200) {

                    String link = "";
                    if (!responseString.equals("")) {
                        JSONObject jsonObject = new JSONObject(responseString);

                        if (!jsonObject.isNull("status") && jsonObject.getString("status").equals("Success") && !jsonObject.isNull("msg")) {

                            // An empty packageUserId stores the link as a service record;
                            // otherwise the video is marked "unlocked" in the video database and
                            // reread under the key videoId + "_" + serviceId.
                            if (videoInfo.pkId.equals("")) {
                                ServicesDao database = new ServicesDao(ShopVODDetailsActivity.this);
                                database.open();
                                ServiceInfo serv = new ServiceInfo();
                                serv.id = serviceId;
                                serv.link = jsonObject.getString("msg");
                                link = serv.link;
                                database.updateLinkAndUnlock(serv);
                                serviceInfo = database.getServiceById(serviceId);
                                database.close();
                            } else {
                                VideoDatabase vDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
                                vDatabase.open();
                                videoInfo.status = "unlocked";
                                ServicesDao database = new ServicesDao(ShopVODDetailsActivity.this);
                                database.open();

                                ServiceInfo serv = new ServiceInfo();
                                serv.id = serviceId;
                                serv.link = jsonObject.getString("msg");
                                link = serv.link;
                                vDatabase.updateStatus(videoInfo);
                                serviceInfo = database.getServiceById(serviceId);
                                // The reread uses serviceId, while the locked branch below builds
                                // the key from videoInfo.serviceId; both must match the key used
                                // when the video was stored.
                                videoInfo = vDatabase.getVideoById(videoInfo.videoId + "_" + serviceId);
                                Log.v("serv.link", serviceInfo.link + "");


                                database.close();
                                vDatabase.close();

                            }
                            /*GO TO PLAYER*/

                            try {

                                // After one cast failure castErrorCount becomes -1 and cast
                                // playback is not tried again for the life of this activity.
                                if (castErrorCount == 0) {
                                    if (CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                        RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
                                        int message = remoteMediaClient.getPlayerState();
                                        // A new load is sent unless the receiver already holds
                                        // this same link and is not idle; in that case only the
                                        // expanded controls are opened.
                                        if (!(remoteMediaClient.getMediaInfo() != null && remoteMediaClient.getMediaInfo().getMetadata() != null && link.equals(remoteMediaClient
                                                .getMediaInfo().getContentId())) || message == MediaStatus.PLAYER_STATE_IDLE) {
                                            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                            mediaMetadata.putString(MediaMetadata.KEY_TITLE, videoInfo.videoTitle);
                                            mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
                                            mediaMetadata.addImage(new WebImage(Uri.parse(videoInfo.logo)));
                                            mediaMetadata.addImage(new WebImage(Uri.parse(videoInfo.logo)));
                                            Log.v("serv.link URL", link);
                                            MediaInfo mediaInfo = new MediaInfo.Builder(link)
                                                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                    .setContentType("videos/mp4")
                                                    .setMetadata(mediaMetadata)
                                                    .build();


                                            // The first status update from the receiver starts
                                            // ExpandedControlsActivity; the callback then removes
                                            // itself.
                                            remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                                @Override
                                                public void onStatusUpdated() {
                                                    super.onStatusUpdated();
                                                    remoteMediaClient.unregisterCallback(this);
                                                    Intent intent = new Intent(ShopVODDetailsActivity.this, ExpandedControlsActivity.class);
                                                    startActivity(intent);
                                                }

                                                @Override
                                                public void onMetadataUpdated() {
                                                    super.onMetadataUpdated();

                                                }

                                                @Override
                                                public void onQueueStatusUpdated() {
                                                    super.onQueueStatusUpdated();
                                                }

                                                @Override
                                                public void onPreloadStatusUpdated() {
                                                }

                                                @Override
                                                public void onSendingRemoteMediaRequest() {
                                                }

                                                @Override
                                                public void onAdBreakStatusUpdated() {
                                                }
                                            });
                                            remoteMediaClient.load(new MediaLoadRequestData.Builder()
                                                    .setMediaInfo(mediaInfo)
                                                    .setAutoplay(true)
                                                    .setCurrentTime(0).build());
                                        } else {
                                            Intent intent = new Intent(ShopVODDetailsActivity.this, ExpandedControlsActivity.class);
                                            startActivity(intent);
                                        }

                                    }

                                }
                            }catch (Exception ex) {
                                castErrorCount = -1;
                            }

                            // hasPending and bought are set even when no cast session exists, so
                            // fillView shows the item as purchased whether or not playback
                            // started.
                            hasPending = true;
                            bought = true;
                            fillView();
                        }
                    }


                } else if (responseCode == 204 || responseCode == 400 || responseCode == 401) {

                    if (!responseString.equals(""))
                        if (!new JSONObject(responseString).isNull("status"))
                            if (!videoInfo.pkId.equals("")) {
                                VideoDatabase vDatabase = new VideoDatabase(ShopVODDetailsActivity.this);
                                vDatabase.open();
                                videoInfo = vDatabase.getVideoById(videoInfo.videoId + "_" + videoInfo.serviceId);
                                // getVideoById can return null here, which is why videoInfo is
                                // checked before it is relocked.
                                if (videoInfo != null) {
                                    videoInfo.status = "locked";
                                    vDatabase.updateStatus(videoInfo);
                                    Log.v("onPostExecute", " " + videoInfo.status.toString());
                                }
                                vDatabase.close();
                                fillView();
                            }

                } else {
                    AppUtils.showGenericErrorDialog(ShopVODDetailsActivity.this);
                    Log.v("Shop", "1");
                }
            } catch (Exception ex) {
                android.util.Log.v("Catch Shop", "1");
            }


        }


    }

    /**
     * Opens the dialog that lists purchased packages matching the service type; the
     * isPackageSelected argument is not read.
     */
    void showPlanDialog(boolean isPackageSelected) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShopVODDetailsActivity.this);
        View convertView = (View) ShopVODDetailsActivity.this.getLayoutInflater().inflate(R.layout.package_purchased_plan_new_row, null);
        builder.setView(convertView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        ServicesDao database = new ServicesDao(ShopVODDetailsActivity.this);
        database.open();
        // The service is reread from the database so that serviceInfo.isMovie matches what was stored
        // before the labels and packages are chosen.
        serviceInfo = database.getServiceById(serviceId);
        database.close();


        TextView header = (TextView) convertView.findViewById(R.id.packagetext);


        TextView moviecost = (TextView) convertView.findViewById(R.id.movie_text);
        TextView movieBalacneText = (TextView) convertView.findViewById(R.id.movie_desc);

        ListView packageListView = (ListView) convertView.findViewById(R.id.packagelist);
        packageListView.setFocusableInTouchMode(true);
        packageListView.setFocusable(true);

        // Types "0" to "3" map to clips, movies, episodes and plays; any other type leaves the
        // label as just "1".
        String VodType = "";
        if (serviceInfo.isMovie.equals("0"))
            VodType = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.clips);
        if (serviceInfo.isMovie.equals("1"))
            VodType = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.movies);
        if (serviceInfo.isMovie.equals("2"))
            VodType = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.episodes);
        if (serviceInfo.isMovie.equals("3"))
            VodType = " " + ShopVODDetailsActivity.this.getResources().getString(R.string.plays);


        SpannableString str = new SpannableString("1" + VodType);
        // Only the first character, the "1", is enlarged by 1.5 times and drawn in white.
        str.setSpan(new RelativeSizeSpan(1.50f), 0, 1, 0);
        str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1, 0);
        moviecost.setText(str);
        movieBalacneText.setText(this.getResources().getString(R.string.deducted_from));
        header.setText(this.getResources().getString(R.string.owenedpackages));

        ImageView iv = (ImageView) convertView.findViewById(R.id.movie_image);

        MainActivity.imageLoader.displayImage(videoInfo.logo, iv, MainActivity.displayOptions);


        VodPackageDao packageDao = new VodPackageDao(ShopVODDetailsActivity.this);
        packageDao.open();
        // packageList is cleared and refilled rather than replaced, so the list object handed to
        // the adapter is always this same field.
        packageList.clear();
        availablePackages = packageDao.getPurchasedPackagesByType(serviceInfo.isMovie);
        packageList.addAll(availablePackages);
        packageDao.close();


        packageAdapter2 = new PackagesVodAdapter(this, packageList, ShopVODDetailsActivity.this, serviceInfo.isMovie);
        packageListView.setAdapter(packageAdapter2);


    }

    /**
     * The duration argument is passed on unchanged to the trailer player together with this
     * service id and the video title.
     */
    void showPurchaseAlert(String duration) {
        AppUtils.openTrailerPlayer(this, serviceId, duration, videoInfo.videoTitle);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
