/*
 * Builds the rows of a price list, one per BundlePrice, showing how long an offer lasts, its price
 * with currency, a discount label and an optional extra line. getView parses the bundle's text
 * fields into numbers: duration is in hours and becomes whole days plus leftover hours,
 * disconnectTime is in seconds and becomes minutes or hours, and balance against oldBalance gives
 * a discount percentage. It then branches on planModel ("0" or "1"), on whether disconnectTime is
 * "0" and on the size of the duration to pick labels, enlarging the numbers with spans. The isGift
 * flag set in the constructor swaps buy wording for gift wording, and any exception is logged
 * before the view is returned as far as it got.
 */
package com.telrilio.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrilio.mobile.R;
import model.BundlePrice;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class ServicesPricesListViewAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList <BundlePrice> items = new ArrayList <BundlePrice> ();
	/**
	 * Set at construction and read on every row to choose the gift or buy string for the buy and
	 * discount labels.
	 */
	boolean isGift;

	public ServicesPricesListViewAdapter(Activity activity,
			ArrayList<BundlePrice> items,boolean isGift) {
		super();
		this.activity = activity;
		this.items = items;
		this.isGift = isGift;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		NumberFormat df;
		BundlePrice servicesprices;
		ServicesPricesViewHolder holder;
		
		try {
			// Built anew on each call and never kept on the view; it only groups the lookups
			// below.
			holder = new ServicesPricesViewHolder();
			// There is one row layout, so a recycled convertView is reused as is; any view a
			// branch below does not set keeps the content of the row it last showed.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = infalInflater.inflate(R.layout.prices_duration_day_row_new, null);
			}
				
				servicesprices = items.get(position);
				holder.durationView = (TextView) vi.findViewById(R.id.duration);
				holder.priceView = (TextView) vi.findViewById(R.id.price);
				holder.timeLayout = (LinearLayout) vi.findViewById(R.id.time_linearlayout);
				
				holder.streamingTimeView = (TextView) vi.findViewById(R.id.straming_time);
				holder.discountView = (TextView) vi.findViewById(R.id.discount_percentage);
				holder.doublePlayView = (TextView) vi.findViewById(R.id.double_play);
				holder.buyView = (TextView) vi.findViewById(R.id.buy);
				
				// doublePlay must not be null; blank text hides its view, while any other text is
				// shown unchanged.
				if(servicesprices.doublePlay.trim().isEmpty()){
					holder.doublePlayView.setText("");
					holder.doublePlayView.setVisibility(View.GONE);
				}
				else{
					holder.doublePlayView.setVisibility(View.VISIBLE);
					holder.doublePlayView.setText(""+servicesprices.doublePlay);
				}
				
				if(isGift){
					holder.buyView.setText(activity.getResources().getString(R.string.gift));
				}
                else {
               		holder.buyView.setText(activity.getResources().getString(R.string.buy));
           		 }
				 // buyView receives its text but is then hidden; the same buy or gift word is also
				 // written into discountView further down.
				 holder.buyView.setVisibility(View.GONE);
				
				// Up to four decimals with no trailing zeros, so 90.0 prints as "90" and 1.5 as
				// "1.5".
				df = new DecimalFormat("#.####");
				// disconnectTime is parsed as seconds; a non-numeric value throws here and jumps
				// to the catch block, leaving the duration, price and discount views unset.
				Double mins = Double.parseDouble(servicesprices.disconnectTime)/60;
				

				Double hours = Double.parseDouble(servicesprices.disconnectTime)/3600;
				
				// Minutes rounded to a whole number: 2700 seconds gives 45.0 minutes and the
				// string "45".
				String stremingDurationInMinutes = df.format(Double.valueOf(String.valueOf(Math.round(mins))));
				// Hours rounded to one decimal by scaling by ten: 5400 seconds gives 1.5 and
				// displayDuration "1.5"; 4000 seconds gives 1.111, then 1.1.
				double streamingDurationInHours = Math.round(hours*10)/10.0;
				String displayDuration = df.format(Double.valueOf(String.valueOf(streamingDurationInHours)));
	
				Log.v("Service disconnect_time",""+displayDuration);
				
				
				// duration holds hours; dividing by 24 gives days as a float.
				float disconnectDuration = Float.parseFloat(servicesprices.duration); // hours
				disconnectDuration /= 24; //hours to days
				
				BigDecimal db = new BigDecimal(disconnectDuration);
				// The cast truncates toward zero to whole days: 36 hours is 1.5 days, so noOfDays
				// is 1 and days is "1".
				int noOfDays = (int) disconnectDuration; //round to the lower value
				String days = String.valueOf(noOfDays);
				
				// The fractional day turned back into hours: for 36 hours, 0.5 * 24 = 12 and
				// hoursRemainder is "12". For 48 hours dis is 0, which later selects the days-only
				// label.
				float dis = disconnectDuration - noOfDays;
				dis *= 24; //days to hours
				String hoursRemainder = String.format("%.0f", dis);
				
				float price = Float.parseFloat(servicesprices.balance);
				float oldPrice = Float.parseFloat(servicesprices.oldBalance);
				
				// A positive difference means the old price was higher and there is a saving to
				// show; an equal or higher current price takes the plain label.
				float savePercentage = oldPrice - price;
				
				if(savePercentage > 0){
					// Percent saved: price 8 against oldPrice 10 gives 100 - 80 = 20, shown as the
					// buy or gift word followed by "20%". Formatting with no decimals before
					// parseInt keeps the number whole.
					float savePrice = 100.0f - (price * 100.0f/oldPrice);
					String savePercentage2 = String.format("%.0f", savePrice );
					int sp2 = Integer.parseInt(savePercentage2);
				
					holder.discountView.setVisibility(View.VISIBLE);
					if(!isGift)
						holder.discountView.setText(activity.getResources().getString(R.string.buy)+" "+sp2+"%");
					else
						holder.discountView.setText(activity.getResources().getString(R.string.gift)+" "+sp2+"%");
				}
				else{
					// Without a saving the label is just the buy or gift word, and discountView's
					// visibility is left as the layout or a recycled row had it.
					if(!isGift)
						holder.discountView.setText(activity.getResources().getString(R.string.buy));
					else
						holder.discountView.setText(activity.getResources().getString(R.string.gift));
				}
				
				// planModel "0" uses the valid-for wording and keeps the duration view visible,
				// "1" uses the additional-disconnect-time wording; any other value sets none of
				// the duration, price or streaming views.
				if(servicesprices.planModel.equals("0")){
					// disconnectTime "0" means no streaming limit, so each case below hides the
					// streaming line and time layout and shows only duration and price.
					if(servicesprices.disconnectTime.equals("0")){
						// A duration of zero hours is shown as permanent access instead of a day
						// count.
						if(disconnectDuration == 0){
							String permanentAccess = activity.getResources().getString(R.string.permanent_access);
							
							holder.durationView.setText(permanentAccess);
							holder.priceView.setText(" "+servicesprices.balance+" "+activity.getResources().getString(R.string.currency));
							holder.streamingTimeView.setText("");
							holder.timeLayout.setVisibility(View.GONE);
							holder.streamingTimeView.setVisibility(View.GONE);
						}
						else if(disconnectDuration < 1){
							// Under one day only hours are shown: 12 hours reads as the valid-for
							// label, an enlarged "12", then the hours word.
							String label = activity.getResources().getString(R.string.valid_for)+" ";
							
							String tempDuration = " "+activity.getResources().getString(R.string.hours);
							
							SpannableString ss = new SpannableString(label+hoursRemainder+tempDuration);
							//Change the size of the font in the span of the text
							ss.setSpan(new RelativeSizeSpan(1.25f), label.length(),label.length()+hoursRemainder.length(), 0);
							ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hoursRemainder.length(), 0);
							
							holder.durationView.setText(ss);
							
							holder.priceView.setText(" "+servicesprices.balance+" "+activity.getResources().getString(R.string.currency));
							
							holder.streamingTimeView.setText("");
							holder.timeLayout.setVisibility(View.GONE);
							holder.streamingTimeView.setVisibility(View.GONE);
						}
					   else if (disconnectDuration >= 1){ 
							 // With leftover hours the label gives days then hours, each number
							 // enlarged: 36 hours gives "1" days and "12" hours; with none, only
							 // the day count appears.
							 if(dis > 0 ){
								String label = activity.getResources().getString(R.string.valid_for)+" ";
								String tempDays = " "+activity.getResources().getString(R.string.days)+" ";
								String  tempHours = " "+activity.getResources().getString(R.string.hours);
								
								SpannableString ss = new SpannableString(label+days+tempDays+hoursRemainder+tempHours);
								//Change the size of the font in the span of the text
								ss.setSpan(new RelativeSizeSpan(1.25f), label.length(),label.length()+days.length(), 0);
								// This span starts after the label, the day count and the days
								// word, so it covers exactly the hours number.
								ss.setSpan(new RelativeSizeSpan(1.25f), label.length()+days.length()+tempDays.length(),label.length()+days.length()+tempDays.length()+hoursRemainder.length(), 0);
								ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);
								holder.durationView.setText(ss);
								
							 }
							 else {
								 String label = activity.getResources().getString(R.string.valid_for)+" ";
								 String tempDays = " "+activity.getResources().getString(R.string.days);
								 SpannableString ss = new SpannableString(label+days+tempDays);
								 //Change the size of the font in the span of the text
								 ss.setSpan(new RelativeSizeSpan(1.25f), label.length(),label.length()+days.length(), 0);
								 ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);
								 holder.durationView.setText(ss);
								 
							 }
							holder.priceView.setText(" "+servicesprices.balance+" "+activity.getResources().getString(R.string.currency));
							holder.streamingTimeView.setText("");
							holder.timeLayout.setVisibility(View.GONE);
							holder.streamingTimeView.setVisibility(View.GONE);
					  }
					}
					else{
						// A streaming limit is set: duration is shown as in the branch above, and
						// streamingTimeView carries the limit in minutes below one hour or in
						// hours otherwise.
						if(disconnectDuration == 0){
							String permanentAccess = activity.getResources().getString(R.string.permanent_access);
							
							holder.durationView.setText(permanentAccess);
							holder.priceView.setText(" "+servicesprices.balance+" "+activity.getResources().getString(R.string.currency));
							
							// hours is unrounded here, so 3540 seconds (0.983 hours) picks minutes
							// and shows "59", while 3600 seconds picks hours and shows "1".
							if(hours < 1){
								String tempDuration = " "+activity.getResources().getString(R.string.minutes);
								
								SpannableString streamingss = new SpannableString(stremingDurationInMinutes+tempDuration);
								//Change the size of the font in the span of the text
								streamingss.setSpan(new RelativeSizeSpan(1.25f), 0,stremingDurationInMinutes.length(), 0);
								streamingss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, stremingDurationInMinutes.length(), 0);
								
								holder.streamingTimeView.setText(streamingss);
							}
							else{
								String label = activity.getResources().getString(R.string.valid_for)+" ";
								
								String tempDuration = " "+activity.getResources().getString(R.string.hours);
								
								SpannableString sss = new SpannableString(label+displayDuration+tempDuration);
								//Change the size of the font in the span of the text
								sss.setSpan(new RelativeSizeSpan(1.25f), label.length(),label.length()+displayDuration.length(), 0);
								sss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, displayDuration.length(), 0);
								
								holder.streamingTimeView.setText(sss);
							}
							
						}
						else{
							if(disconnectDuration < 1){
								String label = activity.getResources().getString(R.string.valid_for)+" ";
								
								String tempDuration = " "+activity.getResources().getString(R.string.hours);
								
								SpannableString ss = new SpannableString(label+hoursRemainder+tempDuration);
								//Change the size of the font in the span of the text
								ss.setSpan(new RelativeSizeSpan(1.25f), label.length(),label.length()+hoursRemainder.length(), 0);
								ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hoursRemainder.length(), 0);
								
								holder.durationView.setText(ss);
							}
							else if (disconnectDuration >= 1){ // disconnectDuration == days
								 if(dis > 0 ){
									String label = activity.getResources().getString(R.string.valid_for)+" ";
									String tempDays = " "+activity.getResources().getString(R.string.days)+" ";
									String  tempHours = " "+activity.getResources().getString(R.string.hours);
									
									SpannableString ss = new SpannableString(label+days+tempDays+hoursRemainder+tempHours);
									//Change the size of the font in the span of the text
									ss.setSpan(new RelativeSizeSpan(1.25f), label.length(),label.length()+days.length(), 0);
									ss.setSpan(new RelativeSizeSpan(1.25f), label.length()+days.length()+tempDays.length(),label.length()+days.length()+tempDays.length()+hoursRemainder.length(), 0);
									ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);
										
									holder.durationView.setText(ss);
								 }
								 else {
									 String label = activity.getResources().getString(R.string.valid_for)+" ";
									 String tempDays = " "+activity.getResources().getString(R.string.days);
									 SpannableString ss = new SpannableString(label+days+tempDays);
									 //Change the size of the font in the span of the text
									 ss.setSpan(new RelativeSizeSpan(1.25f), label.length(),label.length()+days.length(), 0);
									 ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);
										
									 holder.durationView.setText(ss);
								 }
							}
							
							// The price is written after the duration label, whichever of the
							// cases above ran.
							holder.priceView.setText(" "+servicesprices.balance+" "+activity.getResources().getString(R.string.currency));
							
							// The same minutes-or-hours choice as in the permanent case, but the
							// hours text has no valid-for label in front.
							if(hours < 1){
								String tempDuration = " "+activity.getResources().getString(R.string.minutes);
								SpannableString streamingss = new SpannableString(stremingDurationInMinutes+tempDuration);
								//Change the size of the font in the span of the text
								streamingss.setSpan(new RelativeSizeSpan(1.25f), 0,stremingDurationInMinutes.length(), 0);
								streamingss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, stremingDurationInMinutes.length(), 0);
								holder.streamingTimeView.setText(streamingss);
							}else{
								String tempDuration = " "+activity.getResources().getString(R.string.hours);
								SpannableString streamingss = new SpannableString(displayDuration+tempDuration);
								//Change the size of the font in the span of the text
								streamingss.setSpan(new RelativeSizeSpan(1.25f), 0,displayDuration.length(), 0);
								streamingss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, displayDuration.length(), 0);
								holder.streamingTimeView.setText(streamingss);
							}
						}
					}
				}//end service_type == 0
				else if(servicesprices.planModel.equals("1")){
					// Under planModel "1" with no streaming limit, each case builds a duration
					// label but then hides durationView, leaving the price as the visible text
					// among these views.
					if(servicesprices.disconnectTime.equals("0")){
						if(disconnectDuration == 0){
							String permanentAccess = activity.getResources().getString(R.string.permanent_access);
							
							holder.durationView.setText(permanentAccess);
							holder.durationView.setVisibility(View.GONE);
							holder.priceView.setText(" "+servicesprices.balance+" "+activity.getResources().getString(R.string.currency));
							
							holder.streamingTimeView.setText("");
							holder.timeLayout.setVisibility(View.GONE);
							holder.streamingTimeView.setVisibility(View.GONE);
						}
						else if(disconnectDuration < 1){
							String label = activity.getResources().getString(R.string.additional_disconnect_time)+" ";
							
							String tempDuration = " "+activity.getResources().getString(R.string.hours);
							
							SpannableString ss = new SpannableString(label+hoursRemainder+tempDuration);
							//Change the size of the font in the span of the text
							ss.setSpan(new RelativeSizeSpan(1.25f), label.length(),label.length()+hoursRemainder.length(), 0);
							ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hoursRemainder.length(), 0);
								
							holder.durationView.setText(ss);
							
							holder.priceView.setText(" "+servicesprices.balance+" "+activity.getResources().getString(R.string.currency));
							
							holder.streamingTimeView.setText("");
							holder.durationView.setVisibility(View.GONE);
							holder.timeLayout.setVisibility(View.GONE);
							holder.streamingTimeView.setVisibility(View.GONE);
						}
						else if (disconnectDuration >= 1){ 
								 if(dis > 0 ){
									String label = activity.getResources().getString(R.string.additional_disconnect_time)+" ";
									String tempDays = " "+activity.getResources().getString(R.string.days)+" ";
									String  tempHours = " "+activity.getResources().getString(R.string.hours);
									
									SpannableString ss = new SpannableString(label+days+tempDays+hoursRemainder+tempHours);
									//Change the size of the font in the span of the text
									ss.setSpan(new RelativeSizeSpan(1.25f), label.length(),label.length()+days.length(), 0);
									ss.setSpan(new RelativeSizeSpan(1.25f), label.length()+days.length()+tempDays.length(),label.length()+days.length()+tempDays.length()+hoursRemainder.length(), 0);
									ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);
											
									holder.durationView.setText(ss);
								 }
								 else {
									 String label = activity.getResources().getString(R.string.additional_disconnect_time)+" ";
									 String tempDays = " "+activity.getResources().getString(R.string.days);
									 SpannableString ss = new SpannableString(label+days+tempDays);
									 //Change the size of the font in the span of the text
									 ss.setSpan(new RelativeSizeSpan(1.25f), label.length(),label.length()+days.length(), 0);
									 ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);
											
									 holder.durationView.setText(ss);
								 }
								 
								 holder.priceView.setText(" "+servicesprices.balance+" "+activity.getResources().getString(R.string.currency));
								 
								holder.streamingTimeView.setText("");
								holder.durationView.setVisibility(View.GONE);
								holder.timeLayout.setVisibility(View.GONE);
								holder.streamingTimeView.setVisibility(View.GONE);
						  }
					}else{
						// With a streaming limit, the time layout and streaming line are hidden
						// and durationView carries the limit instead, after the
						// additional-disconnect-time label; the duration value itself is not shown
						// in either case.
						if(servicesprices.duration.equals("0")){
							holder.timeLayout.setVisibility(View.GONE);
							holder.streamingTimeView.setVisibility(View.GONE);
							holder.priceView.setText(" "+servicesprices.balance+" "+activity.getResources().getString(R.string.currency));
							
							// Same threshold as before: below one unrounded hour the limit is
							// shown as whole minutes, otherwise as hours with one decimal.
							if(hours < 1){
								String tempDuration = activity.getResources().getString(R.string.additional_disconnect_time)+" ";
								String tempDuration2 = " "+activity.getResources().getString(R.string.minutes);
								SpannableString ss = new SpannableString(tempDuration+stremingDurationInMinutes+tempDuration2);
								//Change the size of the font in the span of the text
								ss.setSpan(new RelativeSizeSpan(1.25f), tempDuration.length(),tempDuration.length()+stremingDurationInMinutes.length(), 0);
								ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, stremingDurationInMinutes.length(), 0);
								
								holder.durationView.setText(ss);
							}
							else{
								String displayDuration2 = " "+activity.getResources().getString(R.string.hours);	
								String label = activity.getResources().getString(R.string.additional_disconnect_time)+" ";
								SpannableString ss = new SpannableString(label+displayDuration+displayDuration2);
								//Change the size of the font in the span of the text
								ss.setSpan(new RelativeSizeSpan(1.25f), label.length(),label.length()+displayDuration.length(), 0);
								ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, displayDuration.length(), 0);
								
								holder.durationView.setText(ss);
							}
						}else{
							holder.timeLayout.setVisibility(View.GONE);
							holder.streamingTimeView.setVisibility(View.GONE);
							holder.priceView.setText(" "+servicesprices.balance+" "+activity.getResources().getString(R.string.currency));
							
							if(hours < 1){
								String tempDuration = activity.getResources().getString(R.string.additional_disconnect_time)+" ";
								String tempDuration2 = " "+activity.getResources().getString(R.string.minutes);
								SpannableString ss = new SpannableString(tempDuration+stremingDurationInMinutes+tempDuration2);
								//Change the size of the font in the span of the text
								ss.setSpan(new RelativeSizeSpan(1.25f), tempDuration.length(),tempDuration.length()+stremingDurationInMinutes.length(), 0);
								ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, stremingDurationInMinutes.length(), 0);
								holder.durationView.setText(ss);
							}else{
								String displayDuration2 = " "+activity.getResources().getString(R.string.hours);	
								String label = activity.getResources().getString(R.string.additional_disconnect_time)+" ";
								SpannableString ss = new SpannableString(label+displayDuration+displayDuration2);
								//Change the size of the font in the span of the text
								ss.setSpan(new RelativeSizeSpan(1.25f), label.length(),label.length()+displayDuration.length(), 0);
								ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, displayDuration.length(), 0);
								
								holder.durationView.setText(ss);
							}
						}
				}
				}
		// Runs only when the block above completes; an exception skips this log line.
		Log.v("Services Duration", servicesprices.duration + " " +servicesprices.balance+" "+displayDuration);
			
		} catch (Exception ex) {
			// Any parse or lookup failure ends here, e.g. a non-numeric balance or oldBalance; the
			// row is still returned, so a recycled row can show values from an earlier position.
			Log.e("ServicesPricesListViewAdapter GetView",
					"Error!", ex);
		} 
		
		return vi;
	}

	/**
	 * Groups one row's views for a single getView call; nothing stores it between calls.
	 */
	public class ServicesPricesViewHolder {
		TextView durationView; 
		TextView priceView; 
		TextView discountView, streamingTimeView;
		TextView buyView;
		TextView doublePlayView;
		LinearLayout timeLayout;
	}

	@Override
	public int getCount() {
		// One row per BundlePrice; getItem and getItemId below return fixed values rather than the
		// bundle.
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
	public int getItemViewType(int position) {
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

}
