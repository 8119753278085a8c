package com.telrilio.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.telrilio.database.BundleDao;
import com.telrilio.database.BundlePriceDao;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.mobile.home.adapters.EpisodeAdapter;
import com.telrilio.mobile.home.adapters.PackageListAdapter;
import com.telrilio.mobile.home.adapters.ServicesPricesListViewAdapter;
import com.telrilio.servercalls.ApiAccess;
import com.telrilio.servercalls.MakeServicePurchaseCall;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.swipe.SwipeCallback;

import model.BundleInfo;
import model.BundlePrice;
import model.PackageItem;
import model.PackageTypeModel;
import model.ServiceInfo;
import model.VideoInfo;
import model.VideoItem;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Playback activity for a series. The shown part builds the purchase dialog that appears when the
 * watch limit is reached. It offers extra time on the current bundle, or a package purchase.
 */
public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements SurfaceHolder.Callback,  StringQuadCallback,SwipeCallback,
		StatusCallback,PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
		ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
		AdaptiveMediaSourceEventListener,ExtractorMediaSource.EventListener,CastStateListener,
		SessionManagerListener<Session>,PlayerForwardPreviousInterface
{
	ImageView iconView;
	ImageView logoView;
	Button firstButton;
	AlertDialog activationDialog;
	Button secondButton;
	/**
	 * The value "0" hides the whole packages section of the purchase dialog. It is compared with
	 * equals, so it must be non-null before showPurchaseDialog runs.
	 */
	String limitFlag;
	SharedPreferences preferences;
	PackageListAdapter packageAdapter;
	EpisodeAdapter clipAdapter;
	private AsyncTask backgroundTask;
	SimpleExoPlayerView playerView;
	/**
	 * Numeric id of the package marked selected in the dialog, parsed from PackageItem.id. Ids
	 * that are not digits throw NumberFormatException.
	 */
	int selectedPackageId;
	private TextView messageText;
	VideoInfo videoInfo;
	private boolean started;
	/**
	 * Extra-time plan picked from the price list. Read again when the confirmation's confirm
	 * button is pressed.
	 */
	BundlePrice pendingItem;
	private long lastPosition;
	private String currentUrl;
	String episodeId;
	LinearLayout controlsLayout;
	ListView episodeListView;
	int retryCount;
	AnimationDrawable loadingAnimation;
	ServicesPricesListViewAdapter serviceAdapter;
	public Format videoFormat;
	SharedPreferences settings;
	/**
	 * Package currently selected in the packages tab. Every purchase button and confirmation reads
	 * its id, price and duration.
	 */
	PackageItem currentChannel;
	ArrayList<PackageItem> channelList = new ArrayList<>();
	private int playerMode = 2;
	int selectedIndex = -1;
	ArrayList<String> urls = new ArrayList<>();
	boolean fullScreen = false;
	ArrayList<VideoItem> episodes = new ArrayList<>();
	String seriesId = "";
	String seasonId = "";
	boolean completed = false;
	boolean casting = false;
	boolean resumed = false;
	ServiceInfo contentInfo = new ServiceInfo();
	/**
	 * Extra-time plan prices for bundleId. Row positions in the dialog's price list index straight
	 * into this list.
	 */
	ArrayList<BundlePrice> channels = new ArrayList<>();
	String bundleId = "";
	ArrayList<PackageTypeModel> clipList = new ArrayList<>();
	/**
	 * Unpurchased packages of the current content type, refilled each time the dialog opens.
	 * Selection handlers index into it by position.
	 */
	ArrayList<PackageItem> packageList = new ArrayList<>();
	ArrayList<PackageItem> purchasedPackages = new ArrayList<>();
	ArrayList<BundleInfo> bundles = new ArrayList<>();
	String packageType = "";
	/**
	 * "0" means airtime and "1" means mobile money. It is sent as payment_mode when a confirmation
	 * dialog is used.
	 */
	String paymentMode = "";

	// Offers extra-time plans for the bundle and unpurchased packages once the watch limit is reached;
	// without a connection the Wi-Fi dialog is shown instead.
	public void showPurchaseDialog()
	{
		if (AppUtils.isNetworkConnected(this))
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater =  this.getLayoutInflater();
			final View dialogView = inflater.inflate(R.layout.tab_layout_new_subscription, null);
			builder.setView(dialogView);
			activationDialog = builder.create();
			activationDialog.setCanceledOnTouchOutside(true);
			activationDialog.show();
			// The service database stays open until the title text is set, and is closed further
			// down.
			ServiceDatabase serviceDatabase = new ServiceDatabase(VideoPlayerEXOWatchSeries.this);
			serviceDatabase.open();
			final ArrayList<ServiceInfo> services = serviceDatabase.getServicesByBundle(bundleId);

			final LinearLayout subscribe_btn_linearlayout = (LinearLayout) dialogView.findViewById(R.id.subscription_btn_linearlayout);
			Button subscription_btn = (Button)dialogView.findViewById(R.id.subscription);
			subscription_btn.setText(getResources().getString(R.string.watchnow_limit_reached));


			final Button package_btn = (Button)dialogView.findViewById(R.id.package_btn);

			final View view1 = dialogView.findViewById(R.id.subscription_view);
			final View view2 = dialogView.findViewById(R.id.package_view);
			final LinearLayout package_btn_linearlayout = (LinearLayout)dialogView.findViewById(R.id.package_btn_linearlayout);
			final LinearLayout subscription_linearlayout = (LinearLayout)dialogView.findViewById(R.id.subscription_linearlayout);
			final LinearLayout packages_linearlayout = (LinearLayout)dialogView.findViewById(R.id.packages_linearlayout);
			TextView gettxt = (TextView)dialogView.findViewById(R.id.get_text);

			TextView autorenew = (TextView)dialogView.findViewById(R.id.autorenew);
			autorenew.setText(getResources().getString(R.string.limit_reached_description));

			gettxt.setText(getResources().getString(R.string.you_get));
			// Default state: the subscription tab is styled active (white) and the package tab
			// inactive (grey). The checks below may switch this around.
			package_btn.setVisibility(View.VISIBLE);
			packages_linearlayout.setVisibility(View.VISIBLE);
			package_btn_linearlayout.setVisibility(View.VISIBLE);
			subscription_btn.setText(getResources().getString(R.string.additional_time));
			subscription_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.white));
			package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.grey));
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.VISIBLE);
			view2.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.background_primary));

			VodPackageDao vodPackageDao = new VodPackageDao(VideoPlayerEXOWatchSeries.this);
			vodPackageDao.open();
			final ArrayList<PackageItem> packages = vodPackageDao.getAllPackages();
			vodPackageDao.close();

			// Hides the package row and section whatever packages exist. The unpurchased-package
			// check later can hide them too, but never shows them again.
			if(limitFlag.equals("0"))
			{
				package_btn_linearlayout.setVisibility(View.GONE);
				view1.setVisibility(View.GONE);
				packages_linearlayout.setVisibility(View.GONE);
			}

			TextView title = (TextView) dialogView.findViewById(R.id.dialogtitle);


			// When any package exists, the title starts with "or", since the dialog then offers
			// packages as an alternative to extra time.
			if(packages.size() > 0 )
			{
				// Only contentType "0" to "3" set a title, as clips, movies, episodes or plays.
				// Any other value leaves the layout's default text. The count shown is
				// episodes.size().
				if(contentInfo.contentType.equals("0"))
				{
					title.setText(getResources().getString(R.string.or)+" "+getResources().getString(R.string.subscribe_to_access) + " " +episodes.size()+" "+getResources().getString(R.string.clips));
				}

				if(contentInfo.contentType.equals("1"))
				{
					title.setText(getResources().getString(R.string.or)+" "+getResources().getString(R.string.subscribe_to_access) + " " +episodes.size()+" "+getResources().getString(R.string.movies));
				}

				if(contentInfo.contentType.equals("2"))
				{
					title.setText(getResources().getString(R.string.or)+" "+getResources().getString(R.string.subscribe_to_access) + " " +episodes.size()+" "+getResources().getString(R.string.episodes));
				}
				if(contentInfo.contentType.equals("3"))
				{
					title.setText(getResources().getString(R.string.or)+" "+getResources().getString(R.string.subscribe_to_access) +" "+ episodes.size()+" "+getResources().getString(R.string.plays));
				}
			}
			else
			{
				if(contentInfo.contentType.equals("0"))
				{
					title.setText(getResources().getString(R.string.subscribe_to_access) +" "+ episodes.size()+" "+getResources().getString(R.string.clips));
				}

				if(contentInfo.contentType.equals("1"))
				{
					title.setText(getResources().getString(R.string.subscribe_to_access) + " " +episodes.size()+" "+getResources().getString(R.string.movies));
				}

				if(contentInfo.contentType.equals("2"))
				{
					title.setText(getResources().getString(R.string.subscribe_to_access) + " " +episodes.size()+" "+getResources().getString(R.string.episodes));
				}
				if(contentInfo.contentType.equals("3"))
				{
					title.setText(getResources().getString(R.string.subscribe_to_access) +" "+ episodes.size()+" "+getResources().getString(R.string.plays));
				}

			}

			serviceDatabase.close();

			final TextView restrict_access = (TextView) dialogView.findViewById(R.id.buyinbundle);
			restrict_access.setVisibility(View.GONE);

			final ListView serviceListView = (ListView) dialogView.findViewById(R.id.priceslist);
			final TextView packagetitle = (TextView)dialogView.findViewById(R.id.packagetitle);
			packagetitle.setText(getResources().getString(R.string.purchased_packages));
			final HorizontalListView horizontalListView = (HorizontalListView)dialogView.findViewById(R.id.packagelist);

			final LinearLayout package_linearlayout_clicked = (LinearLayout)dialogView.findViewById(R.id.package_linearlayout_clicked);
			final LinearLayout package_linearlayout_not_clicked = (LinearLayout)dialogView.findViewById(R.id.package_linearlayout_not_clicked);

			final GridView gridView = (GridView)dialogView.findViewById(R.id.packages_gridview);
			final TextView duration_textview = (TextView)dialogView.findViewById(R.id.duration);
			final Button purchaseBtn = (Button)dialogView.findViewById(R.id.buy);

			package_linearlayout_not_clicked.setVisibility(View.VISIBLE);
			package_linearlayout_clicked.setVisibility(View.GONE);


			VodPackageDao vodPackageDao1 = new VodPackageDao(VideoPlayerEXOWatchSeries.this);
			vodPackageDao1.open();
			// packageList is cleared and refilled, not replaced. packageAdapter and both selection
			// handlers hold this same list.
			final ArrayList<PackageItem> unpurchasedpackages = vodPackageDao1.getUnpurchasedPackagesByType(contentInfo.contentType);
			packageList.clear();
			packageList.addAll(unpurchasedpackages);
			vodPackageDao1.close();

			final HorizontalScrollView horizontalScrollView = (HorizontalScrollView)dialogView.findViewById(R.id.horizontalscrollview);
			horizontalScrollView.setVisibility(View.VISIBLE);
			final LinearLayout linearLayout1 = (LinearLayout)dialogView.findViewById(R.id.gallery);
			// Clears gallery items left from an earlier dialog, so services are not listed twice.
			linearLayout1.removeAllViewsInLayout();

			// The loop sits inside the try. A failure on one service logs the message and skips
			// every service after it. Services already added stay in the gallery.
			try
			{
				for (int k = 0; k < services.size(); k+= 1)
				{

					View inflatedLayout= getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
					TextView bundleid = (TextView)inflatedLayout.findViewById(R.id.bundleid);
					bundleid.setText(services.get(k).id);
					TextView bundlename = (TextView)inflatedLayout.findViewById(R.id.bundlename);
					bundlename.setText(services.get(k).name);
					String bundleonName = services.get(k).name;
					Log.v("services.get(i).name",""+services.get(k).name);
					ImageView servicelogo = (ImageView)inflatedLayout.findViewById(R.id.bundlebutton);
					MainActivity.imageLoader.k(services.get(k).logoUrl,
							servicelogo, MainActivity.displayOptions);
					linearLayout1.addView(inflatedLayout);
				}

			}catch(Exception e)
			{
				Log.v("ppppppp Exception",""+e.getMessage());
			}



			BundlePriceDao bundlePriceDao = new BundlePriceDao(VideoPlayerEXOWatchSeries.this);
			bundlePriceDao.open();
			final ArrayList<BundlePrice> bundlePrices = bundlePriceDao.getAltPlanPrices(bundleId);
			// channels is refilled in place, so serviceAdapter and the list's click handler see
			// the same rows.
			channels.clear();
			channels.addAll(bundlePrices);
			bundlePriceDao.close();

			serviceAdapter = new ServicesPricesListViewAdapter(VideoPlayerEXOWatchSeries.this, channels,false);
			serviceListView.setAdapter(serviceAdapter);

			// No unpurchased packages: the package tab and section are hidden, and the
			// subscription tab is shown as the only option.
			if(unpurchasedpackages.size() <= 0)
			{
				package_btn_linearlayout.setVisibility(View.GONE);
				packages_linearlayout.setVisibility(View.GONE);
				subscription_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.white));
				package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.grey));
				view1.setVisibility(View.VISIBLE);
				view2.setVisibility(View.GONE);
				view2.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.background_primary));
			}


			vodPackageDao.close();
			packageAdapter = new PackageListAdapter(VideoPlayerEXOWatchSeries.this,packageList,true);
			horizontalListView.setAdapter(packageAdapter);


			// The enabled flags mark the tabs. The active tab's button is disabled and the other
			// one can be clicked. This button starts disabled as if active; the clicks at the end
			// of the method settle the real state.
			subscription_btn.setEnabled(false);
			subscription_btn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View p1)
				{
					package_btn.setEnabled(true);
					subscription_btn.setEnabled(false);
					subscription_linearlayout.setVisibility(View.VISIBLE);
					packages_linearlayout.setVisibility(View.GONE);

					subscription_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.white));
					package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.grey));
					view1.setVisibility(View.GONE);
					view2.setVisibility(View.VISIBLE);
					view2.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.background_primary));
					serviceAdapter.notifyDataSetChanged();
				}
			});

			// Cancelling the access dialog, by back or by touching outside, calls retryPlayback
			// and then finishes the activity.
			activationDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel( DialogInterface p1) {
					activationDialog.dismiss();
					retryPlayback(VideoPlayerEXOWatchSeries.this);
					VideoPlayerEXOWatchSeries.this.finish();
				}

			});

			package_btn.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View p1)
				{
					// Switches to the packages tab: this button is disabled and the subscription
					// button becomes clickable again.
					package_btn.setEnabled(false);
					subscription_btn.setEnabled(true);
					// The first package is preselected. packageList must not be empty here. The
					// automatic clicks below check its size first, and the package row is hidden
					// when there are no unpurchased packages.
					currentChannel = packageList.get(0);
					for(int k = 0; k < packageList.size(); k+= 1)

					{
						// Clears every flag and then sets only the match, so exactly one package
						// is marked selected for the adapter.
						packageList.get(k).selected = false;
						String p_idd = packageList.get(k).id;

						if(p_idd.equals(currentChannel.id))
						{
							packageList.get(k).selected = true;
							selectedPackageId = Integer.parseInt(p_idd);
						}

					}
					channelList.addAll(packageList);
					// A new adapter is set instead of notifying the old one, so the list shows the
					// updated selected flags.
					packageAdapter = new PackageListAdapter(VideoPlayerEXOWatchSeries.this,packageList,true);
					horizontalListView.setAdapter(packageAdapter);

					VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(VideoPlayerEXOWatchSeries.this);

					vodPackageTypeDao.open();
					// Only accessType "0" loads the package's types. For any other access type the
					// grid is given an empty list.
					clipList.clear();
					if(currentChannel.accessType.equals("0"))
					{
						clipList = vodPackageTypeDao.getTypesByPackageIdWithoutUser(currentChannel.id);
					}

					vodPackageTypeDao.close();

					clipAdapter = new EpisodeAdapter(VideoPlayerEXOWatchSeries.this,clipList);
					gridView.setAdapter(clipAdapter);

					package_linearlayout_not_clicked.setVisibility(View.GONE);
					package_linearlayout_clicked.setVisibility(View.VISIBLE);


					// Duration is in hours and must parse as a float. a is the number of days, c
					// the whole days, and hours the remainder in hours, rounded for display.
					// Example: "60" gives a = 2.5, c = 2 and hours = 12, shown as 2 days 12 hours.
					// "48" gives 2 days and no hours. "6" gives a = 0.25, shown as 6 hours.
					float duration = Float.parseFloat(currentChannel.duration);
					float a = duration/24;

					int c = (int) a;
					String days = String.valueOf(c);

					float b = a-c;
					float hours = b * 24;
					String hours_integer = String.format("%.0f", hours);

					// A zero duration means permanent access rather than zero time.
					if(a == 0)
					{
						duration_textview.setText(getResources().getString(R.string.permanent_access));
					} else if(a < 1)
					{
						String part1 = getResources().getString(R.string.valid_for)+ " ";
						String part2 = " "+getResources().getString(R.string.hours);
						SpannableString ss1=  new SpannableString(part1+ hours_integer +part2);
						ss1.setSpan(new RelativeSizeSpan(1.25f), part1.length(), part1.length() + hours_integer.length(), 0);
						ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hours_integer.length(), 0);
						duration_textview.setText(ss1);
					} else if(a >= 1)
					{
						if(hours > 0)
						{
							String part1 = getResources().getString(R.string.valid_for)+ " ";
							String part2 = " "+getResources().getString(R.string.days)+" ";
							String part3 = " "+getResources().getString(R.string.hours);
							SpannableString ss1=  new SpannableString(part1+ days +part2+hours_integer+part3);
							ss1.setSpan(new RelativeSizeSpan(1.25f), part1.length(), part1.length() + days.length(), 0);
							ss1.setSpan(new RelativeSizeSpan(1.25f), part1.length() + days.length() + part2.length(), part1.length() + days.length() + part2.length() + hours_integer.length(), 0);
							ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);
							duration_textview.setText(ss1);
						} else
						{
							String part1 = getResources().getString(R.string.valid_for)+ " ";
							String part2 = " "+getResources().getString(R.string.days);
							SpannableString ss1=  new SpannableString(part1+ days +part2);
							ss1.setSpan(new RelativeSizeSpan(1.25f), part1.length(), part1.length() + days.length(), 0);
							ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);
							duration_textview.setText(ss1);
						}
					}


					// Button text is "buy", a line break, then price and currency. The price part
					// is drawn 1.5 times larger.
					String part1 = getResources().getString(R.string.buy)+ " \n";
					String part2 = currentChannel.price;
					String part3 = " "+getResources().getString(R.string.currency);
					SpannableString ss1=  new SpannableString(part1+ part2 +part3);
					ss1.setSpan(new RelativeSizeSpan(1.5f), part1.length(), part1.length() + part2.length(), 0);
					ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, part2.length(), 0);

					purchaseBtn.setText(ss1);

					// Replaces any earlier listener, so the button always buys the package
					// selected most recently.
					purchaseBtn.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View p1)
						{
							// The access dialog is dismissed before the next step, so at most one
							// of the two dialogs is on screen.
							activationDialog.dismiss();

							// SETTING_ONE "1" asks for confirmation and a payment method first.
							// Otherwise the purchase is sent at once, with no is_renew or
							// payment_mode.
							if(AppConfig.SETTING_ONE.equals("1"))
							{
								SharedPreferences mPrefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
								// Applies the saved language before the confirmation layout is
								// inflated, so its strings use that locale.
								setAppLocale(mPrefs.getString(AppConfig.LANGUAGES_KEY, ""));

								final AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
								LayoutInflater inflater = getLayoutInflater();
								final View dialogView = inflater.inflate(R.layout.purchase_confirmation, null);
								builder.setView(dialogView);
								final AlertDialog purchaseDialog = builder.create();
								purchaseDialog.setCanceledOnTouchOutside(true);
								purchaseDialog.show();

								final TextView typedescription = (TextView) dialogView.findViewById(R.id.icon_type_description);
								final TextView type = (TextView) dialogView.findViewById(R.id.name);
								typedescription.setText(getResources().getString(R.string.ServiceName)+" "+currentChannel.name+".");
								type.setText(R.string.Question1);

								final TextView titlee = (TextView) dialogView.findViewById(R.id.titlee);
								final TextView titleee = (TextView) dialogView.findViewById(R.id.titleee);
								final TextView titleeee = (TextView) dialogView.findViewById(R.id.titleeee);

								final TextView duration = (TextView) dialogView.findViewById(R.id.duration);
								final TextView access_once = (TextView) dialogView.findViewById(R.id.access_once);
								access_once.setText(getResources().getString(R.string.access_once));

								final TextView balance = (TextView) dialogView.findViewById(R.id.balance);
								final TextView warning = (TextView) dialogView.findViewById(R.id.warning);
								final RelativeLayout charging_option_linearlayout = (RelativeLayout)dialogView.findViewById(R.id.charging_option_relativelayout);
								charging_option_linearlayout.setVisibility(View.GONE);
								final AppCompatCheckBox airtime_checkbox = (AppCompatCheckBox)dialogView.findViewById(R.id.airtime_checkbox);
								final AppCompatCheckBox mobilemony_checkbox = (AppCompatCheckBox)dialogView.findViewById(R.id.mobilemoney_checkbox);

								String mobile_mony = mPrefs.getString(AppConfig.MOBILE_MONEY_KEY,"");

								// Airtime is the default. The checked box is disabled so it cannot
								// be unchecked by tapping it. This makes the two boxes behave like
								// radio buttons.
								airtime_checkbox.setChecked(true);
								mobilemony_checkbox.setChecked(false);

								paymentMode = "0";
								airtime_checkbox.setEnabled(false);
								mobilemony_checkbox.setEnabled(true);

								// The payment choice row is shown only when mobile money is
								// enabled in the preferences. Otherwise airtime stays the only,
								// preset option.
								if(mobile_mony.equals("1"))
								{
									charging_option_linearlayout.setVisibility(View.VISIBLE);
									mobilemony_checkbox.setText(getResources().getString(R.string.frommobilemony));
								} else
								{
									charging_option_linearlayout.setVisibility(View.GONE);
								}

								// paymentMode is set before the other box is unchecked. The other
								// box's listener then sees the new mode and leaves this box
								// checked and disabled. Swapping these steps would re-check the
								// box that was just cleared.
								airtime_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
								{
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

										airtime_checkbox.setEnabled(false);
										mobilemony_checkbox.setEnabled(true);
										if (isChecked)
										{
											paymentMode = "0";
											mobilemony_checkbox.setChecked(false);
											airtime_checkbox.setChecked(true);
										} else
										{
											// Still "0" means this box was cleared while the other
											// was not checked, so it is checked again. This keeps
											// exactly one method selected.
											if (paymentMode.equals("0"))
											{
												airtime_checkbox.setChecked(true);
											} else
											{
												airtime_checkbox.setEnabled(true);
												mobilemony_checkbox.setEnabled(false);
											}
										}
									}
								});

								mobilemony_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
								{
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

										airtime_checkbox.setEnabled(true);
										mobilemony_checkbox.setEnabled(false);
										if (isChecked)
										{
											paymentMode = "1";
											airtime_checkbox.setChecked(false);
											mobilemony_checkbox.setChecked(true);
										} else
										{
											if (paymentMode.equals("1"))
											{
												mobilemony_checkbox.setChecked(true);
											} else
											{
												airtime_checkbox.setEnabled(false);
												mobilemony_checkbox.setEnabled(true);
											}
										}
									}
								});

								final RelativeLayout autorenew_linearlayout = (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);
								final TextView autorenew_label = (TextView) dialogView.findViewById(R.id.autorenew_label);
								final SwitchCompat autorenew = (SwitchCompat) dialogView.findViewById(R.id.switch1);
								autorenew_linearlayout.setVisibility(View.VISIBLE);
								autorenew.setChecked(true);

								// Non-renewable packages hide the switch and force it off, so
								// is_renew is sent as "0". The label explains that the package
								// will not renew.
								if (currentChannel.nonRenewable.equals("1"))
								{
									autorenew_linearlayout.setVisibility(View.VISIBLE);
									autorenew.setVisibility(View.GONE);
									autorenew.setChecked(false);
									autorenew_label.setText(getResources().getString(R.string.not_renewed));
								}

								// STATUS_ON "1" hides the balance line.
								if (AppConfig.STATUS_ON.equals("1"))
								{
									balance.setVisibility(View.GONE);
								} else
								{
									balance.setVisibility(View.VISIBLE);
								}

								final Button cancle = (Button) dialogView.findViewById(R.id.cancel);
								final Button confirm = (Button) dialogView.findViewById(R.id.confirmed);
								final Button recharge = (Button) dialogView.findViewById(R.id.recharge);

								recharge.setVisibility(View.GONE);

								// Same day and hour split as the package view, for example "60"
								// gives 2 days 12 hours. The duration line is filled only when a
								// is not 0.
								float duration1 = Float.parseFloat(currentChannel.duration);

								float a = duration1 / 24;

								int c = (int) a;
								String days = String.valueOf(c);

								BigDecimal x = new BigDecimal(a);

								float b = a - c;
								float hours = b * 24;
								String hours_integer = String.format("%.0f", hours);

								titlee.setText(getResources().getString(R.string.userbalance) + " ");
								titleee.setText(currentChannel.price + " " + getResources().getString(R.string.currency));

								titleeee.setText(" " + getResources().getString(R.string.one_time_access));
								titleeee.setVisibility(View.GONE);

								if (a != 0 && a < 1)
								{
									duration.setText(getResources().getString(R.string.validity) + " " + hours_integer + " " + getResources().getString(R.string.hours));
								} else if (a >= 1)
								{
									if (hours > 0)
									{
										duration.setText(getResources().getString(R.string.validity) + " " + days + " " + getResources().getString(R.string.days) + " " + hours_integer + " " + getResources().getString(R.string.hours));
									} else
									{
										duration.setText(getResources().getString(R.string.validity) + " " + days + " " + getResources().getString(R.string.days));
									}
								}

								// Zero duration shows the one-time access text in place of a
								// validity line.
								if (a != 0)
								{
									access_once.setVisibility(View.GONE);
								} else
								{
									duration.setVisibility(View.GONE);
									access_once.setVisibility(View.VISIBLE);
								}

								// Cancelling or pressing cancel on this confirmation also calls
								// retryPlayback and finishes the activity.
								purchaseDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
								{

									@Override
									public void onCancel(DialogInterface p1) {
										purchaseDialog.dismiss();
										retryPlayback(VideoPlayerEXOWatchSeries.this);
										VideoPlayerEXOWatchSeries.this.finish();
									}

								});

								cancle.setOnClickListener(new View.OnClickListener()
								{

									public void onClick(View p1)
									{
										purchaseDialog.dismiss();
										retryPlayback(VideoPlayerEXOWatchSeries.this);
										VideoPlayerEXOWatchSeries.this.finish();
									}

								});

								confirm.setOnClickListener(new View.OnClickListener()
								{

									public void onClick(View p1)
									{
										purchaseDialog.dismiss();

										String isAutorenew;
										if (autorenew.isChecked())
										{
											isAutorenew = "1";
										} else
										{
											isAutorenew = "0";
										}

										// The payment mode is read again from the box at confirm
										// time, so the value sent matches what is on screen.
										if (mobilemony_checkbox.isChecked())
										{
											paymentMode = "1";
										} else
										{
											paymentMode = "0";
										}

										MakeServicePurchaseCall call = new MakeServicePurchaseCall(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this);
										// Sends the purchase as key and value pairs. This activity
										// is passed as both constructor arguments.
										call.execute(new String[]{"pkg_id", currentChannel.id},new String[]{"pkg_price", currentChannel.price},new String[]{"pkg_duration", currentChannel.duration},new String[]{"is_renew", isAutorenew},new String[]{"payment_mode", paymentMode});

									}
								});

							} else
							{
								MakeServicePurchaseCall call = new MakeServicePurchaseCall(VideoPlayerEXOWatchSeries.this,VideoPlayerEXOWatchSeries.this);
								call.execute(new String[]{"pkg_id", currentChannel.id},new String[]{"pkg_price", currentChannel.price},new String[]{"pkg_duration", currentChannel.duration});
							}

						}
					});



					package_linearlayout_not_clicked.setVisibility(View.GONE);
					package_linearlayout_clicked.setVisibility(View.VISIBLE);
					subscription_linearlayout.setVisibility(View.GONE);
					packages_linearlayout.setVisibility(View.VISIBLE);
					subscription_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.grey));
					package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.white));
					view2.setVisibility(View.GONE);
					view1.setVisibility(View.VISIBLE);
					view1.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.background_primary));

				}

			});

			// There are no extra-time plans but there are packages. The subscription row is hidden
			// and the packages tab is opened directly.
			if(channels.size() == 0 && packageList.size() > 0)
			{
				subscribe_btn_linearlayout.setVisibility(View.GONE);
				subscription_btn.setVisibility(View.VISIBLE);
				package_btn.setEnabled(false);

				subscription_btn.setEnabled(true);
				// performClick runs the package listener at once. It selects the first package and
				// fills the grid before the layout below is adjusted.
				package_btn.performClick();

				package_linearlayout_not_clicked.setVisibility(View.GONE);
				package_linearlayout_clicked.setVisibility(View.VISIBLE);

				subscription_linearlayout.setVisibility(View.GONE);
				packages_linearlayout.setVisibility(View.VISIBLE);
				subscription_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.grey));
				package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.white));
				view1.setVisibility(View.GONE);
				view1.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.white));
				view2.setVisibility(View.VISIBLE);
				view2.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.background_primary));
			}


			// Selecting a package marks only that item, reloads its types into the grid and
			// rebinds the purchase button to it.
			horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick( AdapterView<?> adapterView, View view, int i, long l)
				{
					// Position i indexes packageList, the list this adapter displays.
					currentChannel = packageList.get(i);

					String current_p_id = currentChannel.id;
					String clicked_pid = packageList.get(i).id;


					for(int k = 0; k < packageList.size(); k+= 1)

					{
						packageList.get(k).selected = false;
						String p_idd = packageList.get(k).id;

						if(p_idd.equals(clicked_pid))
						{
							packageList.get(k).selected = true;
							selectedPackageId = Integer.parseInt(p_idd);
						}

					}
					channelList.addAll(packageList);
					// The adapter holds packageList itself, so notifying it is enough to redraw
					// the selection.
					packageAdapter.notifyDataSetChanged();

					VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(VideoPlayerEXOWatchSeries.this);

					vodPackageTypeDao.open();
					clipList.clear();
					if(currentChannel.accessType.equals("0"))
					{
						clipList = vodPackageTypeDao.getTypesByPackageIdWithoutUser(currentChannel.id);
					}

					vodPackageTypeDao.close();

					clipAdapter = new EpisodeAdapter(VideoPlayerEXOWatchSeries.this,clipList);
					gridView.setAdapter(clipAdapter);

					package_linearlayout_not_clicked.setVisibility(View.GONE);
					package_linearlayout_clicked.setVisibility(View.VISIBLE);


					// Same conversion as above: duration in hours, a in days, for example "30"
					// gives 1 day 6 hours.
					float duration = Float.parseFloat(currentChannel.duration);
					float a = duration/24;

					int c = (int) a;
					String days = String.valueOf(c);

					float b = a-c;
					float hours = b * 24;
					String hours_integer = String.format("%.0f", hours);

					if(a == 0)
					{
						duration_textview.setText(getResources().getString(R.string.permanent_access));
					} else if(a < 1)
					{
						String part1 = getResources().getString(R.string.valid_for)+ " ";
						String part2 = " "+getResources().getString(R.string.hours);
						SpannableString ss1=  new SpannableString(part1+ hours_integer +part2);
						ss1.setSpan(new RelativeSizeSpan(1.25f), part1.length(), part1.length() + hours_integer.length(), 0);
						ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hours_integer.length(), 0);
						duration_textview.setText(ss1);
					} else if(a >= 1)
					{
						if(hours > 0)
						{
							String part1 = getResources().getString(R.string.valid_for)+ " ";
							String part2 = " "+getResources().getString(R.string.days)+" ";
							String part3 = " "+getResources().getString(R.string.hours);
							SpannableString ss1=  new SpannableString(part1+ days +part2+hours_integer+part3);
							ss1.setSpan(new RelativeSizeSpan(1.25f), part1.length(), part1.length() + days.length(), 0);
							ss1.setSpan(new RelativeSizeSpan(1.25f), part1.length() + days.length() + part2.length(), part1.length() + days.length() + part2.length() + hours_integer.length(), 0);
							ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);
							duration_textview.setText(ss1);
						} else
						{
							String part1 = getResources().getString(R.string.valid_for)+ " ";
							String part2 = " "+getResources().getString(R.string.days);
							SpannableString ss1=  new SpannableString(part1+ days +part2);
							ss1.setSpan(new RelativeSizeSpan(1.25f), part1.length(), part1.length() + days.length(), 0);
							ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);
							duration_textview.setText(ss1);
						}
					}


					String part1 = getResources().getString(R.string.buy)+ " \n";
					String part2 = currentChannel.price;
					String part3 = " "+getResources().getString(R.string.currency);
					SpannableString ss1=  new SpannableString(part1+ part2 +part3);
					ss1.setSpan(new RelativeSizeSpan(1.5f), part1.length(), part1.length() + part2.length(), 0);
					ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, part2.length(), 0);

					purchaseBtn.setText(ss1);

					purchaseBtn.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View p1)
						{
							activationDialog.dismiss();

							if(AppConfig.SETTING_ONE.equals("1"))
							{
								SharedPreferences mPrefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
								setAppLocale(mPrefs.getString(AppConfig.LANGUAGES_KEY, ""));

								final AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
								LayoutInflater inflater = getLayoutInflater();
								final View dialogView = inflater.inflate(R.layout.purchase_confirmation, null);
								builder.setView(dialogView);
								final AlertDialog purchaseDialog = builder.create();
								purchaseDialog.setCanceledOnTouchOutside(true);
								purchaseDialog.show();

								final TextView typedescription = (TextView) dialogView.findViewById(R.id.icon_type_description);
								final TextView type = (TextView) dialogView.findViewById(R.id.name);
								typedescription.setText(getResources().getString(R.string.ServiceName)+" "+currentChannel.name+".");
								type.setText(R.string.Question1);

								final TextView titlee = (TextView) dialogView.findViewById(R.id.titlee);
								final TextView titleee = (TextView) dialogView.findViewById(R.id.titleee);
								final TextView titleeee = (TextView) dialogView.findViewById(R.id.titleeee);

								final TextView duration = (TextView) dialogView.findViewById(R.id.duration);
								final TextView access_once = (TextView) dialogView.findViewById(R.id.access_once);
								access_once.setText(getResources().getString(R.string.access_once));

								final TextView balance = (TextView) dialogView.findViewById(R.id.balance);
								final TextView warning = (TextView) dialogView.findViewById(R.id.warning);
								final RelativeLayout charging_option_linearlayout = (RelativeLayout)dialogView.findViewById(R.id.charging_option_relativelayout);
								charging_option_linearlayout.setVisibility(View.GONE);
								final AppCompatCheckBox airtime_checkbox = (AppCompatCheckBox)dialogView.findViewById(R.id.airtime_checkbox);
								final AppCompatCheckBox mobilemony_checkbox = (AppCompatCheckBox)dialogView.findViewById(R.id.mobilemoney_checkbox);

								String mobile_mony = mPrefs.getString(AppConfig.MOBILE_MONEY_KEY,"");

								airtime_checkbox.setChecked(true);
								mobilemony_checkbox.setChecked(false);

								paymentMode = "0";
								airtime_checkbox.setEnabled(false);
								mobilemony_checkbox.setEnabled(true);

								if(mobile_mony.equals("1"))
								{
									charging_option_linearlayout.setVisibility(View.VISIBLE);
									mobilemony_checkbox.setText(getResources().getString(R.string.frommobilemony));
								} else
								{
									charging_option_linearlayout.setVisibility(View.GONE);
								}

								airtime_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
								{
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

										airtime_checkbox.setEnabled(false);
										mobilemony_checkbox.setEnabled(true);
										if (isChecked)
										{
											paymentMode = "0";
											mobilemony_checkbox.setChecked(false);
											airtime_checkbox.setChecked(true);
										} else
										{
											if (paymentMode.equals("0"))
											{
												airtime_checkbox.setChecked(true);
											} else
											{
												airtime_checkbox.setEnabled(true);
												mobilemony_checkbox.setEnabled(false);
											}
										}
									}
								});

								mobilemony_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
								{
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

										airtime_checkbox.setEnabled(true);
										mobilemony_checkbox.setEnabled(false);
										if (isChecked)
										{
											paymentMode = "1";
											airtime_checkbox.setChecked(false);
											mobilemony_checkbox.setChecked(true);
										} else
										{
											if (paymentMode.equals("1"))
											{
												mobilemony_checkbox.setChecked(true);
											} else
											{
												airtime_checkbox.setEnabled(false);
												mobilemony_checkbox.setEnabled(true);
											}
										}
									}
								});

								final RelativeLayout autorenew_linearlayout = (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);
								final TextView autorenew_label = (TextView) dialogView.findViewById(R.id.autorenew_label);
								final SwitchCompat autorenew = (SwitchCompat) dialogView.findViewById(R.id.switch1);

								if (currentChannel.nonRenewable.equals("1"))
								{
									autorenew_linearlayout.setVisibility(View.VISIBLE);
									autorenew.setVisibility(View.GONE);
									autorenew.setChecked(false);
									autorenew_label.setText(getResources().getString(R.string.not_renewed));
								}

								if (AppConfig.STATUS_ON.equals("1"))
								{
									balance.setVisibility(View.GONE);
								} else
								{
									balance.setVisibility(View.VISIBLE);
								}

								final Button cancle = (Button) dialogView.findViewById(R.id.cancel);
								final Button confirm = (Button) dialogView.findViewById(R.id.confirmed);
								final Button recharge = (Button) dialogView.findViewById(R.id.recharge);

								recharge.setVisibility(View.GONE);

								float duration1 = Float.parseFloat(currentChannel.duration);

								float a = duration1 / 24;

								int c = (int) a;
								String days = String.valueOf(c);

								BigDecimal x = new BigDecimal(a);

								float b = a - c;
								float hours = b * 24;
								String hours_integer = String.format("%.0f", hours);

								titlee.setText(getResources().getString(R.string.userbalance) + " ");
								titleee.setText(currentChannel.price + " " + getResources().getString(R.string.currency));
								titleeee.setText(" " + getResources().getString(R.string.one_time_access));
								titleeee.setVisibility(View.GONE);

								if (a != 0 && a < 1)
								{
									duration.setText(getResources().getString(R.string.validity) + " " + hours_integer + " " + getResources().getString(R.string.hours));
								} else if (a >= 1)
								{
									if (hours > 0)
									{
										duration.setText(getResources().getString(R.string.validity) + " " + days + " " + getResources().getString(R.string.days) + " " + hours_integer + " " + getResources().getString(R.string.hours));
									} else
									{
										duration.setText(getResources().getString(R.string.validity) + " " + days + " " + getResources().getString(R.string.days));
									}
								}

								if (a != 0)
								{
									access_once.setVisibility(View.GONE);
								} else
								{
									duration.setVisibility(View.GONE);
									access_once.setVisibility(View.VISIBLE);
								}

								// In this path, cancel only closes the confirmation. The activity
								// keeps running and no playback retry happens.
								cancle.setOnClickListener(new View.OnClickListener()
								{

									public void onClick(View p1)
									{
										purchaseDialog.dismiss();
									}

								});

								confirm.setOnClickListener(new View.OnClickListener()
								{

									public void onClick(View p1)
									{
										purchaseDialog.dismiss();

										String isAutorenew;
										if (autorenew.isChecked())
										{
											isAutorenew = "1";
										} else
										{
											isAutorenew = "0";
										}

										if (mobilemony_checkbox.isChecked())
										{
											paymentMode = "1";
										} else
										{
											paymentMode = "0";
										}

										MakeServicePurchaseCall call = new MakeServicePurchaseCall(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this);
										call.execute(new String[]{"pkg_id", currentChannel.id},new String[]{"pkg_price", currentChannel.price},new String[]{"pkg_duration", currentChannel.duration},new String[]{"is_renew", isAutorenew},new String[]{"payment_mode", paymentMode});

									}
								});

							} else
							{
								MakeServicePurchaseCall call = new MakeServicePurchaseCall(VideoPlayerEXOWatchSeries.this,VideoPlayerEXOWatchSeries.this);
								call.execute(new String[]{"pkg_id", currentChannel.id},new String[]{"pkg_price", currentChannel.price},new String[]{"pkg_duration", currentChannel.duration});
							}

						}
					});


				}
			});



			// Buying extra time: position p3 indexes channels. Any exception in this handler is
			// only logged, and the access dialog is already dismissed by then.
			serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4) {
					try
					{

						activationDialog.dismiss();
						pendingItem = channels.get(p3);
						BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchSeries.this);
						bundleDao.open();
						// Only the bundle name is used, for the confirmation text.
						final BundleInfo bundleInfo = bundleDao.getBundle(bundleId);
						bundleDao.close();


						if(AppConfig.SETTING_ONE.equals("1"))
						{
							SharedPreferences mPrefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
							setAppLocale(mPrefs.getString(AppConfig.LANGUAGES_KEY, ""));

							final AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
							LayoutInflater inflater = getLayoutInflater();
							final View dialogView = inflater.inflate(R.layout.purchase_confirmation, null);
							builder.setView(dialogView);
							final AlertDialog purchaseDialog = builder.create();
							purchaseDialog.setCanceledOnTouchOutside(true);
							purchaseDialog.show();

							final TextView typedescription = (TextView) dialogView.findViewById(R.id.icon_type_description);
							final TextView type = (TextView) dialogView.findViewById(R.id.name);
							typedescription.setText(getResources().getString(R.string.ServiceName)+" "+bundleInfo.name+".");
							// Unlike the package confirmation, this one states that the watch
							// limit was reached.
							type.setText(R.string.watchnow_limit_reached);

							final TextView titlee = (TextView) dialogView.findViewById(R.id.titlee);
							final TextView titleee = (TextView) dialogView.findViewById(R.id.titleee);
							final TextView titleeee = (TextView) dialogView.findViewById(R.id.titleeee);

							final TextView duration = (TextView) dialogView.findViewById(R.id.duration);
							final TextView access_once = (TextView) dialogView.findViewById(R.id.access_once);
							access_once.setText(getResources().getString(R.string.access_once));

							final TextView balance = (TextView) dialogView.findViewById(R.id.balance);
							final TextView warning = (TextView) dialogView.findViewById(R.id.warning);
							final RelativeLayout charging_option_linearlayout = (RelativeLayout)dialogView.findViewById(R.id.charging_option_relativelayout);
							charging_option_linearlayout.setVisibility(View.GONE);
							final AppCompatCheckBox airtime_checkbox = (AppCompatCheckBox)dialogView.findViewById(R.id.airtime_checkbox);
							final AppCompatCheckBox mobilemony_checkbox = (AppCompatCheckBox)dialogView.findViewById(R.id.mobilemoney_checkbox);

							String mobile_mony = mPrefs.getString(AppConfig.MOBILE_MONEY_KEY,"");

							airtime_checkbox.setChecked(true);
							mobilemony_checkbox.setChecked(false);

							paymentMode = "0";
							airtime_checkbox.setEnabled(false);
							mobilemony_checkbox.setEnabled(true);

							if(mobile_mony.equals("1"))
							{
								charging_option_linearlayout.setVisibility(View.VISIBLE);
								mobilemony_checkbox.setText(getResources().getString(R.string.frommobilemony));
							} else
							{
								charging_option_linearlayout.setVisibility(View.GONE);
							}

							airtime_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
							{
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

									airtime_checkbox.setEnabled(false);
									mobilemony_checkbox.setEnabled(true);
									if (isChecked)
									{
										paymentMode = "0";
										mobilemony_checkbox.setChecked(false);
										airtime_checkbox.setChecked(true);
									} else
									{
										if (paymentMode.equals("0"))
										{
											airtime_checkbox.setChecked(true);
										} else
										{
											airtime_checkbox.setEnabled(true);
											mobilemony_checkbox.setEnabled(false);
										}
									}
								}
							});

							mobilemony_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
							{
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

									airtime_checkbox.setEnabled(true);
									mobilemony_checkbox.setEnabled(false);
									if (isChecked)
									{
										paymentMode = "1";
										airtime_checkbox.setChecked(false);
										mobilemony_checkbox.setChecked(true);
									} else
									{
										if (paymentMode.equals("1"))
										{
											mobilemony_checkbox.setChecked(true);
										} else
										{
											airtime_checkbox.setEnabled(false);
											mobilemony_checkbox.setEnabled(true);
										}
									}
								}
							});

							final RelativeLayout autorenew_linearlayout = (RelativeLayout)dialogView.findViewById(R.id.autorenew_linearlayout);
							final TextView autorenew_label = (TextView)dialogView.findViewById(R.id.autorenew_label);
							final SwitchCompat autorenew = (SwitchCompat)dialogView.findViewById(R.id.switch1);

							// Extra-time plans have no auto-renew, so the row is hidden and the
							// switch left off.
							autorenew_linearlayout.setVisibility(View.GONE);
							autorenew.setChecked(false);

							if(AppConfig.STATUS_ON.equals("1"))
							{
								balance.setVisibility(View.GONE);
							} else
							{
								balance.setVisibility(View.VISIBLE);
							}

							final Button cancle = (Button) dialogView.findViewById(R.id.cancel);
							final Button confirm = (Button) dialogView.findViewById(R.id.confirmed);
							final Button recharge = (Button) dialogView.findViewById(R.id.recharge);

							recharge.setVisibility(View.GONE);

							// disconnectTime is in seconds and must parse as a float. Under one
							// hour it is shown in whole minutes, otherwise in hours to one
							// decimal. Example: "1800" shows 30 minutes. "5400" gives 1.5 hours.
							// "4000" gives 1.11 hours, rounded through 11 tenths to "1.1".
							float duration1 = Float.parseFloat(pendingItem.disconnectTime);
							float disconnect_time_hours = duration1/3600;

							String disconnect_time_minutes = String.valueOf(Math.round(duration1/60));

							int after_digit1 = Math.round(disconnect_time_hours * 10);

							double required_decimal1 = (double) after_digit1 / 10;
							String disconnect_time = String.valueOf(required_decimal1);

							Log.v("Service disconnect_time",""+disconnect_time);


							// Plan duration is in hours, split into days and hours as elsewhere.
							// For example "36" gives 1 day 12 hours.
							float a = Float.parseFloat(pendingItem.duration)/24;
							BigDecimal x = new BigDecimal(a);

							int c = (int) a;
							String days = String.valueOf(c);

							float b = a-c;
							float hours = b * 24;
							String hours_integer = String.format("%.0f", hours);



							titlee.setText(getResources().getString(R.string.userbalance)+" ");
							titleee.setText(pendingItem.price+" "+getResources().getString(R.string.currency));

							titleeee.setText(" "+getResources().getString(R.string.one_time_access));
							titleeee.setVisibility(View.GONE);

							// A disconnect time of "0" means the plan grants validity time, shown
							// in days and hours, or as permanent when the duration is also zero.
							// Any other value shows the extra disconnect time.
							if(pendingItem.disconnectTime.equals("0"))
							{
								if(a == 0)
								{
									duration.setText(getResources().getString(R.string.additional_disconnect_time)+" "+getResources().getString(R.string.permanent_access));
								}else if (a < 1)
								{
									duration.setText(getResources().getString(R.string.additional_disconnect_time)+" "+ hours_integer + " " + getResources().getString(R.string.hours));
								}else  if (a >= 1)
								{
									if (hours > 0)
									{
										duration.setText(getResources().getString(R.string.additional_disconnect_time)+" "+days + " " + getResources().getString(R.string.days) + " " + hours_integer + " " + getResources().getString(R.string.hours));
									} else
									{
										duration.setText(getResources().getString(R.string.additional_disconnect_time)+" "+days + " " + getResources().getString(R.string.days));
									}
								}
							} else
							{
								if(pendingItem.duration.equals("0"))
								{
									if (disconnect_time_hours < 1)
									{
										duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time_minutes + " " + getResources().getString(R.string.minutes));
									} else
									{
										duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time + " " + getResources().getString(R.string.hours));
									}
								}else
								{
									if (disconnect_time_hours < 1)
									{
										duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time_minutes + " " + getResources().getString(R.string.minutes));
									} else
									{
										duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time + " " + getResources().getString(R.string.hours));
									}
								}
							}

							// The one-time access line never applies to extra-time plans.
							access_once.setVisibility(View.GONE);

							purchaseDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
							{

								@Override
								public void onCancel(DialogInterface p1) {
									purchaseDialog.dismiss();
									retryPlayback(VideoPlayerEXOWatchSeries.this);
									VideoPlayerEXOWatchSeries.this.finish();
								}

							});

							cancle.setOnClickListener(new View.OnClickListener()
							{

								public void onClick(View p1)
								{
									purchaseDialog.dismiss();
								}

							});

							confirm.setOnClickListener(new View.OnClickListener()
							{

								public void onClick(View p1)
								{

									purchaseDialog.dismiss();

									// The payment mode is taken from the box state at confirm
									// time, as in the package confirmation.
									if(mobilemony_checkbox.isChecked())
									{
										paymentMode = "1";
									}else
									{
										paymentMode = "0";
									}

									ApiAccess apiAccess = new ApiAccess(VideoPlayerEXOWatchSeries.this,VideoPlayerEXOWatchSeries.this);
									// Sends the plan for bundleId: the price as balance, plus
									// duration, disconnect time and payment mode. This activity
									// receives the result.
									apiAccess.execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", pendingItem.price},new String[]{"duration", pendingItem.duration},new String[]{"disconnect_time", pendingItem.disconnectTime},new String[]{"payment_mode", paymentMode});
								}
							});




						} else
						{
							ApiAccess apiAccess = new ApiAccess(VideoPlayerEXOWatchSeries.this,VideoPlayerEXOWatchSeries.this);
							// Without confirmation the request has the same fields but no
							// payment_mode.
							apiAccess.execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", pendingItem.price},new String[]{"duration", pendingItem.duration},new String[]{"disconnect_time", pendingItem.disconnectTime});
						}

					}
					catch (Exception e)
					{
						Log.v("onItemclick",""+e.getMessage());
					}
				}
			});

			// With SETTING_THREE "1" the dialog opens on the packages tab whenever packages are
			// listed. Otherwise it opens on the extra-time plans. The click runs that tab's
			// listener immediately.
			if(AppConfig.SETTING_THREE.equals("1"))
			{
				if(packageList.size() > 0)
				{
					package_btn.performClick();
				}else
				{
					subscription_btn.performClick();
				}
			} else
			{
				subscription_btn.performClick();
			}
		} else
		{
			// Without a connection no purchase dialog is built. The Wi-Fi dialog is shown instead.
			AppUtils.showWifiFirstAccessDialog(VideoPlayerEXOWatchSeries.this);
		}
	}

}
