package com.telrilio.mobile;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.android.gms.cast.framework.CastContext;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.CastManager;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.mobile.home.adapters.DurationPriceAdapter;
import com.telrilio.mobile.home.adapters.MayAlsoLikeMoviesAdapter;
import com.telrilio.servercalls.GetContentPreviewTask;
import com.telrilio.servercalls.RetrieveSeriesPlaylistTask;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.StringQuadCallback;
import imageloader.ImageLoadListener;
import jp.wasabeef.blurry.Blurry;
import model.PackageItem;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;
import java.util.ArrayList;
import java.util.Locale;

// Shows a video's details and subscription state and wires up the buttons that play,
// purchase, share or reset the view.
public class ShopVODDetailsActivity extends AppCompatActivity implements StatusCallback, StringQuadCallback {
    ImageView arrowImage;
    RelativeLayout castContainer;
    LinearLayout bottomBar;
    ImageButton castButton;
    Bundle bundle;
    SharedPreferences preferences;
    ImageView thumbnailImage;
    ImageButton backImage;
    ImageView posterImage;
    ImageView posterView;
    int selectedId;
    RelativeLayout contentLayout;
    ImageButton shareButton;
    TextView titleText;
    TextView subTitleText;
    TextView descriptionText;
    TextView readMoreText;
    TextView durationText;
    TextView durationView2;
    TextView countText;
    RelativeLayout playButton;
    ImageButton closeImage;
    ImageButton closeImage2;
    int pageIndex = 0;
    LinearLayout readMoreLayout;
    ImageButton backButton;
    ImageButton favImage;
    String tabType;
    String selectedTag;

    String serviceId = "";
    String videoId = "";
    String accessFlag;
    Boolean isPreviousTabNews = Boolean.FALSE;
    ArrayList<PackageItem> nltVideosList = new ArrayList<>();
    int selectedPosition;
    MenuItem shareActionItem;

    ArrayList<ServiceItem> purchaseList;
    MayAlsoLikeMoviesAdapter mayAlsoLikeMoviesAdapter;
    String balanceKey = "";

    ArrayList<String> url_pkg_id_List;
    ArrayList<String> url_pkg_name_List;
    boolean isRelatedAvailable = false;
    boolean isPreview = false;
    boolean isThumbnail = false;

    VideoInfo videoInfo = new VideoInfo();
    ServiceInfo serviceInfo = new ServiceInfo();
    CastManager castManager;
    private Locale mLocale;

    DurationPriceAdapter durationPriceAdapter;

    int castErrorCount;

    boolean isFirstLoad = true;

    /**
     * Rebuilds the whole screen from the local service, package and video records for serviceId
     * and videoId, then picks which action buttons show and attaches every click handler. It can
     * run more than once, so each call replaces the listeners set by the one before it.
     */
    void fillView() {

        bottomBar.setVisibility(View.VISIBLE);
        ServiceDatabase serviceDatabase = new ServiceDatabase(ShopVODDetailsActivity.this);
        serviceDatabase.open();
        serviceInfo = serviceDatabase.getServiceById(serviceId);
        serviceDatabase.close();

        VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
        vodPackageDao.open();
        availablePackages = vodPackageDao.getPackages(serviceInfo.isMovie);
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
            if (serviceInfo.freeFlag.equals("0") && serviceInfo.paidFlag.equals("0") && videoInfo.lockStatus.equals("locked")
            ) {
                // When packages are available for this content kind, closeImage is the action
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
            } else if (videoInfo.lockStatus.equals("locked")) {
                if (availablePackages.size() > 0) {
                    closeImage2.setVisibility(View.GONE);
                    closeImage.setVisibility(View.VISIBLE);
                    if (serviceInfo.freeFlag.equals("0") && serviceInfo.paidFlag.equals("0")) {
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
            } else if (serviceInfo.freeFlag.equals("1") && serviceInfo.paidFlag.equals("0") && videoInfo.lockStatus.equals("unlocked")) {

                favImage.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                closeImage.setVisibility(View.VISIBLE);
                closeImage2.setVisibility(View.GONE);
            } else if (videoInfo.lockStatus.equals("unlocked")) {
                closeImage.setVisibility(View.VISIBLE);
                closeImage2.setVisibility(View.GONE);
                if (serviceInfo.freeFlag.equals("0") && serviceInfo.paidFlag.equals("0")) {
                    backButton.setVisibility(View.VISIBLE);
                    favImage.setVisibility(View.GONE);
                } else {
                    backButton.setVisibility(View.GONE);
                    favImage.setVisibility(View.VISIBLE);
                }
            } else if (videoInfo.lockStatus.equals("") && serviceInfo.freeFlag.equals("") && serviceInfo.paidFlag.equals("")) {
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
                MainActivity.imageLoader.displayImage(videoInfo.imageUrl, posterImage, MainActivity.imageOptions);
                MainActivity.imageLoader.loadImage(videoInfo.imageUrl, new ImageLoadListener() {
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
                MainActivity.imageLoader.displayImage(videoInfo.imageUrl, thumbnailImage, MainActivity.imageOptions);
                posterView.setVisibility(View.VISIBLE);
                MainActivity.imageLoader.loadImage(videoInfo.imageUrl, new ImageLoadListener() {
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
            pageTitle = videoInfo.title;
            Log.v("Tarif", "5");

            titleText.setText(pageTitle);
            durationText.setText(getResources().getString(R.string.durations) + " " + videoInfo.duration);
            // The video id is kept so the share handler, which runs later, sends the same id that
            // was shown here.
            balanceKey = videoInfo.videoId;

            // The subtitle field holds the literal text "NULL" when there is no subtitle, and in
            // that case the view keeps whatever text it had before.
            if (!videoInfo.subtitle.equals("NULL")) {
                subTitleText.setText(" " + videoInfo.subtitle);
            }

            descriptionText.setText(videoInfo.description);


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

            Log.v("Fillview desc", videoInfo.description + " is_movieeee: " + serviceInfo.isMovie + " vidfav " + videoInfo.favouriteStatus);

            durationView2.setText(videoInfo.extraInfo);


            // A trailerId of "0" means there is no trailer, so the cast controls are hidden.
            if (videoInfo.trailerId.equals("0")) {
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
                    if (SystemClock.elapsedRealtime() - getLastPosition(ShopVODDetailsActivity.this) < 1000) {
                        return;
                    }
                    AppUtils.shareContent(ShopVODDetailsActivity.this, "Video", serviceId, balanceKey, "", videoInfo.title);
                }
            });
            populateRelatedVideos();
            setupFavouriteButton();

            castButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Every button below shares one last-tap timestamp, so a tap on any of them
                    // blocks taps on all the others for 1000 ms.
                    if (SystemClock.elapsedRealtime() - getLastPosition(ShopVODDetailsActivity.this) < 1000) {
                        return;
                    } else {
                        setLastPosition(ShopVODDetailsActivity.this, SystemClock.elapsedRealtime());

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

                                    new PaymentStatusTask().execute(videoInfo.trailerId);
                                    return;
                                }
                            } catch (Exception e) {
                                castErrorCount = -1;
                            }
                            showPurchaseAlert(videoInfo.trailerId);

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

                    if (SystemClock.elapsedRealtime() - getLastPosition(ShopVODDetailsActivity.this) < 1000) {
                        return;
                    } else {
                        setLastPosition(ShopVODDetailsActivity.this, SystemClock.elapsedRealtime());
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
                                packageList = vodPackageDao.getPackages(serviceInfo.isMovie);
                                availableVod = vodPackageDao.getAvailableVod(serviceInfo.isMovie);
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
                                    refreshControls(ShopVODDetailsActivity.this, false,  true, true);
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

                    if (SystemClock.elapsedRealtime() - getLastPosition(ShopVODDetailsActivity.this) < 1000) {
                        return;
                    } else {
                        setLastPosition(ShopVODDetailsActivity.this, SystemClock.elapsedRealtime());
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
                                packageList = vodPackageDao.getPackages(serviceInfo.isMovie);
                                availableVod = vodPackageDao.getAvailableVod(serviceInfo.isMovie);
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


                    if (SystemClock.elapsedRealtime() - getLastPosition(ShopVODDetailsActivity.this) < 1000) {
                        return;
                    } else {
                        setLastPosition(ShopVODDetailsActivity.this, SystemClock.elapsedRealtime());
                    }

                    if (AppUtils.isNetworkConnected(ShopVODDetailsActivity.this)) {

                        if (AppUtils.isConnectedToAllowedNetwork(ShopVODDetailsActivity.this)) {
                            // This button runs one of three flows. A fully locked service with no
                            // free or paid flag goes to preview or purchase. A locked video goes
                            // through the same purchase steps. Anything else is treated as
                            // playable.
                            if (serviceInfo.freeFlag.equals("0") && serviceInfo.paidFlag.equals("0")
                                    && videoInfo.lockStatus.equals("locked")
                                    && serviceInfo.lockStatus.equals("locked")
                            ) {

                                if (accessFlag.equals("1")) {
                                    new GetContentPreviewTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(serviceInfo.id, videoInfo.videoId);
                                } else {
                                    VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
                                    vodPackageDao.open();
                                    packageList.clear();
                                    availableVod.clear();
                                    packageList = vodPackageDao.getPackages(serviceInfo.isMovie);
                                    availableVod = vodPackageDao.getAvailableVod(serviceInfo.isMovie);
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

                                        refreshControls(ShopVODDetailsActivity.this, false, true, true);
                                    }
                                }
                            } else if (videoInfo.lockStatus.equals("locked")
                            ) {
                                if (accessFlag.equals("1")) {
                                    new GetContentPreviewTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(serviceInfo.id, videoInfo.videoId);

                                } else {
                                    VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
                                    vodPackageDao.open();
                                    packageList.clear();
                                    availableVod.clear();
                                    packageList = vodPackageDao.getPackages(serviceInfo.isMovie);
                                    availableVod = vodPackageDao.getAvailableVod(serviceInfo.isMovie);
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

                                        refreshControls(ShopVODDetailsActivity.this, false, true, true);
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
                                        if (videoInfo.contentType.equals("3")) {
                                            new RetrieveSeriesPlaylistTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(serviceId);
                                        } else {
                                            new PaymentStatusTask().execute(videoInfo.streamId);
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

                                if ((serviceInfo.paidFlag.equals("1") && videoInfo.lockStatus.equals("unlocked"))
                                        || (serviceInfo.lockStatus.equals("unlocked") && serviceInfo.paidFlag.equals("0") && serviceInfo.freeFlag.equals("0") && serviceInfo.rentFlag.equals("0")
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

                    if (SystemClock.elapsedRealtime() - getLastPosition(ShopVODDetailsActivity.this) < 1000) {
                        return;
                    } else {
                        setLastPosition(ShopVODDetailsActivity.this, SystemClock.elapsedRealtime());
                    }
                    resetViews(ShopVODDetailsActivity.this);


                }
            });

            favImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (SystemClock.elapsedRealtime() - getLastPosition(ShopVODDetailsActivity.this) < 1000) {
                        return;
                    } else {
                        setLastPosition(ShopVODDetailsActivity.this, SystemClock.elapsedRealtime());
                    }
                    openPurchasePage();
                }
            });

            // When the screen is opened to continue watching, a purchase prompt pops up right
            // away. Services with no paid, free or rent flag get the subscription dialog, and the
            // rest get the purchase dialog.
            if (continueWatchingFlag.equals("1")) {
                if (serviceInfo.paidFlag.equals("0") && serviceInfo.freeFlag.equals("0") && serviceInfo.rentFlag.equals("0")) {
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

}
