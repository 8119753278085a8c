/*
 * Fills grid cells with suggestions given as string arrays, each holding an id, a name, an image
 * URL and a lock state at indexes 0 to 3. The layoutType passed at construction picks the movie
 * cell layout when it is "1" and the general cell layout otherwise. That choice applies to every
 * inflated cell.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;

import java.util.ArrayList;

public class SuggestionAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Each array needs at least four entries. A shorter one throws at the first missing index,
     * leaving the rest of that cell unbound.
     */
    private ArrayList<String[]> items = new ArrayList<>();
    /**
     * Compared only against "1"; any other value uses the general cell layout.
     */
    private String layoutType;


    public class SuggestionViewHolder {
        TextView idText, nameText;
        ImageView imageView, lockImage;
    }

    public SuggestionAdapter(Activity activity, ArrayList<String[]> items, String layoutType
    ) {
        this.activity = activity;
        this.items = items;
        this.layoutType = layoutType;
    }
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        try {

            final SuggestionViewHolder holder = new SuggestionViewHolder();

            if (convertView == null) {

                // The inflater is fetched from the activity on each inflation rather than kept in
                // a field.
                vi = ((LayoutInflater) this.activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutType.equals("1")?
                        R.layout.suggestion_grid_view_vod_cell_movies : R.layout.suggestion_grid_view_vod_cell, null);
            }

            holder.idText = (TextView) vi.findViewById(R.id.serviceid);
            holder.nameText = (TextView) vi.findViewById(R.id.servicename);
            holder.imageView = (ImageView) vi.findViewById(R.id.serviceimage);
            holder.lockImage = (ImageView) vi.findViewById(R.id.lockedimage);


            // Setting all values in listview
            holder.idText.setText(items.get(position)[0]);
            holder.nameText.setText(items.get(position)[1]);
            // Index 2 is passed to the shared image loader as the image source.
            MainActivity.imageLoader.displayImage(items.get(position)[2], holder.imageView, MainActivity.displayOptions);

            // A value of "locked" hides the lock image. Any other value shows the unlock drawable.
            if (items.get(position)[3].equals("locked")) {
                holder.lockImage.setVisibility(View.GONE);
            } else {

                holder.lockImage.setImageResource(R.drawable.unlock);

                holder.lockImage.setVisibility(View.VISIBLE);
            }



            return vi;

        } catch (Exception ex) {

            // The exception is logged and the cell is returned as far as it was bound.
            Log.v("ServicesListAdapter GetView", ex.getMessage());

        }

        return vi;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {


        // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, which tells the list not to keep these
        // cells for reuse.
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

}
