/*
 * Binds a list of EpgEntry items into a RecyclerView, one row per entry showing its title and
 * start text. onCreateViewHolder inflates each row and wraps it in a ShopMenuHolder, and
 * onBindViewHolder fills that holder's two text views from the entry at the given position. The
 * holder registers itself as the row's click handler and passes taps on only after a
 * ShopMenuClickListener has been set on it.
 */
package com.telrilio.mobile.home.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrilio.classes.AppConfig;
import com.telrilio.mobile.R;
import model.EpgEntry;

import java.util.ArrayList;

public class EpgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	ArrayList<EpgEntry> items;
	LayoutInflater inflater;
	Context context;
	SharedPreferences preferences;
	String selectedTitle = "";
	AnimationDrawable animation;

	public EpgAdapter(Context _context, ArrayList<EpgEntry> _items) {

		this.context = _context;
		this.items = _items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.preferences = _context.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public ShopMenuHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		// Inflating against the parent with attachToRoot false gives the row layout parameters
		// suited to the RecyclerView and leaves attaching it to the RecyclerView itself.
		View itemView = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.shop_services_right_side_menu, viewGroup, false);
		return new ShopMenuHolder(itemView);
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {



		try {

			// The cast holds because onCreateViewHolder only ever creates ShopMenuHolder
			// instances.
			final ShopMenuHolder viewHolder = (ShopMenuHolder) holder;

			viewHolder.titleText.setText(items.get(position).title);
			viewHolder.timeText.setText(items.get(position).start);
			

		} catch (Exception ex) {
			// A failure while binding is only logged, so the row can keep text from whatever entry
			// it showed before.
			Log.v("getView EPGListAdapter", ex.getMessage());
		}



	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public static class ShopMenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


		LinearLayout layout;
		TextView titleText;
		TextView timeText;

		private View rowView;
		private ShopMenuClickListener clickListener;

		public ShopMenuHolder(View itemView) {
			super(itemView);

			layout = (LinearLayout) itemView.findViewById(R.id.layout);
			titleText = (TextView) itemView.findViewById(R.id.title);
			timeText = (TextView) itemView.findViewById(R.id.time);
			itemView.setOnClickListener(this);

		}

		public void setClickListener(ShopMenuClickListener clickListener) {
			this.clickListener = clickListener;
		}

		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				// getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row was removed
				// while a layout is pending; the listener receives it unchanged, and isLongClick
				// is always false from here.
				clickListener.onItemClick(v, getAdapterPosition(), false);
			}
		}

		public interface ShopMenuClickListener {
			void onItemClick(View v, int pos, boolean isLongClick);
		}

	}
}
