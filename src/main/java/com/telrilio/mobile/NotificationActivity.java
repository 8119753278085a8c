/*
 * Shows a paged list of notifications fetched from the server, keeps a local table of the loaded
 * entries, and opens the content each entry points to. Each server task started here reports to
 * onResult, which branches on the task's name and status code. The list reply appends items to the
 * shared notifications list that the adapter draws; the content-info reply routes to a detail
 * screen based on currentNotification. Rows open by tap or through a dialog raised by the adapter.
 * Both paths mark unread entries read locally and ask the server before navigating. Swipes and the
 * menu delete one or all entries, and reaching the list's end loads the next page unless the
 * loading flag blocks it.
 */
package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.SwipeToDeleteListener;
import com.telrilio.classes.TimeFormatter;
import com.telrilio.database.NotificationDao;
import com.telrilio.database.ServicesDao;
import com.telrilio.mobile.home.adapters.NotificationsAdapter;
import com.telrilio.servercalls.ClearNotificationTask;
import com.telrilio.servercalls.GetContentInfoCall;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.StringIntCallback;
import com.telrilio.servercalls.UserNotificationsTask;

import badge.BadgeUtil;
import model.NotificationItem;
import model.ServiceInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each server task started here, and the adapter, is given this activity as its callback, so all
 * replies and row-dialog requests run on this instance and share the fields below.
 */
public class NotificationActivity extends AppCompatActivity implements StatusCallback, StringIntCallback {
	
	/**
	 * Built in onCreate over the same notifications list, so every change to that list must be
	 * followed by notifyDataSetChanged for the rows to match.
	 */
	NotificationsAdapter adapter;
	ListView listView;
	SwipeRefreshLayout refreshLayout;
	/**
	 * Holds the entries in row order without the header view, so a ListView position is one higher
	 * than the matching index here.
	 */
	ArrayList<NotificationItem> notifications;
	SharedPreferences prefs;
	private Locale locale;
	/**
	 * Id of the entry being acted on; it is sent to GetContentInfoCall and ClearNotificationTask
	 * and passed on as notify_id to detail screens.
	 */
	String currentNotifyId;
	Bundle savedState;
	ImageView loadingIndicator;
	/**
	 * When true, scrolling to the bottom does not request another page. It is set before each
	 * request and cleared only after a page with content or an error arrives. A 204 reply leaves it true, so
	 * paging stops once the server has nothing more.
	 */
	boolean loading;
	SharedPreferences pageSizePrefs;
	/**
	 * Page size kept as text from preferences and parsed each time the next page is requested; if
	 * it is not a number, no further page is fetched.
	 */
	String pageSize;
	/**
	 * Last top edge of the list's visible rectangle, kept so the list is moved only when that edge
	 * changes.
	 */
	private int scrollOffset;
	ServiceInfo selectionState;
	NotificationManager notificationManager;
	/**
	 * Time of the last accepted open, from SystemClock.elapsedRealtime. Row taps and the dialog
	 * button share it, so a second open within 1000 ms is ignored.
	 */
	private long lastClickTime;
	/**
	 * Offset sent with each page request. It starts at 0, grows by the page size for each extra
	 * page and goes back to 0 on pull to refresh; with a page size of 20 the requests carry 0, 20,
	 * 40 and so on.
	 */
	int pageOffset;
	LinearLayout emptyView;
	TextView toolbarTitle;
	MenuItem clearMenuItem;
	/**
	 * Entry that the next content-info reply routes on. Row taps, swipes and the dialog all
	 * replace it, so a new tap before a reply arrives changes where that reply leads.
	 */
	NotificationItem currentNotification;
	/**
	 * Position given by the adapter when its dialog opens; it is used directly as an index into
	 * notifications when the entry is marked read.
	 */
	int selectedPosition;
	/**
	 * Set by each row tap and cleared when the content-info reply shows the plain dialog, so that
	 * dialog appears at most once per tap.
	 */
	boolean pendingOpen;
	
	/**
	 * Sets starting values before onCreate runs; currentNotification starts as an empty item, so
	 * the field itself is not null before the first selection.
	 */
	public NotificationActivity(){
		notifications = new ArrayList<>();
		currentNotification = new NotificationItem();
		currentNotifyId = "";
		loading = false;
		scrollOffset = 0;
		selectionState= new ServiceInfo();
		lastClickTime = 0;
		pageOffset = 0;
		selectedPosition = 0;
		pendingOpen = false;
	}
	
	@Override
	public void onResult(String result, int status, String resp) {
		
		if (result.equals(UserNotificationsTask.NOTIFICATIONS)) {
			try {
				// Hidden first, so the indicator goes away whatever the status turns out to be.
				loadingIndicator.setVisibility(View.GONE);
				if (status == 200) {
					
					// A 200 reply with an empty body or without a status field changes nothing
					// here, so loading stays true and the refresh spinner is left as it is.
					if (!resp.equals("")) {
						JSONObject json = new JSONObject(resp);
						if (!json.isNull("status")) {
							if (json.getString("status").equals("Failed")) {
								// A Failed status shows the server's msg text and leaves the list
								// and loading flag as they are.
								AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), json.getString("msg"));
							} else {

								// Each element is copied field by field. A field that is absent or
								// JSON null keeps the NotificationItem's own default value.
								JSONArray notificationJsonArray = json.getJSONArray("notifications");

								//Initialize Database//
								NotificationDao datasource = new NotificationDao(this);
								datasource.open();

								ServicesDao datasourcex = new ServicesDao(this);
								datasourcex.open();

								for (int i = 0; i < notificationJsonArray.length(); i++) {
									JSONObject notificationJsonObject = notificationJsonArray.getJSONObject(i);

									// A new local item per element that shadows the field of the
									// same name, so parsing a page does not change which entry a
									// pending content-info reply routes on.
									NotificationItem currentNotification = new NotificationItem();

									if (!notificationJsonObject.isNull("id")) {
										currentNotification.id = notificationJsonObject.getString("id");
									}

									if (!notificationJsonObject.isNull("name")) {
										currentNotification.title = notificationJsonObject.getString("name");
									}

									if (!notificationJsonObject.isNull("subtitle")) {
										currentNotification.message = notificationJsonObject.getString("subtitle");
									}

									if (!notificationJsonObject.isNull("content_type")) {
										currentNotification.type = notificationJsonObject.getString("content_type");
									}

									if (!notificationJsonObject.isNull("service_id")) {
										currentNotification.serviceId = notificationJsonObject.getString("service_id");
									}

									if (!notificationJsonObject.isNull("service_type")) {
										currentNotification.serviceType = notificationJsonObject.getString("service_type");
									}

									if (!notificationJsonObject.isNull("is_read")) {
										currentNotification.isRead = notificationJsonObject.getString("is_read");
									}

									if (!notificationJsonObject.isNull("logo")) {
										currentNotification.logo = notificationJsonObject.getString("logo");
									}

									if (!notificationJsonObject.isNull("created")) {
										currentNotification.time = notificationJsonObject.getString("created");
									}

									if (!notificationJsonObject.isNull("content_id")) {
										currentNotification.object = notificationJsonObject.getString("content_id");
									}

									if (!notificationJsonObject.isNull("is_popup")) {
										currentNotification.isPopup = notificationJsonObject.getString("is_popup");
									}
									if (!notificationJsonObject.isNull("is_trial")) {
										currentNotification.isTrial = notificationJsonObject.getString("is_trial");
									}

									// Entries without an id are dropped, neither stored nor shown,
									// since later lookups and read marks go by id.
									if (!notificationJsonObject.isNull("id")) {
										// Pages are appended, so the local table and the list grow
										// together until a refresh or clear empties both.
										datasource.insertNotification(currentNotification);
										notifications.add(currentNotification);
									}
								}

								datasourcex.close();
								datasource.close();

								refreshLayout.setRefreshing(false);
								adapter.notifyDataSetChanged();
								// Cleared only after the list is updated, which lets the next
								// scroll to the end request the following page.
								loading = false;
								// A page with no usable entries leaves the views as they were; the
								// empty view is switched on only by a 204 or a clear reply.
								if (notifications.size() > 0) {
									emptyView.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
					
				} else if (status == 401) {
					AppUtils.showRegistrationRedirectDialog(this,getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
				} else if (status == 203) {
					// Hands off to AppUtils.restartToSplash without updating the list.
					AppUtils.restartToSplash(this);
				} else if (status == 204) {

					loading = true;
					refreshLayout.setRefreshing(false);

					// Chooses between the empty view and the list from what is already loaded, so
					// a 204 on a later page keeps the existing rows shown.
					if (notifications.size()== 0) {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}

				} else if (status == 400 || status == 500) {
					// Server errors and any other status clear loading so scrolling can retry; the
					// two cases differ only in the dialog text.
					refreshLayout.setRefreshing(false);
					loading = false;
					AppUtils.showConfirmationDialogNoFinish(this,getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
				} else {
					refreshLayout.setRefreshing(false);
					loading = false;
					AppUtils.showConfirmationDialogNoFinish(this,getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
				}
			} catch (Exception e) {
				// Failures while parsing are only logged; the spinner and loading flag are not
				// reset here.
				Log.e(" Exception", "Error: ", e);
			}
		}else if(result.equals(GetContentInfoCall.callName)){
			
			try {
				
				// Only the presence of a status field is checked. The destination comes from
				// currentNotification, set before the request was sent.
				if(status == 200){
					
					if(!resp.equals("")){
						
						JSONObject json = new JSONObject(resp);
						
						if (!json.isNull("status")) {
							
							if(currentNotification.type.equals("Bundle")){
	    						
								Intent intent = new Intent(NotificationActivity.this, ShopBundlesDetailsActivity.class); 
								Bundle bundle = new Bundle();
								bundle.putString("bundleid",currentNotification.object);
								bundle.putString("bundle_notificationbackground", "");
								bundle.putString("notify_id", currentNotifyId);
								intent.putExtras(bundle);  
								// Unread entries reach their detail screen here with request code
								// 127, while entries already read are opened with a plain
								// startActivity.
								startActivityForResult(intent, 127);
	    						
	    					}else if(currentNotification.type.equals("Service")){
	    						
	    						// A Service whose serviceType is neither live nor vod opens
	    						// nothing.
	    						if(currentNotification.serviceType.equals("live")){
	    							
									Intent intent = new Intent(NotificationActivity.this, ShopServicesDetailsActivity.class); 
									Bundle bundle = new Bundle();
									bundle.putString("serviceid",currentNotification.object);
									bundle.putString("services_notificationbackground", "");
									bundle.putString("notify_id", currentNotifyId);
									intent.putExtras(bundle);  
									startActivityForResult(intent, 127);
	    							
	    						}else if(currentNotification.serviceType.equals("vod")){
	    							
									Intent intent = new Intent(NotificationActivity.this, DisplayVODServiceDetails.class); 
									Bundle bundle = new Bundle();
									bundle.putString("serviceid", currentNotification.object);
									bundle.putString("services_notificationbackground", "");
									bundle.putString("notify_id", currentNotifyId);
									intent.putExtras(bundle);  
									startActivityForResult(intent, 127);
	    						}
	    						
	    					}else if(currentNotification.type.equals("Video")){
	    						
								Intent intent = new Intent(NotificationActivity.this, ShopVODDetailsActivity.class); 
								Bundle bundle = new Bundle();
								// Videos pass serviceId plus the content id as videoname, where
								// the other types pass the content id alone.
								bundle.putString("serviceid", currentNotification.serviceId);
								bundle.putString("videoname",currentNotification.object);
								bundle.putString("videos_notificationbackground", "");
								bundle.putString("notify_id", currentNotifyId);
								intent.putExtras(bundle);  
								startActivityForResult(intent, 127);
	    						
	    					}else{

								// Types without a detail screen show the plain dialog only when a
								// row tap set pendingOpen; clearing it keeps a repeated reply from
								// showing the dialog again.
								if (pendingOpen) {
									pendingOpen = false;
									showNotificationDialog(NotificationActivity.this, currentNotification.title, currentNotification.message,
											currentNotification.logo, formatNotificationTime(NotificationActivity.this, currentNotification.time));
								}
	    					}
							// Redraws the rows so the read state set before the request is shown.
							adapter.notifyDataSetChanged();
						}
					}
				}else{
					
					// Error statuses get the same dialogs as the list reply, without touching the
					// list or the loading flag.
					if(status == 401){
						AppUtils.showRegistrationRedirectDialog(this,getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
					}else if(status == 203){
						AppUtils.restartToSplash(this);
					}else if(status == 400 || status == 500){
						AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue) ,getResources().getString(R.string.please_try_again_later));
					}else{
						AppUtils.showConfirmationDialogNoFinish(this,getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
					}
				}
				
			}catch (Exception ex) {
				Log.v("notificationActivity Ex", "" + ex.getMessage());
			}
		}else if (result.equals(ClearNotificationTask.label)) {
			try {
				
				if(status == 200){
					
					if (!resp.equals("")) {

						// Rows were already removed locally before the request, so a successful
						// reply only decides between the empty view and the list. A failed reply
						// shows a dialog but does not restore removed rows.
						if (notifications.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}else{
							emptyView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						
					}
					
				}else{
					if(status == 401){
						AppUtils.showRegistrationRedirectDialog(this,getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
					}else if(status == 203){
						AppUtils.restartToSplash(this);
					}else if(status == 400 || status == 500){
						AppUtils.showConfirmationDialogNoFinish(this,getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
					}else{
						AppUtils.showConfirmationDialogNoFinish(this,getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
					}
				}
				
			}catch (Exception ex) {
				Log.v("notificationActivity Ex", "" + ex.getMessage());
			}
		}
	}

	@Override
	public void onNotificationSelected(String btnId, int pos) {

		// Called by the adapter with an entry id and its position. The entry is reloaded from the
		// local table by that id rather than taken from the list.
		currentNotifyId = btnId;
		selectedPosition = pos;
		
		NotificationDao source = new NotificationDao(this);
		source.open();
		// Must be set before the call below, because formatNotificationTime reads the time from
		// this field.
		currentNotification = source.getNotification(currentNotifyId);
		source.close();

		// Uses the dialog variant whose got_it button continues the open flow.
		showNotificationDialogWithAction(NotificationActivity.this, currentNotification.title, currentNotification.message,
				currentNotification.logo, formatNotificationTime(NotificationActivity.this, currentNotification.time));
	
	}

	public void resetCurrentNotification(){

		// Replaces the current entry with an empty item, so a later content-info reply no longer
		// routes on the previous one.
		currentNotification = new NotificationItem();

		NotificationDao source = new NotificationDao(this);
		source.open();
		source.close();

	}

	@Override
	public void onBackPressed() {
		
		// Resets the stored unread count to 0 before leaving. commit writes synchronously, so the
		// value is saved before the back navigation proceeds.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(AppConfig.NOTIFICATION_COUNT_KEY, "0");
		editor.commit();

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_activity_layout);

		// Both preference handles point at the same file. The page size is read only here, so a
		// change made elsewhere takes effect the next time this screen is created.
		pageSizePrefs = getSharedPreferences(AppConfig.PREFS_NAME,0);
		pageSize = pageSizePrefs.getString(AppConfig.ITEMS_INTERVAL_KEY, "");

		prefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
		String userAppLanguage = prefs.getString(AppConfig.LANGUAGES_KEY, "");
		// Applied before the toolbar title is read from resources below, so the title comes out in
		// the chosen language.
		applyLocale(userAppLanguage);
		SharedPreferences.Editor editor = prefs.edit();
		// Opening this screen clears the unread state: the stored count goes to 0, shown system
		// notifications are cancelled and the launcher badge count is removed.
		editor.putString(AppConfig.NOTIFICATION_COUNT_KEY, "0");
		editor.commit();

		notificationManager = (NotificationManager) getApplicationContext().getSystemService(Service.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		BadgeUtil.removeCount(this);

		listView = (ListView) findViewById(R.id.notification_listview);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		emptyView = (LinearLayout)findViewById(R.id.no_content_linear_layout);
		
		// The header becomes a non-selectable first row, which is why click and swipe positions
		// are shifted by one below. It is added before setAdapter, which older platform versions
		// require.
		ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_notification_header, listView, false);
		listView.addHeaderView(header, null, false);
		
		Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) mToolBar.findViewById(R.id.toolbar_title);
		setSupportActionBar(mToolBar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		String title = getResources().getString(R.string.notification_activity_title);
		toolbarTitle.setText(title);
		mToolBar.setNavigationIcon(ContextCompat.getDrawable(this,R.drawable.ic_action_back));

		// The toolbar arrow goes through onBackPressed so the count reset happens there too; if
		// that throws, the screen still closes.
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					onBackPressed();
				} catch (Exception e) {
					finish();
					Log.v("Toolbar EX", "" + e.getMessage());
				}
			}
		});

		// Handing this activity to the adapter is how onNotificationSelected gets called.
		adapter = new NotificationsAdapter(this, notifications, this);
		listView.setAdapter(adapter);
		
		loadingIndicator = (ImageView)findViewById(R.id.executing);
		// The animation runs until the first list reply hides the indicator; offline no request is
		// made, so it keeps running.
		AppUtils.startLoadingAnimation(this, loadingIndicator);
		
		if (AppUtils.isNetworkConnected(this)) {
			
			// The local table is wiped and rebuilt from the server, so it holds only pages loaded
			// since the screen opened. loading is set before the request so a scroll cannot fire a
			// second one.
			notifications.clear();
			NotificationDao ns = new NotificationDao(this);
			ns.open();
			ns.deleteAll();
			ns.close();

			loading = true;
			new UserNotificationsTask(this,this).execute(String.valueOf(pageOffset));
		} else {
			AppUtils.showWifiFirstAccessDialog(this);
		}
	

		refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				
					try {
						if (AppUtils.isNetworkConnected(NotificationActivity.this)) {

							notifications.clear();
							NotificationDao ns = new NotificationDao(NotificationActivity.this);
							ns.open();
							ns.deleteAll();
							ns.close();

							loading = true;
							// Same reset as in onCreate, plus pageOffset back to 0 so the first
							// page is requested again.
							pageOffset = 0;
							new UserNotificationsTask(NotificationActivity.this, NotificationActivity.this).execute(String.valueOf(pageOffset));
						} else {
							// Offline, the spinner is stopped here because no reply will come to
							// stop it.
							refreshLayout.setRefreshing(false);
							AppUtils.showWifiFirstAccessDialog(NotificationActivity.this);
						}
					} catch (Exception e) {
						Log.v("swipeRefreshLayout", "" + e.getMessage());
					}
			}
		});

		SwipeToDeleteListener touchListener = new SwipeToDeleteListener(listView, new SwipeToDeleteListener.OnDismissCallback() {
			@Override
			public void onDismiss(ListView lv, int[] dismissedPositions) {
				for (int dismissedPosition : dismissedPositions) {

					// Positions include the list header
					int position = dismissedPosition - 1;

					// Each dismissed row is removed from the list before the server is told, so
					// the row disappears without waiting. Offline the row stays and a dialog is
					// shown.
					if(AppUtils.isNetworkConnected(NotificationActivity.this)){

						currentNotification = notifications.get(position);
						currentNotifyId = currentNotification.id;

						notifications.remove(position);
						adapter.notifyDataSetChanged();

						// currentNotifyId is overwritten for each row; the reply is handled by the
						// ClearNotificationTask branch of onResult.
						new ClearNotificationTask(NotificationActivity.this, NotificationActivity.this).execute(currentNotifyId);

					}else{
						AppUtils.showWifiFirstAccessDialog(NotificationActivity.this);
					}
				}
			}
			@Override
			public boolean canDismiss(int arg0) {
				return true;
			}
		});

		listView.setOnTouchListener(touchListener);


		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				// Moves the list down by half of how far its visible area starts below its top.
				// With rect.top at 100, the list is placed at y 50.
				Rect rect = new Rect();
				listView.getLocalVisibleRect(rect);
				
				if (scrollOffset != rect.top) {
					scrollOffset = rect.top;
					listView.setY((float) (scrollOffset / 2.0));
				}
				
				// The end is reached when the last visible row is the last row, and totalItemCount
				// counts the header too. With the header and 20 entries (21 rows), a first visible
				// row of 15 and 6 visible rows gives 21, which requests the next page.
				if(visibleItemCount > 0 && ((firstVisibleItem + visibleItemCount) == totalItemCount)){
					
					if(!loading){    			 
						try{
							// pageOffset and loading change only after parseInt succeeds. A
							// non-numeric page size throws first, so nothing is requested and the
							// offset stays put.
							pageOffset = pageOffset + Integer.parseInt(pageSize);
							loading = true;

							new UserNotificationsTask(NotificationActivity.this,NotificationActivity.this).execute(String.valueOf(pageOffset));
						}catch (NumberFormatException e) {
					       Log.v("NumberFormatException", "" + e);
				    	}   
					}
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					try {

					// Ignores a tap within 1000 ms of the last accepted open.
					if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
						return;
					}

					pendingOpen = true;
					lastClickTime = SystemClock.elapsedRealtime();
					
					// The tapped position is shifted by one for the header row, which cannot be
					// clicked because it was added as not selectable.
					currentNotification = notifications.get(position-1);
					currentNotifyId = currentNotification.id;
					
					// Unread entries are marked read in the list item and the local table, then
					// the server is asked for content info and onResult opens the screen. Read
					// entries open straight away with no server call.
					if(currentNotification.isRead.equals("0")){
						currentNotification.isRead = "1";
						NotificationDao notifydb = new NotificationDao(NotificationActivity.this);
						notifydb.open();
						notifydb.markReadById(currentNotifyId);
						notifydb.close();

						new GetContentInfoCall(NotificationActivity.this, NotificationActivity.this).execute(currentNotifyId);
					}else{

						if(currentNotification.type.equals("Bundle")){

							Intent intent = new Intent(NotificationActivity.this, ShopBundlesDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("bundleid",currentNotification.object);
							bundle.putString("bundle_notificationbackground", "");
							bundle.putString("notify_id", currentNotifyId);
							intent.putExtras(bundle);
							startActivity(intent);

						}else if(currentNotification.type.equals("Service")){

							if(currentNotification.serviceType.equals("live")){

								Intent intent = new Intent(NotificationActivity.this, ShopServicesDetailsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("serviceid",currentNotification.object);
								bundle.putString("services_notificationbackground", "");
								bundle.putString("notify_id", currentNotifyId);
								intent.putExtras(bundle);
								startActivity(intent);

							}else if(currentNotification.serviceType.equals("vod")){

								Intent intent = new Intent(NotificationActivity.this, DisplayVODServiceDetails.class);
								Bundle bundle = new Bundle();
								bundle.putString("serviceid", currentNotification.object);
								bundle.putString("services_notificationbackground", "");
								bundle.putString("notify_id", currentNotifyId);
								intent.putExtras(bundle);
								startActivity(intent);
							}

						}else if(currentNotification.type.equals("Video")){

							Intent intent = new Intent(NotificationActivity.this, ShopVODDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("serviceid", currentNotification.serviceId);
							bundle.putString("videoname",currentNotification.object);
							bundle.putString("videos_notificationbackground", "");
							bundle.putString("notify_id", currentNotifyId);
							intent.putExtras(bundle);
							startActivity(intent);

						}else{

							// Types without a detail screen show the plain dialog with an OK
							// button.
							showNotificationDialog(NotificationActivity.this, currentNotification.title, currentNotification.message,
									currentNotification.logo, formatNotificationTime(NotificationActivity.this, currentNotification.time));
						}
					}
				} catch (Exception ex) {
					Log.v("Exception", "" + ex.getMessage());}
			}

		});

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.notification_deletion, menu);
		clearMenuItem = menu.findItem(R.id.clear_notifications);

		return true;
	}

	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	
	    	try {
	    		
	    		switch (item.getItemId()) {
				case R.id.clear_notifications:
					
					// Clearing runs only when there are rows, so an empty list sends no request;
					// the item is reported as handled either way.
					if (this.notifications.size() > 0 ) {
						clearAllNotifications();
					}
					
					return true;
				}
	    		
			} catch (Exception e) {
				Log.v("onOptionsItemSelected ex", "" + e.getMessage());
			}
	        
	        return super.onOptionsItemSelected(item);
	    }
	
	 @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {

		super.onStart();
		// Runs on every return to view, not just at creation, so the stored language is applied
		// again each time.
		prefs = getSharedPreferences(AppConfig.PREFS_NAME,0);
		String userAppLanguage = prefs.getString(AppConfig.LANGUAGES_KEY,"");
		applyLocale(userAppLanguage);
	}
	 
	 /**
	  * Sets the app resources to the lowercased language code, using setLocale on API 17 and later
	  * and the locale field before that. updateConfiguration changes the shared Resources, so
	  * strings loaded afterwards use the new language.
	  */
	 public void applyLocale(String userSetAppLanguage) {

	     	// Get screen properties
	     	Resources res = getResources();
	     	DisplayMetrics dm = res.getDisplayMetrics();
	     	android.content.res.Configuration conf = res.getConfiguration();
	     	// Change locale settings in the app.

	     	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
		    	 conf.setLocale(new Locale(userSetAppLanguage.toLowerCase()));
		    }else{
		    	conf.locale = new Locale(userSetAppLanguage.toLowerCase());
		    }
		    res.updateConfiguration(conf, dm);
	  }
	 
	 /**
	  * Slides the list out, then 1000 ms later empties the list and the local table and sends "-1"
	  * to ClearNotificationTask in place of a single entry's id. Posting the rest on a Handler
	  * keeps the rows drawn while the animation runs.
	  */
	 protected void clearAllNotifications(){
		
		 Animation slideLeft = AnimationUtils.loadAnimation(this, R.anim.notification_left);
		 listView.startAnimation(slideLeft);
		 
		 new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				
				notifications.clear();
				NotificationDao ns = new NotificationDao(NotificationActivity.this);
				ns.open();
				ns.deleteAll();
				ns.close();

				// Set so a scroll on the emptied list does not request a page; paging resumes once
				// a pull to refresh brings a page back.
				loading = true;
				notifications.removeAll(notifications);
				adapter.notifyDataSetChanged();
				
				new ClearNotificationTask(NotificationActivity.this, NotificationActivity.this).execute("-1");
			}
		}, 1000);
	 }

	/**
	 * Shows a dismissible dialog for an entry: the second argument goes to the
	 * icon_type_description view, the third to the name view and the URL is loaded with
	 * MainActivity's static image loader and options. Callers pass the title, then the message.
	 * The button only closes the dialog.
	 */
	@SuppressLint("InflateParams")
	public void showNotificationDialog(Activity context,String type, String name, String imgUrl, String created){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater li = context.getLayoutInflater();
		View v = li.inflate(R.layout.notification_dialog, null);
		builder.setView(v);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		ImageView notify_image = (ImageView) v.findViewById(R.id.notify_image);
		TextView time = (TextView) v.findViewById(R.id.time);

		MainActivity.imageLoader.displayImage (
				imgUrl, notify_image, MainActivity.displayOptions);

		TextView typeView = (TextView) v.findViewById(R.id.icon_type_description);
		typeView.setText(type);

		time.setText(created);

		TextView subtitle = (TextView)v.findViewById(R.id.name);
		subtitle.setText(name);
		
		Button confirmed = (Button)v.findViewById(R.id.confirmed);
		confirmed.setText(R.string.ok);
		confirmed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Uses the same layout as the plain dialog, but its got_it button continues opening the entry.
	 * It reloads the entry by currentNotifyId, then either marks it read and asks the server or
	 * opens the detail screen directly.
	 */
	@SuppressLint("InflateParams")
	public void showNotificationDialogWithAction(Activity context,String type, String name, String imgUrl, String created){

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater li = context.getLayoutInflater();
		View v = li.inflate(R.layout.notification_dialog, null);
		builder.setView(v);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		ImageView notify_image = (ImageView) v.findViewById(R.id.notify_image);
		TextView time = (TextView) v.findViewById(R.id.time);

		MainActivity.imageLoader.displayImage (
				imgUrl, notify_image, MainActivity.displayOptions);

		TextView typeView = (TextView) v.findViewById(R.id.icon_type_description);
		typeView.setText(type);

		time.setText(created);

		TextView subtitle = (TextView)v.findViewById(R.id.name);
		subtitle.setText(name);

		Button confirmed = (Button)v.findViewById(R.id.confirmed);
		confirmed.setText(R.string.got_it);
		confirmed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog closes first, so it goes away even when the time guard below returns
				// early.
				dialog.dismiss();

				try {

					if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
						return;
					}

					lastClickTime = SystemClock.elapsedRealtime();

					NotificationDao notifydb = new NotificationDao(NotificationActivity.this);
					notifydb.open();
					// Reloaded by id, so the read flag reflects the local table rather than the
					// list row.
					currentNotification = notifydb.getNotification(currentNotifyId);
					notifydb.close();

					currentNotifyId = currentNotification.id;

					if(currentNotification.isRead.equals("0")){
						currentNotification.isRead = "1";

						NotificationDao notifydbx = new NotificationDao(NotificationActivity.this);
						notifydbx.open();
						notifydbx.markReadById(currentNotifyId);
						notifydbx.close();

						// Replaces the row at selectedPosition with the reloaded item so the list
						// draws it as read.
						notifications.set(selectedPosition, currentNotification);
						adapter.notifyDataSetChanged();

						new GetContentInfoCall(NotificationActivity.this, NotificationActivity.this).execute(currentNotifyId);
					}else{

						if(currentNotification.type.equals("Bundle")){

							Intent intent = new Intent(NotificationActivity.this, ShopBundlesDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("bundleid",currentNotification.object);
							bundle.putString("bundle_notificationbackground", "");
							bundle.putString("notify_id", currentNotifyId);
							intent.putExtras(bundle);
							startActivity(intent);

						}else if(currentNotification.type.equals("Service")){

							if(currentNotification.serviceType.equals("live")){

								Intent intent = new Intent(NotificationActivity.this, ShopServicesDetailsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("serviceid",currentNotification.object);
								bundle.putString("services_notificationbackground", "");
								bundle.putString("notify_id", currentNotifyId);
								intent.putExtras(bundle);
								startActivity(intent);

							}else if(currentNotification.serviceType.equals("vod")){

								Intent intent = new Intent(NotificationActivity.this, DisplayVODServiceDetails.class);
								Bundle bundle = new Bundle();
								bundle.putString("serviceid", currentNotification.object);
								bundle.putString("services_notificationbackground", "");
								bundle.putString("notify_id", currentNotifyId);
								intent.putExtras(bundle);
								startActivity(intent);
							}

						}else if(currentNotification.type.equals("Video")){

							Intent intent = new Intent(NotificationActivity.this, ShopVODDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("serviceid", currentNotification.serviceId);
							bundle.putString("videoname",currentNotification.object);
							bundle.putString("videos_notificationbackground", "");
							bundle.putString("notify_id", currentNotifyId);
							intent.putExtras(bundle);
							startActivity(intent);

						}
					}
				} catch (Exception ex) {
					Log.v("Exception", "" + ex.getMessage());}
			}
		});
	}

	 /**
	  * Parses currentNotification.time with the pattern yyyy-MM-dd HH:mm:ss in the device's
	  * default time zone and passes the epoch milliseconds to TimeFormatter. currentNotification
	  * must therefore point at the entry being shown.
	  */
	 public String formatNotificationTime(Activity activity, String time) {

		 String created = currentNotification.time;
		 String result = "";

		 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		 long longTime = 0;

		 try {
			 longTime = formatter.parse(created).getTime();
		 } catch (ParseException e) {
			 // On a parse failure the time stays 0, and TimeFormatter receives that 0.
			 e.printStackTrace();
		 }
		 result = TimeFormatter.format(activity, longTime);

		 return result;
	 }

}
