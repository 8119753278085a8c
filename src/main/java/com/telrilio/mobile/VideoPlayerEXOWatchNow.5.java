package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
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
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.mobile.home.adapters.ServicePricesAdapter2;
import com.telrilio.mobile.home.adapters.DurationPriceAdapter;
import com.telrilio.servercalls.MakeServicePurchaseLinkCall;
import com.telrilio.servercalls.StatusCallback;
import model.ServiceInfo;
import model.ServiceItem;
import model.BundleInfo;
import java.math.BigDecimal;
import java.util.ArrayList;

public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback,
        com.telrilio.swipe.SwipeListener, StatusCallback, ExoPlayer.EventListener,
        PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
        AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface{

    View footer;
    AlertDialog dialog;
    ServicePricesAdapter2 channelAdapter2;
    DurationPriceAdapter channelAdapter3;
	AnimationDrawable loadingAnimation;
	ServiceItem playerSession;
    ImageView channelLogo;
    ImageView scaleButton;
	Button control;
	Button action;
    LinearLayout channelLister;
    ImageView logo;
    ImageButton backButton;
    LinearLayout channelInfoLayout;
	ImageButton fullscreenButton;
	ListView channelList;
    ListView channelList2;
    ListView episodeList2;
    FrameLayout playerContainer2;
    com.telrilio.mobile.home.adapters.HomeListAdapter homeListAdapter;
    int currentIndex = 0;
	ArrayList<String> channelNames = new ArrayList<>();
    String genreId = "";
	int lastPosition = 0;
	private int bufferLevel = 2;
	boolean channelListerIsShown = false;
    int countdownIndex = 0;
    boolean tab1IsShown = false;
	String serviceId = "";
	ArrayList<ServiceItem> packageList = new ArrayList<ServiceItem>();
	int selectedIndex = 0;
	ArrayList<BundleInfo> audioTracks = new ArrayList<>();
	String paymentMode = "";

	/**
	 * This builds the subscription dialog for serviceId. It reloads packageList from the price
	 * store, lists the prices, and shows a gallery of bundles from audioTracks that the service
	 * can also be bought through. Each price click is stored in playerSession, and the result of
	 * the purchase call comes back to this activity as its StatusCallback.
	 */
	void showSubscriptionDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater2 = this.getLayoutInflater();
		View viewInflated2 = inflater2.inflate(R.layout.tab_layout_new_subscription, null);
		builder.setView(viewInflated2);
		// The dialog is kept in the field so the click handlers can dismiss it later. Any earlier
		// dialog held there is no longer referenced.
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		ArrayList<String> titles = new ArrayList<>();
		ArrayList<String> birthdays = new ArrayList<>();

		ServicesPricesStore servicesPricesStore = new ServicesPricesStore(this);
		servicesPricesStore.open();
		ArrayList<ServiceItem> list = servicesPricesStore.getBasicServicePrices(serviceId);
		// The list is cleared and refilled in place instead of being replaced, because both
		// dialogs and their adapters share this field.
		packageList.clear();
		packageList.addAll(list);
		servicesPricesStore.close();

		final Button  subcription =(Button) viewInflated2.findViewById(R.id.subscription);
		Button package_btn = (Button) viewInflated2.findViewById(R.id.package_btn);
		package_btn.setVisibility(View.GONE);
		View subcription_view = (View) viewInflated2.findViewById(R.id.subscription_view);
		View package_view = (View) viewInflated2.findViewById(R.id.package_view);
		LinearLayout package_btn_layout = (LinearLayout) viewInflated2.findViewById(R.id.package_btn_linearlayout);
		LinearLayout subcription_layout = (LinearLayout) viewInflated2.findViewById(R.id.subscription_linearlayout);
		LinearLayout packages_layout = (LinearLayout) viewInflated2.findViewById(R.id.packages_linearlayout);
		TextView get_text = (TextView) viewInflated2.findViewById(R.id.get_text);
		get_text.setText(getResources().getString(R.string.you_get));

		packages_layout.setVisibility(View.GONE);
		package_btn_layout.setVisibility(View.GONE);
		subcription_layout.setVisibility(View.VISIBLE);

		subcription.setTextColor(ContextCompat.getColor(this, R.color.white));
		package_btn.setTextColor(ContextCompat.getColor(this, R.color.grey));
		subcription_view.setVisibility(View.VISIBLE);
		package_view.setVisibility(View.GONE);
		package_view.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));


		ServiceDatabase serviceDatabase = new ServiceDatabase(this);
		serviceDatabase.open();
		ServiceInfo serviceInfo = serviceDatabase.getServiceInfo(serviceId);
		serviceDatabase.close();

		TextView dialogTitle = (TextView) viewInflated2.findViewById(R.id.dialogtitle);
		// The service name is read from the database, so serviceInfo must exist for serviceId or
		// this line and the confirmation text below will throw.
		dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + serviceInfo.name);


		TextView buyInBundle = (TextView) viewInflated2.findViewById(R.id.buyinbundle);
		ListView list1 = (ListView) viewInflated2.findViewById(R.id.priceslist);

		channelAdapter3 = new DurationPriceAdapter(VideoPlayerEXOWatchNow.this, packageList, false);
		list1.setAdapter(channelAdapter3);

		if(audioTracks.size() > 0) {

			if(packageList.size() > 0){

			}else{
				// The "buy from bundle" text is only replaced when there are no direct prices.
				// Otherwise the layout's default text stays.
				buyInBundle.setText(getResources().getString(R.string.by_vod_from_bundle_rowscrol));
			}
			buyInBundle.setVisibility(View.VISIBLE);

			HorizontalScrollView scrollView = (HorizontalScrollView) viewInflated2.findViewById(R.id.horizontalscrollview);
			scrollView.setVisibility(View.VISIBLE);

			LinearLayout gallery = (LinearLayout) viewInflated2.findViewById(R.id.gallery);

			// Old bundle views are dropped first so that reopening the dialog does not stack
			// duplicate entries.
			gallery.removeAllViewsInLayout();

			for (int i = 0; i < audioTracks.size(); i++) {

				View view = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);

				final TextView bundleId = (TextView) view.findViewById(R.id.bundleid);
				bundleId.setText(audioTracks.get(i).id);

				TextView bundleName = (TextView) view.findViewById(R.id.bundlename);
				bundleName.setText(audioTracks.get(i).name);

				ImageView main_bundle_button = (ImageView) view.findViewById(R.id.bundlebutton);

				MainActivity.imageLoader.k(audioTracks.get(i).imageUrl, main_bundle_button, MainActivity.displayOptions);

				gallery.addView(view);

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						if (dialog != null) {
							if(dialog.isShowing()){
								dialog.dismiss();
							}
						}

						Bundle bundle = new Bundle();
						// The bundle id is read back from the hidden TextView of this row, which
						// ties each click to its own bundle instead of the loop index.
						bundle.putString("bundleid", bundleId.getText().toString());
						bundle.putString("opensubscriptiondialog", "1");
						bundle.putString("service_id", serviceId);

						Intent intent = new Intent(VideoPlayerEXOWatchNow.this, ShopBundlesDetailsActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						// The activity finishes after handing off to the bundle screen, and the
						// extra "opensubscriptiondialog" asks that screen to continue the
						// purchase.
						finish();
					}
				});
			}
		}else{
			buyInBundle.setVisibility(View.GONE);
		}

		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressLint("InflateParams")
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				// The clicked row index maps straight into packageList, which works because the
				// adapter was built on that same list. Reloading packageList while this dialog is
				// open changes what each row buys.
				playerSession = packageList.get(i);

				// When SETTING_ONE is "1", the purchase needs a confirmation dialog with payment
				// and renewal options. Otherwise, tapping a price row starts the purchase at once.
				if (AppConfig.SETTING_ONE.equals("1")) {

					final SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);
					String value = settings.getString(AppConfig.LANGUAGES_KEY, "");
					// The saved language is applied before building the confirmation dialog, so
					// its strings come out in that locale.
					setLocale(value);


					AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);
					LayoutInflater inflater = getLayoutInflater();
					View viewInflated = inflater.inflate(R.layout.purchase_confirmation, null);
					builder.setView(viewInflated);
					// This reassigns the shared dialog field to the confirmation dialog, so the
					// cancel and confirm buttons below dismiss this dialog and no longer the
					// subscription dialog, which was already dismissed above.
					dialog = builder.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();

					TextView iconTypeDescription = (TextView) viewInflated.findViewById(R.id.icon_type_description);
					TextView name = (TextView) viewInflated.findViewById(R.id.name);

					iconTypeDescription.setText(getResources().getString(R.string.ServiceName) + " " + serviceInfo.name + ".");
					name.setText(R.string.Question1);

					final TextView titlee = (TextView) viewInflated.findViewById(R.id.titlee);
					final TextView titleee = (TextView) viewInflated.findViewById(R.id.titleee);
					final TextView titleeee = (TextView) viewInflated.findViewById(R.id.titleeee);
                    final TextView duration = (TextView) viewInflated.findViewById(R.id.duration);
					final TextView access_once = (TextView) viewInflated.findViewById(R.id.access_once);
					access_once.setText(getResources().getString(R.string.access_once));
					final TextView balance = (TextView) viewInflated.findViewById(R.id.balance);
					final TextView warningText = (TextView) viewInflated.findViewById(R.id.warning);
					final RelativeLayout guide_shopping_charging_option_relativelayout = (RelativeLayout) viewInflated.findViewById(R.id.charging_option_relativelayout);
					guide_shopping_charging_option_relativelayout.setVisibility(View.GONE);
					final AppCompatCheckBox airtime_checkbox = (AppCompatCheckBox) viewInflated.findViewById(R.id.airtime_checkbox);
					final AppCompatCheckBox mobilemoney_checkbox = (AppCompatCheckBox) viewInflated.findViewById(R.id.mobilemoney_checkbox);
					String value1 = settings.getString(AppConfig.MOBILE_MONEY_KEY, "");
					// Airtime is the default payment mode on every opening, whatever was chosen
					// last time. The mobile money choice is only offered when the stored
					// MOBILE_MONEY_KEY setting is "1".
					airtime_checkbox.setChecked(true);
					mobilemoney_checkbox.setChecked(false);
					paymentMode = "0";
					airtime_checkbox.setEnabled(false);
					mobilemoney_checkbox.setEnabled(true);

					if (value1.equals("1")) {

						guide_shopping_charging_option_relativelayout.setVisibility(View.VISIBLE);
						mobilemoney_checkbox.setText(getResources().getString(R.string.frommobilemony));

					} else {

						guide_shopping_charging_option_relativelayout.setVisibility(View.GONE);

					}

					// Airtime and mobile money behave as a radio pair. The checked box is disabled
					// so it cannot be unchecked directly, and paymentMode records the current
					// choice ("0" airtime, "1" mobile money).
					airtime_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
							airtime_checkbox.setEnabled(false);
							mobilemoney_checkbox.setEnabled(true);
							if (b) {
								paymentMode = "0";
								mobilemoney_checkbox.setChecked(false);
								airtime_checkbox.setChecked(true);
							} else {
								// An uncheck caused by the other box's listener leaves paymentMode
								// already switched, so only the enabled states are flipped. Any
								// other uncheck while airtime is the current mode is undone.
								if (paymentMode.equals("0")) {
									airtime_checkbox.setChecked(true);
								} else {
									airtime_checkbox.setEnabled(true);
									mobilemoney_checkbox.setEnabled(false);
								}

							}

						}
					});

					mobilemoney_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
							airtime_checkbox.setEnabled(true);
							mobilemoney_checkbox.setEnabled(false);
							if (b) {
								paymentMode = "1";
								airtime_checkbox.setChecked(false);
								mobilemoney_checkbox.setChecked(true);

							} else {
								// This mirrors the airtime listener. An uncheck coming from
								// selecting airtime only swaps the enabled states, and otherwise
								// mobile money is re-checked.
								if (paymentMode.equals("1")) {
									mobilemoney_checkbox.setChecked(true);
								} else {
									airtime_checkbox.setEnabled(false);
									mobilemoney_checkbox.setEnabled(true);
								}

							}
						}
					});

					RelativeLayout autorenew = (RelativeLayout) viewInflated.findViewById(R.id.autorenew_linearlayout);
					TextView autorenew_label = (TextView) viewInflated.findViewById(R.id.autorenew_label);
					final SwitchCompat switch1 = (SwitchCompat) viewInflated.findViewById(R.id.switch1);
					autorenew.setVisibility(View.VISIBLE);
					switch1.setChecked(true);

					// A non-renewable price hides the switch and forces it off, so the confirm
					// handler below sends is_renew "0" for it.
					if (playerSession.notRenewable.equals("1")) {
						autorenew.setVisibility(View.VISIBLE);
						switch1.setVisibility(View.GONE);
						switch1.setChecked(false);
						autorenew_label.setText(getResources().getString(R.string.not_renewed));

					}

					if (AppConfig.STATUS_ON.equals("1")) {

						balance.setVisibility(View.GONE);

					} else {

						balance.setVisibility(View.VISIBLE);
					}

					Button cancel1 = (Button) viewInflated.findViewById(R.id.cancel);
					final Button confirmed = (Button) viewInflated.findViewById(R.id.confirmed);
					final Button recharge = (Button) viewInflated.findViewById(R.id.recharge);
					recharge.setVisibility(View.GONE);

					// the duration is in hours: split it into whole days and remaining hours
					float fprice = Float.parseFloat(playerSession.duration) / 24;

					BigDecimal bd = new BigDecimal(fprice);
					// The "%.0f" format rounds instead of truncating, so the day count shown can
					// be one more than the whole days in price. For example, 36 hours shows "2"
					// days and "12" hours.
					String price1 = String.format("%.0f", fprice);

					// Whole days are the truncated quotient, so 36 hours gives fprice 1.5, price 1
					// and a remainder of 0.5.
					int price = (int) fprice;

					// The fractional day is turned back into hours, so 36 hours leaves 0.5 * 24 =
					// 12 hours beside one day.
					float price2 = fprice - price;
					price2 = price2 * 24;
					String price3 = String.format("%.0f", price2);

					titlee.setText(getResources().getString(R.string.userbalance) + " ");
					titleee.setText(playerSession.balance + " " + getResources().getString(R.string.currency));
					titleeee.setText(" " + getResources().getString(R.string.one_time_access));
					titleeee.setVisibility(View.GONE);
					// A zero duration hides the validity line entirely. Under one day only the
					// rounded hours are shown, and from one day up the hours are appended only
					// when some remain.
					if (fprice != 0) {
						if (fprice < 1) {

							duration.setText(getResources().getString(R.string.validity) + " " + price3 + " " + getResources().getString(R.string.hours));

						} else if (fprice >= 1) {
							if (price2 > 0) {
								duration.setText(getResources().getString(R.string.validity) + " " + price1 + " " + getResources().getString(R.string.days) + " " + price3 + " " + getResources().getString(R.string.hours));
							} else {
								duration.setText(getResources().getString(R.string.validity) + " " + price1 + " " + getResources().getString(R.string.days));
							}

						}
					} else {

						duration.setVisibility(View.GONE);
					}

					access_once.setVisibility(View.GONE);

					cancel1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							if (dialog != null) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}
					});

					confirmed.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							if (dialog != null) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}

							String url2;

							if (switch1.isChecked()) {
								url2 = "1";

							} else {
								url2 = "0";

							}

							// The payment mode sent is re-read from the checkbox state instead of
							// trusting the listener bookkeeping.
							if (mobilemoney_checkbox.isChecked()) {
								paymentMode = "1";
							} else {
								paymentMode = "0";
							}

							// The confirmed purchase sends auto-renew and payment mode along with
							// the price row fields. The path without confirmation below omits
							// both.
							new MakeServicePurchaseLinkCall(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, serviceId).execute(new String[]{"service_id", serviceId}, new String[]{"duration", playerSession.duration}, new String[]{"balance", playerSession.balance}, new String[]{"disconnect_time", playerSession.disconnectTime}, new String[]{"is_renew", url2}, new String[]{"payment_mode", paymentMode});
						}
					});

				} else {

					new MakeServicePurchaseLinkCall(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, serviceId).execute(new String[]{"service_id", serviceId}, new String[]{"duration", playerSession.duration}, new String[]{"balance", playerSession.balance}, new String[]{"disconnect_time", playerSession.disconnectTime});
				}
			}

		});
	}

	/**
	 * This is the activation variant of the subscription dialog. It uses a local dialog reference
	 * and a different price adapter, and a price click goes straight to the purchase call with no
	 * confirmation step or payment options.
	 */
	void showActivationDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater2 = this.getLayoutInflater();
		View viewInflated2 = inflater2.inflate(R.layout.choose_code_activation, null);
		builder.setView(viewInflated2);
		final AlertDialog subscriptionDialog = builder.create();
		subscriptionDialog.setCanceledOnTouchOutside(true);
		subscriptionDialog.show();


		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<String> birthdays = new ArrayList<String>();

		ServicesPricesStore servicesPricesStore = new ServicesPricesStore(this);
		servicesPricesStore.open();
		ArrayList<ServiceItem> list = servicesPricesStore.getBasicServicePrices(serviceId);
		// This refills the shared packageList, so it replaces whatever the subscription dialog had
		// loaded.
		packageList.clear();
		packageList.addAll(list);
		servicesPricesStore.close();

		TextView dialogTitle = (TextView) viewInflated2.findViewById(R.id.dialogtitle);
		dialogTitle.setText(getResources().getString(R.string.subscribe_to_access));


		TextView buyInBundle = (TextView) viewInflated2.findViewById(R.id.buyinbundle);

		ListView list1 = (ListView) viewInflated2.findViewById(R.id.priceslist);

		channelAdapter2 = new ServicePricesAdapter2(VideoPlayerEXOWatchNow.this, packageList, false);
		list1.setAdapter(channelAdapter2);

		if(audioTracks.size() > 0) {

			buyInBundle.setVisibility(View.VISIBLE);

			HorizontalScrollView scrollView = (HorizontalScrollView) viewInflated2.findViewById(R.id.horizontalscrollview);
			scrollView.setVisibility(View.VISIBLE);

			LinearLayout gallery = (LinearLayout) viewInflated2.findViewById(R.id.gallery);

			gallery.removeAllViewsInLayout();

			for (int i = 0; i < audioTracks.size(); i++) {

				View view = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);

				final TextView bundleId = (TextView) view.findViewById(R.id.bundleid);
				bundleId.setText(audioTracks.get(i).id);

				TextView bundleName = (TextView) view.findViewById(R.id.bundlename);
				bundleName.setText(audioTracks.get(i).name);

				ImageView main_bundle_button = (ImageView) view.findViewById(R.id.bundlebutton);

				MainActivity.imageLoader.k(audioTracks.get(i).imageUrl, main_bundle_button, MainActivity.displayOptions);

				gallery.addView(view);

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// The local dialog is dismissed directly, since this dialog is never
						// stored in the shared dialog field.
						subscriptionDialog.dismiss();

						Bundle bundle = new Bundle();
						bundle.putString("bundleid", bundleId.getText().toString());
						bundle.putString("opensubscriptiondialog", "1");
						bundle.putString("service_id", serviceId);

						Intent intent = new Intent(VideoPlayerEXOWatchNow.this, ShopBundlesDetailsActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				});
			}
		}else{
			buyInBundle.setVisibility(View.GONE);
		}

		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressLint("InflateParams")
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				subscriptionDialog.dismiss();

				playerSession = packageList.get(i);

				new MakeServicePurchaseLinkCall(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, serviceId).execute(new String[]{"service_id", serviceId}, new String[]{"duration", playerSession.duration}, new String[]{"balance", playerSession.balance}, new String[]{"disconnect_time", playerSession.disconnectTime});

			}
		});
	}

}
