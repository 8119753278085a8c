/*
 * Builds grid tiles from PackageTypeModel entries, one tile per content type of a package. For
 * type codes "0" to "3" a tile gets an icon and a label whose leading part, the quantity or the
 * unlimited text, is drawn one and a half times larger and in white. Type "4" and any other code
 * leave the tile as it was inflated or reused. Errors while filling a tile, such as a non-numeric
 * quantity, are logged and the view is returned anyway.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telrilio.classes.AppConfig;
import com.telrilio.mobile.R;
import model.PackageTypeModel;

import java.util.ArrayList;

public class EpisodeAdapter extends BaseAdapter {
    private ArrayList<PackageTypeModel> packages = new ArrayList<PackageTypeModel>();
    private Activity activity;

    public EpisodeAdapter(Activity activity,ArrayList<PackageTypeModel> packages){
        super();
        this.activity = activity;
        this.packages = packages;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    /**
     * Returns null for every position, so tiles are only reachable through the list given to the
     * constructor.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }


    /**
     * Holder rebuilt on every getView call; its views are looked up by id each time.
     */
    public class PackagesGridHolder
    {
        TextView label;
        ImageView icon;
    }
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try
        {
            final PackagesGridHolder holder = new PackagesGridHolder();
            // Inflates only when no view is offered for reuse; a reused tile keeps its old label
            // and icon if the type code matches none of the branches below.
            if(convertView==null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(
                        R.layout.packages_layout_gridview_row, null);
            }


            PackageTypeModel item = packages.get(position);

            holder.label = (TextView) convertView.findViewById(R.id.textview);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageview_grid);

            // first is the emphasised part and next is the type label; the span range 0 to
            // first.length() works only because first is exactly the start of the joined string.
            String first = "";
            String next = "";
            if (item.type.equals("0"))
            {
                // Quantities at or above AppConfig.MAX_RESULTS show the unlimited text with the
                // label on a new line. Smaller quantities show the number and label on one line,
                // so "5" gives "5 " plus the clip label, with only the "5" enlarged and white.
                if(Integer.parseInt(item.vodQuantity) >= AppConfig.MAX_RESULTS)
                {
                    first = activity.getResources().getString(R.string.unlimited);
                    next = "\n" + activity.getString(R.string.clip_package);
                }else{
                    first = item.vodQuantity;
                    next = " " + activity.getString(R.string.clip_package);
                }

                SpannableString str1 = new SpannableString(first + next);
                // Both spans cover the same range with flags 0, scaling the text by 1.5 and
                // colouring it white.
                str1.setSpan(new RelativeSizeSpan(1.5f), 0, first.length(), 0);
                str1.setSpan(new ForegroundColorSpan(Color.WHITE), 0,first.length(), 0);

                holder.label.setText(str1);
                holder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_clips));
            }else if (item.type.equals("1"))
            {
                // Same layout as the clip branch, using the movies label and icon.
                if(Integer.parseInt(item.vodQuantity) >= AppConfig.MAX_RESULTS)
                {
                    first = activity.getResources().getString(R.string.unlimited);
                    next = "\n" + activity.getString(R.string.movies);
                }else{
                    first = item.vodQuantity;
                    next = " " + activity.getString(R.string.movies);
                }

                SpannableString str1 = new SpannableString(first + next);
                str1.setSpan(new RelativeSizeSpan(1.5f), 0, first.length(), 0);
                str1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, first.length(), 0);

                holder.label.setText(str1);
                holder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_movie));
            }else if (item.type.equals("2"))
            {
                // Series label and icon, with the same quantity rule.
                if(Integer.parseInt(item.vodQuantity) >= AppConfig.MAX_RESULTS)
                {
                    first = activity.getResources().getString(R.string.unlimited);
                    next = "\n" + activity.getString(R.string.series_package);
                }else{
                    first = item.vodQuantity;
                    next = " " + activity.getString(R.string.series_package);
                }

                SpannableString str1 = new SpannableString(first + next);
                str1.setSpan(new RelativeSizeSpan(1.5f), 0, first.length(), 0);
                str1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, first.length(), 0);

                holder.label.setText(str1);
                holder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_series));
            }else if (item.type.equals("3"))
            {
                // Plays label and icon, with the same quantity rule.
                if(Integer.parseInt(item.vodQuantity) >= AppConfig.MAX_RESULTS)
                {
                    first = activity.getResources().getString(R.string.unlimited);
                    next = "\n" + activity.getString(R.string.plays_package);
                }else{
                    first = item.vodQuantity;
                    next = " " + activity.getString(R.string.plays_package);
                }

                SpannableString str1 = new SpannableString(first + next);
                str1.setSpan(new RelativeSizeSpan(1.5f), 0, first.length(), 0);
                str1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, first.length(), 0);

                holder.label.setText(str1);
                holder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.package_plays));
            }

        }catch (Exception ex)
        {
            // Parsing or view lookup failures are logged under the same tag the other adapters
            // use, and the view is returned as far as it was filled.
            Log.e("PackagesVODAdapter GetView", "Error!", ex);
        }
        return convertView;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }




    /**
     * -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so tiles are not kept for recycling.
     */
    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
