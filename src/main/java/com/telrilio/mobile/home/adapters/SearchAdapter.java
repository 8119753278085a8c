/*
 * Fills a ListView with search results, one row per SearchItem in the list given at construction
 * or later replaced through setResults. getView writes the id, name, description and image, and
 * shows a lock icon for locked items. It picks at most one of three badges from the badge code,
 * and every widget is looked up again on each call.
 */
package com.telrilio.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import model.SearchItem;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {
    private Activity activity;
    ArrayList<SearchItem> searchResults = new ArrayList<>();
    LayoutInflater inflater;

    public SearchAdapter(Activity activity, ArrayList<SearchItem> searchResults) {
        this.activity = activity;
        this.searchResults = searchResults;
        // Obtained once so that getView can inflate rows without fetching the service each time.
        inflater = (LayoutInflater) activity.getSystemService("layout_inflater");

    }

    /**
     * Replaces the results and triggers a redraw; the list must not be null, because getCount
     * reads its size.
     */
    public void setResults(ArrayList<SearchItem> searchResults) {
        this.searchResults = searchResults;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {

        return 1;
    }

    @Override
    public int getCount() {

        // Both branches return the list size, so an empty list yields zero rows.
        if (searchResults.size() == 0) {
            return 0;
        } else {
            return searchResults.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Positions are not mapped to objects or ids; callers must read the results list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        try {
            // A new holder on each call, never stored on the row view.
            SearchRowHolder holder = new SearchRowHolder();

            if (view == null) {
                view = inflater.inflate(R.layout.search_row, null);
            }

            final SearchItem result = searchResults.get(position);

            holder.serviceId = (TextView) view.findViewById(R.id.serviceid);
            holder.name = (TextView) view.findViewById(R.id.servicename);
            holder.description = (TextView) view.findViewById(R.id.description);
            holder.image = (ImageView) view.findViewById(R.id.serviceimage);
            holder.lockedImage = (ImageView) view.findViewById(R.id.lockedimage);
            holder.newBadge = (ImageView) view.findViewById(R.id.new_service);
            holder.hotBadge = view.findViewById(R.id.hot_service);
            holder.freeBadge = view.findViewById(R.id.free_service);

            holder.serviceId.setText(result.serviceId);
            holder.name.setText(result.name);
            holder.description.setText(result.description);

            MainActivity.imageLoader.displayImage(result.imageUrl, holder.image, MainActivity.displayOptions);

            if (result.lockStatus.equals("locked")) {
                holder.lockedImage.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the lock icon's space in the row layout for
                // unlocked items.
                holder.lockedImage.setVisibility(View.INVISIBLE);
            }

            // Badge "0" makes the new badge INVISIBLE, keeping its space, while "1" to "3" show
            // new, hot or free and collapse the other two. Any other code leaves the badges as the
            // reused row last had them.
            if (result.badge.equals("0")) {
                holder.newBadge.setVisibility(View.INVISIBLE);
                holder.hotBadge.setVisibility(View.GONE);
                holder.freeBadge.setVisibility(View.GONE);
            } else if (result.badge.equals("1")) {
                holder.newBadge.setVisibility(View.VISIBLE);
                holder.hotBadge.setVisibility(View.GONE);
                holder.freeBadge.setVisibility(View.GONE);
            } else if (result.badge.equals("2")) {
                holder.newBadge.setVisibility(View.GONE);
                holder.hotBadge.setVisibility(View.VISIBLE);
                holder.freeBadge.setVisibility(View.GONE);
            } else if (result.badge.equals("3")) {
                holder.newBadge.setVisibility(View.GONE);
                holder.hotBadge.setVisibility(View.GONE);
                holder.freeBadge.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Any failure, such as a null field in the result, is logged, and the row is returned
            // partly filled.
            Log.v("SearchAdapter", "" + e.getMessage());
        }

        return view;
    }

    public class SearchRowHolder {
        TextView serviceId;
        TextView name;
        TextView description;
        ImageView image;
        ImageView lockedImage;
        ImageView newBadge;
        ImageView hotBadge;
        ImageView freeBadge;
    }

}
