package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.common.GoogleApiAvailability;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.CastManager;
import com.telrilio.database.NotificationDao;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackagesVideosStore;
import com.telrilio.mobile.Chromcast.ExpandedControlsActivity;
import com.telrilio.mobile.home.adapters.EpisodeAdapter;
import com.telrilio.mobile.home.adapters.MayAlsoLikeMoviesAdapter;
import com.telrilio.mobile.home.adapters.ServicePricesAdapter2;
import com.telrilio.servercalls.FavoriteAddTask;
import com.telrilio.servercalls.GetContentInfoCall;
import com.telrilio.servercalls.GetContentInfoTask;
import com.telrilio.servercalls.GetVideosOfServiceTask2;
import com.telrilio.servercalls.RemoveUserFavoritesTask;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.StringQuadCallback;

import model.BundleInfo;
import model.NotificationItem;
import model.PackageItem;
import model.PackageModel;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;
import java.util.ArrayList;

/**
 * Detail screen for one VOD item within a service. It loads the video, service, prices and bundles
 * from local stores, fetches content info from the server, and reports results back through
 * StatusCallback and StringQuadCallback.
 */
public class ShopVODDetailsActivity extends AppCompatActivity implements StatusCallback, StringQuadCallback {

	MayAlsoLikeMoviesAdapter mayAlsoLikeAdapter;

	ServicePricesAdapter2 detailAdapter;
	EpisodeAdapter detailAdapter2;

	ImageButton castButton;
	ArrayList<PackageItem> packages = new ArrayList<PackageItem>();
	LinearLayout mayAlsoLikeLayout;
	
	CastManager castManager;
	
	Boolean isPurchased = false;
	String serviceId = "", videoId = "", balanceKey = "";
	VideoInfo videoInfo = new VideoInfo();
	
	ImageButton favouriteButton;
	MenuItem menuItem;

	TextView readMoreText, descriptionText;
	LinearLayout readMoreLayout;
	TextView subtitleText;
	TextView countView, durationText;

	LinearLayout bottomBar;
	ImageButton closeButton, backButton2, backButton3;
	ImageView thumbnailImage;
	ImageView channelLogo, posterView;
	RelativeLayout castContainer, actionLayout;
	TextView titleView, mayAlsoLikeText, toolbarTitle, priceView;
	ImageView posterImage, arrowImage;
	ServiceInfo subscriptionInfo = new ServiceInfo();
	RelativeLayout rootLayout;
	ArrayList<ServiceItem> purchaseList;

	boolean changed = false;
	
	SharedPreferences preferences;
	String episodeTitle = "", episodeSubtitle = "", episodeDuration = "";
	String channelId, accessFlag, hasPackages;
	String objectName;

	RelativeLayout contentLayout;
	ImageButton backButton, favoriteButton, shareButton;
	ScrollView scrollView;

    boolean isFirstLoad = true;

    ArrayList<String> stringList;
    int requestType = 0;
    String pkgUserId = "";
    boolean foundInList = false;
    Bundle extras;
    ArrayList<BundleInfo> bundles = new ArrayList<BundleInfo>();
    String continueWatchingFlag = "", filterType = "";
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
					episodeDuration = notificationItem.status;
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

				new GetVideosOfServiceTask2(this, this)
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
				objectName = videoInfo.name;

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

		subtitleText = (TextView) findViewById(R.id.rating);
		descriptionText = (TextView) findViewById(R.id.description);
		bottomBar = (LinearLayout) findViewById(R.id.buttons_layout);
		channelLogo = (ImageView) findViewById(R.id.executing);

		// The button bar stays hidden until content info arrives and the purchase state is known.
		bottomBar.setVisibility(View.GONE);

		titleView = (TextView) findViewById(R.id.name);
		scrollView = (ScrollView) findViewById(R.id.ScrollView01);

		posterImage = (ImageView) findViewById(R.id.serviceimage);
		thumbnailImage = (ImageView) findViewById(R.id.serviceimages);
		posterView = (ImageView) findViewById(R.id.serviceimagebackground);

		priceView = (TextView) findViewById(R.id.price);

		mayAlsoLikeText = (TextView) findViewById(R.id.may_also_like_text);
		mayAlsoLikeLayout = (LinearLayout) findViewById(R.id.may_also_like);

		actionLayout = (RelativeLayout) findViewById(R.id.imagebuttonrelativeLayout);
		favoriteButton = (ImageButton) findViewById(R.id.send_as_gift);
		backButton = (ImageButton) findViewById(R.id.send_as_gift_subscription);
		shareButton = (ImageButton) findViewById(R.id.share_button);

		contentLayout = (RelativeLayout) findViewById(R.id.share_button_relativeLayout);

		closeButton = (ImageButton) findViewById(R.id.watchmovie);

		castContainer = (RelativeLayout) findViewById(R.id.watch_trailer_layout);
		castButton = (ImageButton) findViewById(R.id.watchtrailer);

		backButton2 = (ImageButton) findViewById(R.id.buy_btn);
        countView = (TextView) findViewById(R.id.notforsale);

        backButton3 = (ImageButton) findViewById(R.id.buy_btn_service);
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
		if(!episodeTitle.equals("")){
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

				pkgUserId = model.userId;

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
                    new RemoveUserFavoritesTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(videoInfo.favoriteId);
                }


			}
		});

		icon.setText("" + title);
		messagee.setText("" + message);

	}
}
