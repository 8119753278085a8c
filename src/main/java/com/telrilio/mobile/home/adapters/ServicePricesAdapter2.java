/*
 * Builds one list row per priced service offer for an Android list view. The constructor takes the
 * activity, the item list and a gift flag, and keeps the list by reference. getCount reports the
 * list size. getView inflates a row or reuses one, then parses the item's numeric strings:
 * disconnect time in seconds, duration in hours, and the current and old price. From these it
 * writes the validity, disconnect-time, price and discount texts. The plan model string picks
 * which texts are shown. For any value other than "0" or "1", only the button label and the
 * discount badge are set.
 */
package com.telrilio.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrilio.mobile.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ServicePricesAdapter2 extends BaseAdapter {

	 private Activity activity;
	 
	 /**
	  * The constructor replaces this initial list. A null argument would make getCount throw.
	  */
	 private ArrayList<model.ServiceItem> items=new ArrayList<model.ServiceItem>();
	 /**
	  * Chooses the label of the buy view in every row: the gift string when true, the buy string
	  * otherwise.
	  */
	 boolean gift;
	 
	 public ServicePricesAdapter2 (Activity a, ArrayList<model.ServiceItem>items, boolean isGift) {
		  this.activity = a;
		  this.items = items;
		  this.gift=isGift;
	 }
	 
	 @Override
	 public int getCount(){
		 // Each position below this count indexes items directly in getView.
		 return items.size();
	 }
	 
	 @Override
	 public Object getItem(int position) {
		 return null;
	 }
	 
	 @Override
	 public long getItemId(int position) {
		 return 0;
	 }
	 
	 @Override
	 public int getItemViewType(int position){
		 return (-1);
	 }
	 
	 @Override
	 public int getViewTypeCount(){
		 return 1;
	 }
	 
	 @Override
	 @SuppressLint("InflateParams")
	 public View getView(int position, View view, ViewGroup parent) {
		 // A new holder is made on each call and is not stored on the row, so all six views are
		 // looked up again every time.
		 PriceRowHolder holder = new PriceRowHolder();
		 
		 // A parse error or missing field in any step below is caught, logged, and leaves the row
		 // filled only up to that step.
		 try {
			 
			 if (view == null) {
				 LayoutInflater inflater=(LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				 // Inflating with a null parent is what the InflateParams suppression on this
				 // method covers.
				 view=inflater.inflate(R.layout.prices_duration_day_row, null);
			 }
			 
			final model.ServiceItem serviceItem=items.get(position);
			 
			 
			 holder.duration=(TextView)view.findViewById(R.id.duration);
			 holder.balance=(TextView)view.findViewById(R.id.balance);
			 holder.price=(TextView)view.findViewById(R.id.price);
			 holder.streamingTime =(TextView)view.findViewById(R.id.straming_time);
			 holder.discountPercentage=(TextView)view.findViewById(R.id.discount_percentage);
			 holder.buyButton=(TextView)view.findViewById(R.id.buy);
			 
			 if(gift){
				 holder.buyButton.setText(activity.getResources().getString(R.string.gift));
			 } else {
				 holder.buyButton.setText(activity.getResources().getString(R.string.buy));
			 }
			 
			 

			 // disconnect time is given in seconds
			 float duration_time = Float.parseFloat(serviceItem.disconnectTime);
			 // For example, 5400 seconds gives 1.5 hours.
			 float duration_time_hrs= duration_time/3600;
			 
			 // Whole minutes, rounded; 5400 seconds gives "90".
			 String disconnect_time=String.valueOf(Math.round(duration_time/60));
			 // Hours rounded to one decimal: the int from Math.round divided by 10.0 yields a
			 // double. For example, 7200 seconds gives "2.0" and 5400 gives "1.5".
			 String streaming_time=String.valueOf(Math.round(duration_time_hrs *10) / 10.0);
			 
			 Log.v("Service disconnect_time", ""+streaming_time);
			 
			 
			 // Duration is in hours. For example, 36 hours gives 1.5 days, and 12 hours gives 0.5.
			 float days=Float.parseFloat(serviceItem.duration)/24;
			 
			 new BigDecimal(days);
			 int myint = (int) days;
			 String service_days=String.valueOf(myint);
			  
			 // The fractional day turned back into hours. For 36 hours, myint is 1 and lefthours
			 // is 0.5 × 24 = 12, so service_hours is "12".
			 float lefthours = (days-myint)*24;
			 String service_hours=String.format("%.0f", lefthours);

	        
			 float discount_price=Float.parseFloat(serviceItem.balance);
			 float original_price=Float.parseFloat(serviceItem.oldBalance);
	        
			 // Example: price 75 and original price 100 gives 75 percent of the original, then 25
			 // percent off. An original price of 0 means no old price: no discount and no badge.
			 discount_price=original_price!=0 ? (100 * discount_price)/original_price : 100;
			 // original_price now holds the percent off, not a price.
			 original_price=100-discount_price;
			 // Rounded to a whole number. For example, price 20 against 60 is 33.33 percent, so
			 // 66.67 off becomes 67.
			 int discount_percentage = Integer.parseInt(String.format("%.0f", original_price));

	        // The badge needs a nonzero old price and a price string that differs from it. Equal
	        // strings hide the badge even if a percentage was computed.
	        if(Float.parseFloat(serviceItem.oldBalance) != 0 && !serviceItem.balance.equals(serviceItem.oldBalance)){
	        	holder.discountPercentage.setText(discount_percentage+"% OFF");
	        	holder.discountPercentage.setVisibility(View.VISIBLE);
	        } else {
	        	holder.discountPercentage.setText("");
	        	holder.discountPercentage.setVisibility(View.GONE);
	        }
	        
	        // Row texts depend on the price type and on whether a disconnect time is set
			
			if(serviceItem.planModel.equals("0")){
				 
				// Plan model "0". Disconnect time is compared as text here, so only the exact
				// string "0" counts as no disconnect time.
				if(serviceItem.disconnectTime.equals("0")){
					 // A duration of 0 hours is shown as permanent access, with no disconnect-time
					 // line.
					 if(days==0){
						 holder.duration.setText(activity.getResources().getString(R.string.validity)+" "+activity.getResources().getString(R.string.permanent_access));
						 holder.balance.setText(activity.getResources().getString(R.string.userbalance));
						 holder.price.setText(" "+serviceItem.balance+" "+activity.getResources().getString(R.string.currency));
						 holder.streamingTime.setText("");
						 holder.streamingTime.setVisibility(View.GONE);
		        	
					 } else if(days<1){
						 holder.duration.setText(activity.getResources().getString(R.string.validity)+" "+service_hours+" "+activity.getResources().getString(R.string.hours));
						 holder.balance.setText(activity.getResources().getString(R.string.userbalance));
						 holder.price.setText(" "+serviceItem.balance+" "+activity.getResources().getString(R.string.currency));
						 holder.streamingTime.setText("");
						 holder.streamingTime.setVisibility(View.GONE);
					 } else if(days>=1){
		           	
						 // Adds the leftover hours only when there are some. For example, 48 hours
						 // shows 2 days alone, and 36 hours shows 1 day 12 hours.
						 if(lefthours>0){
							 holder.duration.setText(activity.getResources().getString(R.string.validity)+" "+service_days+" "+activity.getResources().getString(R.string.days)+" "+service_hours+" "+activity.getResources().getString(R.string.hours));
			    			 holder.balance.setText(activity.getResources().getString(R.string.userbalance));
			    			 holder.price.setText(" "+serviceItem.balance+" "+activity.getResources().getString(R.string.currency));
			    			 holder.streamingTime.setText("");
			    			 holder.streamingTime.setVisibility(View.GONE);
			    		 } else {
			    			 holder.duration.setText(activity.getResources().getString(R.string.validity)+" "+service_days+" "+activity.getResources().getString(R.string.days));
			    			 holder.balance.setText(activity.getResources().getString(R.string.userbalance));
			    			 holder.price.setText(" "+serviceItem.balance+" "+activity.getResources().getString(R.string.currency));
			    			 holder.streamingTime.setText("");
			    			 holder.streamingTime.setVisibility(View.GONE);
			    		 }
		        	}
				} else {
					 // With a disconnect time, the validity text is set first. The price and
					 // disconnect lines for nonzero durations follow in the days != 0 block.
					 if(days==0){
						 holder.duration.setText(activity.getResources().getString(R.string.validity)+" "+activity.getResources().getString(R.string.permanent_access));
						 holder.balance.setText(activity.getResources().getString(R.string.userbalance));
						 holder.price.setText(" "+serviceItem.balance+" "+activity.getResources().getString(R.string.currency));
		        	
						 // Under one hour the time is shown in minutes, for example 1800 seconds
						 // as 30 minutes. Otherwise it is shown in hours with one decimal.
						 if(duration_time_hrs<1){
							 holder.streamingTime.setText(activity.getResources().getString(R.string.disconnect_time)+" "+disconnect_time+" "+activity.getResources().getString(R.string.minutes));
						 } else{
							 holder.streamingTime.setText(activity.getResources().getString(R.string.disconnect_time)+" "+streaming_time+" "+activity.getResources().getString(R.string.hours));
						 }
					 } else if(days<1){
						 holder.duration.setText(activity.getResources().getString(R.string.validity)+" "+service_hours+" "+activity.getResources().getString(R.string.hours));
					 } else if(days>=1){
		           	
						 if(lefthours>0){
							 holder.duration.setText(activity.getResources().getString(R.string.validity)+" "+service_days+" "+activity.getResources().getString(R.string.days)+" "+service_hours+" "+activity.getResources().getString(R.string.hours));
						 } else {
							 holder.duration.setText(activity.getResources().getString(R.string.validity)+" "+service_days+" "+activity.getResources().getString(R.string.days));
						 }
		        	}
					// This covers both days < 1 and days >= 1 above, so those branches only need
					// to set the validity text.
					if(days!=0){
						 holder.balance.setText(activity.getResources().getString(R.string.userbalance));
						 holder.price.setText(" "+serviceItem.balance+" "+activity.getResources().getString(R.string.currency));
		        	
						 if(duration_time_hrs<1){
							 holder.streamingTime.setText(activity.getResources().getString(R.string.disconnect_time)+" "+disconnect_time+" "+activity.getResources().getString(R.string.minutes));
						 } else{
							 holder.streamingTime.setText(activity.getResources().getString(R.string.disconnect_time)+" "+streaming_time+" "+activity.getResources().getString(R.string.hours));
						 }
					}
				}
			} else if(serviceItem.planModel.equals("1")){
				
				// Plan model "1" without a disconnect time. The validity text is still built, but
				// the duration view is hidden, so only the price and the button remain visible.
				if(serviceItem.disconnectTime.equals("0")){
					 if(days==0){
						 holder.duration.setText(activity.getResources().getString(R.string.validity)+" "+activity.getResources().getString(R.string.permanent_access));
						 holder.duration.setVisibility(View.GONE);
						 holder.balance.setText(activity.getResources().getString(R.string.userbalance));
						 holder.price.setText(" "+serviceItem.balance+" "+activity.getResources().getString(R.string.currency));
						 holder.streamingTime.setText("");
						 holder.streamingTime.setVisibility(View.GONE);
		        	
					 } else if(days<1){
						 holder.duration.setText(activity.getResources().getString(R.string.validity)+" "+service_hours+" "+activity.getResources().getString(R.string.hours));
						 holder.balance.setText(activity.getResources().getString(R.string.userbalance));
						 holder.price.setText(" "+serviceItem.balance+" "+activity.getResources().getString(R.string.currency));
						 holder.streamingTime.setText("");
						 holder.duration.setVisibility(View.GONE);
						 holder.streamingTime.setVisibility(View.GONE);
					 } else if(days>=1){
		           	
							if(lefthours>0){
								holder.duration.setText(activity.getResources().getString(R.string.validity)+" "+service_days+" "+activity.getResources().getString(R.string.days)+" "+service_hours+" "+activity.getResources().getString(R.string.hours));
								holder.balance.setText(activity.getResources().getString(R.string.userbalance));
								holder.price.setText(" "+serviceItem.balance+" "+activity.getResources().getString(R.string.currency));
								holder.streamingTime.setText("");
								holder.duration.setVisibility(View.GONE);
								holder.streamingTime.setVisibility(View.GONE);
							} else {
								holder.duration.setText(activity.getResources().getString(R.string.validity)+" "+service_days+" "+activity.getResources().getString(R.string.days));
								holder.balance.setText(activity.getResources().getString(R.string.userbalance));
								holder.price.setText(" "+serviceItem.balance+" "+activity.getResources().getString(R.string.currency));
								holder.streamingTime.setText("");
								holder.duration.setVisibility(View.GONE);
								holder.streamingTime.setVisibility(View.GONE);
							}
					}
				} else {
					
					// Plan model "1" with a disconnect time. The duration view is reused to show
					// the additional disconnect time, and the streaming-time view is hidden; both
					// branches set the same texts.
					if(serviceItem.duration.equals("0")){
						holder.streamingTime.setVisibility(View.GONE);
						holder.balance.setText(activity.getResources().getString(R.string.userbalance));
						holder.price.setText(" "+serviceItem.balance+" "+activity.getResources().getString(R.string.currency));
			        	
						// Uses the same minutes-or-hours rule as plan model "0": 1800 seconds
						// shows "30" minutes, and 5400 seconds shows "1.5" hours.
						if(duration_time_hrs<1){
							holder.duration.setText(activity.getResources().getString(R.string.additional_disconnect_time)+" "+disconnect_time+" "+activity.getResources().getString(R.string.minutes));
						} else {
							holder.duration.setText(activity.getResources().getString(R.string.additional_disconnect_time)+" "+streaming_time+" "+activity.getResources().getString(R.string.hours));
						}
					} else {
						holder.streamingTime.setVisibility(View.GONE);
						holder.balance.setText(activity.getResources().getString(R.string.userbalance));
						holder.price.setText(" "+serviceItem.balance+" "+activity.getResources().getString(R.string.currency));
			        	
						if(duration_time_hrs<1){
							holder.duration.setText(activity.getResources().getString(R.string.additional_disconnect_time)+" "+disconnect_time+" "+activity.getResources().getString(R.string.minutes));
						} else {
							holder.duration.setText(activity.getResources().getString(R.string.additional_disconnect_time)+" "+streaming_time+" "+activity.getResources().getString(R.string.hours));
						}
					}
				}
			}
	        
	        // Logged only when every step above completed without an exception.
	        Log.v("Services Duration", ""+serviceItem.duration+" "+serviceItem.balance+" "+streaming_time);
	        
		 } catch (Exception e) {
				// Parse failures such as a non-numeric price or a null field end up here. The row
				// is still returned with whatever texts were already set.
				Log.e("ServicesPricesListViewAdapter GetView", "Error!",e);
		 }
		 
		 // After an exception the inflated or recycled row is still returned. It is null here only
		 // if inflation itself threw.
		 return view;
	 }
	 
	 
	 /**
	  * Holds the six text views of one row. getView fills it on every call, and nothing else reads
	  * it.
	  */
	 public class PriceRowHolder {
		TextView duration;
		TextView balance;
		TextView price;
		TextView streamingTime;
		TextView discountPercentage;
		TextView buyButton;
	 }
 }
