/*
 * Fills a list with one row per package from the caller's list, read by position. Each bind
 * inflates or reuses the purchased-packages layout. It wires the details button to send the
 * package's id, user id, price and duration to the StringQuadCallback given at construction. It
 * then fills the nested FixedHeightGridView with a PackagesVodAdapter2 built from the package's
 * types and the stored token.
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
import android.widget.Button;
import android.widget.LinearLayout;

import com.telrilio.classes.FixedHeightGridView;
import com.telrilio.mobile.R;
import com.telrilio.servercalls.StringQuadCallback;
import model.PackageItem;
import model.PackageTypeModel;

import java.util.ArrayList;

public class PackagesVodAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<PackageItem> items = new ArrayList<PackageItem>();
	private ArrayList<PackageTypeModel> pendingItems = new ArrayList<PackageTypeModel>();

	/**
	 * Overwritten on each getView call, so it holds only the inner adapter of the row bound most
	 * recently.
	 */
	PackagesVodAdapter2 adapter; //Video Adapter Class

	StringQuadCallback serverCalls;
	String token;
	public PackagesVodAdapter (Activity activity,ArrayList<PackageItem> items, StringQuadCallback ServerCalls, String token) {

		this.activity = activity;
		this.items = items;
		this.serverCalls = ServerCalls;
		this.token= token;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	public class ViewHolder {
		FixedHeightGridView packagesGrid;// packages_gridview
		Button detailsButton; // buttonView
		Button watchButton; // watch
		LinearLayout layout;

	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int pos) {
		return -1;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		try{
			ViewHolder holder = new ViewHolder();

			final PackageItem item;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.purchased_packages_gridview, null);
			}

			item = items.get(pos);

			
			holder.layout = (LinearLayout) convertView.findViewById(R.id.linearlayout);
			holder.detailsButton = (Button) convertView.findViewById(R.id.buttonView);
			holder.watchButton = (Button) convertView.findViewById(R.id.watch);
			holder.packagesGrid = (FixedHeightGridView) convertView.findViewById(R.id.packages_gridview);

			holder.detailsButton.bringToFront();
			// The listener captures this position's item, so a recycled row's button reports the
			// package it now shows rather than an earlier one.
			holder.detailsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View clickedView) {
					if(item != null){
						serverCalls.onResult(item.packageId,item.packageUserId,item.price,item.duration);
					}
					Log.v("setOnClickListener","setOnClickListener");

				}
			});
			// A fresh inner adapter per bind keeps a recycled row's grid from showing the types of
			// a previous package; a null item throws here and the catch logs it.
			adapter = new PackagesVodAdapter2(this.activity, item.types,token);
			holder.packagesGrid.setAdapter(adapter);
			
			

		}catch(Exception e){
			// Errors are only logged, and the row is returned as far as it was bound, so one bad
			// item does not stop the list from drawing.
			Log.e("PackagesVODAdapter GetView","Error!",e);
		}
		
		return convertView;
	}
	
}
