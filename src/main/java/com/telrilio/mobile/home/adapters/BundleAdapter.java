/*
 * Shows bundles as cards in a RecyclerView. Each bind fills the id, name and logo, chooses lock
 * and badge visuals, and installs a click listener on the view holder. A click opens the bundle
 * details screen with the bundle id, using request code 1500 and startActivityForResult when the
 * network is connected, or shows a connection dialog when it is not.
 */
package com.telrilio.mobile.home.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telrilio.classes.AppUtils;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.ShopBundlesDetailsActivity;

import java.util.ArrayList;

import model.BundleInfo;

public class BundleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	Activity activity;
	ArrayList<BundleInfo> bundles;

	/**
	 * Stores the list and activity; the activity is needed for display metrics, colors, drawables
	 * and starting the details screen.
	 */
	public BundleAdapter(ArrayList<BundleInfo> newBundles,Activity mcontext) {
		super();
		bundles = newBundles;
		activity = mcontext;
	}

	@Override
	public BundleViewHolder onCreateViewHolder(ViewGroup viewGroup,int viewType) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_card_bundle_row, viewGroup, false);
		BundleViewHolder mViewholder = new BundleViewHolder(itemView);
		DisplayMetrics displayMetrics = new DisplayMetrics();

		// Reads the current screen size so that each card can be sized against the screen width.
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Both sides are half the screen width, so cards are square: on a 1080 px screen each card
		// is 540 by 540.
		int height = (int) (displayMetrics.widthPixels * 0.5);
		int width = (displayMetrics.widthPixels/2);

		itemView.setLayoutParams(new RecyclerView.LayoutParams( width,height));

		return mViewholder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,final int position) {

		BundleViewHolder vh = (BundleViewHolder) viewHolder;
		
		final BundleInfo bundle = bundles.get(position);
	
		// A new listener is set on every bind, so a recycled holder always acts on its latest
		// bind. The bundle id comes from the position captured at bind time, not from the pos
		// argument.
		vh.setListener(new BundleViewHolder.OnItemClickListener() {
			
			@Override
			public void onItemClick(View v, int pos, boolean isLongClick) {
				 if(AppUtils.isNetworkConnected(activity))
	   		     {

				 Bundle bundle = new Bundle();
				 bundle.putString("bundleid", bundles.get(position).id);

				Intent intent = new Intent(activity,ShopBundlesDetailsActivity.class);

				intent.putExtras(bundle);
				activity.startActivityForResult(intent, 1500);
	   		     }
				 else
					 AppUtils.showWifiFirstAccessDialog(activity);
				
			}
		});

		vh.titleView.setText(bundle.id);
		vh.subtitleView.setText(bundle.name);
		
		MainActivity.imageLoader.displayImage(bundle.logo, vh.imageView, MainActivity.displayOptions);
		
		// For status "locked", both icons are hidden and the overlay and locked icon are raised to
		// the front. For any other status, only the unlocked icon is shown. The overlay is
		// transparent in both cases.
		if (bundle.status.equals("locked")) {
			vh.lockedView.setVisibility(View.GONE);
			vh.unlockedView.setVisibility(View.GONE);
			BundleViewHolder.getOverlayView(vh).bringToFront();
			vh.lockedView.bringToFront();
			BundleViewHolder.getOverlayView(vh).setBackgroundColor(ContextCompat.getColor(activity,android.R.color.transparent));
		} else {
			vh.lockedView.setVisibility(View.GONE);
			vh.unlockedView.setVisibility(View.VISIBLE);
			BundleViewHolder.getOverlayView(vh).setBackgroundColor(ContextCompat.getColor(activity,android.R.color.transparent));
		}

		// "0" hides the badge, while "1", "2" and "3" show the new, hot and free images. Any other
		// value leaves the badge as the recycled view had it.
		if (bundle.isHotnew.equals("0")) {
			vh.newBadgeView.setVisibility(View.GONE);

		}
		
		else if (bundle.isHotnew.equals("1")) {
			vh.newBadgeView.setVisibility(View.VISIBLE);
			vh.newBadgeView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.newservice));

		} else if (bundle.isHotnew.equals("2")) {
			vh.newBadgeView.setVisibility(View.VISIBLE);
			vh.newBadgeView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hot));

		} else if (bundle.isHotnew.equals("3")) {
			vh.newBadgeView.setVisibility(View.VISIBLE);

			vh.newBadgeView.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.free));

		}

	}

	@Override
	public int getItemCount() {
		return bundles.size();
	}

	/**
	 * Holds the row's views and passes whole-row clicks on to a listener that the adapter sets.
	 */
	public static class BundleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public final TextView titleView;
		public final TextView subtitleView;
		public final ImageView imageView;
		public final ImageView newBadgeView;
		public final ImageView lockedView;
		public final ImageView unlockedView;
		private View overlayView;
		
		/**
		 * Static accessor that lets the adapter reach the private overlay view of a holder.
		 */
		static View getOverlayView(BundleViewHolder hostActivity) {
			return hostActivity.overlayView;
		}

		public BundleViewHolder(View itemView) {
			super(itemView);

			titleView = (TextView) itemView.findViewById(R.id.serviceid);
			subtitleView = (TextView) itemView.findViewById(R.id.servicename);
			imageView = (ImageView) itemView.findViewById(R.id.serviceimage);
			newBadgeView = (ImageView) itemView.findViewById(R.id.new_service);
			lockedView = (ImageView) itemView.findViewById(R.id.lockedimage);
			unlockedView = (ImageView) itemView.findViewById(R.id.unlockedimage);
			overlayView = itemView.findViewById(R.id.view);
			
			itemView.setOnClickListener(this);
		}

		
		private OnItemClickListener listener ;
		
		public interface OnItemClickListener {  
	         public void onItemClick(View v, int  position, boolean isLongClick);  
	     }
		  
		  public void setListener( OnItemClickListener listener) { 
			     this.listener = listener; 
			    } 

		@Override
		public void onClick(View v) {
			 // Passes the holder's current adapter position and always false for isLongClick. It
			 // relies on setListener having run during bind.
			 listener.onItemClick(v, this.getAdapterPosition(), false);
			
		}
	}

}
