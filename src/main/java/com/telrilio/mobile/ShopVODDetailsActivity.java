package com.telrilio.mobile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.exoplayer2.util.Util;
import com.telrilio.classes.CastManager;
import com.telrilio.database.VideoDatabase;
import com.telrilio.mobile.home.adapters.CommentAdapter;
import com.telrilio.mobile.home.adapters.DurationPriceAdapter;
import com.telrilio.mobile.home.adapters.EpisodeAdapter;
import com.telrilio.mobile.home.adapters.MayAlsoLikeMoviesAdapter;
import com.telrilio.mobile.home.adapters.PackageListAdapter;
import com.telrilio.mobile.home.adapters.PackagesVodAdapter;
import com.telrilio.mobile.home.adapters.ServicePricesAdapter2;
import com.telrilio.servercalls.FavoriteAddTask;
import com.telrilio.servercalls.RemoveUserFavoritesTask;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.StringQuadCallback;

import model.BundleInfo;
import model.PackageItem;
import model.PackageModel;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Details screen for one video: shows favourite state, the "may also like" strip and menu icon
 * tinting; receives task results through StatusCallback and StringQuadCallback.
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
    TextView mayAlsoLikeText;
    ImageButton shareButton;
    ServicePricesAdapter2 servicePricesAdapter;
    int position;
    EditText postComment;
    ScrollView scrollView;
    MayAlsoLikeMoviesAdapter mayAlsoLikeMoviesAdapter;
    PackagesVodAdapter packagesVodAdapter;
    EpisodeAdapter episodeAdapter;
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
    ArrayList<PackageItem> packageList = new ArrayList<>();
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
    if (videoInfo.favorite.equals("1")) {
        favouriteButton.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.favorite_clicked));
    } else {
        favouriteButton.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.favourite));
    }
    favouriteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // ignore repeated taps within two seconds
                if (SystemClock.elapsedRealtime() - ShopVODDetailsActivity.getLastPosition(ShopVODDetailsActivity.this) > 2000) {
                    // Stamped before the task starts, so a second tap within 2000 ms is dropped
                    // even if the first request fails.
                    ShopVODDetailsActivity.setLastPosition(ShopVODDetailsActivity.this, SystemClock.elapsedRealtime());
                    if (videoInfo.favorite != null) {
                        if (videoInfo.favorite.equals("1")) {
                            // Removal is keyed by favoriteId, while adding uses the type "video"
                            // plus contentId and serviceId.
                            new RemoveUserFavoritesTask(ShopVODDetailsActivity.this,
                                    ShopVODDetailsActivity.this).execute(videoInfo.favoriteId);
                        } else {
                            AsyncTask<String, Void, Void> task = new FavoriteAddTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                            task.execute("video", contentId, serviceId);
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
            data[0] = videoInfo.id;
            data[1] = videoInfo.name;
            data[2] = videoInfo.imageUrl;
            data[3] = videoInfo.lockStatus;
            data[4] = videoInfo.badge;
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
            serviceid.setText(relatedVideos.get(i).id);
            moviename.setText(relatedVideos.get(i).name);
            MainActivity.imageLoader.k(relatedVideos.get(i).imageUrl, serviceimage, MainActivity.displayOptions);
            // Both branches hide the lock image and clear the overlay; a locked item only differs
            // in bringing the overlay and lock image to the front.
            if (relatedVideos.get(i).lockStatus.equals("locked")) {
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
            if (relatedVideos.get(i).badge.equals("0")) {
                newservice.setVisibility(View.GONE);
            } else {
                if (relatedVideos.get(i).badge.equals("1")) {
                    newservice.setVisibility(View.VISIBLE);
                    newservice.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.newservice));
                } else if (relatedVideos.get(i).badge.equals("2")) {
                    newservice.setVisibility(View.VISIBLE);
                    newservice.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.hot));
                } else if (relatedVideos.get(i).badge.equals("3")) {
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
                    if (!videoId.equals(relatedVideos.get(j).id)) {
                        videoId = relatedVideos.get(j).id;
                        contentId = relatedVideos.get(j).contentId;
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
        if (subscriptionInfo.mayAlsoLikeEnabled.equals("1")) {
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
    private boolean requestContactsPermission() {
        if (needsContactsPermission()) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 150);
            return true;
        }
        return false;
    }

    @TargetApi(23)
    private boolean needsContactsPermission() {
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

}
