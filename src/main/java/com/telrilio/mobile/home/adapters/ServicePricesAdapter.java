/*
 * Binds one price row per BundlePrice, reusing or inflating the prices_duration_day_row layout and
 * labelling the action button as gift or buy. The row's validity, price, discount and
 * disconnect-time text all come from the item's numeric strings. The duration string is read as
 * hours and split into whole days plus leftover hours. The disconnect string is read as seconds
 * and shown either in whole minutes or in hours to one decimal. planModel "0" shows validity with
 * a separate disconnect line, while planModel "1" hides the validity view and, when a disconnect
 * time exists, puts it into the duration view as an additional time.
 */
package com.telrilio.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrilio.mobile.R;
import model.BundlePrice;

import java.math.BigDecimal;
import java.util.ArrayList;

/*
 * This Class loads the rows of the service price list,
 * it inflates each row from the layout file
 */



public class ServicePricesAdapter extends BaseAdapter {

	/**
	 * Set by the caller; it only switches the action label between the gift and buy strings.
	 */
	boolean isGift;
	private Activity activity;
	/**
	 * Replaced by the constructor's list, which is kept by reference and read by position;
	 * getCount follows its size.
	 */
	private ArrayList<BundlePrice> items = new ArrayList<BundlePrice>();

	public ServicePricesAdapter (Activity activity,ArrayList<BundlePrice> items, boolean isGift) {
	
		this.activity = activity;
		this.items = items;
		this.isGift = isGift;
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	public class ViewHolder {
		TextView duration;
		TextView balance;
		TextView price;
		TextView streamingTime;
		TextView buy;
		TextView discount;
		
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return -1;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position,View convertView, ViewGroup parent) {
		
		try{
			ViewHolder holder = new ViewHolder();
			

			// A recycled row is reused as is, and only a null convertView inflates the layout;
			// inflating with no parent drops the root's XML layout parameters.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.prices_duration_day_row, null);
			 }
			// An index outside items throws here and is caught below, leaving the row unfilled.
			final BundlePrice item = items.get(position);

			holder.duration = (TextView) convertView.findViewById(R.id.duration);
			holder.balance = (TextView) convertView.findViewById(R.id.balance);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.streamingTime = (TextView) convertView.findViewById(R.id.straming_time);
			holder.discount = (TextView) convertView.findViewById(R.id.discount_percentage);
			holder.buy = (TextView) convertView.findViewById(R.id.buy);
			if (isGift) holder.buy.setText(activity.getResources().getString(R.string.gift));
			else holder.buy.setText(activity.getResources().getString(R.string.buy));

			// Every value below comes from Float.parseFloat on the item's strings, so a null or
			// non-numeric disconnectTime, duration, balance or oldBalance throws and aborts the
			// rest of the bind.
			float disconnect_from_in_seconds = 0, disconnect_hours_exact = 0;
			int disconnect_in_minutes = 0,discount_percent;
			double disconnect_in_hours = 0.0;
			float duration_days = 0, duration_CD = 0, duration_remainder_hours = 0;
			disconnect_from_in_seconds =   Float.parseFloat(item.disconnectTime) ; //item.disconnectTime is the disconnect time in seconds
			// Exact hours stay unrounded for the under-an-hour tests below, while the minute and
			// one-decimal hour values are only display strings.
			disconnect_hours_exact =  disconnect_from_in_seconds / 3600f;
			// Minutes round to the nearest whole number: 5424 seconds is 90.4 minutes, shown as
			// "90".
			disconnect_in_minutes =  Math.round(disconnect_from_in_seconds / 60f);
			int roundDisconnect =  Math.round((disconnect_hours_exact *10f) ); //c'è bisogno di arrotondare per ottenere al massimo una cifra decimale. (E.g. 1.20=1.2, 1.80=1.8 ecc)
			// Worked example: 5400 s is 1.5 exact hours, 15 after scaling, shown as "1.5"; 4000 s
			// is 1.111 hours, rounds to 11, shown as "1.1"; 7200 s shows as "2.0".
			disconnect_in_hours = roundDisconnect / 10.0;
			String disconnect_minutes = String.valueOf(disconnect_in_minutes);
			String disconnect_time = String.valueOf(disconnect_in_hours);
			Log.v("Service disconnect_time", "" + disconnect_time);
			duration_CD =  Float.parseFloat(item.duration)/24f; //convertion to days. item.duration =Validità in ore
			BigDecimal bd_c = new BigDecimal(duration_CD);
			// Truncation toward zero gives the whole days: a duration of "27" hours is 1.125 days,
			// so days is "1".
			int  duration_days_int = (int) duration_CD;
			duration_days =   (float) duration_days_int;
			String days = String.valueOf(duration_days_int);

			// The leftover fraction of a day goes back to hours. For 27 hours it is 0.125 day,
			// shown as "3", and for 12 hours it gives 0 days and "12". For 48 hours the remainder
			// is 0, so the days-only branch is taken, and %.0f rounds away float noise such as 25
			// hours giving nearly 1.0, shown as "1".
			duration_remainder_hours = (duration_CD - duration_days)*24;
			String duration_remainder_hours_str = String.format("%.0f",duration_remainder_hours);
			// Discount is 100 minus price as a percentage of fullPrice: price 8, fullPrice 10
			// gives "20". A fullPrice of 0 means no old price: no discount and no badge.
			String discount = String.format("%.0f", 100 -  (  ( Float.parseFloat(item.balance) *100  ) / Float.parseFloat(item.oldBalance) ) );
			// parseInt only runs when oldBalance is non-zero, so the text produced by dividing by
			// zero is never parsed; a price above the old price gives a negative value, e.g. 10
			// against 8 gives -25.
			discount_percent = Float.parseFloat(item.oldBalance) != 0 ? Integer.parseInt(discount) : 0;

			// The two prices are compared as strings, not numbers, so "10" and "10.0" count as
			// different here.
			if(Float.parseFloat(item.oldBalance) != 0 && !item.balance.equals(item.oldBalance)){ //if Discount percentage is 0% then it shouldn't be shown
				holder.discount.setText(discount_percent+"% OFF");
				holder.discount.setVisibility(View.VISIBLE);
			}else{
				holder.discount.setText("");
				holder.discount.setVisibility(View.GONE);
			}

			// Only planModel "0" and "1" fill the row; any other value leaves the texts as
			// inflated or as a recycled row had them, and a null planModel throws into the catch.
			if(item.planModel.equals("0")){
				// disconnectTime is tested as the exact string "0", so "0.0" takes the disconnect
				// branch and shows "0" minutes.
				if(item.disconnectTime.equals("0")){ //disconnect time equal to zero
					// duration_CD is zero only for a duration that parses to zero, and that case
					// reads as permanent access.
					if(duration_CD == 0){ //validity equal to zero or permanent access
						holder.duration.setText(this.activity.getResources().getString(R.string.validity)+" "+this.activity.getResources().getString(R.string.permanent_access));
						holder.balance.setText(this.activity.getResources().getString(R.string.userbalance));
						holder.price.setText(" "+item.balance+" "+this.activity.getResources().getString(R.string.currency));
						holder.streamingTime.setText("");
						holder.streamingTime.setVisibility(View.GONE);
					}
					else if(duration_CD < 1){
						//Validity in hours
						holder.duration.setText(this.activity.getResources().getString(R.string.validity)+" "+duration_remainder_hours_str+" "+this.activity.getResources().getString(R.string.hours));
						holder.balance.setText(this.activity.getResources().getString(R.string.userbalance));
						holder.price.setText(" "+item.balance+" "+this.activity.getResources().getString(R.string.currency));
						holder.streamingTime.setText("");
						holder.streamingTime.setVisibility(View.GONE);
					}
					else if(duration_CD >=1){
						if(duration_remainder_hours > 0){//validity in days and hours, it will give something like: validity: 1 days 3 hours.
							holder.duration.setText(this.activity.getResources().getString(R.string.validity)+" "+days+" "+this.activity.getResources().getString(R.string.days)+" "+duration_remainder_hours_str+" "+this.activity.getResources().getString(R.string.hours));
							holder.balance.setText(this.activity.getResources().getString(R.string.userbalance));
							holder.price.setText(" "+item.balance+" "+this.activity.getResources().getString(R.string.currency));
							holder.streamingTime.setText("");
							holder.streamingTime.setVisibility(View.GONE);
						}else{//validity in days only.
							holder.duration.setText(this.activity.getResources().getString(R.string.validity)+" "+days+" "+this.activity.getResources().getString(R.string.days));
							holder.balance.setText(this.activity.getResources().getString(R.string.userbalance));
							holder.price.setText(" "+item.balance+" "+this.activity.getResources().getString(R.string.currency));
							holder.streamingTime.setText("");
							holder.streamingTime.setVisibility(View.GONE);
						}
					}
				}else{ //Disconnect Time not equal to zero.
					// Here streamingTime carries the disconnect time instead of being emptied and
					// hidden as in the branch above.
					if(duration_CD == 0){ //Validity equal to zero.
						holder.duration.setText(this.activity.getResources().getString(R.string.validity)+" "+this.activity.getResources().getString(R.string.permanent_access));
						holder.balance.setText(this.activity.getResources().getString(R.string.userbalance));
						holder.price.setText(" "+item.balance+" "+this.activity.getResources().getString(R.string.currency));
						// Under one hour the disconnect time is shown in whole minutes, so 1800 s
						// gives "30". From one hour up it is shown in hours to one decimal, so
						// 5400 s gives "1.5".
						if(disconnect_hours_exact <1){
							//Disconnect Time in Minutes
							holder.streamingTime.setText(this.activity.getResources().getString(R.string.disconnect_time)+" "+disconnect_minutes+" "+this.activity.getResources().getString(R.string.minutes));
						}
						else{
							//Disconnect Time in Hours
							holder.streamingTime.setText(this.activity.getResources().getString(R.string.disconnect_time)+" "+disconnect_time+" "+this.activity.getResources().getString(R.string.hours));	
						}
					}
					else{ //Validity not equal to zero
						// Same validity text as the no-disconnect branch, picked by the same
						// under-a-day and remainder tests, but with no permanent-access case since
						// duration_CD is non-zero here.
						if(duration_CD < 1){
							//Validity in hours
							holder.duration.setText(this.activity.getResources().getString(R.string.validity)+" "+duration_remainder_hours_str+" "+this.activity.getResources().getString(R.string.hours));	
						}
						else if(duration_CD >=1){ //validity in days and hours or days only?
							if(duration_remainder_hours > 0){ //Validity in days and hours
								holder.duration.setText(this.activity.getResources().getString(R.string.validity)+" "+days+" "+this.activity.getResources().getString(R.string.days)+" "+duration_remainder_hours_str+" "+this.activity.getResources().getString(R.string.hours));
							}else{
								holder.duration.setText(this.activity.getResources().getString(R.string.validity)+" "+days+" "+this.activity.getResources().getString(R.string.days));
							}
						}
						// Balance and price are set once after the validity text, covering every
						// sub-case of this branch.
						holder.balance.setText(this.activity.getResources().getString(R.string.userbalance));
						holder.price.setText(" "+item.balance+" "+this.activity.getResources().getString(R.string.currency));
						if(disconnect_hours_exact <1){
							//Disconnect Time in Minutes
							holder.streamingTime.setText(this.activity.getResources().getString(R.string.disconnect_time)+" "+disconnect_minutes+" "+this.activity.getResources().getString(R.string.minutes));
						}
						else{
							//Disconnect Time in Hours
							holder.streamingTime.setText(this.activity.getResources().getString(R.string.disconnect_time)+" "+disconnect_time+" "+this.activity.getResources().getString(R.string.hours));	
						}
					}
				}
			}
			else if(item.planModel.equals("1")){
				// For rows without a disconnect time, plan "1" sets the same texts as plan "0" but
				// hides the duration view in each sub-case, so only balance and price stay
				// visible.
				if(item.disconnectTime.equals("0")){ //disconnect time equal to zero
					if(duration_CD == 0){ //validity equal to zero or permanent access
						holder.duration.setText(this.activity.getResources().getString(R.string.validity)+" "+this.activity.getResources().getString(R.string.permanent_access));
						holder.duration.setVisibility(View.GONE);
						holder.balance.setText(this.activity.getResources().getString(R.string.userbalance));
						holder.price.setText(" "+item.balance+" "+this.activity.getResources().getString(R.string.currency));
						holder.streamingTime.setText("");
						holder.streamingTime.setVisibility(View.GONE);
					}
					else if(duration_CD < 1){
						//Validity in hours
						holder.duration.setText(this.activity.getResources().getString(R.string.validity)+" "+duration_remainder_hours_str+" "+this.activity.getResources().getString(R.string.hours));
						holder.balance.setText(this.activity.getResources().getString(R.string.userbalance));
						holder.price.setText(" "+item.balance+" "+this.activity.getResources().getString(R.string.currency));
						holder.streamingTime.setText("");
						holder.duration.setVisibility(View.GONE);
						holder.streamingTime.setVisibility(View.GONE);
					}
					else if(duration_CD >=1){
						if(duration_remainder_hours > 0){//validity in days and hours, it will give something like: validity: 1 days 3 hours.
							holder.duration.setText(this.activity.getResources().getString(R.string.validity)+" "+days+" "+this.activity.getResources().getString(R.string.days)+" "+duration_remainder_hours_str+" "+this.activity.getResources().getString(R.string.hours));
							holder.balance.setText(this.activity.getResources().getString(R.string.userbalance));
							holder.price.setText(" "+item.balance+" "+this.activity.getResources().getString(R.string.currency));
							holder.streamingTime.setText("");
							holder.duration.setVisibility(View.GONE);
							holder.streamingTime.setVisibility(View.GONE);
						}else{//validity in days only.
							holder.duration.setText(this.activity.getResources().getString(R.string.validity)+" "+days+" "+this.activity.getResources().getString(R.string.days));
							holder.balance.setText(this.activity.getResources().getString(R.string.userbalance));
							holder.price.setText(" "+item.balance+" "+this.activity.getResources().getString(R.string.currency));
							holder.streamingTime.setText("");
							holder.duration.setVisibility(View.GONE);
							holder.streamingTime.setVisibility(View.GONE);
						}
					}
				}else{ //Disconnect Time not equal to zero.
					// Both branches here fill the row identically: streamingTime is hidden, price
					// is shown, and the duration view is reused for the additional disconnect time
					// in minutes or hours. Only the raw duration string, not duration_CD, picks
					// between them.
					if(item.duration.equals("0")){ //Validity equal to zero.
						holder.streamingTime.setVisibility(View.GONE);
						holder.balance.setText(this.activity.getResources().getString(R.string.userbalance));
						holder.price.setText(" "+item.balance+" "+this.activity.getResources().getString(R.string.currency));
						//None validity
						if(disconnect_hours_exact <1){
							//Disconnect Time in Minutes
							holder.duration.setText(this.activity.getResources().getString(R.string.additional_disconnect_time)+" "+disconnect_minutes+" "+this.activity.getResources().getString(R.string.minutes));
						}else{
							//Disconnect Time in Hours
							holder.duration.setText(this.activity.getResources().getString(R.string.additional_disconnect_time)+" "+disconnect_time+" "+this.activity.getResources().getString(R.string.hours));	
						}
					}
					else{ //Validity not equal to zero
						holder.streamingTime.setVisibility(View.GONE);
						holder.balance.setText(this.activity.getResources().getString(R.string.userbalance));
						holder.price.setText(" "+item.balance+" "+this.activity.getResources().getString(R.string.currency));
						if(disconnect_hours_exact <1){
							holder.duration.setText(this.activity.getResources().getString(R.string.additional_disconnect_time)+" "+disconnect_minutes+" "+this.activity.getResources().getString(R.string.minutes));
						}else{
							holder.duration.setText(this.activity.getResources().getString(R.string.additional_disconnect_time)+" "+disconnect_time+" "+this.activity.getResources().getString(R.string.hours));
						}
					}
				}
			}
			// Logs the raw duration and price strings together with the formatted disconnect hours
			// for each bound row.
			Log.v("Services Duration", ""+item.duration+" "+item.balance+" "+disconnect_time);
		}catch(Exception e){
			// Any parse or lookup failure lands here; the row is returned as far as it was bound,
			// so the list keeps drawing.
			Log.e("ServicesPricesListViewAdapter GetView","Error!",e);
		}
		return convertView;
	}



	
}
