/*
 * Backs a ListView of purchased package quantities. Each row title is the quantity, or the
 * unlimited label when the quantity is at least AppConfig.MAX_RESULTS, followed by a space and a
 * label for the package type. A finite quantity is drawn at 1.5 times the text size. The title is
 * white when the row's type equals the packageType given to the constructor and grey otherwise.
 * Types "0" to "3" pick the clip, movie, series and plays labels and icons.
 */
package com.telrilio.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telrilio.classes.AppConfig;
import com.telrilio.mobile.R;

import java.util.ArrayList;

import model.PackageTypeModel;

public class PackagesVodAdapter2 extends BaseAdapter {

	private ArrayList<PackageTypeModel> packages = new ArrayList<PackageTypeModel>();
	private Activity activity;
	
	String packageType;

	/**
	 * packageType selects which of the four types is drawn in white; it is compared with each
	 * row's type string.
	 */
	public PackagesVodAdapter2(Activity activity, ArrayList<PackageTypeModel> packages, String newpackageType) {
		
		this.activity = activity;
		this.packages = packages;
		this.packageType = newpackageType;

	}

	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public int getViewTypeCount() {

		return 1;
	}

	@Override
	public int getItemViewType(int arg0) {

		// -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, so ListView does not keep these rows in its scrap
		// pile for reuse.
		return -1;

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		try {
			// A new holder is made on each call and only groups the two view lookups; it is not
			// stored on the row.
			PackageViewHolder pkghHolder = new PackageViewHolder();
			if (convertView == null) {
				LayoutInflater vi2 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = vi2.inflate(R.layout.purchased_packages_row, null);

			}

			PackageTypeModel packageObject = packages.get(position);
			
			pkghHolder.titleView = (TextView) vi.findViewById(R.id.textview);
			pkghHolder.iconView = (ImageView) vi.findViewById(R.id.imageview_grid);

			// The four type checks are separate ifs, but a row has one type string, so at most one
			// of them runs. Any other type leaves the row as inflated.
			if (packageObject.type.equals("0")) {
				
				String mvString = packageObject.vodQuantity;
				
				// A non-numeric or empty quantity throws here; the catch at the end logs it and
				// returns the row without a title or icon.
				int count = Integer.parseInt(packageObject.vodQuantity);
				
				if (count >= AppConfig.MAX_RESULTS) {
					mvString = activity.getResources().getString(R.string.unlimited);
				}
				
				String mvTitle = " " + activity.getString(R.string.clip_package);

				SpannableString vodTitle = new SpannableString(mvString + mvTitle);

				if (count >= AppConfig.MAX_RESULTS) {
					// The span covers only the quantity part. With quantity "5" below the cap, the
					// title is "5 " plus the label, and "5" is drawn 1.5 times larger. The
					// unlimited label keeps the normal size.
					vodTitle.setSpan(new RelativeSizeSpan(1.0f), 0, mvString.length(), 0); // set size
				} else {
					vodTitle.setSpan(new RelativeSizeSpan(1.5f), 0, mvString.length(), 0); // set size
				}
				
				// The white-or-grey choice is made separately in each type block, always by
				// comparing packageType with that block's own type value.
				if (packageType.equals("0")){
					pkghHolder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.white));
				}
				else {
					pkghHolder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.grey));
				}
				
				pkghHolder.titleView.setText(vodTitle);

				pkghHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_clips));
			}

			if (packageObject.type.equals("1")) {

				String mvString = packageObject.vodQuantity;
				
				int count = Integer.parseInt(packageObject.vodQuantity);

				if (count >= AppConfig.MAX_RESULTS) {
					mvString = activity.getResources().getString(R.string.unlimited);
				}
				
				String mvTitle = " " + activity.getString(R.string.movie);

				SpannableString vodTitle = new SpannableString(mvString + mvTitle);

				if (count >= AppConfig.MAX_RESULTS) {
					vodTitle.setSpan(new RelativeSizeSpan(1.0f), 0, mvString.length(), 0); // set size
				} else {
					vodTitle.setSpan(new RelativeSizeSpan(1.5f), 0, mvString.length(), 0); // set size
				}
				
				pkghHolder.titleView.setText(vodTitle);

				if (packageType.equals("1")){
					pkghHolder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.white));
				}
				else {
					pkghHolder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.grey));
				}
				
				pkghHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_movie));

			}

			if (packageObject.type.equals("2")) {

				String mvString = packageObject.vodQuantity;
				
				int count = Integer.parseInt(packageObject.vodQuantity);

				if (count >= AppConfig.MAX_RESULTS) {
					mvString = activity.getResources().getString(R.string.unlimited);
				}
				
				String mvTitle = " " + activity.getString(R.string.series_package);

				SpannableString vodTitle = new SpannableString(mvString + mvTitle);

				if (count >= AppConfig.MAX_RESULTS) {
					vodTitle.setSpan(new RelativeSizeSpan(1.0f), 0, mvString.length(), 0); // set size
				} else {
					vodTitle.setSpan(new RelativeSizeSpan(1.5f), 0, mvString.length(), 0); // set size
				}

				pkghHolder.titleView.setText(vodTitle);

				if (packageType.equals("2")){
					pkghHolder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.white));
				} else {
					pkghHolder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.grey));
				}
				
				pkghHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_series));

			}
			
			if (packageObject.type.equals("3")) {

				String mvString = packageObject.vodQuantity;
				
				int count = Integer.parseInt(packageObject.vodQuantity);

				if (count >= AppConfig.MAX_RESULTS) {
					mvString = activity.getResources().getString(R.string.unlimited);
				}
				
				String mvTitle = " " + activity.getString(R.string.plays_package);

				SpannableString vodTitle = new SpannableString(mvString + mvTitle);

				if (count >= AppConfig.MAX_RESULTS) {
					vodTitle.setSpan(new RelativeSizeSpan(1.0f), 0, mvString.length(), 0); // set size
				} else {
					vodTitle.setSpan(new RelativeSizeSpan(1.5f), 0, mvString.length(), 0); // set size
				}

				pkghHolder.titleView.setText(vodTitle);

				if (packageType.equals("3")){
					pkghHolder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.white));
				}
				else {
					pkghHolder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.grey));
				}
				
				pkghHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_plays));

			}


		} catch (Exception e) {
			// Failures are logged with their stack trace, and the row is returned as filled so
			// far.
			Log.e("PackagesVODAdapter GetView","Error!",e);
		}
		return vi;
	}

	public class PackageViewHolder {

		TextView titleView;
		ImageView iconView;
		
	}

}
