/*
 * Builds the rows of a list of suggested services from string arrays, one array per row: index 0
 * is an id, 1 a name, 2 an image address, 3 a lock state and 4 a badge code. The constructor reads
 * the saved language once, and getView uses it to choose between two row layouts when a new row
 * must be inflated. Each getView call then looks up the row's views, fills them from the array and
 * sets the lock and badge images. getCount is the only query that reflects the data; getItem and
 * getItemId return fixed values.
 */
package com.telrilio.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telrilio.classes.AppConfig;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;

import java.util.ArrayList;

public class MayAlsoLikeMoviesAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Each array must hold at least five entries because getView reads indexes 0 to 4. The
	 * constructor replaces this empty list with the caller's list reference, so the adapter and
	 * the caller share one list.
	 */
	private ArrayList<String[]> items = new ArrayList<String[]>();
	private String sectionId;
	SharedPreferences preferences;
	String language;

	public MayAlsoLikeMoviesAdapter(Activity activity,
			ArrayList<String[]> items, String sectionId) {
		super();
		this.activity = activity;
		this.items = items;
		this.sectionId = sectionId;
		preferences = activity.getSharedPreferences(AppConfig.PREFS_NAME,
				Context.MODE_PRIVATE);
		// Read once per adapter; an empty string when nothing is saved under the key, which leads
		// to the non-Arabic layout.
		language = preferences.getString(AppConfig.LANGUAGES_KEY, "");
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A fresh holder is built on every call and never stored on the view, so each call repeats
		// all the findViewById lookups below.
		MayAlsoLikeViewHolder holder = new MayAlsoLikeViewHolder();

		// Only a missing row is inflated; a recycled convertView keeps the layout it was created
		// with, which still matches because language does not change for this adapter.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (language.equals("ar")) {
				vi = infalInflater
						.inflate(R.layout.may_also_like_movies_arabic, null);
			} else {
				vi = infalInflater
						.inflate(R.layout.may_also_like_movies, null);
			}
		}

		holder.serviceId = (TextView) vi.findViewById(R.id.serviceid);
		holder.setServiceName((TextView) vi.findViewById(R.id.service_name));
		holder.setServiceImage((ImageView) vi.findViewById(R.id.serviceimage));
		holder.setLockedImage((ImageView) vi.findViewById(R.id.lockedimage));
		holder.setUnlockedImage((ImageView) vi.findViewById(R.id.unlockedimage));
		holder.setNewServiceImage((ImageView) vi.findViewById(R.id.new_service));
		holder.setRowView(vi.findViewById(R.id.view));

		holder.serviceId.setText(items.get(position)[0]);
		holder.getServiceName().setText(items.get(position)[1]);
		// Hands the address in index 2 and the target view to the shared loader in MainActivity,
		// using its shared display options.
		MainActivity.imageLoader.displayImage(
				items.get(position)[2], holder.getServiceImage(),
				MainActivity.displayOptions);

		// Any value other than "locked" takes the unlocked branch. In the locked branch both lock
		// images are hidden and the row overlay is raised to the front; in the other branch only
		// the unlocked image shows.
		if (items.get(position)[3].equals("locked")) {
			holder.getLockedImage().setVisibility(View.GONE);
			holder.getUnlockedImage().setVisibility(View.GONE);
			holder.getRowView().bringToFront();
			holder.getLockedImage().bringToFront();
			holder.getRowView().setBackgroundColor(
					ContextCompat.getColor(activity, android.R.color.transparent));
		} else { //unlocked
			holder.getLockedImage().setVisibility(View.GONE);
			holder.getUnlockedImage().setVisibility(View.VISIBLE);
			holder.getRowView().setBackgroundColor(
					ContextCompat.getColor(activity, android.R.color.transparent));
		}

		// Badge code "0" hides the badge, while "1", "2" and "3" show the new, hot or free
		// drawable. Any other code leaves the badge as a recycled row last set it.
		if (items.get(position)[4].equals("0")) {
			holder.getNewServiceImage().setVisibility(View.GONE);
		} else if (items.get(position)[4].equals("1")) {
			holder.getNewServiceImage().setVisibility(View.VISIBLE);
			holder.getNewServiceImage().setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.newservice));
		} else if (items.get(position)[4].equals("2")) { // Hot
			holder.getNewServiceImage().setVisibility(View.VISIBLE);
			holder.getNewServiceImage().setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hot));
		} else if (items.get(position)[4].equals("3")) { // free
			holder.getNewServiceImage().setVisibility(View.VISIBLE);
			holder.getNewServiceImage().setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.free));
		}

		return vi;
	}

	public class MayAlsoLikeViewHolder {
		TextView serviceId;
		private TextView serviceName;
		private ImageView serviceImage;
		private ImageView lockedImage;
		private ImageView unlockedImage;
		private ImageView newServiceImage;
		private View rowView;

		ImageView getNewServiceImage() {
			return newServiceImage;
		}

		void setNewServiceImage(ImageView newServiceImage) {
			this.newServiceImage = newServiceImage;
		}

		ImageView getLockedImage() {
			return lockedImage;
		}

		void setLockedImage(ImageView lockedImage) {
			this.lockedImage = lockedImage;
		}

		ImageView getServiceImage() {
			return serviceImage;
		}

		void setServiceImage(ImageView serviceImage) {
			this.serviceImage = serviceImage;
		}

		TextView getServiceName() {
			return serviceName;
		}

		void setServiceName(TextView serviceName) {
			this.serviceName = serviceName;
		}

		ImageView getUnlockedImage() {
			return unlockedImage;
		}

		void setUnlockedImage(ImageView unlockedImage) {
			this.unlockedImage = unlockedImage;
		}

		View getRowView() {
			return rowView;
		}

		void setRowView(View rowView) {
			this.rowView = rowView;
		}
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

	@Override
	public int getItemViewType(int position) {
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

}
