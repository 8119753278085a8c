/*
 * Supplies one category card per ServiceInfo to an adapter view. getView reuses or inflates the
 * card layout and fills id, name, description and logo. It forces the card's frame to the fixed
 * rowHeight given at construction, then sets lock icons, overlay and badge from the service's
 * status and isHotnew strings. setItems swaps in a new list and asks the attached view to redraw.
 */
package com.telrilio.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import model.ServiceInfo;

import java.util.ArrayList;

public class ServicesAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor's list, and replaced again by reference in setItems.
	 */
	ArrayList<ServiceInfo> items = new ArrayList<>() ;
    Activity activity;
    LayoutInflater inflater;
    String viewMode;
    /**
     * Row height in pixels applied to every card's frame.
     */
    int rowHeight = 0;

	public ServicesAdapter(ArrayList<ServiceInfo> _items,
						   Activity _activity, String _viewMode, int rowheight) {
		this.items = _items;
        this.activity = _activity;
        this.viewMode = _viewMode;
        this.rowHeight = rowheight;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItems(ArrayList<ServiceInfo> categories) {
		this.items = categories;

		// Without this call the attached view would keep showing rows from the previous list.
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// A single view type lets any recycled row be reused for any position.
		return 1;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		try{
			// The holder is rebuilt on each call and never kept on the view, so every lookup below
			// runs on each getView.
			ServiceCategoryHolder holder = new ServiceCategoryHolder();
			if (convertView == null)
			{
				// With a null root the layout's own top-level layout parameters are dropped, and
				// the frame gets explicit ones below.
				convertView = inflater.inflate(R.layout.list_item_card_services_category, null);
			}

			final ServiceInfo service = items.get(position);

			holder.frame = (FrameLayout)convertView.findViewById(R.id.framelayout);
			holder.idText = (TextView) convertView.findViewById(R.id.serviceid);
			holder.nameText = (TextView) convertView.findViewById(R.id.servicename);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.description);
			holder.newBadge = (ImageView) convertView.findViewById(R.id.new_service);
			holder.imageView = (ImageView) convertView.findViewById(R.id.serviceimage);
			holder.lockedIcon = (ImageView) convertView.findViewById(R.id.lockedimage);
			holder.unlockedIcon = (ImageView) convertView.findViewById(R.id.unlockedimage);
			holder.overlay = (View) convertView.findViewById(R.id.view);

			holder.idText.setText(service.id);
			holder.nameText.setText(service.name);
			holder.descriptionText.setText(service.description);
			MainActivity.imageLoader.displayImage(service.logo,
					holder.imageView, MainActivity.displayOptions);

			// Width matches the parent and height is rowHeight: with rowHeight 300 every card is
			// 300 px tall whatever its content.
			holder.frame.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					this.rowHeight
			));

			// A locked service hides both icons and any other status shows only the unlocked icon,
			// while the overlay is made transparent either way.
			if (service.status.equals("locked")) {
				holder.lockedIcon.setVisibility(View.GONE);
				holder.unlockedIcon.setVisibility(View.GONE);
				holder.lockedIcon.bringToFront();
				holder.overlay.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
			}
			else {
				holder.lockedIcon.setVisibility(View.GONE);
				holder.unlockedIcon.setVisibility(View.VISIBLE);
				holder.overlay.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
			}
			//new badge

			if (service.isHotnew.equals("0")) {
				// "1", "2" and "3" pick the newservice, hot and free drawables; any value other
				// than "0" to "3" leaves a recycled badge as it was.
				holder.newBadge.setVisibility(View.GONE);
			}
			else if (service.isHotnew.equals("1")) {
				holder.newBadge.setVisibility(View.VISIBLE);
				holder.newBadge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.newservice));
			}
			else if (service.isHotnew.equals("2")) {
				holder.newBadge.setVisibility(View.VISIBLE);
				holder.newBadge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hot));
			}
			else if (service.isHotnew.equals("3")) {
				holder.newBadge.setVisibility(View.VISIBLE);
				holder.newBadge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.free));
			}
		}
		catch (Exception ex)
		{
			// Any failure while filling the row is logged, and the row is still returned.
			Log.v("ServicesListAdapter GetView", ex.getMessage());
		}

		return convertView;
	}

	public class ServiceCategoryHolder {
		FrameLayout frame;
		TextView idText;
		TextView nameText;
		ImageView imageView;
		TextView descriptionText;
		ImageView newBadge;
		ImageView lockedIcon;
		ImageView unlockedIcon;
		View overlay;
	}

	@Override
	public int getCount() {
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

}
