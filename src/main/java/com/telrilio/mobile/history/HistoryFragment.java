/*
 * Shows the user's order history as a paged list with pull-to-refresh, and opens a detail screen
 * for a tapped order. A page request goes out through LogHistoryTask with the current offset. Its
 * reply comes back through onResult, which parses each order, caches the related video, service,
 * bundle and price records in the local DAOs, saves the order to HistoryDao and appends it to
 * orders, the list the adapter shows. Scrolling to the bottom advances offset by the page size
 * from preferences and requests the next page; the loading flag stops scrolling from starting a
 * second request while one is pending. Pull-to-refresh, and a detail screen that returns result
 * 200, both wipe the list, the history table and the offset, then load again from the start.
 */
package com.telrilio.mobile.history;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.database.BundleDao;
import com.telrilio.database.BundlePriceDao;
import com.telrilio.database.HistoryDao;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.mobile.DisplayVODServiceDetails;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.ShopBundlesDetailsActivity;
import com.telrilio.mobile.ShopServicesDetailsActivity;
import com.telrilio.mobile.ShopVODDetailsActivity;
import com.telrilio.mobile.home.adapters.HistoryAdapter2;
import com.telrilio.servercalls.LogHistoryPullToRefreshTask;
import com.telrilio.servercalls.LogHistoryTask;
import com.telrilio.servercalls.StatusCallback;

import model.BundleInfo;
import model.BundlePrice;
import model.HistoryItem;
import model.PackageItem;
import model.PackageTypeModel;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves both as the receiver of server-task replies (StatusCallback.onResult) and as the list's
 * scroll listener. All paging state lives in the fields below and is read and written from these
 * callbacks, which Android runs on the main thread.
 */
public class HistoryFragment extends Fragment implements StatusCallback, OnScrollListener {

	ListView listView;
    /**
     * Backing list of shown orders, handed to the adapter at creation. The code only ever clears
     * it or appends to it, never replaces it, and then calls notifyDataSetChanged. Its positions
     * match the list rows, which is how the click handlers find the tapped order with
     * orders.get(position).
     */
    ArrayList<HistoryItem> orders = new ArrayList<HistoryItem>();
	/**
	 * Created in onCreateView; initList replaces it with a new adapter over the same orders list.
	 */
	HistoryAdapter2 adapter;
	/**
	 * The order last tapped; each click overwrites it before the branch checks read its id fields.
	 */
	HistoryItem selectedOrder = new HistoryItem();
	/**
	 * pageSize holds the page length as text from preferences, with the empty string as default.
	 * It is parsed again on every paging step, so a value that is not a number blocks paging at
	 * the parse.
	 */
	String lastQuery = "", pageSize;
	/**
	 * Order ids already placed in orders. This is used to skip duplicates and is cleared on
	 * pull-to-refresh and when an activity result resets orders, not on a first load.
	 */
	ArrayList<String> orderIds = new ArrayList<String>();
	/**
	 * True while a page request is outstanding, and also after a 204 reply; onScroll starts a
	 * request only when it is false. Every path that fires a task sets it true first, and the 200
	 * reply handlers set it false again once rows are added or the page comes back empty.
	 */
	boolean loading = false;
	/**
	 * Last top edge of the list's visible rectangle, kept so that setY runs only when that edge
	 * moves.
	 */
	private int scrollOffset = 0;
	/**
	 * Row offset sent with the next LogHistoryTask. It starts at 0, grows by pageSize per page,
	 * and refresh and activity-result reloads reset it to 0. With pageSize "20" the requests go
	 * out at 0, 20, 40 and so on.
	 */
	int offset = 0;
	/**
	 * Animated at the start of onCreateView. It is hidden when any LogHistoryTask reply arrives,
	 * and when a refresh reply carries an error status.
	 */
	ImageView loadingIcon;
	/**
	 * Shown in place of the list when a 204 reply arrives while orders is empty.
	 */
	LinearLayout noContentLayout;
	SwipeRefreshLayout swipeRefresh;
    SharedPreferences prefs;

	/**
	 * Builds the view, wires the list, refresh and click listeners, and starts the first page
	 * load. It casts the host activity to MainActivity for toolbar setup, so the fragment must be
	 * hosted by MainActivity or the cast throws ClassCastException.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_history_new, container, false);
		
		((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
		((MainActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.title_activity_log_history));
		((MainActivity)getActivity()).setToolbarColor(R.color.ToolbarcolorPrimary);
		// The page size is read only here, so a later change in preferences takes effect only when
		// the view is created again.
		prefs = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, android.content.Context.MODE_PRIVATE);
		pageSize = prefs.getString(AppConfig.ITEMS_INTERVAL_KEY, "");
		listView = (ListView) view.findViewById(R.id.history_listview);
		// The adapter wraps orders before any data exists; rows appear once onResult appends to
		// orders and notifies.
		adapter = new HistoryAdapter2(getActivity(), orders);
        listView.setAdapter(adapter);
        loadingIcon = (ImageView) view.findViewById(R.id.executing);
        AppUtils.startLoadingAnimation(getActivity(), loadingIcon);
        orders.clear();
		// loading is set before the request and before the scroll listener is attached.
		// AbsListView reports the scroll position as soon as a listener is set, and with an empty
		// list 0 + 0 == 0 counts as the bottom. The flag keeps that first callback from sending a
		// second request.
		loading = true;	
		// The cached history table is wiped so that it holds only the pages fetched from this load
		// onward.
		HistoryDao dao = new HistoryDao(getActivity());
		dao.open();
		dao.deleteAll();
		dao.close();
		// Requests the page at the current offset, 0 on a new fragment; the reply arrives in
		// onResult under LogHistoryTask.label.
		new LogHistoryTask(getActivity(), this).execute(String.valueOf(offset));
		// The fragment itself handles scroll events, which drive both the vertical shift of the
		// list and bottom-of-list paging.
		listView.setOnScrollListener(this);
        noContentLayout = (LinearLayout) view.findViewById(R.id.no_content_linear_layout);
		swipeRefresh= (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
		// A pull resets everything to the first page. Without a network, the spinner stops at once
		// and a dialog is shown instead, and the current list is left untouched.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				try{
					if(AppUtils.isNetworkConnected(getActivity())){
						// The list is emptied and the view notified right away, before the reply,
						// so old rows do not stay on screen while the refresh runs.
						orders.clear();
						adapter.notifyDataSetChanged();
						// orderIds is not cleared here; the pull-to-refresh reply handler clears
						// it together with orders before it adds the new rows.
						offset = 0;
						HistoryDao dao = new HistoryDao(getActivity());
						dao.open();
						dao.deleteAll();
						dao.close();
						// Setting loading before the task keeps a scroll callback on the now-empty
						// list, where 0 + 0 == 0 counts as the bottom, from firing a paging
						// request alongside the refresh.
						loading = true;
						// Uses the pull-to-refresh task, whose reply takes the
						// LogHistoryPullToRefreshTask.label branch of onResult.
						new LogHistoryPullToRefreshTask(getActivity(), HistoryFragment.this).execute(String.valueOf(offset));
					}else{
						swipeRefresh.setRefreshing(false);
						AppUtils.showWifiFirstAccessDialog(getActivity());
					}
				}catch(Exception ex){
					Log.v("Exception Refresh", ""+ex.getMessage());
				}
			}
		});
		
		// Opens the detail screen for the tapped order, chosen by which id fields the server
		// filled. org.json getString turns a JSON null into the text "null", so the checks compare
		// against that string rather than against Java null. Every screen is started with request
		// code 4200, so onActivityResult can reload the history when one returns 200.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				try
				{
					// When offline, a tap only shows the not-connected dialog.
					if(AppUtils.isNetworkConnected(getActivity()))
					{
		    			selectedOrder = orders.get(position);
		    			// Service order with no object name. The service id is read from the row's
		    			// serviceid TextView and looked up in the local services table, and the
		    			// screen is picked by the service's type. A service missing from the
		    			// table, or with a type other than "live" or "vod", opens nothing.
		    			if(!selectedOrder.serviceId.equals("null") && selectedOrder.objectName.equals("null"))
		    			{
		    				//service
		    				String serviceid = ((TextView)view.findViewById(R.id.serviceid)).getText().toString();
							ServicesDao servicesStore = new ServicesDao(getActivity());
							servicesStore.open();
							ServiceInfo service = null;

							// This lookup finds the service only if it is in the local table, for
							// example one cached by onResult from the order's info.
							service = servicesStore.getServiceById(serviceid);

							if(service != null)
							{
								if(service.type.equals("live"))
								{
									Intent liveintent = new Intent(getActivity(), ShopServicesDetailsActivity.class);
									Bundle liveData = new Bundle();
									liveData.putString("serviceid", serviceid);
									liveintent.putExtras(liveData);
									startActivityForResult(liveintent, 4200);
								}
								else if(service.type.equals("vod"))
								{
									Intent vodintent = new Intent(getActivity(), DisplayVODServiceDetails.class);
									Bundle vodData = new Bundle();
									vodData.putString("serviceid", serviceid);
									vodintent.putExtras(vodData);
									startActivityForResult(vodintent, 4200);
								}
							}
							
							// The DAO is closed after the intent is started, whichever branch ran.
							servicesStore.close();
		    				
		    			}
		    			else if(!selectedOrder.serviceId.equals("null") && !selectedOrder.objectName.equals("null"))
		    			{
		    				//vod
		    				String videoid = ((TextView)view.findViewById(R.id.serviceid)).getText().toString();
		    				VideoDatabase videoDataBase = new VideoDatabase(getActivity());
		    				VideoInfo videoInfo = new VideoInfo();
		    				videoDataBase.open();
		    				// The video is found by objectName, not by id, so a cached video opens
		    				// only if its stored name matches the order's object_name.
		    				videoInfo = videoDataBase.getVideoByName(selectedOrder.objectName);
		    				videoDataBase.close();
		    				
		    				ServicesDao servicesStore = new ServicesDao(getActivity());
							servicesStore.open();
							ServiceInfo service = servicesStore.getServiceById(selectedOrder.serviceId);
							
							servicesStore.close();
		    				
		    				// If either lookup returns null, the tap does nothing and no message
		    				// is shown.
		    				if(service != null && videoInfo != null)
				        	{
				        		Intent serviceData = new Intent(getActivity(), ShopVODDetailsActivity.class);
				     		    serviceData.putExtra("serviceid", selectedOrder.serviceId);
				     		    serviceData.putExtra("videoid", videoInfo.videoId);
				     		    startActivityForResult(serviceData, 4200);
				        	}
		    			}
		    			else if(!selectedOrder.bundleId.equals("null"))
		    			{
		    				//bundle
		    				String bundleid = ((TextView)view.findViewById(R.id.serviceid)).getText().toString();
		    				Intent intent = new Intent(getActivity(), ShopBundlesDetailsActivity.class);
							Bundle laptopBundle = new Bundle();
							laptopBundle.putString("bundleid", bundleid);
							intent.putExtras(laptopBundle);
							startActivityForResult(intent, 4200);
		    				
		    			}
		    			else if(!selectedOrder.packageId.equals("null"))
		    			{
		    				try
		    				{
		    					Log.v("Packages","Packages");
		    				}catch(Exception ex)
		    				{
		    					Log.v("Packages ex", ""+ex.getMessage());
		    				}
		    				
		    				
		    			}
					}
					else
					{
						AppUtils.showConfirmationDialogNoFinish(getActivity(), getResources().getString(R.string.not_connected), 
						getResources().getString(R.string.please_go_to_settings_and_connect));
					}
				}catch(Exception ex)
				{
					// Any failure while handling the tap, such as a null id field or a position
					// outside orders, is logged and the tap is ignored.
					Log.v("History Listview Ex", ""+ex.getMessage());
				}
			}
		});
		
		return view;
	}
	
	/**
	 * Reloads the history from the first page when a screen started with request code 4200
	 * finishes with result code 200; any other pair of codes leaves the list as it is. The steps
	 * match a pull-to-refresh: wipe the cached table, block paging, empty the list and the view,
	 * reset the offset, then request offset 0. The reply takes the first-load branch of onResult
	 * and appends to the now-empty orders.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		if(requestCode == 4200 && resultCode == 200)
		{
			try
			{
				HistoryDao dao = new HistoryDao(getActivity());
				dao.open();
				dao.deleteAll();
				dao.close();
				loading = true;
				orders.clear();
				adapter.notifyDataSetChanged();
				offset = 0;
				// As on pull-to-refresh, orderIds is cleared so the reloaded orders are not
				// skipped by the duplicate check when the reload comes back.
				orderIds.clear();
				// Uses LogHistoryTask rather than the pull-to-refresh task, so the reply hides the
				// loading icon but does not touch the refresh spinner.
				new LogHistoryTask(getActivity(), this).execute(String.valueOf(offset));
			}catch(Exception ex)
			{
				Log.v("Exception", ""+ex.getMessage());
			}	
		}
    }
	
	/**
	 * Fills orders from the rows cached in HistoryDao and rebuilds the adapter over it, then
	 * installs its own scroll and click listeners in place of those set in onCreateView. The
	 * cached rows are appended to whatever orders already holds; orderIds is neither checked nor
	 * updated here.
	 */
	@SuppressLint("InflateParams")
	void initList()
	{
		HistoryDao dao = new HistoryDao(getActivity());
		dao.open();
		ArrayList<HistoryItem> orderItems = dao.getAll();
		orders.addAll(orderItems);
		// A new adapter over the same orders list replaces the one created in onCreateView.
		adapter = new HistoryAdapter2(getActivity(), orders);
        listView.setAdapter(adapter);
		dao.close();
		
		// Same vertical shift and bottom-of-list paging as the fragment's own onScroll; that
		// method traces the arithmetic.
		listView.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
				Rect r = new Rect();
				listView.getLocalVisibleRect(r);
				// Only a change in the visible top edge moves the list, to half that edge, so a
				// top of 40 px sets Y to 20.0.
				if (scrollOffset != r.top) 
				{
					scrollOffset = r.top;
					listView.setY((float) (r.top / 2.0));
				}
				
				// True once the last row is on screen: with 30 rows, first visible index 24 and 6
				// rows visible, 24 + 6 = 30.
				if (firstVisibleItem + visibleItemCount == totalItemCount) 
				{
					if(!loading)
					{
						// offset moves to the next page before the request, so with pageSize "20"
						// and offset 20 the request asks for offset 40.
						offset += Integer.parseInt(pageSize);
						loading = true;
						new LogHistoryTask(getActivity(), HistoryFragment.this).execute(String.valueOf(offset));
					}
				}
			}
		});
		
		// Same dispatch as the listener set in onCreateView. Registering it again replaces that
		// listener with an equivalent one.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				try
				{
					if(AppUtils.isNetworkConnected(getActivity()))
					{
		    			selectedOrder = orders.get(position);
		    			// Service order without an object name: the screen is chosen by the cached
		    			// service's type, "live" or "vod"; any other type, or a service missing
		    			// from the table, opens nothing.
		    			if(!selectedOrder.serviceId.equals("null") && selectedOrder.objectName.equals("null"))
		    			{
		    				//service
		    				String serviceid = ((TextView)view.findViewById(R.id.serviceid)).getText().toString();
							ServicesDao servicesStore = new ServicesDao(getActivity());
							servicesStore.open();
							ServiceInfo service = null;

							service = servicesStore.getServiceById(serviceid);

							if(service != null)
							{
								if(service.type.equals("live"))
								{
									Intent liveintent = new Intent(getActivity(), ShopServicesDetailsActivity.class);
									Bundle liveData = new Bundle();
									liveData.putString("serviceid", serviceid);
									liveintent.putExtras(liveData);
									startActivityForResult(liveintent, 4200);
								}
								else if(service.type.equals("vod"))
								{
									Intent vodintent = new Intent(getActivity(), DisplayVODServiceDetails.class);
									Bundle vodData = new Bundle();
									vodData.putString("serviceid", serviceid);
									vodintent.putExtras(vodData);
									startActivityForResult(vodintent, 4200);
								}
							}
							
							servicesStore.close();
		    				
		    			}
		    			else if(!selectedOrder.serviceId.equals("null") && !selectedOrder.objectName.equals("null"))
		    			{
		    				//vod
		    				String videoid = ((TextView)view.findViewById(R.id.serviceid)).getText().toString();
		    				VideoDatabase videoDataBase = new VideoDatabase(getActivity());
		    				VideoInfo videoInfo = new VideoInfo();
		    				videoDataBase.open();
		    				videoInfo = videoDataBase.getVideoByName(selectedOrder.objectName);
		    				videoDataBase.close();
		    				
		    				ServicesDao servicesStore = new ServicesDao(getActivity());
							servicesStore.open();
							ServiceInfo service = servicesStore.getServiceById(selectedOrder.serviceId);
							
							servicesStore.close();
		    				
		    				if(service != null && videoInfo != null)
				        	{
				        		Intent serviceData = new Intent(getActivity(), ShopVODDetailsActivity.class);
				     		    serviceData.putExtra("serviceid", selectedOrder.serviceId);
				     		    serviceData.putExtra("videoid", videoInfo.videoId);
				     		    startActivityForResult(serviceData, 4200);
				        	}
		    			}
		    			else if(!selectedOrder.bundleId.equals("null"))
		    			{
		    				//bundle
		    				String bundleid = ((TextView)view.findViewById(R.id.serviceid)).getText().toString();
		    				Intent intent = new Intent(getActivity(), ShopBundlesDetailsActivity.class);
							Bundle laptopBundle = new Bundle();
							laptopBundle.putString("bundleid", bundleid);
							intent.putExtras(laptopBundle);
							startActivityForResult(intent, 4200);
		    				
		    			}
		    			else if(!selectedOrder.packageId.equals("null"))
		    			{
		    				try
		    				{
		    					Log.v("Packages","Packages");
		    				}catch(Exception ex)
		    				{
		    					Log.v("Packages ex", ""+ex.getMessage());
		    				}
		    				
		    				
		    			}
					}
					else
					{
						AppUtils.showConfirmationDialogNoFinish(getActivity(), getResources().getString(R.string.not_connected), 
						getResources().getString(R.string.please_go_to_settings_and_connect));
					}
				}catch(Exception ex){
					// As in the first listener, any exception during the tap is logged and the tap
					// is dropped.
					Log.v("History Listview Ex", ""+ex.getMessage());
				}
			}
		});
	}

	/**
	 * Paging reacts only to the positions passed to onScroll, so scroll state changes need no
	 * handling.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * Called on every change of scroll position, and once when the listener is attached. It shifts
	 * the list down by half of its hidden top edge, and requests the next page once the last row
	 * is visible and no request is pending.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		// getLocalVisibleRect fills the rectangle with the part of the list that is visible in its
		// own coordinates; its top edge drives the shift.
		Rect r = new Rect();
		listView.getLocalVisibleRect(r);
		// The stored edge keeps setY from running on callbacks that did not move it; a top of 40
		// px places the list at Y 20.0.
		if (scrollOffset != r.top) {
			scrollOffset = r.top;
			listView.setY((float) (r.top / 2.0));
		}
		
		// Bottom test: first visible index plus visible count equals the row count. For example 14
		// + 6 = 20 with 20 rows. An empty list also passes, since 0 + 0 == 0.
		if (firstVisibleItem + visibleItemCount == totalItemCount) 
		{
			if(!loading)
			{
				try {
					// If pageSize is not a number, parseInt throws before offset or loading
					// change. offset then stays put, loading stays false, and the next scroll to
					// the bottom tries again and logs again. The empty-string default from
					// preferences takes this path.
					offset += Integer.parseInt(pageSize);
					loading = true;
					// The reply comes back to onResult under LogHistoryTask.label, where loading
					// is cleared again.
					new LogHistoryTask(getActivity(), HistoryFragment.this).execute(String.valueOf(offset));
				} catch ( NumberFormatException e) {
					Log.v("NumberFormatException", ""+e);
				}
			}
		}
	}

	/**
	 * Handles replies from both history tasks, told apart by the label passed as serverCall; other
	 * labels are ignored. Both branches parse the same shape: a body with a "status" key and a
	 * "msg" array of orders, each with id fields, an optional "info" object and a "type" that
	 * picks how info is cached. The first-load branch appends to orders. The refresh branch first
	 * empties orders and orderIds, and also clears HistoryDao before it saves.
	 */
	@Override
	public void onResult(String serverCall, int status, String response) 
	{
		if(serverCall.equals(LogHistoryTask.label))
		{
			try
			{
				// The spinner is hidden on every first-load or paging reply, whatever its status.
				loadingIcon.setVisibility(View.GONE);
				if(status == 200)
				{
					// An empty body returns here without resetting loading, so scrolling will not
					// request another page after this reply.
					if(response.equals(""))
						return ;
					
					final JSONObject json = new JSONObject(response);
                    JSONArray userOrdersArray;
					// isNull is true both for a missing "status" key and for a JSON null, and
					// either one ends handling here with loading still set; status is not
					// otherwise checked.
					if(json.isNull("status")){
						return;
					}else{
						// getJSONArray throws if "msg" is missing or is not an array. The outer
						// catch then logs it and the list is left as it was.
						userOrdersArray = json.getJSONArray("msg");
					}

                    // A page with orders opens each cache DAO once for the whole batch and closes
                    // them after the loop. An empty array only clears loading and the refresh
                    // spinner.
                    if (userOrdersArray != null && userOrdersArray.length() > 0)
                    {
                        final HistoryDao historyDao = new HistoryDao(getActivity());
                        historyDao.open();
                        final VideoDatabase videoDatabase = new VideoDatabase(getActivity());
                        final ServicesDao servicesStore = new ServicesDao(getActivity());
                        final ServicesPricesStore priceStore = new ServicesPricesStore(getActivity());
						final VodPackageDao vodPackageDao = new VodPackageDao(getActivity());
						final VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(getActivity());
                        priceStore.open();
                        servicesStore.open();
                        videoDatabase.open();
						vodPackageDao.open();
						vodPackageTypeDao.open();

                        final BundleDao bundleDao = new BundleDao(getActivity());
                        final BundlePriceDao bundlePriceDao = new BundlePriceDao(getActivity());
                        bundleDao.open();
                        bundlePriceDao.open();
						vodPackageDao.getAllPackages().size();

                        // Orders are handled in the order the server sent them. A getString on a
                        // missing key throws JSONException, which ends the loop at that order:
                        // rows already appended stay in orders, but the adapter is not notified
                        // and loading stays true.
                        for (int i = 0; i < userOrdersArray.length(); i++)
                        {

                            final JSONObject jsonOrderObject = userOrdersArray.getJSONObject(i);
                            final HistoryItem item = new HistoryItem();

                            // getString stores a JSON null as the text "null". The click handlers
                            // test for exactly that in serviceId, objectName, bundleId and
                            // packageId.
                            item.orderId = jsonOrderObject.getString("orderid");
                            item.username = jsonOrderObject.getString("username");
                            item.bundleId = jsonOrderObject.getString("bundle_id");
                            item.serviceId = jsonOrderObject.getString("service_id");
							item.packageId = jsonOrderObject.getString("pkg_id_fk");
                            item.objectName = jsonOrderObject.getString("object_name");
                            item.balance = jsonOrderObject.getString("balance");
                            item.isPaid = jsonOrderObject.getString("is_paid");
                            item.duration = jsonOrderObject.getString("duration");
                            item.created = jsonOrderObject.getString("created");
                            item.paidOn = jsonOrderObject.getString("paid_on");

                            // Only orders with a non-null info object are cached, saved and shown.
                            // An order without info is skipped entirely, so it neither reaches
                            // HistoryDao nor orders.
                            if(jsonOrderObject.has("info") && !jsonOrderObject.isNull("info"))
                            {
                                JSONObject jsonInfo = jsonOrderObject.getJSONObject("info");

                                // The type string picks the cache target. "video" caches the video
                                // and its parent service, while "service" and "bundle" cache those
                                // records with their prices. A type matching no branch caches
                                // nothing, but the order is still saved and listed.
                                if(jsonOrderObject.getString("type").equals("video"))
                                {

                                    // For video orders, info holds two objects, "video" and
                                    // "service". Each one must be present, or getJSONObject throws
                                    // and the loop stops.
                                    JSONObject jsonVideo = jsonInfo.getJSONObject("video");
                                    // A null video_id skips only the video record; the service
                                    // part below still runs.
                                    if (!jsonVideo.isNull("video_id")) {
                                        final VideoInfo videoInfo = new VideoInfo();
                                        videoInfo.videoId = jsonVideo.getString("video_id");
                                        videoInfo.serviceId = item.serviceId;
                                        videoInfo.videoName = jsonVideo.getString("video_name");
                                        videoInfo.videoTitle = jsonVideo.getString("video_title");
                                        videoInfo.videoDescription = jsonVideo.getString("video_description");
                                        videoInfo.videoDuration = jsonVideo.getString("video_duration");
                                        videoInfo.logo = jsonVideo.getString("logo");
                                        videoInfo.videoPrice = jsonVideo.getString("video_price");
                                        videoInfo.videoTrailer = jsonVideo.getString("video_trailer");
                                        videoInfo.isTrailer = jsonVideo.getString("is_trailer");
                                        videoInfo.status = jsonVideo.getString("status");
                                        videoInfo.isHotnew = jsonVideo.getString("is_hotnew");
                                        videoInfo.oldVideoPrice = jsonVideo.getString("old_video_price");
                                        videoInfo.favId = jsonVideo.getString("fav_id");
                                        videoInfo.isFav = jsonVideo.getString("is_fav");
                                        videoInfo.logoBig = jsonVideo.getString("logo_big");
                                        videoInfo.rating = jsonVideo.getString("rating");
                                        videoInfo.duration = jsonVideo.getString("duration");
                                        // pk_id, is_movie and is_bookmark are optional and stay
                                        // unset when null; every other video key is required.
                                        if (!jsonVideo.isNull("pk_id"))
                                            videoInfo.pkId = jsonVideo.getString("pk_id");

                                        if (!jsonVideo.isNull("is_movie"))
                                            videoInfo.isMovie = jsonVideo.getString("is_movie");

                                        if (!jsonVideo.isNull("is_bookmark"))
                                            videoInfo.isBookmark = jsonVideo.getString("is_bookmark");

                                        // Videos are keyed by video id and service id joined with
                                        // an underscore, so video "17" under service "5" is looked
                                        // up as "17_5". Only a video not yet cached is inserted,
                                        // marked fromSearch "1". An existing entry stays as stored
                                        // even if the server's fields differ.
                                        final VideoInfo oldVideo = videoDatabase.getVideoById(videoInfo.videoId + "_" + videoInfo.serviceId);
                                        if (oldVideo == null) {
                                            videoInfo.fromSearch = "1";
                                            videoDatabase.insertVideo(videoInfo);
                                        }
                                    }

                                    JSONObject jsonService = jsonInfo.getJSONObject("service");
                                    final ServiceInfo service = new ServiceInfo();

                                    // A null service_id skips the service and its prices, but the
                                    // order itself is still saved and listed below.
                                    if (!jsonService.isNull("service_id")) {
                                        service.id = jsonService.getString("service_id");
                                        service.name = jsonService.getString("service_name");
                                        service.description = jsonService.getString("service_description");
                                        service.type = jsonService.getString("service_type");
                                        service.logo = jsonService.getString("logo");
                                        service.isPpm = jsonService.getString("is_ppm");
                                        service.isPpv = jsonService.getString("is_ppv");
                                        service.isFree = jsonService.getString("is_free");
                                        service.status = jsonService.getString("status");
                                        service.favId = jsonService.getString("fav_id");
                                        service.isFav = jsonService.getString("is_fav");
                                        service.logoBig = jsonService.getString("logo_big");
                                        if (!jsonService.isNull("service_price"))
                                            service.price = jsonService.getString("service_price");

                                        if (!jsonService.isNull("is_bookmark"))
                                            service.isBookmark = jsonService.getString("is_bookmark");
                                        // link is always stored empty for services cached from
                                        // history.
                                        service.link = "";
                                        service.isMovie = jsonService.getString("is_movie");
                                        service.isOwnership = jsonService.getString("is_ownership");
                                        service.isHotnew = jsonService.getString("is_hotnew");
                                        service.isVideosParent = jsonService.getString("is_videos_parent");
                                        service.serviceCategorie = jsonService.getString("service_categorie");

                                        // A service already in the table keeps its stored record;
                                        // only a new one is written, marked fromSearch "1".
                                        ServiceInfo oldService = servicesStore.getServiceById(service.id);

                                        if (oldService == null) {
                                            service.fromSearch = "1";
                                            servicesStore.replaceService(service);
                                        }

                                        // Prices, unlike the service record, are always replaced:
                                        // all stored prices for the service id are deleted, then
                                        // each entry of "prices" is written. An empty array
                                        // therefore leaves the service with no prices, and a
                                        // missing "prices" key throws after the service row is
                                        // written.
                                        JSONArray jsonPrices = jsonService.getJSONArray("prices");
                                        priceStore.deleteServicePricesByService(service.id);

                                        for (int j1 = 0; j1 < jsonPrices.length(); j1++) {
                                            JSONObject jsonPrice = jsonPrices.getJSONObject(j1);

                                            ServiceItem price = new ServiceItem();
                                            price.serviceId = service.id;
                                            price.balance = jsonPrice.getString("balance");
                                            price.duration = jsonPrice.getString("duration");
                                            price.disconnectTime = jsonPrice.getString("disconnect_time");
                                            price.planModel = jsonPrice.getString("plan_model");
                                            price.oldBalance = jsonPrice.getString("old_balance");
                                            // one_time is optional and left unset when null;
                                            // balance, duration, disconnect_time, plan_model and
                                            // old_balance must be present.
                                            if (!jsonPrices.getJSONObject(j1).isNull("one_time"))
                                                price.oneTime = jsonPrices.getJSONObject(j1).getString("one_time");
                                            priceStore.replaceServicePrice(price);
                                        }
                                    }
                                }
                                else if(jsonOrderObject.getString("type").equals("service"))
                                {
                                    // Service orders carry the service fields directly in info
                                    // rather than under a nested "service" key. Otherwise the
                                    // fields and the caching rules match the video branch: insert
                                    // only if absent, and always replace the prices.
                                    if (!jsonInfo.isNull("service_id")) {
                                        final ServiceInfo service = new ServiceInfo();
                                        service.id = jsonInfo.getString("service_id");
                                        service.name = jsonInfo.getString("service_name");
                                        service.description = jsonInfo.getString("service_description");
                                        service.type = jsonInfo.getString("service_type");
                                        service.logo = jsonInfo.getString("logo");
                                        service.isPpm = jsonInfo.getString("is_ppm");
                                        service.isPpv = jsonInfo.getString("is_ppv");
                                        service.isFree = jsonInfo.getString("is_free");
                                        service.status = jsonInfo.getString("status");
                                        service.favId = jsonInfo.getString("fav_id");
                                        service.isFav = jsonInfo.getString("is_fav");
                                        service.logoBig = jsonInfo.getString("logo_big");
                                        if (!jsonInfo.isNull("service_price"))
                                            service.price = jsonInfo.getString("service_price");

                                        if (!jsonInfo.isNull("is_bookmark"))
                                            service.isBookmark = jsonInfo.getString("is_bookmark");
                                        service.link = "";
                                        service.isMovie = jsonInfo.getString("is_movie");
                                        service.isOwnership = jsonInfo.getString("is_ownership");
                                        service.isHotnew = jsonInfo.getString("is_hotnew");
                                        service.isVideosParent = jsonInfo.getString("is_videos_parent");
                                        service.serviceCategorie = jsonInfo.getString("service_categorie");

                                        // An existing service record is kept as it is; its prices
                                        // are still rewritten below.
                                        final ServiceInfo oldService = servicesStore.getServiceById(service.id);

                                        if (oldService == null) {
                                            service.fromSearch = "1";
                                            servicesStore.replaceService(service);
                                        }

                                        JSONArray jsonPrices = jsonInfo.getJSONArray("prices");

                                        // The delete runs before the inserts, so the table holds
                                        // exactly this reply's price list for the service, with no
                                        // leftovers from earlier replies.
                                        priceStore.deleteServicePricesByService(service.id);

                                        for (int j = 0; j < jsonPrices.length(); j++) {
                                            JSONObject jsonPrice = jsonPrices.getJSONObject(j);

                                            ServiceItem price = new ServiceItem();
                                            price.serviceId = service.id;
                                            price.balance = jsonPrice.getString("balance");
                                            price.duration = jsonPrice.getString("duration");
                                            price.disconnectTime = jsonPrice.getString("disconnect_time");
                                            price.planModel = jsonPrice.getString("plan_model");
                                            price.oldBalance = jsonPrice.getString("old_balance");
                                            if (!jsonPrices.getJSONObject(j).isNull("one_time"))
                                                price.oneTime = jsonPrices.getJSONObject(j).getString("one_time");
                                            priceStore.replaceServicePrice(price);
                                        }
                                    }
                                }
                                else if(jsonOrderObject.getString("type").equals("bundle"))
                                {
                                    // Bundle orders follow the same pattern: insert the bundle
                                    // only if getBundle finds nothing, then delete and re-insert
                                    // all of its prices.
                                    if (!jsonInfo.isNull("bundle_id")) {
                                        final BundleInfo bundle = new BundleInfo();

                                        bundle.id = jsonInfo.getString("bundle_id");
                                        bundle.name = jsonInfo.getString("bundle_name");
                                        bundle.description = jsonInfo.getString("bundle_description");
                                        bundle.logo = jsonInfo.getString("logo");
                                        bundle.status = jsonInfo.getString("status");
                                        bundle.isHotnew = jsonInfo.getString("is_hotnew");
                                        bundle.logoBig = jsonInfo.getString("logo_big");
                                        bundle.isApproved = jsonInfo.getString("is_approved");

                                        final BundleInfo oldBundle = bundleDao.getBundle(bundle.id);
                                        if (oldBundle == null) {
                                            bundle.fromSearch = "1";
                                            bundleDao.insertBundle(bundle);
                                        }

                                        JSONArray jsonPrices = jsonInfo.getJSONArray("prices");
                                        // All prices of the bundle are cleared first, so repeated
                                        // replies do not stack copies. double_play and one_time
                                        // are optional; the other price keys are required.
                                        bundlePriceDao.deleteByBundleId(bundle.id);
                                        for (int j = 0; j < jsonPrices.length(); j++) {
                                            final BundlePrice price = new BundlePrice();
                                            price.balance = jsonPrices.getJSONObject(j).getString("balance");
                                            price.duration = jsonPrices.getJSONObject(j).getString("duration");
                                            price.disconnectTime = jsonPrices.getJSONObject(j).getString("disconnect_time");
                                            price.planModel = jsonPrices.getJSONObject(j).getString("plan_model");
                                            price.oldBalance = jsonPrices.getJSONObject(j).getString("old_balance");
                                            if (!jsonPrices.getJSONObject(j).isNull("double_play"))
                                                price.doublePlay = jsonPrices.getJSONObject(j).getString("double_play");
                                            if (!jsonPrices.getJSONObject(j).isNull("one_time"))
                                                price.oneTime = jsonPrices.getJSONObject(j).getString("one_time");
                                            price.bundleId = bundle.id;
                                            bundlePriceDao.insertPrice(price);
                                        }
                                    }
                                }
								else if(jsonOrderObject.getString("type").equals("package"))
								{
									PackageItem packageItem = new PackageItem();
									packageItem.packageId = jsonInfo.getString("pkg_id");
									packageItem.packageUserId = jsonInfo.getString("pkg_usr_id");
									packageItem.price = jsonInfo.getString("pkg_price");
									if(!jsonInfo.isNull("pkg_label"))
										packageItem.label = jsonInfo.getString("pkg_label");
									packageItem.isPurchased = "1";
									packageItem.purchaseDate = jsonInfo.getString("pkg_purchase_date");
									packageItem.duration = jsonInfo.getString("pkg_duration");
									packageItem.orderidFk = jsonInfo.getString("orderid_fk");
									// A null one_time is stored as "0" here, unlike the service
									// and bundle prices, which leave it unset.
									if(!jsonInfo.isNull("one_time"))
										packageItem.oneTime = jsonInfo.getString("one_time");
									else
										packageItem.oneTime = "0";

									JSONArray packagesTypes = jsonInfo.getJSONArray("package_types");
									for(int m = 0; m < packagesTypes.length(); m++)
									{
										JSONObject typeObject = packagesTypes.getJSONObject(m);
										PackageTypeModel packageTypeModel = new PackageTypeModel();
										packageTypeModel.packageId = packageItem.packageId;
										packageTypeModel.packageUserId = packageItem.packageUserId;
										packageTypeModel.type = typeObject.getString("usr_video_type_id");
										packageTypeModel.vodRemaining = typeObject.getString("usr_type_remaining");
										packageTypeModel.vodQuantity = typeObject.getString("usr_type_quantity");
									}
								}

                                // save runs before the duplicate check and does not depend on it.
                                historyDao.save(item);

                                // orderIds keeps each order id at most once in orders: if two
                                // pages both return order "88", only the first copy is listed.
                                if (!orderIds.contains(item.orderId)) {
                                    orderIds.add(item.orderId);
                                    orders.add(item);
                                }
                            }
                        }
						// The result is discarded. The two calls after it close the package DAOs.
						orders.size();
						// The DAOs are closed only after the whole batch has been processed.
						vodPackageDao.close();
						vodPackageTypeDao.close();
                        videoDatabase.close();
                        priceStore.close();
                        servicesStore.close();
                        bundleDao.close();
                        bundlePriceDao.close();
                        historyDao.close();
                        // loading is cleared only after the rows are added and the DAOs closed, so
                        // the next scroll to the bottom asks for the following page.
                        loading = false;
                        adapter.notifyDataSetChanged();
                    }
					else
					{
						// An empty msg array clears loading, so a later scroll to the bottom adds
						// pageSize to offset again and sends another request.
						loading = false;
						swipeRefresh.setRefreshing(false);
					}
				}
				else if(status == 204)
				{
					// 204 means no content. loading stays true so scrolling stops asking for
					// pages. The empty view replaces the list only when nothing has been loaded;
					// on a later page the rows already shown remain.
					loading = true;
					if(orders.size() == 0)
					{
						listView.setVisibility(View.GONE);
						noContentLayout.setVisibility(View.VISIBLE);	
					}
				}
				else if(status == 401)
				{
					// 401 shows the registration redirect dialog; paging state is left untouched.
					loadingIcon.setVisibility(View.GONE);
        			swipeRefresh.setRefreshing(false);
					AppUtils.showRegistrationRedirectDialog(getActivity(), getResources().getString(R.string.failed), 
					getResources().getString(R.string.unauthorized_access));
				}
				else if(status == 400 || status == 500)
				{
					loadingIcon.setVisibility(View.GONE);
        			swipeRefresh.setRefreshing(false);
					AppUtils.showConfirmationDialogNoFinish(getActivity(), getResources().getString(R.string.server_issue), 
					getResources().getString(R.string.please_try_again_later));
				}
				else
				{
					loadingIcon.setVisibility(View.GONE);
        			swipeRefresh.setRefreshing(false);
					AppUtils.showConfirmationDialogNoFinish(getActivity(), getResources().getString(R.string.not_connected), 
					getResources().getString(R.string.please_go_to_settings_and_connect));
				}
			}catch(Exception ex)
			{
				// JSON errors and other exceptions are only logged; loading keeps whatever value
				// it had when the exception was thrown.
				Log.v("Exception", ""+ex.getMessage());
			}	
		}
		else if(serverCall.equals(LogHistoryPullToRefreshTask.label))
		{
			try
			{
				orders.clear();
				orderIds.clear();

				if(status == 200)
				{
					// Same early exits as the first-load branch: an empty body or a null or absent
					// status returns with loading still set.
					if(response.equals(""))
						return ;
					
					final JSONObject json = new JSONObject(response);
                    JSONArray userOrdersArray;
					if(json.isNull("status")){
						return;
					}else{
						userOrdersArray = json.getJSONArray("msg");
					}

                    if (userOrdersArray != null && userOrdersArray.length() > 0)
                    {
                        // The history table is cleared again here, right before the new rows are
                        // saved, so it ends up holding only this reply's orders.
                        final HistoryDao historyDao = new HistoryDao(getActivity());
                        historyDao.open();
                        historyDao.deleteAll();
                        final VideoDatabase videoDatabase = new VideoDatabase(getActivity());
                        final ServicesDao servicesStore = new ServicesDao(getActivity());
                        final ServicesPricesStore priceStore = new ServicesPricesStore(getActivity());
						final VodPackageDao vodPackageDao = new VodPackageDao(getActivity());
						final VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(getActivity());
                        priceStore.open();
                        servicesStore.open();
                        videoDatabase.open();
						vodPackageDao.open();
						vodPackageTypeDao.open();

                        final BundleDao bundleDao = new BundleDao(getActivity());
                        final BundlePriceDao bundlePriceDao = new BundlePriceDao(getActivity());
                        bundleDao.open();
                        bundlePriceDao.open();

						vodPackageDao.getAllPackages().size();

                        // Each order is parsed and cached exactly as in the first-load branch; a
                        // missing required key ends the loop with the rows added so far.
                        for (int i = 0; i < userOrdersArray.length(); i++)
                        {

                            final JSONObject jsonOrderObject = userOrdersArray.getJSONObject(i);
                            final HistoryItem item = new HistoryItem();

                            item.orderId = jsonOrderObject.getString("orderid");
                            item.username = jsonOrderObject.getString("username");
                            item.bundleId = jsonOrderObject.getString("bundle_id");
                            item.serviceId = jsonOrderObject.getString("service_id");
							item.packageId = jsonOrderObject.getString("pkg_id_fk");
                            item.objectName = jsonOrderObject.getString("object_name");
                            item.balance = jsonOrderObject.getString("balance");
                            item.isPaid = jsonOrderObject.getString("is_paid");
                            item.duration = jsonOrderObject.getString("duration");
                            item.created = jsonOrderObject.getString("created");
                            item.paidOn = jsonOrderObject.getString("paid_on");

                            // Orders without a non-null info object are again neither saved nor
                            // listed.
                            if(jsonOrderObject.has("info") && !jsonOrderObject.isNull("info"))
                            {
                                JSONObject jsonInfo = jsonOrderObject.getJSONObject("info");

                                if(jsonOrderObject.getString("type").equals("video"))
                                {

                                    JSONObject jsonVideo = jsonInfo.getJSONObject("video");
                                    if (!jsonVideo.isNull("video_id")) {
                                        final VideoInfo videoInfo = new VideoInfo();
                                        videoInfo.videoId = jsonVideo.getString("video_id");
                                        videoInfo.serviceId = item.serviceId;
                                        videoInfo.videoName = jsonVideo.getString("video_name");
                                        videoInfo.videoTitle = jsonVideo.getString("video_title");
                                        videoInfo.videoDescription = jsonVideo.getString("video_description");
                                        videoInfo.videoDuration = jsonVideo.getString("video_duration");
                                        videoInfo.logo = jsonVideo.getString("logo");
                                        videoInfo.videoPrice = jsonVideo.getString("video_price");
                                        videoInfo.videoTrailer = jsonVideo.getString("video_trailer");
                                        videoInfo.isTrailer = jsonVideo.getString("is_trailer");
                                        videoInfo.status = jsonVideo.getString("status");
                                        videoInfo.isHotnew = jsonVideo.getString("is_hotnew");
                                        videoInfo.oldVideoPrice = jsonVideo.getString("old_video_price");
                                        videoInfo.favId = jsonVideo.getString("fav_id");
                                        videoInfo.isFav = jsonVideo.getString("is_fav");
                                        videoInfo.logoBig = jsonVideo.getString("logo_big");
                                        videoInfo.rating = jsonVideo.getString("rating");
                                        videoInfo.duration = jsonVideo.getString("duration");
                                        if (!jsonVideo.isNull("pk_id"))
                                            videoInfo.pkId = jsonVideo.getString("pk_id");

                                        if (!jsonVideo.isNull("is_movie"))
                                            videoInfo.isMovie = jsonVideo.getString("is_movie");

                                        if (!jsonVideo.isNull("is_bookmark"))
                                            videoInfo.isBookmark = jsonVideo.getString("is_bookmark");

                                        // Same composite key as on first load, video id then "_"
                                        // then service id; only an uncached video is inserted.
                                        final VideoInfo oldVideo = videoDatabase.getVideoById(videoInfo.videoId + "_" + videoInfo.serviceId);
                                        if (oldVideo == null) {
                                            videoInfo.fromSearch = "1";
                                            videoDatabase.insertVideo(videoInfo);
                                        }
                                    }

                                    JSONObject jsonService = jsonInfo.getJSONObject("service");
                                    final ServiceInfo service = new ServiceInfo();

                                    if (!jsonService.isNull("service_id")) {
                                        service.id = jsonService.getString("service_id");
                                        service.name = jsonService.getString("service_name");
                                        service.description = jsonService.getString("service_description");
                                        service.type = jsonService.getString("service_type");
                                        service.logo = jsonService.getString("logo");
                                        service.isPpm = jsonService.getString("is_ppm");
                                        service.isPpv = jsonService.getString("is_ppv");
                                        service.isFree = jsonService.getString("is_free");
                                        service.status = jsonService.getString("status");
                                        service.favId = jsonService.getString("fav_id");
                                        service.isFav = jsonService.getString("is_fav");
                                        service.logoBig = jsonService.getString("logo_big");
                                        if (!jsonService.isNull("service_price"))
                                            service.price = jsonService.getString("service_price");

                                        if (!jsonService.isNull("is_bookmark"))
                                            service.isBookmark = jsonService.getString("is_bookmark");
                                        service.link = "";
                                        service.isMovie = jsonService.getString("is_movie");
                                        service.isOwnership = jsonService.getString("is_ownership");
                                        service.isHotnew = jsonService.getString("is_hotnew");
                                        service.isVideosParent = jsonService.getString("is_videos_parent");
                                        service.serviceCategorie = jsonService.getString("service_categorie");

                                        // As on first load, a service that is already stored is
                                        // not overwritten.
                                        ServiceInfo oldService = servicesStore.getServiceById(service.id);

                                        if (oldService == null) {
                                            service.fromSearch = "1";
                                            servicesStore.replaceService(service);
                                        }

                                        // Prices are deleted and rewritten from this reply whether
                                        // or not the service record was new.
                                        JSONArray jsonPrices = jsonService.getJSONArray("prices");
                                        priceStore.deleteServicePricesByService(service.id);

                                        for (int j1 = 0; j1 < jsonPrices.length(); j1++) {
                                            JSONObject jsonPrice = jsonPrices.getJSONObject(j1);

                                            ServiceItem price = new ServiceItem();
                                            price.serviceId = service.id;
                                            price.balance = jsonPrice.getString("balance");
                                            price.duration = jsonPrice.getString("duration");
                                            price.disconnectTime = jsonPrice.getString("disconnect_time");
                                            price.planModel = jsonPrice.getString("plan_model");
                                            price.oldBalance = jsonPrice.getString("old_balance");
                                            if (!jsonPrices.getJSONObject(j1).isNull("one_time"))
                                                price.oneTime = jsonPrices.getJSONObject(j1).getString("one_time");
                                            priceStore.replaceServicePrice(price);
                                        }
                                    }
                                }
                                else if(jsonOrderObject.getString("type").equals("service"))
                                {
                                    // info itself holds the service fields for service orders.
                                    if (!jsonInfo.isNull("service_id")) {
                                        final ServiceInfo service = new ServiceInfo();
                                        service.id = jsonInfo.getString("service_id");
                                        service.name = jsonInfo.getString("service_name");
                                        service.description = jsonInfo.getString("service_description");
                                        service.type = jsonInfo.getString("service_type");
                                        service.logo = jsonInfo.getString("logo");
                                        service.isPpm = jsonInfo.getString("is_ppm");
                                        service.isPpv = jsonInfo.getString("is_ppv");
                                        service.isFree = jsonInfo.getString("is_free");
                                        service.status = jsonInfo.getString("status");
                                        service.favId = jsonInfo.getString("fav_id");
                                        service.isFav = jsonInfo.getString("is_fav");
                                        service.logoBig = jsonInfo.getString("logo_big");
                                        if (!jsonInfo.isNull("service_price"))
                                            service.price = jsonInfo.getString("service_price");

                                        if (!jsonInfo.isNull("is_bookmark"))
                                            service.isBookmark = jsonInfo.getString("is_bookmark");
                                        service.link = "";
                                        service.isMovie = jsonInfo.getString("is_movie");
                                        service.isOwnership = jsonInfo.getString("is_ownership");
                                        service.isHotnew = jsonInfo.getString("is_hotnew");
                                        service.isVideosParent = jsonInfo.getString("is_videos_parent");
                                        service.serviceCategorie = jsonInfo.getString("service_categorie");

                                        final ServiceInfo oldService = servicesStore.getServiceById(service.id);

                                        if (oldService == null) {
                                            service.fromSearch = "1";
                                            servicesStore.replaceService(service);
                                        }

                                        JSONArray jsonPrices = jsonInfo.getJSONArray("prices");

                                        priceStore.deleteServicePricesByService(service.id);

                                        for (int j = 0; j < jsonPrices.length(); j++) {
                                            JSONObject jsonPrice = jsonPrices.getJSONObject(j);

                                            ServiceItem price = new ServiceItem();
                                            price.serviceId = service.id;
                                            price.balance = jsonPrice.getString("balance");
                                            price.duration = jsonPrice.getString("duration");
                                            price.disconnectTime = jsonPrice.getString("disconnect_time");
                                            price.planModel = jsonPrice.getString("plan_model");
                                            price.oldBalance = jsonPrice.getString("old_balance");
                                            if (!jsonPrices.getJSONObject(j).isNull("one_time"))
                                                price.oneTime = jsonPrices.getJSONObject(j).getString("one_time");
                                            priceStore.replaceServicePrice(price);
                                        }
                                    }
                                }
                                else if(jsonOrderObject.getString("type").equals("bundle"))
                                {
                                    if (!jsonInfo.isNull("bundle_id")) {
                                        final BundleInfo bundle = new BundleInfo();

                                        bundle.id = jsonInfo.getString("bundle_id");
                                        bundle.name = jsonInfo.getString("bundle_name");
                                        bundle.description = jsonInfo.getString("bundle_description");
                                        bundle.logo = jsonInfo.getString("logo");
                                        bundle.status = jsonInfo.getString("status");
                                        bundle.isHotnew = jsonInfo.getString("is_hotnew");
                                        bundle.logoBig = jsonInfo.getString("logo_big");
                                        bundle.isApproved = jsonInfo.getString("is_approved");

                                        // An existing bundle keeps its stored record; only its
                                        // prices are refreshed.
                                        final BundleInfo oldBundle = bundleDao.getBundle(bundle.id);
                                        if (oldBundle == null) {
                                            bundle.fromSearch = "1";
                                            bundleDao.insertBundle(bundle);
                                        }

                                        JSONArray jsonPrices = jsonInfo.getJSONArray("prices");
                                        // All of the bundle's stored prices are removed before
                                        // this reply's list is inserted.
                                        bundlePriceDao.deleteByBundleId(bundle.id);
                                        for (int j = 0; j < jsonPrices.length(); j++) {
                                            final BundlePrice price = new BundlePrice();
                                            price.balance = jsonPrices.getJSONObject(j).getString("balance");
                                            price.duration = jsonPrices.getJSONObject(j).getString("duration");
                                            price.disconnectTime = jsonPrices.getJSONObject(j).getString("disconnect_time");
                                            price.planModel = jsonPrices.getJSONObject(j).getString("plan_model");
                                            price.oldBalance = jsonPrices.getJSONObject(j).getString("old_balance");
                                            if (!jsonPrices.getJSONObject(j).isNull("double_play"))
                                                price.doublePlay = jsonPrices.getJSONObject(j).getString("double_play");
                                            if (!jsonPrices.getJSONObject(j).isNull("one_time"))
                                                price.oneTime = jsonPrices.getJSONObject(j).getString("one_time");
                                            price.bundleId = bundle.id;
                                            bundlePriceDao.insertPrice(price);
                                        }
                                    }
                                }
								else if(jsonOrderObject.getString("type").equals("package"))
								{
									PackageItem packageItem = new PackageItem();
									packageItem.packageId = jsonInfo.getString("pkg_id");
									packageItem.packageUserId = jsonInfo.getString("pkg_usr_id");
									packageItem.price = jsonInfo.getString("pkg_price");
									if(!jsonInfo.isNull("pkg_label"))
										packageItem.label = jsonInfo.getString("pkg_label");
									packageItem.isPurchased = "1";
									packageItem.purchaseDate = jsonInfo.getString("pkg_purchase_date");
									packageItem.duration = jsonInfo.getString("pkg_duration");
									packageItem.orderidFk = jsonInfo.getString("orderid_fk");
									if(!jsonInfo.isNull("one_time"))
										packageItem.oneTime = jsonInfo.getString("one_time");
									else
										packageItem.oneTime = "0";

									JSONArray packagesTypes = jsonInfo.getJSONArray("package_types");
									for(int m = 0; m < packagesTypes.length(); m++)
									{
										JSONObject typeObject = packagesTypes.getJSONObject(m);
										PackageTypeModel packageTypeModel = new PackageTypeModel();
										packageTypeModel.packageId = packageItem.packageId;
										packageTypeModel.packageUserId = packageItem.packageUserId;
										packageTypeModel.type = typeObject.getString("usr_video_type_id");
										packageTypeModel.vodRemaining = typeObject.getString("usr_type_remaining");
										packageTypeModel.vodQuantity = typeObject.getString("usr_type_quantity");

									}
								}

                                // The table was cleared at the start of this batch, so this save
                                // adds to an empty table.
                                historyDao.save(item);

                                // orderIds was emptied at the top of this branch, so only repeats
                                // within this single reply are filtered out.
                                if (!orderIds.contains(item.orderId)) {
                                    orderIds.add(item.orderId);
                                    orders.add(item);
                                }
                            }
                        }
						orders.size();
						vodPackageDao.close();
						vodPackageTypeDao.close();
                        videoDatabase.close();
                        priceStore.close();
                        servicesStore.close();
                        bundleDao.close();
                        bundlePriceDao.close();
                        historyDao.close();
                        // Notify, stop the spinner, then reopen paging. offset was reset to 0 in
                        // onRefresh, so the next page requested by scrolling is at offset
                        // pageSize, for example 20.
                        adapter.notifyDataSetChanged();
                        swipeRefresh.setRefreshing(false);
                        loading = false;
                    }
					else
					{
						// An empty array stops the spinner and reopens paging; the list stays
						// empty because orders was already cleared.
						loading = false;
						swipeRefresh.setRefreshing(false);
					}
				}
				else if(status == 204)
				{
					// Because orders was emptied at the top of this branch, a 204 here always
					// swaps the list for the empty view and blocks further paging.
					loading = true;
        			swipeRefresh.setRefreshing(false);
					if(orders.size() == 0)
					{
						listView.setVisibility(View.GONE);
						noContentLayout.setVisibility(View.VISIBLE);	
					}
				}
				else if(status == 401)
				{
					// Error statuses hide the loading icon and stop the spinner before the dialog
					// is shown, as on first load.
					loadingIcon.setVisibility(View.GONE);
        			swipeRefresh.setRefreshing(false);
					AppUtils.showRegistrationRedirectDialog(getActivity(), getResources().getString(R.string.failed), 
					getResources().getString(R.string.unauthorized_access));
				}
				else if(status == 400 || status == 500)
				{
					loadingIcon.setVisibility(View.GONE);
        			swipeRefresh.setRefreshing(false);
					AppUtils.showConfirmationDialogNoFinish(getActivity(), getResources().getString(R.string.server_issue), 
					getResources().getString(R.string.please_try_again_later));
				}
				else
				{
					loadingIcon.setVisibility(View.GONE);
        			swipeRefresh.setRefreshing(false);
					AppUtils.showConfirmationDialogNoFinish(getActivity(), getResources().getString(R.string.not_connected), 
					getResources().getString(R.string.please_go_to_settings_and_connect));
				}
			}catch(Exception ex)
			{
				// The spinner is stopped on any exception, so a failed parse does not leave the
				// refresh indicator running.
				swipeRefresh.setRefreshing(false);
				Log.v("ExceptionRefresh Call", ""+ex.getMessage());
			}	
		}
	}

}
